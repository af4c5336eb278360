/*
 * Canvas that shows images as a three-column grid with one selected cell, an optional title,
 * per-image titles above the grid and per-image soft key labels below it. keyPressed moves the
 * selection and routes fire and the right soft key to the MenuListener. The left soft key either
 * goes to that listener or opens a popup options menu, whose choices come back through
 * selectMenuItem and cancelMenu and go on to the OptionsMenuListener. While a spinner popup is up,
 * only the right soft key gets through. sizeChanged sets the side margins that paint uses, and
 * paint derives the scroll offset from the selected row on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BrowseView extends BaseCanvas implements MenuListener, SpinnerView {
	private String title = null;
	/**
	 * Top of the content area: 0 without a title, SelectionMenu.topMargin with one.
	 */
	private int topOffset = 0;
	private BaseCanvas optionsMenu = null;
	private BaseCanvas spinner = null;
	
	private int selectedIndex = 0;
	/**
	 * One row per image, indexed by the selection, holding the left, centre and right label in
	 * that order.
	 */
	private String[][] softKeyLabels = null;
	private MenuListener listener;
	
	private OptionsMenuListener controller;
	private Image[] images = null;
	private String[] options = null;
	private String[] leftTitles = null;
	private String[] rightTitles = null;
	
	private int titleHeight = -1;
	private int padding = 0;
	/**
	 * Largest image width and height, so every image fits in every cell.
	 */
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int leftMargin = 0;
	private int rightMargin = 0;
	/**
	 * Pixels the grid is shifted up, recomputed in paint from the selected row.
	 */
	private int scrollOffset = 0;
	/**
	 * Overlay images, one per image at the same index; a null entry draws nothing.
	 */
	private Image[] markers = null;
	private int softKeyBarHeight = 0;
	/**
	 * Set after an option is chosen, so that the next getSelectedIndex call answers 0 once.
	 */
	private boolean resetSelection = false;
	
	private static String emptyText = StringTable.get(72);
	
	public BrowseView(
			String title,
			Image[] images,
			String[] leftTitles,
			String[] rightTitles,
			String[][] softKeyLabels,
			MenuListener listener,
			String[] options,
			OptionsMenuListener controller,
			int selectedIndex,
			Image[] availableIcons,
			Image[] unavailableIcons,
			String lockedText,
			String unlockedText,
			Image[] markers) {
		this.title = title;
		this.images = images;
		this.leftTitles = leftTitles;
		this.rightTitles = rightTitles;
		this.options = options;
		this.softKeyLabels = softKeyLabels;
		this.controller = controller;
		this.selectedIndex = selectedIndex;
		this.markers = markers;

		// Markers must match images one to one, since paint reads markers[i] for every image
		// index.
		if ((this.markers != null) && (this.images != null)) {
			if (this.markers.length != this.images.length) {
				throw new IllegalArgumentException("images and overlayimages need to be "
						+ "of the same size.");
			}
		}

		titleHeight = baseFont.getHeight();

		if (this.images != null) {
			for (int i = 0; i < this.images.length; ++i) {
				cellWidth = Math.max(this.images[i].getWidth(), cellWidth);
				cellHeight = Math.max(this.images[i].getHeight(), cellHeight);
			}
		}

		if (this.softKeyLabels != null) {
			softKeyBarHeight = titleFont.getHeight() + 4;
		}

		if (this.title != null) {
			topOffset = SelectionMenu.topMargin;
		}

		this.listener = listener;
	}

	public final void setMarkers(final Image[] markers) {
		this.markers = markers;
		repaintAll();
	}

	public final void setSoftKeyLabels(final String[][] labels) {
		softKeyLabels = labels;
		repaintAll();
	}

	public final void showSpinnerWithCancel() {
		setSpinnerVisible(true, true);
	}

	public final void showSpinner() {
		setSpinnerVisible(true, false);
	}

	public final void hideSpinner() {
		setSpinnerVisible(false, false);
	}

	private void setSpinnerVisible(final boolean visible, final boolean showCancel) {
		if (visible) {
			spinner = FileEntry.createSpinner(this, showCancel);
		} else {
			if (spinner != null) {
				((LoadingSpinner) spinner).stop();
				spinner = null;
			}
		}

		repaintAll();
	}

	public final synchronized void discard() {
		super.discard();
		images = null;
	}

	public final synchronized void keyPressed(final int keyCode) {
		try {
			// input handling for popups (might not have one)
			if (spinner != null) {
				if (!isRightSoftKey(keyCode)) {
					// only allow exit from spinner by pressing back
					return;
				}
			}
	
	        // transfer any remaining keys to a submenu (if any)
			if (optionsMenu != null) {
				optionsMenu.keyPressed(keyCode);
				return;
			}
	
			// With the scrollbar on the left the grid is mirrored, so left and right swap
			// direction. Both wrap at the ends of the list.
			if (isLeftKey(keyCode)) {
				if (!isEmpty(images)) {
					if (scrollbarOnLeft) {
						moveNext();
					} else {
						movePrevious();
					}
	
					repaintAll();
				}
			}

			if (isRightKey(keyCode)) {
				if (!isEmpty(images)) {
					if (scrollbarOnLeft) {
						movePrevious();
					} else {
						moveNext();
					}
	
					repaintAll();
				}
			}

			// Vertical moves apply only with more than three images, that is, more than one row.
			if (isUpKey(keyCode)) {
				if (images != null) {
					if (images.length > 3) {
						selectedIndex -= 3;

						if (selectedIndex < 0) {
							// wrap around to the same column in the last row
							while (selectedIndex < images.length) {
								selectedIndex += 3;
							}

							// The step back lands on that column's lowest cell. With 7 images and
							// selection 1, the loop goes -2, 1, 4, 7 and the result is 4, since
							// row 2 holds only index 6.
							selectedIndex -= 3;
						}

						repaintAll();
					}
				}
			}

			if (isDownKey(keyCode)) {
				if (images != null) {
					if (images.length > 3) {
						selectedIndex += 3;

						// Past the end with 7 images (3 rows): from 6 the sum is 9, row 3 is
						// beyond the grid, so it wraps to 9 % 3 = 0. From 4 the sum is 7; row 2
						// exists but lacks that column, so the last image, 6, is chosen.
						if (selectedIndex >= images.length) {
							int rowCount = (images.length + 3 - 1) / 3;

							if (selectedIndex / 3 >= rowCount) {
								selectedIndex %= 3;
							} else {
								selectedIndex = images.length - 1;
							}
						}

						repaintAll();
					}
				}
			}
	
			if (isFireKey(keyCode)) {
				if (images != null && images.length > 0) {
					this.listener.selectMenuItem(selectedIndex, keyCode);
					return;
				}
			}
	
			if (isRightSoftKey(keyCode)) {
				this.listener.cancelMenu();
				return;
			}
	
			// The left soft key is ignored while the controller reports busy.
			if (isLeftSoftKey(keyCode)) {
                if (controller != null) {
                    if (controller.isBusy()) {
                        return;
                    }
                }

				if (options == null) {
                    // no submenu available - notify the listener directly
					listener.selectMenuItem(selectedIndex, keyCode);
				} else {
					controller.onOptionsOpened();
					// The view is both the popup's listener and its parent, so the popup's choices
					// come back to selectMenuItem and cancelMenu below.
					optionsMenu = FileEntry.createPopupMenu(options,
                            this, this, 0);
					optionsMenu.setParent(this);
					repaintAll();
				}
			}
		} catch (OutOfMemoryError oome) {
        	// Failures while handling a key go to the navigator as 1 for out-of-memory and 0 for
        	// runtime errors. They are rethrown only when there is no navigator.
        	if (navigator != null) {
        		navigator.onError(1);
        	} else {
        		throw oome;
        	}
        } catch (RuntimeException e) {
        	if (navigator != null) {
        		navigator.onError(0);
        	} else {
        		throw e;
        	}
        }
	}

	private final void moveNext() {
		++selectedIndex;

		if (selectedIndex > images.length - 1) {
			selectedIndex = 0;
		}
	}

	private final void movePrevious() {
		--selectedIndex;

		if (selectedIndex < 0) {
			selectedIndex = images.length - 1;
		}
	}

	public final synchronized void paint(final Graphics g) {
		if (discarded) {
			Log.trace();
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, width, height);
			g.setColor(0xf0f0f0);
			g.fillRect(0, topOffset, width, height - topOffset - softKeyBarHeight);
			g.setColor(0x000000);
			g.setFont(baseFont);

			if (title != null) {
				drawTruncatedString(g, title, width / 2, 0, width, Graphics.HCENTER
						| Graphics.TOP);
			}

			if (isEmpty(images)) { // show a hint when there are no images
				int textWidth = baseFont.stringWidth(emptyText);
				g.setColor(0x000000);
				g.drawString(
						emptyText,
						width / 2 - textWidth / 2,
						cellHeight + (height - cellHeight)
								/ 2 - baseFont.getHeight(),
						Graphics.TOP | Graphics.LEFT);
			} else {
				// Right titles must cover the selection; otherwise the exception reports the array
				// sizes.
				if (rightTitles != null && selectedIndex >= rightTitles.length) {
					throw new ArrayIndexOutOfBoundsException(
							" x >= rightTitles.length x=" + selectedIndex
							+ " rt=" + rightTitles.length + " lt=" + leftTitles.length
							+ " images" + images.length + " ");
				}

				// When the selected image has a right title, the left title gets half of the width
				// between the margins.
				int halfWidth = rightTitles != null && rightTitles[selectedIndex] != null
						? (width - leftMargin - rightMargin) / 2
						: width - leftMargin - rightMargin;

				// draw left title
				if (leftTitles != null && leftTitles[selectedIndex] != null) {
					drawTruncatedString(
							g,
							leftTitles[selectedIndex],
							scrollbarOnLeft ? width - leftMargin : leftMargin,
							topOffset + 4,
							halfWidth,
							scrollbarOnLeft ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT);
				}

				// Grid top: 4 pixels below the top offset without per-image titles, or one title
				// line plus 8 with them.
				int y = topOffset
						+ (rightTitles == null && leftTitles == null ? 4
								: titleHeight + 8);
				int numRows = (images.length + 3 - 1) / 3;

				// draw right title
				if (rightTitles != null && rightTitles[selectedIndex] != null) {
					// The right title keeps clear of the width getScrollbarWidth reports for the
					// grid height.
					int startOffset = getScrollbarWidth(
							topOffset,
							height - softKeyBarHeight,
							y - topOffset + numRows * cellHeight);
					int textWidth = (width - startOffset - rightMargin) / 2;
					drawTruncatedString(
							g,
							rightTitles[selectedIndex],
							scrollbarOnLeft ? rightMargin + startOffset : width
									- rightMargin - startOffset,
							topOffset + 4,
							textWidth,
							scrollbarOnLeft ? Graphics.TOP | Graphics.LEFT
									: Graphics.TOP | Graphics.RIGHT);
				}

				// adjust scrolling offset
				int row = selectedIndex / 3;

				// Cells are separated by 2-pixel gaps. If the selected row's bottom reaches the
				// soft key bar, the grid scrolls just enough to put it at the bar's top. With y
				// 30, cell height 60, row 4, height 320 and a 20-pixel bar, 30 + 300 + 12 = 342 ≥
				// 300, so scrollOffset is 42. A row above the current offset sends it back to 0.
				if (y + (row + 1) * cellHeight + 2 * (row + 2) >= height
						- softKeyBarHeight) {
					scrollOffset = y + (row + 1) * cellHeight + 2 * (row + 2)
							- height + softKeyBarHeight;
				} else if (scrollOffset > 0
						&& row * cellHeight + 2 * (row + 1) < scrollOffset) {
					scrollOffset = 0;
				}

				// paint thumbnails and highlight
				g.setClip(0, y, width, height - y - softKeyBarHeight);

				// Index i sits in column i % 3 and row i / 3. Every x is mirrored across the width
				// when the scrollbar is on the left.
				for (int i = 0; i < images.length; ++i) {
					int x = i % 3;
					int r = i / 3;

					// The highlight is the cell plus 2 pixels on each side. It is drawn under the
					// image, and only while the view is enabled.
					if (i == selectedIndex && enabled) {
						int rectX = leftMargin + x * cellWidth + x * 2;
						int rectWidth = cellWidth + 2 * 2;
						rectX = scrollbarOnLeft ? width - rectX - rectWidth : rectX;
						g.setColor(0xff3399);
						g.fillRect(rectX, y + r * cellHeight + r * 2
								- scrollOffset, rectWidth, cellHeight + 2 * 2);
					}

					int ix = (cellWidth - images[i].getWidth()) / 2;
					int iy = (cellHeight - images[i].getHeight()) / 2;
					int imgX = leftMargin + x * cellWidth + (x + 1) * 2
							+ ix;
					imgX = scrollbarOnLeft ? width - imgX - 1 : imgX;
					int imgAnchor = scrollbarOnLeft ? Graphics.TOP
							| Graphics.RIGHT
							: Graphics.TOP | Graphics.LEFT;
					g.drawImage(images[i], imgX, y + r * cellHeight
							+ (r + 1) * 2 + iy - scrollOffset, imgAnchor);

					// A marker is anchored by its top-right corner near the cell's right edge, 2
					// pixels below the image top.
					if (markers != null && markers[i] != null) {
						int markerX = scrollbarOnLeft ? imgX - 2 : imgX + cellWidth - 2;
						int markerY = y + r * cellHeight + (r + 1) * 2
								- scrollOffset + 2 + iy;
						g.drawImage(markers[i], markerX, markerY, Graphics.TOP
								| Graphics.RIGHT);
					}
				}

				// restore context
				g.setClip(0, 0, width, height - softKeyBarHeight);

				// draw scrollbars (if any)
				drawScrollbar(g, topOffset, scrollOffset, height
						- softKeyBarHeight, y - topOffset + numRows
						* cellHeight);
				// restore context
				g.setClip(0, 0, width, height);
			}

			// The labels follow the selection: the centre one in the title font, left and right in
			// the header font, all on the bottom edge.
			if (enabled && softKeyLabels != null) {
				g.setColor(0x000000);
				g.setFont(titleFont);
				g.drawString(softKeyLabels[selectedIndex][1], width / 2
						- titleFont.stringWidth(softKeyLabels[selectedIndex][1])
						/ 2, height, Graphics.LEFT | Graphics.BOTTOM);
				g.setFont(headerFont);
				g
						.drawString(softKeyLabels[selectedIndex][0], 5, height,
								Graphics.LEFT | Graphics.BOTTOM);
				g.drawString(softKeyLabels[selectedIndex][2], width - 5, height,
						Graphics.RIGHT | Graphics.BOTTOM);
			}

			// Popups paint last, over the grid. The options menu hides the spinner while both
			// exist.
			if (optionsMenu != null) {
				optionsMenu.paint(g);
			} else if (spinner != null) {
				spinner.paint(g);
			}
		}
	}

	/**
	 * Called back by the options popup. The controller gets the chosen option and the selected
	 * image index, then the popup closes. selectedIndex itself keeps its value; only the next
	 * getSelectedIndex answer is 0.
	 */
	public final void selectMenuItem(final int itemIndex, final int keyCode) {
		controller.onOptionSelected(itemIndex, selectedIndex);
		optionsMenu = null;
		repaintAll();
        resetSelection = true;
	}

	public final void cancelMenu() {
		optionsMenu = null;
		repaintAll();
		controller.onOptionsClosed();
	}

	public final Image getImage(final int index) {
		return null;
	}

	/**
	 * Side margins are 2 pixels each when a scrollbar is needed. Otherwise each is half of 2 plus
	 * the scrollbar slot width, which keeps the grid centred. With no images, no scrollbar is
	 * counted.
	 */
	protected final void sizeChanged(final int w, final int h) {
		super.sizeChanged(w, h);
		int rightMarginCalc = 0;

		if (images == null || images.length <= 0) {
			rightMarginCalc = 0;
		} else {
			int numRows = (images.length + 3 - 1) / 3;
			int startOffset = topOffset
					+ (rightTitles == null && leftTitles == null ? 4
							: titleHeight + 8);
			rightMarginCalc = getScrollbarWidth(startOffset, height - softKeyBarHeight,
							startOffset + numRows * cellHeight
									- startOffset);
		}

		if (rightMarginCalc > 0) {
			leftMargin = rightMargin = 2;
		} else {
			leftMargin = rightMargin = (2 + getScrollbarSlotWidth()) / 2;
		}
	}

    public final int getSelectedIndex() {
        if (resetSelection) {
            resetSelection = false;
            return 0;
        }

        return selectedIndex;
    }
}

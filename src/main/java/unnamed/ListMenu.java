/*
 * Draws a vertical list of text items on a MIDP canvas and moves a selection through it with the
 * phone keys. The constructor checks its arguments and precomputes the top y of every line into
 * lineY, which both paint and keyPressed read. paint scrolls so the selected line sits above the
 * footer, draws each visible line with its optional icons, secondary text, button image or line
 * image, then the logo, footer labels, scroll bar and any overlay. While a spinner is shown only
 * cancel keys get through, and while an options menu is open it receives every key. Otherwise keys
 * move the selection, repaint only the changed rows when they can, and report select, menu and
 * cancel to the ItemListener; options-menu choices come back through onItemKey and onCancel and go
 * to the ShareController.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.shareonovi.ImageLoader;
import com.nokia.mid.appl.shareonovi.ShareController;

/**
 * The selectedIndex value 120000 means no line is selected: paint then does not scroll and uses
 * footer row 0, and the arrow and select keys do nothing.
 */
public final class ListMenu extends Screen
implements ItemListener, MenuActions {
	/**
	 * Height of the top title bar
	 */
	public static int titleHeight = 33;
	/**
	 * Text drawn centred on the screen when the list has no items; it is reloaded by every
	 * constructor.
	 */
	private static String emptyMessage = StringTable.get(58);

	/** 
	 * Optional image for the title bar
	 */
	private Image logoImage = null;
	
	/** Height of vertical space taken by each item */
	private int itemHeight = -1;
	
	/** Height of the font size used */
	private int fontHeight = -1;
	
	/** maximum width of the item texts */
	private int maxItemWidth = 0;
	
	/**
	 * x where item text starts: 8 without left images, otherwise the widest left image plus 12.
	 */
	private int leftImageWidth = 8; 
	 
	/** Array of text strings, one for each menu item */
	private String[] items = null;
	
	/**
	 * One secondary text per item, indexed like items; drawn in a column or under the selected
	 * line depending on the mode.
	 */
	private String[] secondaryTexts = null;
	
	/** the image drawn for a button in button line */
	private Image buttonImage = null;
	
	/** the image drawn for a button in button line when selected */
	private Image buttonSelectedImage = null;

	/**
	 * Which line is the button line of buttonImage/buttonSelectedImage
	 * You can set this to -1 but if this is so, the buttons will not be drawn
	 */
	private int buttonLine = -1;
	
	/** Which line is the wrapped text line. */
	private int wrappedLine = -1;
	
	/**
	 * When true the selection steps over buttonLine and its label is drawn grey.
	 */
	private boolean skipButtonLine = false;
	
	/** Image drawn in the line given by imageLine */
	private Image lineImage = null;
	
	/** Which line is the line with line image */
	private int imageLine = -1;
	
	/** y coordinate of each line */
	private int[] lineY = null;
	
	/** Index of the currently selected line */
	private int selectedIndex = -1;
	
	/** if true the menu is drawn full screen */
	private boolean fullScreen = false;
	
	private boolean dirty = false;
	
	/**
	 * Set from followSelection: the selected line grows by subLabelHeight to show its secondary
	 * text and the lines below it shift down.
	 */
	private boolean scrollable = false;
	
	/** extra height of the selected line in scrollable mode */
	private int subLabelHeight = 0;
	
	/**
	 * Gets select, menu and cancel keys from this list and supplies right icons on demand.
	 */
	public ItemListener listener = null;
	
	/**
	 * Set together with options or not at all; it receives the actions chosen in the options menu.
	 */
	private ShareController controller = null;
	private Screen optionsMenu = null;
	/**
	 * While non-null it is painted over the list and blocks every key except cancel.
	 */
	private Screen spinner = null;
	
	private Image[] rightImages = null;
	private Image[] leftImages = null;
	/**
	 * One row of option labels per line, used to build the options menu for the selected line.
	 */
	private String[][] options = null;
	
	/**
	 * One row per line, read by paint as left, centre and right label; footerHeight is the bold
	 * font height plus 4 when any labels are given.
	 */
	private String[][] footerLabels = null;
	private int footerHeight = 0;
	
	private Font wrapFont = defaultFont;
	private Vector wrappedLines = null;
	private boolean multiLine = false;
	private boolean lazyRightImages = false;
	
	/**
	 * Delegates to the constructor below, passing null for title; marker is not used.
	 */
	protected ListMenu(String[] items, ItemListener listener, 
			String[][] options, ShareController controller, String title, 
			int selectedLine, boolean fullscreen, String[] secondaryTexts, 
			Image buttonNotSelected, Image buttonSelected, int buttonItem, 
			Image lineImage, int imageLine, String[][] footerLabels,
			Image[] leftImages, Image[] rightImages, 
			boolean followSelection, int wrapLine, boolean skipButtonLine, byte marker) {
		this(items, listener, options, controller, null, selectedLine,
				fullscreen, secondaryTexts, buttonNotSelected, buttonSelected, 
				buttonItem, lineImage, imageLine, footerLabels, 
				leftImages, rightImages, followSelection, wrapLine, skipButtonLine);
	}

	/**
	 * Builds a list with no options menu or controller, not full screen, without buttons, line
	 * image, right images or a wrapped line, with the selection followed and right icons asked
	 * from the listener on every paint.
	 */
	protected ListMenu(String[] items, ItemListener listener, 
			String[][] options, ShareController controller, String title, 
			int selectedLine, boolean fullscreen, String[] secondaryTexts, 
			Image buttonNotSelected, Image buttonSelected, int buttonItem, 
			Image lineImage, int imageLine, String[][] footerLabels,
			Image[] leftImages, 
			boolean followSelection, int wrapLine, boolean skipButtonLine) {
		this(items, listener, null, null, selectedLine,
				false, secondaryTexts, null, null, 
				-1, null, -1, footerLabels, 
				leftImages, null, true, -1, false, false, true);
	
		Log.trace();
	}
	
	/**
	 * Passes its arguments on, except title, with lazyRightImages false, so right icons come from
	 * the given array or are cached from the listener.
	 */
	protected ListMenu(String[] items, ItemListener listener, 
			String[][] options, ShareController controller, String title, 
			int selectedLine, boolean fullscreen, String[] secondaryTexts, 
			Image buttonNotSelected, Image buttonSelected, int buttonItem, 
			Image lineImage, int imageLine, String[][] footerLabels,
			Image[] leftImages, Image[] rightImages, 
			boolean followSelection, int wrapLine, boolean skipButtonLine) {
		this(items, listener, options, controller, selectedLine,
				fullscreen, secondaryTexts, buttonNotSelected, buttonSelected, 
				buttonItem, lineImage, imageLine, footerLabels, 
				leftImages, rightImages, followSelection, wrapLine, skipButtonLine, false, false);
	}
	
	/**
	 * Fields are assigned and adjusted first, then the invariants checked, then fonts measured and
	 * lineY filled, because the layout loop reads buttonLine, imageLine, wrappedLine and
	 * leftImageWidth as they are after those steps.
	 */
	private ListMenu(String[] items, ItemListener listener, 
			String[][] options, ShareController controller,  
			int selectedLine, boolean fullscreen, String[] secondaryTexts, 
			Image buttonNotSelected, Image buttonSelected, int buttonItem, 
			Image lineImage, int imageLine, String[][] footerLabels,
			Image[] leftImages, Image[] rightImages, 
			boolean followSelection, int wrapLine, boolean skipButtonLine,
			boolean staticContents, boolean lazyRightImages) {
		
		emptyMessage = StringTable.get(58);
		this.listener = listener;
		this.items = items;
		// Two more entries than items: lineY[i] is the top of line i, lineY[items.length] the
		// bottom of the last item, and the last entry one line further; paint uses lineY[length -
		// 2] as the end of the content.
		this.lineY = new int[this.items.length + 2];
		this.selectedIndex = selectedLine;
		this.fullScreen = fullscreen;
		this.options = options;
		this.controller = controller;
		
		this.multiLine = false;
		this.wrappedLine = wrapLine;
		this.skipButtonLine = skipButtonLine;
		this.secondaryTexts = secondaryTexts;
		this.buttonImage = buttonNotSelected;
		this.buttonSelectedImage = buttonSelected;
		this.buttonLine = buttonItem;
		this.lineImage = lineImage;
		this.imageLine = imageLine;
		
		this.lazyRightImages = lazyRightImages;
		
		// No linImage defined
		if (this.lineImage == null) {
			this.imageLine = -1;
		}
		
		// This is only selectable so if not, it doesn't have buttons
		if (this.buttonSelectedImage == null) {
			this.buttonLine = -1;
		}
		
		// taller title bar on wider screens
		if (screenWidth > 280) {
			titleHeight = 45;
		}
		
		this.footerLabels = footerLabels;
		this.wrapFont = this.multiLine ? font : defaultFont;
		this.leftImages = leftImages;
		this.rightImages = rightImages;
		this.scrollable = followSelection;
		
		// 120000 marks that no line is selected
		if (items.length > 0 && (this.selectedIndex >= items.length 
				&& this.selectedIndex != 120000) 
				|| (this.selectedIndex < 0 && items.length > 0)) {
			// With items present the index must lie in [0, items.length) or be 120000; with no
			// items any value is accepted.
			throw new IllegalArgumentException ("selectedLine " + 
					this.selectedIndex + " out of range [0,"+items.length+")");
		}
		// BOTH OR NONE
		if ((this.options == null) != (this.controller == null)) {
			throw new IllegalArgumentException
			("options and optionsmenu must be defined both or neither");
		}
		// BOTH OR NONE
		if ((this.buttonSelectedImage == null) != 
			(this.buttonImage == null)) {
			throw new IllegalArgumentException
			("ButtonSelected and ButtonNotSelected must be defined both or neither");
		} 
		// Both same height
		if (this.buttonSelectedImage != null && 
				this.buttonSelectedImage.getHeight() != 
				buttonNotSelected.getHeight()) {
			throw new IllegalArgumentException("buttonHeigths are not equal");
		}
		// A negative buttonLine is accepted and simply matches no line.
		if (buttonNotSelected != null && 
				this.buttonLine >= this.items.length) {
			throw new IllegalArgumentException
			("tried to set button in line " + this.buttonLine + 
					" possible[0," + this.items.length +")");
		}
		if (lineImage != null &&
				imageLine > this.items.length) {
			throw new IllegalArgumentException
			("tried to set image in line " + this.imageLine + 
					" possible[0," + this.items.length +"]");
		}
		if (this.leftImages != null && 
				this.leftImages.length != items.length) {
			throw new IllegalArgumentException
			("imagesLeft dimension:" + this.leftImages.length +
			" != " + items.length);
		}
		if (this.rightImages != null && 
				this.rightImages.length != items.length) {
			throw new IllegalArgumentException("imagesRight dimension:" + 
					this.rightImages.length + " != " + items.length);
		}
		// Example: left images 16 and 24 pixels wide give 24 + 8 + 4 = 36. Null entries are
		// skipped, so an array of nulls makes the width 0; without an array it stays 8.
		if (this.leftImages != null) {
			this.leftImageWidth = 0;
			for (int i = 0; i < this.leftImages.length; i++) {
				if (this.leftImages[i] != null) {
					this.leftImageWidth = 
						Math.max(this.leftImages[i].getWidth() + 
								8 + 4, this.leftImageWidth);
				}
			}
		}
		
		// Only a windowed list shows the title bar, so only then is the logo loaded, requested for
		// the canvas width.
		if (!this.fullScreen) {
			int width = getWidth();
			getHeight();
			this.logoImage = ImageLoader.loadSizedImage("/ovi_logo.png", width);
		}
		
		this.itemHeight = font.getHeight();
		this.fontHeight = font.getHeight();
		
		// subLabelHeight is the extra text line the selected line gets for its secondary text; it
		// stays 0 otherwise.
		if (this.scrollable || this.multiLine) {
			this.subLabelHeight = this.fontHeight;
		}
		if (!isEmpty(this.footerLabels)) {
			this.footerHeight = boldFont.getHeight() + 4;
		}
		
		int maxx = 0;
		// Widest item text, leaving out the centred button label; paint places the secondary-text
		// column just past it.
		for (int i = 0; i < this.items.length; i++) {
			int itemWidth = font.stringWidth(this.items[i]);
			if (i != buttonItem) {
				maxItemWidth = itemWidth > maxItemWidth ? 
						itemWidth : maxItemWidth;
			}
		}
		
		// set first line y to have space for the title
		if (!fullScreen) {
			this.lineY[0] = ListMenu.titleHeight;
		} else {
			// in full screen mode the lines end at the footer
			this.lineY[0] = screenHeight - this.items.length 
			* (this.itemHeight + 4) - footerHeight;
		}
		
		// set each line's Y coordinate
		for (int i = 0; i < this.items.length + 1; i++) {
			// A button line is its image height plus 4 pixels above and below; buttonImage is
			// non-null here because buttonLine was reset to -1 when the button images are absent.
			if (this.buttonLine == i) {
				this.lineY[i + 1] = this.lineY[i] + 4 + 
				this.buttonImage.getHeight() + 4;
			} else if (this.multiLine && i < this.items.length - 1) {
				this.wrappedLines = 
					wrapText(this.items[i], this.wrapFont, 
							screenWidth - this.leftImageWidth);
				this.lineY[i + 1] = this.lineY[i] + 
					this.wrapFont.getHeight() * 
					this.wrappedLines.size() + 4 + this.subLabelHeight;
				new StringBuffer("lineY[t]").append
				(this.lineY[i]).toString();
				Log.trace();
				new StringBuffer("lineY[t+1]").append
				(this.lineY[i + 1]).toString();
				Log.trace();
			} else if (this.wrappedLine == i) {
				this.wrappedLines = 
					wrapText(this.items[i], this.wrapFont, 
							screenWidth - this.leftImageWidth);
				this.lineY[i + 1] = this.lineY[i] + 
					this.wrapFont.getHeight() * 
					this.wrappedLines.size() + 4;
			} else {
				this.lineY[i + 1] = this.lineY[i] + 
				this.itemHeight + 4;
			}
			
			// A line image adds its height to its line, pushing every later line down.
			if (this.lineImage != null && this.imageLine == i) {
				this.lineY[i + 1] += this.lineImage.getHeight();
			}
		}
	}

	/**
	 * null references to active images
	 */
	public final synchronized void releaseImages() {
		// Afterwards paint draws no left icons and no stored right icons until new arrays are set.
		super.releaseImages();
		this.rightImages = null;
		this.leftImages = null;
	}
	
	/**
	 * Sets the logo image to be placed in the title bar.
	 * @param image logo image to be set
	 */
	private void setLogo(Image image) {
		// Moves the list so its first line starts 8 pixels below the logo, or at the very top of
		// the screen when the logo is removed.
		if (image != null) {
			setTopOffset(image.getHeight() + 8);
		} else {
			setTopOffset(0);
		}
		logoImage = image;
	}

	/**
	 * Rebuilds the logo image displaying a text into the title bar. Uses 
	 * setLogo for the real work.
	 * 
	 * @param title the string to be displayed on the logo area
	 */
	public final void setTextLogo(String title) {
		
		if(title == null) {
			setLogo((Image) null);
			return;
		}
		
		// The image is only as wide as the text, capped at the screen width, and one font height
		// plus 4 tall.
		int strLu = font.stringWidth(title);
		Image image = Image.createImage
		(Math.min(screenWidth, strLu), font.getHeight() + 4);
		Graphics ib = image.getGraphics();
		ib.setColor(0);
		ib.setFont(font);
		
		drawText(ib, title, 0, 0, screenWidth, Graphics.TOP | Graphics.LEFT);

		setLogo(image);
	}
	
	/** set images at the left side of selected line */
	public final void setLeftImages(Image[] images) {
		// null removes the icons; otherwise the array needs one entry per item, like the
		// constructor checks.
		if (images != null && images.length != items.length) {
			throw new IllegalArgumentException
			("imagesLeft dimension:" + images.length 
					+ " != " + items.length);
		}
		this.leftImages = images;
		refreshView();
	}

	/** whether the button line is skipped when moving the selection */
	public final void setSkipButtonLine(boolean set) {
		// Also makes paint draw the button label grey instead of black.
		this.skipButtonLine = set;
	}
	
	/** set footer labels */
	public final void setFooterLabels(String[][] labels) {
		// keyPressed compares neighbouring rows by reference to choose between a partial and a
		// full repaint, so lines sharing labels can share one row array.
		this.footerLabels = labels;
	}
	
	/** shows the spinner with its cancel label */
	public final void show() {
		setSpinnerVisible(true, true);
	}
	
	/** shows the spinner without its cancel label */
	public final void showQuietly() {
		setSpinnerVisible(true, false);
	}
	
	/** removes the spinner */
	public final void hide() {
		setSpinnerVisible(false, false);
	}
	
	
	/**
	 * Showing replaces the spinner field with a new one; hiding cancels the current one as a
	 * Poller and does nothing more when none is shown.
	 */
	private void setSpinnerVisible(boolean visible, boolean showCancel) {
		if (visible) {
			spinner = ScreenFactory.create(this, showCancel);
		} else {
			if (spinner != null) {
				((Poller) spinner).cancel();
				spinner = null;
			}
		}
		refreshView();
	}
	/** set how much the screen is offset vertically */
	public final void setTopOffset(int y) {
		// Shifts every line by the same amount so lineY[0] becomes y and spacing is kept. Example:
		// lineY 33, 53, 73 with y = 41 become 41, 61, 81.
		int offset = y - this.lineY[0];
		for (int i = 0; i < this.lineY.length; i++) {
			this.lineY[i] = this.lineY[i] + offset;
		}
	}
	
	/** when phone app wants to paint this */
	public final synchronized void paint(Graphics g) {
		if (suspended) {Log.trace(); return;}
		if (fullScreen) {
			g.setColor(0xffffff);
			g.fillRect(0, lineY[0], screenWidth, lineY[lineY.length - 1] 
			                                           - lineY[0]);
			paintBackground(g);
		}
		
		g.setFont(font);
		// paint the background
		g.setColor (0xf0f0f0);
		g.fillRect(0, lineY[0], screenWidth, screenHeight);
		
		// top is the scroll amount that puts the selected line's bottom, plus its sub-label, at
		// the top of the footer. Example: screenHeight 320, footerHeight 20, lineY[selectedIndex +
		// 1] = 310, subLabelHeight 16 gives 310 + 16 - 320 + 20 = 26.
		int top = 0;
		if (selectedIndex != 120000
				&& lineY[selectedIndex + 1] + this.subLabelHeight 
				>= screenHeight - footerHeight) {
			top = lineY[selectedIndex + 1] + this.subLabelHeight 
			- screenHeight + footerHeight;
		}
		
		// paint the horizontal separator under the title bar
		if (footerVisible && menu != null) {
			g.setColor(0xd0d0d0);
			g.drawLine(0, lineY[0], screenWidth, lineY[0]);
		}
	
		int img_w = 0;
		int img_h = 0;
		
		final int viewMargin = 3 * font.getHeight();
		
		final int textAlign = rightAligned ? Graphics.TOP | Graphics.RIGHT 
				: Graphics.TOP | Graphics.LEFT;
		
		for (int i = 0; i < this.items.length; i++) {
			// skip drawing if outside visible screen
			if (lineY[i] - top >= lineY[0] - viewMargin
					&& lineY[i] - top <= screenHeight - footerHeight + viewMargin) {
				
				int imgY = 0;
				
				int rhs = 0; // extra offset below the selected line
				// Lines after the selected one move down by the room its secondary text takes.
				if (this.scrollable && i > selectedIndex) {
					rhs = this.subLabelHeight;
				}
				
				// The line image sits 4 pixels below the line top, centred; imgY moves the rest of
				// the line below it.
				if (this.imageLine == i) {
					imgY = this.lineImage.getHeight() + 4;
					g.drawImage(this.lineImage, screenWidth / 2, 
							this.lineY[i] - top + 4 + rhs, 
							Graphics.TOP | Graphics.HCENTER);
				}
				// The highlight covers the whole selected line, plus subLabelHeight when following
				// the selection, and its text is drawn white; a selected button line shows the
				// selected button image instead.
				if (selectedIndex == i && footerVisible) {
					if (i != this.buttonLine) {
						drawHighlight(g, 0, this.lineY[i] - top 
								+ imgY,
								screenWidth,
								lineY[selectedIndex + 1] - 
								lineY[selectedIndex] +
								(this.scrollable && selectedIndex == i ?
									this.subLabelHeight : 0),
								0xff, 0x95, 0xbe, 0xea,
								0x34, 0x7a);
							g.setColor(0xffffff);
					} else {
						g.drawImage(this.buttonSelectedImage, 
								screenWidth / 2, 
								this.lineY[i]  - top + imgY + 4, 
								Graphics.TOP | Graphics.HCENTER);						
						g.setColor (0xffffff);
					} 	
				} else if (i != this.buttonLine) {				
					g.setColor(0x000000);
				} else {
					g.drawImage(this.buttonImage, 
							screenWidth / 2, 
							this.lineY[i]  - top + imgY + rhs + 4, 
							Graphics.TOP | Graphics.HCENTER);
						// A skipped button line gets a grey label to show it cannot be selected.
						g.setColor(this.skipButtonLine ? 
							0xa0a0a0 : 0x000000);					
				}
				
				if (i != this.buttonLine) {
					Image image = null; 
					
					// Left icons are centred vertically between this line's top and the next
					// line's top, at 8 pixels from the leading edge.
					if (this.leftImages != null && this.leftImages[i] != null) {
						g.drawImage(this.leftImages[i], 
							rightAligned ? screenWidth - 8 : 8, 
							(lineY[i] + lineY[i + 1]) / 2  
								- top + imgY + rhs, 
							Graphics.VCENTER | 
							(rightAligned ? 
								Graphics.RIGHT : Graphics.LEFT));
					}
					
					// When following the selection only the selected line shows a right icon, and
					// none while the spinner is up; lazily it is asked from the listener on every
					// paint, otherwise fetched once and cached in rightImages.
					if(this.scrollable) {
						if(i == this.selectedIndex && this.spinner == null) {
							if(this.lazyRightImages) {
								image = this.listener.getIcon(i);
							} else if (this.rightImages != null) {
								if (this.rightImages[i] == null)  {
									rightImages[i] = 
										this.listener.getIcon(i);
								}
								image = this.rightImages[i];
							}
						}
					} else if(this.rightImages != null){
						image = rightImages[i];
					}
					
					final int scrollBarW = 
						computeScrollThumb(lineY[0], 
							screenHeight - footerHeight, lineY[lineY.length - 2] 
							- lineY[0] + this.subLabelHeight);
					
					final int offset = rightAligned ? 
						(screenWidth - leftImageWidth) : leftImageWidth;
					final int imageWidthOffset = image != null ? 
							image.getWidth() + 4 : 0;
					// Text width left after the indent, scroll bar and right icon. Example: screen
					// 240, leftImageWidth 36, scroll bar 4, icon 20 gives 240 - 36 - 4 - 24 = 176.
					final int thisWidth = screenWidth - this.leftImageWidth 
					- scrollBarW - imageWidthOffset;
					
					// Each wrapped piece is drawn one wrapFont height below the previous one.
					if (i == this.wrappedLine) {
						g.setFont(this.wrapFont);
						for (int lineNum = 0; lineNum < 
							this.wrappedLines.size(); lineNum++) {
							drawText(g, 
									this.wrappedLines
									.elementAt(lineNum).toString(),  
									offset, 
									this.lineY[i] - top + imgY + rhs + 
									lineNum * this.wrapFont.getHeight(),
									thisWidth,
									textAlign);
						}
						g.setFont(font);
					} else {
						g.setFont(font);
						drawText(g, this.items[i], offset,
								this.lineY[i]  + imgY + rhs - top,
								thisWidth,
								textAlign);
					}
					
					// Secondary texts form a column just past the widest item. Example:
					// leftImageWidth 8 and maxItemWidth 100 place it at x = 116, with the width
					// reduced by 108.
					if (this.secondaryTexts != null && 
						!this.scrollable && !this.multiLine) {
						final int secondaryOffset = rightAligned ? 
								screenWidth - this.leftImageWidth 
								- maxItemWidth - 8 : 
								leftImageWidth + maxItemWidth + 8;
							
						drawText(g, this.secondaryTexts[i], secondaryOffset,
								this.lineY[i]  + imgY + rhs - top,
								thisWidth - maxItemWidth - 8,
								textAlign);
					}
					
					// Under the selected line the secondary text starts one item height below the
					// line top.
					if ((this.scrollable && selectedIndex == i 
							&& this.secondaryTexts != null)
							|| (this.multiLine && this.secondaryTexts != null)) {
						g.setFont(this.wrapFont);
						drawText(g, this.secondaryTexts[i], offset,
								this.lineY[i]  + imgY + this.itemHeight - top,
								thisWidth,
								textAlign);
						g.setFont(font);
					}
					// The right icon sits 4 pixels inside the scroll bar and is centred vertically
					// over the item height plus the sub-label height.
					if(image != null) {
						final int X = rightAligned ? scrollBarW + 0 + 4 : 
							screenWidth - scrollBarW - 4;
						g.drawImage(image, 
							X,
							this.lineY[i] - top + imgY + 
							(this.itemHeight + this.subLabelHeight) / 2 
							- image.getHeight() / 2,
							rightAligned ? Graphics.TOP | Graphics.LEFT 
									: Graphics.TOP | Graphics.RIGHT);
					}
					
				} else {
					// The button label is centred horizontally and vertically within the part of
					// the line below any line image.
					g.drawString(
						this.items[i], 
						(screenWidth - font.stringWidth(this.items[i])) / 2,
						this.lineY[i] + 
							(this.lineY[i + 1] - imgY - this.lineY[i]) 
								/ 2 - this.itemHeight / 2 - top + imgY + rhs, 
						Graphics.TOP | Graphics.LEFT);
				}
				
				// Separators are left out under the highlighted line and the button line.
				if (!((selectedIndex == i) && footerVisible) 
						&& i != this.buttonLine) {
					g.setColor(0xd0d0d0);
					g.drawLine(0, lineY[i + 1] - top + rhs, screenWidth, 
						lineY[i + 1] - top + rhs);
				}
			}		
		}
		// The logo is drawn after the items so it covers any line scrolled under the title bar;
		// the clip keeps it inside titleHeight and is then reset to the full canvas.
		if (!fullScreen && menu == null && this.logoImage != null) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, lineY[0]);
			// Clip so that the logo stays inside the title bar
			g.setClip(0, 0, getWidth(), ListMenu.titleHeight);
			g.drawImage(this.logoImage, screenWidth / 2, 
					ListMenu.titleHeight / 2 - 
					logoImage.getHeight() / 2, 
					Graphics.TOP | Graphics.HCENTER);
			g.setClip(0, 0, getWidth(), getHeight());
		}
		// Footer row for the selected line: index 1 centred in bold, index 0 at the left and index
		// 2 at the right in the small font, all on the bottom edge.
		if (footerVisible && !isEmpty(this.footerLabels)) {
			final int line = selectedIndex != 120000 ? 
					selectedIndex : 0;
			// paint the footer background
			g.setColor(0xffffff);
			g.fillRect(0, screenHeight - footerHeight, screenWidth, 
					footerHeight);
			g.setColor(0x000000);
			g.setFont(boldFont);
			g.drawString(footerLabels[line][1],
					screenWidth / 2
						- boldFont.stringWidth(footerLabels[line][1]) / 2,
					screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.setFont(smallFont);
			g.drawString(footerLabels[line][0], 5,
					screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(footerLabels[line][2],
					screenWidth - 5,
					screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// The empty message is centred in the space below the line image, raised by one font
		// height.
		if (items.length == 0) {
			g.setFont(font);
			
				int ll = 0;
				
				if(this.lineImage !=  null) {
					ll = this.lineImage.getHeight(); 
				}
				
				int nopos = font.stringWidth(emptyMessage);
				g.setColor(0x000000);
				g.drawString(emptyMessage, screenWidth / 2 - nopos / 2, 
					ll + ((screenHeight - ll) / 2) - font.getHeight(), 
					Graphics.TOP | Graphics.LEFT);
		}
		
		// Content height is measured from the first line to the end of the last item plus the
		// sub-label, matching the scroll offset above.
		drawScrollBar(g, lineY[0], top, screenHeight - footerHeight, 
				lineY[lineY.length - 2] - lineY[0] + this.subLabelHeight);
		
		// Overlays are painted last so they sit on top; the spinner wins over the options menu.
		if (spinner != null) {
			spinner.paint(g);
		} else if (optionsMenu != null) {
			optionsMenu.paint(g);
		}
	}
	

	/** when key event is passed by the phone application*/
	public final synchronized void keyPressed(int keyCode) {
		try {
			
			if (suspended) { Log.trace(); return; }
			// While a spinner is up, every key except cancel is dropped.
			if (spinner != null &&  !isCancelKey(keyCode)) return;
			
			// An open options menu takes every key until onItemKey or onCancel closes it.
			if (optionsMenu != null) {
				optionsMenu.keyPressed(keyCode);
				return;
			}
			
			if (isDownKey(keyCode) && 
					selectedIndex != 120000) {
				if (selectedIndex < items.length - 1) {
					selectedIndex++;
					
					// Landing on a skipped button line repeats the same key, which moves one line
					// further; the recursion ends because the button line is a single line.
					if (selectedIndex == this.buttonLine && this.skipButtonLine) {
						keyPressed(keyCode);
						refreshView();
						return;
					}
					
					// If the line after the new one still fits on screen no scroll is needed, so
					// only the old and new rows are repainted; a different footer row or an
					// attached menu needs a full refresh.
					if (lineY.length > selectedIndex + 2
							&& lineY[selectedIndex + 2] + this.subLabelHeight 
							< screenHeight) {
						
						if(menu == null && (footerLabels == null || 
								footerLabels[selectedIndex] == footerLabels[selectedIndex - 1])) {
							repaintRegion(0, lineY[selectedIndex - 1], screenWidth,
									lineY[selectedIndex + 1] - lineY[selectedIndex - 1] + 4 
									+ this.subLabelHeight);
						} else {
							refreshView();	
						}
					} else {
						refreshView();
					}	
				} else {
					// Past the last line the key is handed to the menu, the footer hidden, and the
					// selection wraps to the first line.
					if (menu != null && !fullScreen) {
						menu.onKeyEvent(true, keyCode);
						setFooterVisible(false);
					}
					selectedIndex = 0;
					if (selectedIndex == this.buttonLine && this.skipButtonLine) {
						keyPressed(keyCode);
						refreshView();
						return;
					}
					refreshView();
				}
			}
			
			if (isUpKey(keyCode) && 
					selectedIndex != 120000) {
				if (selectedIndex > 0) {					
					selectedIndex--;	
					if (selectedIndex == this.buttonLine && this.skipButtonLine) {
						keyPressed(keyCode);
						refreshView();
						return;
					}
					// Same partial repaint as the down case, covering the new row and the one it
					// left.
					if (menu == null && lineY.length > selectedIndex + 3
							&& lineY[selectedIndex + 3] + this.subLabelHeight < screenHeight) {
						if (!isEmpty(this.footerLabels) && footerLabels[selectedIndex] 
						     == footerLabels[selectedIndex + 1]) {
							repaintRegion(0, lineY[selectedIndex], 
									screenWidth, lineY[selectedIndex + 2] - 
									lineY[selectedIndex] + 4 
									+ this.subLabelHeight);
						} else {
							refreshView();	
						}
					} else {
						refreshView();
					}	

				} else {
					// Above the first line the selection wraps to the last item, or 0 when the
					// list is empty.
					if (menu != null && !fullScreen) {
						menu.onKeyEvent(true, keyCode);
						setFooterVisible(false);
					}
					
					selectedIndex = Math.max(0, items.length - 1);
					if (selectedIndex == this.buttonLine && this.skipButtonLine) {
						keyPressed(keyCode);
						refreshView();
						return;
					}
					refreshView();
				}
			}
			
			// An empty list reports -1 instead of an index.
			if (isSelectKey(keyCode) && selectedIndex != 120000) {
				if (isEmpty(items)) {
					listener.onItemKey(-1, keyCode);
				} else { 
					listener.onItemKey(selectedIndex, keyCode);
				}
			}
			
			if (isMenuKey(keyCode)) {
				Log.trace();
				final int line = selectedIndex != 120000 ? 
						selectedIndex : 0;

				// With no options the menu key reaches the listener only when the left footer
				// label of the line is non-empty; in full screen it is ignored.
				if (fullScreen || isEmpty(this.options)) {
					if (!fullScreen && !isEmpty(this.footerLabels) && 
							this.footerLabels[line][0] != null && 
							!this.footerLabels[line][0].equals("")) {
						listener.onItemKey(line, keyCode);
					}
				}
				else {
					// The menu is not opened while the controller is busy, and lines without an
					// options row open nothing.
					if (controller.isBusy()) return;
					if (this.options[line] != null) {
						controller.onOptionsOpened();
						optionsMenu = ScreenFactory.create(this.options[line], 
							this, this);
						optionsMenu.setOwner(this);
						refreshView();
					}					
				}
			}
			
			// Cancel reaches the listener only when no spinner is up or the spinner's poll has
			// finished.
			if (isCancelKey(keyCode) && (spinner == null
					|| ((Poller) spinner).isFinished())) {
				listener.onCancel();
			}
		} catch (OutOfMemoryError e) {
			// Without an error handler the error is rethrown; with one, out-of-memory is reported
			// as 1 and other runtime errors as 0.
			if (this.errorHandler != null) {
				this.errorHandler.handleError(1);
			} else { throw e; }
		} catch (RuntimeException e) {
			if (this.errorHandler != null) {
				this.errorHandler.handleError(0);
			} else { throw e; }
		}
	}
	
	public final void onKeyEvent(boolean isTopmost, int keyCode) {
		super.onKeyEvent(isTopmost, keyCode);
		// Entering from above with the up key selects the last line, or the one before it when
		// that is a skipped button line.
		if (isUpKey(keyCode)) {
			selectedIndex = Math.max(0, items.length - 1);
			// If button line is selected, select the one above it
			if (selectedIndex == this.buttonLine && this.skipButtonLine) {
				selectedIndex--;
			}
		}
		if (isDownKey(keycode)) {
			selectedIndex = 0;
		}
		
	}
	
	/** Passes the chosen option for the selected line to the controller and closes the options menu. */
	public final void onItemKey(int itemIndex, int keyCode) {
		// itemIndex is the chosen option; it goes to the controller together with the list line
		// the options were opened for.
		this.controller.onSoftKeyAction(itemIndex, selectedIndex);
		optionsMenu = null;
		refreshView();
	}

	/** Closes the options menu and tells the controller it is closed. */
	public final void onCancel() {
		// The menu is closed and the list repainted before the controller is told.
		optionsMenu = null;
		refreshView();
		controller.onOptionsClosed();
	}


	
	/**
	 * The options menu asks this list for icons; it gets none.
	 */
	public final Image getIcon(int index) {
		return null;
	}

	/**
	 * Returns 120000 when no line is selected.
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
 
}

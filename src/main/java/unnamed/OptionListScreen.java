/*
 * Scrollable list screen whose rows are pixel-laid-out text items, optionally with a per-row image
 * at the right edge and a three-part footer for the selected row. A constructor wraps or
 * summarises each item into display lines and fills lineTops with cumulative row boundaries. paint
 * reads lineTops, selectedLine and scrollOffset to bring the selection into view, then draws a
 * loading spinner or options menu over the list. keyPressed changes that state and reports select,
 * options and back to the listener. The instance also serves as the options menu's callback
 * target, passing the chosen entry to the controller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.shareonovi.ShareController;

final public class OptionListScreen extends BaseScreen implements ItemListener, MenuActions {
	/**
	 * Static, so a screen wider than 280 px raises it to 45 for every instance created afterwards,
	 * not just this one.
	 */
	private static int headerHeight = 33;
	private Image titleImage = null;
	/**
	 * One Vector of display strings per item; a string may hold pairs of char 1 markers around
	 * text that paint draws in bold.
	 */
	private Vector lineItems[] = null;
    private String emptyText = StringTable.get(58);
    /**
     * Row boundaries in screen pixels: index 0 is the top of the list area below the header, index
     * i+1 is the bottom of item i, and the final slot repeats the bottom of the last item.
     */
    private int lineTops[] = null;
	private boolean spareFlag = false;
	private int selectedLine = -1;
	private BaseScreen optionsMenu = null;
	private BaseScreen spinner = null;
	private ShareController controller = null;
	private String options[][] = null;
	private Image[] imagesRight = null;
	private String[][] footers = null;
	private int footerHeight = 0;
	private boolean highlightSuppressed = false;
	/**
	 * Pixels already scrolled inside the selected item when that item is taller than the list
	 * area; it is reset to 0 whenever the selection moves down.
	 */
	private int scrollOffset = 0;
	/**
	 * Scroll amount per key press inside a tall item, a third of the list area height; for example
	 * (320 - 0 - 33) / 3 = 95.
	 */
	private int scrollStep = 0;
	public ItemListener listener = null;	
	
	/**
	 * Title may be an Image or any object whose toString is rendered into a new image; options and
	 * controller must both be given or both be null, selected must index items, and imagesRight,
	 * when given, must hold one non-null image per item.
	 */
	protected OptionListScreen(Object title, String[] items,
			ItemListener listener, String options[][], ShareController controller,
			int selected, String[][] footers, Image[] imagesRight) {
		if (title != null) {
			if (!(title instanceof Image)) {
				// The title image is as wide as the text, capped at the screen width, and 4 px
				// taller than the font.
				titleImage = Image.createImage(Math.min(width, titleFont
						.stringWidth(title.toString())), titleFont.getHeight()+4);
				Graphics g = titleImage.getGraphics();
				g.setColor(0);
				g.setFont(titleFont);
				drawText(g, title.toString(), 0, 0, width, 20);
			} else {
				titleImage = (Image) title;
			}
		}
		lineItems = new Vector[items.length];
		this.listener = listener;
		lineTops = new int[lineItems.length + 2];
		selectedLine = selected;
		this.options = options;
		this.controller = controller;
		this.footers = footers;
		this.imagesRight = imagesRight;
		if (width > 280)
			headerHeight = 45;
		// The non-short-circuit | evaluates both range checks; with no items the index is forced
		// to 0 so paint can still read lineTops[1].
		if (items.length > 0
				&& (selected < 0 | selected >= items.length))
			throw new IllegalArgumentException("selectedLine "
					+ (selected) + " out of range [0,"
					+ items.length + ")");
		if (items.length == 0)
			selectedLine = 0;
		if (this.options == null != (this.controller == null))
			throw new IllegalArgumentException(
					"options and optionsmenu must be defined both or neither");
		if (this.imagesRight != null
				&& this.imagesRight.length != items.length)
			throw new IllegalArgumentException("imagesRight dimension:"
					+ (this.imagesRight.length) + " != " + items.length);
		if (this.footers != null) {
			footerHeight = largeFont.getHeight() + 4;
		}
		lineTops[0] = headerHeight;
		int imageRightWidthMax = 0;
		if (this.imagesRight != null)
			for (int i = 0; i < this.imagesRight.length; i++) {
				imageRightWidthMax = Math.max(imageRightWidthMax,
						this.imagesRight[i].getWidth());
			}
		// Text width left for a row after padding, the widest right image, its gap and the
		// scrollbar; for example 240 - 8 - 20 - 4 - 4 - 6 = 198 with a 20 px image and a 6 px
		// scrollbar.
		int stringWidth = width
				- 8
				- imageRightWidthMax
				- 4
				- ((imageRightWidthMax > 0) ? 4 : 0)
				-
				// right padding
				scrollbarWidth();
		if (lineItems.length > 0) {
			for (int i = 0; i < lineItems.length; i++) {
				lineItems[i] = wrapText(items[i], itemFont, stringWidth);
				// Row height is the wrapped lines plus 2 px, or the image height if that is
				// larger, and each row adds 8 px; two 16 px lines beside a 40 px image give 33 + 8
				// + 40 = 81 for lineTops[1].
				int lineheight = lineItems[i].size() * itemFont.getHeight()
						+ 2;
				int imageHeight = this.imagesRight == null ? 0 : this.imagesRight[i].getHeight();
				lineTops[i + 1] = lineTops[i] + 8 + Math.max(lineheight, imageHeight);
			}
			// The extra slot lets code that reads lineTops[selectedLine + 2] or lineTops.length -
			// 2 stay in bounds and still see the last item's bottom.
			lineTops[lineItems.length + 1] = lineTops[lineItems.length];
			// No scrollbar needed: wrap again using the full width
			if (scrollbarWidthFor(lineTops[0], height - footerHeight, lineTops[lineItems.length]) == 0) {
				// Adding back the scrollbar width reclaims its column for text, and the second
				// pass counts 2 px between wrapped lines instead of a flat 2 px.
				int stringWidth2 = stringWidth + scrollbarWidth();
				for (int i = 0; i < lineItems.length; i++) {
					lineItems[i] = wrapText(items[i], itemFont, stringWidth2);
					int lineheight = lineItems[i].size()
							* itemFont.getHeight()
							+ ((lineItems[i].size() - 1) << 1);
					int imageHeight = this.imagesRight == null ? 0 : this.imagesRight[i].getHeight();
					lineTops[i + 1] = lineTops[i] + 8 + Math.max(lineheight, imageHeight);
				}
			}
		}
		// Computed after layout so it uses the final header height and footer height.
		scrollStep = (height - footerHeight - lineTops[0]) / 3;
	}

	/**
	 * Variant that turns each item into summary lines instead of wrapped text; options and
	 * controller are forced to null, so the options key is always passed to the listener, and null
	 * entries in imagesRight are allowed.
	 */
	protected OptionListScreen(Object title, String[] items,
			ItemListener listener, String options[][], ShareController controller,
			int selected, String[][] footers, Image[] imagesRight, boolean fullnames) {
		Log.trace();
		if (title != null) {
			if (!(title instanceof Image)) {
				titleImage = Image.createImage(Math.min(width, titleFont
						.stringWidth(title.toString())), titleFont.getHeight()+4);
				Graphics g = titleImage.getGraphics();
				g.setColor(0);
				g.setFont(titleFont);
				drawText(g, title.toString(), 0, 0, width, 20);
			} else {
				titleImage = (Image) title;
			}
		}
		lineItems = new Vector[items.length];
		this.listener = listener;
		lineTops = new int[lineItems.length + 2];
		selectedLine = selected;
		this.options = null;
		this.controller = null;
		this.footers = footers;
		this.imagesRight = imagesRight;
		if (width > 280)
			headerHeight = 45;
		if (items.length > 0
				&& (selected < 0 | selected >= items.length))
			throw new IllegalArgumentException("selectedLine "
					+ (selected) + " out of range [0,"
					+ items.length + ")");
		if (items.length == 0)
			selectedLine = 0;
		if (this.options == null != (this.controller == null))
			throw new IllegalArgumentException(
					"options and optionsmenu must be defined both or neither");
		if (this.imagesRight != null
				&& this.imagesRight.length != items.length)
			throw new IllegalArgumentException("imagesRight dimension:"
					+ (this.imagesRight.length) + " != " + items.length);
		if (this.footers != null) {
			footerHeight = largeFont.getHeight() + 4;
		}
		lineTops[0] = headerHeight;
		int imageRightWidthMax = 0;
		if (this.imagesRight != null)
			for (int i = 0; i < this.imagesRight.length; i++) {
				imageRightWidthMax = Math.max(imageRightWidthMax,
						this.imagesRight[i] == null ? 0 : this.imagesRight[i].getWidth());
			}
		int stringWidth = width
				- 8
				- imageRightWidthMax
				- 4
				- ((imageRightWidthMax > 0) ? 4 : 0)
				-
				// right padding
				scrollbarWidth();
		if (lineItems.length > 0) {
			for (int i = 0; i < lineItems.length; i++) {
	        	// The 1000 px width is wider than the screen, so wrapping here mostly splits the
	        	// item into its own lines, and each kept line is cut to fit by truncate.
	        	Vector strVec = wrapText(items[i], itemFont, 1000);
	        	lineItems[i] = new Vector();        	
	        	// Items with more than two lines are split into sections, each starting at a line
	        	// that begins with the char 1 bold marker; an item of two lines or fewer keeps
	        	// every line, truncated.
	        	if(strVec.size() > 2) {
	        		lineItems[i] = new Vector();
	        		int indexstart = 0;
	        		int summarystart = 0;
	        		String str = null;
	        		for(int j = 1; j < strVec.size(); j++) {
        				// On reaching a new marker line, the previous section is emitted as its
        				// first line, joined with its second when the section's third line is
        				// non-blank.
        				if(((String)strVec.elementAt(j)).indexOf(1) == 0) {
		        			indexstart = j;        				
		        			if(strVec.size() > summarystart+2 && strVec.elementAt(summarystart+2) != null
		        					&& ! (((String)strVec.elementAt(summarystart+2)).trim().equals(""))){
		        				str = (String)strVec.elementAt(summarystart) + " " + (String)strVec.elementAt(summarystart+1);
		        			}
		        			else{
		        				str = (String)strVec.elementAt(summarystart);
		        			}
		        			lineItems[i].addElement(truncate(str, stringWidth));
	        				// With fullnames, the nearest non-blank line above the marker line is
	        				// also added, followed by an empty line as a spacer.
	        				if(fullnames && indexstart != -1) {
	    	        			for(int k = indexstart - 1; k > 0; k--) {
	    	        				if(strVec.elementAt(k) != null && ! ((String)strVec.elementAt(k)).trim().equals("")) {
	    	                			lineItems[i].addElement(truncate((String) strVec.elementAt(k), stringWidth));
	    	                			lineItems[i].addElement("");
	    	                			break;
	    	        				}
	    	        			}	        				
	        				}
	        				if(indexstart != -1) {
	        					summarystart = indexstart;
	        				}
        				}
	        		}
	        		// The last section is emitted by the same rule once the loop ends, and with
	        		// fullnames the item's final line is appended too.
	        		if(strVec.size() > summarystart+2 && strVec.elementAt(summarystart+2) != null
        					&& ! (((String)strVec.elementAt(summarystart+2)).trim().equals(""))) {
	        			str = (String)strVec.elementAt(summarystart) + " " + (String)strVec.elementAt(summarystart+1);
	        			lineItems[i].addElement(truncate(str, stringWidth));	        			        			
	        		}
	        		else {
	        			lineItems[i].addElement(truncate((String)strVec.elementAt(summarystart), stringWidth));
	        		}
		        	if(fullnames) {
	        			lineItems[i].addElement(truncate((String)strVec.lastElement(), stringWidth));
		        	}
	        	}
	        	else {
	        		for(int k = 0; k < strVec.size(); k++) {
	        			lineItems[i].addElement(truncate((String)strVec.elementAt(k), stringWidth));
	        		}
	        	}

				int lineheight = lineItems[i].size() * itemFont.getHeight()
						+ 2;
				int imageHeight = this.imagesRight == null || this.imagesRight[i] == null ? 0 : this.imagesRight[i].getHeight();
				lineTops[i + 1] = lineTops[i] + 8 + Math.max(lineheight, imageHeight);
			}
			lineTops[lineItems.length + 1] = lineTops[lineItems.length];
		}
		scrollStep = (height - footerHeight - lineTops[0]) / 3;
		Log.trace();
	}
	
    /**
     * Returns str unchanged when it is narrower than w; otherwise it keeps the longest prefix
     * narrower than w minus the ellipsis width and appends the ellipsis.
     */
    private static String truncate(String str, int w) {
        int availableWidth = w - itemFont.stringWidth(ellipsis); 
        String shortenedStr;
        if (itemFont.stringWidth(str) < w) {
        	return str;
        } else {
            int length = 1; // Length of shortened string.
            // The loop stops at the first length whose prefix reaches the limit, so dropping one
            // character leaves a prefix that fits.
            while ((length < str.length()) && 
                   (itemFont.substringWidth(str, 0, length) < availableWidth)) {
            length++;
            }
            shortenedStr = str.substring(0, length - 1); // drop the last char
            return shortenedStr + ellipsis;
        } 
    }

	public final void show() {
		setSpinnerVisible(true, true);

	}

	public final void showQuietly() {
		setSpinnerVisible(true, false);

	}

	public final void hide() {
		setSpinnerVisible(false, false);
	}

	/**
	 * Each show builds a new spinner; hide stops the current one before dropping it, and both
	 * paths redraw so the overlay appears or vanishes.
	 */
	private void setSpinnerVisible(boolean visible, boolean showCancel) {
		if (visible) {
			spinner = ScreenFactory.createSpinner(this, showCancel);
		} else if (spinner != null) {
			((LoadingSpinner) spinner).stop();
			spinner = null;
		}
		redraw();
	}

	/**
	 * Shifts every boundary, the list-area top included, so lineTops[0] becomes top; for example
	 * top 50 with lineTops[0] at 33 adds 17 to each entry.
	 */
	public final void scrollTo(int top) {
		int y = top - lineTops[0];
		for (int i = 0; i < lineTops.length; i++) {
			lineTops[i] += y;
		}
	}

	/**
	 * Dropping the right images is tolerated because paint checks imagesRight for null before
	 * drawing them.
	 */
	public final synchronized void releaseImages() {
		super.releaseImages();
		imagesRight = null;
	}

	public final void setHighlightSuppressed(boolean highlightSuppressed) {
		this.highlightSuppressed = highlightSuppressed;
	}

	/**
	 * Draws in this order: background, rows, title band, footer, empty-list text, scrollbar, then
	 * the spinner or options menu on top.
	 */
	public final synchronized void paint(Graphics graphics) {
		if (titleBar != null) {
			graphics.setClip(0, lineTops[0], width, height - footerHeight);
		}
		graphics.setColor(0xf0f0f0);
		graphics.fillRect(0, lineTops[0], width, height);
		int scrollY_selected = 0;
		// scrollY_selected is only nonzero when the selected row's bottom falls below the visible
		// area bottom.
		if (lineTops[selectedLine + 1] >= height - footerHeight) {
			if ((lineTops[selectedLine + 1] - lineTops[selectedLine]) < height
					- footerHeight - lineTops[0]) {
				// A row that fits is scrolled until its bottom meets the visible bottom; with
				// height 320, footer 24 and a bottom at 350 the shift is 350 - 320 + 24 = 54.
				scrollY_selected = lineTops[selectedLine + 1] - height
						+ footerHeight;
			} else {
				// A row taller than the list area is scrolled so its top sits at the header, then
				// moved on by scrollOffset.
				scrollY_selected = lineTops[selectedLine] - lineTops[0]
						+ scrollOffset;
			}
		}
		graphics.setFont(itemFont);
		for (int y = 0; y < lineItems.length; y++) {
			// Rows whose top and bottom both lie more than three font heights above the list area
			// are not drawn.
			if ((lineTops[y] < lineTops[0] - 3 * itemFont.getHeight()
					&& lineTops[y + 1] < lineTops[0] - 3 * itemFont
							.getHeight())
					|| (lineTops[y] > height - footerHeight + 3
							* itemFont.getHeight() && lineTops[y + 1] < height
							- footerHeight + 3 * itemFont.getHeight())) {
				continue;
			}
			if (selectedLine == y && active && !highlightSuppressed) {
				fillGradient(graphics, 0, lineTops[y] - scrollY_selected,
						width, lineTops[y + 1] - lineTops[y],
						0xff, 0x95, 0xbe, 0xea, 0x34, 0x7a);
				graphics.setColor(0xffffff);
			} else {
				graphics.setColor(0x0);
			}
			int textAnchor = (rightToLeft ? Graphics.RIGHT
					| Graphics.TOP : Graphics.LEFT | Graphics.TOP);
			for (int j = 0; j < lineItems[y].size(); j++) {
				String str = (String) lineItems[y].elementAt(j);
				int left = 0;
				// Each wrapped line sits one font height below the previous one, 2 px down,
				// shifted by the selection scroll.
				int textY = lineTops[y] + (j * itemFont.getHeight() + 2)
						- scrollY_selected;
				int index1;
				int index2;
				// Text between each pair of char 1 markers is drawn in boldFont and the rest in
				// itemFont, advancing left by each piece's width; for example a, b and c separated
				// by markers draw a plain, b bold, c plain. Right-to-left mode mirrors the x
				// position from width - 8.
				while (((index1 = str.indexOf((char) 1)) != -1)
						&& ((index2 = str.indexOf((char) 1, index1 + 1)) != -1)) {
					if (index1 > 0) {
						String s = str.substring(0, index1);
						graphics.drawString(s, rightToLeft ? width
								- 8 - left : left + 8, textY, textAnchor);
						left += itemFont.stringWidth(s);
					}
					String s = str.substring(index1 + 1, index2);
					graphics.setFont(boldFont);
					graphics.drawString(s, rightToLeft ? width - 8
							- left : left + 8, textY, textAnchor);
					left += boldFont.stringWidth(s);
					str = str.substring(Math.min(index2 + 1, str
							.length()));
					graphics.setFont(itemFont);
				}
				if (str.length() > 0)
					graphics.drawString(str, rightToLeft ? width - 8 - left
							: left + 8, textY, textAnchor);

			}
			if (imagesRight != null && imagesRight[y] != null) {
				// The column offset is the current scrollbar width, so images are placed 4 px in
				// from the edge plus the scrollbar.
				int imageRightColumnWidth = scrollbarWidthFor(lineTops[0], height - footerHeight, lineTops[lineTops.length - 2] - lineTops[0]);
				int imagex = rightToLeft ? (4 + imageRightColumnWidth) : width - 4 - imageRightColumnWidth;
				int anchor = rightToLeft ? (Graphics.LEFT | Graphics.TOP)
						: (Graphics.RIGHT | Graphics.TOP);
				graphics.drawImage(imagesRight[y], imagex, lineTops[y]
						+ 4 - scrollY_selected, anchor);
			}
			// The selected row gets no separator line under it.
			if (selectedLine != y) {
				graphics.setColor(0xd0d0d0);
				graphics.drawLine(0, lineTops[y + 1] - scrollY_selected,
						width, lineTops[y + 1] - scrollY_selected);
			}
		}
		
		// The title image is drawn only when no titleBar is set, centered across the width and
		// vertically within headerHeight over a white band.
		if (titleBar == null && titleImage != null) {
			graphics.setFont(titleFont);
			graphics.setColor(0xffffff);
			graphics.fillRect(0, 0, width, lineTops[0]);
			graphics.setColor(0x0);
			graphics.drawImage(titleImage, width / 2, headerHeight / 2
					- titleImage.getHeight() / 2, Graphics.HCENTER
					| Graphics.TOP);
		}

		// Each footer entry holds three strings: index 1 is centered in the large font, index 0
		// sits bottom-left and index 2 bottom-right in the small font.
		if (active && !isEmpty(footers)) {
			graphics.setColor(0xffffff);
			graphics.fillRect(0, height - footerHeight, width, footerHeight);
			graphics.setColor(0x0);
			graphics.setFont(largeFont);
			graphics.drawString(footers[selectedLine][1], width / 2
					- largeFont.stringWidth(footers[selectedLine][1])
					/ 2, height, Graphics.BOTTOM | Graphics.LEFT);
			graphics.setFont(smallFont);
			graphics.drawString(footers[selectedLine][0], 5, height,
					Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawString(footers[selectedLine][2], width - 5,
					height, Graphics.BOTTOM | Graphics.RIGHT);
		}

		if (lineItems.length == 0) {
			graphics.setFont(titleFont);
			int width2 = titleFont.stringWidth(emptyText);
			graphics.setColor(0x000000);
			graphics.drawString(emptyText, width / 2 - width2 / 2, lineTops[0]
					+ (height - footerHeight - lineTops[0]) / 2 - titleFont.getHeight()/2, Graphics.LEFT | Graphics.TOP);
		}	
		
		if (lineItems.length > 0) {
			// Content height is the last item's bottom (lineTops.length - 2) minus the list top,
			// and the scroll position is the selection scroll.
			drawScrollbar(graphics, lineTops[0], scrollY_selected, height - footerHeight, lineTops[lineTops.length - 2] - lineTops[0]);			
		}
		
		// Only one overlay is painted, and the spinner wins over an open options menu.
		if (spinner != null) {
			spinner.paint(graphics);
		} else if (optionsMenu != null) {
			optionsMenu.paint(graphics);
		}
	}

	protected final void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
	}

	public final void setEmptyText(String info) {
		emptyText = info;
	}

	/**
	 * Handles navigation, select, options and back in sequence on one key code, and turns errors
	 * into controller error screens when a controller exists.
	 */
	public final synchronized void keyPressed(int keyCode) {
		try {
		// While the spinner is up, every key except back is ignored.
		if (spinner != null) {
			if (!isBackKey(keyCode))
				return;
		}
		if (optionsMenu != null) { // if app controller up, handle key thru it
			optionsMenu.keyPressed(keyCode);
			return;
		}
		if (isDownKey(keyCode) && lineItems.length > 0) {
			// For a selected row taller than the list area, down first scrolls within it; with
			// overflow 113 and step 95, presses give offsets 95 and then 113 after clamping, and
			// only the next press moves the selection.
			if ((lineTops[selectedLine + 1] - lineTops[selectedLine]) > height
					- footerHeight - lineTops[0]
					&& scrollOffset < (lineTops[selectedLine + 1] - lineTops[selectedLine])
							- (height - footerHeight - lineTops[0])) {
				scrollOffset += scrollStep;
				if (scrollOffset > (lineTops[selectedLine + 1] - lineTops[selectedLine])
						- (height - footerHeight - lineTops[0]))
					scrollOffset = (lineTops[selectedLine + 1] - lineTops[selectedLine])
							- (height - footerHeight - lineTops[0]);
				redraw();
				return;
			}
			// Moving past the last row wraps to the first one.
			if (selectedLine < lineItems.length - 1) {
				selectedLine++;
				scrollOffset = 0;
				// Redraws only the old and new rows (plus 4 px) when the next row ends on screen,
				// no titleBar is set and both rows share the same footer object; otherwise the
				// whole screen is redrawn.
				if (!(lineTops.length > selectedLine + 2)
						|| !(lineTops[selectedLine + 2] < height)) {
					redraw();
				} else {
					if ((titleBar != null)
							|| ((footers != null) && (footers[selectedLine] != footers[selectedLine - 1]))) {
						redraw();
					} else {
						redrawArea(0, lineTops[selectedLine - 1], width,
								(lineTops[selectedLine + 1] - lineTops[selectedLine - 1]) + 4);
					}
				}
			} else {
				selectedLine = 0;
				scrollOffset = 0;
				redraw();
			}
		}
		if (isUpKey(keyCode) && lineItems.length > 0) {
			// Up mirrors down: scroll back inside a tall row first, then change the selection.
			if ((lineTops[selectedLine + 1] - lineTops[selectedLine]) > height
					- footerHeight - lineTops[0] && scrollOffset > 0) {
				scrollOffset -= scrollStep;
				if (scrollOffset < 0)
					scrollOffset = 0;
				redraw();
				return;
			}
			if (selectedLine > 0) {
				scrollOffset = 0;
				selectedLine--;
				// A tall row entered from below starts scrolled to its end, so pressing up
				// continues upward through it.
				if ((lineTops[selectedLine + 1] - lineTops[selectedLine]) > height
						- footerHeight - lineTops[0])
					scrollOffset = (lineTops[selectedLine + 1] - lineTops[selectedLine])
							- (height - footerHeight - lineTops[0]);
				// Partial redraw is used only with no titleBar, a row two below the new selection
				// ending on screen, and footers present and equal by reference.
				if (!(titleBar == null) || !(lineTops.length > selectedLine + 3)
						|| !(lineTops[selectedLine + 3] < height)) {
					redraw();
				} else {
					if (isEmpty(footers)
							|| (footers[selectedLine] != footers[selectedLine + 1])) {
						redraw();
					} else {
						redrawArea(0, lineTops[selectedLine],
								width,
								(lineTops[selectedLine + 2] - lineTops[selectedLine])+4);
					}
				}

			} else {
				// Moving above the first row wraps to the last one, scrolled to its end when it is
				// tall.
				selectedLine = lineItems.length - 1;
				if ((lineTops[selectedLine + 1] - lineTops[selectedLine]) > height
						- footerHeight - lineTops[0])
					scrollOffset = (lineTops[selectedLine + 1] - lineTops[selectedLine])
							- (height - footerHeight - lineTops[0]);
				redraw();
			}

		}
		// An empty list reports index -1 instead of selectedLine.
		if (isSelectKey(keyCode)) {
			if (isEmpty(lineItems))
				listener.onItemKey(-1, keyCode);
			else
				listener.onItemKey(selectedLine, keyCode);
		}
		if (isOptionsKey(keyCode)) {
			if (!isEmpty(options)) {
				// A busy controller makes the options key do nothing; otherwise a menu is built
				// from the selected row's options with this screen as its callback target.
				if (controller.isBusy())
					return;
				controller.onOptionsOpened();
				optionsMenu = ScreenFactory.createMenu(options[selectedLine], this, this);
				optionsMenu.setOwner(this);
				redraw();
			} else if (isEmpty(lineItems))
				listener.onItemKey(-1, keyCode);
			else
				listener.onItemKey(selectedLine, keyCode);
		}
		// Back reaches the listener only with no spinner or a spinner that has a message.
		if (isBackKey(keyCode)
				&& (spinner == null || ((LoadingSpinner) spinner).hasMessage()))
			listener.onCancel();
		} catch (OutOfMemoryError oome) {
			// Out-of-memory passes code 1 and runtime errors code 0 to the controller; without a
			// controller, both are rethrown.
			if (controller != null)
				controller.showError(1);
			else
				throw oome;
		} catch (RuntimeException t) {
			if (controller != null)
				controller.showError(0);
			else
				throw t;
		}
	}

	/**
	 * After the base handling, holding up selects the last row (0 if empty) and holding down the
	 * first, without resetting scrollOffset.
	 */
	public final void onKeyHold(boolean longpress, int keyCode) {
		super.onKeyHold(longpress, keyCode);
		if (isUpKey(keyCode))
			selectedLine = Math.max(0, lineItems.length - 1);
		if (isDownKey(keyCode))
			selectedLine = 0;
	}

	/**
	 * Called back from the options menu with the chosen entry; the controller gets that entry and
	 * the row it applies to, and then the menu is closed.
	 */
	public final void onItemKey(int itemIndex, int keyCode) {
		controller.onSoftKeyAction(itemIndex, selectedLine);
		optionsMenu = null;
		redraw();
	}

	/**
	 * Closing the menu without a choice clears it, repaints the list and tells the controller the
	 * options are closed.
	 */
	public final void onCancel() {
		optionsMenu = null;
		redraw();
		controller.onOptionsClosed();
	}

	public final Image getIcon(int index) {
		return null;
	}

	public final int getSelectedIndex() {
		return selectedLine;
	}
}

/*
 * Shows a row of images that scrolls sideways around the selected one and reports choices to a
 * MenuListener. The constructor works out each image's x position in offsets. keyPressed moves a
 * visual index or passes keys to a popup or child menu. paint reads offsets to centre the span
 * around that index. When scrollbarOnLeft is set the strip is mirrored, and logicalIndex turns
 * visual positions back before any index is reported. discard, keyPressed and paint all
 * synchronize on the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Horizontal strip of images with one selected, an optional title and subtitle, and a three-label
 * soft key bar. Keys go first to an open popup, then to the menu while this canvas is disabled.
 */
public final class ImageListCanvas extends BaseCanvas {

	/**
	 * Child menu painted over the strip; it gets the keys while this canvas is disabled.
	 */
	private BaseCanvas menu = null;
	/**
	 * Popup opened by the left soft key; while it is non-null it gets every key and is painted
	 * last, on top.
	 */
	BaseCanvas optionsMenu = null;
	private BaseCanvas pendingChild = null;

	private int index = 0;
	private String[] softKeyLabels = null;
	MenuListener listener;
	OptionsMenuListener controller;
	/**
	 * offsets[i] is the left x of image i on the unscrolled strip, with each image followed by a
	 * 3-pixel gap; the extra last entry repeats the end so paint can read offsets[index + 2] for
	 * the last image.
	 */
	private int[] offsets = null;
	int itemWidth = 0;
	private Image[] images = null;
	private String[] options = null;
	int fontHeight = -1;
	private MenuListener optionsHandler = null;

	private String title = null;
	String subtitle = null;
	int titleHeight = 0;

	public ImageListCanvas(String titleText, Image[] thumbnails, String[] keyLabels, MenuListener listener,
			String[] optionLabels, OptionsMenuListener controller, int selected, String subtitleText) {
		options = optionLabels;
		title = titleText;
		subtitle = subtitleText;
		images = thumbnails;
		softKeyLabels = keyLabels;
		this.controller = controller;
		// In the mirrored layout the logical index becomes a visual index: with 5 images, selected 1
		// gives index 3.
		index = scrollbarOnLeft ? images.length - 1 - selected : selected;
		// Negative results are clamped to 0; with no images index stays 0 and the range check is
		// skipped.
		if (index < 0) index = 0;
		if (images.length > 0 && index >= thumbnails.length) {
			throw new IllegalArgumentException("X=" + index + " range[0," + images.length + ")");
		}
		// paint draws softKeyLabels[0] at the left, [1] in the centre and [2] at the right.
		if (softKeyLabels.length != 3) {
			throw new IllegalArgumentException("cba[3] is only correct option");
		}
		fontHeight = baseFont.getHeight();
		if (images != null && images.length > 0) {
			offsets = new int[images.length + 2];
			offsets[0] = 0;
		} else {
			// itemWidth, which paint also uses as the band height, falls back to 30 when there are
			// no images.
			itemWidth = 30;
		}
		for (int i = 0; i < images.length; i++) {
			// Example: widths 20 and 30 give offsets 0, 23, 56, and then 56 repeated in the last
			// slot.
			offsets[i + 1] = offsets[i] + images[i].getWidth() + 3;
			itemWidth = Math.max(itemWidth, images[i].getWidth());
		}
		if (title != null) {
			// titleHeight stays 0 without a title, so the strip starts at the top edge.
			titleHeight = fontHeight;
		}
		if (images != null && images.length > 0) {
			offsets[images.length + 1] = offsets[images.length];
		}
		this.listener = listener;
		optionsHandler = new ImageListOptionsHandler(this);
		rowHandler = new ImageListRowHandler(this);
	}

	public final void setMenu(BaseCanvas child) {
		menu = child;
		repaintAll();
	}

	/**
	 * Clearing images under the same lock as paint keeps a paint from losing them mid-call; later
	 * paints return early on discarded.
	 */
	public final synchronized void discard() {
		super.discard();
		images = null;
	}

	public final synchronized void keyPressed(int keyCode) {
		new StringBuffer().append("=> ImageListCanvas.keyPressed - code[").append(keyCode).append("]").toString();
		Log.flush();
		// The popup is checked first, so it keeps the keys even while a disabled child menu is
		// present.
		if (optionsMenu != null) {
			optionsMenu.keyPressed(keyCode);
			return;
		}
		if (menu != null && !enabled) {
			menu.keyPressed(keyCode);
			return;
		}

		if (isLeftKey(keyCode)) {
			// Left and right wrap around: left from 0 goes to the last image, and right from the
			// last goes to 0.
			index--;
			index = index >= 0 ? index : images.length - 1;
			repaintAll();
		}
		if (isRightKey(keyCode)) {
			index++;
			index = index < images.length ? index : 0;
			repaintAll();
		}
		// Up or down hands focus to the menu and disables this canvas until it is enabled
		// again.
		if (menu != null && (isUpKey(keyCode) || isDownKey(keyCode))) {
			setEnabled(false);
			menu.setEnabled(true, keyCode);
			repaintAll();
			return;
		}
		if (isFireKey(keyCode)) {
			// Fire reports the logical index, so the listener sees positions in the order the
			// images were given, mirrored or not.
			listener.selectMenuItem(logicalIndex(), keyCode);
			return;
		}
		if (isRightSoftKey(keyCode)) {
			listener.cancelMenu();
			return;
		} else if (isLeftSoftKey(keyCode)) {
			if (options != null) {
				// With options, a popup opens whose choices go to optionsHandler; without them the
				// left soft key acts like fire.
				optionsMenu = FileEntry.createPopupMenu(options, optionsHandler, this);
				optionsMenu.setParent(this);
				repaintAll();
			} else {
				listener.selectMenuItem(logicalIndex(), keyCode);
			}
		}
		Log.flush();
	}

	// maps the visual index to the logical one when the layout is mirrored
	private final int logicalIndex() {
		if (scrollbarOnLeft) {
			return images.length - 1 - index;
		}
		return index;
	}

	public final synchronized void paint(Graphics g) {
		if (discarded) {
			Log.flush();
			return;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, titleHeight);
		g.setColor(0xF0F0F0);
		g.fillRect(0, titleHeight, width, itemWidth + 3 * 2 + ((subtitle != null) ? fontHeight : 0));
		g.setColor(0);
		g.setFont(baseFont);
		if (title != null) {
			g.drawString(title, (width - baseFont.stringWidth(title)) / 2, 0, Graphics.TOP
					| Graphics.LEFT);
		}
		if (enabled) {
			drawGradient(g, 0, titleHeight, width, itemWidth + 3 * 4 + ((subtitle != null) ? fontHeight : 0), 0xff, 0x95, 0xbe, 0xff, 0xff, 0xff);
		}
		int fromIndex, toIndex;
		if (images != null && images.length > 0) {
			// If the strip up to the end of the image after the selection fits, the window starts
			// at image 0 and grows right while whole images still fit.
			if (offsets[this.index + 2] < width) {
				fromIndex = 0;
				toIndex = this.index + 1;
				while (toIndex < images.length && offsets[toIndex + 2] <= width) {
					toIndex++;
				}
			} else {
				// Otherwise walk left from the selection while a window starting there would still
				// reach the selection's right edge; for example, with 20-pixel images, a width of
				// 50 and index 3, images 3 and 2 pass, 1 fails, and fromIndex becomes 3.
				toIndex = this.index;
				while (toIndex >= 0 && offsets[toIndex] + width >= offsets[this.index + 1]) {
					toIndex--;
				}
				fromIndex = toIndex + 2;
				toIndex = this.index;
			}
			// Shifts the strip so the span from fromIndex to toIndex, including the gap before it,
			// is centred; in the example above (66 + 92 - 50) / 2 gives 54, so image 3 is drawn at
			// x 15.
			int xAdjust = (offsets[fromIndex] - 3 + offsets[toIndex + 1] - width) / 2;
			g.setColor(0x000000);
			if (subtitle != null) {
				int subtitleX = scrollbarOnLeft ? width - 8 : 8;
				int anchor = scrollbarOnLeft ? Graphics.TOP | Graphics.RIGHT
						: Graphics.TOP | Graphics.LEFT;
				g.drawString(subtitle, subtitleX, titleHeight, anchor);
			}
			// One extra image on each side is drawn so partly visible neighbours show at the
			// edges.
			int iFrom = Math.max(0, fromIndex - 1);
			int iTo = Math.min(images.length, toIndex + 2);
			for (int i = iFrom; i < iTo; i++) {
				Image image = scrollbarOnLeft ? images[images.length - 1 - i] : images[i];
				if (i == index && enabled) {
					g.setColor(0xFF3399);
					// The highlight covers the image plus 3 pixels on each side.
					g.fillRect(offsets[i] - 3 - xAdjust, titleHeight + ((subtitle != null) ? fontHeight : 0), offsets[i + 1] - offsets[i] + 3, itemWidth + 3 * 2);
				}
				// Images are centred vertically in a band itemWidth + 6 pixels tall below the
				// subtitle.
				g.drawImage(image, offsets[i] - xAdjust, titleHeight + itemWidth / 2 + 3 + ((subtitle != null) ? fontHeight : 0), Graphics.VCENTER | Graphics.LEFT);
			}
		}
		if (menu != null) {
			menu.paint(g);
		}
		if (enabled && softKeyLabels != null) {
			g.setColor(0xFFFFFF);
			// The soft key bar is the titleFont height plus 4 pixels, at the bottom edge, and is
			// shown only while enabled.
			int h = titleFont.getHeight() + 4;
			g.fillRect(0, height - h, width, h);
			g.setColor(0x000000);
			g.setFont(titleFont);
			g.drawString(softKeyLabels[1], width / 2 - titleFont.stringWidth(softKeyLabels[1]) / 2, height, Graphics.BOTTOM | Graphics.LEFT);
			g.setFont(headerFont);
			g.drawString(softKeyLabels[0], 5, height, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(softKeyLabels[2], width - 5, height, Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (optionsMenu != null) {
			optionsMenu.paint(g);
		}
	}

	public final int getSelectedIndex() {
		if (enabled) {
			return logicalIndex();
		} else {
			// When disabled, the menu's selected index is returned offset by 10000.
			return 10000 + menu.getSelectedIndex();
		}
	}

	/**
	 * Gives other classes in the package the logical selection without calling the private method.
	 */
	static int currentIndexOf(ImageListCanvas canvas) {
		return canvas.logicalIndex();
	}

	/**
	 * Set in the constructor to a handler bound to this canvas.
	 */
	public MenuListener rowHandler = null;
}

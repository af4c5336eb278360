/*
 * SelectList is a canvas that shows a vertical list of multi-line text items with an optional
 * title image, optional per-row images and a per-item soft key bar. The constructors wrap or split
 * each item into drawn lines and store the cumulative y position of every row in lineOffsets.
 * paint turns those offsets, selectedIndex and scrollOffset into one vertical shift and draws
 * rows, header, soft keys, scrollbar and any overlay. keyPressed changes selectedIndex and
 * scrollOffset and passes fire and soft keys to the listener, or opens an options submenu whose
 * callbacks selectMenuItem and cancelMenu close it again. While spinner or optionsMenu is set, keys go to
 * it instead of the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * list with multiline items, soft key labels and optional images
 */
public final class SelectList extends BaseCanvas implements MenuListener, SpinnerView {

    /**
     * height of the title label for the list
     */
    private static int headerHeight = 33;
    /**
     * label image for the header
     */
    private Image titleImage = null;
    /**
     * text items in the list
     */
    private Vector[] lineItems = null;
    /**
     * text to display when no items
     */
    private String emptyText = StringTable.get(72);
    /**
     * y offsets for each line
     */
    private int[] lineOffsets = null;
    /**
     * index of the selected item
     */
    private int selectedIndex = -1;
    private boolean visible = false;
    /**
     * Receives selectMenuItem(index, keyCode) for the fire and left soft keys, with index -1 for an empty
     * list, and cancelMenu() for the right soft key.
     */
    public MenuListener listener = null;
    /**
     * options command menu
     */
    private OptionsMenuListener controller = null;
    /**
     * options menu
     */
    private BaseCanvas optionsMenu = null;
    /**
     * Overlay made by setSpinnerVisible; while it is set keyPressed ignores every key but the right soft
     * key, and paint draws it over the list.
     */
    private BaseCanvas spinner = null;
    /**
     * icons to display on the right of the list
     */
    private Image[] rightImages = null;
    /**
     * command options for each item in the list
     */
    private String[][] options = null;
    /**
     * string to display as soft key labels on the bottom of the list
     */
    private String[][] softKeyLabels = null;
    /**
     * space required for the bottom of the list to display the softkeys
     */
    private int bottomBarHeight = 0;
    /**
     * scroll position inside the selected item when it is taller than the visible area
     */
    private int scrollOffset = 0;
    /**
     * number pixels to scroll per keypress
     */
    private int scrollStep = 0;
    /**
     * when set, the selected item is drawn without the highlight gradient
     */
    private boolean highlightSuppressed = false;

    /**
     * Build a new Select List
     * @param title string to display at the top of the list
     * @param items text list items
     * @param listener callback object
     * @param options options list
     * @param controller menu controller for the options
     * @param selectedIndex default item to select
     * @param softKeyLabels string array of the top level softkeys which are
     *                      shown below the list
     * @param rightImages image at the right of each row
     */
    protected SelectList(Object title,
            String[] items,
            MenuListener listener,
            String[][] options,
            OptionsMenuListener controller,
            int selectedIndex,
            String[][] softKeyLabels,
            Image[] rightImages) {
        // A non-Image title is drawn in black into a new image as tall as baseFont plus 4 and as
        // wide as the text, capped at the screen width; an Image title is used as it is.
        if (title != null) {
            if (!(title instanceof Image)) {
                this.titleImage = Image.createImage(Math.min(width, baseFont.stringWidth(title.toString())), baseFont.getHeight() + 4);
                Graphics g = this.titleImage.getGraphics();

                g.setColor(0x00000000);
                g.setFont(baseFont);
                drawTruncatedString(g, title.toString(), 0, 0, width, Graphics.LEFT | Graphics.TOP);
            } else {
                this.titleImage = (Image) title;
            }
        }
        this.lineItems = new Vector[items.length];
        this.listener = listener;
        // Holds items.length + 2 entries: entry 0 is the top of the list area, entry i+1 is the
        // bottom of item i, and the last entry repeats the end. For an empty list this still
        // leaves entry 1, which paint reads through lineOffsets[selectedIndex + 1].
        this.lineOffsets = new int[this.lineItems.length + 2];
        this.selectedIndex = selectedIndex;
        this.options = options;
        this.controller = controller;
        /*
         * keys labels for LSK, title, RSK
         */
        this.softKeyLabels = softKeyLabels;
        this.rightImages = rightImages;

        // headerHeight is static, so after one list is built on a screen wider than 280 every
        // later list also uses 45.
        if (width > 280) {
            headerHeight = 45;
        }
        // For 3 items, selectedIndex 3 or -1 throws; an empty list ignores the argument and uses
        // 0, so paint and keyPressed can always index lineOffsets[selectedIndex + 1].
        if (items.length > 0 && (selectedIndex >= items.length | selectedIndex < 0)) {
            throw new IllegalArgumentException("selectedLine " + selectedIndex + " out of range [0," + items.length + ")");
        } else if (items.length == 0) {
            this.selectedIndex = 0;
        }

        // options and controller must both be null or both be set, because the left soft key
        // reads options[selectedIndex] and then calls controller.
        if ((this.options == null) != (this.controller == null)) {
            throw new IllegalArgumentException("options and optionsmenu must be defined both or neither");
        }
        if (this.rightImages != null) {
            if (this.rightImages.length != items.length) {
                throw new IllegalArgumentException("imagesRight dimension:" + this.rightImages.length + " != " + items.length);
            }
        }
        if (this.softKeyLabels != null) {
            // Without soft key labels, bottomBarHeight stays 0 and the list area reaches the
            // bottom of the screen.
            this.bottomBarHeight = titleFont.getHeight() + 4;
        }

        // find the "button" offsets
        this.lineOffsets[0] = headerHeight;

        // find the width of the widest image
        int maxImageWidth = 0;
        if (this.rightImages != null) {
            for (int i = 0; i < this.rightImages.length; i++) {
                // Every image must be non-null here, because getWidth is called on each one.
                maxImageWidth = Math.max(maxImageWidth, this.rightImages[i].getWidth());
            }
        }
        // reserve space for the text portion
        int maxTextWidth = width - 8                                 // left "h margin"
                - maxImageWidth - 4             // images and margin
                - ((maxImageWidth > 0) ? 4 : 0) // margin for the images
                - getScrollbarSlotWidth();      // reserve space for scroll bar
        // maxTextWidth is the screen width minus the left margin, the widest image with its
        // margins, and the scrollbar slot. For example, width 240 with a 16-pixel image gives 240
        // - 8 - 16 - 4 - 4 = 208, less the slot width.
        if (this.lineItems.length > 0) {
            // now do text wrapping
            for (int i = 0; i < this.lineItems.length; i++) {

                this.lineItems[i] = wrapText(items[i],
                        smallFont,
                        maxTextWidth);

                // the height of each item
                int labelHeight = this.lineItems[i].size() * smallFont.getHeight() + 2;
                int imageHeight = this.rightImages == null ? 0 : this.rightImages[i].getHeight();
                // A row takes 8 pixels of padding plus the taller of its text and its image. With
                // a 14-pixel font, two wrapped lines and no image, the text is 14 * 2 + 2 = 30, so
                // a row starting at 33 ends at 71.
                this.lineOffsets[i + 1] = this.lineOffsets[i] + 8 + Math.max(labelHeight, imageHeight);
            }
            this.lineOffsets[this.lineItems.length + 1] = this.lineOffsets[this.lineItems.length];
            // A zero scrollbar width means all rows fit in the visible area. The text then gets
            // the scrollbar slot back and is wrapped again, which can reduce line counts and
            // change the offsets.
            if (getScrollbarWidth(lineOffsets[0],
                    height - this.bottomBarHeight,
                    lineOffsets[this.lineItems.length]) == 0) {
                maxTextWidth += getScrollbarSlotWidth();
                for (int i = 0; i < this.lineItems.length; i++) {
                    this.lineItems[i] = wrapText(items[i],
                            smallFont,
                            maxTextWidth);
                    // the height of each item
                    int labelHeight = this.lineItems[i].size() * smallFont.getHeight() + ((this.lineItems[i].size() - 1) << 1);
                    int imageHeight = this.rightImages == null ? 0 : this.rightImages[i].getHeight();
                    // In this second pass the text height adds 2 pixels between wrapped lines, so
                    // one line is exactly the font height and three lines add 4.
                    this.lineOffsets[i + 1] = this.lineOffsets[i] + 8 + Math.max(labelHeight, imageHeight);
                }
            }
        }
        // One scroll step is a third of the list area: with height 320, a 20-pixel bar and a
        // 33-pixel header, (320 - 20 - 33) / 3 = 89.
        this.scrollStep = (height - this.bottomBarHeight - this.lineOffsets[0]) / 3;
    }

    /**
     * Select list whose items are split into parts, where a part starting with
     * the marker character 1 starts a new group. Options are never used.
     * @param measurements also add the preceding non-empty part of each group
     *                     and the last part of the item
     */
    protected SelectList(Object title,
            String[] items,
            MenuListener listener,
            String[][] options,
            OptionsMenuListener controller,
            int selectedIndex,
            String[][] softKeyLabels,
            Image[] rightImages,
            boolean measurements) {
        Log.trace();

        if (title != null) {
            if (!(title instanceof Image)) {
                this.titleImage = Image.createImage(Math.min(width, baseFont.stringWidth(title.toString())), baseFont.getHeight() + 4);
                Graphics g = this.titleImage.getGraphics();

                g.setColor(0x00000000);
                g.setFont(baseFont);
                drawTruncatedString(g, title.toString(), 0, 0, width, Graphics.LEFT | Graphics.TOP);
            } else {
                this.titleImage = (Image) title;
            }
        }
        this.lineItems = new Vector[items.length];
        this.listener = listener;
        this.lineOffsets = new int[this.lineItems.length + 2];
        this.selectedIndex = selectedIndex;
        // This constructor always leaves options and controller null, so the pair check below
        // always passes and the left soft key never opens a submenu.
        this.options = null;
        this.controller = null;
        /*
         * keys labels for LSK, title, RSK
         */
        this.softKeyLabels = softKeyLabels;
        this.rightImages = rightImages;

        if (width > 280) {
            headerHeight = 45;
        }
        if (items.length > 0 && (selectedIndex >= items.length | selectedIndex < 0)) {
            throw new IllegalArgumentException("selectedLine " + selectedIndex + " out of range [0," + items.length + ")");
        } else if (items.length == 0) {
            this.selectedIndex = 0;
        }

        if ((this.options == null) != (this.controller == null)) {
            throw new IllegalArgumentException("options and optionsmenu must be defined both or neither");
        }
        if (this.rightImages != null) {
            if (this.rightImages.length != items.length) {
                throw new IllegalArgumentException("imagesRight dimension:" + this.rightImages.length + " != " + items.length);
            }
        }
        if (this.softKeyLabels != null) {
            this.bottomBarHeight = titleFont.getHeight() + 4;
        }

        // find the "button" offsets
        this.lineOffsets[0] = headerHeight;

        // find the width of the widest image
        int maxImageWidth = 0;
        if (this.rightImages != null) {
            for (int i = 0; i < this.rightImages.length; i++) {
                maxImageWidth = Math.max(maxImageWidth, this.rightImages[i] == null ? 0 : this.rightImages[i].getWidth());
            }
        }
        // reserve space for the text portion
        int maxTextWidth = width - 8                                 // left "h margin"
                - maxImageWidth - 4             // images and margin
                - ((maxImageWidth > 0) ? 4 : 0) // margin for the images
                - getScrollbarSlotWidth();      // reserve space for scroll bar
        if (this.lineItems.length > 0) {
            // split each item into its parts
            for (int i = 0; i < this.lineItems.length; i++) {

                // Parts come from wrapText at a width of 1000, and each part added below is cut to
                // maxTextWidth by truncateToWidth, so each entry in lineItems[i] is exactly one
                // drawn line.
                Vector parts = wrapText(items[i],
                        smallFont,
                        1000);
                this.lineItems[i] = new Vector();
                // Items with at most two parts keep every part as its own line; only longer items
                // are grouped.
                if (parts.size() > 2) {
                    this.lineItems[i] = new Vector();
                    int k = 0;

                    // A part counts as a group marker when its first char is the value 1. k is the
                    // index of the first part of the current group and starts at 0; part 0 is
                    // never tested as a marker.
                    for (int m = 1; m < parts.size(); m++) {
                        if (((String) parts.elementAt(m)).indexOf(1) == 0) {
                            int markerIndex = m;
                            String line;

                            // A group line joins parts k and k+1 with a space when part k+2 is not
                            // blank, and otherwise is part k alone. For example, with parts A, B,
                            // C and a marker at index 3, C is not blank, so the line is "A B".
                            if (parts.size() > (k + 2) && parts.elementAt(k + 2) != null
                                    && !((String) parts.elementAt(k + 2)).trim().equals("")) {
                                line = (String) parts.elementAt(k)
                                        + " " + (String) parts.elementAt(k + 1);
                            } else {
                                line = (String) parts.elementAt(k);
                            }
                            this.lineItems[i].addElement(SelectList.truncateToWidth(line,
                                    maxTextWidth));

                            // k moves to the marker only when measurements is set; without it k
                            // stays 0, and every marker adds the line built from the first parts
                            // again.
                            if (measurements && markerIndex != -1) {
                                // add the nearest non-empty part before the marker
                                for (int j = markerIndex; --j > 0;) {
                                    if (parts.elementAt(j) != null
                                            && !((String) parts.elementAt(j)).trim().equals("")) {
                                        this.lineItems[i].addElement(SelectList.truncateToWidth(
                                                (String) parts.elementAt(j),
                                                maxTextWidth));
                                        this.lineItems[i].addElement("");
                                        break;
                                    }
                                }
                                if (markerIndex != -1) {
                                    k = markerIndex;
                                }
                            }
                        }
                    }
                    // The last group, starting at k, gets its line by the same join-or-single rule
                    // used for groups closed by a marker.
                    if (parts.size() > (k + 2) && parts.elementAt(k + 2) != null
                            && !((String) parts.elementAt(k + 2)).trim().equals("")) {
                        String line = (String) parts.elementAt(k) + " " + (String) parts.elementAt(k + 1);
                        this.lineItems[i].addElement(truncateToWidth(line, maxTextWidth));
                    } else {
                        this.lineItems[i].addElement(truncateToWidth(
                                (String) parts.elementAt(k),
                                maxTextWidth));
                    }

                    // With measurements, the item always ends with its last part, even if that
                    // part was already used in a group line.
                    if (measurements) {
                        this.lineItems[i].addElement(
                                truncateToWidth(
                                (String) parts.lastElement(),
                                maxTextWidth));
                    }
                } else {
                    for (int j = 0; j < parts.size(); j++) {
                        this.lineItems[i].addElement(truncateToWidth(
                                (String) parts.elementAt(j),
                                maxTextWidth));
                    }
                }

                // the height of each item
                int labelHeight = this.lineItems[i].size() * smallFont.getHeight() + 2;
                int imageHeight = this.rightImages == null || this.rightImages[i] == null ? 0 : this.rightImages[i].getHeight();
                // Row heights here use the fixed +2 formula of the first pass, and no second
                // wrapping pass is made.
                this.lineOffsets[i + 1] = this.lineOffsets[i] + 8 + Math.max(labelHeight, imageHeight);
            }
            this.lineOffsets[this.lineItems.length + 1] = this.lineOffsets[this.lineItems.length];
        }
        this.scrollStep = (height - this.bottomBarHeight - this.lineOffsets[0]) / 3;
        Log.trace();
    }

    /**
     * Text narrower than width is returned whole. Otherwise i grows until the first i chars reach
     * width minus the ellipsis width, and i - 1 chars plus the ellipsis are kept. For example, at
     * width 100 with a 10-pixel ellipsis, if the first 12 chars reach 90 the result is 11 chars
     * plus the ellipsis. Widths are always measured in smallFont.
     */
    private static String truncateToWidth(String s, int width) {

        String replacement = ellipsis; // suffix marking truncated text
        // get the width of replacement string
        int ellipsisWidth = smallFont.stringWidth(replacement);
        // make available space to  previous width minus the replacement's width
        int availableSpace = width - ellipsisWidth;

        if (smallFont.stringWidth(s) < width) {
            return s;
        } else {
            // replace substring btw 0 and len -replacement.len concatenated with replacement string
            int i = 1;
            while (i < s.length()) {
                if (smallFont.substringWidth(s, 0, i) >= availableSpace) {
                    break;
                }
                i++;
            }

            return s.substring(0, i - 1) + replacement;
        }
    }

    // shows the busy spinner with its Cancel text
    public final void showSpinnerWithCancel() {
        // Shows a spinner from FileEntry.createSpinner with its cancel label.
        setSpinnerVisible(true, true);
    }

    public final void showSpinner() {
        // Same as showSpinnerWithCancel, but the spinner is made without the cancel label.
        setSpinnerVisible(true, false);
    }

    public final void hideSpinner() {
        // Dismisses any spinner and repaints.
        setSpinnerVisible(false, false);
    }

    /**
     * Showing replaces the spinner field with a new one; hiding requires the current spinner to be a
     * LoadingSpinner for the cast. Both paths end with a full repaint.
     */
    private void setSpinnerVisible(boolean show, boolean showCancel) {
        if (show) {
            spinner = FileEntry.createSpinner(this, showCancel);
        } else {
            if (spinner != null) {
                ((LoadingSpinner) spinner).stop();
                spinner = null;
            }
        }
        repaintAll();
    }

    /**
     * Moves every row so that lineOffsets[0] becomes the given value while row heights stay the
     * same. With a header of 33, shiftOffsets(0) subtracts 33 from every entry.
     */
    public final void shiftOffsets(int offset) {
        offset = offset - lineOffsets[0];
        for (int i = 0; i < lineOffsets.length; i++) {
            lineOffsets[i] += offset;
        }
    }

    public final synchronized void discard() {
        super.discard();
        // Drops the row images; paint checks rightImages for null, so rows are drawn without
        // images from then on.
        rightImages = null;
    }

    /**
     * turns off the highlight of the selected item; the argument is not used
     * @param enable
     */
    public final void suppressHighlight(boolean enable) {
        // Once set, nothing in this class clears the flag, so the gradient stays off for the life
        // of the list.
        highlightSuppressed = true;
    }

    public final synchronized void paint(Graphics g) {
        if (parent != null) {
            // With a parent, drawing is clipped to start at the top of the list area, leaving the
            // header alone.
            g.setClip(0, lineOffsets[0], width, height - bottomBarHeight);
        }
        g.setColor(0xF0F0F0);
        g.fillRect(0, lineOffsets[0], width, height);

        // offset is the amount every row is moved up. It stays 0 while the bottom of the selected
        // row is above the bottom of the list area.
        int offset = 0;
        // do we need to scroll?
        if (lineOffsets[selectedIndex + 1] >= height - bottomBarHeight) {
            //it fits on a single page, show it fully
            if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] < height - bottomBarHeight - lineOffsets[0]) {
                // A row that fits is moved up until its bottom meets the bottom of the list area.
                // With height 320 and a 20-pixel bar, a row from 360 to 400 gives offset 100 and
                // is drawn from 260 to 300.
                offset = lineOffsets[selectedIndex + 1] - height + bottomBarHeight;
            } else {
                // A row taller than the list area is shown from its top, moved further by
                // scrollOffset, which keyPressed keeps between 0 and the row height minus the area
                // height.
                offset = lineOffsets[selectedIndex] - lineOffsets[0] + scrollOffset;
            }
        }

        g.setFont(smallFont);

        for (int i = 0; i < lineItems.length; i++) {
            // Rows that end more than three text lines above the top of the list are skipped. This
            // test uses the unshifted offsets.
            if (lineOffsets[i] < lineOffsets[0] - 3 * smallFont.getHeight() && lineOffsets[i + 1] < lineOffsets[0] - 3 * smallFont.getHeight()) {
                continue;
            }
            if (lineOffsets[i] > height - bottomBarHeight + 3 * smallFont.getHeight() && lineOffsets[i + 1] < height - bottomBarHeight + 3 * smallFont.getHeight()) {
                continue;
            }

            // draw gradient on the current index
            if (selectedIndex == i && enabled && !highlightSuppressed) {
                // Only the selected row gets the gradient, and only while the list is enabled and
                // the highlight is not suppressed; its text is then white on the gradient, and
                // other rows are black.
                drawGradient(g,
                        0,
                        lineOffsets[i] - offset,
                        width,
                        lineOffsets[i + 1] - lineOffsets[i],
                        255, 0x95, 0xbe, 0xea, 0x34, 0x7a);
                g.setColor(0xFFFFFF);
            } // draw normal color
            else {
                g.setColor(0x000000);
            }

            // textAnchor is the anchor passed to drawString: 24 is Graphics.RIGHT | TOP and 20 is LEFT |
            // TOP. With the scrollbar on the left, text is laid out right to left, starting from
            // width - 8.
            int textAnchor = scrollbarOnLeft ? 24 : 20,
                    textX = 0;
            for (int j = 0; j < lineItems[i].size(); j++) {

                String item = (String) lineItems[i].elementAt(j);
                textX = 0;
                // Line j of a row starts j font heights below the row top plus 2, moved up by the
                // shared offset.
                int textY = lineOffsets[i] + j * smallFont.getHeight() + 2 - offset;
                int mark1, mark2;

                // text between two marker characters is drawn in the bold font
                while ((mark1 = item.indexOf((char) 1)) != -1 && (mark2 = item.indexOf((char) 1, mark1 + 1)) != -1) {
                    // Text between a pair of chars with value 1 is drawn in boldFont, and textX adds
                    // up the drawn widths. For example, "a", marker, "b", marker, "c" draws "a"
                    // plain, "b" bold, then "c" plain at the sum of both widths. A single unpaired
                    // marker stays in the text.
                    if (mark1 > 0) {
                        String text = item.substring(0, mark1);
                        g.drawString(text, scrollbarOnLeft ? width - 8 - textX : textX + 8, textY, textAnchor);
                        textX += smallFont.stringWidth(text);
                    }

                    String bold = item.substring(mark1 + 1, mark2);
                    g.setFont(boldFont);
                    g.drawString(bold, scrollbarOnLeft ? width - 8 - textX : textX + 8, textY, textAnchor);
                    textX += boldFont.stringWidth(bold);
                    item = item.substring(Math.min(mark2 + 1, item.length()));
                    // smallFont is restored after each bold run, because the plain text before the
                    // next marker and the remainder are measured and drawn with it.
                    g.setFont(smallFont);
                }
                if (item.length() > 0) {
                    g.drawString(item, scrollbarOnLeft ? width - 8 - textX : textX + 8, textY, textAnchor);
                }
            }

            // Row images are placed next to the scrollbar, whose width is worked out from the
            // total content height, so that the two do not overlap.
            if (rightImages != null && rightImages[i] != null) {
                // keep the image clear of the scroll bar
                int scrollbarWidth = getScrollbarWidth(lineOffsets[0],
                        height - bottomBarHeight,
                        lineOffsets[lineOffsets.length - 2] - lineOffsets[0]);
                int imageX = (scrollbarOnLeft ? (scrollbarWidth + 4) : (width - 4 - scrollbarWidth));
                int anchor = scrollbarOnLeft ? Graphics.LEFT | Graphics.TOP : Graphics.RIGHT | Graphics.TOP;

                g.drawImage(rightImages[i], imageX, lineOffsets[i] + 4 - offset, anchor);
            }

            // The selected row has no separator line under it, which keeps the line off the
            // gradient.
            if (selectedIndex != i) {
                g.setColor(0xd0d0d0);
                g.drawLine(0, lineOffsets[i + 1] - offset, width, lineOffsets[i + 1] - offset);
            }
        }

        // paint title and bottom labels
        if (parent == null) {
            // TITLE
            if (titleImage != null) {
                // The header is painted only for a list without a parent. It is filled white, and
                // the title image is centered within headerHeight.
                g.setFont(baseFont);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, width, lineOffsets[0]);
                g.setColor(0x000000);
                g.drawImage(titleImage,
                        width / 2,
                        headerHeight / 2 - titleImage.getHeight() / 2,
                        Graphics.HCENTER | Graphics.TOP);
            }
        }
        // softKeyLabels holds one row per item: entry 0 is the left label, 1 the center label in
        // titleFont, and 2 the right label. All three are anchored at the bottom edge of the
        // screen.
        if (enabled && !isEmpty(softKeyLabels)) {
            // BOTTOM BAR
            g.setColor(0xFFFFFF);
            g.fillRect(0, height - bottomBarHeight, width, bottomBarHeight);
            g.setColor(0x000000);
            g.setFont(titleFont);
            g.drawString(softKeyLabels[selectedIndex][1],
                    (width >> 1) - (titleFont.stringWidth(softKeyLabels[selectedIndex][1]) >> 1),
                    height,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.setFont(headerFont);
            g.drawString(softKeyLabels[selectedIndex][0], 5, height, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString(softKeyLabels[selectedIndex][2], width - 5, height, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // paint empty text
        if (lineItems.length == 0) {

            // The empty text is centered in the list area between the header and the bottom bar.
            g.setFont(baseFont);
            int stringWidth = baseFont.stringWidth(emptyText);
            g.setColor(0x000000);
            g.drawString(emptyText,
                    (width >> 1) - (stringWidth >> 1),
                    lineOffsets[0] + (height - bottomBarHeight - lineOffsets[0]) / 2 - (baseFont.getHeight() >> 1),
                    Graphics.LEFT | Graphics.TOP);
        }
        if (lineItems.length > 0) {
            // The scrollbar spans the list area and gets the current offset and the content
            // height, which is the bottom of the last row less the header.
            drawScrollbar(g,
                    lineOffsets[0],
                    offset,
                    height - bottomBarHeight,
                    lineOffsets[lineOffsets.length - 2] - lineOffsets[0]);
        }
        // Only one overlay is drawn, with the spinner taking precedence over the options submenu.
        if (spinner != null) {
            spinner.paint(g);
        } else if (optionsMenu != null) {
            optionsMenu.paint(g);
        }
    }

    protected final void sizeChanged(int newWidth, int newHeight) {
        super.sizeChanged(newWidth, newHeight);
    }

    public final void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    /**
     * Keys are handled in a fixed order: a spinner blocks all keys but the right soft key; an open
     * submenu takes every key; then come up and down navigation, then fire, the left soft key and
     * the right soft key. Errors are reported through navigator when it is set, and rethrown when
     * it is not.
     */
    public final synchronized void keyPressed(int keyCode) {
        try {
            // do nothing
            if (spinner != null && !isRightSoftKey(keyCode)) {
                return;
            }
            // submenu has priority
            if (optionsMenu != null) {
                optionsMenu.keyPressed(keyCode);
                return;
            }

            // navigate down
            if (isDownKey(keyCode) && lineItems.length > 0) {
                // scroll down
                if ((lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight - lineOffsets[0])
                        && scrollOffset < (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]))) {
                    // Inside a row taller than the list area, down first scrolls by scrollStep,
                    // capped at the row's last page. For example, with a 500-pixel row, a
                    // 267-pixel area and a step of 89, scrollOffset goes 0, 89, 178, 233, and the
                    // next press selects the next row.
                    scrollOffset += scrollStep;
                    if (scrollOffset > (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]))) {
                        scrollOffset = (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]));
                    }
                    repaintAll();
                    return;
                } else if (selectedIndex < this.lineItems.length - 1) {
                    // can repaint only 2 lines instead of the whole screen
                    selectedIndex++;
                    scrollOffset = 0;
                    // A full repaint is needed when there is no row after the new selection or
                    // when that row ends off screen, because paint will then move the rows.
                    if (lineOffsets.length <= selectedIndex + 2 || lineOffsets[selectedIndex + 2] >= height) {
                        repaintAll();
                    } else if (parent != null || softKeyLabels != null
                            && softKeyLabels[selectedIndex] != softKeyLabels[selectedIndex - 1]) {
                        // A full repaint is also needed with a parent, or when the new row has a
                        // different soft key array object, since only a full repaint redraws the
                        // bar. Otherwise only the two rows whose highlight changed are repainted,
                        // with 4 extra pixels.
                        repaintAll();
                    } else {
                        repaintRegion(0,
                                lineOffsets[selectedIndex - 1],
                                width,
                                lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex - 1] + 4);
                    }
                } else {
                    // wrap around to the first item
                    selectedIndex = 0;
                    scrollOffset = 0;
                    repaintAll();
                }
            }
            // navigate up
            if (isUpKey(keyCode) && lineItems.length > 0) {
                // scroll up
                if ((lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight - lineOffsets[0])
                        && scrollOffset > 0) {
                    // Up inside a tall row scrolls back toward the row top, stopping at 0, before
                    // the selection moves.
                    scrollOffset -= scrollStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                    repaintAll();
                    return;
                } else if (selectedIndex > 0) {
                    // can repaint only 2 lines instead of the whole screen
                    scrollOffset = 0;
                    selectedIndex--;
                    // scroll up another page
                    if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex]
                            > height - bottomBarHeight - lineOffsets[0]) {
                        // Moving up into a row taller than the list area starts at its last page,
                        // so scrolling continues upward without a jump.
                        scrollOffset = (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex]
                                - (height - bottomBarHeight - lineOffsets[0]));
                    }
                    // The partial repaint covers the new row and the row below it, so it is
                    // skipped when either would end off screen or when there is a parent.
                    if (parent != null || lineOffsets.length <= selectedIndex + 3 || lineOffsets[selectedIndex + 3] >= height) {
                        repaintAll();
                    } else if (isEmpty(softKeyLabels) || softKeyLabels[selectedIndex] != softKeyLabels[selectedIndex + 1]) {
                        repaintAll();
                    } else {
                        // Repaints the newly selected row and the row it replaced, plus 4 pixels.
                        repaintRegion(0,
                                lineOffsets[selectedIndex],
                                width,
                                lineOffsets[selectedIndex + 2] - lineOffsets[selectedIndex] + 4);
                    }
                } else {
                    // wrap around to the last item
                    selectedIndex = this.lineItems.length - 1;
                    // Up on the first row wraps to the last row and, if that row is taller than
                    // the area, to its last page.
                    if (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] > height - bottomBarHeight - lineOffsets[0]) {
                        scrollOffset = (lineOffsets[selectedIndex + 1] - lineOffsets[selectedIndex] - (height - bottomBarHeight - lineOffsets[0]));
                    }
                    repaintAll();
                }
            }

            // passthru keys
            if (isFireKey(keyCode)) {
                // Fire reports -1 for an empty list, so the listener never gets an index that is
                // out of range.
                if (isEmpty(lineItems)) {
                    this.listener.selectMenuItem(-1, keyCode);
                } else {
                    this.listener.selectMenuItem(selectedIndex, keyCode);
                }
            }
            if (isLeftSoftKey(keyCode)) {
                // use the callback action
                if (!isEmpty(options)) {
                    // While controller reports that it is busy, the left soft key is ignored.
                    if (this.controller.isBusy()) {
                        return;
                    } else {
                        // The menu is told before the submenu opens for the selected row's
                        // options, and cancelMenu tells it the submenu closed. With this list as parent and listener,
                        // its keys and callbacks come back here.
                        this.controller.onOptionsOpened();
                        optionsMenu = FileEntry.createPopupMenu(options[selectedIndex], this, this);
                        optionsMenu.setParent(this);
                        repaintAll();
                    }
                } // or return an index
                else if (isEmpty(lineItems)) {
                    this.listener.selectMenuItem(-1, keyCode);
                } else {
                    this.listener.selectMenuItem(selectedIndex, keyCode);
                }
            }


            // The right soft key goes to the listener unless a spinner is showing that does not
            // allow dismissal.
            if (isRightSoftKey(keyCode) && (spinner == null || ((LoadingSpinner) spinner).isDismissable())) {
                this.listener.cancelMenu();
            }
        } catch (OutOfMemoryError e) {
            // user out of memory error
            if (navigator != null) {
                // Memory errors are shown as error 1 and other runtime errors as error 0.
                navigator.showError(1);
            } else {
                throw e;
            }
        } catch (RuntimeException e) {
            // user runtime error
            if (navigator != null) {
                navigator.showError(0);
            } else {
                throw e;
            }
        }
    }

    public final void setEnabled(boolean activated, int keyCode) {
        super.setEnabled(activated, keyCode);
        // Entering the list with up selects the last row, or 0 when the list is empty; entering
        // with down selects the first row.
        if (isUpKey(keyCode)) {
            this.selectedIndex = Math.max(0, this.lineItems.length - 1);
        }
        if (isDownKey(keyCode)) {
            this.selectedIndex = 0;
        }
    }

    // an option was picked in the submenu
    public final void selectMenuItem(int index, int keyCode) {
        this.controller.onOptionSelected(index, this.selectedIndex);
        // Passes the picked index and the current selection to controller.onOptionSelected, then closes
        // the submenu. Unlike cancelMenu, this does not call controller.onOptionsClosed.
        this.optionsMenu = null;
        repaintAll();
    }

    // submenu has been closed
    public final void cancelMenu() {
        // Closes the submenu and tells the controller, which then shows a view update it held back
        // while the submenu was open.
        this.optionsMenu = null;
        repaintAll();
        this.controller.onOptionsClosed();
    }

    public final Image getImage(int index) {
        // This list provides no images for any index.
        return null;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}

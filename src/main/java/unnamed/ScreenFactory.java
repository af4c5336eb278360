/*
 * Builds the app's list, canvas and menu screens by filling the long ListMenu, OptionListScreen
 * and MenuCanvas constructors with fixed defaults, so callers pass only what varies. Per-item
 * string arrays are expanded with repeatRows into one row per item, sized from the item texts. The
 * composite builders, createImageList and createOptionsMenu, wire a child screen into a container in a
 * fixed order: parent link, vertical offset, child registration, which of the two gets focus, and
 * the child's listener taken from the container.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class ScreenFactory {

    /**
     * Builds a new three-entry array on every call, from Strings entries 183 and 173; createScreen
     * and createScreenDefault then share that one array across all their rows through repeatRows.
     */
    private static String[] defaultLabels() {
        return new String[]{"", StringTable.get(183), StringTable.get(173)};
    }
    
    /**
     * Every entry references the same row array rather than a copy, so a change to one row shows
     * in all of them. For example, count 3 gives {row, row, row}, and count 0 still gives {row}. A
     * null row gives null rather than an array of nulls, and a negative count throws
     * NegativeArraySizeException.
     */
    public static String[][] repeatRows(String[] row, int count) {
    	if (row == null)
    		return null;
        String[][] rows = new String[count == 0 ? 1 : count][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row;
        }
        return rows;
	}
        
    /**
     * Works like repeatRows but handles an empty count separately: count 0 returns singleRow
     * wrapped in a one-row array, or null when singleRow is null. Otherwise all count entries
     * reference row, which is stored even when it is null.
     */
    public static String[][] buildRows(String[] row, int count, String[] singleRow) {
        if (count == 0) {
            if (singleRow == null) {
                return null;
            } else {
                return new String[][]{singleRow};
            }
        }
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = row;
        }
        return rows;
    }

    /**
     * texts must not be null, because its length sets how many times footerRow is repeated; a null footerRow
     * passes on as null.
     */
    public static ListMenu createTextItem(String[] texts, ItemListener listener, int selectedIndex, String[] footerRow) {
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, null, null, null, -1, null, -1, repeatRows(footerRow, texts.length), null, null, false, -1, false, (byte) 0);
    }

    /**
     * Both optionRow and footerRow are repeated once per text, so every item gets the same values.
     */
    public static ListMenu createTextItemWithHint(String[] texts, ItemListener listener, String[] optionRow, ShareController controller, int selectedIndex, String[] footerRow) {
        return new ListMenu(texts, listener, repeatRows(optionRow, texts.length), controller, null, selectedIndex, false, null, null, null, -1, null, -1, repeatRows(footerRow, texts.length), null, null, false, -1, false, (byte) 0);
    }
    
    public static ListMenu createImageItem(String[] texts, ItemListener listener, String[] optionRow, ShareController controller, int selectedIndex, String[] footerRow, Image[] rightImages) {
        return new ListMenu(texts, listener, repeatRows(optionRow, texts.length), controller, null, selectedIndex, false, null, null, null, -1, null, -1, repeatRows(footerRow, texts.length), null, rightImages, false, -1, false, (byte) 0);
    }
    
    public static ListMenu createChoiceItem(String[] displayTexts, String[] secondaryTexts, ItemListener listener, String[] optionRow, ShareController controller, int selectedIndex, String[] footerRow) {
    	return new ListMenu(displayTexts, listener, repeatRows(optionRow, displayTexts.length), controller, null, selectedIndex, false, secondaryTexts, null, null, -1, null, -1, repeatRows(footerRow, displayTexts.length), null, null, false, -1, false, (byte) 0);
    }
    
    public static ListMenu createIconItem(String[] texts, String[] secondaryTexts, ItemListener listener, Image buttonImage, Image selectedButtonImage, int mode, String[] footerRow, int selectedIndex, boolean skipButtonLine) {
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, secondaryTexts, buttonImage, selectedButtonImage, 2, null, -1, repeatRows(footerRow, texts.length), null, null, false, -1, skipButtonLine, (byte) 0);
    }
    
    public static ListMenu createIconItemWithImage(String[] texts, String[] secondaryTexts, ItemListener listener, Image buttonImage, Image selectedButtonImage, int mode, Image lineImage, int secondType, String[] footerRow, int selectedIndex, boolean skipButtonLine) {
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, secondaryTexts, buttonImage, selectedButtonImage, 4, lineImage, 4, repeatRows(footerRow, texts.length), null, null, false, -1, skipButtonLine, (byte) 0);
    }

    /**
     * Returns null without building anything when footerRows does not have exactly one row per
     * text, so callers must check the result; the rows are passed as given rather than repeated.
     */
    public static ListMenu createGridItem(String[] texts, String[] secondaryTexts, ItemListener listener, Image buttonImage, Image selectedButtonImage, int mode, String[][] footerRows, int selectedIndex, Image[] rightImages, boolean skipButtonLine, boolean firstSet) {
        if (footerRows.length != texts.length) {
            return null;
        }
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, secondaryTexts, buttonImage, selectedButtonImage, 2, null, -1, footerRows, null, rightImages, false, -1, skipButtonLine);
    }
    
    /**
     * Uses the ListMenu constructor form without the trailing byte argument, like createGridItem,
     * and passes the footer rows through unchanged.
     */
    public static ListMenu createMultiItem(String[] texts, String[] secondaryTexts, ItemListener listener, int selectedIndex, String[][] footerRows, Image[] leftImages) {
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, secondaryTexts, null, null, -1, null, -1, footerRows, leftImages, true, -1, false);
    }
    
    public static ListMenu createMultiChoiceItem(String[] rows, String[] secondaryTexts, ItemListener listener, String[][] options, ShareController controller, int selectedIndex, String[][] footerRows, Image[] rightImages) {
        return new ListMenu(rows, listener, options, controller, null, selectedIndex, false, secondaryTexts, null, null, -1, null, -1, footerRows, null, rightImages, true, -1, false, (byte) 0);
    }
    
    public static ListMenu createTableItem(String[] texts, ItemListener listener, Image buttonImage, Image selectedButtonImage, int num_times, int selectedIndex, String[][] footerRows, Image[] leftImages, int unusedSelected, boolean skipButtonLine) {
        return new ListMenu(texts, listener, null, null, null, selectedIndex, false, null, buttonImage, selectedButtonImage, 3, null, -1, footerRows, leftImages, null, false, 2, skipButtonLine, (byte) 0);
    }

    /**
     * A currentItem below 10000 picks an image index clamped to 0..images.length-1 and gives focus
     * to the canvas. Any larger value starts at index 0 with focus on the menu. For example,
     * currentItem 7 with 5 images starts at index 4; with an empty images array, min gives -1 and
     * max lifts it to 0.
     */
    public static ImageListCanvas createImageList(Image[] images, String[] softKeyLabels, ItemListener listener, String titleText, String[] options, ShareController controller, ListMenu listMenu, int currentItem, String subtitle) {
        int selected = 0;
        boolean active = false;
        if (currentItem < 10000) {
            selected = Math.min(currentItem, images.length - 1);
            selected = Math.max(selected, 0);
            active = true;
        }
        ImageListCanvas list = new ImageListCanvas(titleText, images, softKeyLabels, listener, options, controller, selected, subtitle);
        listMenu.setParent(list);
        // The menu starts below the canvas header: contentTop plus maxItemWidth plus a 6-pixel
        // gap, plus one more font height when the canvas has a subtitle.
        listMenu.setTopOffset(list.contentTop + list.maxItemWidth + 6 + (list.subtitle != null ? list.fontHeight : 0));
        list.setChild(listMenu);
        // The two always get opposite flags from the currentItem test, so exactly one of them is
        // active.
        listMenu.setActive(!active);
        list.setActive(active);
        listMenu.listener = list.listAdapter;
        return list;
    }

    public static SelectableImageScreen createEntry(Image[] rows, String[] options, String[] icon, String[][] bgTexts, ItemListener listener, String selected, String[] images, int fontColor2, ShareController controller) {
        return new SelectableImageScreen(selected, rows, options, icon, bgTexts, listener, images, controller, fontColor2, null, null, null, null, null);
    }

    public static ImageScreen createImageScreen(Image image, String[] softKeyLabels, ItemListener listener, String titleText, String[] options, ShareController controller) {
        return new ImageScreen(titleText, image, softKeyLabels, options, controller, listener, -1.0, -1.0);
    }
    
    public static OptionListScreen createListBox(String[] items, ItemListener listener, String[][] options, ShareController controller, int selectedIndex, String[][] footerRows) {
        return new OptionListScreen(null, items, listener, options, controller, selectedIndex, footerRows, null);
    }
    
    /**
     * items must not be null, since its length sizes the repeated footer rows; title is
     * passed through as the screen's first argument.
     */
    public static OptionListScreen createMenu(String[] items, ItemListener listener, int buttons, String[] footerRow, Object title, Image[] icons) {
        return new OptionListScreen(title, items, listener, null, null, 0, repeatRows(footerRow, items.length), null);
    }
    
    public static OptionListScreen createMenuWithFlag(String[] items, ItemListener listener, int selectedIndex, String[] footerRow, Object title, Image[] rightImages, int position, boolean secondFlag) {
        return new OptionListScreen(title, items, listener, null, null, selectedIndex, repeatRows(footerRow, items.length), rightImages, true);
    }
    
    public static MenuCanvas createAltMenu(String[] items, ItemListener listener, int firstType, String[] footerRow, Object title, Image[] attributes) {
        return new MenuCanvas(title, items, listener, null, null, 0, repeatRows(footerRow, items.length), null);
    }

    /**
     * Scrolls the menu below the header by titleHeight plus menuHeight, registers it as the header's
     * child, and gives it the focus while the header stays inactive. Its listener is then set to
     * the header's scroller.
     */
    public static OptionsMenu createOptionsMenu(String title, Image icon, String[] rows, ItemListener listener, ShareController controller, OptionListScreen menu) {
        OptionsMenu optionsMenu = new OptionsMenu(title, icon, rows, listener, controller);
        menu.setParent(optionsMenu);
        menu.scrollTo(optionsMenu.titleHeight + optionsMenu.menuHeight);
        optionsMenu.setChild(menu);
        menu.setActive(true);
        optionsMenu.setActive(false);
        menu.listener = optionsMenu.scroller;
        return optionsMenu;
    }

    /**
     * The spinner's parent is the given screen, so its repaintRegion and repaintAll calls repaint
     * that screen instead of the spinner's own canvas.
     */
    public static BaseScreen createSpinner(BaseScreen parent, boolean showCancel) {
        BaseScreen wrapper = new LoadingSpinner(showCancel);
        wrapper.setParent(parent);
        return wrapper;
    }

    /**
     * Both createScreen variants build the same ListMenu, with its boolean flag set true and
     * defaultLabels repeated for every option, then make the given screen its parent.
     */
    public static ListMenu createScreen(String[] options, ItemListener listener, BaseScreen parent, int altLabels) {
        ListMenu menu = new ListMenu(options, listener, null, null, null, 0, true, null, null, null, -1, null, -1, repeatRows(defaultLabels(), options.length), null, null, false, -1, false, (byte) 0);
        menu.setParent(parent);
        return menu;
    }

    public static ListMenu createScreenDefault(String[] texts, ItemListener listener, BaseScreen parent) {
        ListMenu menu = new ListMenu(texts, listener, null, null, null, 0, true, null, null, null, -1, null, -1, repeatRows(defaultLabels(), texts.length), null, null, false, -1, false, (byte) 0);
        menu.setParent(parent);
        return menu;
    }
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Receives a screen's item keys: selectMenuItem gets the item index (-1 for none) and the key code
 * of the select or soft key, cancelMenu the back key; getImage supplies an item's icon on demand.
 */
public interface MenuListener {

	Image getImage(int index);

	void selectMenuItem(int index, int keyCode);

	void cancelMenu();
}

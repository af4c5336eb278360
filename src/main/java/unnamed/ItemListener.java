/*
 * Receives a screen's item keys and cancels, and supplies item icons.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ItemListener {

    public abstract void onItemKey(int itemIndex, int keyCode);

    public abstract void onCancel();

    public abstract Image getIcon(int index);
}

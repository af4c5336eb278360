/*
 * Forwards an item menu's row keys to the owner's listener; only cancelling clears the owner's
 * Options menu.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuRowHandler implements MenuListener
{

private final ItemMenu owner;

ItemMenuRowHandler(ItemMenu menu)
{
    owner = menu;
}

public final void selectMenuItem(int itemIndex, int keyCode)
{
    owner.repaintAll();
    // Rows are offset by 10000, so row 3 arrives as 10003.
    owner.listener.selectMenuItem(itemIndex + 10000, keyCode);
}

public final void cancelMenu()
{
    owner.optionsMenu = null;
    owner.repaintAll();
    owner.listener.cancelMenu();
}

public final Image getImage(int index)
{
    return null;
}

}

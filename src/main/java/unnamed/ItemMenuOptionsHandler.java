/*
 * Relays an item menu's Options menu to the owner's controller; both selecting and cancelling
 * clear the menu and repaint before reporting.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuOptionsHandler implements MenuListener
{

private final ItemMenu owner;

ItemMenuOptionsHandler(ItemMenu menu)
{
    owner = menu;
}

public final void selectMenuItem(int itemIndex, int keyCode)
{
        owner.optionsMenu = null;
        owner.repaintAll();
        // No row is tied to the option here, so the index is -1.
        owner.controller.onOptionSelected(itemIndex, -1);
}

public final void cancelMenu()
{
    owner.optionsMenu = null;    
    owner.repaintAll();
    owner.controller.onOptionsClosed();
}

public final Image getImage(int index)
{
    return null;
}

}

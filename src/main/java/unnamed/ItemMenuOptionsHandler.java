package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuOptionsHandler implements IconSource
{

private final ItemMenu owner;

ItemMenuOptionsHandler(ItemMenu menu)
{
    owner = menu;
}

public final void setSize(int itemIndex, int keyCode)
{
        owner.optionsPopup = null;
        owner.repaintAll();
        owner.controller.moveCursor(itemIndex, -1);
}

public final void release()
{
    owner.optionsPopup = null;    
    owner.repaintAll();
    owner.controller.resume();
}

public final Image getImage(int index)
{
    return null;
}

}

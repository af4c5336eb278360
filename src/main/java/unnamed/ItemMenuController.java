package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuController implements MenuListener
{

private final ItemMenu owner;

ItemMenuController(ItemMenu _f)
{
    owner = _f;
}

public final void selectMenuItem(int nodeIndex, int command)
{
        owner.backScreen = null;
        owner.repaintAll();
        owner.keyHandler.onOptionSelected(nodeIndex, -1);
}

public final void cancelMenu()
{
    owner.backScreen = null;    
    owner.repaintAll();
    owner.keyHandler.onOptionsClosed();
}

public final Image getImage(int col)
{
    return null;
}

}

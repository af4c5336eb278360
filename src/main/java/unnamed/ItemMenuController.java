package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuController implements MenuListener
{

private final ItemMenu owner;

ItemMenuController(ItemMenu _f)
{
    owner = _f;
}

public final void setSize(int nodeIndex, int command)
{
        owner.backScreen = null;
        owner.repaintAll();
        owner.keyHandler.moveCursor(nodeIndex, -1);
}

public final void release()
{
    owner.backScreen = null;    
    owner.repaintAll();
    owner.keyHandler.resume();
}

public final Image getImage(int col)
{
    return null;
}

}

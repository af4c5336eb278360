package unnamed;

import javax.microedition.lcdui.Image;

final class MenuIconSource implements MenuListener
{

private final ItemMenu owner;

MenuIconSource(ItemMenu _f)
{
    owner = _f;
}

public final void setSize(int nodeIndex, int command)
{
    owner.repaintAll();
    owner.listener.setSize(nodeIndex + 10000, command);
}

public final void release()
{
    owner.backScreen = null;
    owner.repaintAll();
    owner.listener.release();
}

public final Image getImage(int col)
{
    return null;
}

}

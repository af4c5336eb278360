package unnamed;

import javax.microedition.lcdui.Image;

final class MenuIconSource implements MenuListener
{

private final ItemMenu owner;

MenuIconSource(ItemMenu _f)
{
    owner = _f;
}

public final void selectMenuItem(int nodeIndex, int command)
{
    owner.repaintAll();
    owner.listener.selectMenuItem(nodeIndex + 10000, command);
}

public final void cancelMenu()
{
    owner.backScreen = null;
    owner.repaintAll();
    owner.listener.cancelMenu();
}

public final Image getImage(int col)
{
    return null;
}

}

package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListKeyHandler implements MenuListener
{

private final ImageListCanvas owner;

ImageListKeyHandler(ImageListCanvas _f)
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
    owner.activeOverlay = null;
    owner.repaintAll();
    owner.listener.cancelMenu();
}

public final Image getImage(int col)
{
    return null;
}

}

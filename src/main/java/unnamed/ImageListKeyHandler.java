package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListKeyHandler implements MenuListener
{

private final ImageListCanvas owner;

ImageListKeyHandler(ImageListCanvas _f)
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
    owner.activeOverlay = null;
    owner.repaintAll();
    owner.listener.release();
}

public final Image getImage(int col)
{
    return null;
}

}

package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListMenuHandler implements MenuListener
{
private final ImageListCanvas owner;

ImageListMenuHandler(ImageListCanvas _f)
{
    owner = _f;
}

public final void setSize(int nodeIndex, int command)
{
    owner.activeOverlay = null;
    owner.repaintAll();
    owner.model.moveCursor(nodeIndex, ImageListCanvas.currentIndexOf(owner));
}

public final void release()
{
    owner.activeOverlay = null;    
    owner.repaintAll();
    owner.model.resume();
}

public final Image getImage(int col)
{
    return null;
}

}

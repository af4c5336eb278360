package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListMenuHandler implements MenuListener
{
private final ImageListCanvas owner;

ImageListMenuHandler(ImageListCanvas _f)
{
    owner = _f;
}

public final void selectMenuItem(int nodeIndex, int command)
{
    owner.activeOverlay = null;
    owner.repaintAll();
    owner.model.onOptionSelected(nodeIndex, ImageListCanvas.currentIndexOf(owner));
}

public final void cancelMenu()
{
    owner.activeOverlay = null;    
    owner.repaintAll();
    owner.model.onOptionsClosed();
}

public final Image getImage(int col)
{
    return null;
}

}

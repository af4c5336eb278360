package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListOptionsHandler implements IconSource
{
private final ImageListCanvas owner;

ImageListOptionsHandler(ImageListCanvas canvas)
{
    owner = canvas;
}

public final void setSize(int itemIndex, int keyCode)
{
    owner.optionsPopup = null;
    owner.repaintAll();
    owner.controller.moveCursor(itemIndex, ImageListCanvas.currentIndexOf(owner));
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

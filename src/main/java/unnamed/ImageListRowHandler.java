/*
 * Forwards an image list's row keys to the owner's listener; only cancelling also clears the
 * owner's Options menu.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListRowHandler implements MenuListener
{

private final ImageListCanvas owner;

ImageListRowHandler(ImageListCanvas canvas)
{
    owner = canvas;
}

public final void selectMenuItem(int itemIndex, int keyCode)
{
    owner.repaintAll();
    // Rows are offset by 10000, so row 3 arrives as 10003.
    owner.listener.selectMenuItem(itemIndex + 10000, keyCode);
}

public final void cancelMenu()
{
    owner.optionsMenu = null;
    owner.repaintAll();
    owner.listener.cancelMenu();
}

public final Image getImage(int index)
{
    return null;
}

}

/*
 * Relays an image list's Options menu to the owner's controller; both selecting and cancelling
 * clear the menu and repaint before reporting.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageListOptionsHandler implements MenuListener
{
private final ImageListCanvas owner;

ImageListOptionsHandler(ImageListCanvas canvas)
{
    owner = canvas;
}

public final void selectMenuItem(int itemIndex, int keyCode)
{
    owner.optionsMenu = null;
    owner.repaintAll();
    // Pairs the chosen option with the list's current row.
    owner.controller.onOptionSelected(itemIndex, ImageListCanvas.currentIndexOf(owner));
}

public final void cancelMenu()
{
    owner.optionsMenu = null;    
    owner.repaintAll();
    owner.controller.onOptionsClosed();
}

public final Image getImage(int index)
{
    return null;
}

}

package unnamed;

import javax.microedition.lcdui.Image;

final class SelectionAdapterReturn implements ImageHost
{
private final ImageListCanvas owner;

SelectionAdapterReturn(ImageListCanvas _f)
{
    owner = _f;
}

public final void resize(int nodeIndex, int command)
{
    owner.popup = null;
    owner.relayout();
    owner.host.onSoftKeyAction(nodeIndex, ImageListCanvas.selectedIndexOf(owner));
}

public final void refresh()
{
    owner.popup = null;    
    owner.relayout();
    owner.host.onResumeApp();
}

public final Image getIcon(int col)
{
    return null;
}

}

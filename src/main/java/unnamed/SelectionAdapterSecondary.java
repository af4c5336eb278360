package unnamed;

import javax.microedition.lcdui.Image;

final class SelectionAdapterSecondary implements ImageHost
{

private final ImageListCanvas owner;

SelectionAdapterSecondary(ImageListCanvas _f)
{
    owner = _f;
}

public final void resize(int nodeIndex, int command)
{
    owner.relayout();
    owner.listener.resize(nodeIndex + 10000, command);
}

public final void refresh()
{
    owner.popup = null;
    owner.relayout();
    owner.listener.refresh();
}

public final Image getIcon(int col)
{
    return null;
}

}

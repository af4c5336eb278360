package unnamed;

import javax.microedition.lcdui.Image;

final class SelectionAdapterPrimary implements ImageHost
{

private final OptionsMenu owner;

SelectionAdapterPrimary(OptionsMenu _f)
{
    owner = _f;
}

public final void resize(int nodeIndex, int command)
{
    owner.relayout();
    owner.choiceHandler.resize(nodeIndex + 10000, command);
}

public final void refresh()
{
    owner.parent = null;
    owner.relayout();
    owner.choiceHandler.refresh();
}

public final Image getIcon(int col)
{
    return null;
}

}

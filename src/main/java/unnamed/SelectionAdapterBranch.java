package unnamed;

import javax.microedition.lcdui.Image;

final class SelectionAdapterBranch implements ImageHost
{

private final OptionsMenu owner;

SelectionAdapterBranch(OptionsMenu _f)
{
    owner = _f;
}

public final void resize(int nodeIndex, int command)
{
        owner.parent = null;
        owner.relayout();
        owner.context.onSoftKeyAction(nodeIndex, -1);
}

public final void refresh()
{
    owner.parent = null;    
    owner.relayout();
    owner.context.onResumeApp();
}

public final Image getIcon(int col)
{
    return null;
}

}

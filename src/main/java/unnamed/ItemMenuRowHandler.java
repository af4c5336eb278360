package unnamed;

import javax.microedition.lcdui.Image;

final class ItemMenuRowHandler implements IconSource
{

private final ItemMenu owner;

ItemMenuRowHandler(ItemMenu menu)
{
    owner = menu;
}

public final void setSize(int itemIndex, int keyCode)
{
    owner.repaintAll();
    owner.listener.setSize(itemIndex + 10000, keyCode);
}

public final void release()
{
    owner.optionsPopup = null;
    owner.repaintAll();
    owner.listener.release();
}

public final Image getImage(int index)
{
    return null;
}

}

package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageHost {

    public abstract void resize(int screenWidth, int screenHeight);

    public abstract void refresh();

    public abstract Image getIcon(int index);
}

package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Supplies images by integer id; setSize takes width then height.
 */
public interface MenuListener {

	Image getImage(int id);

	void setSize(int width, int height);

	void release();
}

/*
 * Shows one image on a white screen with an optional title, a soft-key bar, a loading spinner and
 * an Options submenu. The constructor fixes the image position once, and paint draws these layers
 * in order. keyPressed sends keys to the open submenu, the item listener or a new submenu. The
 * submenu reports back through onItemKey and onCancel, which close it and notify the host.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.OviModel;
import com.nokia.mid.appl.shareonovi.ShareController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScreen extends Screen
  implements ItemListener, MenuActions
{
  private Screen spinner = null;
  private Screen optionsMenu = null;
  private String title = null;
  private String[] options = null;
  private String[] softKeys = null;
  private Image image = null;
  private ShareController host;
  private int imageX;
  private int imageY;
  private javax.microedition.lcdui.Font font;
  private int fontHeight = -1;
  private ItemListener listener;

  public ImageScreen(String title, Object image, String[] softKeys, String[] options, ShareController host, ItemListener listener, double xDivisor, double yDivisor)
  {
    // A path string is loaded as an image sized to the screen width.
    if ((image instanceof String)) {
      image = image.toString();
      int i = getWidth();
      getHeight();
      image = OviModel.loadSizedImage((String)image, i);
    }
    this.title = title;
    this.image = ((Image)image);
    this.options = options;
    this.softKeys = softKeys;
    this.host = host;
    // softKeys must be null or hold three labels: index 0 is drawn at the left, 1 in the middle
    // and 2 at the right.
    if ((this.softKeys != null) && (this.softKeys.length != 3))
      throw new IllegalArgumentException("cba[3] is only correct choise");
    this.listener = listener;
    this.font = javax.microedition.lcdui.Font.getDefaultFont();
    this.fontHeight = this.font.getHeight();
    this.width = getWidth();
    this.height = getHeight();
    // A negative divisor centres the image on that axis
    if (xDivisor >= 0L)
      this.imageX = ((int)(this.width / xDivisor));
    else
      this.imageX = (this.width / 2 - this.image.getWidth() / 2);
    // A non-negative divisor places the top-left corner at a fraction of the screen on either
    // axis, so width 240 and xDivisor 4 give imageX 60.
    if (yDivisor >= 0L)
      this.imageY = ((int)(this.height / yDivisor));
    else
      this.imageY = (this.height / 2 - this.image.getHeight() / 2);
  }

  public final void show()
  {
    setSpinnerVisible(true, true);
  }

  public final void showQuietly()
  {
    setSpinnerVisible(true, false);
  }

  public final void hide()
  {
    setSpinnerVisible(false, false);
  }

  /**
   * show passes true and showQuietly passes false as createSpinner's second argument. Hiding stops
   * the spinner before dropping it, and every change repaints.
   */
  private void setSpinnerVisible(boolean visible, boolean showCancel)
  {
    if (visible)
	{
      this.spinner = ScreenFactory.createSpinner(this, showCancel);
	}
    else
    {
      if (this.spinner != null)
      {
        ((LoadingSpinner)this.spinner).stop();
        this.spinner = null;
      }
    }
    redraw();
  }

  public final synchronized void keyPressed(int keyCode)
  {
    try
    {
      // While a spinner is up, only the back key gets through.
      if ((this.spinner == null) || (isBackKey(keyCode)))
      {
        if (this.optionsMenu != null)
        {
          // An open submenu takes every key, and all keys are dropped while the host is busy.
          if (this.host.isBusy()) {
            return;
          }
          this.optionsMenu.keyPressed(keyCode);
          return;
        }
        if ((isLeftKey(keyCode)) && (this.listener != null))
        {
          this.listener.onItemKey(-1, keyCode);
          return;
        }
        // Up and down are reported with no item index and then fall through to the later checks.
        if (((isUpKey(keyCode)) || (isDownKey(keyCode))) && (this.listener != null))
        {
          this.listener.onItemKey(-1, keyCode);
        }
        // Back cancels only when no spinner shows or the spinner has a message.
        if ((isBackKey(keyCode)) && (this.listener != null) && ((this.spinner == null) || (((LoadingSpinner)this.spinner).hasMessage())))
        {
          this.listener.onCancel();
          return;
        }
        if ((isMenuKey(keyCode)) && (this.options != null))
        {
          this.optionsMenu = ScreenFactory.createSubScreen(this.options, this, this, 0);
          this.optionsMenu.setParent(this);
          redraw();
        }
        return;
      }
    }
    catch (OutOfMemoryError e)
    {
      // Failures go to the controller as 1 for out of memory and 0 otherwise; with no controller,
      // they propagate.
      if (this.controller != null)
      {
        this.controller.handleError(1);
        return;
      }
      throw e;
    }
    catch (RuntimeException e)
    {
      if (this.controller != null)
      {
        this.controller.handleError(0);
        return;
      }
      throw e;
    }
  }

  public final synchronized void release()
  {
    super.release();
    // Clearing the image makes paint skip it afterwards.
    this.image = null;
  }

  public final synchronized void paint(Graphics g)
  {
    int w = this.width;
    int h = this.height;
    g.setColor(16777215);
    g.fillRect(0, 0, w, h);
    g.setColor(0);
    g.setFont(this.baseFont);
    if (this.title != null)
	{
      // Anchor 17 is HCENTER plus TOP, so the title is centred on the top edge.
      drawText(g, this.title, w / 2, 0, w, 17);
	}
    if (this.image != null)
	{
      g.drawImage(this.image, this.imageX, this.imageY, Graphics.TOP | Graphics.LEFT);
	}
    if ((this.softKeysVisible == true) && (this.softKeys != null))
    {
      g.setColor(16777215);
      // The bar is four pixels taller than the large font. The middle label is centred in that
      // font, and the side labels use the small font, inset 5 pixels.
      int barHeight = largeFont.getHeight() + 4;
      g.fillRect(0, h - barHeight, w, barHeight);
      g.setColor(0);
      g.setFont(largeFont);
      g.drawString(this.softKeys[1], w / 2 - largeFont.stringWidth(this.softKeys[1]) / 2, h, Graphics.BOTTOM | Graphics.LEFT);
      g.setFont(smallFont);
      g.drawString(this.softKeys[0], 5, h, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString(this.softKeys[2], w - 5, h, Graphics.BOTTOM | Graphics.RIGHT);
    }
    // The spinner paints last and hides the submenu, which paints only when no spinner shows.
    if (this.spinner != null)
	{
      this.spinner.paint(g);
	}
	else
	{
		if (this.optionsMenu != null)
		{
			this.optionsMenu.paint(g);
		}
	}
  }

  public final void onItemKey(int itemIndex, int keyCode)
  {
    // A submenu choice goes to the host with its index, and then the submenu closes.
    this.host.onSoftKeyAction(itemIndex, 0);
    this.optionsMenu = null;
    redraw();
  }

  public final void onCancel()
  {
    this.optionsMenu = null;
    redraw();
    this.host.onOptionsClosed();
  }

  public final int getSelectedIndex()
  {
    return 0;
  }

  public final Image getIcon(int keyCode)
  {
    return null;
  }
}

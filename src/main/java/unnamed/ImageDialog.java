package unnamed;

import com.nokia.mid.appl.shareonovi.OviModel;
import com.nokia.mid.appl.shareonovi.ShareController;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDialog extends Screen
  implements ImageHost, MenuActions
{
  private Screen overlay = null;
  private Screen subScreen = null;
  private String title = null;
  private String[] subMenu = null;
  private String[] softKeys = null;
  private Image image = null;
  private ShareController host;
  private int imageX;
  private int imageY;
  private javax.microedition.lcdui.Font font;
  private int fontHeight = -1;
  private ImageHost listener;

  public ImageDialog(String paramString, Object paramObject, String[] paramArrayOfString1, String[] paramArrayOfString2, ShareController paramShareController, ImageHost paramImageHost, double paramDouble1, double paramDouble2)
  {
    if ((paramObject instanceof String)) {
      paramObject = paramObject.toString();
      int i = getWidth();
      getHeight();
      paramObject = OviModel.loadSizedImage((String)paramObject, i);
    }
    this.title = paramString;
    this.image = ((Image)paramObject);
    this.subMenu = paramArrayOfString2;
    this.softKeys = paramArrayOfString1;
    this.host = paramShareController;
    if ((this.softKeys != null) && (this.softKeys.length != 3))
      throw new IllegalArgumentException("cba[3] is only correct choise");
    this.listener = paramImageHost;
    this.font = javax.microedition.lcdui.Font.getDefaultFont();
    this.fontHeight = this.font.getHeight();
    this.width = getWidth();
    this.height = getHeight();
    // A negative divisor centres the image on that axis
    if (paramDouble1 >= 0L)
      this.imageX = ((int)(this.width / paramDouble1));
    else
      this.imageX = (this.width / 2 - this.image.getWidth() / 2);
    if (paramDouble2 >= 0L)
      this.imageY = ((int)(this.height / paramDouble2));
    else
      this.imageY = (this.height / 2 - this.image.getHeight() / 2);
  }

  public final void show()
  {
    toggleOverlay(true, true);
  }

  public final void showQuietly()
  {
    toggleOverlay(true, false);
  }

  public final void hide()
  {
    toggleOverlay(false, false);
  }

  private void toggleOverlay(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean1)
	{
      this.overlay = ScreenFactory.createSpinner(this, paramBoolean2);
	}
    else
    {
      if (this.overlay != null)
      {
        ((LoadingSpinner)this.overlay).stop();
        this.overlay = null;
      }
    }
    redraw();
  }

  public final synchronized void keyPressed(int paramInt)
  {
    try
    {
      if ((this.overlay == null) || (isBackKey(paramInt)))
      {
        if (this.subScreen != null)
        {
          if (this.host.isBusy() == true) {
            return;
          }
          this.subScreen.keyPressed(paramInt);
          return;
        }
        if ((isLeftKey(paramInt)) && (this.listener != null))
        {
          this.listener.resize(-1, paramInt);
          return;
        }
        if (((isUpKey(paramInt)) || (isDownKey(paramInt))) && (this.listener != null))
        {
          this.listener.resize(-1, paramInt);
        }
        if ((isBackKey(paramInt)) && (this.listener != null) && ((this.overlay == null) || (((LoadingSpinner)this.overlay).hasMessage())))
        {
          this.listener.refresh();
          return;
        }
        if ((isMenuKey(paramInt)) && (this.subMenu != null))
        {
          this.subScreen = ScreenFactory.createSubScreen(this.subMenu, this, this, 0);
          this.subScreen.setParent(this);
          redraw();
        }
        return;
      }
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      if (this.controller != null)
      {
        this.controller.showExitPrompt(1);
        return;
      }
      throw localOutOfMemoryError;
    }
    catch (RuntimeException localRuntimeException)
    {
      if (this.controller != null)
      {
        this.controller.showExitPrompt(0);
        return;
      }
      throw localRuntimeException;
    }
  }

  public final synchronized void release()
  {
    super.release();
    this.image = null;
  }

  public final synchronized void paint(Graphics paramGraphics)
  {
    int i = this.width;
    int j = this.height;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, i, j);
    paramGraphics.setColor(0);
    paramGraphics.setFont(this.baseFont);
    if (this.title != null)
	{
      drawText(paramGraphics, this.title, i / 2, 0, i, 17);
	}
    if (this.image != null)
	{
      paramGraphics.drawImage(this.image, this.imageX, this.imageY, 20);
	}
    if ((this.softKeysVisible == true) && (this.softKeys != null))
    {
      paramGraphics.setColor(16777215);
      int k = largeFont.getHeight() + 4;
      paramGraphics.fillRect(0, j - k, i, k);
      paramGraphics.setColor(0);
      paramGraphics.setFont(largeFont);
      paramGraphics.drawString(this.softKeys[1], i / 2 - largeFont.stringWidth(this.softKeys[1]) / 2, j, Graphics.BOTTOM | Graphics.LEFT);
      paramGraphics.setFont(smallFont);
      paramGraphics.drawString(this.softKeys[0], 5, j, Graphics.BOTTOM | Graphics.LEFT);
      paramGraphics.drawString(this.softKeys[2], i - 5, j, Graphics.BOTTOM | Graphics.RIGHT);
    }
    if (this.overlay != null)
	{
      this.overlay.paint(paramGraphics);
	}
	else
	{
		if (this.subScreen != null)
		{
			this.subScreen.paint(paramGraphics);
		}
	}
  }

  public final void resize(int paramInt1, int paramInt2)
  {
    this.host.onSoftKeyAction(paramInt1, 0);
    this.subScreen = null;
    redraw();
  }

  public final void refresh()
  {
    this.subScreen = null;
    redraw();
    this.host.onResumeApp();
  }

  public final int getSelectedIndex()
  {
    return 0;
  }

  public final Image getIcon(int paramInt)
  {
    return null;
  }
}

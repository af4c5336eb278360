package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class DialogHandler extends BaseCanvas
{
  private int radius = 0;
  private int dotSize = 0;
  private int barHeight = 0;
  private int activeIndex = -1;
  private int[] dotX = null;
  private int[] dotY = null;
  private String message = null;
  private TimerTask tickTask = new PollTask(this);
  private Timer timer = null;
  private static volatile boolean animationEnabled = false;

  public static void setAnimationEnabled(boolean paramBoolean)
  {
    animationEnabled = paramBoolean;
  }

  public final int getItemCount()
  {
    return 0;
  }

  protected DialogHandler(boolean paramBoolean)
  {
    // Unit circle offsets scaled by 100
    this.dotX = new int[] { 100, 71, 0, -71, -100, -71, 0, 71 };
    this.dotY = new int[] { 0, 71, 100, 71, 0, -71, -100, -71 };
    this.radius = (this.width < this.height ? this.width : this.height);
    this.radius /= 12;
    this.dotSize = ((this.radius << 1) / 5);
    for (int i = 0; i < this.dotX.length; i++)
      this.dotX[i] = (this.width / 2 + this.radius * this.dotX[i] / 100);
    for (int i = 0; i < this.dotY.length; i++)
      this.dotY[i] = (this.height / 2 + this.radius * this.dotY[i] / 100);
    this.timer = new Timer();
    this.timer.scheduleAtFixedRate(this.tickTask, new Date(), 80L);
    this.barHeight = (titleFont.getHeight() + 4);
    if (paramBoolean)
      this.message = StringTable.getString(1);
  }

  public final void dismiss()
  {
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
  }

  final void retry()
  {
    this.activeIndex = ((this.activeIndex + 1) % this.dotX.length);
    repaintAll();
  }

  public final boolean isDismissable()
  {
    if (this.message != null)
      return true;
    return false;
  }

  public final void paint(Graphics paramGraphics)
  {
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, this.height - this.barHeight, this.width, this.barHeight);
    paramGraphics.setClip(0, 0, this.width, this.height);
    paramGraphics.translate(-1 * paramGraphics.getTranslateX(), -1 * paramGraphics.getTranslateY());
    drawBackground(paramGraphics);
    for (int i = 0; i < this.dotX.length; i++)
    {
      // The dot after the current index is highlighted
      boolean bool = (this.activeIndex + 1) % this.dotX.length == i;
      int index = i;
      Graphics localGraphics = paramGraphics;
      DialogHandler localSpinner = this;
      if (bool)
        localGraphics.setColor(16724889);
      else
        localGraphics.setColor(16777215);
      localGraphics.fillArc(localSpinner.dotX[index] - localSpinner.dotSize / 2, localSpinner.dotY[index] - localSpinner.dotSize / 2, localSpinner.dotSize, localSpinner.dotSize, 0, 360);
    }
    if (this.message != null)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.setFont(smallFont);
      paramGraphics.drawString(this.message, this.width, this.height, 40);
    }
  }

  static boolean isReady()
  {
    return animationEnabled;
  }

  public final synchronized void keyPressed(int keyCode)
  {
  }
}

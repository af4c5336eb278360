/*
 * Animates eight dots on a circle at the screen center, and highlights one that moves a step on
 * each advance call. The constructor fixes the dot positions from the canvas size and starts a
 * timer that runs a PollTask every 80 ms until stop is called. With showCancel, a StringTable text
 * is shown bottom-right and isDismissable returns true.
 */
package unnamed;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class LoadingSpinner extends BaseCanvas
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
  /**
   * Static and volatile: one flag for all spinners, visible across threads.
   */
  private static volatile boolean suspended = false;

  public static void setSuspended(boolean value)
  {
    suspended = value;
  }

  public final int getSelectedIndex()
  {
    return 0;
  }

  protected LoadingSpinner(boolean showCancel)
  {
    // Unit circle offsets scaled by 100
    this.dotX = new int[] { 100, 71, 0, -71, -100, -71, 0, 71 };
    this.dotY = new int[] { 0, 71, 100, 71, 0, -71, -100, -71 };
    // Radius is one twelfth of the shorter side; e.g. 240x320 gives radius 20, dotSize 40/5 = 8,
    // and dot 1 at x = 120 + 20*71/100 = 134.
    this.radius = (this.width < this.height ? this.width : this.height);
    this.radius /= 12;
    this.dotSize = ((this.radius << 1) / 5);
    for (int i = 0; i < this.dotX.length; i++)
      this.dotX[i] = (this.width / 2 + this.radius * this.dotX[i] / 100);
    for (int i = 0; i < this.dotY.length; i++)
      this.dotY[i] = (this.height / 2 + this.radius * this.dotY[i] / 100);
    this.timer = new Timer();
    // Starts now and repeats every 80 ms; the timer thread lives until stop cancels it.
    this.timer.scheduleAtFixedRate(this.tickTask, new Date(), 80L);
    this.barHeight = (titleFont.getHeight() + 4);
    if (showCancel)
      this.message = StringTable.getString(1);
  }

  public final void stop()
  {
    if (this.timer != null)
    {
      // Nulling the timer makes repeated stop calls harmless.
      this.timer.cancel();
      this.timer = null;
    }
  }

  final void advance()
  {
    // Starts at -1, so the first call gives 0; wraps from 7 back to 0.
    this.activeIndex = ((this.activeIndex + 1) % this.dotX.length);
    repaintAll();
  }

  public final boolean isDismissable()
  {
    if (this.message != null)
      return true;
    return false;
  }

  public final void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, this.height - this.barHeight, this.width, this.barHeight);
    g.setClip(0, 0, this.width, this.height);
    g.translate(-1 * g.getTranslateX(), -1 * g.getTranslateY());
    drawBackground(g);
    for (int i = 0; i < this.dotX.length; i++)
    {
      // The dot after the current index is highlighted
      boolean highlighted = (this.activeIndex + 1) % this.dotX.length == i;
      if (highlighted)
        g.setColor(16724889);
      else
        g.setColor(16777215);
      g.fillArc(this.dotX[i] - this.dotSize / 2, this.dotY[i] - this.dotSize / 2, this.dotSize, this.dotSize, 0, 360);
    }
    if (this.message != null)
    {
      g.setColor(16777215);
      g.setFont(smallFont);
      g.drawString(this.message, this.width, this.height, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  static boolean isSuspended()
  {
    return suspended;
  }

  public final synchronized void keyPressed(int keyCode)
  {
  }
}

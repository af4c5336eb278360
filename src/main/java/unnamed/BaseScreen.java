/*
 * Abstract full-screen Canvas that all screens share. Fonts, line height and column width are
 * static and are recomputed by sizeChanged, so the most recent size change sets them for every
 * screen. Static helpers classify key codes, draw gradients and truncate strings with an ellipsis.
 * Instance helpers draw a scrollbar and tile the shared pixel buffer. Repaints go up through
 * parent links, so a child screen is drawn by its root.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;


public abstract class BaseScreen extends Canvas {

    boolean discarded = false;
    boolean active = true;
    protected static Navigator navigator = null;
    private static int memoryDivisor = 20;
    public static String ellipsis = null;
    public static int[] backBuffer = null;
    int height;
    int width;
    public static Font normalFont = null;
    public static Font smallFont = null;
    public static Font boldFont = null;
    public static Font titleFont = null;
    public static Font labelFont = null;
    public static int screenWidth = 240;
    public static int screenHeight = -1;
    public static int lineHeight = 40;
    public static int columnWidth = 72;
    /**
     * Evaluated once, when the class is loaded, from Strings entry 182.
     */
    public static boolean scrollbarOnLeft = StringTable.get(182).equals("1");
    protected BaseScreen parent = null;

    /**
     * sizeChanged runs before anything is painted so that the static fonts exist. The 1500-entry
     * pixel buffer is created and filled only by the first screen built, and later screens reuse
     * it.
     */
    public BaseScreen() {
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
        ellipsis = StringTable.get(53);
        if (BaseScreen.backBuffer == null) {
            BaseScreen.backBuffer = new int[1500];
            for (int i = 0; i < BaseScreen.backBuffer.length; i++) {
                BaseScreen.backBuffer[i] = 1881153568;
            }
        }
    }

    public abstract int getSelectedIndex();

    public final void setParent(BaseScreen parent) {
        this.parent = parent;
    }

    /**
     * Finds out if the key is a left key
     *
     * @return true if the key is a left key
     */
    public static boolean isLeftKey(int keyCode) {
        return keyCode == KEY_NUM4 || keyCode == Canvas.LEFT || keyCode == -3;
    }

    /**
     * Finds out if the key is a up key
     *
     * @return true if the key is a up key
     */
    public static boolean isUpKey(int keyCode) {
        return keyCode == KEY_NUM2 || keyCode == Canvas.UP || keyCode == -1;
    }

    /**
     * Finds out if the key is a down key
     *
     * @return true if the key is a down key
     */
    public static boolean isDownKey(int keyCode) {
        return keyCode == KEY_NUM8 || keyCode == Canvas.DOWN || keyCode == -2;
    }

    /**
     * Finds out if the key is a right key
     *
     * @return true if the key is a right key
     */
    public static boolean isRightKey(int keyCode) {
        return keyCode == KEY_NUM6 || keyCode == Canvas.RIGHT || keyCode == -4;
    }

    /**
     * Finds out if the key is a fire key
     *
     * @return true if the key is a Fire key
     */
    public static boolean isFireKey(int keyCode) {
        return keyCode == KEY_NUM5 || keyCode == Canvas.FIRE || keyCode == -5;
    }

    /**
     * Finds out if the key is a left soft key
     *
     * @return true if the key is a left soft key
     */
    public static boolean isLeftSoftKey(int keyCode) {
        return keyCode == -6 || keyCode == KEY_NUM1;
    }

    /**
     * Finds out if the key is a right soft key
     *
     * @return true if the key is a right soft key
     */
    public static boolean isRightSoftKey(int keyCode) {
        return keyCode == -7 || keyCode == KEY_NUM3;
    }

    /**
     * Draws a scrollbar
     */
    public final void drawScrollBar(Graphics graphics, int top, int offset, int bottom, int total) {
        if (scrollBarWidth(top, bottom, total) > 0) {
            int w = computeUnit();
            // The thumb spans offset..offset+visible of total, scaled into the visible track.
            // For example, top 20, bottom 320, offset 150 and total 600 give a 300 track,
            // thumbTop = 20 + 150*300/600 = 95 and thumbBottom = 20 + 450*300/600 = 245. The thumb is inset 2
            // pixels on each side and capped at the track height.
            int thumbTop = top + ((offset * (bottom - top)) / total);
            int thumbBottom = top + (((offset + (bottom - top)) * (bottom - top)) / total);
            int x = scrollbarOnLeft ? 0 : width - w;
            graphics.setColor(16777215);
            graphics.fillRect(x, top, w, bottom - top);
            graphics.setColor(16724889);
            graphics.fillRect(x + 2, thumbTop, w - 4, Math.min(thumbBottom - thumbTop, bottom - top));
        }

    }

    /**
     * Work out how much width to reserve the scrollbar. Returns 0 if no
     * scrollbar is to be displayed
     */
    public final int scrollBarWidth(int top, int bottom, int total) {
        int barWidth;
        // total is measured in the same units as the span bottom - top, and a bar is shown
        // only when it exceeds that span. On a 240x320 screen the unit is 9, so the bar takes 13.
        if (total > bottom - top) {
            barWidth = computeUnit() + 4;
        } else {
            barWidth = 0;
        }
        return barWidth;
    }

    public final int getScrollBarWidth() {
        return computeUnit() + 4;
    }

    private int computeUnit() {
        // Based on the screen fields, not on drawScrollBar's bottom argument: min(240, 320*3/4) /
        // 25 = 9 on a 240x320 screen.
        int w = Math.min(width, height * 3 / 4);
        return w / 25;
    }

    // Fades line by line from a fixed start colour (255, 149, 190) to the given end colour
    public static void drawGradient(Graphics g, int x, int y, int width, int height, int startRed, int startGreen, int startBlue, int endRed, int endGreen, int endBlue) {
        if (height > 0) {
            for (int i = 0; i < height; i++) {
                // Each row is a linear mix weighted by its distance from the first row. With
                // height 4 and endRed 55, row 2 gets red (55*2 + 255*2) / 4 = 155.
                g.setColor(
                        (endRed * i + 255 * (height - i)) / height,
                        (endGreen * i + 149 * (height - i)) / height,
                        (endBlue * i + 190 * (height - i)) / height);
                g.drawLine(x, y + i, x + width, y + i);
            }
        } else {
            // A negative height draws upward from y, on rows y, y-1, down to y+height+1, with the
            // same mix mirrored.
            for (int i = 0; i > height; i--) {
                g.setColor(
                        (endRed * i + 255 * (height - i)) / height,
                        (endGreen * i + 149 * (height - i)) / height,
                        (endBlue * i + 190 * (height - i)) / height);
                g.drawLine(x, y + i, x + width, y + i);
            }
        }
    }

    public static void drawTruncatedString(Graphics g, String s, int x, int y, int width, int anchor) {
        Font f = g.getFont();
        int w = f.stringWidth(s);
        if (w > width) {
            int lw = f.stringWidth(ellipsis);
            // The first cut guess scales the length by the width ratio: a
            // 20-character string 200 wide, with a 10-wide ellipsis and 100 allowed, starts at
            // 20*100/210 = 9 characters.
            int ld = (s.length() * width) / (w + lw);
            ld = Math.min(s.length() - 1, ld);
            if (f.stringWidth(s.substring(0, ld) + ellipsis) > width) {
                int i = ld;
                while ((i > 0) && (f.stringWidth(s.substring(0, i) + ellipsis) > width)) {
                    i--;
                }

                s = s.substring(0, i) + ellipsis;
            } else {
                int i = ld;
                while ((i < s.length()) && (f.stringWidth(s.substring(0, i) + ellipsis) < width)) {
                    i++;
                }

                // Growing stops at the first prefix that is no longer narrower than width, so the
                // cut backs off one character.
                s = s.substring(0, i - 1) + ellipsis;
            }
        }
        // MIDP drawString does not accept VCENTER for text, so both centre flags are turned into
        // LEFT or TOP and applied by moving x or y by half the text width or font height.
        if ((anchor & Graphics.HCENTER) != 0) {
            anchor = (anchor & ~Graphics.HCENTER) | Graphics.LEFT;
            x = x - f.stringWidth(s) / 2;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y = y - f.getHeight() / 2;
        }
        g.drawString(s, x, y, anchor);
    }

    public final void drawBackground(Graphics g) {
        g.setClip(0, 0, width, height);
        // Each band is as many full-width rows as fit in 1500 pixels, for example 1500/240 = 6
        // rows. The clip keeps the last band from drawing past the screen.
        int rh = BaseScreen.backBuffer.length / width;
        for (int y = 0; y < height; y += rh) {
            g.drawRGB(BaseScreen.backBuffer, 0, width, 0, y, width, rh, true);
        }
    }

    protected void sizeChanged(int w, int h) {
        height = h;
        width = w;
        // Small fonts are used only when both dimensions are under 320x240; otherwise normal text
        // is medium while bold and small stay small.
        if (h < 320 && w < 240) {
            BaseScreen.smallFont = BaseScreen.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            BaseScreen.titleFont = BaseScreen.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            BaseScreen.labelFont = boldFont;
        } else {
            BaseScreen.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            BaseScreen.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            BaseScreen.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            BaseScreen.titleFont = BaseScreen.normalFont;
            BaseScreen.labelFont = BaseScreen.boldFont;
        }
        BaseScreen.screenWidth = w;
        BaseScreen.screenHeight = h;
        // With a 16-pixel font this gives 2*16 + 4 - 8 = 28.
        BaseScreen.lineHeight = 2 * BaseScreen.normalFont.getHeight() + 4 - 8;

        // width and height are assigned first because getScrollBarWidth reads them. On a 240x320
        // screen: (240 - 6 - 13) / 3 = 73.
        BaseScreen.columnWidth = (Math.min(w, h) - 3 * 2 - getScrollBarWidth()) / 3;
        repaint();
    }

    public void setEnabled(boolean enable, int keyCode) {
        this.active = enable;
    }

    public final void setActive(boolean status) {
        this.active = status;
    }

    public static Vector wrapText(String text, Font font, int maxWidth) {
        return new TextWrapper(text, font, maxWidth).getLines();
    }

    protected abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    protected final void repaintRegion(int x, int y, int width, int height) {
        // With memoryDivisor 20, a garbage collection runs first whenever free memory drops below 5% of
        // total memory.
        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / memoryDivisor) {
            System.gc();
        }
        if (parent == null) {
            repaint(x, y, width, height);
        } else {
            parent.repaint(x, y, width, height);
        }
    }

    protected final void repaintAll() {
        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / memoryDivisor) {
            System.gc();
        }
        // Walks up the parent chain so only the root screen's canvas is repainted.
        if (parent == null) {
            repaint();
        } else {
            parent.repaintAll();
        }
    }

    public synchronized void discard() {
        Log.trace();
        discarded = true;
    }

    public static boolean isEmpty(Object[] items) {
        return items == null || items.length == 0;
    }

    public static boolean isEmptyRows(Object[][] rows) {
        return rows == null || rows.length == 0;
    }

    public static void setNavigator(Navigator navigator) {
        BaseScreen.navigator = navigator;
    }
}

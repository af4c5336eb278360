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

    boolean stopped = false;
    boolean active = true;
    protected static Navigator host = null;
    private static int factor = 20;
    public static String ellipsis = null;
    public static int[] pixels = null;
    int height;
    int width;
    public static Font normalFont = null;
    public static Font smallFont = null;
    public static Font boldFont = null;
    public static Font titleFont = null;
    public static Font labelFont = null;
    public static int lastWidth = 240;
    public static int lastHeight = -1;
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
        if (BaseScreen.pixels == null) {
            BaseScreen.pixels = new int[1500];
            for (int i = 0; i < BaseScreen.pixels.length; i++) {
                BaseScreen.pixels[i] = 1881153568;
            }
        }
    }

    public abstract int getItemCount();

    public final void setParent(BaseScreen parent) {
        this.parent = parent;
    }

    /**
     * Finds out if the key is a left key
     *
     * @return true if the key is a left key
     */
    public static boolean isLeftKey(int keyPressed) {
        return keyPressed == KEY_NUM4 || keyPressed == Canvas.LEFT || keyPressed == -3;
    }

    /**
     * Finds out if the key is a up key
     *
     * @return true if the key is a up key
     */
    public static boolean isUpKey(int keyPressed) {
        return keyPressed == KEY_NUM2 || keyPressed == Canvas.UP || keyPressed == -1;
    }

    /**
     * Finds out if the key is a down key
     *
     * @return true if the key is a down key
     */
    public static boolean isDownKey(int keyPressed) {
        return keyPressed == KEY_NUM8 || keyPressed == Canvas.DOWN || keyPressed == -2;
    }

    /**
     * Finds out if the key is a right key
     *
     * @return true if the key is a right key
     */
    public static boolean isRightKey(int keyPressed) {
        return keyPressed == KEY_NUM6 || keyPressed == Canvas.RIGHT || keyPressed == -4;
    }

    /**
     * Finds out if the key is a fire key
     *
     * @return true if the key is a Fire key
     */
    public static boolean isFireKey(int keyPressed) {
        return keyPressed == KEY_NUM5 || keyPressed == Canvas.FIRE || keyPressed == -5;
    }

    /**
     * Finds out if the key is a left soft key
     *
     * @return true if the key is a left soft key
     */
    public static boolean isLeftSoftKey(int keyPressed) {
        return keyPressed == -6 || keyPressed == 49;
    }

    /**
     * Finds out if the key is a right soft key
     *
     * @return true if the key is a right soft key
     */
    public static boolean isRightSoftKey(int keyPressed) {
        return keyPressed == -7 || keyPressed == 51;
    }

    /**
     * Draws a scrollbar
     */
    public final void drawScrollBar(Graphics graphics, int displayY, int itemY, int height, int numItems) {
        if (scrollBarWidth(displayY, height, numItems) > 0) {
            int y2 = displayY;
            int height2 = height;
            int offset = itemY;
            int numItems2 = numItems;
            Graphics g2 = graphics;
            BaseScreen sb2 = this;
            int h2 = height2;
            int w = sb2.computeUnit();
            // The thumb spans offset..offset+visible of numItems, scaled into the visible track.
            // For example, displayY 20, height 320, itemY 150 and numItems 600 give a 300 track,
            // y1 = 20 + 150*300/600 = 95 and y3 = 20 + 450*300/600 = 245. The thumb is inset 2
            // pixels on each side and capped at the track height.
            int y1 = displayY + ((offset * (h2 - y2)) / numItems2);
            int y3 = displayY + (((offset + (h2 - y2)) * (h2 - y2)) / numItems2);
            int x = scrollbarOnLeft ? 0 : sb2.width - w;
            g2.setColor(16777215);
            g2.fillRect(x, y2, w, h2 - y2);
            g2.setColor(16724889);
            int THICKNESS = 4;
            int height3 = y3 - y1;
            int height4 = h2 - y2;
            g2.fillRect(x + 2, y1, w - THICKNESS, Math.min(height3, height4));
        }

    }

    /**
     * Work out how much width to reserve the scrollbar. Returns 0 if no
     * scrollbar is to be displayed
     */
    public final int scrollBarWidth(int displayY, int height, int numItems) {
        int SCROLLBAR_WIDTH;
        int i = displayY;
        // numItems is measured in the same units as the span height - displayY, and a bar is shown
        // only when it exceeds that span. On a 240x320 screen the unit is 9, so the bar takes 13.
        if (numItems > height - i) {
            SCROLLBAR_WIDTH = computeUnit() + 4;
        } else {
            SCROLLBAR_WIDTH = 0;
        }
        return SCROLLBAR_WIDTH;
    }

    public final int getScrollBarWidth() {
        return computeUnit() + 4;
    }

    private int computeUnit() {
        // Based on the screen fields, not on drawScrollBar's height argument: min(240, 320*3/4) /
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

    public static void drawTruncatedString(Graphics g, String s, int stringY, int y, int width, int anchor) {
        int x;
        Font f = g.getFont();
        x = stringY;
        int w = f.stringWidth(s);
        if (w > width) {
            int lw = f.stringWidth(ellipsis);
            // x is taken from stringY. The first cut guess scales the length by the width ratio: a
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

    public final void drawPixelBuffer(Graphics g) {
        g.setClip(0, 0, width, height);
        // Each band is as many full-width rows as fit in 1500 pixels, for example 1500/240 = 6
        // rows. The clip keeps the last band from drawing past the screen.
        int rh = BaseScreen.pixels.length / width;
        for (int y = 0; y < height; y += rh) {
            g.drawRGB(BaseScreen.pixels, 0, width, 0, y, width, rh, true);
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
        BaseScreen.lastWidth = w;
        BaseScreen.lastHeight = h;
        // With a 16-pixel font this gives 2*16 + 4 - 8 = 28.
        BaseScreen.lineHeight = 2 * BaseScreen.normalFont.getHeight() + 4 - 8;

        // width and height are assigned first because getScrollBarWidth reads them. On a 240x320
        // screen: (240 - 6 - 13) / 3 = 73.
        BaseScreen.columnWidth = (Math.min(w, h) - 3 * 2 - getScrollBarWidth()) / 3;
        repaint();
    }

    public void setEnabled(boolean enable, int position) {
        this.active = enable;
    }

    public final void setActive(boolean status) {
        this.active = status;
    }

    public static Vector wrapText(String text, Font font, int stringWidth) {
        return new TextWrapper(text, font, stringWidth).getLines();
    }

    protected abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    protected final void repaintRegion(int x, int y, int width, int height) {
        // With factor 20, a garbage collection runs first whenever free memory drops below 5% of
        // total memory.
        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / factor) {
            System.gc();
        }
        if (parent == null) {
            repaint(x, y, width, height);
        } else {
            parent.repaint(x, y, width, height);
        }
    }

    protected final void repaintAll() {
        if (Runtime.getRuntime().freeMemory() < Runtime.getRuntime().totalMemory() / factor) {
            System.gc();
        }
        // Walks up the parent chain so only the root screen's canvas is repainted.
        if (parent == null) {
            repaint();
        } else {
            parent.repaintAll();
        }
    }

    public synchronized void stop() {
        Log.trace();
        stopped = true;
    }

    public static boolean isEmpty(Object[] texts) {
        return texts == null || texts.length == 0;
    }

    public static boolean isEmptyRows(Object[][] rows) {
        return rows == null || rows.length == 0;
    }

    public static void setHost(Navigator host) {
        BaseScreen.host = host;
    }
}

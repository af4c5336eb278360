/*
 * Abstract full-screen canvas shared by the application's views, holding screen metrics, fonts and
 * a tiled background as static state. sizeChanged runs from the constructor and on every resize;
 * it picks the fonts and derives lineHeight and columnWidth, and the scrollbar helpers size
 * themselves from the same width and height. Static key predicates map digit keys, Canvas
 * constants and negative raw codes onto directions and soft keys. A child canvas linked by
 * setParent sends its repaints to the parent, and each repaint helper first triggers garbage
 * collection when free memory runs low.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas
{
    boolean discarded;
    /**
     * Written by both setEnabled overloads; the overload that takes a key code stores only the
     * flag.
     */
    boolean enabled;
    protected static Navigator navigator;
    /**
     * The repaint helpers call System.gc when free memory falls below totalMemory divided by this,
     * that is, under 5% free.
     */
    private static int memoryDivisor = 20;
    public static String ellipsis;
    /**
     * Shared background tile of 1500 ARGB pixels, allocated by the first canvas constructed and
     * filled with one value whose alpha is blended, because drawBackground passes processAlpha
     * true.
     */
    public static int[] backBuffer;
    int height;
    int width;
    public static Font baseFont;
    public static Font smallFont;
    public static Font boldFont;
    public static Font titleFont;
    public static Font headerFont;
    /**
     * These defaults hold only until the first sizeChanged overwrites them with the real
     * dimensions.
     */
    public static int screenWidth = 240;
    public static int screenHeight = -1;
    public static int lineHeight = 40;
    public static int columnWidth = 72;
    /**
     * Read once at class load from string table entry 9; when it is "1", drawScrollbar puts the
     * bar at x 0 instead of the right edge.
     */
    public static boolean scrollbarOnLeft = StringTable.get(9).equals("1");
    /**
     * When set, repaintRegion targets this parent and repaintAll climbs to the topmost ancestor
     * instead of repainting this canvas.
     */
    protected BaseCanvas parent;

    public BaseCanvas()
    {
        super();
        discarded = false;
        enabled = true;
        parent = null;
        // Full-screen mode is set first so that the width and height given to sizeChanged are the
        // full-screen ones; this also recomputes the shared static fonts for every new canvas.
        setFullScreenMode(true);
        sizeChanged(getWidth(), getHeight());
        // Reloaded on every construction and shared by all canvases through drawTruncatedString.
        ellipsis = StringTable.get(68);
        // Only the first canvas allocates and fills the buffer; later canvases reuse it.
        if(backBuffer == null)
        {
            backBuffer = new int[1500];
            int i = 0;
            while(true)
            {
                if(i >= backBuffer.length)
                {
                    break;
                }
                else
                {
                    backBuffer[i] = 0x70202020;
                    i++;
                    continue;
                }
            }
        }
        return;
    }

    public abstract int getSelectedIndex();

    public final void setParent(BaseCanvas canvas)
    {
        parent = canvas;
        return;
    }

    /**
     * True for the digit 8 key, the value of Canvas.DOWN, or raw code -2; the other direction
     * checks follow the same three-way pattern (2/UP/-1, 4/LEFT/-3, 6/RIGHT/-4, 5/FIRE/-5).
     */
    public static boolean isDownKey(int keyCode)
    {
        boolean matched;
        if((keyCode == KEY_NUM8 || keyCode == Canvas.DOWN))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            if(keyCode == -2)
            {
                matched = true;
            }
            else
            {
                matched = false;
            }
            if(!matched)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isUpKey(int keyCode)
    {
        boolean matched;
        if((keyCode == KEY_NUM2 || keyCode == Canvas.UP))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            if(keyCode == -1)
            {
                matched = true;
            }
            else
            {
                matched = false;
            }
            if(!matched)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isLeftKey(int keyCode)
    {
        boolean matched;
        if((keyCode == KEY_NUM4 || keyCode == Canvas.LEFT))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            if(keyCode == -3)
            {
                matched = true;
            }
            else
            {
                matched = false;
            }
            if(!matched)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isRightKey(int keyCode)
    {
        boolean matched;
        if((keyCode == KEY_NUM6 || keyCode == Canvas.RIGHT))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            if(keyCode == -4)
            {
                matched = true;
            }
            else
            {
                matched = false;
            }
            if(!matched)
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isFireKey(int keyCode)
    {
        boolean matched;
        if((keyCode == KEY_NUM5 || keyCode == Canvas.FIRE))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            if(keyCode == -5)
            {
                matched = true;
            }
            else
            {
                matched = false;
            }
            if(!matched)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The left soft key accepts raw code -6 or the digit 1 key; the right one accepts -7 or the
     * digit 3 key.
     */
    public static boolean isLeftSoftKey(int keyCode)
    {
        boolean matched;
        if((keyCode == -6 || keyCode == KEY_NUM1))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            return false;
        }
        return true;
    }

    public static boolean isRightSoftKey(int keyCode)
    {
        boolean matched;
        if((keyCode == -7 || keyCode == KEY_NUM3))
        {
            matched = true;
        }
        else
        {
            matched = false;
        }
        if(!matched)
        {
            return false;
        }
        return true;
    }

    /**
     * Draws nothing when the content fits (total not above bottom - top); otherwise it draws a
     * track unit pixels wide over the whole span and a thumb inset 2 pixels on each side.
     */
    public final void drawScrollbar(Graphics g, int top, int offset, int bottom, int total)
    {
        int unit;
        if(getScrollbarWidth(top, bottom, total) > 0)
        {
            unit = computeUnit();
            // thumb position and size are proportional to the visible part of the content
            int thumbTop = top + (offset * (bottom - top)) / total;
            // Example: top 0, bottom 100, total 400, offset 100 gives thumbTop 25 and thumbBottom
            // 200 * 100 / 400 = 50, a 25-pixel thumb; its height is capped at the track height
            // below.
            int thumbBottom = top + ((offset + (bottom - top)) * (bottom - top)) / total;
            int x;
            if(scrollbarOnLeft != false)
            {
                x = 0;
            }
            else
            {
                x = (width - unit);
            }
            g.setColor(16777215);
            g.fillRect(x, top, unit, (bottom - top));
            g.setColor(16724889);
            g.fillRect((x + 2), thumbTop, (unit - 4), Math.min(thumbBottom - thumbTop, bottom - top));
        }
        return;
    }

    /**
     * Gives the horizontal space a view must reserve: unit + 4 when total exceeds the visible span
     * bottom - top, else 0, using the same test as drawScrollbar.
     */
    public final int getScrollbarWidth(int top, int bottom, int total)
    {
        if(total > (bottom - top))
        {
            return computeUnit() + 4;
        }
        return 0;
    }

    /**
     * Same width as the positive case of getScrollbarWidth, returned without checking whether
     * scrolling is needed.
     */
    public final int getScrollbarSlotWidth()
    {
        return computeUnit() + 4;
    }

    /**
     * One 25th of the smaller of width and three quarters of height; a 240x320 screen gives
     * min(240, 240) / 25 = 9.
     */
    private int computeUnit()
    {
        return Math.min(width, (height * 3) / 4) / 25;
    }

    /**
     * Draws one horizontal line per step from the left edge, blending from (255, 149, 190) on the
     * first row towards red, green and blue; negative steps draw the same blend upward from y.
     * Example: steps 4 and red 0 give red values 255, 191, 127 and 63 on the four rows.
     */
    public static void drawGradient(Graphics g, int x, int y, int lineWidth, int steps, int unused1, int unused2, int unused3, int red, int green, int blue)
    {
        int row;
        // Zero steps takes the else branch, whose loop never runs, so no division by zero happens.
        if(steps > 0)
        {
            row = 0;
            while(row < steps)
            {
                g.setColor(((((steps - row) * 255) + (row * red)) / steps), ((((steps - row) * 149) + (row * green)) / steps), ((((steps - row) * 190) + (row * blue)) / steps));
                g.drawLine(0, (y + row), (0 + lineWidth), (y + row));
                row += 1;
            }
        }
        else
        {
            row = 0;
            while(row > steps)
            {
                g.setColor(((((steps - row) * 255) + (row * red)) / steps), ((((steps - row) * 149) + (row * green)) / steps), ((((steps - row) * 190) + (row * blue)) / steps));
                g.drawLine(0, (y + row), (0 + lineWidth), (y + row));
                row += -1;
            }
        }
        return;
    }

    public static void drawTruncatedString(Graphics g, String text, int x, int y, int maxWidth, int anchor)
    {
        int textWidth;
        Font font;
        font = g.getFont();
        if((textWidth = font.stringWidth(text)) > maxWidth)
        {
            int ellipsisWidth = font.stringWidth(ellipsis);
            // The first guess scales the character count by the width ratio, then one of the loops
            // below refines it; for example 40 characters 300 pixels wide, an ellipsis of 12 and
            // maxWidth 156 give 40 * 156 / 312 = 20 characters.
            int estimate = ((text.length() * maxWidth) / (textWidth + ellipsisWidth));
            int cut;
            // Capped at length - 1 so that at least one character is dropped once the text is too
            // wide.
            cut = Math.min((text.length() - 1), estimate);
            int end;
            if(font.stringWidth(new StringBuffer().append(text.substring(0, cut)).append(ellipsis).toString()) > maxWidth)
            {
                // shorten until the text with the ellipsis fits
                for(end = cut; end > 0 && font.stringWidth(new StringBuffer().append(text.substring(0, end)).append(ellipsis).toString()) > maxWidth; end--)
                {
                }
                text = new StringBuffer().append(text.substring(0, end)).append(ellipsis).toString();
            }
            else
            {
                // lengthen while it still fits, then step back one character
                for(end = cut; end < text.length() && font.stringWidth(new StringBuffer().append(text.substring(0, end)).append(ellipsis).toString()) < maxWidth; end++)
                {
                }
                // end - 1 because the loop stops at the first prefix that no longer fits, or at
                // the full length.
                text = new StringBuffer().append(text.substring(0, end - 1)).append(ellipsis).toString();
            }
        }
        // centre anchors are turned into left/top anchors with a shifted position
        if((anchor & Graphics.HCENTER) != 0)
        {
            // -2 clears the HCENTER bit before LEFT is set; for example x 120 and a final text 60
            // pixels wide draw from x 90.
            anchor &= -2;
            anchor = (anchor | Graphics.LEFT);
            x -= (font.stringWidth(text) / 2);
        }
        if((anchor & Graphics.VCENTER) != 0)
        {
            // -3 clears the VCENTER bit before TOP is set; a 20-pixel font at y 100 draws from y
            // 90.
            anchor &= -3;
            anchor = (anchor | Graphics.TOP);
            y -= (font.getHeight() / 2);
        }
        g.drawString(text, x, y, anchor);
        return;
    }

    public final void drawBackground(Graphics g)
    {
        // The clip is reset to the whole canvas so that an earlier clip cannot cut the background
        // short.
        g.setClip(0, 0, width, height);
        int rows;
        // Each call stamps this many full-width rows from the shared buffer; width 240 gives 6
        // rows. The last stamp stops at the bottom edge (MicroEmulator's drawRGB does not clip).
        rows = (backBuffer.length / width);
        int y = 0;
        while(y < height)
        {
            // Each stamp reads the buffer from offset 0 with scan length width, so every band
            // repeats the same rows of the tile.
            g.drawRGB(backBuffer, 0, width, 0, y, width, Math.min(rows, height - y), true);
            y += rows;
        }
        return;
    }

    /**
     * Screens at least 240 wide or 320 tall get a medium system font as base with small plain and
     * small bold fonts; smaller screens use small fonts throughout, with bold for titles and
     * headers.
     */
    protected void sizeChanged(int w, int h)
    {
        height = h;
        width = w;
        if(h >= 320 || w >= 240)
        {
            baseFont = Font.getFont(0, 0, 0);
            smallFont = Font.getFont(0, 0, 8);
            boldFont = Font.getFont(0, 1, 8);
            titleFont = baseFont;
            headerFont = boldFont;
        }
        else
        {
            Font plain;
            smallFont = (plain = Font.getFont(0, 0, 8));
            baseFont = plain;
            Font bold;
            boldFont = (bold = Font.getFont(0, 1, 8));
            titleFont = bold;
            headerFont = bold;
        }
        screenWidth = w;
        screenHeight = h;
        // Two font lines minus 4 in total; a 20-pixel font gives 40 + 4 - 8 = 36.
        lineHeight = ((baseFont.getHeight() << 1) + 4 - 8);
        w = Math.min(w, h);
        // Three columns fit across the shorter side after a 6-pixel margin and the scrollbar slot;
        // computeUnit still reads the width and height fields, so 240x320 gives (240 - 6 - 13) / 3
        // = 73.
        columnWidth = ((w - 6 - (computeUnit() + 4)) / 3);
        repaint();
        return;
    }

    /**
     * Not final, unlike the one-argument form, so a subclass can react to the key; here it only
     * stores the flag.
     */
    public void setEnabled(boolean value, int keyCode)
    {
        enabled = value;
        return;
    }

    public final void setEnabled(boolean value)
    {
        enabled = value;
        return;
    }

    /**
     * Returns the lines TextWrapper produces for this font and width.
     */
    public static Vector wrapText(String text, Font font, int maxWidth)
    {
        return new TextWrapper(text, font, maxWidth).getLines();
    }

    protected abstract void paint(Graphics g);

    public abstract void keyPressed(int keyCode);

    /**
     * The region keeps y, w and h but starts at x 0 in both branches, and only the direct parent
     * is repainted, unlike repaintAll.
     */
    protected final void repaintRegion(int x, int y, int w, int h)
    {
        if(Runtime.getRuntime().freeMemory() < (Runtime.getRuntime().totalMemory() / memoryDivisor))
        {
            System.gc();
        }
        if(parent != null)
        {
            parent.repaint(0, y, w, h);
        }
        else
        {
            repaint(0, y, w, h);
        }
        return;
    }

    /**
     * Walks the parent links up to the root canvas and repaints it whole, running the memory check
     * at each step of the climb.
     */
    protected final void repaintAll()
    {
        BaseCanvas canvas = this;
        while(true)
        {
            if(Runtime.getRuntime().freeMemory() < (Runtime.getRuntime().totalMemory() / memoryDivisor))
            {
                System.gc();
            }
            if(canvas.parent != null)
            {
                canvas = canvas.parent;
                continue;
            }
            break;
        }
        canvas.repaint();
    }

    public synchronized void discard()
    {
        Log.trace();
        discarded = true;
        return;
    }

    /**
     * null and zero-length arrays both count as empty; the two-dimensional overload checks only
     * the outer array.
     */
    public static boolean isEmpty(Object[] items)
    {
        boolean empty;
        if((items == null || items.length == 0))
        {
            empty = true;
        }
        else
        {
            empty = false;
        }
        if(!empty)
        {
            return false;
        }
        return true;
    }

    public static boolean isEmpty(Object[][] items)
    {
        boolean empty;
        if((items == null || items.length == 0))
        {
            empty = true;
        }
        else
        {
            empty = false;
        }
        if(!empty)
        {
            return false;
        }
        return true;
    }

    /**
     * One navigator is held as static state and shared by all canvases.
     */
    public static void setNavigator(Navigator value)
    {
        navigator = value;
        return;
    }

}

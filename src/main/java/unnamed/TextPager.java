/*
 * Wraps a set of texts into lines that fit maxWidth in the given font, lazily and per text. Each
 * getLine call builds up to 20 more lines once the requested line is within 10 of the lines built
 * so far. Line counts stay estimates until a text is fully wrapped, then become exact. setFont and
 * setMaxWidth must be called before the first getLine.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPager {

    private String[] texts;
    private int[] cursors;
    private int[] lineCounts;
    private int maxWidth = 0;
    private Font font = null;
    private int linesPerCall;
    private int lookAhead;
    private Vector lines;

    /**
     * The first line estimate is the length divided by 20, for example 5 lines for 100 characters;
     * the two int arguments are not stored.
     */
    public TextPager(String[] texts, int unusedMaxWidth, int unusedFontHeight) {
        this.texts = texts;
        lines = new Vector();
        cursors = new int[texts.length];
        lineCounts = new int[texts.length];
        linesPerCall = 20;
        lookAhead = 10;

        for (int i = 0; i < (this.texts.length); i++) {
            cursors[i] = 0;
            lineCounts[i] = ((texts[i].length()) / 20);
            lines.addElement(new Vector());
        }
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Returns the number of texts, since lines holds one vector per text.
     */
    public final int getCount() {
        return lines.size();
    }

    public final int getLineCount(int itemIndex) {
        return lineCounts[itemIndex];
    }

    public final String getLine(int itemIndex, int linePosition) {
        if (((Vector) lines.elementAt(itemIndex)).size() <= linePosition + lookAhead && cursors[itemIndex] != -1) {
            String text = texts[itemIndex];
            int nextSpace, cursor;
            nextSpace = cursor = cursors[itemIndex];
            int wrapEnd = 0;
            int textLength = text.length();
            int linesAdded = 0;
            int lineBreakPos = text.indexOf('\n', cursor);

            while (linesAdded < linesPerCall && cursor < textLength) {
                // A newline that comes before the width limit ends the line there, and the newline
                // itself is skipped.
                if (lineBreakPos != -1 && font.substringWidth(text, cursor, lineBreakPos - cursor) <= maxWidth) {
                    ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, lineBreakPos));
                    nextSpace = cursor = lineBreakPos + 1;
                    linesAdded++;
                    lineBreakPos = text.indexOf('\n', nextSpace);
                    cursors[itemIndex] = cursor;
                } else {
                    // Extends the line space by space while it fits; wrapEnd keeps the last space
                    // position that still fit.
                    while (font.substringWidth(text, cursor, nextSpace - cursor) <= maxWidth) {
                        wrapEnd = nextSpace;
                        if ((nextSpace = text.indexOf(' ', wrapEnd + 1)) == -1) {
                            nextSpace = textLength;
                            break;
                        }
                    }
                    if (wrapEnd > cursor) {
                        ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, wrapEnd));
                        cursor = wrapEnd + 1;
                        linesAdded++;
                    } else {
                        // No whole word fits, so the line is cut character by character at the
                        // width limit.
                        while (font.substringWidth(text, cursor, nextSpace - cursor) > maxWidth) {
                            nextSpace--;
                        }
                        ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, nextSpace));
                        cursor = nextSpace;
                        linesAdded++;
                    }
                    cursors[itemIndex] = cursor;
                }
            }

            if (cursor >= textLength) {
                cursors[itemIndex] = -1;
                lineCounts[itemIndex] = ((Vector) lines.elementAt(itemIndex)).size();

            } else {
                // Example: 20 lines built with the cursor at 400 of 1000 characters gives 20 ×
                // (1000 / 400) = 40; each call raises the count by at most 50 and never lowers it.
                int estimate = ((Vector) lines.elementAt(itemIndex)).size() * (texts[itemIndex].length() / cursors[itemIndex]);
                if (estimate > lineCounts[itemIndex] + 50) {
                    lineCounts[itemIndex] += 50;
                } else if (estimate > lineCounts[itemIndex]) {
                    lineCounts[itemIndex] = estimate;
                }
            }
        }

        // Vector.elementAt throws ArrayIndexOutOfBoundsException if linePosition is past the lines
        // built so far.
        return (String) ((Vector) lines.elementAt(itemIndex)).elementAt(linePosition);
    }
}

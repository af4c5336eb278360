package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPager {

    private String[] texts;
    private int[] cursors;
    private int[] pageCounts;
    private int maxWidth = 0;
    private Font font = null;
    private int linesPerPage;
    private int lookAhead;
    private Vector lines;

    public TextPager(String[] texts, int maxWidth, int fontHeight) {
        this.texts = texts;
        lines = new Vector();
        cursors = new int[texts.length];
        pageCounts = new int[texts.length];
        linesPerPage = 20;
        lookAhead = 10;

        for (int i = 0; i < (this.texts.length); i++) {
            cursors[i] = 0;
            pageCounts[i] = ((texts[i].length()) / 20);
            lines.addElement(new Vector());
        }
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final int getCount() {
        return lines.size();
    }

    public final int getPageCount(int itemIndex) {
        return pageCounts[itemIndex];
    }

    public final String getLine(int itemIndex, int linePosition) {
        if (((Vector) lines.elementAt(itemIndex)).size() <= linePosition + lookAhead && cursors[itemIndex] != -1) {
            String text = texts[itemIndex];
            int char2, cursor;
            char2 = cursor = cursors[itemIndex];
            int char1 = 0;
            int textLength = text.length();
            int lineIndex = 0;
            int lineBreakPos = text.indexOf('\n', cursor);

            while (lineIndex < linesPerPage && cursor < textLength) {
                if (lineBreakPos != -1 && font.substringWidth(text, cursor, lineBreakPos - cursor) <= maxWidth) {
                    ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, lineBreakPos));
                    char2 = cursor = lineBreakPos + 1;
                    lineIndex++;
                    lineBreakPos = text.indexOf('\n', char2);
                    cursors[itemIndex] = cursor;
                } else {
                    while (font.substringWidth(text, cursor, char2 - cursor) <= maxWidth) {
                        char1 = char2;
                        if ((char2 = text.indexOf(' ', char1 + 1)) == -1) {
                            char2 = textLength;
                            break;
                        }
                    }
                    if (char1 > cursor) {
                        ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, char1));
                        cursor = char1 + 1;
                        lineIndex++;
                    } else {
                        while (font.substringWidth(text, cursor, char2 - cursor) > maxWidth) {
                            char2--;
                        }
                        ((Vector) lines.elementAt(itemIndex)).addElement(text.substring(cursor, char2));
                        cursor = char2;
                        lineIndex++;
                    }
                    cursors[itemIndex] = cursor;
                }
            }

            if (cursor >= textLength) {
                cursors[itemIndex] = -1;
                pageCounts[itemIndex] = ((Vector) lines.elementAt(itemIndex)).size();

            } else {
                int pageCount = ((Vector) lines.elementAt(itemIndex)).size() * (texts[itemIndex].length() / cursors[itemIndex]);
                if (pageCount > pageCounts[itemIndex] + 50) {
                    pageCounts[itemIndex] += 50;
                } else if (pageCount > pageCounts[itemIndex]) {
                    pageCounts[itemIndex] = pageCount;
                }
            }
        }

        return (String) ((Vector) lines.elementAt(itemIndex)).elementAt(linePosition);
    }
}

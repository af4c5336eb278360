/*
 * Wraps each of several texts into display lines on demand, measuring with the font and width set
 * through setFont and setWidth, which must be set before getLine. getLine wraps at most 20 more
 * lines of an item, and only when the requested line is within 10 of the end of what is cached; it
 * resumes from the saved offset. getLineCount is an estimate until an item is fully wrapped, then
 * exact.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPaginator {

	private int width = 0;
	private Font font = null;
	private Vector lines;
	/**
	 * Character position where wrapping of each item resumes, or -1 once the item is fully
	 * wrapped.
	 */
	private int[] offsets;
	private int[] lineCounts;
	private String[] texts;

	private int linesPerCall;
	private int lookahead;

	/**
	 * The width and font height arguments are not used; the first guess is one line per 20
	 * characters, so 200 characters give 10.
	 */
	public TextPaginator(String[] items, int unusedWidth, int unusedFontHeight) {
		texts = items;
		lines = new Vector();
		offsets = new int[items.length];
		lineCounts = new int[items.length];
		linesPerCall = 20;
		lookahead = 10;
		for (int i = 0; i < texts.length; i++) {
			offsets[i] = 0;
			lineCounts[i] = items[i].length() / 20;
			lines.addElement(new Vector());
		}
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	public final void setWidth(int w) {
		width = w;
	}

	/**
	 * Counts items, not lines, since lines holds one Vector per item.
	 */
	public final int getCount() {
		return lines.size();
	}

	public final int getLineCount(int i) {
		return lineCounts[i];
	}

	public final String getLine(int itemIndex, int linePosition) {
		if (((Vector) lines.elementAt(itemIndex)).size() <= linePosition + lookahead && offsets[itemIndex] != -1) {
			String text = texts[itemIndex];
			int offset = offsets[itemIndex];
			int max = text.length();
			int nextSpace = offset;
			int wrapEnd = 0;
			int linesAdded = 0;

			int linebreak = text.indexOf('\n', offset);
			while (linesAdded < linesPerCall && offset < max) {
				// A newline is used as a break only when all the text before it fits; the newline
				// itself is skipped.
				if (linebreak != -1 && font.substringWidth(text, offset, linebreak - offset) <= width) {
					((Vector) lines.elementAt(itemIndex)).addElement(text.substring(offset, linebreak));
					offset = linebreak + 1;
					nextSpace = offset;
					linesAdded++;
					linebreak = text.indexOf('\n', offset);
					offsets[itemIndex] = offset;
					continue;
				}

				// Moves nextSpace from space to space while the text up to it fits; wrapEnd keeps the
				// last space that fit.
				while (font.substringWidth(text, offset, nextSpace - offset) <= width) {
					wrapEnd = nextSpace;
					if ((nextSpace = text.indexOf(' ', wrapEnd + 1)) == -1) {
						nextSpace = max;
						break;
					}
				}
				if (wrapEnd > offset) {
					((Vector) lines.elementAt(itemIndex)).addElement(text.substring(offset, wrapEnd));
					// Skips the space the line broke at.
					offset = wrapEnd + 1;
					linesAdded++;
				} else {
					// A word wider than the line is cut one character at a time until it fits, and
					// the next line starts right at the cut.
					while (font.substringWidth(text, offset, nextSpace - offset) > width) {
						nextSpace--;
					}
					((Vector) lines.elementAt(itemIndex)).addElement(text.substring(offset, nextSpace));
					offset = nextSpace;
					linesAdded++;
				}
				offsets[itemIndex] = offset;
			}
			if (offset >= max) {
				offsets[itemIndex] = -1;
				lineCounts[itemIndex] = ((Vector) lines.elementAt(itemIndex)).size();

			} else {
				// Estimate from progress so far, in integer steps: 20 lines after 400 of 1000
				// characters gives 20 * (1000 / 400) = 40; the count only grows, by at most 50 per
				// call.
				int estimate = ((Vector) lines.elementAt(itemIndex)).size() * (text.length()
						/ offsets[itemIndex]);
				if (estimate > lineCounts[itemIndex] + 50) {
					lineCounts[itemIndex] += 50;
				} else if (estimate > lineCounts[itemIndex]) {
					lineCounts[itemIndex] = estimate;
				}
			}
		}
		return (String) ((Vector) lines.elementAt(itemIndex)).elementAt(linePosition);
	}
}

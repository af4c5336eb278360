/*
 * Breaks text into lines no wider than maxWidth in the given font; the constructor computes them
 * once. wrap breaks lines at spaces, ends a line at each newline, and cuts any single word wider
 * than the limit into pieces.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
	private Font font;

	private String text;

	private int length;

	private int maxWidth;

	private Vector lines;

	private int cursor;

	public TextWrapper(final String text, final Font font, final int maxWidth) {
		this.cursor = 0;

		this.lines = new Vector();
		this.text = text;
		this.length = text.length();
		this.font = font;
		this.maxWidth = maxWidth;

		this.wrap();
	}

	public final Vector getLines() {
		return this.lines;
	}

	private void wrap() {
		this.cursor = 0;
		while (this.cursor < this.length) {
			// Skips one space or newline at the cursor, such as the newline the previous line
			// stopped on.
			if (this.cursor < this.length) {
				final char current;
				if ((current = this.text.charAt(this.cursor)) == ' '
						|| current == '\n')
					this.cursor++;
			}
			String line = null;
			if (this.cursor != this.length) {
				int end = this.cursor - 1;

				while (true) {
					final int previousEnd = end;
					int nextEnd;
					if ((nextEnd = this.text.indexOf(' ', 1 + end)) == -1)
						nextEnd = this.text.length();
					int newlineIndex;
					if ((newlineIndex = this.text.indexOf('\n', end + 1)) > 0
							&& newlineIndex < nextEnd) {
						nextEnd = newlineIndex;
					}
					// A line grows word by word. For the text "hello world foo", where "hello
					// world" is too wide, the first line is "hello" and the cursor moves past the
					// space to "world".
					if (this.font.stringWidth(this.text.substring(this.cursor, nextEnd)) > this.maxWidth) {

						if (end + 1 != this.cursor) {
							line = this.text.substring(this.cursor, previousEnd);
							this.cursor = end + 1;
							break;
						}

						// a single word is too wide: cut it character by character
						int count = 1;
						// Each piece stays strictly narrower than maxWidth, and the cursor moves
						// forward by the number of characters taken.
						while (this.font.stringWidth(
								this.text.substring(this.cursor, this.cursor + count)) < this.maxWidth) {
							line = this.text.substring(this.cursor, this.cursor + count++);

							if (this.cursor + count > this.text.length()) {
								break;
							}
						}
						this.cursor += count - 1;
						break;
					} else if (nextEnd == newlineIndex) {
						line = this.text.substring(this.cursor, nextEnd);
						this.cursor = nextEnd;
						break;
					} else if ((end = nextEnd) == this.length) {
						line = this.text.substring(this.cursor, nextEnd);
						this.cursor = this.length;
						break;
					}
				}
			}
			if (line != null) {
				this.lines.addElement(line);
			}
		}
	}
}

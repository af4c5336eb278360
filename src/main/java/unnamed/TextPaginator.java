package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Wraps each text into lines no wider than width, lazily, up to 20 lines per call. getLine needs
 * setFont before its first call.
 */
public final class TextPaginator {

	private int width = 0;
	private Font font = null;
	private Vector lines;
	private int[] offsets;
	private int[] estimates;
	private String[] texts;

	private int linesPerCall;
	private int lookahead;

	public TextPaginator(String[] slice, int token, int extra) {
		texts = slice;
		lines = new Vector();
		offsets = new int[slice.length];
		estimates = new int[slice.length];
		linesPerCall = 20;
		lookahead = 10;
		for (int i = 0; i < texts.length; i++) {
			offsets[i] = 0;
			// The first guess assumes about 20 characters per line, so a 400-character text starts
			// at 20 lines.
			estimates[i] = slice[i].length() / 20;
			lines.addElement(new Vector());
		}
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	public final void setWidth(int w) {
		width = w;
	}

	public final int size2() {
		return lines.size();
	}

	public final int getEstimate(int i) {
		return estimates[i];
	}

	public final String getLine(int idx, int line) {
		// More lines are wrapped only when the request is within 10 of the end of what is ready;
		// an offset of -1 marks a fully wrapped text.
		if (((Vector) lines.elementAt(idx)).size() <= line + lookahead && offsets[idx] != -1) {
			String text = texts[idx];
			int offset = offsets[idx];
			int max = text.length();
			int nextspace = offset;
			int wrap = 0;
			int linesout = 0;

			int linebreak = text.indexOf('\n', offset);
			while (linesout < linesPerCall && offset < max) {
				if (linebreak != -1 && font.substringWidth(text, offset, linebreak - offset) <= width) {
					((Vector) lines.elementAt(idx)).addElement(text.substring(offset, linebreak));
					offset = linebreak + 1;
					nextspace = offset;
					linesout++;
					linebreak = text.indexOf('\n', offset);
					offsets[idx] = offset;
					continue;
				}

				// Moves nextspace from space to space while the text up to it fits; wrap keeps the
				// last space that fit.
				while (font.substringWidth(text, offset, nextspace - offset) <= width) {
					wrap = nextspace;
					if ((nextspace = text.indexOf(' ', wrap + 1)) == -1) {
						nextspace = max;
						break;
					}
				}
				if (wrap > offset) {
					((Vector) lines.elementAt(idx)).addElement(text.substring(offset, wrap));
					offset = wrap + 1;
					linesout++;
				} else {
					// No space fits, so the word is cut at the widest prefix that fits and the
					// next line resumes mid-word.
					while (font.substringWidth(text, offset, nextspace - offset) > width) {
						nextspace--;
					}
					((Vector) lines.elementAt(idx)).addElement(text.substring(offset, nextspace));
					offset = nextspace;
					linesout++;
				}
				offsets[idx] = offset;
			}
			// Once the text is fully wrapped, the estimate becomes the exact line count.
			if (offset >= max) {
				offsets[idx] = -1;
				estimates[idx] = ((Vector) lines.elementAt(idx)).size();

			} else {
				// Extrapolates from progress with integer division: 20 lines after 400 of 1000
				// characters gives 20 * 2 = 40.
				int estimate = ((Vector) lines.elementAt(idx)).size() * (text.length()
						/ offsets[idx]);
				// The estimate grows by at most 50 per call and never shrinks here.
				if (estimate > estimates[idx] + 50) {
					estimates[idx] += 50;
				} else if (estimate > estimates[idx]) {
					estimates[idx] = estimate;
				}
			}
		}
		return (String) ((Vector) lines.elementAt(idx)).elementAt(line);
	}
}

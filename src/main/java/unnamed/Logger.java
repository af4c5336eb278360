/*
 * Builds timestamped log lines and writes each one to every non-null slot of a shared static
 * stream array, flushing after each write. The info and error methods differ only in whether an
 * "ERR: " tag and a ": value" suffix are added.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Calendar;

public final class Logger {
	/**
	 * The log method skips any slot that is null.
	 */
	private static PrintStream[] streams = new PrintStream[2];

	/**
	 * Pads with a zero to two digits, so 7 becomes "07".
	 */
	private static void appendTwoDigits(final StringBuffer b, final int value) {
		if (value < 10) {
			b.append('0');
		}

		b.append(value);
	}

	private static void log(final boolean err, final boolean hasValueStr,
			final String msg, final Object value) {
		// A null value prints as "NULL", but only when hasValueStr is set. A null message prints
		// as nothing.
		String valueStr = (value == null) ? "NULL" : value.toString();
		String msgStr = (msg == null) ? "" : msg;

		for (int i = 0; i < streams.length; ++i) {
			PrintStream stream = streams[i];

			if (stream != null) {
				StringBuffer buffer = new StringBuffer(
						1 + (err ? 5 : 0) + msgStr.length() + (hasValueStr ? valueStr.length()
								+ 1 : 0));
				Calendar calendar = Calendar.getInstance();
				int hours = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);
				int seconds = calendar.get(Calendar.SECOND);
				// The time has no separators, so 9:05:03 gives "090503 ".
				appendTwoDigits(buffer, hours);
				appendTwoDigits(buffer, minutes);
				appendTwoDigits(buffer, seconds);
				buffer.append(' ');

				if (err) {
					buffer.append("ERR: ");
				}

				buffer.append(msgStr);

				if (hasValueStr) {
					buffer.append(": ").append(valueStr);
				}

				stream.println(buffer.toString());
				stream.flush();
			}
		}
	}

	public static void info(final String text) {
		log(false, false, text, null);
	}

	public static void info(final String text, final Object obj) {
		log(false, true, text, obj);
	}

	public static void info(final String text, final int value) {
		// Boxes the int so it prints through the same toString path as other objects.
		log(false, true, text, new Integer(value));
	}

	public static void error(final String text) {
		log(true, false, text, null);
	}

	public static void error(final String text, final Object obj) {
		log(true, true, text, obj);
	}
}

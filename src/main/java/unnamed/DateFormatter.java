package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {

	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Fills the YYYY, MM and DD placeholders in resource string stringId. Numbers are not zero-padded, so
	 * 5 March 2024 gives 2024, 3, 5.
	 */
	public static String formatDate(int stringId, Date date) {
		String text = StringTable.getString(stringId);

		calendar.setTime(date);
		int value = calendar.get(Calendar.YEAR);
		text = StringTable.replace(text, "YYYY", (new StringBuffer())
				.append("").append(value).toString());
		// Calendar months count from zero, hence the +1.
		value = calendar.get(Calendar.MONTH) + 1;
		text = StringTable.replace(text, "MM", (new StringBuffer())
				.append("").append(value).toString());
		value = calendar.get(Calendar.DAY_OF_MONTH);
		text = StringTable.replace(text, "DD", (new StringBuffer())
				.append("").append(value).toString());
		return text;
	}
}

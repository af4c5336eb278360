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
		String s = StringTable.getString(stringId);

		calendar.setTime(date);
		int j = calendar.get(Calendar.YEAR);
		s = StringTable.replace(s, "YYYY", (new StringBuffer())
				.append("").append(j).toString());
		// Calendar months count from zero, hence the +1.
		j = calendar.get(Calendar.MONTH) + 1;
		s = StringTable.replace(s, "MM", (new StringBuffer())
				.append("").append(j).toString());
		j = calendar.get(Calendar.DAY_OF_MONTH);
		s = StringTable.replace(s, "DD", (new StringBuffer())
				.append("").append(j).toString());
		return s;
	}
}

package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class DateFormatter {

	private static Calendar calendar = Calendar.getInstance();

	/**
	 * Fills the YYYY, MM and DD placeholders in resource string i. Numbers are not zero-padded, so
	 * 5 March 2024 gives 2024, 3, 5.
	 */
	public static String formatDate(int i, Date date) {
		String s = StringTable.getString(i);

		calendar.setTime(date);
		int j = calendar.get(1);
		s = StringTable.replace(s, "YYYY", (new StringBuffer())
				.append("").append(j).toString());
		// Calendar months count from zero, hence the +1.
		j = calendar.get(2) + 1;
		s = StringTable.replace(s, "MM", (new StringBuffer())
				.append("").append(j).toString());
		j = calendar.get(5);
		s = StringTable.replace(s, "DD", (new StringBuffer())
				.append("").append(j).toString());
		return s;
	}
}

package unnamed;

/**
 * Error texts: getDescription maps a service error code to the text shown. An instance also
 * orders Strings (it casts both arguments to String, so other types throw ClassCastException).
 */
public class ErrorText implements ObjectComparer {

	ErrorText(Object owner) {}

	public final int compare(Object a, Object b) {
		return ((String) a).compareTo((String) b);
	}

	public ErrorText() {}

	public static String getDescription(int code) {
		new StringBuffer().append("=> Error.getDescription - code: ").append(code).toString();
		Log.trace();
		// map the error code to a string table id, 81 being the default message
		int msgId = 81;
		switch(code) {
			case 10:
			case 120:
			case 123:
				msgId = 15;
				break;
			case 57:
				msgId = 175;
				break;
			case 64:
			case 132:
				msgId = 176;
				break;
			case 66:
				msgId = 70;
				break;
			case 77:
				msgId = 69;
				break;
			case 106:
				msgId = 70;
				break;
			case 110:
			case 121:
			case 122:
				msgId = 145;
				break;
			case 133:
				msgId = 96;
				break;
			case 150:
				msgId = 124;
				break;
			case 152:
				msgId = 137;
				break;
		}

		String error = StringTable.get(msgId);
		new StringBuffer().append("=> Error.getDescription - return [").append(error).append("]").toString();
		Log.trace();
		return error;
	}

}

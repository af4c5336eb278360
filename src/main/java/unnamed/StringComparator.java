/*
 * Supplies an ObjectComparer that orders arguments by String.compareTo.
 */
package unnamed;

/**
 * Compares two strings lexicographically.
 */
final class StringComparator implements ObjectComparer {

	public final int compare(Object a, Object b) {
		// A non-String argument throws ClassCastException.
		return ((String)a).compareTo((String)b);
	}
}

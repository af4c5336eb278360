/*
 * Orders String arrays by element 0, then by element 1 on a tie, using String.compareTo; each
 * array needs two non-null entries.
 */
package unnamed;

final class StringArrayComparator implements ObjectComparer {
    public final int compare(final Object item1, final Object item2) {
        final String[] first = (String[]) item1;
        final String[] second = (String[]) item2;
        int result;

        result = first[0].compareTo(second[0]);

        if (result == 0) {
            result = first[1].compareTo(second[1]);
        }

        return result;
    }
}

/*
 * Orders NamedTimestamp objects newest first: a larger timestamp sorts earlier, and equal
 * timestamps compare as 0.
 */
package unnamed;

final class NewestFirstComparator implements ObjectComparer {

    public final int compare(Object left, Object right) {
    	NamedTimestamp first = (NamedTimestamp) left;
    	NamedTimestamp second = (NamedTimestamp) right;
        if (NamedTimestamp.getTimestamp(first) < NamedTimestamp.getTimestamp(second)) {
            return 1;
        } else if (NamedTimestamp.getTimestamp(second) < NamedTimestamp.getTimestamp(first)) {
            return -1;
        }
        return 0;
    }
}

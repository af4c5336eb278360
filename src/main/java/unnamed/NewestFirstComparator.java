/*
 * Orders NamedTimestamp objects newest first: a larger timestamp sorts earlier, and equal
 * timestamps compare as 0.
 */
package unnamed;

final class NewestFirstComparator implements ObjectComparer {

    public final int compare(Object arg0, Object arg1) {
    	NamedTimestamp a = (NamedTimestamp) arg0;
    	NamedTimestamp b = (NamedTimestamp) arg1;
        if (NamedTimestamp.getTimestamp(a) < NamedTimestamp.getTimestamp(b)) {
            return 1;
        } else if (NamedTimestamp.getTimestamp(b) < NamedTimestamp.getTimestamp(a)) {
            return -1;
        }
        return 0;
    }
}

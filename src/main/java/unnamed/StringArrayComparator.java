package unnamed;

final class StringArrayComparator implements ObjectComparer {
    public final int compare(final Object item1, final Object item2) {
        final String[] ia = (String[]) item1;
        final String[] ib = (String[]) item2;
        int res;

        res = ia[0].compareTo(ib[0]);

        if (res == 0) {
            res = ia[1].compareTo(ib[1]);
        }

        return res;
    }
}

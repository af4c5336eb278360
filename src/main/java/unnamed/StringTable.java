package unnamed;

public final class StringTable {
    private String[] keys;
    private String[] values;
    private String[] labels;
    private int capacity;
    private int count;    // Number of add calls, including those past capacity

    public StringTable(int size) {
        keys = new String[size];
        values = new String[size];
        labels = new String[size];

        capacity = size;
        count = 0;
    }

    public final void add(String key, String value, String label) {
        if (count < capacity) {
            keys[count] = key;
            values[count] = value;
            labels[count] = label;
        }
        count++;
    }

    public final String getKey(int index) {
        return keys[index];
    }

    public final String getValue(int index) {
        return values[index];
    }

    public final String getLabel(int index) {
        return labels[index];
    }

    public final int size() {
        return Math.min(count, capacity);
    }

    public final boolean isFull() {
        return count >= capacity ? true : false;
    }

    /*
     * The UI texts. The app reaches them only by numeric id and holds no text for them, so each
     * id gives a neutral placeholder that names the id, followed by the arguments a call passes.
     */
    public static String get(int id) {
        return "#" + id;
    }

    public static String get(int id, String[] args) {
        StringBuffer text = new StringBuffer(get(id));
        for (int i = 0; args != null && i < args.length; i++) {
            text.append(' ').append(args[i]);
        }
        return text.toString();
    }

    public static String format(int id, String[] args) {
        return get(id, args);
    }

    public static String getString(int id) {
        return get(id);
    }

    /** Replaces every occurrence of key in text by value. */
    public static String replace(String text, String key, String value) {
        StringBuffer out = new StringBuffer();
        int from = 0;
        for (int at = text.indexOf(key); at >= 0; at = text.indexOf(key, from)) {
            out.append(text.substring(from, at)).append(value);
            from = at + key.length();
        }
        return out.append(text.substring(from)).toString();
    }
}

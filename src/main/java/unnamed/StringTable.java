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
}

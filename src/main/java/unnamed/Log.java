package unnamed;

/**
 * The trace logger of the app: its methods log nothing.
 */
public final class Log {

    public static void trace() {
    }

    public static void print() {
    }

    public static void flush() {
    }
}

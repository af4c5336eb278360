package unnamed;

/**
 * The one trace logger of the app; like the existing Log.trace() it logs nothing.
 */
public final class Log {

    public static void trace() {
    }

    public static void print() {
    }

    public static void flush() {
    }
}

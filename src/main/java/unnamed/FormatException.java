package unnamed;

/**
 * A local message that does not follow the BEB layout or carries data of the wrong type. The
 * session answers it with a MessageDataError.
 */
public final class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }
}

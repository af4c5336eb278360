package unnamed;

/**
 * Receives the name and text of each parsed element one at a time, then onParsed once the
 * document is parsed or onParseFailed when it cannot be.
 */
public interface ElementHandler {

    public void onElement(String name, String text);

    public void onParsed();

    public void onParseFailed();
}

package unnamed;

/**
 * Four parameterless callbacks; each implementation decides what every slot does.
 */
public interface FolderBrowserListener {

    public void onFirst();

    public void onSecond();

    public void onThird();

    public void onFourth();
}

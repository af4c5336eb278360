package unnamed;

/**
 * Four parameterless callbacks; each implementation decides what every slot does.
 */
public interface ActionListener {

    public void onFirst();

    public void onSecond();

    public void onThird();

    public void onFourth();
}

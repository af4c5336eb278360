package unnamed;

/**
 * Pause, resume, cursor moves by a delta, and a busy query.
 */
public interface OptionsMenuListener {
   void pause();

   void moveCursor(int dx, int dy);

   void resume();

   boolean isBusy();
}

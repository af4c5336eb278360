package unnamed;

/**
 * Receives a screen's Options menu: opened, an option chosen for the selected item, closed without
 * a choice; while isBusy is true the menu is not opened.
 */
public interface OptionsMenuListener {
   void onOptionsOpened();

   void onOptionSelected(int option, int selectedIndex);

   void onOptionsClosed();

   boolean isBusy();
}

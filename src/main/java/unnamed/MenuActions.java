/*
 * Operations for showing a view, with a quiet variant, and hiding it.
 */
package unnamed;

public interface MenuActions {
  void show();
  void showQuietly();
  void hide();
}

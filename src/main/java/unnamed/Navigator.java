package unnamed;

/**
 * The controller as the screens see it. A screen whose key handling fails reports the kind of
 * failure here: 1 for out of memory, 0 for any other runtime error.
 */
public interface Navigator {
   void onError(int kind);

   void reportError(int kind);

   void showError(int kind);

   void handleError(int kind);
}

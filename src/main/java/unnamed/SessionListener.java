package unnamed;

public interface SessionListener {
  void onAttach(ParseTask task);

  void onDetach(ParseTask task);

  void onShow();

  void onHide();

  void onPause();

  void onResume();

  void onDispose();

  void onReplace(ParseTask task);
}

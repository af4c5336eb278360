/*
 * Callbacks for network tasks: registration, busy start and end, response, failure, timeout and
 * cancel.
 */
package unnamed;

public interface TaskListener {
  void addTask(NetworkTask task);

  void removeTask(NetworkTask task);

  void onRequestFailed();

  void onResponseReceived();

  void beginBusy();

  void endBusy();

  void onTimeout();

  void onTaskCancelled(NetworkTask task);
}

/*
 * Receives name/value fields from a network response and groups them into channel, name and title
 * entries in a StringTable. On completion it hands either the table or an error description to the
 * ShareController.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class MediaParser
  implements ResponseHandler {

  private ShareController controller;
  private StringTable collector;

  private String mediaName;
  private String channelName;
  private String mediaTitle;
  private String errorMessage;

  NetworkTask task;

  public MediaParser(ShareController controller, int initialCapacity) {
    this.controller = controller;
    this.collector = new StringTable(initialCapacity);
  }

  public final synchronized void onField(String name, String value) {
    // A "media" field closes the entry collected so far, which is added only if both channel and
    // name were seen, and then clears all three for the next entry.
    if (name.equals("media")) {
      if (channelName != null && mediaName != null) {
        collector.add(channelName, mediaName, mediaTitle);
      }

      channelName = null;
      mediaName = null;
      mediaTitle = null;
    }

    if (name.equals("mediaName")) {
      mediaName = value;
    } else if (name.equals("mediaTitle")) {
      mediaTitle = value;
    } else if (name.equals("channelName")) {
      channelName = value;
    } else if (name.equals("errorCode")) {
      // A non-numeric error code makes parseInt throw NumberFormatException.
      int code = Integer.parseInt(value);

      errorMessage = ErrorMessages.getDescription(code);
    }
  }

  public final synchronized void onComplete() {
    // task must be set before this is called; a cancelled task suppresses any callback.
    if (!task.isCancelled()) {
      if (errorMessage != null) {
        controller.showMessageAndReset(errorMessage);
      } else {
        controller.onMediaList(collector);
      }
    }
  }

  public final void onError() {
    controller.showMessageAndReset(ErrorMessages.getDescription(-1));
  }

}

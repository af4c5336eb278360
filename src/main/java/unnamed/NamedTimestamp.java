/*
 * Pairs a name with a long timestamp, which are read back through static accessors taking the
 * item.
 */
package unnamed;

final class NamedTimestamp {
  private String name;
  private long timestamp;

  public NamedTimestamp(final FileBrowser owner, String name, long timestamp) {
    this.name = name;
    this.timestamp = timestamp;
  }

  static long getTimestamp(NamedTimestamp item) {
    return item.timestamp;
  }

  static String getName(NamedTimestamp item) {
    return item.name;
  }
}

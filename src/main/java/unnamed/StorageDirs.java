package unnamed;

/** The class is used to obtain file paths for the media directories using FileConnection API properties. */
public final class StorageDirs {

  public static String getPhotosDir() {
    return getPropertyDir("fileconn.dir.photos");
  }

  public static String getPhotosPath(String root) {
    return isNokiaPlatform() ?
        joinBaseName(root, System.getProperty("fileconn.dir.photos.name")) :
        joinUrlPath(root, getPhotosDir());
  }

  public static String getVideosDir() {
    return getPropertyDir("fileconn.dir.videos");
  }

  public static String getVideosPath(String root) {
    return isNokiaPlatform() ?
        joinBaseName(root, System.getProperty("fileconn.dir.videos.name")) :
        joinUrlPath(root, getVideosDir());
  }

  public static String getRecordingsDir() {
    return getPropertyDir("fileconn.dir.recordings");
  }

  public static String getRecordingsPath(String root) {
    return isNokiaPlatform() ?
        joinBaseName(root, System.getProperty("fileconn.dir.recordings.name")) :
        joinUrlPath(root, getRecordingsDir());
  }

  /**
   * Gets the base-name value from fullName and appends it to root, ending with a separator.
   * Returns null when no base name is found.
   */
  private static String joinBaseName(String root, String fullName) {
    String baseName = null;
    if (fullName != null) {
      char separator = getFileSeparator();
      // lets us trim trailing separators
      while (fullName.length() > 0 && fullName.charAt(fullName.length() - 1) == separator) {
        fullName = fullName.substring(0, fullName.length() - 1);
      }

      // first check if we are using special separator, then check default '/'
      int index;
      if ((index = fullName.lastIndexOf(separator)) == -1 && separator != '/') {
        index = fullName.lastIndexOf('/');
      }

      // Example with separator '/': root "E:/" and fullName "Photos/Images/" trim to
      // "Photos/Images", index 6 gives base "Images", and the result is "E:/Images/".
      baseName = (index != -1) ? fullName.substring(index + 1, fullName.length()) : fullName;
    }

    if (baseName != null && baseName.length() > 0) {
      char separator = getFileSeparator();
      return isSeparator(baseName.charAt(baseName.length() - 1)) ?
          root + baseName :
          root + baseName + separator;
    } else {
      // Reached when the property is missing or empty, or when trimming leaves nothing after the
      // last separator.
      return null;
    }
  }

  /** Returns "root" concatenated with URL path. */
  private static String joinUrlPath(String root, String url) {
    String path = null;
    if (url != null) {
      if ((url != null
          && url.length() >= "file:///".length()
          && url.substring(0, "file:///".length()).equalsIgnoreCase("file:///"))) {
        url = url.substring("file:///".length(), url.length());
      }

      char separator = getFileSeparator();
      int index = url.indexOf(separator);
      if (index == -1 && separator != '/') {
        index = url.indexOf('/');
      }
      if (index != -1) {
        String appendName = url.substring(index + 1, url.length());
        path = root + appendName;
      } else {
        path = root + url;
      }
    }

    return path;
  }

  /** Obtains device's file separator. */
  private static char getFileSeparator() {
    char separator = '/';

    String property = System.getProperty("file.separator");
    // A missing or empty property falls back to '/'; only the first character is used.
    if (property != null && property.length() > 0) {
      separator = property.charAt(0);
    }

    return separator;
  }

  private static boolean isSeparator(char c) {
    return (c == getFileSeparator() || c == '/');
  }

  /** Determines if current platform is Nokia's platform. */
  private static boolean isNokiaPlatform() {
    boolean nokiaPlatform = false;
    String platform = System.getProperty("microedition.platform");
    if (platform != null) {
      // Case-insensitive substring match on the reported platform name.
      if (platform.toLowerCase().indexOf("nokia") != -1) {
        nokiaPlatform = true;
      }
    }

    return nokiaPlatform;
  }

  private static String getPropertyDir(String property) {
    char separator = getFileSeparator();
    String dir = System.getProperty(property);
    if (dir != null && dir.length() > 0) {
      // A trailing '/' or device separator is kept, so no separator is doubled; null or empty
      // values are returned unchanged.
      return (isSeparator(dir.charAt(dir.length() - 1))) ? dir : (dir + separator);
    } else {
      return dir;
    }
  }
}

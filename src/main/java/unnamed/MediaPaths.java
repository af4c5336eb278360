package unnamed;

/**
 * Holds a file name and its modification time. The static helpers build media directories from fileconn.dir.*
 * system properties.
 */
public class MediaPaths {

    private String name;
    private long lastModified;

    /**
     * Creates new file entry.
     *
     * @param browser Owning browser
     * @param name File name within its folder
     * @param lastModified File modification time, which could be 0
     */
    public MediaPaths(FileBrowser browser, String name, long lastModified) {
        this.name = name;
        this.lastModified = lastModified;
    }

    /**
     * Returns the file modification time
     */
    static long getLastModified(MediaPaths file) {
        return file.lastModified;
    }

    /**
     * Returns this file name
     */
    static String getName(MediaPaths file) {
        return file.name;
    }

    public MediaPaths() {}

	// All file operations are made via Connector.open() with a URL of the form
	// file:///<driveName>/<rootDir>/<subDir>/<fileName>, e.g. file:///C:/data/file.txt

	/**
	 * Gets the full path to the phone photos
	 *
	 * @return Phones directory
	 */
	public static String getPhotosDir() {
		// Null when the property is absent. A trailing separator is added otherwise.
		return getDirectory("fileconn.dir.photos");
	}

	/**
	 * Gets the photos directory appended to the given root
	 *
	 * @param root Root path to prepend
	 *
	 * @return Root followed by the photos directory
	 */
	public static String getPhotoPath(String root) {
		// On platforms whose name contains "nokia", uses the ".name" property's last segment.
		// Elsewhere it uses the full directory minus its first segment.
		if(isNokia()) {
			return buildPath(root, System.getProperty("fileconn.dir.photos.name"));
		}
		else {
			return buildSubPath(root, getDirectory("fileconn.dir.photos"));
		}
	}

	/**
	 * Gets the full path to the phone videos
	 *
	 * @return Phones directory
	 */
	public static String getVideosDir() {
		return getDirectory("fileconn.dir.videos");
	}

	/**
	 * Gets the videos directory appended to the given root
	 *
	 * @param root Root path to prepend
	 *
	 * @return Root followed by the videos directory
	 */
	public static String getVideoPath(String root) {
		if(isNokia()) {
			return buildPath(root, System.getProperty("fileconn.dir.videos.name"));
		}
		else {
			return buildSubPath(root, getDirectory("fileconn.dir.videos"));
		}
	}

	/**
	 * Gets the full path to the phone recordings
	 *
	 * @return Phones directory
	 */
	public static String getRecordingsDir() {
		return getDirectory("fileconn.dir.recordings");
	}

	/**
	 * Gets the recordings directory appended to the given root
	 *
	 * @param root Root path to prepend
	 *
	 * @return Root followed by the recordings directory
	 */
	public static String getRecordingPath(String root) {
		if(isNokia()) {
			return buildPath(root, System.getProperty("fileconn.dir.recordings.name"));
		}
		else {
			return buildSubPath(root, getDirectory("fileconn.dir.recordings"));
		}
	}

	private static String buildPath(String root, String directory) {
		String shortDirName = directory;
		if(directory != null) {
			char separator = fileSeparator();
			while(shortDirName.length() > 0 && shortDirName.charAt(shortDirName.length() - 1) == separator) {
				shortDirName = shortDirName.substring(0, shortDirName.length() - 1);
			}
			int lastSeparatorIndex = shortDirName.lastIndexOf(separator);
			// Falls back to '/' when the platform separator differs and is absent.
			if(lastSeparatorIndex == -1 && separator != '/') {
				lastSeparatorIndex = shortDirName.lastIndexOf('/');
			}
			if(lastSeparatorIndex != -1) {
				// this finds the directory name
				shortDirName = shortDirName.substring(lastSeparatorIndex + 1, shortDirName.length());
			}
		}
		else {
			shortDirName = null;
		}
		return addFilePart(root, shortDirName);
	}

	private static String buildSubPath(String root, String directory) {
		if(directory != null) {
			String cropDir = directory;
			final String fileProtocol = "file:///";
			if((directory != null) && fileProtocol.length() <= cropDir.length() && cropDir.substring(0, fileProtocol.length()).equalsIgnoreCase(fileProtocol)) {
				directory = directory.substring(fileProtocol.length(), directory.length());
			}
			char separator = fileSeparator();
			int indexOfSep = directory.indexOf(separator);
			if((indexOfSep == -1) && (separator != '/')) {
				indexOfSep = directory.indexOf('/');
			}
			if(indexOfSep != -1) {
				// drop the first path segment
				directory = directory.substring(indexOfSep + 1, directory.length());
				return root + directory;
			}
			else {
				return root + directory;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Defaults to '/' when file.separator is missing or empty.
	 */
	private static char fileSeparator() {
		char separator = '/';
		String fileSeparator = System.getProperty("file.separator");
		if(fileSeparator != null && fileSeparator.length() > 0) {
			separator = fileSeparator.charAt(0);
		}
		return separator;
	}

	private static String addFilePart(String root, String directory) {
		char separator = fileSeparator();
		// A null or empty directory yields null.
		if((directory != null) && (directory.length() > 0)) {
			char lastChar = directory.charAt(directory.length() - 1);
			if(isSeparator(lastChar)) {
				return root + directory;
			}
			else {
				return root + directory + separator;
			}
		}
		else {
			return null;
		}
	}

	private static boolean isSeparator(char ch) {
		// '/' always counts as a separator, whatever file.separator says.
		if(ch == fileSeparator() || ch == '/') {
			return true;
		}
		else {
			return false;
		}
	}

	private static boolean isNokia() {
		boolean nokia = false;
		String platform = System.getProperty("microedition.platform");
		// Case-insensitive substring match on microedition.platform.
		if(platform != null && platform.toLowerCase().indexOf("nokia") != -1) {
			nokia = true;
		}
		return nokia;
	}

	private static String getDirectory(String fileConnKey) {
		char separator = fileSeparator();
		String dir = System.getProperty(fileConnKey);
		// Null and empty values are returned unchanged.
		if(dir != null && dir.length() > 0) {
			if(!isSeparator(dir.charAt(dir.length() - 1))) {
				dir += separator;
			}
		}
		return dir;
	}
}

/*
 * Lists the device's file roots and folders, filters files by media kind, and answers the UI's
 * questions about names, paths, sizes, icons and MIME types for the current listing. loadResources
 * fills the static tables: root display names, the extension-to-kind map, placeholder icons and
 * the sorter. init runs it, and getFileKind, getIconFor and resolveRootName depend on it having
 * run. Navigation methods change currentPath and depth, then ask FolderReader to list the folder,
 * either on a new thread or on the caller's thread. The result comes back through onFolderReady,
 * which replaces dirs and files and notifies the FolderBrowserListener; the state field steers the
 * first read of a default media folder and its memory card retry.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

/**
 * Class for browsing device filesystem, gathering metadata &
 * iterating through files.
 */
public final class FileBrowser
{
	/**
	 * Kind codes double as indexes into filetypeNames, mimePrefixes and placeholderIcons, so their
	 * values and order must match those arrays.
	 */
	public static final int FILETYPE_IMAGE=0;
	public static final int FILETYPE_AUDIO=1;
	public static final int FILETYPE_VIDEO=2;
	public static final int FILETYPE_UNKNOWN=3;

	/**
	 * Cap on files kept when init opens a default media folder; NO_MAX_FILECOUNT makes
	 * FolderReader keep every file.
	 */
	private static final int DEFAULT_MAX_FILECOUNT=23;
	private static final int NO_MAX_FILECOUNT=0;

	private static String []filetypeNames= /* XXX DEBUG */
	{
		"FILETYPE_IMAGE",
		"FILETYPE_AUDIO",
		"FILETYPE_VIDEO",
		"FILETYPE_UNKNOWN"
	};

	private static final String[] mimePrefixes=
	{
			"image/",
			"audio/",
			"video/",
			"application/octet-stream"
	};

	/**
	 * Paired by index with imageMimeSubtypes: matchMime returns the subtype at the index of the
	 * matching extension, e.g. "jpg" at index 4 gives "image/jpeg", so both arrays must keep the
	 * same length and order.
	 */
	private static String []imageExtensions=
	{
			"bmp",
			"gif",
			"jfif",
			"jpeg",
			"jpg",
			"ota",
			"png",
			"tif",
			"tiff",
			"wbmp"
	};

	private static String []imageMimeSubtypes=
	{
			"bmp",
			"gif",
			"jfif",
			"jpeg",
			"jpeg",
			"x-ota-bitmap",
			"png",
			"tiff",
			"tiff",
			"vnd.wap.wbmp"
	};

	/**
	 * Paired by index with audioMimeSubtypes; "3gp", "3gpp" and "mp4" also appear in
	 * videoExtensions, which take precedence in buildExtensionTable.
	 */
	private static String []audioExtensions=
	{
			"3gp",
			"3gpp",
			"aac",
			"amr",
			"au",
			"awb",
			"m4a",
			"m4p",
			"mid",
			"midi",
			"mp3",
			"mp4",
			"mpeg",
			"smf",
			"wav",
			"xmf"
	};

	private static String []audioMimeSubtypes=
	{
			"3gpp",
			"3gpp",
			"aac",
			"amr",
			"basic",
			"amr-wb",
			"aac",
			"aac",
			"midi",
			"midi",
			"mp3",
			"mp4",
			"mpeg",
			"sp-midi",
			"x-wav",
			"mobile-xmf"
	};

	private static String []videoExtensions=
	{
			"3gp",
			"3gpp",
			"mp4"
	};

	private static String []videoMimeSubtypes=
	{
			"3gpp",
			"3gpp",
			"mp4"
	};

	private FolderBrowserListener listener=null;
	private FolderReader folderReader=null;
	private String currentPath=null;
	/**
	 * Current listing: dir entries end with the file separator, file entries are names relative to
	 * currentPath. Item indexes count dirs first, then files.
	 */
	private ObjectList dirs=null, files=null;
	private ImageCache cache=null;
	private int depth=0, savedDepth=0, fileType=FILETYPE_UNKNOWN;
	/**
	 * One flag per file, set once its embedded thumbnail has been tried; rebuilt whenever files is
	 * replaced.
	 */
	private boolean[] thumbLoaded=null;
	/**
	 * 0 while browsing normally, 1 while the default media folder read is pending, 2 while the
	 * memory card retry is pending.
	 */
	private int state=0;

	private static String fileSeparator=System.getProperty("file.separator");
	private static Hashtable extensionTypes=null;
	private static ObjectComparer sorter=null;
	private static Image[] placeholderIcons=null;
	private static Hashtable rootNames=null;

	public FileBrowser(FolderBrowserListener folderListener, ImageCache repository)
	{
		listener=folderListener;
		cache=repository;
		folderReader=new FolderReader(this);
	}

	private static String resolveRootName(String path)
	{
		if(path.equals("file:///C:/"))
		{
			return StringTable.getString(125);
		}

		String name=(String)rootNames.get(path);
		if(name==null)
		{
			path=stripSeparator(path);
			if(path.startsWith("file:///"))
				path=path.substring("file:///".length());

			String dirName=null;
			try
			{
				dirName=System.getProperty("com.nokia.dir.name:"+path);
			}
			catch(Throwable t)
			{
			}
			return dirName;
		}
		else
		{
			String raw=System.getProperty(name);
			if(raw==null)
				return null;

			int count=0;
			int seps[]=new int[10];
			// Only the first ten slashes are recorded, so a value with more than ten falls to the
			// leading-slash branch.
			for(int i=0; i<raw.length() && count<seps.length; i++)
			{
				if(raw.charAt(i)=='/')
				{
					seps[count]=i;
					count++;
				}
			}

			if(count==3)
			{
				return raw.substring(seps[1]+1, seps[2]);
			}
			else
			{
				return raw.startsWith("/")? raw.substring(1): raw;
			}
		}
	}

	/**
	 * Safe to call repeatedly; every call rebuilds the static tables from the current system
	 * properties.
	 */
	public static void loadResources()
	{
		Log.trace();

		fileSeparator=System.getProperty("file.separator");

		String[] dirProperties={
				"fileconn.dir.photos",
				"fileconn.dir.videos",
				"fileconn.dir.graphics",
				"fileconn.dir.tones",
				"fileconn.dir.music",
				"fileconn.dir.recordings",
				"fileconn.dir.private",
				"fileconn.dir.memorycard",
				"fileconn.dir.gallery",
				"fileconn.dir.themes",
				"fileconn.dir.received"
		};
		rootNames=new Hashtable(dirProperties.length);
		String path;
		// Maps each folder URL the platform reports to the name of its label property, e.g. the
		// "fileconn.dir.photos" path maps to "fileconn.dir.photos.name"; absent properties are
		// skipped.
		for(int i=0; i<dirProperties.length; i++)
		{
			path=System.getProperty(dirProperties[i]);
			if(path!=null)
				rootNames.put(path, dirProperties[i]+".name");
		}
		
		sorter=new DescendingComparator();

		buildExtensionTable();
		try
		{
			// Ordered by kind code, so getIconFor can index this array by getFileKind.
			placeholderIcons=new Image[] {
					Image.createImage("/Corrupted_image.png"),
					Image.createImage("/Tone.png"),
					Image.createImage("/Video.png"),
					Image.createImage("/Corrupted_file.png") };
		}
		catch(IOException e)
		{
			// A missing icon surfaces as an Error rather than an IOException.
			throw new NoClassDefFoundError("Required image not found");
		}
		Log.trace();
	}

	public final int getFileType()
	{
		return fileType;
	}

	/**
	 * Resets navigation and starts the first listing. With showRoots, or for an unknown kind,
	 * roots are listed synchronously in state 0. Otherwise state 1 marks an asynchronous read of
	 * the kind's default folder, capped at DEFAULT_MAX_FILECOUNT files.
	 */
	public final void init(int initFileType, boolean showRoots)
	{
		("=> FileBrowser.init - filetype: "+filetypeNames[initFileType]).toString();// XXX DEBUG
		Log.trace();

		loadResources();
		depth=0;
		savedDepth=0;
		fileType=initFileType;
		if(showRoots)
		{
			state=0;
			currentPath="file:///";
			loadRoots();
		}
		else
		{
			state=1;
			System.getProperty("fileconn.dir.memorycard");
			switch(fileType)
			{
			case FILETYPE_IMAGE:
				currentPath=MediaPaths.getPhotosDir();
				requestFolderContents(DEFAULT_MAX_FILECOUNT);
				break;
			case FILETYPE_AUDIO:
				currentPath=MediaPaths.getRecordingsDir();
				requestFolderContents(DEFAULT_MAX_FILECOUNT);
				break;
			case FILETYPE_VIDEO:
				currentPath=MediaPaths.getVideosDir();
				requestFolderContents(DEFAULT_MAX_FILECOUNT);
				break;
			default:
				// An unknown kind is normalised so FolderReader keeps files of every kind.
				state=0;
				fileType=FILETYPE_UNKNOWN;
				currentPath="file:///";
				loadRoots();
				break;
			}
		}
		Log.trace();
	}

	private static final void buildExtensionTable()
	{
		extensionTypes=new Hashtable(imageExtensions.length+
				audioExtensions.length+
				videoExtensions.length);

		final Integer imageType=new Integer(FILETYPE_IMAGE),
				audioType=new Integer(FILETYPE_AUDIO),
				videoType=new Integer(FILETYPE_VIDEO);

		// Later puts overwrite earlier ones, so loading video after audio makes "3gp", "3gpp" and
		// "mp4" map to FILETYPE_VIDEO.
		for(int i=0; i<audioExtensions.length; i++)
		{
			extensionTypes.put(audioExtensions[i], audioType);
		}
		for(int i=0; i<videoExtensions.length; i++)
		{
			extensionTypes.put(videoExtensions[i], videoType);
		}
		for(int i=0; i<imageExtensions.length; i++)
		{
			extensionTypes.put(imageExtensions[i], imageType);
		}
	}

	/**
	 * Returns null for directories and out-of-range indexes. A cached thumbnail is rescaled first.
	 * Otherwise the file's EXIF thumbnail is tried once per file and cached on success; on failure
	 * and on later calls, the placeholder for the file's kind is scaled.
	 */
	public final Image getItemIcon(int item, boolean thumbOnly, int iconSize)
	{
		if(item>=dirs.size() && item<getItemCount())
		{
			// E.g. with 3 dirs, item 5 is files index 2.
			int i=item-dirs.size();
			String filename=currentPath+(String)files.get(i);
			if(cache.contains(filename))
				return loadThumbnail(filename, iconSize);

			Image img=null;
			if(!thumbLoaded[i])
			{
				thumbLoaded[i]=true;
				byte[] thumb=null;
				try
				{
					thumb=ExifThumbnailReader.readThumbnail(filename);
					if(thumb!=null)
					{
						img=ConvBEBReader.scaleImage(
								Image.createImage(thumb, 0, thumb.length),
								iconSize, iconSize,
								2);

						cache.put(filename, thumb);
					}
				}
				catch(OutOfMemoryError e)
				{
					Log.trace();// XXX DEBUG
					img=null;
					thumbLoaded=null;
					cache.clear();
					System.gc();
					thumbLoaded=new boolean[files.size()];
				}
				catch(Throwable t)
				{
				}

				if(img==null)
				{
					img=ConvBEBReader.scaleImage(getIconFor(filename),
							iconSize, iconSize,
							2);
				}
			}
			else
			{
				img=ConvBEBReader.scaleImage(getIconFor(filename),
						iconSize, iconSize,
						2);
			}
			return img;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the whole string when no separator is found, since lastIndexOf gives -1.
	 */
	public static final String getBaseName(String fileUrl)
	{
		return fileUrl.substring(fileUrl.lastIndexOf(fileSeparator.charAt(0))+1);
	}

	private static String getExtension(String name)
	{
		int dot;
		String ext="";
		// A dot at index 0 is not an extension, so ".hidden" gives "" while "a.JPG" gives "JPG".
		if(name!=null && (dot=name.lastIndexOf('.'))>0)
		{
			ext=name.substring(dot+1);
		}
		return ext;
	}

	public static final int getFileKind(String filename)
	{
		// Stays FILETYPE_UNKNOWN until loadResources has built the table.
		int type=FILETYPE_UNKNOWN;
		Object kind;
		if(extensionTypes!=null)
		{
			String ext=getExtension(filename).toLowerCase();
			if((kind=extensionTypes.get(ext))!=null)
				type=((Integer)kind).intValue();
		}
		return type;
	}

	public static Image getIconFor(String filename)
	{
		return placeholderIcons[getFileKind(filename)];
	}

	public static final String getMimeType(String filename)
	{
		("=> FileBrowser.getMimeType - filename: "+filename).toString();// XXX DEBUG
		Log.trace();

		String mime;
		String ext=getExtension(filename);

		// The kind chooses the prefix and extension table, then matchMime finds the subtype, e.g.
		// "song.M4A" gives audio and then "audio/aac", while "clip.3gp" maps to video and gives
		// "video/3gpp".
		switch(getFileKind(filename))
		{
		case FILETYPE_IMAGE:
			mime=matchMime(ext, mimePrefixes[FILETYPE_IMAGE],
					imageExtensions, imageMimeSubtypes);
			break;
		case FILETYPE_AUDIO:
			mime=matchMime(ext, mimePrefixes[FILETYPE_AUDIO],
					audioExtensions, audioMimeSubtypes);
			break;
		case FILETYPE_VIDEO:
			mime=matchMime(ext, mimePrefixes[FILETYPE_VIDEO],
					videoExtensions, videoMimeSubtypes);
			break;
		default:
			mime=mimePrefixes[FILETYPE_UNKNOWN];
			break;
		}

		("<= FileBrowser.getMimeType - return mime: "+mime).toString();// XXX DEBUG
		Log.trace();

		return mime;
	}

	private static final String matchMime(String ext, String prefix,
			String[] subExts, String[] subTypes)
	{
		// Case-insensitive linear search; the first matching extension wins.
		for(int i=0; i<subExts.length; i++)
		{
			if(subExts[i].equalsIgnoreCase(ext))
			{
				return prefix+subTypes[i];
			}
		}
		return mimePrefixes[(FILETYPE_UNKNOWN)];
	}

	/**
	 * Decodes bytes stored by getItemIcon and scales them to maxSize; an IOException yields null.
	 */
	private Image loadThumbnail(String filename, int maxSize)
	{
		try
		{
			byte[] data=cache.get(filename);
			return ConvBEBReader.scaleImage(
					Image.createImage(data, 0, data.length),
					maxSize, maxSize,
					2);
		}
		catch(IOException e)
		{
		}
		return null;
	}

	public final int getItemCount()
	{
		return dirs.size()+files.size();
	}

	public final int getFileCount()
	{
		return files.size();
	}

	public final int getDirCount()
	{
		return dirs.size();
	}

	public final void enterDir(int item)
	{
		if(item>=dirs.size())
			return;

		String dirName=dirs.get(item).toString();
		currentPath+=dirName.substring(0, dirName.length()-1)+fileSeparator;
		depth++;

		requestFolderContents(NO_MAX_FILECOUNT);
	}

	public final void goUp()
	{
		if(depth==0)
			return;

		// savedDepth above depth tells onFolderReady the move was upward, so it reports
		// onFolderLeft.
		savedDepth=depth;

		int separator=currentPath.lastIndexOf(fileSeparator.charAt(0), currentPath.length()-3);
		currentPath=currentPath.substring(0, separator+1);
		depth--;
		// Back at the top, roots are listed directly and the listener is told here, because no
		// read result will arrive.
		if(depth==0)
		{
			loadRoots();
			listener.onFolderLeft();
		}
		else
		{
			readFolderContents(NO_MAX_FILECOUNT);
		}
	}

	/**
	 * Fills dirs with the roots and leaves files empty; callers set currentPath and state.
	 */
	private void loadRoots()
	{
		dirs=new ObjectList(this, 20);
		files=new ObjectList(this, 20);

		Enumeration roots=FileSystemRegistry.listRoots();

		while(roots.hasMoreElements())
		{
			dirs.add((String)roots.nextElement());
		}
		thumbLoaded=new boolean[files.size()];
		depth=0;
		savedDepth=0;
	}

	/**
	 * Blocks until the listing is done and onFolderReady has run on this thread.
	 */
	private void readFolderContents(int maxFileCount)
	{
		("=> FileBrowser.setContents - max file count: "+maxFileCount).toString();// XXX DEBUG
		Log.trace();

		folderReader.runNow(maxFileCount);
		Log.trace();
	}

	/**
	 * Returns at once; onFolderReady later runs on the worker thread.
	 */
	private void requestFolderContents(int maxFileCount)
	{
		("=> FileBrowser.setContentsAsync - max file count: "+maxFileCount).toString();// XXX DEBUG
		Log.trace();

		folderReader.startAsync(maxFileCount);
		Log.trace();
	}

	private static String stripSeparator(String name)
	{
		if(name.endsWith(fileSeparator))
		{
			return name.substring(0, name.length()-fileSeparator.length());
		}
		else
		{
			return name;
		}
	}

	public final String[] getFileNames()
	{
		String[] names=new String[files.size()];
		files.copyTo(names);
		return names;
	}

	/**
	 * item is an index into files, not an item index.
	 */
	public final String getFilePath(int item)
	{
		return currentPath+files.get(item).toString();
	}

	public final long getFileSize(int item)
	{
		// Gives -1 when the file cannot be opened or sized and -2 for a negative index.
		long bytes=-1;
		if(item>=0)
		{
			String filename=files.get(item).toString();
			FileConnection fc=null;
			try
			{
				fc=(FileConnection)Connector.open(
						ObjectList.urlEncodePath(currentPath+filename),
						Connector.READ);
				bytes=fc.fileSize();
			}
			catch(IOException e)
			{
			}
			catch(SecurityException ss)
			{
			}
			finally
			{
				if(fc!=null)
				{
					try
					{
						fc.close();
					}
					catch(Throwable t)
					{
					}
				}
			}
		}
		else
		{
			bytes=-2;
		}
		return bytes;
	}

	/**
	 * Builds names in item order. Directories come first, using resolved labels where known and
	 * otherwise losing their trailing separator, then files are copied from the backing array.
	 */
	public final String[] getAllNames()
	{
		Log.trace();

		String[] names=new String[getItemCount()];

		String[] dirNames=new String[dirs.size()];
		dirs.copyTo(dirNames);
		for(int i=0; i<dirNames.length; i++)
		{
			String resolved=resolveRootName(currentPath+dirNames[i]);
			if(resolved!=null)
			{
				dirNames[i]=resolved;
			}
			else
			{
				dirNames[i]=stripSeparator(dirNames[i]);
			}
		}

		System.arraycopy(dirNames, 0, names, 0, dirs.size());
		System.arraycopy(files.elements, 0, names, dirs.size(), files.size());

		Log.trace();
		return names;
	}
	
	public final int getDepth()
	{
		return depth;
	}

	public final Image[] getIcons(int iconSize)
	{
		Image[] icons=new Image[files.size()];
		for(int i=0; i<files.size(); i++)
		{
			// Item indexes are offset by dirs.size() so getItemIcon treats each one as a file.
			icons[i]=getItemIcon(dirs.size()+i, true, iconSize);
		}

		return icons;
	}

	public final String toString()
	{
		String s="PATH: "+currentPath+"\n";
		for(int i=0; i<dirs.size(); i++)
		{
			s+="DIR: "+dirs.get(i)+"\n";
		}
		for(int i=0; i<files.size(); i++)
		{
			s+="FILE: "+files.get(i)+"\n";
		}
		return s;
	}

	/**
	 * Every result replaces the lists. On status 0: state 1 means the default media folder was
	 * read, and if it is empty with a memory card present, one retry on the card runs in state 2.
	 * State 2 ends that retry. Other states are normal browsing. Any other status resets state and
	 * calls onFolderReadFailed.
	 */
	static void onFolderReady(
			FileBrowser browser,
			int status, ObjectList dirs, ObjectList files)
	{
		("=> FileBrowser.folderContentsReady - status["+status+"] state["+browser.state+"]").toString();// XXX DEBUG
		Log.trace();

		browser.dirs=dirs;
		browser.files=files;
		// Thumbnail flags are rebuilt to match the new file list.
		browser.thumbLoaded=new boolean[browser.files.size()];

		if(status==0)
		{
			switch(browser.state)
			{
				case 1:
					Log.trace();// XXX DEBUG
					Log.trace();

					browser.state=2;

					boolean started=false;
					String memoryCard=System.getProperty("fileconn.dir.memorycard");

					// E.g. an image read that found 0 files, with a memory card reported, retries
					// on the card's photo path.
					if(browser.files.isEmpty() && memoryCard!=null)
					{
						started=true;
						switch(browser.fileType)
						{
							case FILETYPE_IMAGE:
								browser.currentPath=MediaPaths.getPhotoPath(memoryCard);
								break;
							case FILETYPE_AUDIO:
								browser.currentPath=MediaPaths.getRecordingPath(memoryCard);
								break;
							case FILETYPE_VIDEO:
								browser.currentPath=MediaPaths.getVideoPath(memoryCard);
								break;
							default:
								started=false;
						}
					}

					if(started)
					{
						browser.requestFolderContents(DEFAULT_MAX_FILECOUNT);
					}

					("<= FileBrowser.retryInit - retry started(?): "+started).toString();// XXX DEBUG
					Log.trace();

					// With no retry the default folder result stands and is reported now.
					if(!started)
					{
						browser.state=0;
						browser.listener.onDefaultFolderRead();
					}
					break;
				case 2:
					Log.trace();// XXX DEBUG

					browser.state=0;
					browser.listener.onDefaultFolderRead();
					break;
				default:
					// Near the top, a folder matching the gallery property or named
					// "predefgallery/" is passed through. Moving up continues upward and moving
					// down enters it, and the listener hears only after the next read.
					boolean gallery=false;
					if(browser.depth<2)
					{
						String predefined=System.getProperty("fileconn.dir.gallery");
						if(predefined==null)
							predefined="";

						for(int i=0; i<browser.dirs.size(); i++)
						{
							String dirName=(String)browser.dirs.get(i);
							String wholePath=browser.currentPath+dirName;
							if(wholePath.equals(predefined)
									|| dirName.equals("predefgallery/"))
							{
								gallery=true;
								if(browser.savedDepth>browser.depth)
								{
									browser.goUp();
								}
								else
								{
									browser.enterDir(i);
								}
								break;
							}
						}
					}

					if(!gallery)
					{
						if(browser.savedDepth>browser.depth)
							browser.listener.onFolderLeft();
						else
							browser.listener.onFolderEntered();
					}
			}
		}
		else
		{
			browser.state=0;
			browser.listener.onFolderReadFailed();
		}
		Log.trace();
	}

	/**
	 * Package-level accessors let FolderReader read browser state and the static sorter.
	 */
	static String getCurrentPath(FileBrowser browser)
	{
		return browser.currentPath;
	}

	static String getFileSeparator()
	{
		return fileSeparator;
	}

	static int getFileTypeOf(FileBrowser browser)
	{
		return browser.fileType;
	}

	static ObjectComparer getSorter()
	{
		return sorter;
	}
}

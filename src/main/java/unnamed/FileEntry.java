package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * One file of an upload: its path, upload status, size and the draft it belongs to. The static
 * methods build the screens the controller shows.
 */
public class FileEntry {
	public String path;
	public int status;
	public long size;

	public UploadDraft draft;

	public FileEntry() {
	}

	/**
	 * Builds a new three-entry row on each call. replicateRows then shares that one row across
	 * every row of the popup menu.
	 */
	private static String[] popupSoftKeys() {
		String[] row = new String[3];
		row[0] = "";
		row[1] = StringTable.get(10);
		row[2] = StringTable.get(0);
		return row;
	}

	/**
	 * Size stays 0 when the file is missing or the open fails with IOException. Only an invalid
	 * path surfaces, rethrown with the path in quotes.
	 */
	public FileEntry(String path, UploadDraft draft) {
		this.size = 0;
		this.path = path;
		this.status = 3;
		this.draft = draft;
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector
					.open(ObjectList.urlEncodePath(this.path),
							Connector.READ);
			if (fc.exists()) {
				size = fc.fileSize();
			}
		} catch (IOException e) {
		} catch (IllegalArgumentException e2) {
			throw new IllegalArgumentException('\'' + path + '\'');
		} finally {
			if (fc != null) {
				try {
					fc.close();
				} catch (Throwable th) {
				}
			}
		}
	}

	/**
	 * Reads the layout written by toBytes: an int byte count, that many path bytes in the platform
	 * default charset, an int status and a long size. A missing file or any read failure escapes,
	 * IOException included, unchecked through sneakyThrow.
	 */
	public FileEntry(byte[] data) {
		try {
			byte[] pathData;
			int len;
			this.size = 0;
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			FileConnection fc = null;
			try {
				len = dis.readInt();
				pathData = ObjectList.readFully(dis, len);
				this.path = new String(pathData);
				this.status = dis.readInt();
				this.size = dis.readLong();
				fc = (FileConnection) Connector.open(
						ObjectList.urlEncodePath(this.path), Connector.READ);
				// The file is opened only to check that it exists. The stored size is kept as
				// read, even if the file has changed since.
				if (!fc.exists()) {
					throw new IllegalArgumentException("File doesn't exist!");
				}
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					bais.close();
				} catch (Throwable th) {
				}
				try {
					dis.close();
				} catch (Throwable th2) {
				}
				if (fc != null) {
					try {
						fc.close();
					} catch (Throwable th3) {
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * The layout must stay in step with the byte[] constructor. Changing a field's order or width
	 * breaks data saved earlier.
	 */
	public byte[] toBytes() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// Uses the same default charset that the byte[] constructor decodes with. Paths do not
			// round-trip if the two sides differ.
			byte[] pathData = this.path.getBytes();
			try {
				dos.writeInt(pathData.length);
				dos.write(pathData);
				// A status of 0 is stored as 3, the same default the path constructor sets.
				int storedStatus = this.status;
				if (storedStatus == 0) {
					storedStatus = 3;
				}
				dos.writeInt(storedStatus);
				dos.writeLong(this.size);
				return baos.toByteArray();
			} catch (IOException e) {
				throw e;
			} finally {
				try {
					baos.close();
				} catch (Throwable th3) {
				}
				try {
					dos.close();
				} catch (Throwable th4) {
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast is unchecked and erased, so the throwable is thrown as is. The declared
		// RuntimeException return lets call sites write "throw sneakyThrow(t)" so the compiler
		// sees the path end.
		throw (T) thrown;
	}

	public static SelectionMenu createList(String[] rows,
			MenuListener listener, int selectedIndex, String[] softKeys) {
		return new SelectionMenu(rows, listener, null, null, null, selectedIndex, false,
				null, null, null, -1, null, -1, replicateRows(softKeys, rows.length),
				null, null, false, -1, false, (byte) 0);
	}

	public static SelectionMenu createListWithOptions(String[] rows,
			MenuListener listener, String[] options, OptionsMenuListener optionsMenu,
			int selectedIndex, String[] softKeys) {
		int len = rows.length;
		String[][] rowOptions = replicateRows(options, len);
		return new SelectionMenu(rows, listener, rowOptions, optionsMenu, null, selectedIndex,
				false, null, null, null, -1, null, -1,
				replicateRows(softKeys, len), null, null, false, -1, false,
				(byte) 0);
	}

	public static SelectionMenu createListWithIcons(String[] rows,
			MenuListener listener, String[] options, OptionsMenuListener optionsMenu,
			int selectedIndex, String[] softKeys, Image[] rightIcons) {
		int len = rows.length;
		String[][] rowOptions = replicateRows(options, len);
		return new SelectionMenu(rows, listener, rowOptions, optionsMenu, null, selectedIndex,
				false, null, null, null, -1, null, -1,
				replicateRows(softKeys, len), null, rightIcons, false, -1, false,
				(byte) 0);
	}

	public static SelectionMenu createTwoLineList(String[] rows,
			String[] subrows, MenuListener listener, String[] options,
			OptionsMenuListener optionsMenu, int selectedIndex, String[] softKeys) {
		int len = rows.length;
		String[][] rowOptions = replicateRows(options, len);
		return new SelectionMenu(rows, listener, rowOptions, optionsMenu, null, selectedIndex,
				false, subrows, null, null, -1, null, -1,
				replicateRows(softKeys, len), null, null, false, -1, false,
				(byte) 0);
	}

	/**
	 * The button goes on row 2 whatever buttonRow is.
	 */
	public static SelectionMenu createButtonList(String[] rows,
			String[] subrows, MenuListener listener, Image normalButton,
			Image selectedButton, int buttonRow, String[] softKeys, int selectedIndex, boolean skipButton) {
		return new SelectionMenu(rows, listener, null, null, null, selectedIndex, false,
				subrows, normalButton, selectedButton, 2, null, -1,
				replicateRows(softKeys, rows.length), null, null, false, -1, skipButton,
				(byte) 0);
	}

	/**
	 * The button and the centre image go on row 4 whatever buttonRow and centerRow are.
	 */
	public static SelectionMenu createButtonListWithImage(String[] rows,
			String[] subrows, MenuListener listener, Image normalButton,
			Image selectedButton, int buttonRow, Image centerImage, int centerRow,
			String[] softKeys, int selectedIndex, boolean skipButton) {
		String[][] footer = null;
		// Without soft keys the list gets no per-row labels rather than a null-filled table.
		if (softKeys != null) {
			footer = replicateRows(softKeys, rows.length);
		}
		return new SelectionMenu(rows, listener, null, null, null, selectedIndex,
				false, subrows, normalButton, selectedButton, 4, centerImage, 4, footer,
				null, null, false, -1, skipButton, (byte) 0);
	}

	/**
	 * The button goes on row 2 whatever buttonRow is; drawBorder is not passed on.
	 */
	public static SelectionMenu createButtonListWithIcons(String[] rows,
			String[] subrows, MenuListener listener, Image normalButton, Image selectedButton,
			int buttonRow, String[][] softKeys, int selectedIndex, Image[] rightIcons,
			boolean skipButton, boolean drawBorder) {
		// Each row needs one soft key row. A mismatch yields null instead of a list, so callers
		// must check.
		if (softKeys.length != rows.length) {
			return null;
		}
		return new SelectionMenu(rows, listener, null, null,
				null, selectedIndex, false, subrows, normalButton, selectedButton, 2, null, -1,
				softKeys, null, rightIcons, false, -1, skipButton);
	}

	public static SelectionMenu createFollowingList(String[] rows,
			String[] subrows, MenuListener listener, int selectedIndex,
			String[][] softKeys, Image[] leftIcons) {
		return new SelectionMenu(rows, listener, null, null, null,
				selectedIndex, false, subrows, null, null, -1, null, -1, softKeys,
				leftIcons, true, -1, false);
	}

	public static SelectionMenu createTwoLineListWithIcons(String[] rows,
			String[] subrows, MenuListener listener, String[][] options,
			OptionsMenuListener optionsMenu, int selectedIndex, String[][] softKeys,
			Image[] rightIcons) {
		return new SelectionMenu(rows, listener, options, optionsMenu, null,
				selectedIndex, false, subrows, null, null, -1, null, -1,
				softKeys, null, rightIcons, true, -1, false, (byte) 0);
	}

	/**
	 * The button goes on row 4, the neck is 2 and wrap2blines 3, whatever buttonRow, neck and
	 * wrap2blines are.
	 */
	public static SelectionMenu createWrappedButtonList(String[] rows,
			MenuListener listener, Image normalButton, Image selectedButton, int buttonRow, int selectedIndex,
			String[][] softKeys, Image[] leftIcons, int neck, boolean skipButton,
			int wrap2blines) {
		return new SelectionMenu(rows, listener, null, null, null,
				selectedIndex, false, null, normalButton, selectedButton, 4, null, -1, softKeys, leftIcons,
				null, false, 2, skipButton, 3);
	}

	public static ImageListCanvas createImageList(Image[] images, String[] softKeys,
			MenuListener listener, String title, String[] options,
			OptionsMenuListener optionsMenu, SelectionMenu menu, int selectedIndex,
			String subtitle) {
		boolean listActive = false;
		int idx = 0;
		// indices of 10000 and above leave the list inactive at the first entry
		if (selectedIndex < 10000) {
			// Clamps to the valid range, for example 7 with 3 images gives 2 and -5 gives 0. With
			// no images the min gives -1 and the max lifts it back to 0.
			idx = Math.max(Math.min(selectedIndex, images.length - 1), 0);
			listActive = true;
		}
		ImageListCanvas imageList = new ImageListCanvas(title, images, softKeys,
				listener, options, optionsMenu, idx, subtitle);
		menu.setParent(imageList);
		// The menu starts below the list's top area. For example, itemWidth 40 and titleHeight 20
		// give 66, plus fontHeight when a subtitle is shown.
		int menuTop = imageList.itemWidth + imageList.titleHeight + 6;
		if (imageList.subtitle != null) {
			menuTop += imageList.fontHeight;
		}
		menu.scrollTo(menuTop);
		imageList.setMenu(menu);
		// Exactly one of the two takes input: the list when an index was given, the menu
		// otherwise.
		menu.setEnabled(!listActive);
		imageList.setEnabled(listActive);
		menu.listener = imageList.rowHandler;
		return imageList;
	}

	public static SelectList createSelectList(String[] items,
			MenuListener listener, String[][] options,
			OptionsMenuListener optionsMenu, int selectedIndex, String[][] softKeys) {
		return new SelectList(null, items, listener, options,
				optionsMenu, selectedIndex, softKeys, null);
	}

	/**
	 * The first item is selected and no right images are shown, whatever selectedIndex and
	 * rightImages are.
	 */
	public static SelectList createTitledList(String[] items,
			MenuListener listener, int selectedIndex, String[] softKeys, Object title,
			Image[] rightImages) {
		return new SelectList(title, items, listener, null, null, 0,
				replicateRows(softKeys, items.length), null);
	}

	/**
	 * x and measurements are not passed on; the list always adds the measurements.
	 */
	public static SelectList createGroupedList(String[] items,
			MenuListener listener, int selectedIndex, String[] softKeys, Object title,
			Image[] rightImages, int x, boolean measurements) {
		return new SelectList(title, items, listener, null, null, selectedIndex,
				replicateRows(softKeys, items.length), rightImages, true);
	}

	public static BrowseView createThumbnailView(Image[] images, String[] leftTitles,
			String[] rightTitles, String[][] softKeys, MenuListener listener,
			String title, String[] options, int selectedIndex, OptionsMenuListener optionsMenu) {
		return new BrowseView(title, images, leftTitles, rightTitles, softKeys,
				listener, options, optionsMenu, selectedIndex, null, null, null,
				null, null);
	}

	public static ImageCanvas createImageView(Image image, String[] softKeys,
			MenuListener listener, String title, String[] options,
			OptionsMenuListener optionsMenu) {
		return new ImageCanvas(title, image, softKeys, options, optionsMenu, listener,
				-1.0, -1.0);
	}

	/**
	 * Same as createTitledList.
	 */
	public static SelectList createTermsList(String[] items,
			MenuListener listener, int selectedIndex, String[] softKeys, Object title,
			Image[] rightImages) {
		return new SelectList(title, items, listener, null, null, 0,
				replicateRows(softKeys, items.length), null);
	}

	public static ItemMenu createItemMenu(String title, Image icon,
			String[] items, MenuListener listener, OptionsMenuListener optionsMenu,
			SelectList list) {
		// The list's rows start below the menu's title and menu heights, so the menu must exist
		// before shiftOffsets. The list starts enabled and the menu disabled, and the list's
		// listener becomes the menu's default handler.
		ItemMenu itemMenu = new ItemMenu(title, icon, items, listener, optionsMenu);
		list.setParent(itemMenu);
		list.shiftOffsets(itemMenu.titleHeight + itemMenu.menuHeight);
		itemMenu.setSubScreen(list);
		list.setEnabled(true);
		itemMenu.setEnabled(false);
		list.listener = itemMenu.rowHandler;
		return itemMenu;
	}

	public static BaseCanvas createSpinner(BaseCanvas parent, boolean showCancel) {
		LoadingSpinner spinner = new LoadingSpinner(showCancel);
		spinner.setParent(parent);
		return spinner;
	}

	/**
	 * Rows get the popup soft keys and the given canvas as parent. The column argument is not
	 * passed to the menu.
	 */
	public static SelectionMenu createPopupMenu(String[] rows,
			MenuListener listener, BaseCanvas parent, int column) {
		SelectionMenu menu = new SelectionMenu(rows, listener, null, null,
				null, 0, true, null, null, null, -1, null, -1,
				replicateRows(popupSoftKeys(), rows.length), null, null,
				false, -1, false, (byte) 0);
		menu.setParent(parent);
		return menu;
	}

	public static SelectionMenu createPopupMenu(String[] rows,
			MenuListener listener, BaseCanvas parent) {
		SelectionMenu menu = new SelectionMenu(rows, listener, null, null,
				null, 0, true, null, null, null, -1, null, -1,
				replicateRows(popupSoftKeys(), rows.length), null, null,
				false, -1, false, (byte) 0);
		menu.setParent(parent);
		return menu;
	}

	/**
	 * Every row is the same array instance, so editing one row edits them all. A count of 0 still
	 * yields one row, and a null row yields null.
	 */
	public static String[][] replicateRows(String[] row, int count) {
		String[][] options;
		if (row == null) {
			return null;
		}
		int rep = count == 0 ? 1 : count;
		options = new String[rep][];
		for (int i = 0; i < rep; i++) {
			options[i] = row;
		}
		return options;
	}

	/**
	 * Unlike replicateRows, a count of 0 yields the single emptyRow, or null when that is also
	 * null.
	 */
	public static String[][] replicateRowsOr(String[] row, int count,
			String[] emptyRow) {
		String[][] options;
		if (row == null) {
			return null;
		}
		if (count == 0) {
			if (emptyRow == null) {
				return null;
			}
			options = new String[][] { emptyRow };
		} else {
			options = new String[count][];
			for (int i = 0; i < count; i++) {
				options[i] = row;
			}
		}
		return options;
	}
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class FileEntry {
	public String path;
	public int mode;
	public long size;

	public CachedPage store;

	public FileEntry() {
	}

	/**
	 * Builds a new three-entry row on each call. replicateRows then shares that one row across
	 * every title of the form.
	 */
	private static String[] defaultLabels() {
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
	public FileEntry(String path2, CachedPage page) {
		this.size = 0;
		this.path = path2;
		this.mode = 3;
		this.store = page;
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
			throw new IllegalArgumentException('\'' + path2 + '\'');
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
	 * default charset, an int mode and a long size. A missing file or any read failure escapes,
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
				this.mode = dis.readInt();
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
				// A mode of 0 is stored as 3, the same default the path constructor sets.
				int realMode = this.mode;
				if (realMode == 0) {
					realMode = 3;
				}
				dos.writeInt(realMode);
				dos.writeLong(this.size);
				byte[] data = baos.toByteArray();
				return data;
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

	public static SelectionMenu createForm(String[] titles,
			IconSource texture, int x, String[] icons) {
		int num = titles.length;
		return new SelectionMenu(titles, texture, null, null, null, x, false,
				null, null, null, -1, null, -1, replicateRows(icons, num),
				null, null, false, -1, false, (byte) 0);
	}

	public static SelectionMenu createFormWithOptions(String[] titles,
			IconSource texture, String[] optionLabels, Controllable adapter,
			int x, String[] icons) {
		int len = titles.length;
		String[][] labels = replicateRows(optionLabels, len);
		return new SelectionMenu(titles, texture, labels, adapter, null, x,
				false, null, null, null, -1, null, -1,
				replicateRows(icons, len), null, null, false, -1, false,
				(byte) 0);
	}

	public static SelectionMenu createFormWithImages(String[] titles,
			IconSource texture, String[] optionLabels, Controllable adapter,
			int x, String[] icons, Image[] imgs) {
		int len = titles.length;
		String[][] labels = replicateRows(optionLabels, len);
		return new SelectionMenu(titles, texture, labels, adapter, null, x,
				false, null, null, null, -1, null, -1,
				replicateRows(icons, len), null, imgs, false, -1, false,
				(byte) 0);
	}

	public static SelectionMenu createFormWithHeaders(String[] titles,
			String[] headers, IconSource texture, String[] optionLabels,
			Controllable adapter, int x, String[] icons) {
		int len = titles.length;
		String[][] labels = replicateRows(optionLabels, len);
		return new SelectionMenu(titles, texture, labels, adapter, null, x,
				false, headers, null, null, -1, null, -1,
				replicateRows(icons, len), null, null, false, -1, false,
				(byte) 0);
	}

	public static SelectionMenu createImageForm(String[] names,
			String[] headers, IconSource texture, Image previewImg,
			Image fullscreenImg, int x, String[] icons, int layout, boolean x2) {
		int cols = layout;
		return new SelectionMenu(names, texture, null, null, null, cols, false,
				headers, previewImg, fullscreenImg, 2, null, -1,
				replicateRows(icons, names.length), null, null, false, -1, x2,
				(byte) 0);
	}

	public static SelectionMenu createImageFormWithCells(String[] names,
			String[] headers, IconSource texture, Image highlightImg,
			Image fadeImg, int titleScroll, Image cursorImg, int cursorPos,
			String[] icons, int cellWidth, boolean selectedFlag) {
		String[][] cols = null;
		// Without icons the form gets no per-row labels rather than a null-filled table.
		if (icons != null) {
			cols = replicateRows(icons, names.length);
		}
		return new SelectionMenu(names, texture, null, null, null, cellWidth,
				false, headers, highlightImg, fadeImg, 4, cursorImg, 4, cols,
				null, null, false, -1, selectedFlag, (byte) 0);
	}

	public static SelectionMenu createGridForm(String[] labels,
			String[] headers, IconSource listener, Image bg, Image header,
			int cols, String[][] cells, int highlightCol, Image[] images,
			boolean showLabels, boolean drawBorder) {
		// Each label needs one cell row. A mismatch yields null instead of a form, so callers must
		// check.
		if (cells.length != labels.length) {
			return null;
		}
		SelectionMenu value = new SelectionMenu(labels, listener, null, null,
				null, highlightCol, false, headers, bg, header, 2, null, -1,
				cells, null, images, false, -1, showLabels);
		return value;
	}

	public static SelectionMenu createTableForm(String[] rowLabels,
			String[] headers, IconSource listener, int titleScroll,
			String[][] cells, Image[] images) {
		return new SelectionMenu(rowLabels, listener, null, null, null,
				titleScroll, false, headers, null, null, -1, null, -1, cells,
				images, true, -1, false);
	}

	public static SelectionMenu createTableFormWithOptions(String[] rowLabels,
			String[] headers, IconSource listener, String[][] cells,
			Controllable adapter, int titleScroll, String[][] cellLabels,
			Image[] images) {
		return new SelectionMenu(rowLabels, listener, cells, adapter, null,
				titleScroll, false, headers, null, null, -1, null, -1,
				cellLabels, null, images, true, -1, false, (byte) 0);
	}

	public static SelectionMenu createImageTableForm(String[] rowLabels,
			IconSource listener, Image bg, Image header, int cols, int rowScroll,
			String[][] cells, Image[] images, int rowHighlight, boolean x,
			int mode) {
		return new SelectionMenu(rowLabels, listener, null, null, null,
				rowScroll, false, null, bg, header, 4, null, -1, cells, images,
				null, false, 2, x, 3);
	}

	public static ImageListCanvas appendItem(Image[] images, String[] items,
			IconSource callback, String title, String[] options,
			Controllable adapter, SelectionMenu menu, int desiredIndex,
			String options2) {
		boolean visible = false;
		int idx = 0;
		// indices of 10000 and above leave the list hidden at the first entry
		if (desiredIndex < 10000) {
			// Clamps to the valid range, for example 7 with 3 images gives 2 and -5 gives 0. With
			// no images the min gives -1 and the max lifts it back to 0.
			idx = Math.max(Math.min(desiredIndex, images.length - 1), 0);
			visible = true;
		}
		ImageListCanvas imageList = new ImageListCanvas(title, images, items,
				callback, options, adapter, idx, options2);
		menu.setParent(imageList);
		// The menu starts below the list's top area. For example, itemWidth 40 and titleHeight 20
		// give 66, plus fontHeight when a subtitle is shown.
		int vtTop = imageList.itemWidth + imageList.titleHeight + 6;
		if (imageList.subtitle != null) {
			vtTop += imageList.fontHeight;
		}
		menu.scrollTo(vtTop);
		imageList.setMenu(menu);
		// Exactly one of the two takes input: the list when an index was given, the menu
		// otherwise.
		menu.setEnabled(!visible);
		imageList.setEnabled(visible);
		menu.listener = imageList.rowHandler;
		return imageList;
	}

	public static SelectList createFormWithOptions(String[] choiceOptions,
			IconSource textureSource, String[][] subItems,
			Controllable interactive, int iconScroll, String[][] format) {
		return new SelectList(null, choiceOptions, textureSource, subItems,
				interactive, iconScroll, format, null);
	}

	public static SelectList createObjectItem(String[] options,
			IconSource namesSource, int style, String[] typeStrs, Object userData,
			Image[] icons) {
		return new SelectList(userData, options, namesSource, null, null, 0,
				replicateRows(typeStrs, options.length), null);
	}

	public static SelectList createObjectItemWithFlag(String[] options,
			IconSource cb, int style, String[] typeStr, Object data,
			Image[] icons, int x, boolean imgOnly) {
		return new SelectList(data, options, cb, null, null, style,
				replicateRows(typeStr, options.length), icons, true);
	}

	public static BrowseView createImageItem(Image[] images, String[] options,
			String[] descriptions, String[][] subItems, IconSource textureSource,
			String name, String[] typeStr, int style, Controllable interactive) {
		return new BrowseView(name, images, options, descriptions, subItems,
				textureSource, typeStr, interactive, style, null, null, null,
				null, null);
	}

	public static ImageCanvas createPlainItem(Image img, String[] options,
			IconSource callback, String title, String[] typeStr,
			Controllable adapter) {
		return new ImageCanvas(title, img, options, typeStr, adapter, callback,
				-1.0, -1.0);
	}

	public static SelectList createGroupItem(String[] options,
			IconSource namesSource, int style, String[] typeStrs, Object userData,
			Image[] icons) {
		return new SelectList(userData, options, namesSource, null, null, 0,
				replicateRows(typeStrs, options.length), null);
	}

	public static ItemMenu attachSubItem(String title, Image img,
			String[] options, IconSource callback, Controllable adapter,
			SelectList item) {
		// The item's rows start below the menu's title and menu heights, so the menu must exist
		// before shiftOffsets. The item starts enabled and the menu disabled, and the item's
		// listener becomes the menu's default handler.
		ItemMenu itemMenu = new ItemMenu(title, img, options, callback, adapter);
		item.setParent(itemMenu);
		item.shiftOffsets(itemMenu.titleHeight + itemMenu.menuHeight);
		itemMenu.setSubScreen(item);
		item.setEnabled(true);
		itemMenu.setEnabled(false);
		item.listener = itemMenu.rowHandler;
		return itemMenu;
	}

	public static BaseCanvas wrapWithPanel(BaseCanvas canvas, boolean x) {
		LoadingSpinner panel = new LoadingSpinner(x);
		panel.setParent(canvas);
		return panel;
	}

	/**
	 * Rows get the default labels and the given canvas as parent. The column argument is not
	 * passed to the menu.
	 */
	public static SelectionMenu createAdForm(String[] titles,
			IconSource texture, BaseCanvas canvas, int column) {
		SelectionMenu value = new SelectionMenu(titles, texture, null, null,
				null, 0, true, null, null, null, -1, null, -1,
				replicateRows(defaultLabels(), titles.length), null, null,
				false, -1, false, (byte) 0);
		value.setParent(canvas);
		return value;
	}

	public static SelectionMenu createAdFormDefault(String[] titles,
			IconSource texture, BaseCanvas canvas) {
		SelectionMenu value = new SelectionMenu(titles, texture, null, null,
				null, 0, true, null, null, null, -1, null, -1,
				replicateRows(defaultLabels(), titles.length), null, null,
				false, -1, false, (byte) 0);
		value.setParent(canvas);
		return value;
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

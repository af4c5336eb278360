/*
 * Keeps string and int settings in two hashtables. Table 0 holds values that are saved to and
 * loaded from a RecordFileStore file, and clearSession drops table 1. getInt and putInt use table
 * 1 only, while getString, putString and remove pick the table by scope, so scope must be 0 or 1.
 * Load and save share one layout: an int count, then for each pair an int key length, the key
 * bytes, a type byte, and then either an int length with string bytes (type 0) or an int value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SettingsStore {

	private Hashtable[] tables;
	
	public SettingsStore() {
		tables = new Hashtable[2];
		tables[0] = new Hashtable();
		tables[1] = new Hashtable();
	}
	
	/**
	 * Merges into table 0 without clearing it first. An IOException, such as one from truncated
	 * data, is swallowed and keeps the pairs read so far.
	 */
	public final void load(RecordFileStore store, String fileName) {

		ByteArrayInputStream inputStream = null;
		DataInputStream in = null;
		
		try {
			StoredFile record = store.readFile(fileName);
			inputStream = new ByteArrayInputStream(record.payload);
			in = new DataInputStream(inputStream);

			// Read the number of pairs we expect to restore
			int pairs = in.readInt();

			// Restore each pair
			while (tables[0].size() < pairs) {
				// The loop counts keys in table 0, not records read, so it stops once table 0
				// holds pairs keys, including keys that were already present or repeated in the
				// data.
				String stringKey;
				int length = in.readInt();
				stringKey = new String(ObjectList.readFully(in, length));
				byte type = in.readByte();
				// Any type byte other than 0 is read as an int value.
				if (type == 0) {
					// Stored String
					length = in.readInt();
					String value = new String(ObjectList.readFully(in, length));
					tables[0].put(stringKey, value);
				} else {
					// Must be stored int
					int intValue = in.readInt();
					tables[0].put(stringKey, new Integer(intValue));
				}
			}

		} catch (IOException e) {
			
		} finally {
			if (inputStream != null) {
				try { inputStream.close(); } catch (Throwable t) { }
			}
			if (in != null) {
				try { in.close(); } catch (Throwable t) { }
			}
		}
	}
	
	public final void save(RecordFileStore store, String fileName) {
		// Only table 0 is written. When it is empty nothing is written at all, so an existing file
		// is left unchanged.
		if (tables[0].isEmpty()) {
			return;
		}
		
		ByteArrayOutputStream outputStream = null;
		DataOutputStream out = null;
		try {
			outputStream = new ByteArrayOutputStream();
			out = new DataOutputStream(outputStream);

			// Write the number of pairs we expect to save
			out.writeInt(tables[0].size());

			// Write each pair in turn
			for (Enumeration keys = tables[0].keys(); keys
					.hasMoreElements();) {
				java.lang.String stringKey = (java.lang.String) keys
						.nextElement();
				// String.getBytes uses the platform default encoding, the same one new String uses
				// in load.
				byte[] buffer = stringKey.getBytes();
				out.writeInt(buffer.length);
				out.write(buffer);
				Object obj = tables[0].get(stringKey);
				// Any value that is not a String is cast to Integer; table 0 only gets Integers
				// through load.
				if (obj instanceof java.lang.String) {
					buffer = ((java.lang.String) obj).getBytes();
					out.writeByte(0);
					out.writeInt(buffer.length);
					out.write(buffer);
					continue;
				}
				out.writeByte(1);
				out.writeInt(((Integer) obj).intValue());
			}

			byte[] data = outputStream.toByteArray();
			store.writeFile(fileName, data, (short) 1);
		} catch (IOException e) {
		} finally {
			if (outputStream != null) {
				try { outputStream.close(); } catch (Throwable t) { }
			}
			if (out != null) {
				try { out.close(); } catch (Throwable t) { }
			}
		}
	}

	/**
	 * Always reads table 1 whatever scope is; a missing key gives 0.
	 */
	public final int getInt(String key, int scope) {
		Object obj;
		if ((obj = tables[1].get(key)) == null) {
			return 0;
		}
		return ((Integer) obj).intValue();
	}

	public final String getString(String key, int scope) {
		Object obj;
		// scope selects the table, and a missing key gives an empty string rather than null.
		if ((obj = tables[scope].get(key)) == null) {
			return "";
		}
		return (String) obj;
	}

	public final void putString(String key, String value, int scope) {
		tables[scope].put(key, value);
	}

	/**
	 * Always writes table 1 whatever scope is.
	 */
	public final void putInt(String key, int value, int scope) {
		tables[1].put(key, new Integer(value));
	}

	public final void remove(String key, int scope) {
		tables[scope].remove(key);
	}

	public final void clearSession() {
		// Replaces table 1, dropping every int and any string put with scope 1, while table 0 is
		// kept.
		tables[1] = new Hashtable();
	}
}

/*
 * Stores named files in two record stores and also reads files packaged as application resources.
 * The names store holds a 4-byte big-endian record id followed by the name bytes, and the content
 * store holds a 2-byte type followed by the data. openStores loads name-to-id pairs into
 * recordIndex; readFile looks there first and otherwise loads a resource, recording its name so
 * writeFile refuses to overwrite it. IOExceptions inside readFile and writeFile leave them
 * unchecked through sneakyThrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordFileStore {
	/**
	 * Maps each stored file name to its record id in the content store.
	 */
	private Hashtable recordIndex = new Hashtable();
	/**
	 * Names of files loaded from resources, which writeFile rejects.
	 */
	private Vector jarFiles = new Vector();
	private RecordStore namesStore;
	private RecordStore contentStore;
	
	public RecordFileStore() throws IOException {
		super();
		openStores();
	}
	
	private synchronized void openStores() throws IOException {
		// Retries until the index loads; on any failure both stores are closed and deleted, losing
		// their contents, and the next pass recreates them empty, so only a failed deletion ends
		// the loop with an IOException.
		do
			try {
				namesStore = RecordStore.openRecordStore("PERM_FILENAMES",
						true);
				contentStore = RecordStore.openRecordStore(
						"PERM_FILECONTENTS", true);
				RecordEnumeration enumeration = namesStore.enumerateRecords(null,
						null, false);
				do {
					if (!enumeration.hasNextElement()) {
						return;
					}
					byte[] nameRecord = enumeration.nextRecord();
					// Big-endian decode of the first four bytes; for example 0, 0, 1, 2 gives 258.
					int index = (nameRecord[0] & 0xff) << 24
							| (nameRecord[1] & 0xff) << 16
							| (nameRecord[2] & 0xff) << 8
							| nameRecord[3] & 0xff;
					byte[] nameBytes = new byte[nameRecord.length - 4];
					System.arraycopy(nameRecord, 4, nameBytes, 0, nameRecord.length - 4);
					// Uses the platform default encoding, the same one getBytes uses when
					// writeFile builds the record.
					String filename = new String(nameBytes);
					recordIndex.put(filename, new Integer(index));
				} while (true);
			} catch (Throwable throwable) {
				try {
					// A record store that is still open cannot be deleted.
					closeStores();
					RecordStore.deleteRecordStore("PERM_FILENAMES");
					RecordStore.deleteRecordStore("PERM_FILECONTENTS");
				} catch (Throwable throwable2) {
					throw new IOException("Can't access permanent storage.");
				}
			}
		while (true);
	}

	/**
	 * Also clears recordIndex and jarFiles, and nulls the stores, so readFile and writeFile fail
	 * with a record store error until reopenStores is called; close errors are ignored.
	 */
	public final synchronized void closeStores() {
		recordIndex.clear();
		jarFiles.removeAllElements();
		try {
			namesStore.closeRecordStore();
		} catch (Throwable throwable) {
		}
		try {
			contentStore.closeRecordStore();
		} catch (Throwable throwable1) {
		}
		namesStore = null;
		contentStore = null;
	}

	public final synchronized void reopenStores() throws IOException {
		closeStores();
		openStores();
	}

	public final synchronized StoredFile readFile(String filename) {
		try {
		// A stored record is returned as raw bytes, including the two type bytes writeFile puts in
		// front.
		if (recordIndex.containsKey(filename)) {
			if (contentStore == null)
				throw new IOException("Recordstore error");
			try {
				int recordNumber = ((Integer) recordIndex.get(filename))
						.intValue();
				byte[] stored = contentStore.getRecord(recordNumber);
				return new StoredFile(stored);
			} catch (RecordStoreException rse) {
				throw new IOException(rse.getMessage());
			}
		}
	    // Names not in the index are looked up as resources, which yield file content with type 0.
	    InputStream resource = getClass().getResourceAsStream(filename);
	    if(resource == null)
	        throw new IOException(new StringBuffer().append("File \"").append(filename).append("\" not found.").toString());
	    DataInputStream dis = new DataInputStream(resource);
	    StoredFile file;
	    try {
	        byte content[] = new byte[dis.available()];
	        dis.readFully(content);
	        jarFiles.addElement(filename);
	        file = new StoredFile(content, (short)0);
	    }
	    catch(IOException ioexception) {
	        throw ioexception;
	    }
	    finally {
	        try {
	            dis.close();
	        }
	        catch(Throwable t) { }
	        try {
	        if(resource != null) {
                resource.close();
	        }
	        } catch(Throwable t){}
	    }
	    return file;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	public final synchronized void writeFile(String fileName, byte data[], short type) {
		try {
		if (jarFiles.contains(fileName))
			throw new IOException(
					"Files in the JAR package can't be overwritten.");
		if (contentStore == null || namesStore == null)
			throw new IOException("Recordstore error");
		
		// Prepends the type in big-endian order; for example type 0x0102 gives bytes 1 and 2
		// before the data.
		byte record[] = new byte[data.length + 2];
		record[0] = (byte) (0xff & (type >> 8));
		record[1] = (byte) (0xff & type);
		System.arraycopy(data, 0, record, 2, data.length);
		data = record;
		
		// An existing name is overwritten in place, so the names store is left unchanged.
		if (recordIndex.containsKey(fileName)) {
			int recordNum = ((Integer) recordIndex.get(fileName)).intValue();
			try {
				contentStore.setRecord(recordNum, data, 0, data.length);
				return;
			} catch (RecordStoreException rse) {
				throw new IOException(rse.getMessage());
			}
		}
		try {
			// A new file needs its content record added first, because the id that addRecord
			// returns is what the name record stores.
			int recordNum = contentStore.addRecord(data, 0, data.length);
			byte nameRecord[];
			byte nameBytes[] = fileName.getBytes();
			nameRecord = new byte[4 + nameBytes.length];
			nameRecord[0] = (byte) (0xff & (recordNum >> 24));
			nameRecord[1] = (byte) (0xff & (recordNum >> 16));
			nameRecord[2] = (byte) (0xff & (recordNum >> 8));
			nameRecord[3] = (byte) (0xff & recordNum);
			System.arraycopy(nameBytes, 0, nameRecord, 4, nameBytes.length);
			namesStore.addRecord(nameRecord, 0, nameRecord.length);
			recordIndex.put(fileName, new Integer(recordNum));
			return;
		} catch (RecordStoreException rse) {
			throw new IOException(rse.getMessage());
		}
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception propagates
		// unchanged, and the return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}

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
	private Hashtable recordIndex = new Hashtable();
	private Vector openedFiles = new Vector();
	private RecordStore namesStore;
	private RecordStore contentStore;
	
	public RecordFileStore() throws IOException {
		super();
		openStores();
	}
	
	private synchronized void openStores() throws IOException {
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
					byte[] arr = enumeration.nextRecord();
					int index = ((int) arr[0] & 0xff) << 24
							| ((int) arr[1] & 0xff) << 16
							| ((int) arr[2] & 0xff) << 8
							| (int) arr[3] & 0xff;
					byte[] name = new byte[arr.length - 4];
					System.arraycopy(arr, 4, name, 0, arr.length - 4);
					String filename = new String(name);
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

	public final synchronized void closeStores() {
		recordIndex.clear();
		openedFiles.removeAllElements();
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

	public final synchronized PacketData readFile(String filename) {
		try {
		PacketData record;
		if (recordIndex.containsKey(filename)) {
			if (contentStore == null)
				throw new IOException("Recordstore error");
			try {
				int recordnum = ((Integer) recordIndex.get(filename))
						.intValue();
				byte[] b = contentStore.getRecord(recordnum);
				record = new PacketData(b);
				return record;
			} catch (RecordStoreException rse) {
				throw new IOException(rse.getMessage());
			}
		}
	    InputStream reader = getClass().getResourceAsStream(filename);
	    if(reader == null)
	        throw new IOException(new StringBuffer().append("File \"").append(filename).append("\" not found.").toString());
	    DataInputStream dis = new DataInputStream(reader);
	    PacketData s;
	    try {
	        byte abyte0[] = new byte[dis.available()];
	        dis.readFully(abyte0);
	        openedFiles.addElement(filename);
	        s = new PacketData(abyte0, (short)0);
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
	        if(reader != null) {
                reader.close();
	        }
	        } catch(Throwable t){}
	    }
	    return s;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}
	
	public final synchronized void writeFile(String fileName, byte data[], short type) {
		try {
		if (openedFiles.contains(fileName))
			throw new IOException(
					"Files in the JAR package can't be overwritten.");
		if (contentStore == null || namesStore == null)
			throw new IOException("Recordstore error");
		
		byte tmpOut[] = new byte[data.length + 2];
		int len = type;
		tmpOut[0] = (byte) (0xff & (len >> 8));
		tmpOut[1] = (byte) (0xff & len);
		System.arraycopy(data, 0, tmpOut, 2, data.length);
		data = tmpOut;
		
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
			int recordNum = contentStore.addRecord(data, 0, data.length);
			byte temp[];
			byte dataname[] = fileName.getBytes();
			temp = new byte[4 + dataname.length];
			temp[0] = (byte) (0xff & (recordNum >> 24));
			temp[1] = (byte) (0xff & (recordNum >> 16));
			temp[2] = (byte) (0xff & (recordNum >> 8));
			temp[3] = (byte) (0xff & recordNum);
			System.arraycopy(dataname, 0, temp, 4, dataname.length);
			namesStore.addRecord(temp, 0, temp.length);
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
		throw (T) thrown;
	}
}

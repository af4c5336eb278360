package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read-side form of a stored record; the stream constructor reads fields in a fixed order, so any
 * writer must emit the same order.
 */
public final class StoredRecord {
	public String key;

	public boolean locked = false;

	public String value;

	public StoredRecord() {
	}

	public StoredRecord(final DataInputStream dataInputStream) throws IOException {
		// Layout: int length and UTF-8 bytes for key, the same for value, then one
		// boolean.
		int keyLength = dataInputStream.readInt();
		this.key = new String(ObjectList.readFully(dataInputStream, keyLength), "utf-8");
		final int valueLength = dataInputStream.readInt();
		this.value = new String(ObjectList.readFully(dataInputStream, valueLength), "utf-8");
		this.locked = dataInputStream.readBoolean();
	}

}

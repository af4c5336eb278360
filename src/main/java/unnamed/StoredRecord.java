package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Read-side form of a stored record; the stream constructor reads fields in a fixed order, so any
 * writer must emit the same order.
 */
public final class StoredRecord {
	public String callList;

	public boolean callListEnabled = false;

	public String callListIdx;

	public StoredRecord() {
	}

	public StoredRecord(final DataInputStream dataInputStream) throws IOException {
		// Layout: int length and UTF-8 bytes for callList, the same for callListIdx, then one
		// boolean.
		int firstLength = dataInputStream.readInt();
		this.callList = new String(IoUtil.readFully(dataInputStream, firstLength), "utf-8");
		final int secondLength = dataInputStream.readInt();
		this.callListIdx = new String(IoUtil.readFully(dataInputStream, secondLength), "utf-8");
		this.callListEnabled = dataInputStream.readBoolean();
	}

}

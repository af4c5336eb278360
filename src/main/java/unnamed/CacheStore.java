package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record layout kept by load and save in this order: int page count, then per page an int length
 * and page bytes, an int entry count, and per entry an int length and entry bytes.
 */
public final class CacheStore extends Vector {

	public final void load(RecordFileStore cp, String name) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			PacketData slot = cp.readFile(name);
			bais = new ByteArrayInputStream(slot.payload);
			dis = new DataInputStream(bais);
			int num = dis.readInt();
			while (size() < num) {
				int len = dis.readInt();
				CachedPage page = new CachedPage(ObjectList.readFully(dis, len));
				addElement(page);
				int elemSize = dis.readInt();
				for (int i = 0; i < elemSize; i++) {
					int entrySize = dis.readInt();
					// An entry that FileEntry rejects is skipped; the page keeps its other
					// entries.
					try {
						FileEntry fe = new FileEntry(ObjectList.readFully(dis, entrySize));
						fe.store = page;
						page.files.addElement(fe);
					} catch (SecurityException e) {
					} catch (IllegalArgumentException e) {
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				bais.close();
			} catch (Throwable w) {
			}
			try {
				dis.close();
			} catch (Throwable w) {
			}
		}
	}

	public final void save(RecordFileStore cp, String name) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(size());
			for (int i = 0; i < size(); i++) {
				CachedPage page = (CachedPage) elementAt(i);
				try {
					byte[] buf = page.serialize();
					dos.writeInt(buf.length);
					dos.write(buf);
					dos.writeInt(page.files.size());
					for (int j = 0; j < page.files.size(); j++) {
						FileEntry entry = (FileEntry) page.files.elementAt(j);
						byte[] etries = entry.toBytes();
						dos.writeInt(etries.length);
						dos.write(etries);
					}
				} catch (IOException e) {
				}
			}
			// The whole store is buffered first and then written in one call.
			cp.writeFile(name, baos.toByteArray(), (short) 1);
		} catch (IOException e) {
		} finally {
			try {
				baos.close();
			} catch (Throwable w) {
			}
			try {
				dos.close();
			} catch (Throwable w) {
			}
		}
	}
}

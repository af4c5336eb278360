package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Record layout kept by load and save in this order: int draft count, then per draft an int length
 * and draft bytes, an int entry count, and per entry an int length and entry bytes.
 */
public final class DraftList extends Vector {

	public final void load(RecordFileStore store, String fileName) {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			StoredFile file = store.readFile(fileName);
			bais = new ByteArrayInputStream(file.payload);
			dis = new DataInputStream(bais);
			int draftCount = dis.readInt();
			while (size() < draftCount) {
				int len = dis.readInt();
				UploadDraft draft = new UploadDraft(ObjectList.readFully(dis, len));
				addElement(draft);
				int entryCount = dis.readInt();
				for (int i = 0; i < entryCount; i++) {
					int entrySize = dis.readInt();
					// An entry that FileEntry rejects is skipped; the draft keeps its other
					// entries.
					try {
						FileEntry entry = new FileEntry(ObjectList.readFully(dis, entrySize));
						entry.draft = draft;
						draft.files.addElement(entry);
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

	public final void save(RecordFileStore store, String fileName) {
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		try {
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(size());
			for (int i = 0; i < size(); i++) {
				UploadDraft draft = (UploadDraft) elementAt(i);
				try {
					byte[] draftBytes = draft.serialize();
					dos.writeInt(draftBytes.length);
					dos.write(draftBytes);
					dos.writeInt(draft.files.size());
					for (int j = 0; j < draft.files.size(); j++) {
						FileEntry entry = (FileEntry) draft.files.elementAt(j);
						byte[] entryBytes = entry.toBytes();
						dos.writeInt(entryBytes.length);
						dos.write(entryBytes);
					}
				} catch (IOException e) {
				}
			}
			// The whole store is buffered first and then written in one call.
			store.writeFile(fileName, baos.toByteArray(), (short) 1);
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

/*
 * Holds upload drafts, each with its items, in a vector and saves the whole list as one record
 * file. The layout is an int draft count, then for each draft an int length and its bytes, an int
 * item count, and each item as an int length followed by its bytes; load reads exactly the layout
 * that save writes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PageStore extends Vector {

    /**
     * Reads the drafts and their items from the record store.
     */
    public final void load(RecordFileStore recordFileStore, String name) {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataInputStream = null;

        // An IOException, for example from truncated data, ends loading and keeps every draft read
        // up to that point.
        try {
            StoredFile storedFile = recordFileStore.readFile(name);
            byteStream = new ByteArrayInputStream(storedFile.payload);
            dataInputStream = new DataInputStream(byteStream);

            UploadDraft draft = null;
            final int size = dataInputStream.readInt();
            // The loop compares with size(), so drafts already in the vector count toward the
            // stored total; the whole file is read only when the store starts empty.
            while (size() < size) {
                final int length = dataInputStream.readInt();
                draft = new UploadDraft(StreamUtil.readBytes(dataInputStream, length));
                addElement(draft);

                final int itemsSize = dataInputStream.readInt();
                for (int i = 0; i < itemsSize; i++) {
                    final int itemLength = dataInputStream.readInt();
                    // An item that fails to rebuild is dropped, while its draft and the items
                    // after it still load.
                    try {
                        final Item item = new Item(StreamUtil.readBytes(dataInputStream, itemLength));
                        // Each loaded item keeps a reference back to the draft that owns it.
                        item.folder = draft;
                        draft.items.addElement(item);
                    } catch (IllegalArgumentException e) {
                    } catch (SecurityException e) {
                    } catch (IOException e) {
                    }
                }
            }

        } catch (IOException e) {
        } finally {
            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (Throwable th) {
            }

            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Writes all drafts and their items to the record store. A failed write is thrown to the caller.
     */
    public final void save(RecordFileStore recordFileStore, String name) throws IOException {
        int i;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // The draft count goes first because load reads it to know how many drafts follow.
            dos.writeInt(size());

            for (i = 0; i < size(); i++) {
                final UploadDraft draft = (UploadDraft) elementAt(i);
                // An IOException for one draft is swallowed and the loop goes on with the next
                // draft.
                try {
                    byte[] dataArray = draft.toBytes();

                    dos.writeInt(dataArray.length);
                    dos.write(dataArray);

                    dos.writeInt(draft.items.size());
                    for (int j = 0; j < draft.items.size(); j++) {
                        final Item item = (Item) draft.items.elementAt(j);
                        dataArray = item.toBytes();
                        dos.writeInt(dataArray.length);
                        dos.write(dataArray);
                    }
                } catch (IOException e) {
                }
            }

            // Only failures from building the buffer or from this write reach the caller, through
            // the rethrow below.
            recordFileStore.writeFile(name, baos.toByteArray(), (short) 1);

        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Throwable th) {
            }
            try {
                if (dos != null) {
                    dos.close();
                }
            } catch (Throwable th) {
            }
        }
    }

}

/*
 * Holds StoredRecord entries loaded from a file in a RecordFileStore: an int count followed by
 * that many records, each read by the StoredRecord constructor from the same DataInputStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class ChannelList extends Vector {

    public final void load(final RecordFileStore store,
            final String fileName) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            final StoredFile input = store.readFile(fileName);
            final byte[] data = input.payload;

            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            final int count = dis.readInt();

            // The loop compares against the current size, so entries already in the list count
            // toward count.
            while (this.size() < count) {
                final StoredRecord item = new StoredRecord(dis);

                this.addElement(item);
            }
        } catch (final IOException e) {
            Log.trace();
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (final Throwable t) {
                }
            }

            if (dis != null) {
                try {
                    dis.close();
                } catch (final Throwable t) {
                }
            }
        }
    }
}

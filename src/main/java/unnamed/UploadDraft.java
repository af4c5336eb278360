/*
 * Holds an upload's title, recipients, channel and file list, and turns the title, channel id,
 * channel name, channel index and creation time into bytes and back. Each string is written as an
 * int byte count followed by its bytes in the platform default charset, then come the index int
 * and the timestamp long. The byte-array constructor reads the fields in the same order that
 * serialize writes them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * An upload as the user set it up: the title, recipients and channel of an upload
 * and the files sent with them.
 */
public final class UploadDraft {

    public String title;
    public String recipients = "";
    public String channelId;
    public String channelName;
    public int channelIndex;
    public Vector files = new Vector();
    private long timestamp;

    public UploadDraft(String title, String recipients, String channelId, String channelName, int channelIndex, Vector files) {
        this.title = title;
        this.recipients = recipients;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelIndex = channelIndex;
        // Creation time in milliseconds since the epoch, kept through serialization and returned
        // by getCreatedAt.
        timestamp = (new Date()).getTime();
        for (int i = 0; i < files.size(); i++) {
            String file = (String) files.elementAt(i);
            // Each given path string is wrapped in a FileEntry that refers back to this draft.
            this.files.addElement(new FileEntry(file, this));
        }
    }

    public UploadDraft(byte[] data) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Each length prefix tells StreamUtil.readBytes how many bytes the next string takes;
            // for example, a title "Hi" is stored as 00 00 00 02 followed by its two bytes.
            int len = dis.readInt();
            title = new String(StreamUtil.readBytes(dis, len));
            len = dis.readInt();
            channelId = new String(StreamUtil.readBytes(dis, len));
            len = dis.readInt();
            channelName = new String(StreamUtil.readBytes(dis, len));
            channelIndex = dis.readInt();
            timestamp = dis.readLong();
        } catch (IOException ex) {
            // The IOException leaves unchecked through rethrow, so callers get it without a throws
            // clause.
            throw rethrow(ex);
        } finally {
            try {
                bais.close();
            } catch (Throwable t) {
            }
            try {
                dis.close();
            } catch (Throwable t) {
            }
        }
    }

    public final long getCreatedAt() {
        return timestamp;
    }

    /**
     *
     * @return the byte representation of this object
     */
    public final byte[] serialize() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            byte[] bytes = title.getBytes();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = channelId.getBytes();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            bytes = channelName.getBytes();
            dos.writeInt(bytes.length);
            dos.write(bytes);
            dos.writeInt(channelIndex);
            dos.writeLong(timestamp);
            return baos.toByteArray();
        } catch (IOException ex) {
            throw rethrow(ex);
        } finally {
            try {
                baos.close();
            } catch (Throwable t) {
            }
            try {
                dos.close();
            } catch (Throwable t) {
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape a method that declares only a type
        // parameter, and the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 *
 * an element that acts as the container for items
 * in a folder.
 */
public final class Folder {

    public String title;
    public String author = "";
    public String id;
    public String description;
    public int version;
    public Vector items = new Vector();
    private long timestamp;

    public Folder(String title, String author, String id, String description, int version, Vector files) {
        this.title = title;
        this.author = author;
        this.id = id;
        this.description = description;
        this.version = version;
        timestamp = (new Date()).getTime();
        for (int i = 0; i < files.size(); i++) {
            String file = (String) files.elementAt(i);
            items.addElement(new Item(file, this));
        }
    }

    public Folder(byte[] folderBuffer) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(folderBuffer);
            dis = new DataInputStream(bais);
            int len = dis.readInt();
            title = new String(StreamUtil.readBytes(dis, len));
            len = dis.readInt();
            id = new String(StreamUtil.readBytes(dis, len));
            len = dis.readInt();
            description = new String(StreamUtil.readBytes(dis, len));
            version = dis.readInt();
            timestamp = dis.readLong();
        } catch (IOException ex) {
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

    public final long getTimestamp() {
        return timestamp;
    }

    /**
     *
     * @return the byte representation of this object
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            byte[] tmp = title.getBytes();
            dos.writeInt(tmp.length);
            dos.write(tmp);
            tmp = id.getBytes();
            dos.writeInt(tmp.length);
            dos.write(tmp);
            tmp = description.getBytes();
            dos.writeInt(tmp.length);
            dos.write(tmp);
            dos.writeInt(version);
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
        throw (T) thrown;
    }
}

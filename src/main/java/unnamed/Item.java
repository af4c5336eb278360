/*
 * Describes a file by path, type and size, and converts it to and from a byte record. The name
 * constructor reads the current size from the file system. The byte constructor restores all three
 * fields and requires the file to still exist. toBytes and the byte constructor share one layout:
 * int path length, path bytes, int type, long size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Item {

    public UploadDraft store;
    public String path;
    public int type;
    public long size = 0;

    /**
     * Always sets type 3. size stays 0 when the file is missing or opening it throws IOException,
     * and an IllegalArgumentException for a bad path is replaced by one whose message is the
     * quoted name.
     */
    public Item(String name, UploadDraft folder) {
        this.path = name;
        type = 3;
        this.store = folder;
        FileConnection filecon = null;
        try {
            filecon = (FileConnection) Connector.open(
                    StreamUtil.urlEncodeUtf8(path), Connector.READ);
            if (filecon.exists()) {
                size = filecon.fileSize();
            }
        } catch (IOException donothing) {
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("'" + name + "'");
        } finally {
            if (filecon != null) {
                try {
                    filecon.close();
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Throws IllegalArgumentException when the stored path no longer exists. A truncated record's
     * IOException, such as EOFException, escapes unchanged through rethrow.
     */
    public Item(byte[] stream) {
        try {
            ByteArrayInputStream dbytein = new ByteArrayInputStream(stream);
            DataInputStream dis = new DataInputStream(dbytein);
            FileConnection filecon = null;
            try {
                int len = dis.readInt();
                this.path = new String(StreamUtil.readBytes(dis, len));
                this.type = dis.readInt();
                this.size = dis.readLong();
                filecon = (FileConnection) Connector.open(StreamUtil.urlEncodeUtf8(
                        path), Connector.READ);
                if (!filecon.exists()) {
                    throw new IllegalArgumentException("File doesn't exist!");
                }
            } finally {
                try {
                    dbytein.close();
                } catch (Throwable t) {
                }
                try {
                    dis.close();
                } catch (Throwable t) {
                }
                if (filecon != null) {
                    try {
                        filecon.close();
                    } catch (Throwable t) {
                    }
                }
            }
        } catch (IOException e) {
            throw Item.<RuntimeException>rethrow(e);
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bostream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bostream);
        byte[] name = path.getBytes();
        try {
            dos.writeInt(name.length);
            dos.write(name);
            // Type 0 is stored as 3, the name constructor's default. For the path "a/b" the record
            // is 4 + 3 + 4 + 8 = 19 bytes.
            dos.writeInt(type == 0 ? 3 : type);
            dos.writeLong(size);
            return bostream.toByteArray();
        } catch (IOException e) {
            throw Item.<RuntimeException>rethrow(e);
        } finally {
            try {
                bostream.close();
            } catch (Throwable t) {
            }
            try {
                dos.close();
            } catch (Throwable t) {
            }
        }
    }

    // Passes a checked exception on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception is thrown as it is; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}

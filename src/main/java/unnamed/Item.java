/*
 * Describes a file by path, status and size, and converts it to and from a byte record. The path
 * constructor reads the current size from the file system. The byte constructor restores all three
 * fields and requires the file to still exist. toBytes and the byte constructor share one layout:
 * int path length, path bytes, int status, long size.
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

    public UploadDraft draft;
    public String path;
    public int status;
    public long size = 0;

    /**
     * Always sets status 3. size stays 0 when the file is missing or opening it throws IOException,
     * and an IllegalArgumentException for a bad path is replaced by one whose message is the
     * quoted path.
     */
    public Item(String path, UploadDraft draft) {
        this.path = path;
        status = 3;
        this.draft = draft;
        FileConnection filecon = null;
        try {
            filecon = (FileConnection) Connector.open(
                    StreamUtil.urlEncodeUtf8(path), Connector.READ);
            if (filecon.exists()) {
                size = filecon.fileSize();
            }
        } catch (IOException donothing) {
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("'" + path + "'");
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
    public Item(byte[] data) {
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(byteStream);
            FileConnection filecon = null;
            try {
                int len = dis.readInt();
                this.path = new String(StreamUtil.readBytes(dis, len));
                this.status = dis.readInt();
                this.size = dis.readLong();
                filecon = (FileConnection) Connector.open(StreamUtil.urlEncodeUtf8(
                        path), Connector.READ);
                if (!filecon.exists()) {
                    throw new IllegalArgumentException("File doesn't exist!");
                }
            } finally {
                try {
                    byteStream.close();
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
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(byteStream);
        byte[] pathBytes = path.getBytes();
        try {
            dos.writeInt(pathBytes.length);
            dos.write(pathBytes);
            // Status 0 is stored as 3, the path constructor's default. For the path "a/b" the record
            // is 4 + 3 + 4 + 8 = 19 bytes.
            dos.writeInt(status == 0 ? 3 : status);
            dos.writeLong(size);
            return byteStream.toByteArray();
        } catch (IOException e) {
            throw Item.<RuntimeException>rethrow(e);
        } finally {
            try {
                byteStream.close();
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

/*
 * Reads streams into byte arrays and percent-encodes strings for URLs. Both readBytes overloads
 * use the same loop for a known size. For a size of zero, the InputStream version reads to end of
 * stream. The DataInputStream version passes an IOException on unchecked through rethrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class StreamUtil {

    public static byte[] readBytes(InputStream is, int size) throws IOException {
        if (size == 0) {
            // A size of zero means the length is unknown. Bytes are read one at a time into a 4 KB
            // buffer that grows by 1 KB when full, so the 4097th byte grows it to 5120. The result
            // is trimmed to the count read.
            int len = 1024 * 4;
            byte[] buf = new byte[len];
            int ch = 0, off = 0;
            while ((ch = is.read()) != -1) {
                if (off == len) {
                    byte[] tmpBuf = new byte[len + 1024];
                    System.arraycopy(buf, 0, tmpBuf, 0, len);
                    buf = tmpBuf;
                    len += 1024;
                }
                buf[off++] = (byte) ch;
            }
            byte[] retBuf = new byte[off];
            System.arraycopy(buf, 0, retBuf, 0, off);
            return retBuf;
        } else {
            byte[] allBuf = new byte[size];
            int readCount = 0;
            do {
                // Each pass asks only for the bytes still missing, and a short read is copied into
                // allBuf at readCount. A zero return simply loops again.
                byte[] buf = new byte[size - readCount];
                int read = is.read(buf, 0, size - readCount);
                if (read > 0) {
                    // This holds only on the first pass, when one read filled the whole request,
                    // so that buffer is returned directly.
                    if (read >= size) {
                        return buf;
                    } else {
                        System.arraycopy(buf, 0, allBuf, readCount, read);
                        readCount += read;
                    }
                } else if (read == -1) {
                    // At end of stream the loop stops, and allBuf is returned at full size with
                    // its unread tail left as zeros.
                    break;
                }
            } while (readCount < size);
            return allBuf;
        }
    }

    public static byte[] readBytes(DataInputStream is, int size) {
        try {
            if (size == 0) {
                // Unlike the InputStream overload, a size of zero here returns an empty array
                // without reading.
                return new byte[]{};
            } else {
                byte[] allBuf = new byte[size];
                int readCount = 0;
                do {
                    byte[] buf = new byte[size - readCount];
                    int read = is.read(buf, 0, size - readCount);
                    if (read > 0) {
                        if (read >= size) {
                            return buf;
                        } else {
                            System.arraycopy(buf, 0, allBuf, readCount, read);
                            readCount += read;
                        }
                    } else if (read == -1) {
                        break;
                    }
                } while (readCount < size);
                return allBuf;
            }
        } catch (IOException ex) {
            // rethrow throws ex itself, so this outer throw exists only to satisfy the compiler.
            throw rethrow(ex);
        }
    }

    public static byte[] toUtf8Bytes(String s) {
        try {
            return s.getBytes("utf-8");
        } catch (UnsupportedEncodingException ex) {

        }
        // Reached only when getBytes rejects the encoding name.
        return null;
    }

    public static String urlEncode(String msg, String encoding) {
        byte[] bytes = null;
        try {
            bytes = msg.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
        StringBuffer sb = new StringBuffer(bytes.length * 5 / 4); // heuristic

        for (int i = 0; i < bytes.length; i++) {
            // Bytes are signed, so bytes above 0x7F become chars above 0xFF. The & 0xff below
            // recovers 0 to 255, and byte 0xC3 gives "%c3".
            char c = (char) bytes[i];
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else if (c == ' ') {
                // Spaces become '+', whereas urlEncodeUtf8 encodes them as "%20".
                sb.append('+');
            } else {
                sb.append('%');
                // Prefixing "00" and keeping the last two digits pads small values, so a newline
                // (0x0A) becomes "%0a".
                String hex = "00" + Integer.toHexString(c & 0xff);
                int len = hex.length();
                sb.append(hex.substring(len - 2));
            }
        }
        return sb.toString();
    }

    public static String urlEncodeUtf8(String msg) {
        byte[] bytes = null;
        try {
            bytes = msg.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
        StringBuffer sb = new StringBuffer(msg.length());

        for (int i = 0; i < bytes.length; i++) {
            char c = (char) bytes[i];
            // Besides letters and digits, the characters . _ \ - / : pass through unchanged, so
            // "a/b c" gives "a/b%20c".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9')
                    //extended
                    || c == '.' || c == '_'
                    || c == '\\' || c == '-'
                    || c == '/' || c == ':') {
                sb.append(c);
            } else {
                sb.append('%');
                String hex = "00" + Integer.toHexString(c & 0xff);
                int len = hex.length();
                sb.append(hex.substring(len - 2));
            }
        }
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception leaves without a throws clause.
        throw (T) thrown;
    }
}

/*
 * Provides a growable Object list and static stream and URL-encoding helpers. add appends, growing
 * the array by a fixed step through ensureCapacity, which can also shrink or reset the list; get
 * and copyTo read only the first size slots. readFully collects bytes from a stream, either to end
 * of stream or up to a known count. urlEncode and urlEncodePath percent-encode a string's bytes,
 * each keeping a different set of characters.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ObjectList {
    /**
     * Slots below size hold the added values; slots from size upward are unused.
     */
    Object [] elements;
    int size;
    /**
     * Number of slots added each time add needs room.
     */
    private int growth;

    /**
     * The parent argument is not stored; capacity starts at 20.
     */
    public ObjectList(FileBrowser parent, int growth)
    {
        this.growth = growth;
        elements = new Object[20];
        size = 0;
    }

    public final void add(Object value)
    {
        // Grows while one slot is still free, so the array is never completely full after an add;
        // e.g. with 20 slots and growth 20, the add made at size 19 first enlarges the array to
        // 40.
        if (size >= elements.length-1)
            ensureCapacity(elements.length + growth);
        elements[size++] = value;
    }

    public final void ensureCapacity(int newCapacity)
    {
        // A zero or negative capacity clears the list and restores a 20-slot array.
        if (newCapacity <= 0) {
            size = 0;
            elements = new Object[20];
            return;
        }
        // A smaller capacity truncates: items at or beyond newCapacity are dropped and size is
        // clamped.
        if (newCapacity < elements.length) {
            Object copy[] = new Object[newCapacity];
            System.arraycopy(elements, 0, copy, 0, newCapacity);
            elements = copy;
            size = Math.min(size, newCapacity);
            return;
        }
        // Only the first size entries are copied; an equal capacity leaves the array untouched.
        if (newCapacity > elements.length) {
            Object copy[] = new Object[newCapacity];
            System.arraycopy(elements, 0, copy, 0, size);
            elements = copy;
        }
    }

    public final Object get(int i) {
        // Out-of-range indexes return null instead of throwing.
        if (i<0 || i>=size) return null;
        return elements[i];
    }

    public final int size() {
        return size;
    }

    public final boolean isEmpty() {
        if (size == 0) {
            return true;
        }
        return false;
    }

    public final void copyTo(Object[] dest) {
        if (isEmpty() == true) return;
        // Copies at most dest.length items; dest slots beyond size keep their contents.
        System.arraycopy(elements, 0, dest, 0,
            Math.min(size,dest.length));
    }
    
    public ObjectList()
    {
    	// Defaults to no parent and a growth step of 20.
    	this(null, 20);
    }
    
    public static byte[] readFully(InputStream is, int length) throws IOException {
        final int blockSize = 1024;
        
        // Unknown length: reads one byte at a time until end of stream into a 4096-byte buffer
        // that grows by 1024 bytes, then trims the result to the bytes read.
        if (length <= 0) {
            byte[] buffer = new byte [blockSize*4];
            int capacity = buffer.length;
            int offset = 0;
            for (;;) {
                int ch = is.read();
                if (ch == -1)
                    break;
                if (offset == capacity) {
                    final byte[] grown = new byte[capacity + blockSize];
                    System.arraycopy(buffer, 0, grown, 0, capacity);
                    buffer = grown;
                    capacity += blockSize;
                }
                buffer[offset++] = (byte) ch;
            }
            final byte[] result = new byte[offset];
            System.arraycopy(buffer, 0, result, 0, offset);
            return result;
        }

        // else read the known number of bytes
        byte[] buffer = new byte [length];
        int offset = 0;

        for (;;) {
            // Asks only for the bytes still missing; a first read that returns all length bytes
            // hands back its chunk without copying.
            final int capacity = length - offset;
            final byte[] chunk = new byte [capacity];            
            final int read = is.read(chunk, 0, capacity);

            // Stops once length bytes have arrived or at end of stream; after an early end the
            // returned array keeps zeros past the bytes read, and a read of 0 just loops.
            if (read > 0) {
                if (read >= length)
                    return chunk;
                System.arraycopy(chunk, 0, buffer, offset, read);
                offset += read;
                if (offset >= length)
                    return buffer;
            }
            else if (read == -1)
                return buffer;
        }
    }

    public static byte[] readFully(DataInputStream is, int length) throws IOException
    {
        try {
            // Unlike the InputStream overload, zero returns an empty array without touching the
            // stream, and a negative length makes new byte[length] throw instead of reading to end
            // of stream.
            if(length == 0) return new byte[0];

            // else read the known number of bytes
            byte[] buffer = new byte [length];
            int offset = 0;

            for (;;) {
                final int capacity = length - offset;
                final byte[] chunk = new byte [capacity];
                final int read = is.read(chunk, 0, capacity);

                if (read > 0) {
                    if (read >= length)
                        return chunk;
                    System.arraycopy(chunk, 0, buffer, offset, read);
                    offset += read;
                    if (offset >= length)
                        return buffer;
                }
                else if (read == -1)
                    return buffer;
            }
        } catch (Throwable exception) {
        	// Whatever is caught is rethrown with its original type, not wrapped.
        	throw rethrow(exception);
        }
    }

    /**
     * Rethrows the given throwable unchanged, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable pass without being declared; the method
        // always throws, so the caller's throw is never reached.
        throw (T) thrown;
    }

    public static byte[] toUtf8Bytes(String s) {
        byte[] buff = null;
        try {
            // Returns null only if UTF-8 is unsupported; a null s throws.
            buff = s.getBytes("utf-8");
        }
        catch (java.io.UnsupportedEncodingException _ex){return null;}
        return buff;
    }

    /**
     * URL-encodes the given string.
     */
    public static String urlEncode(String s, String enc)
    {
        byte[] bytes = null;

        try {
            bytes = s.getBytes(enc);
        }
        catch (java.io.UnsupportedEncodingException _ex){
            return null; }

        // Capacity is only an initial guess, since each escaped byte takes three characters.
        StringBuffer result = new StringBuffer(bytes.length * 5 / 4);
        for (int i = 0; i < bytes.length; ++i)
        {
            // A negative byte casts to a char above 0xFF, so every byte of a multi-byte character
            // falls to the escape branch.
            char c = (char) bytes[i];
            if ((c >= 'a' && c <= 'z') ||
                (c >= 'A' && c <= 'Z') ||
                (c >= '0' && c <= '9')) {
                result.append(c);
            }
            else if (c == ' ') {
                // Space becomes '+', as in form encoding.
                result.append('+');
            }
            else
            {
                result.append('%');
                // Pads to two lowercase hex digits; e.g. '&' (0x26) gives "0026", whose last two
                // characters yield %26, and byte 0xC3 gives %c3.
                String hex = "00" + Integer.toHexString(c & 0xff);
                result.append(hex.substring(hex.length() - 2));
            }
        }
        return result.toString();
    }

    /**
     * URL-encodes the Path and Query parts of a URL string.
     * Specifically, replaces everything except a-z, A-Z, '0'-'9', '/'
     * and the usual url-safe characters with the % values.
     */
    public static String urlEncodePath(String path)
    {
        byte[] bytes = null;

        try {
            // Always UTF-8, unlike urlEncode, which takes the encoding as an argument.
            bytes = path.getBytes("utf-8");
        }
        catch (java.io.UnsupportedEncodingException _ex){
            return null; }

        StringBuffer result = new StringBuffer(path.length());
        for (int i = 0; i < bytes.length; ++i)
        {
            char c = (char) bytes[i];
            // Keeps letters, digits and . _ \ - / : as they are; space and every other byte,
            // including '?', '=' and '&', become %hh, e.g. a space gives %20.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ||
                (c >= '0' && c <= '9') || c == '.' ||
                c == '_' || c == '\\' || c == '-' ||
                c == '/' || c == ':')
            {
                result.append(c);
            }
            else
            {
                result.append('%');
                String hex = "00" + Integer.toHexString(c & 0xff);
                result.append(hex.substring(hex.length() - 2));
            }
        }
        return(result.toString());
    }
}

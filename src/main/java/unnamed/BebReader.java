/*
 * Parses a binary element stream from a byte slice. Each element is a four-byte big-endian length,
 * a type byte, a zero-terminated ASCII name and a value, and a zero length closes the innermost
 * open group. readElementInto decodes scalars and strings into one reused Element and keeps a
 * stack of open group names, which the zero-length marker pops. Array items are not read with
 * their element: readArray must be called next, because it relies on the valueSize that read left
 * behind. Checked IO and format errors leave the public methods undeclared, through propagate.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class BebReader {
    private final byte[] data;
    private int pos = 0;
    /**
     * Index of the last readable byte, inclusive; offset 10 and length 5 give 14, so readByte
     * allows positions 10 to 14.
     */
    private int limit = -1;
    /**
     * Every read returns this one object, so a caller must take its values before the next read
     * overwrites them.
     */
    private final Element current = new Element(this);
  private int elementLength = -1;
  /**
   * Bytes left in the current element's value after the type byte and name; readArray and
   * readStrings take their sizes from it.
   */
  private int valueSize = -1;
  /**
   * Names of the containers entered and not yet closed, innermost last.
   */
  private final Vector groupStack = new Vector();
  private boolean debugEnabled = false;

    public BebReader(byte[] data, int offset, int length) {
        this.data = data;
        pos = offset;
        limit = offset + length - 1;
    }

    public final Element readElement() {
        return this.readElementInto(this.current);
    }

    /**
     * Throws FormatException unless the next element has exactly this name and this type.
     */
    public final Element readNamedElement(String name, int type) {
        readElementInto(current);
        checkNameAndType(current, name, type);
        return current;
    }

    /**
     * Same check, with any type accepted because -1 is passed.
     */
    public final Element readNamed(String name) {
        readElementInto(current);
        checkNameAndType(current, name, -1);
        return current;
    }

    /**
     * Reads the items of the array element just returned; elementType is the item type
     * readElementInto stored, and -1 marks an empty value with no type byte. Item counts come from
     * the byte size by integer division, so 12 bytes give 6 shorts, 3 ints or 1 double.
     */
    final Object readArray(byte elementType) throws IOException, FormatException {
        // Drops the innermost open group name before reading; with no group open this throws.
        popGroup();
        int arraySize = valueSize;
        switch (elementType) {
            case 0:
                boolean[] boolean_values = new boolean[arraySize];
                for (int i = 0; i < arraySize; i++) {
                    // Each boolean takes one byte, and only the value 1 is true.
                    boolean_values[i] = readByte() == 1;
                }
                return boolean_values;
            case 1:
            case 2:
                // The whole block is checked up front because arraycopy does not go through
                // readByte's bounds check.
                if (pos + arraySize > limit + 1) {
                    throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
                }
                final byte[] byte_values = new byte[arraySize];
                System.arraycopy(data, pos, byte_values, 0, arraySize);
                pos += arraySize;
                return byte_values;
            case 3:

                char[] char_values = new char[arraySize / 2];
                for (int i = 0; i < char_values.length; i++) {
                    char_values[i] = (char) readShort();
                }
                return char_values;
            case 4:
                short[] short_values = new short[arraySize / 2];
                for (int i = 0; i < short_values.length; i++) {
                    short_values[i] = readShort();
                }
                return short_values;
            case 5:
                int[] int_values = new int[arraySize / 2];
                for (int i = 0; i < int_values.length; i++) {
                    // The char cast keeps these 16-bit values unsigned, so 0xFFFF becomes 65535
                    // rather than -1.
                    int_values[i] = (char) readShort();
                }
                return int_values;
            case 6:
                int[] int_values2 = new int[arraySize / 4];
                for (int i = 0; i < int_values2.length; i++) {
                    int_values2[i] = readInt();
                }
                return int_values2;
            case 7:
                long[] long_values = new long[arraySize / 4];
                for (int i = 0; i < long_values.length; i++) {
                    // The mask widens each value as unsigned, so bytes FF FF FF FF give
                    // 4294967295.
                    long_values[i] = readInt() & 0xffffffffL;
                }
                return long_values;
            case 8:
                float[] float_values = new float[arraySize / 4];
                for (int i = 0; i < float_values.length; i++) {
                    float_values[i] = Float.intBitsToFloat(readInt());
                }
                return float_values;
            case 9:
                double[] double_values = new double[arraySize / 8];
                for (int i = 0; i < double_values.length; i++) {
                    double_values[i] = Double.longBitsToDouble(readLong());
                }
                return double_values;
            case 10:
            case 12:
            case 13:

                // String arrays are read one string after another until exactly valueSize bytes
                // are consumed.
                return readStrings(0, 0, false);
            case 11:
                return readStrings(0, 0, true);
            case -1:
                return null;
            default:
                throw new FormatException("bad array type - should be primitive");
        }
    }

    private Element readElementInto(Element output) {
        try {
            // The length counts the type byte, name, terminator and value, but not these four
            // length bytes.
            elementLength = readInt();
            if (0 == elementLength) {
                // Taken before output is overwritten, since output is current; it is the type of
                // the element read just before this end marker.
                byte previousType = current.getElementType();
                // The type -2 marks a group end, and the element takes the name of the group it
                // closes.
                output.setElementType((byte) -2);

                String parentName = this.groupStack.size() == 0 ? null : (String) this.groupStack.elementAt(-1 + this.groupStack.size());

                if (parentName == null) {
                    throw new FormatException("[ConvBEBReader.readElement] bad group end");
                } else {
                    output.setName(parentName);
                    this.popGroup();

                    // A struct (type 14) followed directly by its end marker is rejected, after
                    // its name has been popped.
                    if (previousType == 14) {
                        throw new FormatException("[ConvBEBReader.readElement] empty structs not allowed");
                    }

                    return output;
                }
            }

            byte elementType = this.readByte();
            output.setElementType(elementType);
            output.setName(this.readString());

            // For length 8, name "id" and a four-byte int: 8 - 1 - 2 - 1 = 4.
            this.valueSize = this.elementLength - 1 - output.getName().length() - 1;

            if (output.isContainer()) {
                this.groupStack.addElement(output.getName());
            }

            switch (output.getElementType()) {
                case 0:
                case 1:
                    // Types 0 and 1 keep the byte signed, so 0xFF gives -1; type 2 below masks it
                    // to 255.
                    output.setLongValue((long) this.readByte());
                    break;
                case 2:
                    output.setLongValue((long) (0xff & this.readByte()));
                    break;
                case 3:
                case 5:
                    output.setLongValue((long) ((char) this.readShort()));
                    break;
                case 4:
                    output.setLongValue((long) this.readShort());
                    break;
                case 6:
                case 8:
                    output.setLongValue((long) this.readInt());
                    break;
                case 7:
                    output.setLongValue(this.readInt() & 0xffffffffL);
                    break;
                case 9:
                    output.setLongValue(this.readLong());
                    break;
                case 10:
                case 12:
                case 13:
                    // valueSize counts the zero terminator, which is left out of the text but
                    // still skipped by pos.
                    String ascii = new String(this.data, this.pos, this.valueSize - 1, "US-ASCII");
                    this.pos += this.valueSize;
                    output.setStringValue(ascii);
                    break;
                case 11:
                    // The value ends in a two-byte terminator, which is dropped from the text.
                    String utf16 = new String(this.data, this.pos, this.valueSize - 2, "UTF-16");
                    this.pos += this.valueSize;
                    output.setStringValue(utf16);
                    break;
                case 14:
                case 15:
                // Types 14, 15 and unknown types read no value bytes here.
                default:
                    break;
                case 16:
                    // The first value byte is the item type; an empty value leaves -1, which makes
                    // readArray return null.
                    byte arrayElementType = -1;
                    if (this.valueSize > 0) {
                        arrayElementType = this.readByte();
                        --this.valueSize;
                    }
                    output.setArrayType(arrayElementType);
            }

            return output;
        } catch (Throwable t) {
            // Checked exceptions reach the caller unchanged even though readElement declares none.
            throw propagate(t);
        }
    }

    private static void checkNameAndType(Element element, String expectedName, int expectedType) {
        try {
            // A null expected name throws NullPointerException, not FormatException.
            if (null == expectedName) {
                throw new NullPointerException();
            } else if (element.getName() != null && element.getName().equals(expectedName) && (expectedType == -1 || element.getElementType() == expectedType)) {
            } else {
                throw new FormatException("[ConvBEBReader.checkNameAndType] \'" + expectedName + "\'" + "[type=" + expectedType + "] expected, got \'" + element.getName() + "\'[type=" + element.getElementType() + "]");
            }
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    private short readShort() throws IOException {
        // Big-endian; the low byte is masked so its sign does not spread: bytes 01 FF give 0x01FF
        // = 511, where an unmasked -1 would turn the whole result to -1.
        return (short) ((this.readByte() << 8) | 255 & this.readByte());
    }

    private int readInt() throws IOException {
        // Same masking of the low half, here for two shorts and in readLong for two ints.
        return (this.readShort() << 16) | 0xffff & this.readShort();
    }

    private long readLong() throws IOException {
        return ((long) this.readInt() << 32) | 0xffffffffL & this.readInt();
    }

    private byte readByte() throws IOException {
        // Because limit is inclusive, the byte at limit is still readable.
        if (this.pos <= this.limit) {
            return this.data[this.pos++];
        } else {
            throw new IOException("[ConvBEBReader.read] unexpected end of file");
        }
    }

    /**
     * Scans to the zero terminator, leaving pos just past it; the terminator is not in the text,
     * and running off the end throws IOException.
     */
    private String readString() throws IOException {
        int tmp = this.pos;

        while(true) {
            if(this.readByte() != 0) {
                continue;
            }

            return new String(this.data, tmp, this.pos - tmp - 1, "US-ASCII");
        }
    }

    /**
     * Each call reads one string and recurses with the running byte count; when the count equals
     * valueSize the array is sized to the number of strings and filled as the calls return. For
     * valueSize 6 holding "ab" and "cd" the counts are 3 then 6, giving {"ab", "cd"}; a count past
     * valueSize throws FormatException.
     */
    private String[] readStrings(int size, int read, boolean is16) throws IOException, FormatException {
        String[] result = null;
        if (read == this.valueSize) {
            result = new String[size];
        } else if (read > this.valueSize) {
            throw new FormatException("[ConvBEBReader.readStrings]");
        } else {
            String currentString = null;
            int localRead;
            if (is16) {
                int start = this.pos;

                // A non-zero byte skips its partner byte; two zero bytes in a row end the string
                while (true) {
                    if (this.readByte() != 0) {
                        ++this.pos;
                        continue;
                    }
                    if (this.readByte() == 0) {
                        break;
                    }
                }

                // Subtracting 2 drops the terminator pair from the text.
                currentString = new String(this.data, start, this.pos - start - 2, "UTF-16");
                // Counts two bytes per decoded char plus the two-byte terminator.
                localRead = read + (currentString.length() * 2 + 2);
            } else {
                currentString = this.readString();
                localRead = read + (currentString.length() + 1);
            }

            result = this.readStrings(size + 1, localRead, is16);
            result[size] = currentString;
        }

        return result;
    }

    private void popGroup() {
        // Throws ArrayIndexOutOfBoundsException when no group is open.
        this.groupStack.removeElementAt(this.groupStack.size() - 1);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

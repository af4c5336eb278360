/*
 * Serializes named fields into a byte buffer as length-prefixed records: each record is a
 * big-endian 32-bit size, a type byte, a zero-terminated id, then the value bytes. Public write
 * methods go through writeHeader, which records the type and writes the prefix before the caller
 * appends the value. beginStruct and endStruct bracket nested records, matched through a marker
 * stack, and a zero size word closes each struct. toByteArray returns everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class BinaryStructWriter
{
private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

private Vector markers, openStructs;

private byte lastType;

public BinaryStructWriter()
{
    markers = new Vector();
    openStructs = new Vector();
    lastType = -1;
}

public final byte[] toByteArray()
{
    return buffer.toByteArray();
}

/**
 * Pushes a marker that endStruct must pop; the size word covers only the type byte, id and
 * terminator, so id "ab" gives 1 + 2 + 1 = 4.
 */
public final void beginStruct(String id)
{
    checkType((byte) 14);
    markers.addElement(new Byte((byte)-1));
    writeInt32(1 + id.length() + 1); // size of struct id
    writeByte(14);
    writeCString(id);
    lastType = 14;
}

/**
 * Throws if no struct marker is on top of the stack, and also when nothing was written since the
 * matching beginStruct, because lastType would still be 14.
 */
public final void endStruct()
{
    int index;
    if ((index = markers.size()) == 0 || ((Byte) markers.elementAt(index - 1)).byteValue() != -1)
    {
        throw new IllegalStateException();
    }
    markers.removeElementAt(index - 1);
    writeInt32(0);  // size

    byte last = lastType;
    lastType = -2;

    if (last == 14)
    {
        throw new IllegalStateException("[ConvBEBWriter.endStruct] empty structs not allowed");
    }	
}

/**
 * Accepts only 0 to 255, so writeNumber rejects negative or larger numbers with an
 * IllegalArgumentException.
 */
private void writeByte(int value)
{
    if (value >= 0 && value <= 255)
    {
        buffer.write(255 & value);
    }
    else
    {
        throw new IllegalArgumentException("[ConvBEBWriter.writeByte] byte value out of bounds");
    }
}

public final void writeNumber(String id, int number)
{
    // value size by number type; type 2 is always used here
    int size;
    switch (2)
    {
        case 0:
        case 1:
        case 2:
            size = 1;
            break;
        case 3:
        case 4:
        case 5:
            size = 2;
            break;
        case 6:
        case 7:
        case 8:
            size = 4;
            break;
        case 9:
            size = 8;
            break;
        default:
            size = 0;
            break;
    }
    writeHeader((byte) 2, id, size);
    writeByte(number);
}

/**
 * Writes the most significant byte first, so 8 becomes 00 00 00 08.
 */
private void writeInt32(int val)
{
    buffer.write(255 & val>>24);
    buffer.write(255 & val>>16);
    buffer.write(255 & val>>8);
    buffer.write(255 & val);
}

/**
 * Keeps only the low byte of each char, so the byte count equals the string length, to which
 * callers add 1 for the trailing zero.
 */
private void writeCString(String value)
{
    byte[] bytes = new byte[value.length()];
    int i = 0;
    while (i<value.length())
    {
        bytes[i] = (byte)value.charAt(i);
        i++;
    }
    buffer.write(bytes, 0, bytes.length);
    buffer.write(0);
}

public final void writeString(String id, String value)
{
    if (value == null)
    {
        value = new String();
    }
    writeHeader((byte) 10, id, value.length() + 1);
    writeCString(value);
}

public final void writeDescriptor(String id, String value)
{
    if (value == null)
    {
        value = new String();
    }
    writeHeader((byte) 13, id, value.length() + 1);
    writeCString(value);
}

/**
 * Size example: id "ab" with string "xyz" gives 1 + 2 + 1 + 4 = 8, followed by type, "ab\0" and
 * "xyz\0".
 */
private final void writeHeader(byte type, String id, int size)
{
    lastType = type;
    checkType(type);
    writeInt32(1 + id.length() + 1 + size); // size of id + size
    writeByte(type);
    writeCString(id);
}

private final void checkType(byte type)
{
    if (peekType() != -1 && type != peekType())
    {
        throw new IllegalStateException();
    }
}

private final byte peekType()
{
    int depth;
    if ((depth = openStructs.size()) == 0)
    {
        return -1;
    }
    else
    {
        return ((Byte) markers.elementAt(depth - 1)).byteValue();
    }
}
}

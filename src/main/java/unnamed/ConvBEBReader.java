package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Reads big-endian length-prefixed elements from data[off..off+len-1]. Every read method returns
 * the same reused Element, so callers must copy its contents before the next read.
 */
public class ConvBEBReader {

	private byte[] data;
	private int pos;
	private int lastIndex;	
	private Element current;
	private int elemLen;	
	private int dataLen;
	private Vector groupStack;
	private boolean interrupted;

	/**
	 * Creates a reader over a byte array
	 *
	 * @param data Source buffer
	 * @param off Offset to start reading into buffer
	 * @param len Length to parse
	 */
	public ConvBEBReader(byte[] data, int off, int len) {
		this.pos = 0;
		lastIndex = -1;
		current = new Element(this);
		elemLen = -1;
		dataLen = -1;
		groupStack = new Vector();
		interrupted = false;
		this.data = data;
		this.pos = off;
		// lastIndex is inclusive. For example off 10 and len 5 give 14.
		lastIndex = off + len - 1;
	}


	/**
	 * Read and return the next element
	 */
	public final Element readElement() throws IOException, FormatException {
		readElementInto(current);
		return current;
	}

	/**
	 * Read and return an element for the given name and type
	 */
	public final Element readTyped(String expectedName, int expectedType) throws IOException, FormatException {
		readElementInto(current);
		checkNameAndType(current, expectedName, expectedType);
		return current;
	}

	/**
	 * Read and return an element for the given name
	 */
	public final Element readNamed(String expectedName) throws IOException, FormatException {
		readElementInto(current);
		checkNameAndType(current, expectedName, -1);
		return current;
	}

	/**
	 * Read and return a primitive array (String[] arrays are also returned
	 * as a "primitive")
	 */
	final Object readArray(byte type) throws IOException, FormatException {
		// Pops the group name pushed when this array's header was read. dataLen still holds the
		// size from that header.
		popGroup();
		int rawLength = dataLen;
		int arrayLen;
		// Only fixed-width types are checked against the remaining bytes here.
		if(type >= 0 && type <= 9) {
			checkDataSize(rawLength, 0);
		}
		switch(type) {
			case 0: {
				boolean[] array = new boolean[dataLen];
				for(int k=0;k<array.length;k++) {
					array[k] = readByte() == 1;
				}
				return array;
			}
			case 1:
			case 2: {
				if(pos + rawLength > lastIndex + 1) {
					throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
				}
				byte[] array = new byte[rawLength];
				System.arraycopy(data, pos, array, 0, rawLength);
				pos += rawLength;
				return array;
			}
			case 3: {
				// Elements are 2 bytes each, and an odd trailing byte is ignored. For example
				// rawLength 7 gives 3 chars.
				char[] array = new char[arrayLen = (rawLength/2)];
				for(int k=0;k<arrayLen;k++) {
					array[k] = (char) readShort();
				}
				return array;
			}
			case 4: {
				short[] array = new short[arrayLen = (rawLength/2)];
				for(int k=0;k<arrayLen;k++) {
					array[k] = readShort();
				}
				return array;
			}
			case 5: {
				int[] array = new int[arrayLen = (rawLength/2)];
				for(int k=0;k<arrayLen;k++) {
					// Unsigned 16-bit values: 0xFFFF becomes 65535.
					array[k] = ((char) readShort());
				}
				return array;
			}
			case 6: {
				int[] array = new int[arrayLen = (rawLength/4)];
				for(int k=0;k<arrayLen;k++) {
					array[k] = readInt();
				}
				return array;
			}
			case 7: {
				long[] array = new long[arrayLen = (rawLength/4)];
				for(int k=0;k<arrayLen;k++) {
					// Unsigned 32-bit values: 0xFFFFFFFF becomes 4294967295.
					array[k] = readInt() & 0xFFFFFFFFL;
				}
				return array;
			}
			case 8: {
				float[] array = new float[arrayLen = (rawLength/4)];
				for(int k=0;k<arrayLen;k++) {
					array[k] = Float.intBitsToFloat(readInt());
				}
				return array;
			}
			case 9: {
				double[] array = new double[arrayLen = (rawLength/8)];
				for(int k=0;k<arrayLen;k++) {
					array[k] = Double.longBitsToDouble(readLong());
				}
				return array;
			}
			case 10:
			case 12:
			case 13:
				return readStrings(0, 0, false);

			case 11:
				return readStrings(0, 0, true);

			case -1:
				return null;

			default:
				throw new FormatException("bad array type - should be primitive");
		}
	}

	/**
	 * Reads the next element header and value
	 */
	private Element readElementInto(Element element) throws IOException, FormatException {
		// Layout is a 4-byte length, a type byte, a null-terminated ASCII name, then data. A
		// length of 0 ends the current group.
		elemLen = this.readInt();
		// end of group
		if(elemLen == 0) {
			
			// type of the element read before; a struct header there means the struct is empty
			byte previousType = current.getType();

			// mark as group end; it will have the proper group name
			element.setType((byte) -2);
			String groupName = (groupStack.size() == 0 ? null : (String) groupStack.elementAt(groupStack.size() - 1));

			// make sure we have a valid group name
			if(groupName == null) {
				throw new FormatException("[ConvBEBReader.readElement] bad group end");
			}
			else {
				element.setName(groupName);
			}
			
			// now pop it out
			popGroup();

			// disallow empty structs
			if(previousType == 14) {
				throw new FormatException("[ConvBEBReader.readElement] empty structs not allowed");
			}

			return element;
		}

		element.setType(readByte());
		element.setName(readAsciiString());
		// subtract 1 for type (readAsciiString knows about null) and
		// data must account for trailing terminating null element (when
		// applicable) that is not part of the element but part of the enveloper
		dataLen = (elemLen-1-element.getName().length()-1);

		// if element is a group, push its name
		if(element.isGroup()) {
			groupStack.addElement(element.getName());
		}

		switch (element.getType()) {
			case 0:
			case 1:
				element.setValue(readByte());
				break;
			case 2:
				element.setValue(readByte() & 0xFF);
				break;
			case 3:
			case 5:
				element.setValue((char) readShort());
				break;					
			case 4:
				element.setValue(readShort());
				break;					
			case 6:
			case 8:
				element.setValue(readInt());
				break;					
			case 7:
				element.setValue(readInt() & 0xFFFFFFFFL);
				break;
			case 9:
				element.setValue(readLong());
				break;
			case 10:
			case 12:
			case 13: {
				checkDataSize(dataLen, 1);
				// dataLen includes the terminator, which is dropped from the string but skipped in
				// pos. For example 6 bytes give 5 chars.
				String buffer = new String(data, pos, dataLen-1, "US-ASCII");
				pos += (dataLen);
				element.setValue(buffer);
				break;
				}
			case 11: {
				checkDataSize(dataLen, 2);
				// UTF-16 strings end in a two-byte terminator.
				String buffer = new String(data, pos, dataLen-2, "UTF-16");
				pos += (dataLen);
				element.setValue(buffer);
				break;
				}
			case 16: {
				byte idx = -1;
				// The one-byte index is optional. It is -1 when the element carries no data.
				if(dataLen > 0) {
					idx = readByte();
					dataLen--;
				}
				element.setArrayType(idx);
				break;
				}
			// Other types, including groups, consume no data bytes here.
			default:
				break;
		}

		return element;
	}


	/**
	 * Reads a 16bit quantity from array
	 */
	private short readShort() throws IOException {
		return (short)((readByte() << 8) | (readByte() & 0x000000FF));
	}

	/**
	 * Reads a 32bit quantity from array
	 */
	private int readInt() throws IOException {
		return ((readShort() << 16) | (readShort() & 0x0000FFFF));
	}

	/**
	 * Reads a 64bit quantity from array
	 */
	private long readLong() throws IOException {
		return ((((long) readInt()) << 32) | (readInt() & 0x00000000FFFFFFFFL));
	}


	/**
	 * Read an ASCII string from the specified position
	 */
	private String readAsciiString() throws IOException {
		int off = pos;
		while(readByte() != 0) {}
		// The length excludes the terminator just consumed.
		return new String(data, off, (pos-off)-1, "US-ASCII");
	}

	/**
	 * Read a set of strings
	 */
	private String[] readStrings(int count, int consumed, boolean utf16) throws IOException, FormatException {
		// Recurses once per string and allocates the array when consumed reaches dataLen exactly.
		// Overshooting dataLen is a format error.
		if(consumed == dataLen) {
			return new String[count];
		}
		else if(consumed > dataLen) {
			throw new FormatException("[ConvBEBReader.readStrings]");
		}
		String value = null;
		int size = 0;

		if(utf16) {
			int start   = pos;
			while(true) {
				// Scans in 2-byte units until a 00 00 pair.
				if(readByte() != 0) {
					pos++;
					continue;
				}
				// dual-nulls here 
				if(readByte() == 0) {
					value = new String(data, start, pos - start - 2, "UTF-16");
					size = (2*value.length() + 2);
					break;
				}
			}
		}
		else {
			value = readAsciiString();
			size = (value.length() + 1);
		}
		
		String[] strings = readStrings((count + 1), (consumed + size), utf16);
		strings[count] = value;
		return strings;

	}

	private static void checkNameAndType(Element element, String expectedName, int expectedType) throws FormatException {
		if(expectedName == null) {
			throw new NullPointerException();
		}
		else if((element.getName() == null) || !(element.getName()).equals(expectedName)) {
			throw new FormatException("[ConvBEBReader.checkNameAndType] '" + expectedName + "'[type=" + expectedType + "] expected, got '" + (element.getName()) + "'[type=" + element.getType() + "]");
		}
		// check type if explicitly set
		else if(expectedType != -1) {
			if(element.getType() != expectedType) {
				throw new FormatException("[ConvBEBReader.checkNameAndType] '" + expectedName + "'[type=" + expectedType + "] expected, got '" + (element.getName()) + "'[type=" + element.getType() + "]");
			}
		}
	}

	/**
	 * Helper method to pop groups from stack
	 */
	private void popGroup() {
		groupStack.removeElementAt(groupStack.size() - 1);
	}


	private void checkDataSize(int size, int min) throws IOException {
		// size must lie between min and the bytes left (lastIndex - pos + 1).
		if(size < min || size > lastIndex - pos + 1) {
			throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
		}
	}

	private byte readByte() throws IOException {
		if(pos <= lastIndex) {
			return data[pos++];
		}
		else {
			throw new IOException("[ConvBEBReader.read] unexpected end of file");
		}
	}

	public ConvBEBReader() {}

	/**
	 * Scales a source image to the given dimensions using
	 * fixed-point (14 fractional bits) nearest-neighbour sampling.
	 */
	public static Image scaleImage(Image src, int width, int height, int qual) {

		// Zero-sized and same-sized sources are returned as the same object.
		if(src.getWidth() == 0 || src.getHeight() == 0) {
			return src;
		}
		else {

			if((src.getHeight() == height) && (src.getWidth() == width)) {
				return src;
			}

			int w = src.getWidth();
			int offsetY = 0;
			int offsetX;

			// fixed-point value of 1
			final int unity = 1 << 14;

			// rounding offset
			final int round = unity/2;

			// Step in 14-bit fixed point. For example a 101-wide source and width 50 give
			// 100*16384/50 = 32768 (2.0), which samples columns 0, 2, ..., 98.
			int ratioW = ((src.getWidth() - 1) << 14) / width;
			int ratioH = ((src.getHeight() - 1) << 14) / height;

			// one source row and one target row
			int[] sourceRow = new int[src.getWidth()];
			int[] targetRow = new int[width];

			// create the image to draw on
			Image scaled = Image.createImage(width, height);
			Graphics graphics = scaled.getGraphics();

			for(int y = 0; y < height; y++) {
				offsetX = 0;
				// One source row is fetched per target row, and (offsetY + round) >> 14 rounds to
				// the nearest row.
				src.getRGB(sourceRow, 0, w, 0, ((offsetY + round) >> 14), w, 1);
				for(int x = 0; x < width; x++) {
					targetRow[x] = sourceRow[((offsetX + round) >>> 14)];
					offsetX += ratioW;
				}
				// Passing true keeps source alpha.
				graphics.drawRGB(targetRow, 0, width, 0, y, width, 1, true);
				offsetY += ratioH;
			}
			return scaled;
		}
	}



}

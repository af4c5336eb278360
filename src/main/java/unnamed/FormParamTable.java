package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Fixed-capacity parallel arrays of key, value and type, sharing one index.
 */
public class FormParamTable {

    private String[] keys;
    private String[] values;
    private String[] types;
    private int capacity;
    private int count;

    /**
     * Builds a new vector with the provided capacity
     *
     * @param capacity Initial vector capacity
     */
    public FormParamTable(int capacity) {
        keys = new String[capacity];
        values = new String[capacity];
        types = new String[capacity];
        this.capacity = capacity;
        count = 0;
    }

    /**
     * Adds a new parameter to the request vector
     *
     * @param key New parameter key
     * @param value New parameter value
     * @param type New parameter type
     */
    public final void add(String key, String value, String type) {
        // Entries past capacity are dropped but still counted, so isFull stays true.
        if(count < capacity) {
            keys[count] = key;
            values[count] = value;
            types[count] = type;
        }
        count++;
    }

    /**
     * Fetches parameter key on given index
     *
     * @param index Parameter index
     *
     * @return Parameter key
     */
    public final String getKey(int index) {
        return keys[index];
    }

    /**
     * Fetches parameter value on given index
     *
     * @param index Parameter index
     *
     * @return Parameter value
     */
    public final String getValue(int index) {
        return values[index];
    }

    /**
     * Fetches parameter type on given index
     *
     * @param index Parameter index
     *
     * @return Parameter type
     */
    public final String getType(int index) {
        return types[index];
    }

    /**
     * Reads vector size
     *
     * @return Parameter count
     */
    public final int size() {
        // For example capacity 3 after 5 adds gives size 3.
        return Math.min(count, capacity);
    }

    /**
     * Tests whether the capacity has been reached
     *
     * @return True if full
     */
    public final boolean isFull() {
        return (count >= capacity) ? true : false;
    }

    private FormParamTable() {}

	/**
	 * Percent-encodes the UTF-8 bytes of source. Null or empty input is returned as it is.
	 */
	public static String encode(String source, boolean spaceAsPlus) {

		// check input
		if((source == null) || (source.length() == 0)) {
			return source;
		}
		// convert to UTF-8 byte array
		byte[] utf8Bytes = getUtf8Bytes(source);
		// encode data
		byte[] encoded = encodeBytes(utf8Bytes, spaceAsPlus);
		// check data
		if((encoded == null) || (encoded.length == 0)) {
			return null;
		}
		// convert back from UTF-8 and return
		return fromUtf8Bytes(encoded);

	}

	/**
	 * Encode a byte[] for use in http transmission
	 */
	public static byte[] encodeBytes(byte[] rawData, boolean spaceAsPlus) {

		// check input
		if((rawData == null) || (rawData.length == 0)) {
			return null;
		}

		// create stream
		ByteArrayOutputStream encodedStream = new ByteArrayOutputStream(3 * rawData.length);

		// execute encoding
		try {
			for(int i = 0; i < rawData.length; i++) {

				byte currentByte   = rawData[i];

				boolean isUppercase = (currentByte >= (byte) 'A') && (currentByte <= (byte) 'Z');
				boolean isDigit 	= (currentByte >= (byte) '0') && (currentByte <= (byte) '9');
				boolean isLowercase = (currentByte >= (byte) 'a') && (currentByte <= (byte) 'z');
				// Letters, digits and "-._~" pass through unencoded.
				boolean isSafe  	= (currentByte == (byte) '-') ||
									  (currentByte == (byte) '.') ||
									  (currentByte == (byte) '_') ||
									  (currentByte == (byte) '~');

				if(isUppercase || isLowercase || isDigit || isSafe) {
					encodedStream.write(currentByte);
				}
				else if(spaceAsPlus && (currentByte == (byte) ' ')) {
					encodedStream.write((byte) '+');
				}
				else {

					byte[] encodedBytes = new byte[3];

					// convert to hex
					encodedBytes[0] = (byte) '%';
					// For example 'é' (UTF-8 C3 A9) becomes "%C3%A9".
					encodedBytes[1] = toHexDigit( (byte) ((currentByte & 0xf0) >> 4) );
					encodedBytes[2] = toHexDigit( (byte) (currentByte & 0x0f));
					encodedStream.write(encodedBytes);

				}
			}

		} catch(java.io.IOException exc) {
			// The IOException declared by OutputStream.write(byte[]) turns into a null result.
			return null;
		}

		// return array
		return encodedStream.toByteArray();

	}

	/**
	 * Gets a string in UTF8 version 
	 */
	private static byte[] getUtf8Bytes(String text) {
		try {
			return text.getBytes("UTF8");
		}

		catch(java.io.UnsupportedEncodingException _jeuee) {
			// An unsupported encoding surfaces as an unchecked exception.
			throw new IllegalStateException();
		}
	}

	/**
	 * Gets a string from UTF8
	 */
	private static String fromUtf8Bytes(byte[] utf8Bytes) {
		try {
			return new String(utf8Bytes, "UTF8");
		}

		catch(java.io.UnsupportedEncodingException _jeuee) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Returns the upper-case hex digit corresponding to the value
	 */
	private static byte toHexDigit(byte value) {

		// Values 10 to 15 map to 'A' to 'F' (0x37 + 10 = 0x41).
		return (byte) (value > 0x09 ? 0x37 + value : 0x30 + value);

	}

}

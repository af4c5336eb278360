/*
 * Holds its own copy of a byte array: the public constructor copies every byte, and the
 * no-argument constructor leaves data null.
 */
package unnamed;

public class ByteBlock
{
	private byte[] data;

	public byte[] getData()
	{
		return( data );
	}

    public ByteBlock(byte[] bytes) {
        this(bytes, bytes.length);
    }

    private ByteBlock(final byte[] bytes, int length)
    {
        this.data = new byte[length];
        System.arraycopy(bytes, 0, this.data, 0, length);
    }

    public ByteBlock() {
    }
}

package unnamed;

public class ByteBlock
{
	private byte[] data;

	public byte[] getData()
	{
		return( data );
	}

    public ByteBlock(byte[] p) {
        this(p, p.length);
    }

    private ByteBlock(final byte[] p, int l)
    {
        this.data = new byte[l];
        System.arraycopy(p, 0, this.data, 0, l);
    }

    public ByteBlock() {
    }
}

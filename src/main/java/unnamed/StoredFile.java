package unnamed;

/**
 * The contents of one file of RecordFileStore. A stored record starts with two type bytes, which
 * the one-argument constructor drops; the two-argument one keeps the given contents as they are.
 */
public final class StoredFile
{
public byte[] payload;

public StoredFile(byte[] record)
{
if (record == null || record.length == 0)
{
    this.payload = new byte[0];
}
else
{
    payload = new byte[record.length - 2];
    System.arraycopy(record, 2, payload, 0, record.length - 2);
}    
}

public StoredFile(byte[] content, short type)
{
    this.payload = content;
}
}

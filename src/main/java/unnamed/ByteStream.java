package unnamed;

/**
 * A typed byte channel. Unlike write, read takes no offset parameter.
 */
public interface ByteStream {
   
  public String getType();
   

   /**
    * Writes data from the given buffer.
    * @param b the data to be written
    * @param off the start offset in the data in bytes
    * @param len the number of bytes to be written
     */
   public void write (byte[] b, int off, int len);

   /**
    * Reads up to the given number of bytes into the buffer.
    * @param b the buffer into which the data is read
    * @param length the maximum number of bytes to read
    * @return the number of bytes actually read
    */
   public int read (byte[] b, int length);

   public void close();
}

/*
 * Extracts the embedded JPEG thumbnail from an image file's EXIF data and returns null on any
 * failure. readThumbnail walks the JPEG marker segments until it reaches APP1 and skips the
 * six-byte identifier after the segment length. It then reads the TIFF header to pick the byte
 * order and follows the first directory's next-directory offset to the second directory, whose
 * tags 513 and 514 give the thumbnail's position and length. One reader instance holds a running
 * byte offset and the byte order, and the private read and seek helpers share both. The offset
 * restarts at zero at the TIFF header, so directory offsets can be passed straight to seek.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class ExifThumbnailReader {
	
	/**
	 * Set from the TIFF header and decides whether readOrderedShort and readOrderedInt swap bytes;
	 * it does not affect readShort.
	 */
	private boolean littleEndian;
	/**
	 * Bytes consumed since the last reset to zero; seek reaches a target by skipping target minus
	 * this value.
	 */
	private int offset;
	
	public ExifThumbnailReader() {
		littleEndian = false;
		offset = 0;
	}

	public static byte[] readThumbnail(String path) {
        byte [] result = null;
        FileConnection fc = null;
        DataInputStream in = null;
        
        try {
        	// The path is URL-encoded by ObjectList.urlEncodePath before opening, and the file is
        	// opened read-only.
        	fc = (FileConnection) Connector.open(ObjectList.urlEncodePath(path), Connector.READ);
            in = fc.openDataInputStream();

            ExifThumbnailReader reader = new ExifThumbnailReader();

            boolean foundApp1Header = false;
            boolean foundSosHeader = false;

            byte [] shortBuffer = new byte [2];
            byte [] intBuffer = new byte [4];
            
            // Start from the top of the file, find app1 header
            int type;
            reader.offset = 0;
            // header magic bytes
            reader.readShort(in, shortBuffer);
            // Each pass reads one two-byte marker; the loop stops at APP1 or when the stream
            // reports nothing more available.
            do {
            	type = reader.readShort(in, shortBuffer);
            	switch (type) {
            	case 65498:	// JPEG SOS marker
            		foundSosHeader = true;
            		break;
            		
            	case 65505:	// JPEG APP1 header
            		foundApp1Header = true;
            		break;

            	default:
            		// Any word whose high byte is 0xFF counts as a marker with a length; any other
            		// word ends the search with an exception.
            		if ((65280 & type) == 0xFF00) {
                		// other segment: skip it using its length
                		reader.offset = 0;
                		// readShort consumes the two length bytes and raises offset to 2, and the
                		// segment length counts those bytes, so seek skips length minus 2: a
                		// length of 16 skips 14 payload bytes.
                		reader.seek(in, reader.readShort(in, shortBuffer));
            		} else {
            			throw new Exception("Unknown header encountered!");
            		}
            		break;
            	}
            } while (foundApp1Header == false && 0 != in.available());

            // Fails when no APP1 was seen and also when an SOS marker was met during the scan,
            // even if APP1 came after it.
            if (foundApp1Header == false || foundSosHeader != false) {
            	throw new Exception("APP1 header not found!");
            }
            
            // APP1 segment size
            int size = reader.readShort(in, shortBuffer);
            // Kept for the bounds check on the thumbnail before it is read.
            int segmentSize = size;
            // Skips the six bytes after the length, then zeroes offset so later positions are
            // measured from the TIFF header, which is where TIFF directory offsets count from.
            reader.seek(in, reader.offset + 6);
            reader.offset = 0;
            
            // TIFF header magic bytes
            type = reader.readShort(in, shortBuffer);
            // The TIFF byte-order mark is "II" for little-endian and "MM" for big-endian.
            if (type == 0x4949) {
            	reader.littleEndian = true;
            } else if (type == 0x4d4d) {
            	reader.littleEndian = false;
            } else {
            	throw new Exception("Unknow TIFF byte order");
            }
            // tag mark
            reader.readOrderedShort(in, shortBuffer);
            
            // look for the first directory
            int offsetToEntries = reader.readOrderedInt(in, intBuffer);
            reader.seek(in, offsetToEntries);
            
            // skip the first directory and go to second
            int entries = reader.readOrderedShort(in, shortBuffer);
            // Directory entries are 12 bytes each, so this lands on the next-directory offset:
            // with the directory at 8, reading the count leaves offset at 10, and 5 entries seek
            // to 70.
            reader.seek(in, reader.offset + entries * 12);
            
            // should point to second directory, read the offset
            int nextDirOffset = reader.readOrderedInt(in, intBuffer);
            // A zero next-directory offset means there is no second directory and so no thumbnail.
            if (nextDirOffset == 0) {
            	throw new Exception("No thumbnail found");
            }
            
            // jump to second directory and read the entries
            reader.seek(in, nextDirOffset);
            entries = reader.readOrderedShort(in, shortBuffer);
            int tagId;
            int position = 0;
            size = 0;
            
            // Reads at most 100 entries. Type and count are read only to advance the stream, and
            // the last four bytes are taken as an ordered int; if a tag repeats, the last one
            // wins.
            for (int i = 0; i < entries && i < 100; ++i) {
            	
            	// NUMBER | NUMBER |  NUMBER  |  NUMBER 
            	// tag id | dtype  | # values | offset
            	tagId = reader.readOrderedShort(in, shortBuffer);
            	int dType = reader.readOrderedShort(in, shortBuffer);
            	int nValue = reader.readOrderedInt(in, intBuffer);
            	int value = reader.readOrderedInt(in, intBuffer);
            	
            	if (513 == tagId) {
            		position = value;
            	} else if (514 == tagId) {
            		size = value;
            	}
            }

            nextDirOffset = reader.readOrderedInt(in, intBuffer);
            
            byte[] thumbnail = null;
            // Both tags must be positive, and size must not exceed segmentSize minus position:
            // with segmentSize 20000 and position 5000, a size up to 15000 is accepted.
            if (position > 0 && size > 0 && size <= segmentSize - position) {
                // position counts from the TIFF header, the same base as offset, so seek can use
                // it directly.
                reader.seek(in, position);
                thumbnail = new byte[size];
                 
                // jpeg thumbnail starts here, read it
                in.readFully(thumbnail);
            }
            System.gc();

            result = thumbnail;
        } catch (Throwable t) {
        } finally {
        	if (in != null) {
        		try { 
        			in.close(); 
        		} catch (IOException e) {
        		}
        	}
        	if (fc != null) {
        		try { 
        			fc.close(); 
        		} catch (IOException e) {
        		}
        	}
        }
        // Any Throwable, including the exceptions thrown above, leaves result null; both streams
        // are closed in finally before this point.
        System.gc();
        return result;
	}
	
	/**
	 * Only moves by skipping target minus offset, so the target is expected to lie ahead of the
	 * current offset.
	 */
	private void seek(InputStream is, int target) throws IOException {
		is.skip(target - offset);
		offset = target;
	}
	
	/**
	 * Always big-endian whatever littleEndian says, because JPEG markers and segment lengths are
	 * big-endian.
	 */
	private int readShort(InputStream is, byte[] buffer) throws IOException {
		is.read(buffer);
		offset += 2;
		return makeShort(buffer[0], buffer[1]);
	}
	
	private int readOrderedShort(InputStream is, byte[] buffer) throws IOException  {
		is.read(buffer);
		offset += 2;
		return littleEndian ? makeShort(buffer[1], buffer[0])
				: makeShort(buffer[0], buffer[1]);
	}
	
	/**
	 * Bytes 08 00 00 00 give 8 in little-endian mode and 134217728 in big-endian mode.
	 */
	private int readOrderedInt(InputStream is, byte[] buffer) throws IOException  {
		is.read(buffer);
		offset += 4;
		return littleEndian ? (0xff & buffer[3]) << 24 | (0xff & buffer[2]) << 16
				| (0xff & buffer[1]) << 8 | 0xff & buffer[0]
				: (0xff & buffer[0]) << 24 | (0xff & buffer[1]) << 16
				| (0xff & buffer[2]) << 8 | 0xff & buffer[3];
	}
	
	/**
	 * Masks both bytes so sign extension cannot leak in: 0xFF, 0xD8 give 65496.
	 */
	private static int makeShort(int high, int low) {
		return (0xff & high) << 8 | 0xff & low;
	}
}

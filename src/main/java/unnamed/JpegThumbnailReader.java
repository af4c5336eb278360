package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class JpegThumbnailReader {
    /**
     * Extract thumbnail from any JPEG file, that HAS EXIF segment in it. Does not need full file read (stops after thumbnail read).
     *
     * @param path full path to source file
     * @return byte[] with JPEG thumbnail or null if the thumbnail IFD gives no thumbnail offset or length
     */
    public static byte[] extractThumbnail(String path) {
        try {
            FileConnection file = (FileConnection) Connector.open(StreamUtil.urlEncodeUtf8(path), Connector.READ);
            DataInputStream input = file.openDataInputStream();

            try {
                final JpegThumbnailReader exif = new JpegThumbnailReader();
                System.currentTimeMillis();

                final byte[] buf2 = {0, 0};
                final byte[] buf4 = {0, 0, 0, 0};

                boolean ok = false;     // Set when the APP1 segment is found
                boolean sos = false;    // Set when the SOS segment is found
                int code = -1;

                // Set the offset to first byte
                exif.offset = 0;

                // read magic marker (0xFF 0xD8)
                exif.readUShort(input, buf2);

                do {
                    code = exif.readUShort(input, buf2);

                    switch (code) {
                        case 0xFFDA: // SOS Start Of Scan, must have been preceded by APP1 segment
                            sos = true;
                            break;
                        case 0xFFE1: // APP1 block (EXIF)
                            ok = true;
                            break;
                        default:
                            if (0xFF00 == (code & 0xFF00)) {
                                exif.offset = 0; // reset offset to start of segment

                                // Length includes the length field, so we skip from length value, not 2 bytes further (lenght of marker)
                                int len = exif.readUShort(input, buf2);
                                exif.seekTo(input, len); // move stream after the block
                            } else {
                                // Unknown data found that did not match any known block
                                throw new Exception("Unknown header encountered!");
                            }
                            break;
                    }
                } while (!ok && 0 != input.available());

                ok = (ok && !sos); // Validate success if "found APP1" and "not found SOS"

                if (!ok) {
                    throw new Exception("APP1 header not found!");
                }

                // ========================  Check for EXIF ========================

                // read the ushort for block length - 'APP1' block length (this is the 0xFFE1 block) - this contains the length of the whole APP1 block
                int app1Length = exif.readUShort(input, buf2);

                // Skip the EXIF marker - must be there at this point (could be validated for thoroughness, but its not)
                exif.seekTo(input, exif.offset + 6);

                // Now set the offset to 0 again, so we have referes first byte of the APP1 block (EXIF into) inside the Exif read methods.
                exif.offset = 0;

                // TIFF header: byte order
                switch (exif.readUShort(input, buf2)) {
                    case 0x4949:
                        exif.littleEndian = true;
                        break;
                    case 0x4D4D:
                        exif.littleEndian = false;
                        break;
                    default:
                        throw new Exception("Unknow TIFF byte order");
                }

                // next 2 bytes are 0x002A
                exif.readOrderedUShort(input, buf2);

                // next 4 bytes is offset to first IFD - skip to it.
                int ifdOffset = exif.readOrderedInt(input, buf4);
                exif.seekTo(input, ifdOffset);

                //  at this point, we are at the start of first IFD
                // number of IFD entries (2 bytes)
                int ifdEntries = exif.readOrderedUShort(input, buf2);

                // This is the start of the IFD data area
                // after that we have 12 bytes for each directory entry and then 4-bytes with pointer to the next IFD's entries
                exif.seekTo(input, exif.offset + (ifdEntries * 12));

                // get offset of the next IFD (if no thumbnail, we get 00 00 00 00)
                ifdOffset = exif.readOrderedInt(input, buf4);
                if (0 == ifdOffset) {
                    throw new Exception("No thumbnail found");
                }

                // Jump to that address, it is the thumbnail IFD
                // This IFD contains tags for, we need only tags for thumbnail location and length
                exif.seekTo(input, ifdOffset);

                int fields = exif.readOrderedUShort(input, buf2);

                int offset = 0; // offset to the JPEG thumbnail found in the APP1 block, relative to its start
                int length = 0; // length of the JPEG thumbnail found in the APP1 block

                // tag 0x0201 is the thumbnail's location and tag 0x0202 is its length
                for (int i = 0; i < fields && i < 100; i++) {
                    code = exif.readOrderedUShort(input, buf2);
                    // read blank - 2 bytes
                    exif.readOrderedUShort(input, buf2);
                    // read blank - 4 bytes
                    exif.readOrderedInt(input, buf4);
                    // read fourth - 4 bytes (data if size<=4bytes or offset to data if size>4)
                    int value = exif.readOrderedInt(input, buf4);

                    if (0x0201 == code) {
                        offset = value;
                    } else if (0x0202 == code) {
                        length = value;
                    }
                }

                // Offset of the next IFD (not used)
                exif.readOrderedInt(input, buf4);

                byte[] data = null;

                // If we know the offset and length, we can load the thumbnail from the APP1 block directly
                if (offset > 0 && length > 0) {
                    // The thumbnail must lie inside the APP1 block (its length field and the EXIF marker take 8 bytes)
                    if ((long) offset + (long) length > (long) (app1Length - 8)) {
                        throw new Exception("Thumbnail outside APP1 block");
                    }

                    // We can get the thumbnail, read the data of the JPEG baked thumbnail
                    exif.seekTo(input, offset);

                    data = new byte[length];
                    input.readFully(data);
                }

                System.currentTimeMillis();
                System.gc();
                return data;
            } finally {
                input.close();
                file.close();
            }
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    private boolean littleEndian = false;
    private int offset = 0;

    //============================================================================================
    //==== Private methods - for internal use only
    //============================================================================================

    private void seekTo(InputStream input, int position) throws IOException {
        input.skip(position - offset);
        offset = position;
    }

    private int readUShort(InputStream input, byte[] buffer) throws IOException {
        input.read(buffer);
        this.offset += 2;
        return packBytes(buffer[0], buffer[1]);
    }

    private int readOrderedUShort(InputStream input, byte[] buffer) throws IOException {
        input.read(buffer);
        offset += 2;

        if (littleEndian) {
            return packBytes(buffer[1], buffer[0]);
        } else {
            return packBytes(buffer[0], buffer[1]);
        }
    }

    private int readOrderedInt(InputStream input, byte[] buffer) throws IOException {
        input.read(buffer);
        offset += 4;

        if (littleEndian) {
            return ((0xFF & buffer[3]) << 24) |
                    ((0xFF & buffer[2]) << 16) |
                    ((0xFF & buffer[1]) << 8) |
                    (0xFF & buffer[0]);
        } else {
            return ((0xFF & buffer[0]) << 24) |
                    ((0xFF & buffer[1]) << 16) |
                    ((0xFF & buffer[2]) << 8) |
                    (0xFF & buffer[3]);
        }
    }

    private static int packBytes( int high, int low )
    {
        return ((0xff & high) << 8) | (0xff & low);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

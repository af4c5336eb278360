/*
 * Forwards XML parser callbacks to an ElementHandler and offers standalone encoding helpers. As
 * the parser's callback target, the instance keeps three stacks so that each open element has its
 * attribute arrays and one accumulated text slot. When an element closes, its name and text go to
 * the handler. The static methods do not use that state: Base64 encoding and decoding, MIME line
 * wrapping built on the encoder, a SHA-1 digest, random Base64 strings, a server-clock timestamp
 * and a fixed-layout GMT date parser.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Stack;
import java.util.TimeZone;

public class CodecHelper implements XmlHandler {

    private ElementHandler handler;

    /**
     * The two attribute stacks grow and shrink together, one entry per open element; textStack is
     * padded to match them so that its top is the text of the innermost open element.
     */
    private Stack textStack;
    private Stack attributeNamesStack;
    private Stack attributeValuesStack;

    public CodecHelper(ElementHandler handler) {

        this.textStack = new Stack();
        this.attributeNamesStack = new Stack();
        this.attributeValuesStack = new Stack();
        this.handler = handler;
    }

    /**
     * Any Throwable, from the parser or from handler.onParsed itself, is caught and reported as
     * onParseFailed, so a throw from onParsed leads to onParseFailed being called after it.
     */
    public final void parse( final byte[] data )
    {
        final XmlParser parser = new XmlParser();
        try {
            parser.parse( data, this );
            handler.onParsed();
        } catch (Throwable e) {
            handler.onParseFailed();
        }
    }

    public final void startElement(String name, String[] attributeNames, String[] attributeValues)
    {
        attributeNamesStack.push(attributeNames);
        attributeValuesStack.push(attributeValues);
        // Pads textStack to one slot per open element; text seen before this element stays in the
        // parent's slot.
        if(textStack.size() < attributeNamesStack.size())
            textStack.push("");
    }

    public final void characters(char[] ch, int start, int len)
    {
        // Appends to the innermost element's text instead of replacing it, because one element's
        // text may arrive over several calls; each chunk is unescaped on its own.
        textStack.push((textStack.empty() ? "" : (String)textStack.pop()) + XmlParser.unescapeXml(ch, start, len));
    }

    public final void endElement(String name)
    {
        // Makes sure a slot exists so the pop below yields a String, which is empty when no text
        // arrived.
        if(textStack.size() < attributeNamesStack.size())
            textStack.push("");

        attributeNamesStack.pop();
        attributeValuesStack.pop();

        // Trace: for <A>x<B/></A>, B is reported first with "", then A with "x"; text inside a
        // child is not added to the parent.
        handler.onElement(name, (String)textStack.pop());
    }

    public CodecHelper() {
    }

    
    /**
     * Subtracts the offset in milliseconds and truncates to whole seconds; e.g. a clock of 1500000
     * ms with offset 500 gives 1499500 ms and the string "1499".
     */
    public static String serverTimeSeconds(long clockOffset) {
        final long serverTime = System.currentTimeMillis() - clockOffset;
        return Long.toString(serverTime / 1000);
    }

    
    public static String randomBase64(int min, int max) {
        // Both bounds must be multiples of 4 because every 3 random bytes encode to exactly 4
        // characters with no padding.
        if ((min%4) != 0 || (max%4) != 0)
            throw new IllegalArgumentException();
        Random rnd = new Random();
        // get random length rounded to multiple of 4
        int length = 3;
        // Draws n in [min, max], rounds it down to a multiple of 4 and takes 3 bytes per 4
        // characters; e.g. min 8, max 16 and a draw of 14 give 14/4 = 3 groups, 9 bytes and a
        // 12-character result, which stays within min and max.
        length *= ((min + rnd.nextInt(max - min + 1)) / 4);
        byte[] randombytes = new byte[length];
        for (int i = 0; i < randombytes.length; ++i)
          randombytes[i] = (byte) rnd.nextInt(256);

        return new String(base64Encode(randombytes));
      }


    /**
     * Full 3-byte groups become 4 characters, then a 1- or 2-byte tail is padded with '='; the
     * output holds 4 × ceil(n/3) characters, e.g. 5 bytes give 8, and an empty array gives an
     * empty result.
     */
    public static byte[] base64Encode(byte[] bytesToEncode) {
          final int length = bytesToEncode.length;
          final int modulus = length % 3;
          ByteArrayOutputStream result = new ByteArrayOutputStream(
            ((length + 2) / 3) * 4);
          int index = 0;
          // stop marks the end of the last full 3-byte group; the modulus leftover bytes are
          // handled after the loop.
          int stop = length - modulus;
          int buf;
          try {
            // map supplies the output character for each 6-bit index from 0 to 63.
            final byte[] map = { 65,  66,  67,  68,  69,  70,  71,  72,
                                 73,  74,  75,  76,  77,  78,  79,  80,
                                 81,  82,  83,  84,  85,  86,  87,  88,
                                 89,  90,  97,  98,  99,  100, 101, 102,
                                 103, 104, 105, 106, 107, 108, 109, 110,
                                 111, 112, 113, 114, 115, 116, 117, 118,
                                 119, 120, 121, 122, 48,  49,  50,  51,
                                 52,  53,  54,  55,  56,  57,  43,  47 };
            for (index = 0; index < stop; index += 3) {
              // Packs three bytes into 24 bits; & 0xFF stops a negative byte's sign extension from
              // setting high bits.
              buf =  (bytesToEncode[index] & 0xFF) << 16 |
                     (bytesToEncode[index + 1] & 0xFF) << 8 |
                     (bytesToEncode[index + 2] & 0xFF);
              // Four 6-bit slices, taken from the top down, give the four output characters.
              result.write(map[(buf >>> 18) & 0x3F]);
              result.write(map[(buf >>> 12) & 0x3F]);
              result.write(map[(buf >>> 6) & 0x3F]);
              result.write(map[buf & 0x3F]);
            }
            switch (modulus) {
                case 1: {
                    // One leftover byte fills one index and 2 bits of the next, so two characters
                    // plus two '='; e.g. 0x4D gives indices 19 and 16.
                    buf = (bytesToEncode[stop] & 0xFF) << 16;
                    result.write(map[(buf >>> 18) & 0x3F]);
                    result.write(map[(buf >>> 12) & 0x3F]);
                    result.write('=');
                    result.write('=');
                    break;
                  }
                case 2: {
                    // Two leftover bytes fill 16 bits, enough for three indices and one '='.
                    buf = (bytesToEncode[stop] & 0xFF) << 16 |
                          (bytesToEncode[stop + 1] & 0xFF) << 8;
                    result.write(map[(buf >>> 18) & 0x3F]);
                    result.write(map[(buf >>> 12) & 0x3F]);
                    result.write(map[(buf >>> 6) & 0x3F]);
                    result.write('=');
                    break;
                 }
            }
            result.close();
          } catch (Exception e) {
            return null;
          }
          return result.toByteArray();
        }
    



    public static String encodeMime(String data, String charset) {
        // Null data is rejected and empty data returns "" before encoding; a null charset uses the
        // platform default encoding.
        if (data == null) throw new IllegalArgumentException();
        if (data.equals("")) return "";
        // get bytes of data
        byte [] databytes;
        if (charset == null)
            databytes = data.getBytes();
        else
            try {
                databytes = data.getBytes(charset);
            }
            catch (UnsupportedEncodingException ex) {
                // An unknown charset name becomes an IllegalArgumentException.
                throw new IllegalArgumentException();
            }
        // base64 encode the bytes
        byte [] b64 = CodecHelper.base64Encode(databytes);
        String encoded = new String(b64);
        StringBuffer mailsafeencoded = new StringBuffer(encoded);
        // Inserts CRLF after every 76 encoded characters; the step is 78 because each insertion
        // adds two characters, so breaks go in at 76, 154, 232 and so on. A text of exactly 76
        // characters gets no trailing break.
        for(int i = 76; i<mailsafeencoded.length(); i+=78) {
            mailsafeencoded = mailsafeencoded.insert(i, "\r\n");
        }
        return mailsafeencoded.toString();
    }

    /**
     * Decodes a Base64-encoded String back into the original binary data.
     * @param base64 a base64-encoded string to decode
     * @return the original data or null on failure
     */
    public static byte[] base64Decode(String base64) {
        char c;
        if (base64 == null)
            return null;

        // remove everything except the base64 related data
        StringBuffer b64data = new StringBuffer(base64);
        // Drops every character at or below space, which covers the CR/LF added by encodeMime, and
        // every character from '{' upward; walking from the end keeps earlier positions valid
        // after each delete. Other invalid characters remain and make decodeChar throw.
        for (int pos=(b64data.length()-1); pos>=0; pos--) {
            c = b64data.charAt(pos);
            if (c<=' ' || c>='{')
                b64data = b64data.delete(pos, pos+1);
        }

        // get ready to convert the base64 string to binary
        ByteArrayOutputStream out = null;
        int i;
        final int len = b64data.length();
        // An invalid character, or a length that leaves the last group short so charAt runs past
        // the end, lands in a catch and returns null; an empty or all-whitespace input returns
        // null the same way.
        try {
            // Initial capacity is the upper bound of 3 bytes per 4 characters.
            out = new ByteArrayOutputStream((len*3)/4);
            i = 0;
            int buf;
            final char EQ = '=';

            // decode the bas64 data back to binary
            do {
                // Each group of 4 characters yields 24 bits; '=' decodes as 0 so padded groups
                // still combine.
                buf =  (decodeChar(b64data.charAt(i))<<18) + (decodeChar(b64data.charAt(i+1))<<12) +
                        (decodeChar(b64data.charAt(i+2))<<6) + (decodeChar(b64data.charAt(i+3)));

                out.write((buf >> 16) & 0xFF);
                // '=' in the third position means one real byte and in the fourth means two, so
                // decoding stops there; anything after the first padded group is ignored.
                if( EQ == b64data.charAt(i+2)) break;
                out.write((buf >>  8) & 0xFF);
                if( EQ == b64data.charAt(i+3)) break;
                out.write((buf) & 0xFF);

                i += 4;
            } while( i < len );
        } catch (final Exception e) {
            try { out.close(); } catch(Exception _e) {}
            return null;
        } catch (final Error e) {
            try { out.close(); } catch(Exception _e) {}
            return null;
        }
        return out.toByteArray();
    }

    // shortcut method for base64decode()
    private static int decodeChar(char c) throws Exception{
        int result;
        // 'A'–'Z' map to 0–25, 'a'–'z' to 26–51 (0x61 − 0x47 = 26), digits to 52–61 (0x30 + 4 =
        // 52), '+' to 62 and '/' to 63; '=' maps to 0 so padding adds no bits.
        if(c>='A' && c<='Z')
            result = c-0x41;
        else if (c>='a' && c<='z')
            result = c-0x47;
        else if (c>='0' && c<='9')
            result = c+0x04;
        else if (c=='+')
            result = 0x3E;
        else if (c=='/')
            result = 0x3F;
        else if (c=='=')
            result = 0x00;
        else    throw new Exception();
        return result;
    }


    /**
     * Hashes the whole array in one pass and returns the 20 digest bytes in big-endian order.
     */
    public static byte[] sha1(final byte[] indata)
    {
        final int[] digest = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476, 0xc3d2e1f0 };

        // Buffer length in 32-bit words: enough 64-byte blocks for the data, the marker byte and
        // an 8-byte length, at 16 words per block; e.g. 55 bytes give ((63 >> 6) + 1) << 4 = 16
        // words, 56 bytes give 32.
        final int[] finaldat = new int[(((indata.length + 8) >> 6) + 1) << 4];

        int padbits;
        // Packs bytes big-endian, four per word: byte p lands in word p/4 at shift 24 − 8·(p mod
        // 4).
        for (padbits = 0; padbits < indata.length; ++padbits)
            finaldat[padbits >> 2] |= (indata[padbits] & 0xff) << (24 - (padbits % 4 << 3));

        // add padding bits
        finaldat[padbits >> 2] |= '\200' << (24 - (padbits % 4 << 3));

        // add total size
        finaldat[finaldat.length - 1] = (indata.length << 3);

        // Each 16-word block is processed in turn and folded into the running digest.
        final int sections = finaldat.length;
        final int w[] = new int[80];
        int tmp, a, b, c, d, e;
        int k;
        final int kt[] = { 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6 };

        for (int x = 0; x < sections; x += 16)
        {
            a = digest[0];
            b = digest[1];
            c = digest[2];
            d = digest[3];
            e = digest[4];

            for (int y = 0; y < 16; ++y)
                w[y] = finaldat[(x + y)];

            // Expands the 16 block words to 80 with the rotate-by-one recurrence.
            for (int y = 16; y < 80; ++y)
                w[y] = rotateLeft((w[(y - 3)] ^ w[(y - 8)] ^ w[(y - 14)] ^ w[(y - 16)]), 1);

            for (int y = 0; y < 80; ++y)
            {
                // z is 0 to 3 for rounds 0–19, 20–39, 40–59 and 60–79 and picks the round function
                // and constant; rounds 20–39 and 60–79 share the XOR function and differ only in
                // kt[1] versus kt[3].
                final int z = (y / 20) % 5;
                switch (z) {
                    case 0:
                        tmp = ((b & c) | (~b & d));
                        k = kt[0];
                        break;
                    case 2:
                        tmp = ((b & c) | (b & d) | (c & d));
                        k = kt[2];
                        break;
                    case 1:
                    case 3:
                        tmp = (b ^ c ^ d);
                        k = kt[(y / 20)];
                        break;
                    default:
                        tmp = 0;
                        k = 0;
                }

                // Shifts the working variables down: the round sum becomes a, and b is rotated by
                // 30 into c.
                tmp += rotateLeft(a, 5) + e + k + w[y];
                e = d;
                d = c;
                c = rotateLeft(b, 30);
                b = a;
                a = tmp;
            }

            // Adds the block result into the running digest; int overflow wraps modulo 2^32, as
            // the algorithm requires.
            digest[0] += a;
            digest[1] += b;
            digest[2] += c;
            digest[3] += d;
            digest[4] += e;
        }

        final byte[] sha1hash = new byte[20];
        final int i = 0;
        // Writes each digest word as four big-endian bytes at offset 4·idx; i is always 0.
        for (int idx = 0; idx < digest.length; idx++) {
            final int v = digest[idx];
            sha1hash[i + (idx  << 2)] = (byte)(v >>> 24);
            sha1hash[i + (idx << 2) + 1] = (byte)(v >> 16);
            sha1hash[i + (idx << 2) + 2] = (byte)(v >>  8);
            sha1hash[i + (idx << 2) + 3] = (byte)(v);
        }
        return sha1hash;
    }

    private static int rotateLeft(final int n, final int s)
    {
        // Used with s from 1 to 30; >>> keeps the wrapped-in bits free of sign extension.
        return (n << s) | (n >>> (32 - s));
    }


    /**
     * Reads a fixed-position timestamp as GMT, with year at 0–3, month 5–6, day 8–9, hour 11–12,
     * minute 14–15 and second 17–18; the separator positions are skipped unchecked, and the result
     * is epoch milliseconds.
     */
    public static long parseDate(final String data)
    {
        try {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.set(Calendar.YEAR, Integer.parseInt(data.substring(0,4)));
            // Calendar months are zero-based, so the text 01 becomes 0.
            cal.set(Calendar.MONTH, (Integer.parseInt(data.substring(5,7)) - 1));
            cal.set(Calendar.DATE, Integer.parseInt(data.substring(8,10)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(data.substring(11,13)));
            cal.set(Calendar.MINUTE, Integer.parseInt(data.substring(14,16)));
            cal.set(Calendar.SECOND, Integer.parseInt(data.substring(17,19)));
            // Milliseconds at positions 20–22 are read only when the string has at least 24
            // characters.
            if (data.length() > 23)
                cal.set(Calendar.MILLISECOND, Integer.parseInt(data.substring(20,23)));

            final Date createdAt = cal.getTime();
            return createdAt.getTime();
        }
        catch (NumberFormatException nfe) {
            // Only a non-numeric field is turned into IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }


}

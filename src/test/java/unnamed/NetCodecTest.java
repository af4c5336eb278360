package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetCodecTest {

    /** RFC 3986 encoding of UTF-8 with upper-case hex; a space is '+' only in form bodies; empty stays empty. */
    @Test
    public void formParamEncoding() {
        assertEquals("a-._~Z9%2F%3D%26%25%C3%A9%20x", FormParamTable.encode("a-._~Z9/=&%é x", false));
        assertEquals("a+b%2B", FormParamTable.encode("a b+", true));
        assertEquals("", FormParamTable.encode("", false));
    }

    /** Base64 both ways with padding, MIME lines of 76 in the charset asked for, SHA-1 and the token dates (GMT, optional millis). */
    @Test
    public void base64Sha1AndDates() throws Exception {
        assertEquals("YWJjZA==", new String(CodecHelper.base64Encode("abcd".getBytes())));
        assertArrayEquals("abcde".getBytes(), CodecHelper.base64Decode("YWJj\r\nZGU="));
        String mime = CodecHelper.encodeMime(new String(new char[60]).replace('\0', 'x'), "UTF-8");
        assertEquals(76, mime.indexOf("\r\n"));
        assertEquals("6Q==", CodecHelper.encodeMime("\u00e9", "ISO-8859-1"));
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new String(CodecHelper.base64Encode(CodecHelper.sha1("abc".getBytes()))));
        assertEquals(1262304000000L, CodecHelper.parseDate("2010-01-01T00:00:00Z") / 1000 * 1000);
        assertEquals(1262304000123L, CodecHelper.parseDate("2010-01-01T00:00:00.123Z"));
    }
}

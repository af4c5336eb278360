package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ProtocolMessagesTest {

    /** What the writer builds for a version reply and an error, the reader parses back. */
    @Test
    public void versionAndErrorMessagesRoundTrip() {
        byte[] version = ProtocolMessages.versionResponse("1.[0-2],2.1");
        assertArrayEquals(new String[] {"ProtocolVersion", "1.[0-2],2.1"}, ProtocolMessages.parse(version, 0, version.length));
        byte[] error = ProtocolMessages.errorResponse("MessageDataError");
        assertArrayEquals(new String[] {"Error", "MessageDataError"}, ProtocolMessages.parse(error, 0, error.length));
    }

    /** The first list's ranges are searched for a version the second list has; no overlap gives null, bad syntax an error. */
    @Test
    public void negotiatesCommonVersion() {
        assertEquals("1.0", ProtocolMessages.negotiateVersion("2.1,1.[0-3]", "1.0"));
        assertEquals("1.2", ProtocolMessages.negotiateVersion("1.[0-2]", "1.[1-4]"));
        assertNull(ProtocolMessages.negotiateVersion("2.[1-3]", "1.0"));
        try {
            ProtocolMessages.negotiateVersion("1.x", "1.0");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A single unsigned 32-bit element reads unsigned, as its array does: 0xFFFFFFFF is 4294967295. */
    @Test
    public void readsSingleUnsigned32BitElement() throws Exception {
        byte[] message = {0, 0, 0, 7, 7, 'n', 0, -1, -1, -1, -1};
        Element expected = new Element();
        expected.setType((byte) 7);
        expected.setName("n");
        expected.setValue(4294967295L);
        assertEquals(expected, new ConvBEBReader(message, 0, message.length).readElement());
    }
}

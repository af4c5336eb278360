package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigResultTest {

    /** The share detail with the share API and sign-in hosts, and a forced update offer. */
    @Test
    public void readsHostsAndUpdateOffer() throws Exception {
        ConfigResult config = new ConfigResult(("<?xml version=\"1.0\"?><configurationResponse>"
                + "<detail id=\"share_on_ovi_java\" value=\"on\"><content key=\"api\" value=\"127.0.0.1:8080\"/>"
                + "<content key=\"account\" value=\"127.0.0.1:8443\"/></detail>"
                + "<content key=\"api\" value=\"elsewhere\"/>"
                + "<actionRequest type=\"update\" target=\"client\" force=\"true\">"
                + "<updateDetails uri=\"http://h/app.jad\" version=\"2.0\"/></actionRequest></configurationResponse>")
                .getBytes("UTF-8"));

        assertTrue(config.isSuccess());
        assertEquals("on", config.getMessage());
        assertEquals("127.0.0.1:8080", config.getPath());
        assertEquals("127.0.0.1:8443", config.getHost());
        assertTrue(config.isValid());
        assertEquals("http://h/app.jad", config.getUrl());
        assertTrue(config.isRestricted());
    }

    /** Without the share detail there is no success and no host; without an offer no update. */
    @Test
    public void readsADocumentWithoutDetailOrOffer() throws Exception {
        ConfigResult config = new ConfigResult("<configurationResponse><detail id=\"other\" value=\"x\"/></configurationResponse>"
                .getBytes("UTF-8"));

        assertFalse(config.isSuccess());
        assertNull(config.getHost());
        assertFalse(config.isValid());
    }
}

/*
 * Builds ConfigResult from raw UTF-8 XML bytes and checks what it reads. Hosts come from the
 * content entries inside the detail whose id is share_on_ovi_java. The update uri and force flag
 * come from the actionRequest. Null or false is returned where the detail or the offer is missing.
 */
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

        assertTrue(config.hasShareDetail());
        assertEquals("on", config.getShareDetail());
        assertEquals("127.0.0.1:8080", config.getApiUrl());
        assertEquals("127.0.0.1:8443", config.getAccountHost());
        assertTrue(config.isUpdateRequested());
        assertEquals("http://h/app.jad", config.getUpdateUri());
        assertTrue(config.isForced());
    }

    /** Without the share detail there is no success and no host; without an offer no update. */
    @Test
    public void readsADocumentWithoutDetailOrOffer() throws Exception {
        // Without an XML declaration the bytes still parse, and a detail with another id does not
        // count as the share detail.
        ConfigResult config = new ConfigResult("<configurationResponse><detail id=\"other\" value=\"x\"/></configurationResponse>"
                .getBytes("UTF-8"));

        assertFalse(config.hasShareDetail());
        assertNull(config.getAccountHost());
        assertFalse(config.isUpdateRequested());
    }
}

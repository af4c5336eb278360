package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class NcimResponseParserTest {

    /** Records what the parser hands on: an error code, or the token and account id. */
    static final class Seen implements AccountResponseListener {
        String what = "";

        public void onError(int index) {
            what += "index " + index;
        }

        public void onLegalLinks(String first, String second) {
        }

        public void onToken(AuthToken token, String label) {
            what += token.getValue() + " " + token.getSecret() + " " + token.getExpires().getTime() + " " + label;
        }

        public void onCaptcha(Image image, String label) {
        }
    }

    private static String parse(String xml) throws Exception {
        Seen seen = new Seen();
        new CodecHelper(new NcimResponseParser(seen)).parse(xml.getBytes("UTF-8"));
        return seen.what;
    }

    @Test
    public void readsTheTokenOfASignIn() throws Exception {
        assertEquals("t1 s1 1262304000123 bob", parse("<tokenInfo><token>t1</token><tokenSecret>s1</tokenSecret>"
                + "<expires>2010-01-01T00:00:00.123Z</expires><ttl>60</ttl><accountId>bob</accountId></tokenInfo>"));
    }

    /** A value written in two pieces (text, then a CDATA section) is read whole, and the next element keeps its own. */
    @Test
    public void readsAValueWrittenInPieces() throws Exception {
        assertEquals("t1 s1 1262304000123 bob", parse("<tokenInfo><token>t<![CDATA[1]]></token><tokenSecret>s1</tokenSecret>"
                + "<expires>2010-01-01T00:00:00.123Z</expires><ttl>60</ttl><accountId>bob</accountId></tokenInfo>"));
    }

    /** A wrong password, a taken user name, a wrong captcha and any other error, each as its code. */
    @Test
    public void readsErrorsAsCodes() throws Exception {
        assertEquals("index 3", parse("<error><errorCode>notAuthorized</errorCode></error>"));
        assertEquals("index 1", parse("<registrationError><usernameReserved/></registrationError>"));
        assertEquals("index 2", parse("<registrationError><captchaError/></registrationError>"));
        assertEquals("index 0", parse("<error/>"));
        assertEquals("index 0", parse("<tokenInfo><ttl>x</ttl></tokenInfo>"));
    }
}

/*
 * Checks UrlSigner's two signing steps. buildSignatureBase merges two parameter tables into one
 * sorted, encoded list and joins it with the upper-cased method and the encoded URL, using '&'.
 * hmacSha1Base64 then signs that string with a key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class UrlSignerTest {

    /** The OAuth 1.0 HMAC-SHA1 example (photos.example.net): sorted, twice-encoded base string and its signature. */
    @Test
    public void signsTheBaseStringOfTheOAuthExample() {
        Hashtable oauth = new Hashtable();
        oauth.put("oauth_consumer_key", "dpf43f3p2l4k3l03");
        oauth.put("oauth_token", "nnpp935s01sl7vtp");
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", "1191242096");
        oauth.put("oauth_nonce", "kllo9940pd9333jh");
        oauth.put("oauth_version", "1.0");
        Hashtable query = new Hashtable();
        query.put("file", "vacation.jpg");
        query.put("size", "original");

        // The method is passed in lowercase and must come out upper-cased in the base string.
        String base = UrlSigner.buildSignatureBase("get", "http://photos.example.net/photos", oauth, query);

        assertEquals("GET&http%3A%2F%2Fphotos.example.net%2Fphotos&file%3Dvacation.jpg%26oauth_consumer_key%3D"
                + "dpf43f3p2l4k3l03%26oauth_nonce%3Dkllo9940pd9333jh%26oauth_signature_method%3DHMAC-SHA1%26"
                + "oauth_timestamp%3D1191242096%26oauth_token%3Dnnpp935s01sl7vtp%26oauth_version%3D1.0%26size%3Doriginal",
                base);
        // The key is the two secrets joined by '&'.
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", UrlSigner.hmacSha1Base64(base, "kd94hf93k423kf44&pfkkdhi9sl3r4s00"));
    }

    /** Request values are encoded once more, after the pairs are sorted by name and then by value. */
    @Test
    public void encodesRequestValuesAndSortsEqualNamesByValue() {
        Hashtable oauth = new Hashtable();
        // The name "a" appears in both tables, so the merged list holds a=x and then a=y, ordered
        // by value.
        oauth.put("a", "x");
        Hashtable params = new Hashtable();
        params.put("b", "two words/é");
        params.put("a", "y");

        // The value "two words/é" is first encoded to two%20words%2F%C3%A9, with é as its UTF-8
        // bytes C3 A9. Encoding it again turns each '%' into %25.
        assertEquals("POST&https%3A%2F%2Fh%2Ftokens&a%3Dx%26a%3Dy%26b%3Dtwo%2520words%252F%25C3%25A9",
                UrlSigner.buildSignatureBase("POST", "https://h/tokens", oauth, params));
    }
}

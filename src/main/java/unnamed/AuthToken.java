package unnamed;

import java.util.Date;

/**
 * An access token from the account server with its secret and expiry; NcimResponseParser builds
 * it from a token response.
 */
public final class AuthToken {
    private String value;
    private String secret;
    private Date expires;

    public AuthToken(String value, String secret, Date expires, Date time, String level, long ttl) {
        this.value = value;
        this.secret = secret;
        this.expires = expires;
    }

    public final String getValue() {
        return this.value;
    }

    public final String getSecret() {
        return this.secret;
    }

    public final Date getExpires() {
        return this.expires;
    }
}

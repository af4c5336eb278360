package unnamed;

/**
 * What the user typed to log in or to sign up: user name and password, and for a sign-up the
 * captcha id and text, a mobile number or an e-mail address, and the marketing consent.
 */
public final class UserCredentials {
    private String username;
    private String password;
    private String captchaId;
    private String imageText;
    private String mobile;
    private String email;
    private boolean marketingConsent;

    public UserCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public UserCredentials(String username, String password, String captchaId, String imageText,
            String mobile, String email, boolean marketingConsent) {
        this(username, password);
        this.captchaId = captchaId;
        this.imageText = imageText;
        this.mobile = mobile;
        this.email = email;
        this.marketingConsent = marketingConsent;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getCaptchaId() {
        return this.captchaId;
    }

    public final String getImageText() {
        return this.imageText;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getEmail() {
        return this.email;
    }

    public final boolean isMarketingConsent() {
        return this.marketingConsent;
    }
}

/*
 * Keeps one shared account session and runs its login, registration, captcha, token request, token
 * renewal, logout and legal-link flows against the account service. Each flow sets the volatile
 * state field and starts an OAuthRequest whose response handler is built with this instance, so
 * the outcome returns through onToken, onError, onCaptcha, onAbort or onLegalLinks. Those
 * callbacks read state to pick the view callback or a single retry. A SHA-1 validator derived from
 * username and password sits in a static field and is saved to a record store, so later token
 * requests can be signed without the password. The clock offset taken from server Date headers
 * corrects expiry checks and request timestamps, and getOrCreate must run before getInstance
 * returns anything but null.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class AuthSession implements AccountResponseListener {
    /**
     * Builds the instance on the first call; later calls overwrite only the arguments that are
     * non-null, and clientSecret is taken only on the first call. Every call then reloads the
     * static validator from the record store, so a validator saved by an earlier run is available
     * to requestToken and sendLogin.
     */
    public static AuthSession getOrCreate(String baseUrl, String clientId,
            String clientSecret, String serviceName, String realm,
            TaskManager taskManager, ViewCallbacks view,
            String mobileCountryCode, String language) {
        if (instance == null) {
            instance = new AuthSession(baseUrl, clientId, clientSecret,
                    serviceName, realm, taskManager, view,
                    mobileCountryCode, language);
        } else {
            if (baseUrl != null) {
                instance.baseUrl = baseUrl;
            }
            if (clientId != null) {
                instance.clientId = clientId;
            }
            if (serviceName != null) {
                instance.serviceName = serviceName;
            }
            if (realm != null) {
                instance.realm = realm;
            }
            if (taskManager != null) {
                instance.taskManager = taskManager;
            }
            if (view != null) {
                instance.view = view;
            }
            if (mobileCountryCode != null) {
                instance.mobileCountryCode = mobileCountryCode;
            }
            if (language != null) {
                instance.language = language;
            }
        }

        RecordStore rs = null;

        try {
            // Opening without creating throws when the store does not exist, which lands in the
            // catch and clears the validator; a store whose record count is not one leaves the
            // validator as it was.
            rs = RecordStore.openRecordStore("xyz_valid.dat", false);

            if (rs.getNumRecords() == 1) {
                RecordEnumeration records = rs.enumerateRecords(null, null, false);
                int id = records.nextRecordId();
                byte[] data = rs.getRecord(id);
                storedValidator = new String(data);
                rs.closeRecordStore();
                rs = null;
            }
        } catch (Exception e) {
            // Any read failure means no saved validator, so token requests then need a username
            // and password.
            storedValidator = null;

            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception re) {
                }

                rs = null;
            }
        }

        return instance;
    }

    public static AuthSession getInstance() {
        return instance;
    }

    /**
     * Returns 0 while the token is valid (or absent), 1 once it has expired
     * and 2 when it expires within 30 minutes.
     */
    public final int getTokenStatus() {
        if (token == null) {
            return 0;
        }

        // Remaining lifetime in ms, measured against estimated server time: clockOffset is local
        // minus server, so subtracting it from the local clock gives server time. Example: expiry
        // 2,000,000, local clock 1,000,000 and offset 100,000 give 2,000,000 − 900,000 = 1,100,000
        // ms, which is under the 1,800,000 ms limit below, so the status is 2.
        long validityInLong = token.getExpires().getTime()
                - (System.currentTimeMillis() - clockOffset);
        String sTemp = Long.toString(token.getExpires().getTime()) + " | "
                + token.getExpires();
        Log.trace();
        sTemp = Long.toString(System.currentTimeMillis()) + " | "
                + new Date(System.currentTimeMillis());
        Log.trace();
        sTemp = Long.toString(System.currentTimeMillis() - clockOffset) + " | "
                + new Date(System.currentTimeMillis() - clockOffset);
        Log.trace();
        sTemp = Long.toString(clockOffset);
        Log.trace();
        sTemp = ("NCIMConnection.tokenStatus: Token still valid for: "
                + validityInLong + " milliseconds");
        Log.trace();

        // A negative remainder means expiry has passed; a remainder of exactly zero still counts
        // as expiring soon.
        if (validityInLong < 0) {
            return 1;
        }

        if (validityInLong < (1000 * 30 * 60)) {
            return 2;
        }

        return 0;
    }

    public final AuthToken getToken() {
        return token;
    }

    public final String getClientId() {
        return clientId;
    }

    public final String getClientSecret() {
        return clientSecret;
    }

    /**
     * Requests a new token and waits for the answer; returns true once
     * authenticated.
     */
    public final boolean requestToken() {
        Log.trace();

        // credentials must already be set by login or registerUser, since both branches below read
        // the username from it.
        if ((storedValidator == null) && (credentials.getUsername() == null)) {
            return false;
        }

        Hashtable requestParams = new Hashtable(1);

        // With a validator on hand, the password is passed as null so buildTokenRequest signs with
        // the stored validator instead of deriving a new one.
        if (storedValidator != null) {
            requestParams.put("XMLContent",
                    buildTokenRequest(credentials.getUsername(), null));
        } else {
            requestParams.put("XMLContent",
                    buildTokenRequest(credentials.getUsername(),
                            credentials.getPassword()));
        }

        // Unlike the first sendLogin attempt, this request always passes true as its last flag,
        // and onError ignores its errors.
        OAuthRequest request = new OAuthRequest(baseUrl + "tokens", clientId,
                clientSecret, serviceName, realm,
                new NcimResponseParser(this), this.taskManager, true);

        request.setParams(requestParams);

        // State must be set before start so the wait below cannot miss a fast answer; onToken
        // moves it to AUTHENTICATED and onError to NONE, and either one ends the loop.
        this.state = STATE_REQUESTING_TOKEN;
        request.start();

        // Blocks the caller by yielding until a callback changes state; the field is volatile so
        // the change is seen here.
        while (this.state == STATE_REQUESTING_TOKEN) {
            Thread.yield();
        }

        Thread.yield();
        Log.trace();

        // A token response sets AUTHENTICATED; an error or abort leaves NONE and gives false.
        if (this.state == STATE_AUTHENTICATED) {
            return true;
        }

        return false;
    }

    /**
     * Extends the current token with a PUT, carried as the rest-verb parameter, to tokens/<token
     * value>, signed with the token's value and secret, so token must be non-null. The answer
     * reaches onToken, which replaces the token without any view call; an error hits the default
     * branch of onError and shows an unexpected-response message.
     */
    public final void renewToken() {
        Hashtable requestParams = new Hashtable(1);

        requestParams.put("rest-verb", "PUT");

        OAuthRequest request = new OAuthRequest(baseUrl + "tokens/"
                + token.getValue(), clientId, clientSecret, serviceName,
                realm, new NcimResponseParser(this), this.taskManager,
                false);

        request.setParams(requestParams);
        request.setTokens(token.getValue(), token.getSecret());

        this.state = STATE_RENEWING;
        request.start();
    }

    /**
     * Replaces the stored credentials so that a retry after error code 4 resends the same username
     * and password.
     */
    public final void login(String username, String password) {
        credentials = new UserCredentials(username, password);
        sendLogin(false);
    }

    public final void requestCaptcha() {
        sendCaptchaRequest(false);
    }

    /**
     * All fields are kept in credentials because onError may rebuild the registration request for
     * a retry.
     */
    public final void registerUser(String username, String password,
            String captchaId, String imageText, String mobile, String email,
            boolean marketingConsent) {
        credentials = new UserCredentials(username, password, captchaId,
                imageText, mobile, email, marketingConsent);
        sendRegistration(false);
    }

    /**
     * Clearing the static validator before persistValidator makes it delete the record store and
     * write nothing, so the next getOrCreate finds no saved login; LOGOUT makes onError ignore a
     * late error.
     */
    public final void logout() {
        storedValidator = null;
        persistValidator();

        token = null;

        this.state = STATE_LOGOUT;
    }

    public final void showTerms() {
        String sTemp = "tos: " + termsOfServiceUrl + " mcc: "
                + mobileCountryCode + " lang: " + language;

        Log.trace();

        // State must be set first, because requestLegalLinks uses it to decide whether a cached
        // terms link can be shown without a request.
        this.state = STATE_ASK_TOS;
        requestLegalLinks(false);
    }

    public final void showPrivacyPolicy() {
        String sTemp = "pp: " + privacyPolicyUrl + " mcc: " + mobileCountryCode
                + " lang: " + language;

        Log.trace();

        // Set before the call for the same reason as in showTerms, here for the privacy-policy
        // link.
        this.state = STATE_ASK_PP;
        requestLegalLinks(false);
    }

    public final void resetState() {
        this.state = STATE_NONE;
    }

    /**
     * Resets state before dispatching so that a retry can set its own state. Error code 4 gets one
     * retry for registration, login and captcha: for example, a login failing with 4 in LOGGING_IN
     * calls sendLogin(true), which moves to LOGGING_IN_RETRY, and a second 4 there calls
     * onLoginFailed.
     */
    public final void onError(int errorCode) {
        int previousState = this.state;
        this.state = STATE_NONE;

        switch (previousState) {
        case STATE_REGISTERING:
        case STATE_REGISTERING_RETRY:

            // Codes 1 and 2 each show their own sign-up message; every other code, apart from a
            // first 4, shows the generic one.
            if (errorCode == 1) {
                view.onSignUpFailed(StringTable.getString(176), 0);
            } else if (errorCode == 2) {
                view.onSignUpFailed(StringTable.getString(137), 152);
            } else if (errorCode == 4) {
                if (previousState == STATE_REGISTERING_RETRY) {
                    view.onSignUpFailed(StringTable.getString(81), 0);
                } else {
                    sendRegistration(true);
                }
            } else {
                view.onSignUpFailed(StringTable.getString(81), 0);
            }

            break;

        case STATE_LOGGING_IN:
        case STATE_LOGGING_IN_RETRY:

            // A null password means an automatic login from the stored validator, which reports
            // plain failure for any code but 4; code 4 retries as a manual login does.
            if ((credentials.getPassword() == null) && (errorCode != 4)) {
                view.onAutoLoginResult(false);
            } else {
                switch (errorCode) {
                case 4:

                    if (previousState == STATE_LOGGING_IN_RETRY) {
                        view.onLoginFailed(false, StringTable.getString(81), null);
                    } else {
                        sendLogin(true);
                    }

                    return;

                case 3:
                    view.onLoginFailed(false, StringTable.getString(81), null);

                    break;

                default:
                    view.onLoginFailed(false, StringTable.getString(81), null);
                    break;
                }
            }

            break;

        case STATE_CAPTCHA:
        case STATE_CAPTCHA_RETRY:

            // Only the first captcha attempt is retried, and only for code 4.
            if ((errorCode == 4) && (previousState == STATE_CAPTCHA)) {
                sendCaptchaRequest(true);
            } else {
                view.showCaptchaError();
            }

            break;

        // An error that arrives after registration completed still counts as signed up.
        case STATE_DONE_REGISTERING:
            view.onSignedUp();
            break;

        case STATE_ASK_TOS:
        case STATE_ASK_PP:

            // Moves to FETCH_TOS or FETCH_PP so requestLegalLinks skips its cached-link shortcut
            // and sends a fresh request; a second error in a FETCH state falls to the default
            // branch.
            if (previousState == STATE_ASK_TOS) {
                this.state = STATE_FETCH_TOS;
            } else if (previousState == STATE_ASK_PP) {
                this.state = STATE_FETCH_PP;
            }

            requestLegalLinks(true);

            break;

        // Handled silently: requestToken sees NONE and returns false, and after logout nothing is
        // waiting.
        case STATE_REQUESTING_TOKEN:
        case STATE_LOGOUT:
            break;

        default:
            view.onUnexpectedResponse();
            break;
        }
    }

    public final void onCaptcha(Image image, String captchaId) {
        this.state = STATE_NONE;
        view.showCaptcha(image, captchaId);
    }

    public final void onToken(AuthToken token, String accountId) {
        int previousState = this.state;

        // Saves the validator only now, after the server accepted it; buildTokenRequest set it
        // whenever a password was sent.
        persistValidator();

        this.token = token;
        this.state = STATE_AUTHENTICATED;

        // Token request and renewal states fall through both branches and just keep the new token.
        if ((previousState == STATE_LOGGING_IN)
                || (previousState == STATE_LOGGING_IN_RETRY)) {
            // No password means the token came from the stored validator, so the result is
            // reported as an automatic login.
            if (credentials.getPassword() == null) {
                view.onAutoLoginResult(true);
            } else {
                view.onLoggedIn();
            }
        } else if (previousState == STATE_REGISTERING) {
            view.onSignedUp();
        }
    }

    public final void onAbort() {
        int previousState = this.state;
        this.state = STATE_NONE;

        // Only a finished registration reports to the view; other aborted flows just return to
        // NONE.
        if (previousState == STATE_DONE_REGISTERING) {
            view.onSignedUp();
        }
    }

    public final void onLegalLinks(String terms, String privacyPolicy) {
        // Caches both links so later showTerms or showPrivacyPolicy calls can skip the network,
        // then loads the text of the link that state asked for into a TextResponseHandler.
        this.termsOfServiceUrl = terms;
        this.privacyPolicyUrl = privacyPolicy;

        HttpRequest req;
        TextResponseHandler textHandler = new TextResponseHandler(view);

        if ((this.state == STATE_ASK_TOS) || (this.state == STATE_FETCH_TOS)) {
            // A missing link returns early and leaves state in its ASK or FETCH value, skipping
            // the update at the end.
            if (termsOfServiceUrl == null) {
                view.onLegalLinkMissing();
                return;
            }

            req = new HttpRequest(this.taskManager, termsOfServiceUrl,
                    textHandler);
            req.start(true);
        } else if ((this.state == STATE_ASK_PP) || (this.state == STATE_FETCH_PP)) {
            if (privacyPolicyUrl == null) {
                view.onLegalLinkMissing();
                return;
            }

            req = new HttpRequest(this.taskManager, privacyPolicyUrl,
                    textHandler);
            req.start(true);
        } else {
            view.onUnexpectedResponse();
        }

        // Reached after a fetch starts and after an unexpected state alike.
        this.state = STATE_AUTHENTICATED;
    }

    public final void setClockOffset(long serverTime) {
        // Offset is local minus server time in ms; for example, local 1,000,500 and server
        // 1,000,000 give 500. HttpConnection.getDate returns 0 when the Date header is absent,
        // which makes the offset the whole local time.
        this.clockOffset = System.currentTimeMillis() - serverTime;
    }

    public final long getClockOffset() {
        return this.clockOffset;
    }

    /**
     * Private so that getOrCreate is the only way to build the shared instance.
     */
    private AuthSession(String baseUrl, String clientId, String clientSecret,
            String serviceName, String realm, TaskManager taskManager,
            ViewCallbacks view, String mobileCountryCode, String language) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.serviceName = serviceName;
        this.realm = realm;
        this.taskManager = taskManager;
        this.view = view;
        this.mobileCountryCode = mobileCountryCode;
        this.language = language;
    }

    private void sendLogin(boolean retry) {
        String sTemp = "userdata.getpassword " + credentials.getPassword();

        Log.trace();

        // With nothing to sign with, a failed automatic login is reported without sending
        // anything.
        if ((credentials.getPassword() == null) && (storedValidator == null)) {
            view.onAutoLoginResult(false);
            return;
        }

        Hashtable requestParams = new Hashtable(1);

        // With a password this recomputes and overwrites the static validator; without one the
        // stored validator is used.
        requestParams.put("XMLContent",
                buildTokenRequest(credentials.getUsername(),
                        credentials.getPassword()));

        OAuthRequest request = new OAuthRequest(baseUrl + "tokens", clientId,
                clientSecret, serviceName, realm,
                new NcimResponseParser(this), this.taskManager, retry);

        request.setParams(requestParams);

        // The retry state lets onError stop after a second code 4.
        if (retry) {
            this.state = STATE_LOGGING_IN_RETRY;
        } else {
            this.state = STATE_LOGGING_IN;
        }

        request.start();
    }

    private void sendCaptchaRequest(boolean retry) {
        // Asks the captchas endpoint for a 200 by 50 image, with a CaptchaResponse built with this
        // instance handling the answer.
        OAuthRequest request = new OAuthRequest(baseUrl + "captchas", clientId,
                clientSecret, serviceName, realm, new CaptchaResponse(this),
                this.taskManager, retry);

        if (retry) {
            this.state = STATE_CAPTCHA_RETRY;
        } else {
            this.state = STATE_CAPTCHA;
        }

        Hashtable params = new Hashtable();
        XmlBuilder builder = new XmlBuilder();
        StringBuffer output = XmlBuilder.beginDocument("captchaCreationRequest");

        builder.writeIntElement("width", 200, output);
        builder.writeIntElement("height", 50, output);

        builder.endDocument("captchaCreationRequest", output);
        params.put("XMLContent", output.toString());
        request.setParams(params);
        request.start();
    }

    /**
     * Builds the registrationRequest XML from the saved credentials and posts it to accounts; the
     * country comes from the mobile country code through MccCountryMap.
     */
    private void sendRegistration(boolean retry) {
        Hashtable requestParams = new Hashtable(1);

        String username = credentials.getUsername();
        String password = credentials.getPassword();
        String captchaId = credentials.getCaptchaId();
        String imageText = credentials.getImageText();
        String mobile = credentials.getMobile();
        String email = credentials.getEmail();
        boolean marketingConsent = credentials.isMarketingConsent();
        String country = new MccCountryMap().getCountry(this.mobileCountryCode);

        XmlBuilder builder = new XmlBuilder();
        StringBuffer output = XmlBuilder.beginDocument("registrationRequest");

        builder.writeTextElement("captchaId", captchaId, output);
        builder.writeTextElement("imageText", imageText, output);
        builder.writeTextElement("username", username, output);

        XmlBuilder.openElement("userData", output);

        // Mobile and email are optional and left out when null.
        if (mobile != null) {
            builder.writeTextElement("mobile", mobile, output);
        }

        if (email != null) {
            builder.writeTextElement("email", email, output);
        }

        // The password is passed through CodecHelper.encodeMime with UTF-8 before being written.
        builder.writeTextElement("password", CodecHelper.encodeMime(password,
                "UTF-8"), output);

        // Language is sent in lower case, and only when it is not blank.
        if ((language != null) && !language.trim().equals("")) {
            builder.writeTextElement("language", language.toLowerCase(), output);
        }

        builder.writeTextElement("country", country, output);
        XmlBuilder.closeElement("userData", output);

        builder.writeTextElement("sendVerification", "true", output);

        // Consent lists only the channels that were given; with consent but neither email nor
        // mobile, the element is empty.
        if (marketingConsent) {
            XmlBuilder.openElement("marketingConsent", output);

            if (email != null) {
                builder.writeTextElement("email", "true", output);
            }

            if (mobile != null) {
                builder.writeTextElement("mobile", "true", output);
            }

            XmlBuilder.closeElement("marketingConsent", output);
        }

        builder.endDocument("registrationRequest", output);
        requestParams.put("XMLContent", output.toString());

        OAuthRequest request = new OAuthRequest(baseUrl + "accounts", clientId,
                clientSecret, serviceName, realm,
                new NcimResponseParser(this), this.taskManager, retry);

        request.setParams(requestParams);

        if (retry) {
            this.state = STATE_REGISTERING_RETRY;
        } else {
            this.state = STATE_REGISTERING;
        }

        request.start();
    }

    private void requestLegalLinks(boolean retry) {
        // For ASK states with a link already cached, the stored links go straight to onLegalLinks
        // with no request; FETCH states, set by onError, always send a request.
        if ((state == STATE_ASK_TOS) && (termsOfServiceUrl != null)) {
            onLegalLinks(termsOfServiceUrl, privacyPolicyUrl);
            return;
        }

        if ((state == STATE_ASK_PP) && (privacyPolicyUrl != null)) {
            onLegalLinks(termsOfServiceUrl, privacyPolicyUrl);
            return;
        }

        Hashtable requestParams = new Hashtable();

        // lang is omitted when blank, while mcc and format are always sent.
        if ((language != null) && !language.trim().equals("")) {
            requestParams.put("lang", language);
        }

        requestParams.put("mcc", mobileCountryCode);
        requestParams.put("format", "text");

        OAuthRequest request = new OAuthRequest(baseUrl + "services/"
                + this.serviceName, this.clientId, this.clientSecret,
                this.serviceName, this.realm, new LegalLinksListener(this),
                this.taskManager, retry);

        request.setParams(requestParams);
        request.setMethod("GET");
        request.start();
    }

    /**
     * Builds the digest-auth token request. The validator is Base64 of SHA-1 over "/accounts/" +
     * username + "/" + password, and the digest is Base64 of SHA-1 over nonce + created +
     * validator, so only the digest is written, never the password; created is server-time seconds
     * from CodecHelper using the clock offset.
     */
    private String buildTokenRequest(String username, String password) {
        XmlBuilder builder = new XmlBuilder();
        StringBuffer output = XmlBuilder.beginDocument("tokenCreationRequest");
        String tokenNonce = CodecHelper.randomBase64(32, 64);
        String created = CodecHelper.serverTimeSeconds(clockOffset);

        try {
            if (password != null) // clear-text password available
            {
                String validatorSource = "/accounts/" + username + "/"
                        + password;
                byte[] buf = CodecHelper.sha1(validatorSource.getBytes("UTF-8"));

                // Overwrites the static validator before the server has answered; onToken persists
                // it only on success.
                storedValidator = new String(CodecHelper.base64Encode(buf));
            }

            String sTemp = "Validator: " + storedValidator;
            Log.trace();

            String digestSource = tokenNonce + created + storedValidator;
            byte[] buf = CodecHelper.sha1(digestSource.getBytes("UTF-8"));
            String tokenDigest = new String(CodecHelper.base64Encode(buf));

            XmlBuilder.openElement("digestAuth", output);
            builder.writeTextElement("username", username, output);
            builder.writeTextElement("nonce", tokenNonce, output);
            builder.writeTextElement("created", created, output);
            builder.writeTextElement("digest", tokenDigest, output);
            XmlBuilder.closeElement("digestAuth", output);
        } catch (IOException e) {
            // A UTF-8 encoding failure goes to onError with code 0, and the document is returned
            // without its digestAuth element.
            onError(0);
        }

        builder.endDocument("tokenCreationRequest", output);

        return output.toString();
    }

    /**
     * Deleting first keeps the store at a single record, which getOrCreate requires, and a missing
     * store is the normal first-save case. A null validator therefore just removes the store.
     */
    private static void persistValidator() {
        RecordStore rs = null;

        try {
            RecordStore.deleteRecordStore("xyz_valid.dat");
        } catch (RecordStoreNotFoundException rsnfe) {
            String sTemp = rsnfe.getMessage();
            Log.trace();
        } catch (RecordStoreException ute) {
            String sTemp = ute.getMessage();
            Log.trace();
        }

        try {
            if (storedValidator != null) {
                rs = RecordStore.openRecordStore("xyz_valid.dat", true);

                byte[] data = storedValidator.getBytes("UTF-8");
                rs.addRecord(data, 0, data.length);

                RecordEnumeration records = rs.enumerateRecords(null, null, false);
                int id = records.nextRecordId();
                data = rs.getRecord(id);
                new String(data);

                rs.closeRecordStore();

                rs = null;
            }
        } catch (Exception e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception re) {
                }

                rs = null;
            }
        }
    }

    private String baseUrl;
    private String clientId;
    private String clientSecret;

    private String serviceName;

    private String realm;

    private TaskManager taskManager;
    private ViewCallbacks view;

    /**
     * Local minus server time in ms, refreshed by HttpRequest.run through setClockOffset.
     */
    private long clockOffset;
    private AuthToken token;

    private UserCredentials credentials;

    /**
     * Static so that it is shared across getOrCreate calls and readable by the static
     * persistValidator; it holds the Base64 validator text.
     */
    private static String storedValidator = null;

    private String mobileCountryCode;
    private String language;

    private String termsOfServiceUrl;
    private String privacyPolicyUrl;

    /**
     * Volatile because requestToken polls it while response callbacks change it.
     */
    private volatile int state = STATE_NONE;
    private static AuthSession instance;

    private static final int STATE_NONE = 0;
    private static final int STATE_AUTHENTICATED = 4;

    /**
     * RETRY variants mark the second attempt after error code 4; ASK states may reuse cached legal
     * links, while FETCH states always request them.
     */
    private static final int STATE_REGISTERING = 1;
    private static final int STATE_LOGGING_IN = 2;
    private static final int STATE_CAPTCHA = 3;
    private static final int STATE_LOGGING_IN_RETRY = 5;
    private static final int STATE_CAPTCHA_RETRY = 6;
    private static final int STATE_REGISTERING_RETRY = 7;
    private static final int STATE_REQUESTING_TOKEN = 8;
    private static final int STATE_RENEWING = 9;
    private static final int STATE_LOGOUT = 11;
    private static final int STATE_DONE_REGISTERING = 12;
    private static final int STATE_ASK_TOS = 13;
    private static final int STATE_ASK_PP = 14;
    private static final int STATE_FETCH_TOS = 15;
    private static final int STATE_FETCH_PP = 16;
}

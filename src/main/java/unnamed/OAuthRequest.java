package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A task that sends one OAuth 1.0 request signed with HMAC-SHA1. It hands the response body to the
 * callback according to the HTTP status, and it always closes its streams when run ends.
 */
public final class OAuthRequest extends TimedTask {

    private String url, consumerKey, consumerSecret, userAgent, realm, token, tokenSecret, method;
    private ElementHandler callback;
    private HttpConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;

    // Hold the parameters in a hashed table
    private Hashtable params = null;


    /**
     * The method starts as POST. Token, token secret and params start unset, so the request is
     * signed with the consumer secret alone until setTokens is called.
     */
    public OAuthRequest(String url, String consumerKey, String consumerSecret, String userAgent, String realm, ElementHandler callback, TaskManager manager, boolean sync) {
        super(manager);
        this.url            = url;
        this.consumerKey    = consumerKey;
        this.consumerSecret = consumerSecret;
        this.userAgent      = userAgent;
        this.realm          = realm;
        this.callback       = callback;
        this.method         = "POST";
    }


    // Start the request in its own thread, shown as running
    public final void start() {

        super.start(true);
    }


    // Start the request
    public final void start(boolean shown) {
        super.start(shown);
    }


    // Set the parameters to add to the request
    public final void setParams(Hashtable params) {
        // The table is kept, not copied, so changes made to it before run reach both the signature
        // and the body.
        this.params = params;
    }
    
    
    // Update the token values
    public final void setTokens(String token, String tokenSecret) {
        // A null token is left out of the header, and a null secret is left out of the signing
        // key.
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    
    // Sets the request method to use
    public final boolean setMethod(String method) {

        // Must be GET or POST
        if ((method.equals("GET")) || (method.equals("POST"))) {
            this.method = method;
            return true;
        }
        else {
            // Any other value, including a lowercase "get", resets the method to POST rather than
            // keeping the previous one. A null method throws before this point.
            this.method = "POST";
            return false;
        }
    }

    
    // Clean up after the request is cancelled or times out
    protected final void onCancel() {

        // Dereference the callback object
        callback = null;

        // If the request timed out, tell the manager the request failed
        if (timedOut) {
            // Only a timed-out request reports a failure here. notifyCancelled and stop run in every case.
            manager.onRequestFailed();
        }
        
        // Be sure to clean up
        manager.notifyCancelled(this);

        // Stop processing
        stop();
    }
    
    
    // Clean up the streams
    private void closeStreams() {
        // Each close is tried on its own, so one failure does not skip the rest. A field is
        // cleared only when its close succeeds.
        if (inputStream != null) {
            try   { inputStream.close(); inputStream = null; }
            catch (Throwable t) { }
        }
        if (outputStream != null) {
            try   { outputStream.close(); outputStream = null; }
            catch (Throwable t) { }
        }
        if (connection != null) {
            try   { connection.close(); connection = null; }
            catch (Throwable t) { }
        }
    }



    /**
     * Call this only once url, method, params and tokens are final, because all of them feed the
     * signature. A fresh nonce and timestamp make every call give a different header.
     */
    private StringBuffer buildAuthHeader() {

        // Build the OAuth parameters hashtable
        String   nonce;
        String   timeStamp;
        String   signingKey;
        // The capacity is only a hint. With a token and the signature, the table ends up holding
        // seven entries.
        Hashtable oauthParams = new Hashtable(6);

        // Add the consumer key
        oauthParams.put("oauth_consumer_key", FormParamTable.encode(consumerKey, false));

        // Generate and add the nonce
        nonce = CodecHelper.randomBase64(20, 20);
        oauthParams.put("oauth_nonce", FormParamTable.encode(nonce, false));

        // Generate and add the time stamp
        timeStamp = CodecHelper.serverTimeSeconds(AuthSession.getInstance().getClockOffset());
        // The offset comes from the session, and run updates it from each response's Date header,
        // so later requests follow the server's clock.
        oauthParams.put("oauth_timestamp", FormParamTable.encode(timeStamp, false));

        // Add the signature method
        oauthParams.put("oauth_signature_method", "HMAC-SHA1");

        // Add the OAuth version
        oauthParams.put("oauth_version", "1.0");

        // Add the token, if present
        if (token != null)
            oauthParams.put("oauth_token", FormParamTable.encode(token, false));

        // Build the signature base string
        String signatureBase = UrlSigner.buildSignatureBase(((method.equals("GET")) ? "GET" : "POST"), url, oauthParams, params);

        // Build the signing key, starting with the consumer secret
        signingKey = FormParamTable.encode(consumerSecret, false) + "&";

        // Add the token secret, if present
        if (tokenSecret != null)
            signingKey += FormParamTable.encode(tokenSecret, false);
        
        // The key is the encoded consumer secret, then "&", then the encoded token secret. The "&"
        // stays even without a token secret, giving "<encoded consumer secret>&".
        String signature = UrlSigner.hmacSha1Base64(signatureBase, signingKey);

        // Add the signature
        oauthParams.put("oauth_signature", FormParamTable.encode(signature, false));

        // Dump the OAuth headers into the header buffer
        StringBuffer authHeader = new StringBuffer();
        // The realm is written without encoding, and a null realm appends the text "null".
        authHeader.append("OAuth realm=\"").append(realm).append("\"");

        // Get an enumeration of the keys in the parameters table
        Enumeration keys = oauthParams.keys();

        // Copy the keys to a temporary vector and sort it
        Vector vector = new Vector();
        while (keys.hasMoreElements()) {
            // Hashtable enumeration order is unspecified, so the keys are copied out and sorted to
            // give a fixed header order.
            vector.addElement(new String((String) keys.nextElement()));
        }
        UrlSigner.sort(vector, new UrlSigner(this));

        // For each key...
        for (int i = 0; i < vector.size(); i++) {

            // Get the key
            String key = ((String)vector.elementAt(i));

            // Add the separator
            authHeader.append(", ");

            // Add the key
            authHeader.append(key);

            // Add a quote
            authHeader.append("=\"");

            // Add the value
            authHeader.append(oauthParams.get(key));

            // Add a quote
            authHeader.append("\"");

            String logTO = key + ": " + oauthParams.get(key);
            Log.print();
        }

        // Return the OAuth header
        return authHeader;
    }


    // Thread entry point
    public final void run() {
        // Builds the form body, sends the request and dispatches on the status code. Every path
        // ends in the finally block.
        try {
            String key;
            String value;


            // Start building the request string
            StringBuffer encodedParams = new StringBuffer();


            // If we have parameters, add them to the request
            if (params != null) {

                // Get an enumeration of the keys
                Enumeration keys = params.keys();

                // While there are more keys...
                while (keys.hasMoreElements()) {

                    // Get the next key and value
                    key   = (String) keys.nextElement();
                    // Keys and values must be Strings. Any other type throws ClassCastException,
                    // which the catch below handles.
                    value = (String) params.get(key);

                    // Append the key, '=', and the value
                    encodedParams.append(FormParamTable.encode(key, true));
                    encodedParams.append('=');
                    encodedParams.append(FormParamTable.encode(value, true));
                    Log.print();
                    Log.print();

                    // If there are more keys, append an '&'
                    if (keys.hasMoreElements()) {
                        // The separator goes only between pairs, giving "a=1&b=2". Pair order
                        // follows Hashtable enumeration, so it need not match the sorted header.
                        encodedParams.append('&');
                    }
                }
            }

            // GET requests carry the parameters in the URL
            String requestUrl = url;

            // The url must not already carry a query string, since "?" is appended
            // unconditionally. A GET with no params leaves the url unchanged.
            if ((method.equals("GET")) && (!encodedParams.toString().trim().equals(""))) {
                requestUrl = url + "?" + encodedParams.toString();
            }

            // Open the connection
            connection = (HttpConnection) Connector.open(requestUrl, Connector.READ_WRITE);

            // Create the header
            StringBuffer authHeader = buildAuthHeader();

            // Set the request method
            connection.setRequestMethod(method);

            // Set the content type
            // This content type is sent for GET requests too.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // Add the header to the request
            connection.setRequestProperty("Authorization", authHeader.toString());

            if (userAgent != null) {
                connection.setRequestProperty("X-Nokia-Original-User-Agent", userAgent);
            }

            // Add the parameters, if this is a POST operation
            if ((params != null) && (method.equals("POST"))) {

                // Content-Length counts UTF-8 bytes, not characters; "é" is one char but two
                // bytes. The header is set before the body is written. A GET with params sends
                // length 0 because its params travel in the url.
                byte[] body = encodedParams.toString().getBytes("UTF-8");
                connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                // The output stream is opened once the headers are set, since MicroEmulator
                // refuses headers set after it.
                outputStream = connection.openOutputStream();
                outputStream.write(body);
                bytesSent = body.length;
            }
            else {

                // Clear the content length
                connection.setRequestProperty("Content-Length", "0");
                outputStream = connection.openOutputStream();
            }

            // Flush the output stream
            outputStream.flush();

            // Open the response input stream
            inputStream = null;

            // Attempt to get the length
            try   {
                // getLength returns -1 when the server gives no length, and the bytesReceived > 0 checks
                // below treat that as an empty body.
                bytesReceived = (int) connection.getLength();
            }
            catch (Exception e) {
                bytesReceived = 0;
            }

            // Set the clock offset
            AuthSession.getInstance().setClockOffset(connection.getDate());

            // If it's a valid OAuth response....
            if (connection.getResponseCode() == HttpConnection.HTTP_CREATED) {

                // Get the response's input stream
                inputStream = connection.openInputStream();
                // bytesReceived now holds the number of bytes actually read. This 201 branch reads without
                // checking bytesReceived first.
                byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);
                bytesReceived = httpData.length;
                manager.onResponseRead();
                CodecHelper parser = new CodecHelper(callback);
                parser.parse(httpData);
            }
            else if (connection.getResponseCode() == HttpConnection.HTTP_OK) {

                // Get the response's input stream
                inputStream = connection.openInputStream();

                // If there's no callback waiting, abort the session
                if (callback == null) {
                    // A 200 with no waiting callback aborts the session without reading the body.
                    manager.onResponseRead();
                    AuthSession.getInstance().onAbort();
                }
                else {
                    // Make sure it's got something before trying to read
                    if (bytesReceived > 0) {
                      byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);
                      bytesReceived = httpData.length;
                      manager.onResponseRead();
                        CodecHelper parser = new CodecHelper(callback);
                        parser.parse(httpData);

                    }
                    else  {
                        // An empty 200 or 412 body sets index 0, while an empty 403, 401 or 400
                        // sets 3.
                        AuthSession.getInstance().onError(0);
                    }
                }
            }
            else if (connection.getResponseCode() == HttpConnection.HTTP_PRECON_FAILED) {

                // Get the response's input stream
                inputStream = connection.openInputStream();

                // Make sure it's got something before trying to read
                if (bytesReceived > 0) {
                    byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);
                    bytesReceived = httpData.length;
                    manager.onResponseRead();


                    // The status is stored on the callback before parsing, so it is already known
                    // when the parsed fields arrive. Callbacks of any other type receive no
                    // status.
                    if (callback instanceof NcimResponseParser) {

                        ((NcimResponseParser)callback).setHttpStatus(HttpConnection.HTTP_PRECON_FAILED);
                    }
                    else if (callback instanceof CaptchaResponse){

                        ((CaptchaResponse)callback).httpStatus = HttpConnection.HTTP_PRECON_FAILED;
                    }

                    CodecHelper parser = new CodecHelper(callback);
                    parser.parse(httpData);
                }
                else  {
                    AuthSession.getInstance().onError(0);
                }
            }
            else if (connection.getResponseCode() == HttpConnection.HTTP_FORBIDDEN) {
                byte[] httpData;
                // Get the response's input stream
                inputStream = connection.openInputStream();

                // Make sure it's got something before trying to read
                if (bytesReceived > 0) {
                      httpData= ObjectList.readFully(inputStream, bytesReceived);
                      bytesReceived = httpData.length;
                      manager.onResponseRead();
                    if (callback instanceof NcimResponseParser) {

                        ((NcimResponseParser)callback).setHttpStatus(HttpConnection.HTTP_FORBIDDEN);
                    }
                    else if (callback instanceof CaptchaResponse){

                        ((CaptchaResponse)callback).httpStatus = HttpConnection.HTTP_FORBIDDEN;
                    }

                    CodecHelper parser = new CodecHelper(callback);
                    parser.parse(httpData);

                }
                else {
                    AuthSession.getInstance().onError(3);
                }
            }
            else if (connection.getResponseCode() == HttpConnection.HTTP_UNAUTHORIZED) {

                // Get the response's input stream
                inputStream = connection.openInputStream();

                // Make sure it's got something before trying to read
                if (bytesReceived > 0) {
                      byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);
                      bytesReceived = httpData.length;
                      manager.onResponseRead();
                    if (callback instanceof NcimResponseParser) {

                        ((NcimResponseParser)callback).setHttpStatus(HttpConnection.HTTP_UNAUTHORIZED);
                    }
                    else if (callback instanceof CaptchaResponse){

                        ((CaptchaResponse)callback).httpStatus = HttpConnection.HTTP_UNAUTHORIZED;
                    }

                    CodecHelper parser = new CodecHelper(callback);
                    parser.parse(httpData);

                }
                else {
                    AuthSession.getInstance().onError(3);
                }
            }
            else if (connection.getResponseCode() == HttpConnection.HTTP_BAD_REQUEST) {

                // Get the response's input stream
                inputStream = connection.openInputStream();

                // Make sure it's got something before trying to read
                if (bytesReceived > 0) {
                      byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);
                      bytesReceived = httpData.length;
                      manager.onResponseRead();

                    if (callback instanceof NcimResponseParser) {

                        ((NcimResponseParser)callback).setHttpStatus(HttpConnection.HTTP_BAD_REQUEST);
                    }
                    else if (callback instanceof CaptchaResponse){

                        ((CaptchaResponse)callback).httpStatus = HttpConnection.HTTP_BAD_REQUEST;
                    }

                    CodecHelper parser = new CodecHelper(callback);
                    parser.parse(httpData);
                }
                else {
                    AuthSession.getInstance().onError(3);
                }
            }
            // If we have anything else, assume failure
            else {
                // Tell the manager the request failed
                manager.onRequestFailed();

                // Reset the authorization state
                AuthSession.getInstance().resetState();

                // If we have content
                if (bytesReceived > 0) {

                    String logTO = "NCIMRequest.run: HTTP error: " +  connection.getResponseCode() ;
                    Log.print();

                    // Get the response's input stream
                    inputStream = connection.openInputStream();

                    // Read the response data
                    byte[] httpData= ObjectList.readFully(inputStream, bytesReceived);

                    // Log the response data
                    try   {
                        // Bodies with these statuses are only logged and never reach the callback.
                        // A decoding failure is ignored.
                        String unicodeAsString = new String(httpData, "UTF-8");
                        char[] outUnicode = new char[unicodeAsString.length()];
                        unicodeAsString.getChars(0, unicodeAsString.length(), outUnicode, 0);
                        unicodeAsString = new String(outUnicode);
                        Log.print();
                    }
                    catch (Exception e) { /* no unicode conversion on failure */ }
                }
            }
        }
        // If anything fails
        catch (Throwable t) {

            // onCancel clears callback, so once it has run, this branch wins over the timed-out and
            // cancelled checks below.
            if (callback == null) {

                AuthSession.getInstance().resetState();

            }
            // If the request timed out
            else if (timedOut) {

                // Reset the authorization state
                AuthSession.getInstance().resetState();

                // Reset the task manager's owner
                manager.onTimeout();
            }
            // If the task was already cancelled, notify the task manager
            else if (cancelled) {

                // A failure after the task was cancelled still resets the session and lets the manager
                // clean up.
                AuthSession.getInstance().resetState();

                // Be sure to clean up
                manager.notifyCancelled(this);
            }
            else {

                // An unexpected failure is logged with its trace, then the session is reset and
                // the manager is told the request failed.
                String logTO = "NCIMRequest.run - exception thrown: "  + t.getMessage() ;
                Log.print();
                t.printStackTrace();

                // Reset the authorization state
                AuthSession.getInstance().resetState();

                // Tell the manager the request failed
                manager.onRequestFailed();
            }


        }
        finally {

            // Reset the priority of the thread
            thread.setPriority(Thread.MAX_PRIORITY);

            stop();

            // Streams are closed after stop on every path, including failures.
            closeStreams();
        }
    }
}

/*
 * Runs one HTTP exchange as a TimedTask under a TaskManager and hands the response bytes to a
 * callback. run first checks the shared AuthSession token and blocks on a new token if it has
 * expired. It then sends the body as a form POST or an empty GET, records the server Date as the
 * session's clock offset, and reads the whole response. The response goes to a ResponseHandler,
 * along with the multipart boundary, or to CodecHelper.parse, and a token close to expiry is
 * renewed afterwards. onCancel clears the callback, which also stops run from reporting or
 * stopping the task again. AuthSession.getOrCreate must have been called first, because run
 * dereferences getInstance().
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpRequest extends TimedTask {
    public HttpRequest(TaskManager manager, String url, Object callback) {
        super(manager);
        this.url = url;
        this.callback = callback;
        // An empty body makes run issue a GET.
        this.body = new byte[0];
    }

    public HttpRequest(TaskManager manager, String url, byte[] body,
            Object callback) {
        super(manager);
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public final void start() {
        super.start(true);
    }

    public final void start(boolean shown) {
        super.start(shown);
    }

    public final void addHeader(String name, String value) {
        if (requestHeaders == null) {
            requestHeaders = new Hashtable();
        }

        requestHeaders.put(name, value);
    }

    /**
     * Clearing callback makes run skip the handler, its own manager notifications and its stop
     * call, so the cancel is reported once here; a timeout is also reported as a failed request.
     */
    protected final void onCancel() {
        this.callback = null;

        if (this.timedOut) {
            manager.onRequestFailed();
        }

        manager.notifyCancelled(this);
        super.stop();
    }

    /**
     * Each close has its own try so that one failure does not keep the others open; a field is
     * nulled only if its close succeeded.
     */
    private void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (Throwable e) {
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (Throwable e) {
            }
        }

        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (Throwable e) {
            }
        }
    }

    public final void run() {
        // Status is read once, before the request: a value of 1 blocks in requestToken until a
        // token answer arrives, and a value of 2 triggers renewToken after the exchange.
        int tokenStatus = AuthSession.getInstance().getTokenStatus();

        // token expired
        if (tokenStatus == 1) {
            AuthSession.getInstance().requestToken();
        }

        try {
            byte[] response;

            connection = (HttpConnection) Connector.open(url);

            if (requestHeaders != null) {
                Enumeration keys = requestHeaders.keys();

                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();

                    connection.setRequestProperty(key,
                            (String) requestHeaders.get(key));
                }
            }

            if (body.length > 0) {
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestMethod(HttpConnection.POST);

                outputStream = connection.openOutputStream();
                outputStream.write(body);
                outputStream.flush();
            } else {
                connection.setRequestMethod(HttpConnection.GET);

                outputStream = connection.openOutputStream();
                outputStream.flush();
            }

            bytesSent = body.length;

            AuthSession.getInstance().setClockOffset(connection.getDate());

            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                // bytesReceived first holds the declared length and is replaced by the returned
                // array's length after reading.
                bytesReceived = (int) connection.getLength();
                inputStream = connection.openInputStream();
                response = ObjectList.readFully(inputStream, bytesReceived);
                bytesReceived = response.length;
                manager.onResponseRead();

                if (callback != null) {
                    // A ResponseHandler also gets the multipart boundary from Content-Type; any
                    // other callback is cast to CodecHelper, so callbacks must be one of these two
                    // types.
                    if (callback instanceof ResponseHandler) {
                        ((ResponseHandler) callback)
                                .onResponse(response, getBoundary(connection
                                        .getHeaderField("Content-Type")));
                    } else {
                        ((CodecHelper) callback).parse(response);
                    }
                }
            } else if (!this.timedOut) {
                // Error statuses are still read and handed to the callback, after the manager is
                // told of the failure; a timed-out task skips both.
                bytesReceived = (int) connection.getLength();
                inputStream = connection.openInputStream();
                response = ObjectList.readFully(inputStream, bytesReceived);
                bytesReceived = response.length;
                manager.onRequestFailed();

                if (callback != null) {
                    if (callback instanceof ResponseHandler) {
                        ((ResponseHandler) callback)
                                .onResponse(response, getBoundary(connection
                                        .getHeaderField("Content-Type")));
                    } else {
                        ((CodecHelper) callback).parse(response);
                    }
                }
            }

            // token about to expire
            if (tokenStatus == 2) {
                AuthSession.getInstance().renewToken();
            }
        } catch (Throwable e) {
            // Nothing is reported once callback is cleared, so a task already cancelled through
            // onCancel stays silent; a timeout takes precedence over a cancel, and a cancel over a
            // plain failure.
            if (callback != null) {
                if (this.timedOut) {
                    manager.onTimeout();
                } else if (cancelled) {
                    manager.notifyCancelled(this);
                } else {
                    manager.onRequestFailed();
                }
            }
        } finally {
            // super.stop runs here only if onCancel has not already run it; the streams are closed
            // either way.
            if (callback != null) {
                super.stop();
            }

            closeStreams();
        }
    }

    private String url;
    private byte[] body;

    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private Object callback;
    private Hashtable requestHeaders = null;

    // Set when the verb rides in the url's "verb" parameter instead of the method.
    public boolean overrideVerb = false;
}

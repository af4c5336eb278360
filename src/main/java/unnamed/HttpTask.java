/*
 * Performs one HTTP request on its task thread and reports the outcome to the inherited session. A
 * non-empty body is sent as a form-encoded POST; otherwise a GET is issued. A 200 response is read
 * whole and passed either to a DataHandler, together with a multipart separator built from the
 * Content-Type boundary, or to a ParseHandler. onCancel and run share the callback field: once
 * onCancel sets it to null, run delivers nothing, reports no errors and leaves completion to
 * onCancel.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask extends NetworkTask {

    /**
     * With this constructor the body is empty, so run issues a GET.
     */
    public HttpTask(TaskListener listener, String address, Object handler) {
        super(listener);
        url = address;
        callback = handler;
        body = new byte[0];
    }

    public HttpTask(TaskListener listener, String address, byte[] request, Object handler) {
        super(listener);
        url = address;
        body = request;
        callback = handler;
    }

    /**
     * Passes true as byUser; start(boolean) lets the caller choose the flag.
     */
    public final void start() {
        super.start(true);
    }

    public final void start(boolean byUser) {
        super.start(byUser);
    }

    /**
     * Clearing callback is how run learns of the cancel, and complete is called here because run's
     * finally block skips it once callback is null.
     */
    protected final void onCancel() {
        callback = null;
        session.onTaskCancelled(this);
        super.complete();
    }

    /**
     * Each close sits in its own try, so one failure does not leave the others open; a reference
     * is set to null only if its close succeeded.
     */
    private void closeStreams() {
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (Throwable th) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (Throwable th) {
            }
        }
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (Throwable th) {
            }
        }
    }

    public final void run() {
        byte[] bytes = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (body.length > 0) {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setRequestMethod("POST");
                outputStream = connection.openOutputStream();
                outputStream.write(body);
                outputStream.flush();
            } else {
                connection.setRequestMethod("GET");
            }
            requestLength = body.length;

            // Any status other than 200 counts as a failure; the finally block still completes the
            // task and closes the connection.
            int status = connection.getResponseCode();
            if (status != HttpConnection.HTTP_OK) {
                session.onRequestFailed();
                return;
            }
            // getLength returns -1 when the server gives no length; the value only guides
            // readBytes and is then replaced by the number of bytes actually read.
            responseLength = (int) connection.getLength();
            inputStream = connection.openInputStream();
            bytes = StreamUtil.readBytes(inputStream, responseLength);
            responseLength = bytes.length;
            session.onResponseReceived();
            if (callback != null) {
                if (callback instanceof DataHandler) {
                    // multipart separator taken from the boundary in the Content-Type header
                    String contentType = connection.getHeaderField("Content-Type");
                    String boundary = "";
                    String separator;
                    if (contentType == null) {
                        separator = boundary;
                    } else {
                        String marker = "boundary=";
                        int markerPos;
                        // For "multipart/mixed; boundary=xyz" the separator is "--xyz". Everything
                        // after "boundary=" up to the header's end is taken, so a header without
                        // it gives "--" alone, and a missing header gives the empty boundary
                        // without the dashes.
                        if ((markerPos = contentType.indexOf(marker)) != -1) {
                            boundary = contentType.substring(markerPos + marker.length(), contentType.length());
                        }
                        separator = new StringBuffer().append("--").append(boundary).toString();
                    }
                    ((DataHandler) callback).handleData(bytes, separator);
                } else {
                    ((ParseHandler) callback).parse(bytes);
                }
            }
        } catch (Throwable ignored) {
            // A null callback means onCancel has already reported and completed the task.
            if (callback == null) {
                return;
            }
            if (cancelled) {
                session.onTimeout();
                return;
            }
            if (replacePending) {
                session.onTaskCancelled(this);
                return;
            }
            session.onRequestFailed();
        } finally {
            // complete runs here only when onCancel has not already called it.
            if (callback != null) {
                super.complete();
            }
            closeStreams();
        }
    }

    private String url;
    private byte[] body;
    private Object callback;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

}

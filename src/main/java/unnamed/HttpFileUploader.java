package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

public final class HttpFileUploader extends ParseTask {

    private String uploadUrl;
    private Hashtable formFields;
    private String filePath;
    private ParseHandler listener;
    private HttpConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private boolean aborted = false;
    public boolean chunked = false;

    public HttpFileUploader(SessionListener session, String uploadUrl, Hashtable formFields, String filePath,
                            ParseHandler listener) {
        super(session);

        this.uploadUrl = uploadUrl;
        this.formFields = formFields;
        this.filePath = filePath;
        this.listener = listener;
        this.threadCount = 0;
    }

    public final void start3() {
        super.setState(this.state);

        if (threadCount <= 0) {
            new Thread(this).start();
        }
    }

    protected final void cancel() {
        Log.trace();
        if (connection != null) {
            Log.trace();
            aborted = true;
            abort();
        }
        Log.trace();
    }

    private void closeStreams() {
        Log.trace();
        if (inputStream != null) {
            try {
                Log.trace();
                inputStream.close();
                inputStream = null;
                Log.trace();
            } catch (Throwable e) {
            }
            Thread.yield();
        }

        if (outputStream != null) {
            try {
                Log.trace();
                outputStream.close();
                outputStream = null;
                Log.trace();
            } catch (Throwable e) {
            }
            Thread.yield();
        }

        if (connection != null) {
            try {
                Log.trace();
                connection.close();
                connection = null;
                Log.trace();
            } catch (Throwable e) {
            }
            Thread.yield();
        }
        Log.trace();
    }

    private void writeBytes(byte[] data, int offset, int length) throws IOException {
        if (aborted) {
            Log.trace();
            throw new IOException();
        }
        if (connection == null || outputStream == null) {
            throw new IOException();
        }
        if (offset >= 0 && length >= 0) {
            outputStream.write(data, offset, length);
        } else {
            outputStream.write(data);
        }
        if (chunked) {
            outputStream.flush();
        }
        bytesWritten += data.length;
    }

    public final void run() {
        Log.trace();
        try {
            connection = (HttpConnection) Connector.open(uploadUrl, Connector.READ_WRITE);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "12345-12345-12345-12345-12345");
            if (chunked) {
                connection.setRequestProperty("Transfer-Encoding", "chunked");
            }
            connection.setRequestMethod(HttpConnection.POST);
            outputStream = connection.openOutputStream();
            String boundary = "--12345-12345-12345-12345-12345\r\n";

            // List posted fields:
            Enumeration keys = formFields.keys();
            boolean first = true;
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String boundaryText = boundary +
                        "Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n";
                boundaryText += "Content-type: text/plain; charset=UTF-8\r\n\r\n";
                boundary = boundaryText + formFields.get(key)
                        + "\r\n--" + "12345-12345-12345-12345-12345" + "\r\n";
                if (first) {
                    writeBytes(StreamUtil.toUtf8Bytes(boundary), -1, -1);
                    boundary = "";
                    first = false;
                }
            }

            if (filePath != null) {
                // Add file headers part:
                boundary = boundary + "Content-Disposition: form-data; filename=\"" + FileBrowser.getFileName(filePath) + "\"\r\n";
                String contentType = FileBrowser.getMimeType(filePath);
                new StringBuffer().append("<> HttpFileUploadRequest.run - sending mime [").append(contentType)
                        .append("] for file [").append(filePath).append("]").toString();
                Log.trace();
                boundary = boundary + "Content-Type: " + contentType + "\r\n\r\n";
            }
            writeBytes(StreamUtil.toUtf8Bytes(boundary), -1, -1);
            if (filePath != null) {
                // Create InputStream from the file:
                inputStream = ((FileConnection) Connector.open(StreamUtil.urlEncodeUtf8(filePath), Connector.READ)).openInputStream();

                byte buffer[] = new byte[2 * 1024];
                int count = 0;
                int bytesUploaded = 0;
                while ((bytesUploaded = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    writeBytes(buffer, 0, bytesUploaded);
                    count++;
                    if (count % 4 == 0) {
                        Thread.yield();
                    }
                }
                inputStream.close();
                String trailer = "\r\n--" + "12345-12345-12345-12345-12345" + "--\r\n";
                writeBytes(StreamUtil.toUtf8Bytes(trailer), -1, -1);
                if (connection == null || outputStream == null) {
                    Log.trace();
                    throw new IOException();
                }
                if (!chunked) {
                    outputStream.flush();
                }
            }
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                contentLength = (int) connection.getLength();
                inputStream = connection.openInputStream();
                attempts++;
                byte[] data = StreamUtil.readBytes(inputStream, contentLength);
                contentLength = data.length;

                if (data.length > 0) {
                    session.onHide();
                    if (listener != null) {
                        listener.parse(data);
                    }
                } else {
                    session.onShow();
                }
            } else {
                session.onShow();
            }
        } catch (Throwable t) {
            if (retryable) {
                Log.trace();
                closeStreams();
                session.onReplace(this);
            } else if (cancelled) {
                Log.trace();
                session.onDispose();
            } else {
                session.onShow();
            }
        } finally {
            closeStreams();
            super.finish();
        }
        Log.trace();
        return;
    }
}

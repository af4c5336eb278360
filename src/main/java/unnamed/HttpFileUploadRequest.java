package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;

/**
 * Sends a multipart/form-data POST with "title" and "description" parts and an optional file part,
 * then passes a 200 response body to the listener.
 */
public final class HttpFileUploadRequest extends TimedTask {

    // preset attributes
    private String url;
    private Hashtable formData;
    private String fileName;
    private CodecHelper listener;

    // reported attributes
    private HttpConnection connection = null;
    private InputStream input = null;
    private OutputStream output = null;
    private boolean aborted = false;
    private Hashtable headers = null;

	public boolean chunked = false;

    /**
     * Create new HttpFileUploadRequest and assign it to parent.
     *
     * @param manager the task manager instance
     */
    public HttpFileUploadRequest(TaskManager manager, String url, Hashtable formData, String fileName, CodecHelper listener) {

        // call superclass
        super(manager, true);

        this.url = url;
        this.formData = formData;
        this.fileName = fileName;
        this.listener = listener;
		// A timeout of 0 makes start start the worker thread itself.
		this.timeoutSeconds = 0;
    }

    public final void start() {
        super.start(shown);
		// start thread here, if not current thread
		if(timeoutSeconds <= 0) {
			// A positive timeout leaves the thread unstarted here.
			new Thread(this).start();
		}
    }

    protected final void onCancel() {

        Log.trace();
        
        // if connection is alive
        if(connection != null) {
            // close it
            Log.trace();
            // The connection is not closed here. The flag makes the next writeData throw, so run
            // leaves the write loop through its catch block.
            aborted = true;
            cancelTimer();
        }

        Log.trace();
        
    }

    /**
     * Closes all streams
     */
    private void closeStreams() {

        Log.trace();
        
        // close input
        if(input != null) {
            try {
                Log.trace();
                input.close();
                // A field is cleared only when its close succeeds. Close failures are swallowed so
                // the remaining closes still run.
                input = null;
                Log.trace();
            } catch(Throwable t) {  }
            Thread.yield();
        }

        // close output
        if(output != null) {
            try {
                Log.trace();
                output.close();
                output = null;
                Log.trace();
            } catch(Throwable t) {  }
            Thread.yield();
        }

        // close connection
        if(connection != null) {
            try {
                Log.trace();
                connection.close();
                connection = null;
                Log.trace();
            } catch(Throwable t) {  }
            Thread.yield();
        }

        Log.trace();
        
    }


    /**
     * Set a custom header
     */
    public final void addHeader(String key, String value) {
        if(headers == null) {
            headers = new Hashtable();
        }
        headers.put(key, value);
    }

    /**
     * Write data to the connection opened previously.
     * A negative offset or length writes the whole array.
     */
    private void writeData(byte[] data, int off, int len) throws java.io.IOException {

        if(aborted) {
            Log.trace();
            throw new java.io.IOException();
        }

        if(connection == null || output == null) {
            throw new java.io.IOException();
        }

        // Negative off or len writes the whole array.
        if(off < 0 || len < 0) {
            output.write(data);
        }
        else {
            output.write(data, off, len);
        }

        // if using chunked transfer, flush
        // the stream immediately
        if(chunked) {
            // In chunked mode every write is flushed, so the non-chunked flush after the file is
            // skipped.
            output.flush();
        }

        bytesSent += (off < 0 || len < 0) ? data.length : len;
    }

    /**
     * Processes the file and sends to API
     */
    public final void run() {

        Log.trace();
        
        // request a token before uploading when the status asks for it
        int tokenStatus = AuthSession.getInstance().getTokenStatus();
        // Token status 1 gets a token before the upload. Status 2 updates it afterwards, at the
        // end of the try block.
        if(tokenStatus == 1) {
            AuthSession.getInstance().requestToken();
        }

        try {

            // open connection
            connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);

            // set headers
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=00000000-0000-0000-0000-000000000000");
			if(chunked) {
				connection.setRequestProperty("Transfer-Encoding", "chunked");
			}
            connection.setRequestMethod(HttpConnection.POST);

            // add our custom headers
            if(headers != null) {
                for(Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    connection.setRequestProperty(key, (String) headers.get(key));
                }
            }

            // open output stream
            output = connection.openOutputStream();

            // add form data, either with or without media
            formData.keys();
            // The boundary text must match the one in the Content-Type header. A missing "title"
            // or "description" key is written as the text "null".
            String mpHeader = "--00000000-0000-0000-0000-000000000000\r\n" + "Content-Disposition: form-data; name=\"title\"\r\n\r\n";
            mpHeader += formData.get("title") + "\r\n--" + "00000000-0000-0000-0000-000000000000" + "\r\n";
            mpHeader += "Content-Disposition: form-data; name=\"description\"\r\n\r\n";
            mpHeader += formData.get("description") + "\r\n--" + "00000000-0000-0000-0000-000000000000" + "\r\n";

            // if media is to be added, append to multipart header
            if(fileName != null) {

                // content-disposition and content-type headers
                mpHeader += "Content-Disposition: form-data; filename=\"" + FileBrowser.getBaseName(fileName) + "\"\r\n";
                String mimeType = FileBrowser.getMimeType(fileName);
				new StringBuffer().append("<> HttpFileUploadRequest.run - sending mime [").append(mimeType).append("] for file [").append(fileName).append("]").toString();
                Log.trace();

                mpHeader += "Content-Type: " + mimeType + "\r\n\r\n";
            }

            // write multipart header to connection
            writeData(ObjectList.toUtf8Bytes(mpHeader), -1, -1);

            // if media is to be added, send it now
            if(fileName != null) {

                // get media input stream
                input = ((FileConnection) Connector.open(ObjectList.urlEncodePath(fileName), Connector.READ)).openInputStream();

                // read loop
                byte[] buffer = new byte[2048];
				int length = 0;
				int count = 0;
                // Stops at end of stream (-1) and also on a zero-length read.
                while((length = input.read(buffer, 0, 2048)) > 0) {
                    
                    // write directly to output stream
                    writeData(buffer, 0, length);

					// increment count
					count++;
					
					// yield every 4 writes
					if(count % 4 == 0) {
						// With 2048-byte buffers, this yields once per 8192 bytes sent.
						Thread.yield();
					}
                }

                // close input
                input.close();

                // write the closing delimiter after the file data
                writeData(ObjectList.toUtf8Bytes("\r\n--00000000-0000-0000-0000-000000000000--\r\n"), -1, -1);

                // connection and output must still be open
                if (connection != null && output != null) {
                    if(!chunked) {
                        output.flush();
                    }
                } else {
                    Log.trace();
                    // Routes a connection closed during the upload into the catch block.
                    throw new java.io.IOException();
                }
            }

            // update clock offset
            AuthSession.getInstance().setClockOffset(connection.getDate());

            // check result
            int result = connection.getResponseCode();
            if(result == 200) {

                // get response message
                bytesReceived = (int) connection.getLength();
                input = connection.openInputStream();
                uploadsCompleted++;
                byte[] response = ObjectList.readFully(input, bytesReceived);
                bytesReceived = response.length;
                if(response.length > 0) {
                    // The manager hears of the response before the listener parses the body. An empty
                    // body is reported as a failed request.
                    manager.onResponseRead();
                    // trigger complete
                    if(listener != null) {
                        listener.parse(response);
                    }
                }
                else {
                    manager.onRequestFailed();
                }
            }
            else {
                // skip
                manager.onRequestFailed();
            }

            // update the token after the upload when the status asks for it
            if(tokenStatus == 2) {
                AuthSession.getInstance().renewToken();
            }

        } catch(Throwable t) {

            // abort
            if(cancelled) {
                Log.trace();
                closeStreams();
                manager.notifyCancelled(this);
            }
            else if(timedOut) {
                Log.trace();
                manager.onTimeout();
            }
            else {
                // report the failed request
                manager.onRequestFailed();
            }
        } finally {

            // close streams
            closeStreams();
            // mark finished
            stop();
        }

        Log.trace();
        
    }
}

/*
 * Splits a multipart response body into parts, stores each part's bytes in the ImageCache under
 * keyPrefix plus the part's header value, and then reports the number saved to the view or reports
 * failure. onResponse is a byte-level state machine: it finds the header line, takes the text
 * after its space as the part name, then scans line ends until one is preceded by the boundary,
 * which closes the part. setTask must be called first, because the scan loop reads task.cancelled,
 * and a cancellation stops the scan and rolls back the cache.
 */
package unnamed;

import java.io.IOException;

public final class MultipartParser extends ResponseHandler {

    public MultipartParser(final ViewCallbacks view, final ImageCache cache,
            final String keyPrefix) {
        this.view = view;
        this.cache = cache;
        this.keyPrefix = keyPrefix;
    }

    public final void setTask(final TimedTask task) {
        this.task = task;
    }

    public final void onResponse(final byte[] data, final String boundary) {
        Log.trace();

        final int STATE_HEADER_END = 0;
        final int STATE_HEADER = 1;
        final int STATE_HEADER_VALUE = 2;

        int count = 0;
        int state = STATE_HEADER;

        int partStart = 0, pos;
        // Skips the opening boundary line, which is the boundary length plus four bytes, so a
        // 10-character boundary starts the scan at index 14.
        pos = boundary.length() + 4;

        String partName = "";
        byte[] buf;
        final int dataLength = data.length;

        // A body no longer than that line holds no part.
        if (dataLength <= pos) {
            this.notifyFailure();
            return;
        }

        while (!task.cancelled) {
            switch (state) {
            case STATE_HEADER:

                if (data[pos] == 0x0d) {
                    pos++; // move past CR
                    state = STATE_HEADER_VALUE;
                }

                break;
            default:
                break;

            case STATE_HEADER_VALUE:

                if (data[pos] == 0x20) {
                    partStart = pos + 1;
                    pos += 3; // move past CRLF-space sequence
                } else if (data[pos] == 0x0d) {
                    // The bytes from after the space up to this CR become the part name. Data is
                    // then taken to start four bytes after the CR, past CR LF CR LF, so each part
                    // is expected to carry a single header line.
                    buf = new byte[pos - partStart];

                    System.arraycopy(data, partStart, buf, 0, pos - partStart);

                    partName = new String(buf);
                    pos += 3; // move past CRLF sequence
                    partStart = pos + 1;
                    state = STATE_HEADER_END;
                }

                break;
            case STATE_HEADER_END:

                // At each CR LF, or at the last byte, checks whether the bytes just before the
                // line end equal the boundary; endShift is −1 to step over the CR, or +1 at the
                // last byte, where no line end follows.
                if ((data[pos] == 0x0a) && (data[pos - 1] == 0x0d)
                        || (pos == dataLength - 1)) {
                    final int endShift = (pos == dataLength - 1) ? 1 : -1;
                    buf = new byte[boundary.length()];

                    System.arraycopy(data, pos - boundary.length() + endShift,
                            buf, 0, boundary.length());

                    final String foundBoundary = new String(buf);

                    if (foundBoundary.equals(boundary)) {
                        Log.trace();
                        // Part length stops two bytes before the boundary text. Example: boundary
                        // "ab", partStart 10, data at 10–14, two separator bytes at 15–16, "ab" at
                        // 17–18, CR at 19 and LF at 20 give 20 − 10 − 2 − 2 − 1 = 5 bytes.
                        buf = new byte[pos - partStart - boundary.length() - 2
                                + endShift];

                        System.arraycopy(data, partStart, buf, 0,
                                pos - partStart - boundary.length() - 2 + endShift);

                        try {
                            Log.trace();
                            cache.put(keyPrefix + partName, buf);

                            count++;

                            final String sTemp = "<> MediaParser.parse - ok, have saved now "
                                    + Integer.toString(count) + " items";
                            Log.trace();
                        } catch (Exception e) {
                            // A failed put discards cached entries through destroyNewer and
                            // reports failure without finishing the scan.
                            cache.destroyNewer(count - 1);

                            this.notifyFailure();
                            return;
                        }

                        state = STATE_HEADER;
                    }
                }

                break;
            }

            // The scan ends at the last byte even without a closing boundary match.
            if (pos >= dataLength - 1) {
                break;
            } else {
                pos++;
            }
        }

        // A cancelled task rolls back the cache and tells the view nothing; zero saved parts
        // counts as failure.
        if ((task == null) || (task.cancelled)) {
            cache.destroyNewer(count - 1);
        } else {
            if (count == 0) {
                this.notifyFailure();
            } else {
                view.onThumbnailsSaved(count);
            }
        }

        Log.trace();
    }

    private void notifyFailure() {
        Log.trace();

        // Failures are not shown after cancellation.
        if ((task != null) && !task.cancelled) {
            view.onThumbnailsFailed();
        }

        Log.trace();
    }

    private ViewCallbacks view;
    private ImageCache cache;
    private String keyPrefix;
    private TimedTask task;
}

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

        int pos0 = 0, pos1;
        pos1 = boundary.length() + 4;

        String header = "";
        byte[] buf;
        final int dataLength = data.length;

        if (dataLength <= pos1) {
            this.notifyFailure();
            return;
        }

        while (!task.finished) {
            switch (state) {
            case STATE_HEADER:

                if (data[pos1] == 0x0d) {
                    pos1++; // move past CR
                    state = STATE_HEADER_VALUE;
                }

                break;
            default:
                break;

            case STATE_HEADER_VALUE:

                if (data[pos1] == 0x20) {
                    pos0 = pos1 + 1;
                    pos1 += 3; // move past CRLF-space sequence
                } else if (data[pos1] == 0x0d) {
                    buf = new byte[pos1 - pos0];

                    System.arraycopy(data, pos0, buf, 0, pos1 - pos0);

                    header = new String(buf);
                    pos1 += 3; // move past CRLF sequence
                    pos0 = pos1 + 1;
                    state = STATE_HEADER_END;
                }

                break;
            case STATE_HEADER_END:

                if ((data[pos1] == 0x0a) && (data[pos1 - 1] == 0x0d)
                        || (pos1 == dataLength - 1)) {
                    final int hotspot = (pos1 == dataLength - 1) ? 1 : -1;
                    buf = new byte[boundary.length()];

                    System.arraycopy(data, pos1 - boundary.length() + hotspot,
                            buf, 0, boundary.length());

                    final String tempBoundary = new String(buf);

                    if (tempBoundary.equals(boundary)) {
                        Log.trace();
                        buf = new byte[pos1 - pos0 - boundary.length() - 2
                                + hotspot];

                        System.arraycopy(data, pos0, buf, 0,
                                pos1 - pos0 - boundary.length() - 2 + hotspot);

                        try {
                            Log.trace();
                            cache.put(keyPrefix + header, buf);

                            count++;

                            final String sTemp = "<> MediaParser.parse - ok, have saved now "
                                    + Integer.toString(count) + " items";
                            Log.trace();
                        } catch (Exception e) {
                            cache.destroyNewer(count - 1);

                            this.notifyFailure();
                            return;
                        }

                        state = STATE_HEADER;
                    }
                }

                break;
            }

            if (pos1 >= dataLength - 1) {
                break;
            } else {
                pos1++;
            }
        }

        if ((task == null) || (task.finished)) {
            cache.destroyNewer(count - 1);
        } else {
            if (count == 0) {
                this.notifyFailure();
            } else {
                view.onItemsParsed(count);
            }
        }

        Log.trace();
    }

    private void notifyFailure() {
        Log.trace();

        if ((task != null) && !task.finished) {
            view.onEmpty();
        }

        Log.trace();
    }

    private ViewCallbacks view;
    private ImageCache cache;
    private String keyPrefix;
    private TimedTask task;
}

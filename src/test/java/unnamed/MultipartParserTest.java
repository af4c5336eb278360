/*
 * Tests that MultipartParser splits a body on the "B0" boundary from the content type. Each part's
 * bytes go into the ImageCache under "thumbnail/" plus its Content-ID value, and the outcome is
 * reported through a ViewCallbacks proxy. The last test checks that ImageCache and FileCache keep
 * their size count right through replaced, dropped and cleared entries.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class MultipartParserTest {

    private final StringBuffer calls = new StringBuffer();
    /**
     * The proxy appends each call's method name and first argument to calls, with no separator
     * between calls, so every test expects exactly one callback.
     */
    private final ViewCallbacks view = (ViewCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ViewCallbacks.class}, (p, m, a) -> {
                calls.append(m.getName()).append(a == null ? "" : " " + a[0]);
                return null;
            });
    private final ImageCache cache = new ImageCache();

    private void parse(byte[] body) {
        MultipartParser parser = new MultipartParser(view, cache, "thumbnail/");
        // The task's run body is empty, so nothing is done when the parser's task runs.
        parser.setTask(new TimedTask(null) {
            public void run() {
            }
        });
        parser.onResponse(body, TimedTask.getBoundary("multipart/mixed; boundary=B0"));
    }

    /** Each part: boundary, two header lines (the id after the last space), a blank line, bytes; "--B0" alone ends it. */
    @Test
    public void storesEachPartUnderItsId() throws Exception {
        // These bytes hold a CR LF pair, a zero and a -1, so the parser must copy a part byte for
        // byte and not stop at a line break inside it.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0, -1};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("--B0\r\nContent-Type: image/png\r\nContent-ID: m1001\r\n\r\n".getBytes());
        body.write(image);
        // The "\r\n" before the next "--B0" is not part of the first part: the stored image must
        // equal the eight bytes above without it.
        body.write("\r\n--B0\r\nContent-Type: image/png\r\nContent-ID: m1002\r\n\r\nxyz\r\n--B0".getBytes());

        parse(body.toByteArray());

        assertArrayEquals(image, cache.get("thumbnail/m1001"));
        assertArrayEquals("xyz".getBytes(), cache.get("thumbnail/m1002"));
        assertEquals("onThumbnailsSaved 2", calls.toString());
    }

    /** A body cut off right after a part's header lines stores nothing and is reported as empty. */
    @Test
    public void reportsATruncatedBodyAsEmpty() {
        parse("--B0\r\nContent-Type: image/png\r\nContent-ID: m1001\r\n".getBytes());

        assertFalse(cache.contains("thumbnail/m1001"));
        assertEquals("onThumbnailsFailed", calls.toString());
    }

    @Test
    public void reportsABodyWithoutPartsAsEmpty() {
        parse("--B0\r\n\r\n--B0".getBytes());

        assertFalse(cache.contains("thumbnail/"));
        assertEquals("onThumbnailsFailed", calls.toString());
    }

    /** The size count follows replaced and dropped entries, so what fits in 512 KB after them stays (and in the twin FileCache). */
    @Test
    public void sizeCountFollowsReplacedAndDroppedEntries() {
        // With 250000 bytes per entry, two entries (500000) fit in 512 KB and a third (750000)
        // would not. Re-putting "a" must replace its count rather than add to it. The final
        // assertion shows that a and c were dropped, so b and d fit only if both drops also took
        // their bytes off the count.
        byte[] part = new byte[250000];
        cache.put("a", part);
        cache.put("a", part);
        cache.put("b", part);
        cache.destroyOlder(1);
        cache.put("c", part);
        cache.destroyNewer(0);
        cache.put("d", part);
        assertEquals("false true false true", cache.contains("a") + " " + cache.contains("b") + " "
                + cache.contains("c") + " " + cache.contains("d"));

        FileCache files = new FileCache();
        files.putFile("a", part);
        files.putFile("a", part);
        files.putFile("b", part);
        files.destroyOlder(1);
        files.putFile("c", part);
        files.destroyNewer(0);
        files.putFile("d", part);
        assertEquals("false true false true", files.containsFile("a") + " " + files.containsFile("b") + " "
                + files.containsFile("c") + " " + files.containsFile("d"));
        // After clear, a new entry is kept again.
        files.clear();
        files.putFile("e", part);
        assertTrue(files.containsFile("e"));
    }
}

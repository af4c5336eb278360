/*
 * Runs the share service layer end to end in one JVM. Once per class, Services is started, the
 * static hooks point at it, and a device with an empty display is installed. Each test then drives
 * ShareApi and AuthSession and checks the view callbacks in the order they arrive. The view is a
 * dynamic proxy that queues each callback except task bookkeeping, and await takes them one at a
 * time. Two tests use a bare HttpServer instead, to see requests as sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.device.Device;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

import com.nokia.mid.appl.shareonovi.OviShareController;
import com.sun.net.httpserver.HttpServer;
import com.nokia.mid.appl.shareonovi.PropertySource;

import stubs.Services;

/** The service layer as OviModel drives it (ShareApi, AuthSession) against the stand-in services on loopback. */
public class ShareApiTest {

    /**
     * One folder root is shared by every test in the class, so each test makes its own subfolder
     * under a different name ("c", "u").
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Services services;
    /**
     * These callbacks are dropped by the proxy, so await never has to skip past them to reach a
     * result.
     */
    private static final List<String> BOOKKEEPING = Arrays.asList("onTaskAdded", "onAllTasksRemoved", "onStatsChanged",
            "onUploadTaskEnded");

    /**
     * Each entry is the method name followed by the call's arguments, so index 1 is the first
     * argument. JUnit makes a new instance per test, so each test starts with an empty queue.
     */
    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private final ViewCallbacks view = (ViewCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ViewCallbacks.class}, (p, m, a) -> {
                if (!BOOKKEEPING.contains(m.getName())) {
                    // The handler gets null arguments for a no-argument method. For example,
                    // onUploadComplete(TRUE) is queued as ["onUploadComplete", TRUE].
                    Object[] call = new Object[1 + (a == null ? 0 : a.length)];
                    call[0] = m.getName();
                    if (a != null) {
                        System.arraycopy(a, 0, call, 1, a.length);
                    }
                    calls.add(call);
                }
                // Every view method, kept or dropped, returns null.
                return null;
            });
    /**
     * Every key looks up to null.
     */
    private final PropertySource props = key -> null;

    @BeforeClass
    public static void startServices() throws Exception {
        services = Services.start(0, 0);
        services.useInThisJvm();
        Rms.reset();
        // A device already set in this JVM is kept, and the proxy is installed only when none is
        // set.
        if (DeviceFactory.getDevice() == null) {
            // the captcha image is made by the device's display; none is needed here
            final Object display = Proxy.newProxyInstance(ShareApiTest.class.getClassLoader(),
                    new Class[] {DeviceDisplay.class}, (p, m, a) -> null);
            // The device answers getDeviceDisplay with the display proxy and null for every other
            // method. The display answers null to everything.
            DeviceFactory.setDevice((Device) Proxy.newProxyInstance(ShareApiTest.class.getClassLoader(),
                    new Class[] {Device.class}, (p, m, a) -> m.getName().equals("getDeviceDisplay") ? display : null));
        }
    }

    @AfterClass
    public static void stopServices() {
        services.stop();
    }

    /** The next call on the view other than task bookkeeping; it must be the expected one. */
    private Object[] await(String name) throws InterruptedException {
        // A null poll after 20 s becomes a failure naming the missing callback. Because the queue
        // is first-in first-out, an unexpected callback arriving first also fails, at the name
        // check.
        Object[] call = calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no " + name, call);
        assertEquals(name, call[0]);
        return call;
    }

    private String captcha(ShareApi api) throws InterruptedException {
        api.requestCaptcha();
        // The captcha id is the showCaptcha callback's second argument. The test then asks
        // Services for that id's code to pass the check.
        return (String) await("showCaptcha")[2];
    }

    @Test
    public void signUpLogInShareAndComment() throws Exception {
        // The config supplies the account host for AuthSession and the API URL for the static
        // baseUrl that the share requests use.
        ConfigResult config = new ConfigRequest(props, 240, 320, 65536).fetchConfig();
        assertTrue(config.hasShareDetail());
        ShareApi api = new ShareApi(view, props);
        AuthSession.getOrCreate("https://" + config.getAccountHost() + "/", "", "", "CLIENT_ID", "https://account.example",
                api, view, "244", "en");
        // baseUrl is static and stays set after this test. requestsOnTheWire points it at its own
        // server.
        OviShareController.baseUrl = config.getApiUrl() + "/";

        // sign up, then the same user name again
        String id = captcha(api);
        api.register("ann", "secret1", "ann@example.com", null, id, services.captchaCode(id), true);
        await("onSignedUp");
        id = captcha(api);
        // This second sign-up reuses the user name, with a phone number and no email. The failure
        // code arrives as the first argument.
        api.register("ann", "other22", null, "+358401234567", id, services.captchaCode(id), false);
        assertEquals("#176", await("onSignUpFailed")[1]);

        // a wrong password, then the right one
        api.login("ann", "wrong");
        // For onLoginFailed, the code is the second argument.
        assertEquals("#81", await("onLoginFailed")[2]);
        api.login("ann", "secret1");
        await("onLoggedIn");

        api.listChannels("ann");
        ChannelList channels = (ChannelList) await("onChannelsReceived")[1];
        assertEquals(2, channels.size());
        StoredRecord channel = (StoredRecord) channels.elementAt(0);
        assertEquals("ann.public", channel.key);
        assertTrue(((StoredRecord) channels.elementAt(1)).locked);

        File c = folder.newFolder("c");
        Rms.files(folder.getRoot());
        // Both images are uploaded in turn, each waiting for its completion. The titles carry '<',
        // '>' and '&' to show they come back from the listing unchanged.
        for (String name : new String[] {"a.png", "b.png"}) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(c, name));
            api.uploadFile(channel.key, "<" + name + "> & more", "file:///c/" + name);
            assertEquals(Boolean.TRUE, await("onUploadComplete")[1]);
        }

        api.listMedia("members/ann/media", 12, 1);
        FormParamTable media = (FormParamTable) await("onMediaList")[1];
        assertEquals(2, media.size());
        // The later upload, b.png, is expected at index 0, so index 1 holds a.png's id.
        assertEquals("<b.png> & more", media.getType(0));
        String mediaId = media.getValue(1);

        ImageCache cache = new ImageCache();
        // A size of 60 with the "thumbnail/" prefix must yield a 60×60 image, stored in the cache
        // under the prefix plus the media id.
        api.fetchBinary(cache, mediaId, 60, true, "thumbnail/");
        assertEquals(Integer.valueOf(1), await("onThumbnailsSaved")[1]);
        BufferedImage thumbnail = ImageIO.read(new java.io.ByteArrayInputStream(cache.get("thumbnail/" + mediaId)));
        assertEquals(60, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());

        api.postComment("nice", channel.key, mediaId);
        // The third element is the new comment's id, which the following listing must return.
        Object[] posted = await("onCommentPosted");
        assertEquals(Boolean.TRUE, posted[1]);
        api.listComments("channels/" + channel.key + "/media/" + mediaId, 20);
        CommentRecord comment = (CommentRecord) ((Vector) await("showComments")[1]).elementAt(0);
        assertEquals(posted[2], comment.commentId);
        assertEquals("ann", comment.author);
        assertEquals("nice", comment.message);

        api.deleteComment(comment.commentId);
        await("onCommentDeleted");
        // After the delete, the same listing must come back empty.
        api.listComments("channels/" + channel.key + "/media/" + mediaId, 20);
        assertEquals(0, ((Vector) await("showComments")[1]).size());

        // the data counter adds a file's last, shorter buffer as written (one byte more is one more)
        long[] sent = new long[2];
        for (int i = 0; i < 2; i++) {
            // The file is 6144 bytes on the first pass and 6145 on the second.
            Files.write(new File(c, "c.bin").toPath(), new byte[6144 + i]);
            long before = api.getBytesSent();
            api.uploadFile(channel.key, "c", "file:///c/c.bin");
            await("onUploadComplete");
            // The counter can change after onUploadComplete arrives, so the loop polls for up to 5
            // s until it moves.
            for (long end = System.currentTimeMillis() + 5000; api.getBytesSent() == before
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(10);
            }
            sent[i] = api.getBytesSent() - before;
        }
        // The two totals must differ by exactly the one extra byte.
        assertEquals(1, sent[1] - sent[0]);
    }

    /**
     * A server on loopback that keeps each request's path, Authorization header and body, and answers each
     * with 200 and no body, those under /held/ once the gate opens.
     */
    private static HttpServer server(BlockingQueue<String[]> seen, CountDownLatch gate) throws Exception {
        // Port 0 lets the system choose a free port. The test reads it back with getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // The whole body is read before the reply, so its full text is recorded.
            seen.add(new String[] {path, ex.getRequestHeaders().getFirst("Authorization"),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            try {
                // A zero wait returns at once, so only paths under /held/ block, until the gate
                // opens or 20 s pass. An interrupt just falls through to the reply.
                gate.await(path.startsWith("/held/") ? 20 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            // A length of -1 sends the 200 with no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        // The default executor runs handlers on the one dispatcher thread. A pool lets a request
        // held at the gate leave later requests still answered.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Waits (20 s at most) until none of the api's requests runs, so none answers into the next test. */
    private static void settle(ShareApi api) throws InterruptedException {
        // Gives up after 20 s rather than hanging the suite.
        for (long end = System.currentTimeMillis() + 20000; api.isRunning() && System.currentTimeMillis() < end;) {
            Thread.sleep(10);
        }
    }

    /**
     * As the service sees them: an upload's body ends with the closing delimiter, and a token with reserved
     * characters is percent-encoded in the sign-in and share requests' OAuth headers.
     */
    @Test
    public void requestsOnTheWire() throws Exception {
        BlockingQueue<String[]> seen = new LinkedBlockingQueue<>();
        // A latch already at zero holds no request.
        HttpServer server = server(seen, new CountDownLatch(0));
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            ShareApi api = new ShareApi(view, props);
            AuthSession auth = AuthSession.getOrCreate("http://" + host + "/", "", "", "CLIENT_ID",
                    "https://account.example", api, view, "244", "en");
            // The token contains '/' and '+', which must appear in the headers as %2F and %2B. It
            // expires an hour from now.
            auth.onToken(new AuthToken("t/1+", "s1", new Date(System.currentTimeMillis() + 3600000L), new Date(), "1",
                    3600), "ann");

            File u = folder.newFolder("u");
            Rms.files(folder.getRoot());
            Files.write(new File(u, "f.bin").toPath(), "xyz".getBytes());
            Hashtable form = new Hashtable();
            form.put("title", "t");
            form.put("description", "d");
            new HttpFileUploadRequest(api, "http://" + host + "/up", form, "file:///u/f.bin", null).start();
            // The body must end with the file's bytes, a CRLF and then the closing delimiter.
            assertTrue(seen.poll(20, TimeUnit.SECONDS)[2].endsWith("xyz\r\n--00000000-0000-0000-0000-000000000000--\r\n"));

            auth.renewToken();
            assertTrue(seen.poll(20, TimeUnit.SECONDS)[1].contains("oauth_token=\"t%2F1%2B\""));
            // The share requests now go to this server, so the listChannels request can be
            // checked.
            OviShareController.baseUrl = host + "/";
            api.listChannels("ann");
            assertTrue(seen.poll(20, TimeUnit.SECONDS)[1].contains("oauth_token=\"t%2F1%2B\""));
            // Waits for the api to go idle before the server stops.
            settle(api);
        } finally {
            server.stop(0);
        }
    }

    /** A token request that is aborted while requestToken waits for it signs nobody in. */
    @Test
    public void abortedTokenRequestIsNoSignIn() throws Exception {
        BlockingQueue<String[]> seen = new LinkedBlockingQueue<>();
        // The latch starts at one, so requests under /held/ wait for countDown.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer server = server(seen, gate);
        try {
            ShareApi api = new ShareApi(view, props);
            // The account host path lies under /held/, so every auth request stays unanswered
            // until the gate opens.
            AuthSession auth = AuthSession.getOrCreate("http://127.0.0.1:" + server.getAddress().getPort() + "/held/",
                    "", "", "CLIENT_ID", "https://account.example", api, view, "244", "en");
            auth.login("ann", "secret1");
            // The login request has reached the server and is now blocked.
            assertNotNull(seen.poll(20, TimeUnit.SECONDS));
            // requestToken blocks while it waits, so it runs on its own thread, and the FutureTask
            // carries its result back.
            FutureTask<Boolean> request = new FutureTask<>(auth::requestToken);
            new Thread(request).start();
            assertNotNull(seen.poll(20, TimeUnit.SECONDS));
            auth.onAbort();
            // The abort alone must make requestToken return false, while the server still holds
            // the request.
            assertFalse(request.get(20, TimeUnit.SECONDS));
            // Releases the held handlers. The second countDown in finally is harmless once the
            // count is zero.
            gate.countDown();
            settle(api);
        } finally {
            gate.countDown();
            server.stop(0);
        }
    }

    /** A comment on a channel named without a dot is the member's of that name. */
    @Test
    public void channelWithoutADotIsItsMembers() {
        CommentRecord comment = new CommentRecord();
        comment.channel = "Ann";
        // The lowercase name must match the capitalised channel, so the comparison ignores case.
        assertTrue(comment.isRecipient("ann"));
    }
}

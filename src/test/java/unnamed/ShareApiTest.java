package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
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
import com.nokia.mid.appl.shareonovi.PropertySource;

import stubs.Services;

/** The service layer as OviModel drives it (ShareApi, AuthSession) against the stand-in services on loopback. */
public class ShareApiTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static Services services;
    private static final List<String> BOOKKEEPING = Arrays.asList("onTaskAdded", "onAllTasksRemoved", "onStatsChanged",
            "onUploadTask");

    private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private final ViewCallbacks view = (ViewCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {ViewCallbacks.class}, (p, m, a) -> {
                if (!BOOKKEEPING.contains(m.getName())) {
                    Object[] call = new Object[1 + (a == null ? 0 : a.length)];
                    call[0] = m.getName();
                    if (a != null) {
                        System.arraycopy(a, 0, call, 1, a.length);
                    }
                    calls.add(call);
                }
                return null;
            });
    private final PropertySource props = key -> null;

    @BeforeClass
    public static void startServices() throws Exception {
        services = Services.start(0, 0);
        services.useInThisJvm();
        Rms.reset();
        if (DeviceFactory.getDevice() == null) {
            // the captcha image is made by the device's display; none is needed here
            final Object display = Proxy.newProxyInstance(ShareApiTest.class.getClassLoader(),
                    new Class[] {DeviceDisplay.class}, (p, m, a) -> null);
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
        Object[] call = calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no " + name, call);
        assertEquals(name, call[0]);
        return call;
    }

    private String captcha(ShareApi api) throws InterruptedException {
        api.onFinish();
        return (String) await("setIcon")[2];
    }

    @Test
    public void signUpLogInShareAndComment() throws Exception {
        ConfigResult config = new ConfigRequest(props, 240, 320, 65536).fetchConfig();
        assertTrue(config.isSuccess());
        ShareApi api = new ShareApi(view, props);
        AuthSession.getOrCreate("https://" + config.getHost() + "/", "", "", "CLIENT_ID", "https://account.example",
                api, view, "244", "en");
        OviShareController.baseUrl = config.getPath() + "/";

        // sign up, then the same user name again
        String id = captcha(api);
        api.onDetails("ann", "secret1", "ann@example.com", null, id, services.captchaCode(id), true);
        await("onAuthenticated");
        id = captcha(api);
        api.onDetails("ann", "other22", null, "+358401234567", id, services.captchaCode(id), false);
        assertEquals("#176", await("showStatus")[1]);

        // a wrong password, then the right one
        api.onStatus("ann", "wrong");
        assertEquals("#81", await("showError")[2]);
        api.onStatus("ann", "secret1");
        await("showAccount");

        api.onWarning("ann");
        ChannelList channels = (ChannelList) await("onSessionUpdate")[1];
        assertEquals(2, channels.size());
        StoredRecord channel = (StoredRecord) channels.elementAt(0);
        assertEquals("ann.public", channel.key);
        assertTrue(((StoredRecord) channels.elementAt(1)).locked);

        File c = folder.newFolder("c");
        Rms.files(folder.getRoot());
        for (String name : new String[] {"a.png", "b.png"}) {
            ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", new File(c, name));
            api.onNotice(channel.key, "<" + name + "> & more", "file:///c/" + name);
            assertEquals(Boolean.TRUE, await("onUploadComplete")[1]);
        }

        api.onRange("members/ann/media", 12, 1);
        FormParamTable media = (FormParamTable) await("deliver")[1];
        assertEquals(2, media.size());
        assertEquals("<b.png> & more", media.getType(0));
        String mediaId = media.getValue(1);

        PageCache cache = new PageCache();
        api.onStart(cache, mediaId, 60, true, "thumbnail/");
        assertEquals(Integer.valueOf(1), await("onItemsParsed")[1]);
        BufferedImage thumbnail = ImageIO.read(new java.io.ByteArrayInputStream(cache.load("thumbnail/" + mediaId)));
        assertEquals(60, thumbnail.getWidth());
        assertEquals(60, thumbnail.getHeight());

        api.onMessage("nice", channel.key, mediaId);
        Object[] posted = await("onAuthResult");
        assertEquals(Boolean.TRUE, posted[1]);
        api.onProgress("channels/" + channel.key + "/media/" + mediaId, 20);
        CommentRecord comment = (CommentRecord) ((Vector) await("showComments")[1]).elementAt(0);
        assertEquals(posted[2], comment.comment);
        assertEquals("ann", comment.author);
        assertEquals("nice", comment.message);

        api.onError(comment.comment);
        await("onCommentDeleted");
        api.onProgress("channels/" + channel.key + "/media/" + mediaId, 20);
        assertEquals(0, ((Vector) await("showComments")[1]).size());

        // the data counter adds a file's last, shorter buffer as written (one byte more is one more)
        long[] sent = new long[2];
        for (int i = 0; i < 2; i++) {
            Files.write(new File(c, "c.bin").toPath(), new byte[6144 + i]);
            long before = api.getBytesSent();
            api.onNotice(channel.key, "c", "file:///c/c.bin");
            await("onUploadComplete");
            for (long end = System.currentTimeMillis() + 5000; api.getBytesSent() == before
                    && System.currentTimeMillis() < end;) {
                Thread.sleep(10);
            }
            sent[i] = api.getBytesSent() - before;
        }
        assertEquals(1, sent[1] - sent[0]);
    }
}

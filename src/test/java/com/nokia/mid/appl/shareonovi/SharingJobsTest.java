package com.nokia.mid.appl.shareonovi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.file.FileSystemRegistryDelegate;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;

import stubs.SamplePictures;
import stubs.Services;
import unnamed.AuthSession;
import unnamed.FormParamTable;
import unnamed.ItemMenu;
import unnamed.ImageCache;
import unnamed.SelectList;

/**
 * The sharing jobs (J9-J22) run by keys on OviMIDletNoBg against the replacement services, with
 * pictures in the phone's photos folder: choose files, upload, upload results, outbox, drafts, my
 * media, contacts' media, comment feed. Screens are told apart by the controller's state id; alerts
 * by their text id.
 */
public class SharingJobsTest {

    private static final String PHOTOS = "file:///C:/predefgallery/predefphotos/";

    private Services services;
    private Phone phone;
    private File root;
    private File photos;
    private Displayable lastAlert;

    @Before
    public void setUp() throws Exception {
        services = Services.start(0, 0);
        services.useInThisJvm();
        root = Files.createTempDirectory("phone").toFile();
        photos = new File(root, "C:/predefgallery/predefphotos");
        SamplePictures.write(photos, 3);
        // MicroEmulator's FileSystemRegistry keeps the roots registered when it was first used (by
        // whichever test came first); it is made to ask for the file system registered now
        Field registry = FileSystemRegistry.class.getDeclaredField("impl");
        registry.setAccessible(true);
        registry.set(null, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {FileSystemRegistryDelegate.class, Implementation.class}, (p, m, a) -> m.invoke(
                        ImplFactory.getImplementation(FileSystemRegistry.class, FileSystemRegistryDelegate.class), a)));
    }

    @After
    public void tearDown() {
        if (phone != null) {
            phone.stop();
        }
        services.stop();
    }

    @Test
    public void chooseFilesInGalleryAndFolders() throws Exception {
        SamplePictures.write(photos, 21);
        try (RandomAccessFile big = new RandomAccessFile(new File(photos, "big.jpg"), "rw")) {
            big.setLength(0x3200000 + 1);
        }
        Files.write(new File(photos, "drawing.png").toPath(), new byte[] {1, 2, 3});
        start("ann");

        // J9, J10: Upload, Images: the grid of the photos folder (23 at most), then the folder item
        select(0);
        waitState(18);
        phone.press(Phone.SELECT);
        waitState(26);
        assertEquals(23 + 1, captions().size());
        assertEquals("#104", captions().get(23));
        // a file over the upload maximum is refused; 20 are marked, the 21st is refused
        mark("big.jpg");
        assertTrue(alert().startsWith("#80"));
        phone.command("#6");
        waitState(26);
        String next = markPhotos(20);
        mark(next);
        assertEquals("#102 20", alert());
        phone.command("#6");
        waitState(26);
        assertEquals(20, model().getSelectedFileCount());
        List<Object> markers = Arrays.asList((Object[]) field(phone.current(), "markers"));
        Object cross = model().crossImage;
        assertEquals(20, markers.stream().filter(m -> m == cross).count());
        assertNull(markers.get(captions().indexOf(next)));
        mark("photo20.jpg");
        until(() -> model().getSelectedFileCount() == 19);

        // J11: the folder item opens the phone's roots; C: leads through the gallery folder
        phone.press(Phone.LEFT);
        mark("#104");
        waitState(8);
        assertEquals(Arrays.asList("#125"), lines());
        phone.press(Phone.SELECT);
        waitFolder("predefphotos");
        phone.press(Phone.SELECT);
        waitFolder("photo21.jpg");
        List<String> files = lines();
        assertEquals(23, files.size());
        // an EXIF thumbnail is read (and kept) for a photo; the PNG without one gets the placeholder
        assertTrue(phone.controller().getImage(files.indexOf("photo1.jpg")) != null);
        assertTrue(phone.controller().getImage(files.indexOf("drawing.png")) != null);
        ImageCache cache = (ImageCache) field(model(), "thumbnailCache");
        assertTrue(cache.contains(PHOTOS + "photo1.jpg"));
        assertFalse(cache.contains(PHOTOS + "drawing.png"));
        // marking in the folder: the 20th file, then the 21st is refused
        select(files.indexOf("drawing.png"));
        until(() -> footer(files.indexOf("drawing.png")).equals("#155"));
        select(files.indexOf("photo20.jpg"));
        assertEquals("#102 20", alert());
        phone.command("#6");
        waitState(8);
        assertEquals("#101", footer(files.indexOf("photo20.jpg")));
        // Back goes up a folder; the left soft key takes the 20 files to the upload form
        phone.press(Phone.SOFT2);
        waitFolder("predefphotos");
        phone.press(Phone.SOFT1);
        waitState(12);
        assertEquals(20, model().getSelectedFileCount());
        assertTrue(model().selectedFiles.contains(PHOTOS + "drawing.png"));

        // J12: with the uploads held, 20 and 20 are queued; 11 more would pass the 50 the queue takes
        services.holdUploads(true);
        phone.press(Phone.SELECT);
        assertTrue(alert().startsWith("#171 "));
        phone.command("#6");
        choosePhotos(20);
        phone.press(Phone.SELECT);
        alert();
        phone.command("#6");
        choosePhotos(11);
        assertEquals(40, model().getUploadQueueSize());
        phone.press(Phone.SELECT);
        assertEquals("#102 50", alert());
        services.holdUploads(false);
        until(() -> model().getUploadQueueSize() == 0);
    }

    @Test
    public void uploadForm() throws Exception {
        File videos = new File(root, "C:/predefgallery/predefvideos");
        videos.mkdirs();
        Files.write(new File(videos, "clip.3gp").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        start("ann");
        choosePhotos("photo1.jpg", "photo2.jpg");
        assertEquals(2, ((Object[]) field(phone.current(), "images")).length);

        // J13: the channel row opens the channels, the private one with a lock; refresh; choose it
        phone.press(Phone.UP, Phone.UP, Phone.SELECT);
        waitState(1);
        assertEquals(Arrays.asList("ann", "ann (private)"), lines());
        assertArrayEquals(new Object[] {null, model().lockImage}, (Object[]) field(phone.current(), "rightImages"));
        phone.press(Phone.SOFT1, Phone.SELECT);
        waitState(1);
        phone.press(Phone.DOWN, Phone.SELECT);
        waitState(12);
        Object form = field(phone.current(), "menu");
        assertEquals(model().lockImage, ((Object[]) field(form, "rightImages"))[0]);

        // J12: the title; a video added through the grid's Options, the first photo removed
        phone.press(Phone.DOWN, Phone.SELECT);
        type("Holiday");
        waitState(12);
        assertArrayEquals(new String[] {"ann (private)", "Holiday", ""}, model().getUploadSummary());
        phone.press(Phone.UP, Phone.UP, Phone.SOFT1, Phone.SELECT);
        waitState(18);
        phone.press(Phone.DOWN, Phone.SELECT);
        waitState(25);
        mark("clip.3gp");
        phone.press(Phone.SOFT1);
        waitState(12);
        assertEquals(3, model().getSelectedFileCount());
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SELECT);
        waitState(12);
        assertEquals(Arrays.asList(PHOTOS + "photo2.jpg", "file:///C:/predefgallery/predefvideos/clip.3gp"),
                model().selectedFiles);

        // Send: the uploads go out; my media lists them in the channel, under the title
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        sendAll();
        select(1);
        waitState(3);
        FormParamTable media = (FormParamTable) field(model(), "thumbnails");
        assertEquals(2, media.size());
        for (int i = 0; i < 2; i++) {
            assertEquals("ann.private", media.getKey(i));
            assertEquals("Holiday", media.getType(i));
        }
    }

    @Test
    public void uploadResultsAndOutbox() throws Exception {
        start("ann");
        // J15: all sent
        send("photo1.jpg", 0);
        assertEquals("#158", alert());
        phone.command("#6");
        // a failure asks to retry, and the retry goes through
        send("photo2.jpg", 1);
        assertEquals("#159", alert());
        retry();
        assertEquals("#158", alert());
        phone.command("#6");
        // a failure again after the retry asks again; No leaves it failed
        send("photo3.jpg", 2);
        assertEquals("#159", alert());
        retry();
        assertEquals("#159", alert());
        phone.command("#5");
        waitState(0);

        // J16: the outbox: a date and a state a row; Select sends the failed one again
        select(4);
        waitState(11);
        assertEquals(Arrays.asList("#115", "#115", "#115"), lines());
        assertEquals(Arrays.asList("#117", "#114", "#114"), subLines());
        sendFirstRowAgain();
        assertEquals(Arrays.asList("#114", "#114", "#114"), subLines());
        // sending and waiting while the service holds them (my media waits for them meanwhile);
        // Options removes an entry
        services.holdUploads(true);
        phone.press(Phone.SOFT2);
        choosePhotos("photo1.jpg", "photo2.jpg");
        phone.press(Phone.SELECT);
        alert();
        phone.command("#6");
        waitState(0);
        select(1);
        assertEquals("#167", alert());
        phone.command("#6");
        waitState(0);
        select(4);
        waitState(11);
        assertEquals(Arrays.asList("#122", "#120", "#114", "#114", "#114"), subLines());
        phone.press(Phone.DOWN, Phone.SOFT1, Phone.SELECT);
        until(() -> lines().size() == 4);
        services.holdUploads(false);
        assertEquals("#158", alert());
        phone.command("#6");
        waitState(11);
        assertEquals(Arrays.asList("#114", "#114", "#114", "#114"), subLines());

        // a failed row kept over a reload (sign out and in): Select sends it again
        phone.press(Phone.SOFT2);
        failAndSignInAgain("photo3.jpg");
        select(4);
        waitState(11);
        assertEquals("#117", subLines().get(0));
        waitOutAlertTimer();
        sendFirstRowAgain();
        phone.press(Phone.SOFT2);
        waitState(0);
        select(1);
        waitState(3);
        assertEquals(5, ((Object[]) field(phone.current(), "images")).length);

        // a failed row kept over a reload goes out with the next file shared
        phone.press(Phone.SOFT2);
        failAndSignInAgain("photo1.jpg");
        choosePhotos("photo2.jpg");
        sendAll();
        select(1);
        waitState(3);
        assertEquals(7, ((Object[]) field(phone.current(), "images")).length);
    }

    @Test
    public void drafts() throws Exception {
        start("ann");
        // J12: Back with files asks to save a draft
        choosePhotos("photo1.jpg", "photo2.jpg");
        phone.press(Phone.UP, Phone.SELECT);
        type("Trip");
        waitState(12);
        phone.press(Phone.SOFT2);
        assertEquals("#136", alert());
        phone.command("#11");
        assertEquals("#173", alert());
        phone.command("#6");
        waitState(0);
        assertEquals("#64 1", lines().get(5));

        // J17: the draft opens into the upload form (and leaves the drafts); No drops it
        select(5);
        waitState(10);
        assertEquals(Arrays.asList("Trip"), lines());
        assertEquals(Arrays.asList("#65 2"), subLines());
        phone.press(Phone.SELECT);
        waitState(12);
        assertArrayEquals(new String[] {"ann", "Trip", ""}, model().getUploadSummary());
        assertEquals(Arrays.asList(PHOTOS + "photo1.jpg", PHOTOS + "photo2.jpg"), model().selectedFiles);
        assertEquals(0, model().getDraftListSize());
        phone.press(Phone.SOFT2);
        assertEquals("#136", alert());
        phone.command("#5");
        waitState(0);
        assertEquals("#62", lines().get(5));

        // an untitled draft of one file, deleted from the drafts' Options
        choosePhotos("photo3.jpg");
        phone.press(Phone.SOFT2);
        alert();
        phone.command("#11");
        waitState(0);
        select(5);
        waitState(10);
        assertEquals(Arrays.asList("#67"), lines());
        assertEquals(Arrays.asList("#61"), subLines());
        phone.press(Phone.SOFT1, Phone.SELECT);
        until(() -> model().getDraftListSize() == 0);
        waitState(10);
        assertTrue(lines().isEmpty());
    }

    @Test
    public void myMedia() throws Exception {
        SamplePictures.write(photos, 13);
        start("ann");
        choosePhotos(13);
        sendAll();

        // J18: the newest 12, Options: next page; there, Options: previous page
        select(1);
        waitState(3);
        assertEquals(12, ((Object[]) field(phone.current(), "images")).length);
        assertArrayEquals(new String[] {"#113"}, (String[]) field(phone.current(), "options"));
        phone.press(Phone.SOFT1, Phone.SELECT);
        until(() -> model().getThumbnailChannelNames().length == 1);
        waitState(3);
        assertEquals(1, ((Object[]) field(phone.current(), "images")).length);
        assertArrayEquals(new String[] {"#127"}, (String[]) field(phone.current(), "options"));
        phone.press(Phone.SOFT1, Phone.SELECT);
        until(() -> model().getThumbnailChannelNames().length == 12);
        waitState(3);

        // J20: the first picture full size (as wide as the screen), then the next and back
        FormParamTable page = (FormParamTable) field(model(), "thumbnails");
        phone.press(Phone.SELECT);
        waitState(13);
        assertEquals(page.getType(0), field(phone.current(), "title"));
        assertEquals(176, model().getFullSizeImage().getWidth());
        phone.press(Phone.RIGHT);
        until(() -> page.getType(1).equals(field(phone.current(), "title")));
        phone.press(Phone.LEFT);
        until(() -> page.getType(0).equals(field(phone.current(), "title")));
        phone.press(Phone.SOFT2);
        waitState(3);
    }

    @Test
    public void contactsMediaAndComments() throws Exception {
        start("ann");
        choosePhotos("photo1.jpg");
        sendAll();

        // J19: bob sees ann's picture among his contacts' media (whose, which channel), opens its
        // comments (none yet) and writes one; from the grid's Options he writes another
        start("bob");
        select(3);
        waitState(4);
        assertEquals(Arrays.asList("ann"), Arrays.asList((String[]) field(phone.current(), "leftTitles")));
        assertEquals(Arrays.asList("public"), Arrays.asList((String[]) field(phone.current(), "rightTitles")));
        phone.press(Phone.SOFT1, Phone.SELECT);
        waitState(15);
        assertEquals("[]", comments());
        phone.press(Phone.SOFT1, Phone.SELECT);
        type("Nice one");
        assertEquals("#16", alert());
        phone.command("#6");
        until(() -> comments().equals("[[bob: Nice one, #30]]"));
        phone.press(Phone.SOFT2);
        waitState(4);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SELECT);
        type("Where?");
        assertEquals("#16", alert());
        phone.command("#6");
        waitState(4);
        phone.press(Phone.SOFT2);

        // J21: his comment feed groups the comments per picture, newest first, with time-ago labels
        waitState(0);
        select(2);
        waitState(2);
        assertEquals("[[bob: Where?, #30, , bob: Nice one, #30]]", comments());
        // J22: the picture's comments; he writes, then deletes his own after confirming
        phone.press(Phone.SELECT);
        waitState(16);
        phone.press(Phone.SOFT1, Phone.SELECT);
        type("Thanks");
        assertEquals("#16", alert());
        phone.command("#6");
        until(() -> comments().startsWith("[[bob: Thanks, #30], [bob: Where?"));
        waitState(16);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SELECT);
        assertEquals("#59", alert());
        phone.command("#11");
        assertEquals("#56", alert());
        phone.command("#6");
        until(() -> comments().equals("[[bob: Where?, #30], [bob: Nice one, #30]]"));
        // the picture full size (J20); a comment written there shows back in the list; refresh
        waitState(16);
        phone.press(Phone.SELECT);
        waitState(14);
        assertEquals(176, model().getFullSizeImage().getWidth());
        phone.press(Phone.SOFT1, Phone.SELECT);
        type("Lovely");
        assertEquals("#16", alert());
        phone.command("#6");
        waitState(14);
        phone.press(Phone.SOFT2);
        until(() -> phone.state() == 16 && comments().startsWith("[[bob: Lovely, #30], [bob: Where?"));
        Displayable list = waitState(16);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        until(() -> phone.current() != list && comments().startsWith("[[bob: Lovely, #30], [bob: Where?"));
        waitState(16);
    }

    // ---- the user's steps ----

    /** Starts the MIDlet on a fresh phone (as a new VM would) and logs the member in from the welcome screen. */
    private void start(String user) throws Exception {
        services.addMember(user, "secret1");
        if (phone != null) {
            phone.stop();
        }
        for (String name : new String[] {"instance", "storedValidator"}) {
            Field f = AuthSession.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        phone = new Phone().files(root).property("com.nokia.mid.mnc", "24405")
                .property("fileconn.dir.photos", PHOTOS)
                .property("fileconn.dir.videos", "file:///C:/predefgallery/predefvideos/")
                .property("fileconn.dir.recordings", "file:///C:/predefgallery/predefrecordings/")
                .proxy("127.0.0.1", services.httpPort()).start(OviMIDletNoBg.class);
        login(user);
    }

    /** From the welcome screen: login with the member's name and password. */
    private void login(String user) throws Exception {
        waitState(5);
        phone.press(Phone.SELECT);
        waitState(7);
        phone.press(Phone.SELECT);
        type(user);
        phone.press(Phone.DOWN, Phone.SELECT);
        type("secret1");
        phone.press(Phone.DOWN, Phone.SELECT);
        waitState(0);
    }

    private void type(String text) throws Exception {
        phone.waitFor(TextBox.class, 5000).setString(text);
        phone.command("#6");
    }

    /** In a list, moves to the row and presses Select. */
    private void select(int row) throws Exception {
        for (int i = (Integer) field(phone.current(), "selectedLine"); i != row; i += i < row ? 1 : -1) {
            phone.press(i < row ? Phone.DOWN : Phone.UP);
        }
        until(() -> field(phone.current(), "selectedLine").equals(row));
        phone.press(Phone.SELECT);
    }

    /** In a gallery grid, moves to the picture of that name and presses Select. */
    private void mark(String name) throws Exception {
        int from = (Integer) field(phone.current(), "selectedIndex");
        int to = captions().indexOf(name);
        for (int i = from; i != to; i = (i + 1) % captions().size()) {
            phone.press(Phone.RIGHT);
        }
        until(() -> field(phone.current(), "selectedIndex").equals(to));
        phone.press(Phone.SELECT);
    }

    /** In a gallery grid, marks the first count photos in the grid's order; returns the next one's name (or null). */
    private String markPhotos(int count) throws Exception {
        List<String> names = captions();
        int i = 0;
        for (int marked = 0; marked < count; i++) {
            if (names.get(i).startsWith("photo")) {
                int before = model().getSelectedFileCount();
                mark(names.get(i));
                until(() -> model().getSelectedFileCount() == before + 1);
                marked++;
            }
        }
        while (i < names.size() && !names.get(i).startsWith("photo")) {
            i++;
        }
        return i < names.size() ? names.get(i) : null;
    }

    /** From the main menu: Upload, Images, marks the photos, and on to the upload form. */
    private void choosePhotos(String... names) throws Exception {
        waitState(0);
        select(0);
        waitState(18);
        phone.press(Phone.SELECT);
        waitState(26);
        for (String name : names) {
            mark(name);
        }
        phone.press(Phone.SOFT1);
        waitState(12);
    }

    /** From the main menu: Upload, Images, marks the first count photos, and on to the upload form. */
    private void choosePhotos(int count) throws Exception {
        waitState(0);
        select(0);
        waitState(18);
        phone.press(Phone.SELECT);
        waitState(26);
        markPhotos(count);
        phone.press(Phone.SOFT1);
        waitState(12);
    }

    /**
     * In the upload form on Send: Select; the size alert (OK), then all sent. The service holds
     * the uploads until the main menu is back, as a slower network would.
     */
    private void sendAll() throws Exception {
        services.holdUploads(true);
        phone.press(Phone.SELECT);
        assertTrue(alert().startsWith("#171 "));
        phone.command("#6");
        waitState(0);
        services.holdUploads(false);
        assertEquals("#158", alert());
        phone.command("#6");
        waitState(0);
    }

    /** Chooses the photo and sends it; the service takes it once the main menu is back, after failing count times. */
    private void send(String photo, int failures) throws Exception {
        choosePhotos(photo);
        services.holdUploads(true);
        phone.press(Phone.SELECT);
        assertTrue(alert().startsWith("#171 "));
        phone.command("#6");
        waitState(0);
        services.failUploads(failures);
        services.holdUploads(false);
    }

    /** From the main menu: the photo's upload fails and No leaves it failed; then sign out and in again. */
    private void failAndSignInAgain(String photo) throws Exception {
        waitOutAlertTimer();
        send(photo, 1);
        assertEquals("#159", alert());
        phone.command("#5");
        waitState(0);
        phone.press(Phone.SOFT1, Phone.UP, Phone.SELECT);
        login("ann");
    }

    /** Answers Yes to the retry prompt; the service takes the upload once the main menu is back. */
    private void retry() throws Exception {
        services.holdUploads(true);
        phone.command("#11");
        waitState(0);
        services.holdUploads(false);
    }

    /** In the outbox: Select on the failed first row; it is sending while the service holds it, then all are sent. */
    private void sendFirstRowAgain() throws Exception {
        services.holdUploads(true);
        phone.press(Phone.SELECT);
        until(() -> model().getOutboxStatuses()[0].equals("#122"));
        waitState(11);
        services.holdUploads(false);
        assertEquals("#158", alert());
        phone.command("#6");
        waitState(11);
    }

    // ---- what the phone shows ----

    private OviModel model() throws Exception {
        return (OviModel) field(phone.controller(), "appState");
    }

    /** Waits for the state's own screen to be shown (no alert or text box over it, nothing loading). */
    private Displayable waitState(int id) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (phone.state() != id || phone.current() instanceof Alert || phone.current() instanceof TextBox
                || phone.current() != field(phone.controller(), "currentView") || phone.busy()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + phone.state() + " (" + phone.current() + "), not " + id);
            }
            Thread.sleep(20);
        }
        return phone.current();
    }

    /** Waits for the folder browser to list the folder holding this row. */
    private void waitFolder(String row) throws Exception {
        until(() -> phone.state() == 8 && phone.current() == field(phone.controller(), "currentView") && lines().contains(row));
    }

    /** Waits (5 s at most) for the condition to hold. */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met");
            }
            Thread.sleep(20);
        }
    }

    /** MicroEmulator's timer of an alert (3 s) dismisses whatever alert shows when it runs out: waits it out. */
    private static void waitOutAlertTimer() throws InterruptedException {
        Thread.sleep(3000);
    }

    /** Waits for an alert (not the one seen before); returns its text. */
    private String alert() throws Exception {
        Displayable seen = lastAlert;
        lastAlert = phone.waitFor(d -> d instanceof Alert && d != seen, 8000);
        return ((Alert) lastAlert).getString();
    }

    /** The captions (file names) of the gallery grid shown. */
    private List<String> captions() throws Exception {
        return Arrays.asList((String[]) field(phone.current(), "leftTitles"));
    }

    /** The rows of the list shown, and the lines under them. */
    private List<String> lines() throws Exception {
        return Arrays.asList((String[]) field(phone.current(), "lines"));
    }

    private List<String> subLines() throws Exception {
        return Arrays.asList((String[]) field(phone.current(), "subLines"));
    }

    /** The middle soft key label of a row. */
    private String footer(int row) throws Exception {
        return ((String[][]) field(phone.current(), "footerTexts"))[row][1];
    }

    /** The comments listed (under a media's header), less the marks that switch the font. */
    private String comments() throws Exception {
        Object list = phone.current() instanceof ItemMenu ? field(phone.current(), "subScreen") : phone.current();
        return list instanceof SelectList
                ? Arrays.toString((Object[]) field(list, "lineItems")).replace("\u0001", "") : "";
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}

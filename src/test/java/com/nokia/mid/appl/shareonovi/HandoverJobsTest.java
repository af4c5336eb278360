package com.nokia.mid.appl.shareonovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import stubs.SamplePictures;
import stubs.Services;
import stubs.ShareFiles;

/**
 * Files handed over by another app (the messages of the example stubs.ShareFiles) while the app runs and when it
 * is started with them, under OviMIDletNoBg and OviMIDlet; OviMIDlet's start, pause, resume and exit.
 */
public class HandoverJobsTest {

    private static final String P1 = "C:/predefgallery/predefphotos/photo1.jpg";
    private static final String P2 = "C:/predefgallery/predefphotos/photo2.jpg";
    private static final List<String> OK = List.of("event{ name=Common message{ name=ProtocolVersion version=1.0.1 } }",
            "event{ name=SendParams trans_id=1 client_id=gallery status=OK }");

    private Services services;
    private Phone phone;
    private File root;
    private int port;

    @Before
    public void setUp() throws Exception {
        services = Services.start(0, 0);
        services.useInThisJvm();
        services.addMember("ann", "secret1");
        root = Files.createTempDirectory("phone").toFile();
        SamplePictures.write(new File(root, "C:/predefgallery/predefphotos"), 3);
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
    }

    @After
    public void tearDown() {
        if (phone != null) {
            phone.stop();
        }
        services.stop();
    }

    private void start(Class<? extends MIDlet> midlet) throws Exception {
        phone = new Phone().files(root).property("com.nokia.mid.mnc", "24405")
                .property("fileconn.dir.photos", "file:///C:/predefgallery/predefphotos/")
                .property("fileconn.dir.videos", "file:///C:/predefgallery/predefvideos/")
                .property("fileconn.dir.recordings", "file:///C:/predefgallery/predefrecordings/")
                .property("localmsg.port", String.valueOf(port))
                .proxy("127.0.0.1", services.httpPort()).start(midlet);
    }

    private void login() throws Exception {
        phone.waitState(5);
        phone.press(Phone.SELECT);
        phone.waitState(7);
        phone.press(Phone.SELECT);
        type("ann");
        phone.press(Phone.DOWN, Phone.SELECT);
        type("secret1");
        phone.press(Phone.DOWN, Phone.SELECT);
    }

    private void type(String text) throws Exception {
        phone.waitFor(TextBox.class, 5000).setString(text);
        phone.press(Phone.SOFT2);
        Thread.sleep(100);
    }

    /** What the other app does: version 1.0, then SendParams "Upload" with these paths, as soon as the app listens. */
    private List<String> handOver(String... files) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return ShareFiles.exchange(socket, ShareFiles.versionRequest("1.0"),
                        ShareFiles.sendParams(1, "gallery", "Upload", files)).stream().map(ShareFiles::describe).toList();
            } catch (ConnectException notYet) {
                if (System.currentTimeMillis() > end) {
                    throw notYet;
                }
                Thread.sleep(10);
            }
        }
    }

    /** The phone brings the app back to the front after another app: OviMIDlet's display goes to the background and comes back. */
    private void leaveAndReturn() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet());
        Display display = Display.getDisplay(phone.midlet());
        Displayable shown = display.getCurrent();
        boolean background = phone.midlet() instanceof OviMIDlet;
        if (background) {
            LCDUIUtils.setCurrent(display, null, null);
        }
        access.pauseApp();
        access.startApp();
        if (background) {
            LCDUIUtils.setCurrent(display, shown, null);
        }
    }

    private void waitForm() throws Exception {
        phone.waitState(12);
        phone.waitFor(unnamed.ImageListCanvas.class, 5000);
        Thread.sleep(200);
    }

    private void backExits() throws Exception {
        phone.press(Phone.SOFT2);
        long end = System.currentTimeMillis() + 3000;
        while (phone.running() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(phone.running());
    }

    /** Waits for an alert whose text starts with text, then dismisses it. */
    private void dismiss(String text) throws Exception {
        phone.waitFor(d -> d instanceof Alert && ((Alert) d).getString().startsWith(text), 8000);
        phone.press(Phone.SOFT2);
    }

    /** The upload form lists the handed-over files with Send focused: select sends them, and the send alert leads to the main menu. */
    private void sendFromForm(int files) throws Exception {
        waitForm();
        assertEquals(files, OviShareController.getAppState(phone.controller()).getSelectedFileCount());
        phone.press(Phone.SELECT);
        dismiss("#171 ");
        phone.waitState(0);
    }

    /** While OviMIDletNoBg runs: more than 20 files, or one too big, get their alerts when the app is back in front; allowed files fill the upload form. */
    @Test
    public void filesHandedOverWhileTheAppRuns() throws Exception {
        start(OviMIDletNoBg.class);
        login();
        phone.waitState(0);
        String[] many = new String[21];
        Arrays.fill(many, P1);
        assertEquals(OK, handOver(many));
        leaveAndReturn();
        dismiss("#102 20");
        phone.waitState(0);
        File big = new File(root, "C:/predefgallery/big.jpg");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            f.setLength(60L << 20);
        }
        handOver(P1, "C:/predefgallery/big.jpg");
        leaveAndReturn();
        dismiss("#80");
        phone.waitState(0);
        handOver(P1, P2);
        leaveAndReturn();
        sendFromForm(2);
    }

    /** OviMIDletNoBg started and handed files at once: the welcome screen, then after login the upload form; Back exits. */
    @Test
    public void filesHandedOverWhenTheyStartIt() throws Exception {
        start(OviMIDletNoBg.class);
        assertEquals(OK, handOver(P1, P2));
        login();
        waitForm();
        assertEquals(2, OviShareController.getAppState(phone.controller()).getSelectedFileCount());
        backExits();
    }

    /** OviMIDlet started and handed a file at once, signed in from the welcome screen: the upload form, sent, the main menu. */
    @Test
    public void oviMidletStartedWithFiles() throws Exception {
        start(OviMIDlet.class);
        assertEquals(OK, handOver(P1));
        login();
        sendFromForm(1);
    }

    /** OviMIDlet paused in the background and resumed signs in again to the main menu, its server reopened: files handed over then show in front; Back exits. */
    @Test
    public void oviMidletPauseResumeAndExit() throws Exception {
        start(OviMIDlet.class);
        login();
        phone.waitState(0);
        leaveAndReturn();
        phone.waitState(0);
        assertEquals(OK, handOver(P2));
        leaveAndReturn();
        waitForm();
        backExits();
    }
}

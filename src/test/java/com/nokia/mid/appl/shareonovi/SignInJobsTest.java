/*
 * Drives OviMIDletNoBg end to end through a Phone harness: it presses keys, then waits for a
 * numbered controller state, for an alert with a given text, or for the app to stop. Services
 * answers the app's traffic on a local port that every phone uses as its proxy. setUp starts the
 * services and writes one sample picture into a temporary phone folder. tearDown stops the phone
 * before the services. Helpers read private fields by reflection to get the rows of the shown list
 * and the stored captcha id.
 */
package com.nokia.mid.appl.shareonovi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import stubs.SamplePictures;
import stubs.Services;
import unnamed.AuthSession;
import unnamed.SelectionMenu;
import unnamed.SettingsStore;

/**
 * The sign-in jobs of OviMIDletNoBg run by keys against the replacement services: start-up and update offer,
 * welcome, info and legal topics, login, automatic login, sign out, sign-up, main menu counts, data counter,
 * options, connection failure, error alerts, pause and resume.
 */
public class SignInJobsTest {

    private Services services;
    private Phone phone;
    private File root;
    private int proxyPort;

    @Before
    public void setUp() throws Exception {
        // The HTTP port is read back from httpPort rather than taken from these arguments;
        // connectionFailure later restarts the services with a chosen port as the first argument.
        services = Services.start(0, 0);
        services.useInThisJvm();
        proxyPort = services.httpPort();
        root = Files.createTempDirectory("phone").toFile();
        // The folder matches the fileconn.dir.photos property set in start, so mark() finds
        // exactly one picture to select.
        SamplePictures.write(new File(root, "C:/predefgallery/predefphotos"), 1);
    }

    @After
    public void tearDown() {
        // phone is still null when a test fails before its first start.
        if (phone != null) {
            phone.stop();
        }
        services.stop();
    }

    /** A new phone (or, with boot false, the same phone switched off and on), as a new VM: no statics kept. */
    private void start(boolean mnc, boolean boot) throws Exception {
        // Clearing both statics makes a restarted phone sign in only from what it stored on its
        // files, which the automatic login test depends on.
        for (String name : new String[] {"instance", "storedValidator"}) {
            Field f = AuthSession.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        if (boot) {
            phone = new Phone().files(root).appProperty("MIDlet-Version", "1.0.0")
                    .property("fileconn.dir.photos", "file:///C:/predefgallery/predefphotos/")
                    .property("fileconn.dir.videos", "file:///C:/predefgallery/predefvideos/")
                    .property("fileconn.dir.recordings", "file:///C:/predefgallery/predefrecordings/");
            // The network code is set only when mnc is true; without it the welcome list has no
            // sign-up row.
            if (mnc) {
                phone.property("com.nokia.mid.mnc", "24405");
            }
            // proxyPort is read at boot, so connectionFailure changes it before calling start.
            phone.proxy("127.0.0.1", proxyPort);
        } else {
            // With boot false the same Phone, with the same file root and properties, is stopped
            // and started again.
            phone.stop();
        }
        phone.start(OviMIDletNoBg.class);
    }

    /**
     * Expects the list in state 7 to show the user name row, the password row and a submit row in
     * that order: DOWN moves from one row to the next and SELECT opens or submits it.
     */
    private void login(String user, String password) throws Exception {
        phone.press(Phone.SELECT);
        phone.waitState(7);
        phone.press(Phone.SELECT);
        type(user);
        phone.press(Phone.DOWN, Phone.SELECT);
        type(password);
        phone.press(Phone.DOWN, Phone.SELECT);
    }

    private void startLoggedIn() throws Exception {
        services.addMember("ann", "secret1");
        start(true, true);
        phone.waitState(5);
        login("ann", "secret1");
        // Every test built on this helper starts from state 0, which is reached only after a
        // successful login.
        phone.waitState(0);
    }

    private int row() throws Exception {
        return OviShareController.getCurrentState(phone.controller()).getSelectedIndex();
    }

    private void alert(String text) throws Exception {
        // The alert must show exactly this text within 8 seconds.
        phone.waitFor(d -> d instanceof Alert && text.equals(((Alert) d).getString()), 8000);
    }

    private void exited() throws Exception {
        // Polls for up to 100 × 20 ms = 2 s before asserting that the app has stopped.
        for (int i = 0; i < 100 && phone.running(); i++) {
            Thread.sleep(20);
        }
        assertFalse(phone.running());
    }

    /** Types into the text box (or the captcha form) shown and presses its OK soft key. */
    private void type(String text) throws Exception {
        Displayable box = phone.waitFor(d -> d instanceof TextBox || d instanceof Form, 5000);
        // On a form, item 1 is taken as the text field.
        if (box instanceof Form) {
            ((TextField) ((Form) box).get(1)).setString(text);
        } else {
            ((TextBox) box).setString(text);
        }
        phone.press(Phone.SOFT2);
        // The pause gives the OK key time to take effect before the next key is pressed.
        Thread.sleep(100);
    }

    /** On the sign-up form: opens the row, types, and dismisses the check's alert if one is expected. */
    private void enter(String text, String error) throws Exception {
        phone.press(Phone.SELECT);
        type(text);
        if (error != null) {
            alert(error);
            phone.press(Phone.SOFT2);
        }
        // Every entry, good or refused, must return to the form in state 6.
        phone.waitState(6);
    }

    /** The rows of the list the controller shows (under any alert). */
    private String[] lines() throws Exception {
        Field view = OviShareController.class.getDeclaredField("currentView");
        view.setAccessible(true);
        Field f = SelectionMenu.class.getDeclaredField("lines");
        f.setAccessible(true);
        // The controller's current view must be a SelectionMenu, or the reflective get throws.
        return (String[]) f.get(view.get(phone.controller()));
    }

    private String captcha() throws Exception {
        Field f = OviModel.class.getDeclaredField("settings");
        f.setAccessible(true);
        SettingsStore settings = (SettingsStore) f.get(OviShareController.getAppState(phone.controller()));
        // Asks the services for the code that matches the captcha id the app last stored, so each
        // call reads the current captcha.
        return services.captchaCode(settings.getString("captcha_id", 1));
    }

    /** Marks the first picture of the gallery and goes on to the upload form. */
    private void mark() throws Exception {
        phone.press(Phone.SELECT);
        // Waits up to 2 s for the selection to register before SOFT1 moves on; pressing on sooner
        // could reach the form with nothing marked.
        for (int i = 0; i < 100 && !OviShareController.getAppState(phone.controller()).hasSelectedFiles(); i++) {
            Thread.sleep(20);
        }

        phone.press(Phone.SOFT1);
        phone.waitState(12);
    }

    @Test
    public void startUpOffersUpdate() throws Exception {
        // With false the offer is optional and can be put off; at 177, true makes it forced.
        services.offerUpdate("9.9", null, false);
        start(true, true);
        alert("#156");
        phone.press(Phone.SOFT1); // later
        phone.waitState(5);
        phone.press(Phone.SOFT2); // Back
        alert("#79");
        phone.press(Phone.SOFT2); // exit: Yes
        exited();
        services.offerUpdate("9.9", null, true);
        // The later starts reuse the same phone, so the forced offer is fetched again on each of
        // them.
        start(true, false);
        alert("#157");
        phone.press(Phone.SOFT1); // a forced update refused ends the app
        exited();
        start(true, false);
        alert("#157");
        phone.press(Phone.SOFT2); // to the download, and the app ends
        exited();
    }

    @Test
    public void welcomeInfoAndLegalTopics() throws Exception {
        start(false, true);
        phone.waitState(5);
        assertArrayEquals(new String[] {"#150", "#99"}, lines()); // no sign-up without a network code
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitState(19);
        // start with boot true builds a new Phone without stopping the old one, so the old one is
        // stopped here.
        phone.stop();
        start(true, true);
        phone.waitState(5);
        assertArrayEquals(new String[] {"#150", "#53", "#99"}, lines());
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.waitState(19);
        phone.press(Phone.SELECT);
        phone.waitState(27);
        // The topic list in state 27 has 11 rows.
        assertEquals(11, lines().length);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitState(28);
        phone.press(Phone.SOFT2);
        phone.waitState(27);
        // Going back keeps the selection on the row that was opened: row 1 here, and row 2 on the
        // welcome list below.
        assertEquals(1, row());
        phone.press(Phone.SOFT2);
        phone.waitState(19);
        phone.press(Phone.SOFT2);
        phone.waitState(5);
        assertEquals(2, row());
    }

    @Test
    public void loginAutomaticLoginAndSignOut() throws Exception {
        services.addMember("ann", "secret1");
        start(true, true);
        phone.waitState(5);
        // The wrong password gets alert #81 and returns to state 7 with the cursor on the submit
        // row, so UP reaches the password row.
        login("ann", "wrong1");
        alert("#81");
        phone.press(Phone.SOFT2);
        phone.waitState(7);
        phone.press(Phone.UP, Phone.SELECT);
        type("secret1");
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitState(0);

        phone.press(Phone.SOFT2); // Back
        alert("#79");
        phone.press(Phone.SOFT2); // exit: Yes
        exited();
        // A restart of the same phone reaches state 0 without any login.
        start(true, false);
        phone.waitState(0); // logged in with the stored validator

        phone.press(Phone.SOFT1, Phone.UP, Phone.SELECT); // Options, sign out
        phone.waitState(5);
        assertTrue(OviShareController.getViewHistory(phone.controller()).isEmpty());
        // After a sign-out a restart stays on state 5, so the stored sign-in is gone.
        start(true, false);
        phone.waitState(5);
    }

    @Test
    public void signUp() throws Exception {
        // "bob" already exists, so the first full submit below is refused, and "ann" then
        // succeeds.
        services.addMember("bob", "secret1");
        start(true, true);
        phone.waitState(5);
        phone.press(Phone.DOWN, Phone.SELECT);
        phone.waitState(20);
        phone.press(Phone.SELECT);
        phone.waitState(21);
        assertTrue(OviShareController.getAppState(phone.controller()).getTerms().startsWith("Terms of service"));
        phone.press(Phone.SOFT2, Phone.DOWN, Phone.SELECT);
        phone.waitState(22);
        assertTrue(OviShareController.getAppState(phone.controller()).getTerms().startsWith("Privacy policy"));
        phone.press(Phone.SOFT2);
        phone.waitState(20);
        phone.press(Phone.DOWN, Phone.SELECT, Phone.DOWN, Phone.DOWN, Phone.SELECT); // agree, Continue
        phone.waitState(6); // with a captcha

        // Each bad value ("b!", "123", "+3584012") gets its alert right after it is typed. The
        // good value is then typed on the same row.
        enter("b!", "#175");
        enter("bob", null);
        phone.press(Phone.DOWN);
        enter("123", "#124");
        enter("secret1", null);
        phone.press(Phone.DOWN);
        enter("+3584012", "#103");
        enter("bob@example.com", null);
        phone.press(Phone.DOWN);
        // "WRONG" is taken on entry but refused only when the form is submitted, and the refusal
        // brings a new captcha, so captcha() is read after it.
        enter("WRONG", null);
        phone.press(Phone.DOWN, Phone.SELECT);
        alert("#137");
        phone.press(Phone.SOFT2);
        phone.waitState(6);
        assertEquals(3, row()); // back on the captcha row, with a new captcha
        enter(captcha(), null);
        phone.press(Phone.DOWN, Phone.SELECT);
        alert("#176");
        phone.press(Phone.SOFT2);
        phone.waitState(6);
        assertEquals(0, row()); // the user name is taken
        enter("ann", null);
        // The earlier entries are kept, so three DOWNs go from the user name row (0) to the
        // captcha row (3).
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        enter(captcha(), null);
        phone.press(Phone.DOWN, Phone.SELECT);
        alert("#153");
        phone.press(Phone.SOFT2);
        phone.waitState(0); // logged in as the new member
    }

    @Test
    public void mainMenuCountsDataCounterAboutAndWebSite() throws Exception {
        startLoggedIn();
        // Rows 4 and 5 of the main menu carry counts: after one draft row 5 reads "#64 1", and
        // right after a send row 4 reads "#119 1".
        assertEquals("#116", lines()[4]);
        assertEquals("#62", lines()[5]);
        phone.press(Phone.SELECT);
        phone.waitState(18);
        phone.press(Phone.SELECT);
        phone.waitState(26);
        mark();
        phone.press(Phone.SOFT2); // Back: keep as a draft?
        alert("#136");
        phone.press(Phone.SOFT2);
        alert("#173"); // saved
        phone.press(Phone.SOFT2);
        phone.waitState(0);
        assertEquals("#64 1", lines()[5]);

        phone.press(Phone.SELECT);
        phone.waitState(18);
        phone.press(Phone.SELECT);
        phone.waitState(26);
        mark();
        phone.press(Phone.SELECT); // send
        assertEquals("#119 1", lines()[4]);
        // Waits up to 400 × 20 ms = 8 s for the upload queue to empty.
        for (int i = 0; i < 400 && OviShareController.getAppState(phone.controller()).getUploadQueueSize() > 0; i++) {
            Thread.sleep(20);
        }
        while (phone.current() instanceof Alert) {
            phone.press(Phone.SOFT2); // the size and the sent notices
            Thread.sleep(200);
        }
        phone.waitState(0);

        phone.press(Phone.SOFT1, Phone.SELECT); // Options, data counter
        phone.waitState(9);
        String[] counts = OviShareController.getAppState(phone.controller()).getDataCounterTexts();
        // The sent-bytes text must have moved off zero, and the third text counts the one upload.
        assertFalse("#47 0".equals(counts[0]));
        assertEquals("#45 1", counts[2]);
        phone.press(Phone.SOFT1, Phone.SELECT); // Options, reset
        // Gives the reset time to land before the three texts are read.
        Thread.sleep(300);
        assertArrayEquals(new String[] {"#47 0", "#42 0", "#45 0"},
                OviShareController.getAppState(phone.controller()).getDataCounterTexts());
        phone.press(Phone.SOFT2);
        phone.waitState(0);

        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.SELECT); // Options, about
        phone.waitState(23);
        phone.press(Phone.SOFT2);
        phone.waitState(0);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SELECT); // Options, web site
        alert("#83");
        phone.press(Phone.SOFT1); // No: stays
        phone.waitState(0);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SELECT);
        alert("#83");
        phone.press(Phone.SOFT2); // Yes: to the web site, and the app ends
        exited();
    }

    @Test
    public void connectionFailure() throws Exception {
        // Binding and then closing a free port leaves a port with nothing listening on it.
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort(); // nothing answers there
        }
        start(true, true);
        alert("#111");
        phone.press(Phone.SOFT2); // Yes: exit
        exited();
        start(true, false);
        alert("#111");
        phone.press(Phone.SOFT1); // No: tried again in 10 s
        services.stop();
        // The services come back on the very port the phone uses as its proxy, so the retry about
        // 10 s later gets through.
        services = Services.start(proxyPort, 0);
        Thread.sleep(9000);
        phone.waitState(5);
    }

    @Test
    public void pauseResumeAndAlertsBackToMainMenu() throws Exception {
        startLoggedIn();
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.waitState(23);
        // Pauses and resumes the MIDlet the way the emulator would.
        MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet());
        access.pauseApp();
        access.startApp();
        // A SelectionMenu must be shown again before the state is checked.
        phone.waitFor(SelectionMenu.class, 5000);
        phone.waitState(0); // resumed on the main menu

        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.SELECT);
        phone.waitState(23);
        phone.controller().showError(1); // as a canvas reports an OutOfMemoryError from a key
        alert("#100");
        phone.press(Phone.SOFT2);
        phone.waitState(0);
        // The selection is moved four rows down so that the assertion below shows the error alert
        // returns to row 0.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        phone.controller().showError(0); // a RuntimeException
        alert("#81");
        phone.press(Phone.SOFT2);
        phone.waitState(0);
        assertEquals(0, row());

        services.stop(); // a transfer fails: retry (stay) or exit
        phone.press(Phone.DOWN, Phone.SELECT); // my media, with the service gone
        alert("#141");
        phone.press(Phone.SOFT1); // No: stays
        phone.waitState(0);
        phone.press(Phone.DOWN, Phone.SELECT);
        alert("#141");
        phone.press(Phone.SOFT2); // Yes: exit
        exited();
    }
}

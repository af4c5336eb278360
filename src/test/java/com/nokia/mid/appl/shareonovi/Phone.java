package com.nokia.mid.appl.shareonovi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.log.Logger;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.ViewState;

/**
 * A MIDlet run in MicroEmulator 2.0.4 inside the test's JVM, without a window: its default device
 * (176x220 screen, soft keys, keypad), the MIDlet class loaded from the test classpath as it is (so
 * the test sees the same classes and objects), JAD attributes from a .jad file, the JSR-75 file system
 * on a folder, in-memory record stores, and the network through the JVM's own HTTP(S) stack.
 * <pre>
 * Phone phone = new Phone().files(folder).property("microedition.locale", "en-GB")
 *         .proxy("127.0.0.1", port).start(OviMIDletNoBg.class);
 * phone.waitFor(javax.microedition.lcdui.List.class, 5000);
 * phone.press("DOWN", "SELECT", "SOFT2");
 * phone.stop();
 * </pre>
 * One phone runs at a time (MicroEmulator keeps its state in statics). System properties set here are
 * what the MIDlet's System.getProperty returns; stop() puts the old values back.
 */
public final class Phone {

    /** The default device's button names, for {@link #press(String...)}; digits are "0".."9". */
    public static final String SOFT1 = "SOFT1", SOFT2 = "SOFT2", SELECT = "SELECT", UP = "UP", DOWN = "DOWN",
            LEFT = "LEFT", RIGHT = "RIGHT", STAR = "ASTERISK", POUND = "POUND";

    private static final String FILE_SYSTEM = "org.microemu.cldc.file.FileSystem";
    private static final List<String> errors = new ArrayList<>();
    private static boolean listening;

    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Map<String, String> oldProperties = new HashMap<>();
    private final Map<String, String> appProperties = new LinkedHashMap<>();
    private File jad = new File("src/main/jad/shareonovi.jad");
    private File files;
    private final RecordStoreManager records = new MemoryRecordStoreManager();
    private SSLContext ssl;
    private Class<? extends MIDlet> midletClass;
    private NoUiDisplayComponent screen;
    private MIDlet midlet;

    public Phone() {
        property("microedition.platform", "MicroEmulator-2.0");
        property("microedition.configuration", "CLDC-1.1");
        property("microedition.profiles", "MIDP-2.0");
        property("microedition.locale", "en-GB");
    }

    /** A system property the MIDlet reads (microedition.locale, com.nokia.mid.mnc, fileconn.dir.photos...). */
    public Phone property(String key, String value) {
        properties.put(key, value);
        return this;
    }

    /** The .jad whose attributes getAppProperty returns (default src/main/jad/shareonovi.jad). */
    public Phone jad(File file) {
        jad = file;
        return this;
    }

    /** A JAD attribute added to or put over the .jad's (e.g. "MIDlet-Version", whose .jad value is a Maven placeholder). */
    public Phone appProperty(String key, String value) {
        appProperties.put(key, value);
        return this;
    }

    /**
     * The JSR-75 file system ("file://" connections, FileSystemRegistry); without it they are not there.
     * Each folder in root is a root, so file:///C:/a.jpg is root/C:/a.jpg. Names are not %-decoded.
     */
    public Phone files(File root) {
        files = root;
        return this;
    }

    /** HTTP and HTTPS through a proxy (https as CONNECT); hosts in http.nonProxyHosts (localhost) stay direct. */
    public Phone proxy(String host, int port) {
        property("http.proxyHost", host).property("http.proxyPort", String.valueOf(port));
        return property("https.proxyHost", host).property("https.proxyPort", String.valueOf(port));
    }

    /** HTTPS trusts only the certificates in this key store (PKCS12 or JKS). */
    public Phone trustStore(File store, String password) throws Exception {
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password == null ? null : password.toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return this;
    }

    /** Starts the MIDlet (startApp returned) within timeoutMillis; fails on any error MicroEmulator reports. */
    public Phone start(Class<? extends MIDlet> midlet, long timeoutMillis) throws Exception {
        midletClass = midlet;
        for (String key : properties.keySet()) {
            if (!oldProperties.containsKey(key)) {
                oldProperties.put(key, System.getProperty(key));
            }
        }
        if (ssl != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        }
        System.setProperty("java.awt.headless", "true");
        synchronized (errors) {
            errors.clear();
            if (!listening) {
                listening = true;
                Message.addListener((level, title, text, thrown) -> {
                    if (level == Message.ERROR) {
                        synchronized (errors) {
                            errors.add(title + ": " + text + (thrown == null ? "" : " " + thrown));
                        }
                    }
                });
                Logger.setLocationEnabled(false);
            }
        }
        screen = new NoUiDisplayComponent();
        final Common common = new Common(context(screen));
        common.setRecordStoreManager(records);
        List<String> params = new ArrayList<>(List.of("--appclassloader", "system",
                "--propertiesjad", jadFile().getAbsolutePath(), midlet.getName()));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        // after the device's own (microedition.platform...), which MicroEmulator copies into the system properties
        for (Map.Entry<String, String> e : properties.entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        if (files != null) {
            common.registerImplementation(FILE_SYSTEM, Map.of("fsRoot", files.getAbsolutePath()), false);
        }
        Thread starter = new Thread(() -> common.initMIDlet(true), "Phone.start");
        starter.setDaemon(true);
        starter.start();
        starter.join(timeoutMillis);
        if (starter.isAlive()) {
            throw new AssertionError(midlet.getName() + ".startApp did not return in " + timeoutMillis + " ms");
        }
        checkErrors();
        this.midlet = MIDletBridge.getCurrentMIDlet();
        if (!midlet.isInstance(this.midlet)) {
            throw new AssertionError(midlet.getName() + " did not start");
        }
        return this;
    }

    public Phone start(Class<? extends MIDlet> midlet) throws Exception {
        return start(midlet, 10000);
    }

    /** Stops the MIDlet and starts a new one of the same class with the same record stores and settings. */
    public Phone restart() throws Exception {
        stop();
        return start(midletClass);
    }

    /** The running MIDlet instance. */
    @SuppressWarnings("unchecked")
    public <T extends MIDlet> T midlet() {
        return (T) midlet;
    }

    /** False once the MIDlet has called notifyDestroyed (MicroEmulator then shows its launcher). */
    public boolean running() {
        return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The share controller of the running MIDlet (OviMIDletNoBg's or OviMIDlet's). */
    public OviShareController controller() throws Exception {
        Field f = midlet.getClass().getDeclaredField(midlet instanceof OviMIDlet ? "shareController" : "controller");
        f.setAccessible(true);
        return (OviShareController) f.get(midlet);
    }

    /** The controller's state id; -2 before it has one. */
    public int state() throws Exception {
        ViewState s = OviShareController.getCurrentState(controller());
        return s == null ? -2 : s.getStateId();
    }

    /** True while the model has a request running (keys are then ignored). */
    public boolean busy() throws Exception {
        Field f = OviShareController.class.getDeclaredField("appState");
        f.setAccessible(true);
        return ((OviModel) f.get(controller())).isBusy();
    }

    /** Waits (8 s at most) until the view of that state shows, with no alert over it and nothing loading. */
    public void waitState(int id) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (state() != id || current() instanceof Alert || busy()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + " (" + current() + ") not " + id);
            }
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** Waits for the current Displayable to be of this type; returns it. */
    public <T extends Displayable> T waitFor(Class<T> type, long timeoutMillis) throws InterruptedException {
        return type.cast(waitFor(type::isInstance, timeoutMillis));
    }

    /** Waits for the current Displayable to match; returns it, or fails naming what is shown. */
    public Displayable waitFor(Predicate<Displayable> test, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Displayable shown = current();
            if (shown != null && test.test(shown)) {
                return shown;
            }
            checkErrors();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("after " + timeoutMillis + " ms the phone shows "
                        + (shown == null ? "nothing" : shown.getClass().getName() + " \"" + shown.getTitle() + "\""));
            }
            Thread.sleep(20);
        }
    }

    /**
     * Presses and releases buttons of the device, as a click on the skin does: SOFT1 (left: BACK, EXIT, CANCEL,
     * STOP commands), SOFT2 (right: OK, SCREEN, ITEM, HELP; a menu when there are more), SELECT, UP, DOWN, LEFT,
     * RIGHT, "0".."9", ASTERISK, POUND.
     */
    public Phone press(String... buttons) throws InterruptedException {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (String name : buttons) {
            J2SEButton button = button(name);
            input.buttonPressed(button, '\0');
            input.buttonReleased(button, '\0');
            Thread.sleep(50);
        }
        return this;
    }

    /** The commands added to the current Displayable. */
    @SuppressWarnings("unchecked")
    public List<Command> commands() throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        return new ArrayList<>((java.util.Vector<Command>) commands.invoke(current()));
    }

    /** Fires the current Displayable's command with this label to its listener, as its soft key or menu would. */
    public Phone command(String label) throws Exception {
        for (Command c : commands()) {
            if (label.equals(c.getLabel())) {
                display().commandAction(c, current());
                return this;
            }
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    /** The screen as last painted, saved as a PNG (for looking at while writing a test). */
    public File screenshot(File png) throws IOException {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(image.getImage(), 0, 0, null);
        ImageIO.write(copy, "png", png);
        return png;
    }

    /** Ends the MIDlet (destroyApp(true)) and puts back the system properties start() set. */
    public void stop() {
        try {
            if (running()) {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            }
        } catch (Exception e) {
            // destroyApp(true) may not refuse; a failure here is the MIDlet's and shows in its own test
        } finally {
            if (midlet != null) {
                MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
                DeviceFactory.getDevice().getInputMethod().dispose();
            }
            midlet = null;
            for (Map.Entry<String, String> e : oldProperties.entrySet()) {
                if (e.getValue() == null) {
                    System.clearProperty(e.getKey());
                } else {
                    System.setProperty(e.getKey(), e.getValue());
                }
            }
            oldProperties.clear();
        }
    }

    private DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        return access.getDisplayAccess();
    }

    private static J2SEButton button(String name) {
        for (Object b : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) b;
            if (button.getName().equals(name)) {
                return button;
            }
        }
        throw new IllegalArgumentException("no button " + name);
    }

    private static void checkErrors() {
        synchronized (errors) {
            if (!errors.isEmpty()) {
                throw new AssertionError(String.join("\n", errors));
            }
        }
    }

    private File jadFile() throws IOException {
        StringBuilder text = new StringBuilder();
        if (jad != null) {
            for (String line : Files.readAllLines(jad.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0 || !appProperties.containsKey(line.substring(0, colon).trim())) {
                    text.append(line).append('\n');
                }
            }
        }
        for (Map.Entry<String, String> e : appProperties.entrySet()) {
            text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        File file = File.createTempFile("phone", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static EmulatorContext context(final DisplayComponent screen) {
        return new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
    }
}

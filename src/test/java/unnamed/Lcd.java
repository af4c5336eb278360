package unnamed;

import java.io.InputStream;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's lcdui in a plain JVM test: canvases, fonts, images and one Display, with no window.
 * <p>
 * Canvas, Font and Image get everything from DeviceFactory's device, and the device from its EmulatorContext.
 * {@link #display()} installs MicroEmulator's own J2SE device (its default 176x220 skin) on a context whose
 * display component draws nowhere, as MicroEmulator's Headless launcher does, and returns the Display of a
 * MIDlet made for the tests. Resources load from the test class path. Display.setCurrent takes effect later,
 * on the emulator's event thread: {@link #shown(Displayable)} waits for it.
 */
public final class Lcd {

    private static Display display;

    private Lcd() {
    }

    public static synchronized Display display() {
        if (display == null || !(DeviceFactory.getDevice() instanceof J2SEDevice)) {
            final J2SEDevice device = new J2SEDevice();
            final DisplayComponent nowhere = new NoUiDisplayComponent();
            final InputMethod keys = new J2SEInputMethod();
            final FontManager fonts = new J2SEFontManager();
            final EmulatorContext[] context = new EmulatorContext[1];
            final DeviceDisplay[] screen = new DeviceDisplay[1];
            context[0] = (EmulatorContext) Proxy.newProxyInstance(Lcd.class.getClassLoader(),
                    new Class[] {EmulatorContext.class}, (p, m, a) -> {
                        switch (m.getName()) {
                            case "getDisplayComponent": return nowhere;
                            case "getDeviceInputMethod": return keys;
                            case "getDeviceDisplay": return screen[0];
                            case "getDeviceFontManager": return fonts;
                            case "getResourceAsStream": return Lcd.class.getResourceAsStream((String) a[0]);
                            default: return Boolean.FALSE;
                        }
                    });
            screen[0] = new J2SEDeviceDisplay(context[0]);
            DeviceFactory.setDevice(device);
            device.init(context[0]);
            display = Display.getDisplay(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
        }
        return display;
    }

    /** Waits up to two seconds for the display to show the given screen. */
    public static boolean shown(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 200 && display().getCurrent() != screen; i++) {
            Thread.sleep(10);
        }
        return display().getCurrent() == screen;
    }

    /** What the canvas shows now, drawn into an image of its size. */
    public static int[] paint(BaseCanvas canvas) {
        Image image = Image.createImage(canvas.width, canvas.height);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[canvas.width * canvas.height];
        image.getRGB(pixels, 0, canvas.width, 0, 0, canvas.width, canvas.height);
        return pixels;
    }
}

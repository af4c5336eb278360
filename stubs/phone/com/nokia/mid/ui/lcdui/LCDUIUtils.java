/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.LCDUIUtils (no registry serves it). Plain:
 * setCurrent with a null displayable sends the app's display to the background and tells the
 * display-state listener; showing a displayable again brings it back and tells the listener too.
 * MicroEmulator's window is the phone's screen: iconifying it (which pauses the MIDlet) sends the
 * display to the background, and restoring it (after startApp) brings it back.
 */
package com.nokia.mid.ui.lcdui;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class LCDUIUtils {

    private static final Hashtable listeners = new Hashtable();
    private static final Hashtable background = new Hashtable();

    public static void setDisplayStateListener(final Display display, DisplayStateListener listener) {
        listeners.put(display, listener);
        Frame[] windows = Frame.getFrames();
        for (int i = 0; i < windows.length; i++) {
            windows[i].addWindowListener(new WindowAdapter() {
                public void windowIconified(WindowEvent e) {
                    setCurrent(display, null, null);
                }

                public void windowDeiconified(WindowEvent e) {
                    setCurrent(display, display.getCurrent(), null);
                }
            });
        }
    }

    public static void setCurrentNoWaitForForeground(Display display, Displayable displayable)
            throws ForegroundUnavailableException {
        setCurrent(display, displayable, null);
    }

    public static void setCurrent(Display display, Displayable displayable, String reason) {
        DisplayStateListener listener = (DisplayStateListener) listeners.get(display);
        if (displayable == null) {
            background.put(display, display);
            if (listener != null) {
                listener.displayInactive(display);
            }
            return;
        }
        display.setCurrent(displayable);
        if (background.remove(display) != null && listener != null) {
            listener.displayActive(display);
        }
    }
}

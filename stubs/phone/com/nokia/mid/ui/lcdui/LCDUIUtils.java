/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.LCDUIUtils (no registry serves it). Plain:
 * setCurrent with a null displayable sends the app's display to the background and tells the
 * display-state listener; showing a displayable again brings it back and tells the listener too.
 */
package com.nokia.mid.ui.lcdui;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class LCDUIUtils {

    private static final Hashtable listeners = new Hashtable();
    private static final Hashtable background = new Hashtable();

    public static void setDisplayStateListener(Display display, DisplayStateListener listener) {
        listeners.put(display, listener);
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

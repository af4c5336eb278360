/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.DisplayStateListener (no registry serves it):
 * told when the app's display goes to the background and comes back (see LCDUIUtils).
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;

public interface DisplayStateListener {

    void displayActive(Display display);

    void displayInactive(Display display);
}

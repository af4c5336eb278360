/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.Indicator (no registry serves it): a
 * status-bar icon that keeps the state it is set to.
 */
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Image;

public class Indicator {

    private boolean active;

    public Indicator(int type, Image icon) {
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}

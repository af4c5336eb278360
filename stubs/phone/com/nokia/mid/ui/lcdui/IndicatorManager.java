/*
 * Stand-in for the phone maker's com.nokia.mid.ui.lcdui.IndicatorManager (no registry serves it):
 * keeps the indicators appended to it, by id.
 */
package com.nokia.mid.ui.lcdui;

import java.util.Vector;

public class IndicatorManager {

    private static IndicatorManager manager;
    private final Vector indicators = new Vector();

    public static synchronized IndicatorManager getIndicatorManager() {
        if (manager == null) {
            manager = new IndicatorManager();
        }
        return manager;
    }

    public synchronized int appendIndicator(Indicator indicator, boolean active) {
        indicator.setActive(active);
        indicators.addElement(indicator);
        return indicators.size() - 1;
    }

    public synchronized Indicator getIndicator(int type, int id) {
        return (Indicator) indicators.elementAt(id);
    }

    public synchronized void shutdownIndicatorManager() {
        indicators.removeAllElements();
        manager = null;
    }
}

/*
 * Answers PropertySource lookups from the MIDlet's application properties; the base exit is an
 * empty hook for subclasses.
 */
package com.nokia.mid.appl.shareonovi;

import javax.microedition.midlet.MIDlet;

public abstract class OviBase extends MIDlet implements PropertySource
{
    public void exit()
    {
    }

    public final String getProperty(String key)
    {
        return getAppProperty(key);
    }

}

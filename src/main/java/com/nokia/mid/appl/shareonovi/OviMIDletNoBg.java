/*
 * Runs the MIDlet lifecycle: the first startApp builds the share controller on the display, while
 * a start after pauseApp resets the controller's session and shows a new ShareDisplayable. Each
 * start also creates and starts a ShareReceiver if none exists, and that receiver feeds
 * handed-over files back through onFilesHandedOver to the controller. destroyApp releases the
 * controller's thumbnails before notifying the platform.
 */
package com.nokia.mid.appl.shareonovi;

import java.io.IOException;

import javax.microedition.lcdui.Display;

import unnamed.Log;
import unnamed.ShareDisplayable;

public class OviMIDletNoBg extends OviBase
{
    /**
     * Set by pauseApp and cleared at the end of every startApp, so it chooses which branch the
     * next start takes.
     */
    private boolean paused;
    private OviShareController controller;
    private ShareReceiver receiver;

    public OviMIDletNoBg()
    {
        super();
        paused = false;
        controller = null;
        receiver = null;
    }

    public void startApp()
    {
        Log.trace();
        if(paused)
        {
            controller.resetSession();
            // back in front, as OviMIDlet.displayActive: signed in again, the state just set is shown
            Display.getDisplay(this).setCurrent(new ShareDisplayable(controller, true));
        }
        else
        {
            try
            {
                controller = new OviShareController(Display.getDisplay(this), this);
            }
            catch(IOException e)
            {
                // If the controller cannot be built, the application is destroyed and controller
                // stays null, so destroyApp skips releasing thumbnails.
                destroyApp(true);
            }
        }
        try
        {
            // A failed receiver start leaves receiver null below, so the next startApp tries
            // again.
            if(receiver == null)
            {
                Log.trace();
                receiver = new ShareReceiver(this, this);
                receiver.start();
                Log.trace();
            }
        }
        catch(Throwable e)
        {
            Log.trace();
            // the message is built but not logged
            new StringBuffer().append("<> OviMidletNoBg.startApp - ").append(e.toString()).toString();
            Log.trace();
            receiver = null;
        }
        paused = false;
        Log.trace();
        return;
    }

    public void pauseApp()
    {
        paused = true;
        return;
    }

    /**
     * Overridden so that exit destroys the application.
     */
    public final void exit()
    {
        destroyApp(true);
        return;
    }

    public void destroyApp(boolean unconditional)
    {
        // The thumbnails are released before notifyDestroyed, while the controller still exists.
        if(controller != null)
        {
            controller.releaseThumbnails();
        }
        notifyDestroyed();
        return;
    }

    public final void onFilesHandedOver(String[] files)
    {
        Log.trace();
        controller.onFilesHandedOver(files);
        Log.trace();
        return;
    }

}

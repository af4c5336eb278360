/*
 * Runs the MIDlet lifecycle and moves the share UI between the foreground and the background. On
 * the first start, startApp builds the OviShareController, the display state listener and the
 * upload indicator; after a pause it only resets the session. In both cases it then reopens the
 * UploadServer, which passes handed-over files to onFilesHandedOver. showDisplayable and
 * suspendDisplay switch the display and keep the backgrounded flag and the indicator in step.
 * destroyApp shuts the indicator manager down.
 */
package com.nokia.mid.appl.shareonovi;

import com.nokia.mid.ui.lcdui.DisplayStateListener;
import com.nokia.mid.ui.lcdui.ForegroundUnavailableException;
import com.nokia.mid.ui.lcdui.Indicator;
import com.nokia.mid.ui.lcdui.IndicatorManager;
import com.nokia.mid.ui.lcdui.LCDUIUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import unnamed.Log;
import unnamed.ShareDisplayable;

/**
 *
 * Nokia specific midlet that provides additional functionality using
 * com.nokia.mid packages.
 */
public class OviMIDlet extends OviBase implements DisplayStateListener {
    /** A flag indicating if startApp() was called after pause */
    private boolean paused = false;
    /**
     * True between suspendDisplay and the next showDisplayable, displayActive or destroyApp;
     * isBackgrounded reports it.
     */
    private boolean backgrounded = false;
    private OviShareController shareController = null;
    private Display display = null;
    private UploadServer uploadServer;
    /**
     * Stays -1 until the indicator has been appended, and setIndicatorActive does nothing while it
     * is -1.
     */
    private int indicatorId = -1;

    public void startApp() {
        Log.trace();
        if( paused ) {
            // A resume keeps the existing controller, display and indicator and only restarts the
            // session.
            shareController.resetSession();
        } else {
        Log.trace();
            try {
                shareController = new OviShareController( Display.getDisplay( this ), this );
                display = Display.getDisplay( this );
                // Registers this MIDlet so that displayActive and displayInactive are called when
                // the display state changes.
                com.nokia.mid.ui.lcdui.LCDUIUtils.setDisplayStateListener(display, this);
                com.nokia.mid.ui.lcdui.IndicatorManager indicatorManager = com.nokia.mid.ui.lcdui.IndicatorManager.getIndicatorManager();
                Image icon = Image.createImage("/upload_indicator.png");
                Indicator indicator = new Indicator(1, icon);
                // The indicator is appended inactive (false) and is switched on only when the
                // display is sent to the background.
                indicatorId = indicatorManager.appendIndicator(indicator, false);
            } catch( java.io.IOException ioe ) {
                new StringBuffer().append( "<> OviMidlet.startMIDlet - exception: " ).append( ioe.toString() ).toString();
        Log.trace();
                // Loading the indicator image can throw IOException, and the MIDlet then shuts
                // down instead of running without its setup.
                destroyApp(true);
            }
        Log.trace();
        }
        // Runs on the first start and on every resume, and replaces any server left from before.
        openUploadServer();
        paused = false;
        Log.trace();
    }

    public void pauseApp() {
        paused = true;
    }

    public final synchronized void exit() {
        Log.trace();
        destroyApp( true );
        Log.trace();
    }

    /**
     * Release model
     */
    public void destroyApp(boolean unconditional) {
        Log.trace();
        IndicatorManager indicatorManager = IndicatorManager.getIndicatorManager();
        if (indicatorManager != null) {
            indicatorManager.shutdownIndicatorManager();
        }
        if( shareController != null ) {
            shareController.hideSpinner();
        }
        backgrounded = false;
        notifyDestroyed();
        Log.trace();
    } // ~destroyApp

    /**
     * Takes the files handed over by another application on the same endpoint.
     */
    public final void onFilesHandedOver( String[] files ) {
        shareController.onFilesHandedOver( files );
    } // ~onFilesHandedOver

    public void displayActive(Display display) {
        Log.trace();
        backgrounded = false;
        // Each return to the foreground shows a new ShareDisplayable over the same controller.
        display.setCurrent(new ShareDisplayable(shareController, true));
        Log.trace();
    }

    public void displayInactive(Display display) {
        Log.trace();
        Log.trace();
        System.gc();
        Thread.yield();
        Log.trace();
        Log.trace();
    }

    // Tells that this MIDlet can go to the background.
    public final boolean supportsForeground() {
        return true;
    }

    // Tells whether the display is in the background.
    public final boolean isBackgrounded() {
        new StringBuffer().append( "== OviMidlet.isBackgrounded - returning " ).append( backgrounded ).toString();
        Log.trace();
        return backgrounded;
    }

    // Shows a displayable, bringing the display back from the background.
    public final void showDisplayable( Displayable d ) {
        Log.trace();
try {
        // Tries to show the displayable without waiting for the foreground; if
        // ForegroundUnavailableException is raised, it falls back to setCurrent with an empty
        // string argument.
        LCDUIUtils.setCurrentNoWaitForForeground( display, d );
} catch( ForegroundUnavailableException e ) {
        LCDUIUtils.setCurrent( display, d, "" );
}
        setIndicatorActive( false );
        backgrounded = false;
        Log.trace();
    }

    // Sends the display to the background, with the upload indicator on.
    public final void suspendDisplay() {


        Log.trace();
Log.trace();
        // The server is reopened before going to the background, so messages with arguments can
        // still reach onFilesHandedOver while nothing is shown.
        openUploadServer();
        LCDUIUtils.setCurrent( display, null, null );
        setIndicatorActive( true );
        backgrounded = true;
Log.trace();
        Log.trace();
    }

    private void openUploadServer() {
        Log.trace();
        if( uploadServer != null ) {
            Log.trace();
            // The old server is stopped first, and a failure to stop is ignored so that a new one
            // can still be opened.
            try { uploadServer.stop(); } catch( java.io.IOException ioe ) {}
            uploadServer = null;
        }
        try {
            Log.trace();
            uploadServer = new UploadServer( this, this );
            uploadServer.start();
            Log.trace();
        } catch( Throwable error ) {
            Log.trace();
            new StringBuffer().append( "<> OviMidlet.tryOpenUploadServer - " ).append( error.toString() ).toString();
        Log.trace();
            // Any failure, errors included, leaves uploadServer null, so no handed-over files
            // arrive until the next open.
            uploadServer = null;
        }
        Log.trace();
    }

    private synchronized void setIndicatorActive( boolean active ) {
        // Acts only when an indicator was appended and the controller reports ready; indicator
        // type 1 matches the one created in startApp.
        if( indicatorId != -1 && shareController.isReady() ) {
            IndicatorManager.getIndicatorManager().getIndicator( 1, indicatorId ).setActive( active );
        }
    }
} // ~OviMidlet

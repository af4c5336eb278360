package com.nokia.mid.appl.shareonovi;

import unnamed.LaunchConfig;
import unnamed.Log;
import unnamed.ReceiverBase;

final class UploadServer extends ReceiverBase {
    private OviMIDlet midlet;

    public UploadServer( OviMIDlet owner, OviMIDlet midlet ) {
        super( "nokia.shareonovi", 1L );
        this.midlet = midlet;
    } // ~UploadServer()

    protected final boolean handleMessage( LaunchConfig config ) {
        Log.trace();
        // Only launch mode 0x01 (Upload) carries files. Every message, of any mode, is reported as
        // handled because true is always returned.
        if( config.getLaunchModeIndex() == 0x01 ) {
            midlet.onFilesHandedOver( config.getFiles() );
        }
        Log.trace();
        return true;
    } // ~handleMessage()
} // ~UploadServer

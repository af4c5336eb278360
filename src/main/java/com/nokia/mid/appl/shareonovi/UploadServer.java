package com.nokia.mid.appl.shareonovi;

import unnamed.LaunchConfig;
import unnamed.Log;
import unnamed.ReceiverBase;

final class UploadServer extends ReceiverBase {
    private OviMIDlet owner;

    public UploadServer( OviMIDlet owner, OviMIDlet midlet ) {
        super( "nokia.shareonovi", 1L );
        this.owner = midlet;
    } // ~UploadServer()

    protected final boolean handleMessage( LaunchConfig message ) {
        Log.trace();
        // Only type 0x01 carries arguments. Every message, of any type, is reported as handled
        // because true is always returned.
        if( message.getLaunchModeIndex() == 0x01 ) {
            owner.onFilesHandedOver( message.getFiles() );
        }
        Log.trace();
        return true;
    } // ~handleMessage()
} // ~UploadServer

package com.nokia.mid.appl.shareonovi;

import unnamed.Log;
import unnamed.ShareMessage;
import unnamed.ShareServerBase;

final class UploadServer extends ShareServerBase {
    private OviMIDlet owner;

    public UploadServer( OviMIDlet owner, OviMIDlet midlet ) {
        super( "nokia.shareonovi", 1L );
        this.owner = midlet;
    } // ~UploadServer()

    protected final boolean handleMessage( ShareMessage message ) {
        Log.trace();
        // Only type 0x01 carries arguments. Every message, of any type, is reported as handled
        // because true is always returned.
        if( message.getType() == 0x01 ) {
            owner.handleArgs( message.getArgs() );
        }
        Log.trace();
        return true;
    } // ~handleMessage()
} // ~UploadServer

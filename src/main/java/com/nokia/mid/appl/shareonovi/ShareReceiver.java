/*
 * Receives launch configurations through ReceiverBase and hands the file list to the MIDlet only
 * when the launch mode index is 1.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.LaunchConfig;
import unnamed.Log;
import unnamed.ReceiverBase;

final class ShareReceiver extends ReceiverBase
{
    private OviMIDletNoBg midlet;

    public ShareReceiver(OviMIDletNoBg host, OviMIDletNoBg target)
    {
        super("nokia.shareonovi", 1L);
        midlet = target;
        return;
    }

    protected final boolean handleMessage(LaunchConfig config)
    {
        Log.trace();
        if(config.getLaunchModeIndex() == 1)
        {
            midlet.onFilesHandedOver(config.getFiles());
        }
        Log.trace();
        // true is returned for every mode, including those whose files were not passed on.
        return true;
    }

}

package com.nokia.mid.appl.shareonovi;

import unnamed.Log;
import unnamed.AlertListener;

/**
 * Progress is treated as completion, so both return to the main view.
 */
final class ResetListener implements AlertListener
{
    private final OviShareController owner;

    ResetListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDismissed()
    {
        Log.trace();
        Log.trace();
        OviShareController.navigateToMain(owner, 0);
        Log.trace();
        return;
    }

    public final void onCommand(int value)
    {
        onDismissed();
        return;
    }

}

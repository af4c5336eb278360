package com.nokia.mid.appl.shareonovi;

import unnamed.Log;
import unnamed.AlertListener;

/**
 * An answer is treated as a dismissal, so both return to the main menu.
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

    public final void onCommand(int command)
    {
        onDismissed();
        return;
    }

}

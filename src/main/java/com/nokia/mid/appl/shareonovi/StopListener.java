/*
 * Both alert callbacks end the application through the controller's exitApp; the command number
 * given to onCommand has no effect.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

/**
 * Dismissing or answering the alert ends the application.
 */
final class StopListener implements AlertListener
{
    private final OviShareController owner;

    StopListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDismissed()
    {
        owner.exitApp();
        return;
    }

    public final void onCommand(int command)
    {
        owner.exitApp();
        return;
    }

}

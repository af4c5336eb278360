/*
 * Holds only the controller it was built with; both alert callbacks make the same static
 * navigateToMain call with 0, so the command number given to onCommand changes nothing.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

/**
 * Dismissing or answering the alert returns to the main menu.
 */
final class ClearListener implements AlertListener
{
    private final OviShareController owner;

    ClearListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDismissed()
    {
        OviShareController.navigateToMain(owner, 0);
        return;
    }

    public final void onCommand(int command)
    {
        OviShareController.navigateToMain(owner, 0);
        return;
    }

}

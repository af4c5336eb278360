package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

/**
 * Dismissing or answering the alert goes back to the media grid, fetched again, when it is the
 * previous view; otherwise the controller handles it as any dismissed alert.
 */
final class RetryListener implements AlertListener
{
    private final OviShareController owner;

    RetryListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDismissed()
    {
        OviShareController.onBackFromView(owner);
        return;
    }

    public final void onCommand(int command)
    {
        OviShareController.onBackFromView(owner);
        return;
    }

}

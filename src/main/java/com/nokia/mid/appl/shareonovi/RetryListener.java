package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;

/**
 * Dismissing or answering the alert both act as the back key.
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
        OviShareController.handleBackKey(owner);
        return;
    }

    public final void onCommand(int value)
    {
        OviShareController.handleBackKey(owner);
        return;
    }

}

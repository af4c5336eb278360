package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;
import unnamed.ViewState;

/**
 * Both callbacks apply the same rule; only the fallback call differs.
 */
final class StateCheckListener implements AlertListener
{
    private final OviShareController owner;

    StateCheckListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDone()
    {
        // For a current state limit of 14 or 16, history and current state are cleared and state 2
        // is queued before onSecond runs; otherwise the event passes to the controller.
        if((OviShareController.getCurrentState(owner).getLimit() == 16) || (OviShareController.getCurrentState(owner).getLimit() == 14))
        {
            OviShareController.getViewHistory(owner).clear();
            OviShareController.clearCurrentState(owner, null);
            OviShareController.setPendingState(owner, new ViewState(2));
            OviShareController.getAppState(owner).fetchMyMedia();
        }
        else
        {
            owner.onDone();
        }
        return;
    }

    public final void onProgress(int value)
    {
        if((OviShareController.getCurrentState(owner).getLimit() == 16) || (OviShareController.getCurrentState(owner).getLimit() == 14))
        {
            OviShareController.getViewHistory(owner).clear();
            OviShareController.clearCurrentState(owner, null);
            OviShareController.setPendingState(owner, new ViewState(2));
            OviShareController.getAppState(owner).fetchMyMedia();
        }
        else
        {
            owner.onProgress(value);
        }
        return;
    }

}

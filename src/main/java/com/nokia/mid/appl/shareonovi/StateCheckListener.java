package com.nokia.mid.appl.shareonovi;

import unnamed.ProgressListener;
import unnamed.ScrollPosition;

/**
 * Both callbacks apply the same rule; only the fallback call differs.
 */
final class StateCheckListener implements ProgressListener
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
            OviShareController.setPendingState(owner, new ScrollPosition(2));
            OviShareController.getAppState(owner).fetchCommentFeed();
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
            OviShareController.setPendingState(owner, new ScrollPosition(2));
            OviShareController.getAppState(owner).fetchCommentFeed();
        }
        else
        {
            owner.onProgress(value);
        }
        return;
    }

}

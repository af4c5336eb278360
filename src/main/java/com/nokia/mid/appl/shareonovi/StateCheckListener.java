package com.nokia.mid.appl.shareonovi;

import unnamed.AlertListener;
import unnamed.ViewState;

/**
 * Both callbacks apply the same rule; only the fallback call to the controller differs.
 */
final class StateCheckListener implements AlertListener
{
    private final OviShareController owner;

    StateCheckListener(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void onDismissed()
    {
        // For a current state of 14 or 16, history and current state are cleared, state 2 is made
        // pending and the comment feed is fetched again; otherwise the event passes to the controller.
        if((OviShareController.getCurrentState(owner).getStateId() == 16) || (OviShareController.getCurrentState(owner).getStateId() == 14))
        {
            OviShareController.getViewHistory(owner).clear();
            OviShareController.clearCurrentState(owner, null);
            OviShareController.setPendingState(owner, new ViewState(2));
            OviShareController.getAppState(owner).fetchCommentFeed();
        }
        else
        {
            owner.onDismissed();
        }
        return;
    }

    public final void onCommand(int command)
    {
        if((OviShareController.getCurrentState(owner).getStateId() == 16) || (OviShareController.getCurrentState(owner).getStateId() == 14))
        {
            OviShareController.getViewHistory(owner).clear();
            OviShareController.clearCurrentState(owner, null);
            OviShareController.setPendingState(owner, new ViewState(2));
            OviShareController.getAppState(owner).fetchCommentFeed();
        }
        else
        {
            owner.onCommand(command);
        }
        return;
    }

}

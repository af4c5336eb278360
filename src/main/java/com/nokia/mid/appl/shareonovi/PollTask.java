package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

/**
 * Timer callback that starts a login on the controller.
 */
final class PollTask extends TimerTask
{
    private final OviShareController owner;

    PollTask(OviShareController controller)
    {
        owner = controller;
        return;
    }

    public final void run()
    {
        OviShareController.checkConfig(owner);
        return;
    }

}

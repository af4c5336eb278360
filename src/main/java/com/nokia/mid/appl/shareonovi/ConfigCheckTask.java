package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

/**
 * Timer callback that starts the configuration check on the controller, which then signs in.
 */
final class ConfigCheckTask extends TimerTask
{
    private final OviShareController owner;

    ConfigCheckTask(OviShareController controller)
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

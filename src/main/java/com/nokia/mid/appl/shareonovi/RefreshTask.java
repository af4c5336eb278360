/*
 * Timer task whose each run asks its OviShareController to check the configuration.
 */
package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

final class RefreshTask
	extends TimerTask
{
    private final OviShareController owner;

    RefreshTask(OviShareController owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        OviShareController.checkConfig(owner);
    }
}

package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

final class RefreshTask
	extends TimerTask
{
    private final ShareController owner;

    RefreshTask(ShareController owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        ShareController.checkLogin(owner);
    }
}

package com.nokia.mid.appl.shareonovi;

import unnamed.Lock;
import unnamed.ProgressListener;

final class ConfigCallback
	implements ProgressListener
{
    private final ShareController owner;

    ConfigCallback(ShareController owner)
    {
        this.owner = owner;
    }


    public final void onComplete()
    {
    	Lock.lock();
        try {
        	Lock.lock();
            owner.resetSession();
        } catch (ClassNotFoundException ex) {
        	Lock.lock();
            ShareController.navigateToStart(owner, 0);
        }
        Lock.lock();
    }

    public final void onError(int code)
    {
        onComplete();
    }
}

/*
 * Resets the controller's session once the alert closes, whether dismissed or answered. If the
 * reset throws ClassNotFoundException, the controller goes to its main view with 0 instead.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.Log;
import unnamed.AlertListener;

final class ResetCallback
	implements AlertListener
{
    private final ShareController owner;

    ResetCallback(ShareController owner)
    {
        this.owner = owner;
    }


    public final void onComplete()
    {
    	Log.trace();
        try {
        	Log.trace();
            owner.resetSession();
        } catch (ClassNotFoundException ex) {
        	Log.trace();
            ShareController.navigateToMain(owner, 0);
        }
        Log.trace();
    }

    public final void onError(int code)
    {
        // An error takes the same path as completion, so its code is ignored.
        onComplete();
    }
}

/*
 * Finishes a share by asking the base to refresh the service. It resets everything on success and
 * retries through retryMain with 0 on failure. The key-code action takes the same path.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.Log;
import unnamed.ShareListener;

final class ShareFinishHandler implements ShareListener {
    private final ShareController controller;

    ShareFinishHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction() {
        Log.trace();
        boolean success = ShareController.getBase( controller ).refreshService();
        if( success ) {
            controller.resetAll();
        } else {
            Log.trace();
            ShareController.retryMain( controller, 0 );
        }
        Log.trace();
    } // ~onAction()

    public final void onAction( int keyCode ) { onAction(); }
} // ~ShareFinishHandler

package com.nokia.mid.appl.shareonovi;

import unnamed.ShareListener;

/**
 * Both actions, with or without a key code, go back through onBackRequest on the controller.
 */
final class ShareRetryHandler implements ShareListener {
    private final ShareController controller;

    ShareRetryHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction() {
        ShareController.onBackRequest( controller );
    } // ~onAction

    public final void onAction( int keyCode ) {
        ShareController.onBackRequest( controller );
    } // ~onAction

} // ~ShareRetryHandler

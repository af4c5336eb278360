/*
 * Both actions, with or without a key code, call ShareController.retryMain with 0 on the stored
 * controller; the key code plays no part.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.ShareListener;

final class ShareResetHandler implements ShareListener {
    private final ShareController controller;

    ShareResetHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction() {
        ShareController.retryMain( controller, 0 );
    }
    public final void onAction( int keyCode ) {
        ShareController.retryMain( controller, 0 );
    }
} // ~ShareResetHandler

/*
 * Ends the application through the stored controller's exitApp, whether or not the action comes
 * with a key code; the key code is ignored.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.ShareListener;

final class ExitHandler implements ShareListener {
    private final ShareController controller;

    /** Creates a new instance of ExitHandler */
    ExitHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction() {
        controller.exitApp();
    }

    public final void onAction( int keyCode ) {
        controller.exitApp();
    }
} // ~ExitHandler

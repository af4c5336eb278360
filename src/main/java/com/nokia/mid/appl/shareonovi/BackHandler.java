/*
 * Sends both the plain and the key-code action to ShareController.onBackRequest for the stored
 * controller; the key code is ignored.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.ShareListener;

final class BackHandler implements ShareListener {
    private final ShareController controller;

    BackHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction() {
        ShareController.onBackRequest( controller );
    } // ~onAction

    public final void onAction( int keyCode ) {
        ShareController.onBackRequest( controller );
    } // ~onAction

} // ~BackHandler

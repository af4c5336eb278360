/*
 * Handles a failure action in one of two ways, chosen by the controller's view state code. For any
 * code other than 16 or 14 it falls back to the controller's normal select or command-key
 * handling. For 16 or 14 it restarts: it clears the history and the view state, sets ShareCommand
 * 2 as the pending state and fetches the member feed. Both onAction variants follow this rule.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.ShareCommand;
import unnamed.ShareListener;

final class ShareFailureHandler implements ShareListener {
    private final ShareController controller;

    /** Creates a new instance of ShareFailureHandler */
    ShareFailureHandler( final ShareController controller ) {
        this.controller = controller;
    }

    public final void onAction()
    {
        if( ShareController.getViewState( controller ).getCode() != 16 &&
            ShareController.getViewState( controller ).getCode() != 14 )
        {
            controller.onSelectAction();
        }
        else
        {
            ShareController.getHistory( controller ).clear();
            ShareController.clearViewState( controller, null );
            ShareController.setPendingState( controller, new ShareCommand( 2 ));
            ShareController.getModel( controller ).fetchMemberFeed();
        }
    } // ~onAction()

    public final void onAction( int keyCode )
    {
        if( ShareController.getViewState( controller ).getCode() != 16 &&
            ShareController.getViewState( controller ).getCode() != 14 )
        {
            controller.onCommandKey( keyCode );
        }
        else
        {
            ShareController.getHistory( controller ).clear();
            ShareController.clearViewState( controller, null );
            ShareController.setPendingState( controller, new ShareCommand( 2 ));
            ShareController.getModel( controller ).fetchMemberFeed();
        }
    } // ~onAction()
} // ~ShareFailureHandler

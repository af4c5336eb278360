package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread and only calls onAuthDone on the controller.
 */
final class ShareTimerTask extends TimerTask {
    private final ShareController controller;

    ShareTimerTask( final ShareController controller ) {
        this.controller = controller;
    }

    // inherit doc from superclass
    public final void run() {
        ShareController.onAuthDone( controller );
    }
} // ~ShareTimerTask

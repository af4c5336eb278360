package com.nokia.mid.appl.shareonovi;

import java.util.TimerTask;

/**
 * Runs on the Timer's own thread and only calls checkConfig on the controller.
 */
final class ShareTimerTask extends TimerTask {
    private final OviShareController controller;

    ShareTimerTask( final OviShareController controller ) {
        this.controller = controller;
    }

    // inherit doc from superclass
    public final void run() {
        OviShareController.checkConfig( controller );
    }
} // ~ShareTimerTask

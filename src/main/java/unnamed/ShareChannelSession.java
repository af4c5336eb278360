package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class ShareChannelSession extends ShareSessionBase {

    /** Creates a new instance of ShareChannelSession */
    public ShareChannelSession( String userId, String actionId, final ShareController controller, int length ) {
        // Whatever length is given, the base always receives 15 and a 65536-byte buffer.
        super( userId, actionId, controller, 15 );
        super.setBufferSize( 65536 );
    }
}

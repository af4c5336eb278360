package unnamed;

public final class ShareChannelSession extends TextInputScreen {

    /** Creates a new instance of ShareChannelSession */
    public ShareChannelSession( String userId, String actionId, final StatusListener controller, int length ) {
        // Whatever length is given, the base always receives 15 and input mode 65536.
        super( userId, actionId, controller, 15 );
        super.setConstraints( 65536 );
    }
}

/*
 * Gathers media entries from parsed XML elements into a MediaCollector. submit then hands the
 * ShareController either an error message or the collected media, and reportFailure shows the
 * message for code -1.
 */
package unnamed;

import com.nokia.mid.appl.shareonovi.ShareController;

public final class MediaXmlHandler implements XmlContentHandler {
    private String channelName;
    private String mediaName;
    private String mediaTitle;
    private String errorText;
    private ShareController controller;

    // Parse state of the current response
    ParseState response;

    // Collected media to output
    private MediaCollector mediaCollector;

    /** Creates a new instance of MediaXmlHandler */
    public MediaXmlHandler( final ShareController controller, int length ) {
        this.controller = controller;
        mediaCollector = new MediaCollector( length );
    }

    // inherit doc from superclass
    public synchronized final void handleElement( String name, String value ) {
        if( name.equals( "media" )) {
            // Values gathered since the previous media element are stored only when both the
            // channel name and the media name are present; a missing title is stored as null.
            if( channelName != null && mediaName != null ) {
                mediaCollector.add( channelName, mediaName, mediaTitle );
            }
            channelName = null;
            mediaName = null;
            mediaTitle = null;
        }

        if( name.equals( "mediaName" )) {
            mediaName = value;
        } else
        if( name.equals( "mediaTitle" )) {
            mediaTitle = value;
        } else
        if( name.equals( "channelName" )) {
            channelName = value;
        } else
        if( name.equals( "errorCode" )) {
            // A non-numeric errorCode makes parseInt throw NumberFormatException out of this
            // method.
            errorText = ErrorCodes.messageFor( Integer.parseInt( value ));
        }
    } // ~handleElement()

    // inherit doc from superclass
    public synchronized final void submit() {
        // response must be assigned before submit is called. A response that is already finished
        // is skipped, and an error code takes priority over any collected media.
        if( !response.isFinished() ) {
            if( errorText != null ) {
                controller.showInfo( errorText );
            } else {
                controller.onSelection( mediaCollector );
            }
        }
    } // ~submit()

    // inherit doc from superclass
    public final void reportFailure() {
        controller.showInfo( ErrorCodes.messageFor( -1 ));
    }
}

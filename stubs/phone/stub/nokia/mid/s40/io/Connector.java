/*
 * Stands in for the phone's connector for local message URLs: "localmsg://:NAME" opens the
 * server NAME (see com.nokia.mid.s40.io.LocalMessageProtocolServerConnection).
 */
package stub.nokia.mid.s40.io;

import java.io.IOException;

import javax.microedition.io.Connection;

import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

public final class Connector {

    public static Connection open(String url) throws IOException {
        if (!url.startsWith("localmsg://:")) {
            throw new IOException("only local message servers are supported: " + url);
        }
        return new LocalMessageProtocolServerConnection(url.substring("localmsg://:".length()));
    }
}

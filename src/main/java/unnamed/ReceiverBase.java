/*
 * Base for a local-message server: each accepted connection gets a LocalMessageHandler bound to
 * this receiver, and subclasses decide in handleMessage what a received LaunchConfig does.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

public abstract class ReceiverBase extends ProtocolServer {

    
    public ReceiverBase(String serviceName, long serverVersion) {
        super(serviceName, "1.0", 1, 1L);
    }
   
    protected abstract boolean handleMessage(LaunchConfig config);
    
    @Override
    public final ClientSession createSession(LocalMessageProtocolConnection connection) {
        return new LocalMessageHandler(connection, this);
    }
}

/*
 * Runs one client's request loop on its own thread over a local message connection that a
 * ProtocolServer accepted. The first request must negotiate a protocol version. After that each
 * message goes to the subclass's handleMessage, and any non-null reply is sent back on the same
 * connection. An unknown method or bad message data gets an error reply, and then the connection
 * closes. However the loop ends, the session removes itself from the server, which lets a waiting
 * accept loop admit another client, and then calls onSessionEnd.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

public abstract class ClientSession implements Runnable {
   private final LocalMessageProtocolConnection connection;
   private final ProtocolServer server;
   private boolean closed;
   private String negotiatedVersion;

   public ClientSession(LocalMessageProtocolConnection connection, ProtocolServer server) {
      this.connection = connection;
      this.server = server;
      this.negotiatedVersion = null;
      this.closed = false;
   }

   /**
    * Returns the reply bytes for one request, or null to send nothing; throwing any of the
    * declared exceptions leads to an error reply and then closes the session.
    */
   protected abstract byte[] handleMessage(LocalMessageProtocolMessage message) throws MethodNotRecognizedException, IOException, FormatException;

   protected void onSessionEnd() {
   }

   public void run() {
      // One message object is reused for every receive.
      LocalMessageProtocolMessage message = this.connection.newMessage(null);
      byte[] response = null;
      boolean closeAfterReply = false;
      boolean running = true;

      try {
         while(running) {
            this.connection.receive(message);
            // the first request has to negotiate the protocol version
            if (this.negotiatedVersion == null) {
               String[] request = null;
               String requestedVersion = null;

               try {
                  if ((request = ProtocolMessages.parse(message.getData(), 0, message.getLength()))[0].equalsIgnoreCase("ProtocolVersion")) {
                     requestedVersion = request[1];
                  }
               } catch (IllegalArgumentException e) {
                  Logger.error("Error reading ProtocolVersion negotiation request", e);
               }

               // Covers a first request that is not ProtocolVersion or that failed to parse; the
               // error reply is sent but the connection stays open, so the client can try again.
               if (requestedVersion == null) {
                  response = ProtocolMessages.errorResponse("ProtocolVersionNotNegotiated");
               } else {
                  this.negotiatedVersion = ProtocolMessages.negotiateVersion(requestedVersion, this.server.getProtocolVersion());
                  // The server version is appended to the negotiated version, e.g. "1.2" with
                  // server version 7 gives "1.2.7"; an empty negotiated string gets no suffix.
                  String fullVersion = this.negotiatedVersion;
                  if (fullVersion != null && fullVersion.length() != 0) {
                     fullVersion = fullVersion + "." + Long.toString(this.server.getServerVersion());
                  }

                  response = ProtocolMessages.versionResponse(fullVersion);
                  // With no common version the reply still goes out, and only then does the
                  // connection close.
                  if (this.negotiatedVersion == null) {
                     closeAfterReply = true;
                  }
               }
            } else {
               boolean dataError = false;

               try {
                  response = this.handleMessage(message);
               } catch (MethodNotRecognizedException e) {
                  Logger.error("Method not recognized");
                  response = ProtocolMessages.errorResponse("MethodNotRecognized");
                  closeAfterReply = true;
               } catch (IOException e) {
                  Logger.error("Error handling request", e);
                  dataError = true;
               } catch (FormatException e) {
                  Logger.error("Error handling request", e);
                  dataError = true;
               }

               if (dataError) {
                  response = ProtocolMessages.errorResponse("MessageDataError");
                  closeAfterReply = true;
               }
            }

            if (response != null) {
               this.connection.send(response, 0, response.length);
               response = null;
            }

            if (closeAfterReply) {
               this.connection.close();
               running = false;
            }
         }
      } catch (IOException e) {
         Logger.error("Error handling request", e);
      } finally {
         this.server.removeSession(this);
         this.onSessionEnd();
      }

   }
}

/*
 * Accepts clients on a local message protocol service and runs each one in a ClientSession that
 * the subclass creates, on its own thread. start opens the server connection and launches the
 * accept loop in run. That loop keeps at most maxClients sessions at once and waits on clientLock
 * while the limit is reached. Each session calls removeSession when it ends, which drops it from
 * the list and wakes the waiting loop. Sessions read the protocol and server versions back during
 * version negotiation.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import java.io.IOException;
import java.util.Vector;

import stub.nokia.mid.s40.io.Connector;

public abstract class ProtocolServer implements Runnable {
   private LocalMessageProtocolServerConnection serverConnection;
   private final String serviceName;
   private final int maxClients;
   private final Object clientLock;
   private boolean stopped;
   private Vector sessions;
   private String protocolVersion;
   private long serverVersion;

   public ProtocolServer(String serviceName, String protocolVersion, int clientLimit, long serverVersion) {
      if (serviceName != null && protocolVersion != null) {
         // The server version must fit the unsigned 32-bit range, 0 to 4294967295.
         if (serverVersion >= 0L && serverVersion <= 4294967295L) {
            this.serviceName = serviceName;
            // The limit is fixed at one session at a time.
            this.maxClients = 1;
            this.protocolVersion = protocolVersion;
            this.serverVersion = serverVersion;
            // Stays stopped until start starts the accept loop.
            this.stopped = true;
            this.sessions = new Vector();
            this.clientLock = new Object();
         } else {
            throw new IllegalArgumentException("Invalid server version");
         }
      } else {
         throw new NullPointerException();
      }
   }

   public final String getProtocolVersion() {
      return this.protocolVersion;
   }

   public final long getServerVersion() {
      return this.serverVersion;
   }

   public final void start() throws IOException {
      this.stopped = false;
      String url = "localmsg://:" + this.serviceName;

      // the stub connector is used when present, else the platform one
      try {
         Class.forName("stub.nokia.mid.s40.io.Connector");
         this.serverConnection = (LocalMessageProtocolServerConnection)Connector.open(url);
      } catch (ClassNotFoundException e) {
         this.serverConnection = (LocalMessageProtocolServerConnection)javax.microedition.io.Connector.open(url);
      }

      (new Thread(this)).start();
   }

   /**
    * Ends the accept loop and closes the server connection; open sessions run on.
    */
   public final void stop() throws IOException {
      this.stopped = true;
      this.serverConnection.close();
   }

   public abstract ClientSession createSession(LocalMessageProtocolConnection connection);

   public final void removeSession(ClientSession session) {
      Logger.info("Client session closed");
      // Vector methods are synchronized, so the session thread can remove while the accept thread
      // adds; the notify comes after the removal, so the woken loop sees the smaller count.
      this.sessions.removeElement(session);
      synchronized(this.clientLock) {
         this.clientLock.notifyAll();
      }
   }

   public void run() {
      while(!this.stopped) {
         try {
            // Waits until removeSession notifies, unless a session ended before the lock was taken,
            // then rechecks the count from the top of the loop. An interrupt also just leads to a
            // recheck.
            if (this.maxClients != -1 && this.sessions.size() >= this.maxClients) {
               Logger.info("Max number of clients connected", this.maxClients);
               synchronized(this.clientLock) {
                  try {
                     if (this.sessions.size() >= this.maxClients) {
                        this.clientLock.wait();
                     }
                     continue;
                  } catch (InterruptedException e) {
                     continue;
                  }
               }
            }

            // Blocks until a client connects.
            LocalMessageProtocolConnection connection = this.serverConnection.acceptAndOpen();
            ClientSession session = this.createSession(connection);
            // The session is listed before its thread starts, so its later removeSession finds it
            // in the list.
            this.sessions.addElement(session);
            (new Thread(session)).start();
            Logger.info("Clients", this.sessions.size());
            Logger.info("Opened client session", connection.getLocalName());
         } catch (IOException e) {
            // A failed accept or session creation is logged, and the loop tries again while not
            // stopped.
            Logger.error("Error in creating client session", e);
         }
      }

   }
}

/*
 * Runs a local message server under a service name, accepting clients on its own thread and
 * handing each connection to a session built by the subclass's createSession, which then runs on a
 * thread of its own. The accept loop and onSessionClosed share the client list and clientLock:
 * when maxClients sessions are open the loop waits on the lock, and each closed session removes
 * itself and wakes the loop. start must be called after construction to open the connection and
 * launch the loop.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolServerConnection;

import java.io.IOException;
import java.util.Vector;

import stub.nokia.mid.s40.io.Connector;

public abstract class LocalServer implements Runnable {
  private LocalMessageProtocolServerConnection serverConnection;
  private final String serviceName;
  private final int maxClients;
  // true until the server is started
  private boolean stopped;
  private Vector clients;
  private final Object clientLock;
  private String protocolVersion;
  private long serverVersion;

  public LocalServer(String serviceName, String protocolVersion, int maxClients, long serverVersion) {
    if (serviceName == null) {
      throw new NullPointerException();
    } else if (serverVersion >= 0L && serverVersion <= 4294967295L) {
      this.serviceName = serviceName;
      this.maxClients = maxClients;
      this.protocolVersion = protocolVersion;
      this.serverVersion = serverVersion;
      this.stopped = true;
      this.clients = new Vector();
      this.clientLock = new Object();
    } else {
      throw new IllegalArgumentException("Invalid server version");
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
    String url = new StringBuffer().append("localmsg://:").append(this.serviceName).toString();

    // use the stub connector when it is available, else the platform one
    try {
      Class.forName("stub.nokia.mid.s40.io.Connector");
      this.serverConnection = (LocalMessageProtocolServerConnection) Connector.open(url);
    } catch (ClassNotFoundException e) {
      this.serverConnection = (LocalMessageProtocolServerConnection) javax.microedition.io.Connector.open(url);
    }

    Thread thread = new Thread(this);
    thread.start();
  }

  public abstract ClientSession createSession(LocalMessageProtocolConnection connection);

  public final void onSessionClosed(ClientSession session) {
    Logger.info("Client session closed");
    this.clients.removeElement(session);
    synchronized (this.clientLock) {
      this.clientLock.notifyAll();
    }
  }

  public void run() {
    while (!this.stopped) {
      try {
        // A maxClients of -1 means no limit; otherwise, with maxClients 2 and two sessions open,
        // the loop blocks on clientLock until a session closes.
        if (this.maxClients != -1 && this.clients.size() >= this.maxClients) {
          Logger.info("Max number of clients connected", this.maxClients);
          synchronized (this.clientLock) {
            try {
              // The count is checked again under the lock so a session closed just before is not
              // missed; continue then re-runs the limit check.
              if (this.clients.size() >= this.maxClients) {
                this.clientLock.wait();
              }
            } catch (InterruptedException ignored) {
            }

            continue;
          }
        }

        // Blocks until a client connects; an IOException here is logged and the loop goes on
        // accepting.
        LocalMessageProtocolConnection connection = this.serverConnection.acceptAndOpen();
        ClientSession session = this.createSession(connection);
        this.clients.addElement(session);
        (new Thread(session)).start();
        Logger.info("Clients", this.clients.size());
        Logger.info("Opened client session", connection.getLocalName());
      } catch (IOException e) {
        Logger.error("Error in creating client session", e);
      }
    }
  }
}

/*
 * Starts one ReceiverBase for the whole class on a free loopback port; its handleMessage adds each
 * LaunchConfig to a shared vector and returns true. Each test opens a socket, sends messages built
 * by ShareFiles and compares the described replies. The tests cover version negotiation,
 * SendParams statuses, error replies, when the session closes, and whether a slot is freed under
 * the client limit.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ShareFiles;

public class ReceiverBaseTest {
    /**
     * Shared by all tests and filled only through handleMessage; tests that count it clear it
     * first.
     */
    private static final Vector<LaunchConfig> received = new Vector<>();
    private static ReceiverBase receiver;
    private static int port;

    @BeforeClass
    public static void startReceiver() throws Exception {
        // Binding port 0 picks a free port, which is released at once so the receiver can take it.
        // The port goes into the system property before the receiver is created, and the tests
        // connect to the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("localmsg.port", Integer.toString(port));
        receiver = new ReceiverBase("nokia.shareonovi", 1L) {
            protected boolean handleMessage(LaunchConfig config) {
                received.addElement(config);
                return true;
            }
        };
        receiver.start();
    }

    @AfterClass
    public static void stopReceiver() throws Exception {
        receiver.stop();
    }

    /**
     * Sends all messages over one connection and returns the replies. The 5 s read timeout makes a
     * reply that never arrives fail the test instead of hanging it.
     */
    private static List<byte[]> exchange(byte[]... messages) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(5000);
            return ShareFiles.exchange(socket, messages);
        }
    }

    /** The example's version request and Upload SendParams reach the receiver, which gets mode 1 and the paths made absolute; another request name is answered Failed. */
    @Test
    public void handedOverFilesReachTheReceiver() throws Exception {
        received.clear();
        String[] files = {"C:/Data/a.jpg", "/home/b.png"};
        // The third message names GetParams instead of the request the receiver takes, so it is
        // answered Failed and never reaches handleMessage.
        List<byte[]> answers = exchange(ShareFiles.versionRequest("1.0"), ShareFiles.sendParams(7, "gallery", "Upload", files),
                ShareFiles.sendParams("GetParams", 8, "gallery", "Upload", files));
        assertEquals("event{ name=Common message{ name=ProtocolVersion version=1.0.1 } }", ShareFiles.describe(answers.get(0)));
        assertEquals("event{ name=SendParams trans_id=7 client_id=gallery status=OK }", ShareFiles.describe(answers.get(1)));
        assertEquals("event{ name=SendParams trans_id=8 client_id=gallery status=Failed }", ShareFiles.describe(answers.get(2)));
        assertEquals(1, received.size());
        assertEquals(1, received.elementAt(0).getLaunchModeIndex());
        // A path without a leading slash gets one; "/home/b.png" is left as it is.
        assertArrayEquals(new String[] {"/C:/Data/a.jpg", "/home/b.png"}, received.elementAt(0).getFiles());
    }

    /** Before negotiation a request gets ProtocolVersionNotNegotiated and the session stays; a malformed request after it gets MessageDataError and the session closes. */
    @Test
    public void malformedMessagesGetErrorResponses() throws Exception {
        received.clear();
        byte[] request = ShareFiles.sendParams(1, "gallery", "Upload", new String[] {"a.jpg"});
        // The first request comes before negotiation, and the session stays open for the version
        // request. The 40-byte cut copy is malformed and closes the session, so the last request
        // gets no reply and only 3 answers arrive.
        List<byte[]> answers = exchange(request, ShareFiles.versionRequest("1.0"), Arrays.copyOf(request, 40), request);
        assertEquals(3, answers.size());
        assertEquals("event{ name=Common message{ name=Error status=ProtocolVersionNotNegotiated } }", ShareFiles.describe(answers.get(0)));
        assertEquals("event{ name=Common message{ name=Error status=MessageDataError } }", ShareFiles.describe(answers.get(2)));
        assertEquals(0, received.size());
    }

    /** Without a common version the reply carries an empty version and the session closes. */
    @Test
    public void noCommonVersionClosesTheSession() throws Exception {
        // The session closes after the empty-version reply, so the second version request is never
        // answered.
        List<byte[]> answers = exchange(ShareFiles.versionRequest("2.[1-3]"), ShareFiles.versionRequest("1.0"));
        assertEquals(1, answers.size());
        assertEquals("event{ name=Common message{ name=ProtocolVersion version= } }", ShareFiles.describe(answers.get(0)));
    }

    /** A client that leaves while the server is between its client count check and its wait frees the slot: the next client is answered. */
    @Test
    public void sessionEndingBeforeTheWaitFreesTheSlot() throws Exception {
        CountDownLatch inWindow = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // Swaps the Logger's first stream through reflection for one that watches the server's log
        // lines. On the first "Max number of clients connected" line, that println blocks the
        // logging server thread until the first client's session has ended.
        Field streams = Logger.class.getDeclaredField("streams");
        streams.setAccessible(true);
        ((PrintStream[]) streams.get(null))[0] = new PrintStream(OutputStream.nullOutputStream()) {
            public void println(String line) {
                if (line.contains("Client session closed")) {
                    closed.countDown();
                } else if (line.contains("Max number of clients connected") && inWindow.getCount() > 0) {
                    // holds the server thread after its check until the session has ended
                    inWindow.countDown();
                    try {
                        closed.await();
                        // Gives the ending session more time after its close line before the
                        // server thread goes on past its check.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        // The finally block puts null back in the stream slot so the watcher does not outlive this
        // test.
        try {
            Socket first = new Socket(InetAddress.getLoopbackAddress(), port);
            inWindow.await();
            first.close();
            assertEquals(1, exchange(ShareFiles.versionRequest("1.0")).size());
        } finally {
            ((PrintStream[]) streams.get(null))[0] = null;
        }
    }
}

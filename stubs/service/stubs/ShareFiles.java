// Stand-in for the other app on the phone that hands files over (a gallery's "share"); see the class comment.
package stubs;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_16BE;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the other app on the phone that hands files over (a gallery's "share"). It
 * connects to the MIDlet's local message server through the loopback stand-in of
 * com.nokia.mid.s40.io (port: system property localmsg.port, default 5151; each message is a
 * 4-byte big-endian length and the message), negotiates protocol version 1.0, sends SendParams
 * with launch_mode "Upload" and the file paths from its command line, and prints the answers.
 *
 * Paths are the phone's, as a gallery gives them (the app makes file:///-URLs of them):
 * <pre>java -Dlocalmsg.port=5151 -cp target/test-classes stubs.ShareFiles C:/predefgallery/predefphotos/photo1.jpg ...</pre>
 */
public final class ShareFiles {

    public static void main(String[] args) throws IOException {
        byte[][] messages = {versionRequest("1.0"), sendParams(1, "gallery", "Upload", args)};
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("localmsg.port", 5151))) {
            List<byte[]> answers = exchange(socket, messages);
            for (byte[] answer : answers) {
                System.out.println(describe(answer));
            }
            if (answers.size() < messages.length) {
                System.out.println("(the MIDlet closed the connection)");
            }
        }
    }

    /** Sends each message and reads its answer; stops when the MIDlet has closed the connection. */
    public static List<byte[]> exchange(Socket socket, byte[]... messages) {
        List<byte[]> answers = new ArrayList<>();
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            for (byte[] message : messages) {
                out.writeInt(message.length);
                out.write(message);
                out.flush();
                answers.add(in.readNBytes(in.readInt()));
            }
        } catch (IOException closed) {
            // the answers so far are all there is
        }
        return answers;
    }

    /** The Common ProtocolVersion request offering a version list such as "1.0" or "1.[0-2],2.1". */
    public static byte[] versionRequest(String versions) {
        Beb message = new Beb();
        message.struct("event");
        message.text(13, "name", "Common");
        message.struct("message");
        message.text(13, "name", "ProtocolVersion");
        message.text(10, "version", versions);
        message.end();
        message.end();
        return message.toByteArray();
    }

    /** A request named name (the app knows "SendParams") with a launch mode and files. */
    public static byte[] sendParams(String name, int transId, String clientId, String launchMode, String[] files) {
        Beb message = new Beb();
        message.struct("event");
        message.text(13, "name", name);
        message.element(2, "trans_id", new byte[] {(byte) transId});
        message.text(10, "client_id", clientId);
        message.text(10, "launch_mode", launchMode);
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        array.write(11);
        for (String file : files) {
            array.writeBytes(file.getBytes(UTF_16BE));
            array.writeBytes(new byte[2]);
        }
        message.element(16, "files", array.toByteArray());
        message.end();
        return message.toByteArray();
    }

    public static byte[] sendParams(int transId, String clientId, String launchMode, String[] files) {
        return sendParams("SendParams", transId, clientId, launchMode, files);
    }

    /** The message's elements as name=value, structs in braces, e.g. "event{ name=SendParams status=OK }". */
    public static String describe(byte[] message) {
        ByteBuffer in = ByteBuffer.wrap(message);
        StringBuilder text = new StringBuilder();
        while (in.remaining() >= 4) {
            int length = in.getInt();
            if (length == 0) {
                text.append("} ");
                continue;
            }
            int type = in.get();
            StringBuilder name = new StringBuilder();
            for (byte b = in.get(); b != 0; b = in.get()) {
                name.append((char) b);
            }
            byte[] value = new byte[length - 2 - name.length()];
            in.get(value);
            text.append(name);
            if (type == 14) {
                text.append("{ ");
            } else if (type == 2) {
                text.append('=').append(value[0] & 0xFF).append(' ');
            } else if (type == 10 || type == 13) {
                text.append('=').append(new String(value, 0, value.length - 1, US_ASCII)).append(' ');
            } else {
                text.append("=(type ").append(type).append(", ").append(value.length).append(" bytes) ");
            }
        }
        return text.toString().trim();
    }

    /** Writes BEB elements: 4-byte length, type, ASCII name, 0, value; a 0 length ends a struct. */
    private static final class Beb extends ByteArrayOutputStream {
        void element(int type, String name, byte[] value) {
            writeBytes(ByteBuffer.allocate(5).putInt(2 + name.length() + value.length).put((byte) type).array());
            writeBytes(name.getBytes(US_ASCII));
            write(0);
            writeBytes(value);
        }

        void struct(String name) {
            element(14, name, new byte[0]);
        }

        void text(int type, String name, String value) {
            element(type, name, (value + "\0").getBytes(US_ASCII));
        }

        void end() {
            writeBytes(new byte[4]);
        }
    }
}

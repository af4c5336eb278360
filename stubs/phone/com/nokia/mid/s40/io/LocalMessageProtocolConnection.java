/*
 * Stands in for the phone's com.nokia.mid.s40.io.LocalMessageProtocolConnection: one client of a
 * local message server. Here it is a loopback TCP socket; each message travels as a 4-byte
 * big-endian length followed by the message bytes.
 */
package com.nokia.mid.s40.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class LocalMessageProtocolConnection {
    private final String name;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;

    LocalMessageProtocolConnection(String name, Socket socket) throws IOException {
        this.name = name;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    public String getLocalName() {
        return name;
    }

    public LocalMessageProtocolMessage newMessage(byte[] data) {
        return new LocalMessageProtocolMessage(data);
    }

    /**
     * Blocks until a whole message arrives; throws IOException when the other side has closed.
     */
    public void receive(LocalMessageProtocolMessage message) throws IOException {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        message.data = data;
        message.length = data.length;
    }

    public void send(byte[] data, int offset, int length) throws IOException {
        out.writeInt(length);
        out.write(data, offset, length);
        out.flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}

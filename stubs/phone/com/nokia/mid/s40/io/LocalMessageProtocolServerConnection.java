/*
 * Stands in for the phone's com.nokia.mid.s40.io.LocalMessageProtocolServerConnection: a named
 * local message server. Here it listens on the loopback TCP port given by the system property
 * localmsg.port (default 5151), so another program on this machine can connect.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.microedition.io.Connection;

public class LocalMessageProtocolServerConnection implements Connection {
    private final String name;
    private final ServerSocket serverSocket;
    private int accepting;

    public LocalMessageProtocolServerConnection(String name) throws IOException {
        this.name = name;
        this.serverSocket = new ServerSocket(Integer.getInteger("localmsg.port", 5151).intValue(), 50,
                InetAddress.getByName("127.0.0.1"));
    }

    public LocalMessageProtocolConnection acceptAndOpen() throws IOException {
        synchronized (this) {
            accepting++;
        }
        try {
            return new LocalMessageProtocolConnection(name, serverSocket.accept());
        } finally {
            synchronized (this) {
                accepting--;
                notifyAll();
            }
        }
    }

    /**
     * Returns once a thread blocked in acceptAndOpen has let go of the socket, so the port is free
     * for the next server at once.
     */
    public synchronized void close() throws IOException {
        serverSocket.close();
        while (accepting > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}

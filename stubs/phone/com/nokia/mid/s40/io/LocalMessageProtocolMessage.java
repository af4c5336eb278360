/*
 * Stands in for the phone's com.nokia.mid.s40.io.LocalMessageProtocolMessage: one whole message
 * as sent or received on a local message connection.
 */
package com.nokia.mid.s40.io;

public class LocalMessageProtocolMessage {
    byte[] data;
    int length;

    LocalMessageProtocolMessage(byte[] data) {
        this.data = data;
        this.length = data == null ? 0 : data.length;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}

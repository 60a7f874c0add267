// Stand-in for the phone's SMS connection (com.siemens.mp.io.Connection).
package com.siemens.mp.io;

public class Connection {
    private final String address;
    private ConnectionListener listener;

    public Connection(String address) {
        this.address = address;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void send(byte[] data) {
        System.out.println("SMS to " + address + ": " + new String(data));
    }
}

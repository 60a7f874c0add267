// Stand-in for the phone's SMS connection (com.siemens.mp.io.Connection). It stands for the SMS network too:
// send() prints the message and hands it to every listener set on a connection of this phone, as if it had
// arrived.
package com.siemens.mp.io;

import java.util.Vector;

public class Connection {
    private static final Vector<ConnectionListener> listeners = new Vector<>();
    private final String address;

    public Connection(String address) {
        this.address = address;
    }

    public void setListener(ConnectionListener listener) {
        listeners.addElement(listener);
    }

    public void send(byte[] data) {
        System.out.println("SMS to " + address + ": " + new String(data));
        for (ConnectionListener listener : new Vector<>(listeners)) {
            listener.receiveData(data);
        }
    }
}

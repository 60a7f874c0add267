// Stand-in for the phone's SMS listener interface (com.siemens.mp.io.ConnectionListener).
package com.siemens.mp.io;

public interface ConnectionListener {
    void receiveData(byte[] data);
}

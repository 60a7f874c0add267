// Stand-in for the phone's resource: scheme, plugged into MicroEmulator as the class it looks a scheme up by.
// resource:NAME serves the file NAME of the MIDlet jar, whole, so that one read(buf, 0, len) fills buf.
package org.microemu.cldc.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, InputConnection {
    private byte[] data;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String path = "/" + name.substring(name.indexOf(':') + 1);
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(path);
        if (in == null) {
            throw new ConnectionNotFoundException(name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        data = out.toByteArray();
        return this;
    }

    public InputStream openInputStream() {
        return new ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}

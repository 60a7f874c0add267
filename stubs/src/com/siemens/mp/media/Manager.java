// Stand-in for the phone's media manager (com.siemens.mp.media.Manager): the phone's speaker is a device,
// so its players only keep their state and say when they start.
package com.siemens.mp.media;

public class Manager {
    public static Player createPlayer(String locator) {
        return new Player(locator);
    }

    public static String[] getSupportedContentTypes(String protocol) {
        return new String[] {"audio/midi"};
    }
}

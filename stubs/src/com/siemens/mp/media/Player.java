// Stand-in for the phone's media player (com.siemens.mp.media.Player): keeps its state with the values of
// javax.microedition.media.Player and prints a line when it starts; it plays no sound.
package com.siemens.mp.media;

import static javax.microedition.media.Player.CLOSED;
import static javax.microedition.media.Player.PREFETCHED;
import static javax.microedition.media.Player.REALIZED;
import static javax.microedition.media.Player.STARTED;
import static javax.microedition.media.Player.UNREALIZED;

public class Player {
    private final String locator;
    private int state = UNREALIZED;

    Player(String locator) {
        this.locator = locator;
    }

    public void realize() {
        if (state < REALIZED) state = REALIZED;
    }

    public void prefetch() {
        if (state < PREFETCHED) state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
        System.out.println("Player: start " + locator);
    }

    public void stop() {
        if (state == STARTED) state = PREFETCHED;
    }

    public void close() {
        state = CLOSED;
    }

    public int getState() {
        return state;
    }
}

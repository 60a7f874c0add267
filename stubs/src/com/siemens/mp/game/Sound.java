// Stand-in for the phone's tone generator (com.siemens.mp.game.Sound): a device, so it only says what it was asked.
package com.siemens.mp.game;

public class Sound {
    public static void playTone(int freq, int time) {
        System.out.println("Sound: tone " + freq + " Hz, " + time + " ms");
    }
}

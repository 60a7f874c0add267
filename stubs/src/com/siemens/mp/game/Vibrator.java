// Stand-in for the phone's vibrator (com.siemens.mp.game.Vibrator): a device, so it only says what it was asked.
package com.siemens.mp.game;

public class Vibrator {
    public static void triggerVibrator(int duration) {
        System.out.println("Vibrator: " + duration + " ms");
    }
}

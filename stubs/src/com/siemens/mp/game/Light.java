// Stand-in for the phone's display light (com.siemens.mp.game.Light): a device, so it only says what it was asked.
package com.siemens.mp.game;

public class Light {
    public static void setLightOn() {
        System.out.println("Light: on");
    }

    public static void setLightOff() {
        System.out.println("Light: off");
    }
}

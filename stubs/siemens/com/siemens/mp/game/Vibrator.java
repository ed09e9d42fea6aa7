// Stand-in for the Siemens phone's vibration motor, a device that no registry serves: each
// call is written as one line to standard output.
package com.siemens.mp.game;

public class Vibrator
{
    public static void startVibrator()
    {
        System.out.println("Vibrator: on");
    }

    public static void stopVibrator()
    {
        System.out.println("Vibrator: off");
    }
}

// Stand-in for the Siemens phone's sound API, a device that no registry serves: each tone
// is written as one line to standard output instead of being played.
package com.siemens.mp.game;

public class Sound
{
    public static void playTone(int frequency, int duration)
    {
        System.out.println("Sound: tone " + frequency + " Hz, " + duration + " ms");
    }
}

// Stand-in for Nokia's Sound, a device: it plays nothing and keeps its state (0 playing, 1 stopped)
// and gain.
package com.nokia.mid.sound;

public class Sound {
    private int state = 1;
    private int gain;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}

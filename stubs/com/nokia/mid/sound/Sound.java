/*
 * Stand-in for the Nokia Sound API, which no registry serves. The phone's tone player is a
 * device: this plays nothing and leaves the tone bytes as they are.
 */
package com.nokia.mid.sound;

public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void init(byte[] data, int type) {
	}

	public void setGain(int gain) {
	}

	public void play(int loop) {
	}

	public void stop() {
	}
}

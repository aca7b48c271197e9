/*
 * Set up once per activity. The constructor ties the volume keys to the music stream and opens a
 * one-voice pool, prepare loads each sound, and playBeep plays one by its pool number.
 */
package com.prilalix.qdpayplugin.util;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays the scan beep through a SoundPool on the music stream.
 */
public class BeepManager {
	private final Activity activity;
	private final SoundPool soundPool;

	public BeepManager(Activity activity) {
		this.activity = activity;
		// The volume keys then set the beep's volume.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// A max of one stream: if a beep starts while another still sounds, the pool stops one to
		// make room.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Loads a raw sound. Sounds are numbered from 1 in load order, and playBeep takes that number.
	 */
	public void prepare(int rawId, int priority) {
		soundPool.load(activity, rawId, priority);
	}

	/**
	 * @param loop 0 plays once, n repeats n more times, -1 loops
	 */
	public void playBeep(int soundId, int loop) {
		// Plays at full volume on both channels, priority 1 and normal rate. Until the load of
		// soundId has finished, play does nothing and returns 0.
		soundPool.play(soundId, 1f, 1f, 1, loop, 1f);
	}
}

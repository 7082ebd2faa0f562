/*
 * Defers sound playback: play and stop only set flags on a SoundManager, and playAll later turns
 * those flags into SoundPool calls for every registered sound. A static pool of up to 10 streams
 * and a static map from name to instance are shared by all sounds, and add loads each resource
 * only once per name.
 */
package com.solnetec.KszGameBase;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SoundManager {
	private int sndId, streamId;
	private boolean isPlay, isLoop, isStop;
	private float leftVol, rightVol;
	private static SoundPool sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
	private static HashMap<String, SoundManager> soundMap = new HashMap<String, SoundManager>();

	public SoundManager(int id) {
		this.sndId = id;
		isPlay = false;
		isLoop = false;
		isStop = false;
	}
	
	public void play(float left, float right) {
		this.leftVol = left;
		this.rightVol = right;
		isPlay = true;
	}
	
	public void play(int vol) {
		play(vol, vol);
	}
	
	public void play() {
		play(100, 100);
	}
	
	/**
	 * isLoop stays set through later play calls until stop clears it.
	 */
	public void play(boolean isLoop) {
		this.isLoop = isLoop;
		play(100, 100);
	}
	
	public void stop() {
		isPlay = false;
		isLoop = false;
		isStop = true;
	}

	public static SoundManager get(String filename) {
		return soundMap.get(filename);
	}
	
	/**
	 * For an unregistered name get returns null, so this throws NullPointerException.
	 */
	public static void play(String filename) {
		get(filename).play();
	}
	
	public static void playAll() {
		Collection<SoundManager> collection = soundMap.values();
		Iterator<SoundManager> iterator = collection.iterator();
		while (iterator.hasNext()) {
			SoundManager obj = iterator.next();
			if (obj.isPlay) {
				// Volumes run 0..100 here and 0..1 in SoundPool.
				obj.streamId = sp.play(obj.sndId, obj.leftVol / 100, obj.rightVol / 100, 1, obj.isLoop ? -1 : 0, 1);
				obj.isPlay = false;
			}
			// This is handled after the play branch, so stop followed by play before playAll
			// starts the new stream and then stops it at once.
			if (obj.isStop) {
				sp.pause(obj.streamId);
				sp.stop(obj.streamId);
				obj.isStop = false;
			}
		}		
	}
	
	public static SoundManager add(int res, String filename) {
		SoundManager sm = soundMap.get(filename);
		if (sm == null) {
			sm = new SoundManager(sp.load(Global.view.getContext(), res, 1));
			soundMap.put(filename, sm);
		}
		return sm;
	}
	
	public static void release() {
		sp.release();
		soundMap.clear();
	}

}

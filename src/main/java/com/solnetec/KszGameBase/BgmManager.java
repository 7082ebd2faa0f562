/*
 * Plays one looping background track through a single MediaPlayer and crossfades between tracks
 * over repeated update() calls. play() only records the requested resource id and start offset and
 * arms FADEOUT. Each update() then moves the volume by 2: it fades out, releases the old player at
 * zero, creates the new one muted, ramps it up to targetVol and settles in PLAYING. Volumes are
 * percentages divided by 100 for MediaPlayer.
 */
package com.solnetec.KszGameBase;

import android.media.MediaPlayer;

public class BgmManager
{
	private MediaPlayer player;
	
	/**
	 * Starting in STOP makes every update() call stop() until play() is first called.
	 */
	private PLAY_STAT stat = PLAY_STAT.STOP;
	/**
	 * Raw resource id handed to MediaPlayer.create; in nextPlayBgm, 0 means no track is queued.
	 */
	private int currentPlayBgm = 0;
	private int nextPlayBgm = 0;
	private int vol = 100;
	private int targetVol = 100;
	private int targetSeek;
	
	static BgmManager instance = new BgmManager();
	public static BgmManager get() { return instance; }
	private BgmManager()
	{
	}
	public static void release()
	{
		instance.stop();
		// After release, get() returns null.
		instance = null;
	}

	public void play( int id) { play( id, 0); }
	public void play( int id, int start)
	{
		// Asking for the track already playing does nothing. A new id (or any id after stop())
		// only arms a fade-out; update() switches tracks once the volume passes zero.
		if( id != currentPlayBgm || player == null)
		{
			nextPlayBgm = id;
			stat = PLAY_STAT.FADEOUT;
			targetSeek = start;
		}
	}
	
	public void play( int id, boolean isStart)
	{
		play( id, 0);
	}

	/**
	 * アップデート
	 */
	public void update()
	{
		
		switch( stat)
		{
		case STOP:
			stop();
			break;
		case FADEOUT:// フェードアウト
			if( player != null) {
				// From 100, fifty calls reach exactly 0, and the 51st gives -2, which is clamped
				// before the switch.
				vol -= 2;
				if( vol < 0) { 
					vol = 0;
					stop();
					stat = PLAY_STAT.FADEIN;
				}
				// stop() above may have just nulled the player.
				if( player != null)
					player.setVolume( vol/100f, vol/100f);
			}else {
				stop();
				stat = PLAY_STAT.FADEIN;
			}
			

			break;
		case FADEIN:// フェードイン
			// A repeated FADEIN with nothing queued keeps replaying currentPlayBgm.
			if( nextPlayBgm != 0) {
				currentPlayBgm = nextPlayBgm;
				nextPlayBgm = 0;
			}
			if( player == null) {
				player = MediaPlayer.create(Global.view.getContext(), currentPlayBgm);
				player.setLooping( true);
				vol = 0;
				player.setVolume( vol/100f, vol/100f);
				player.seekTo( targetSeek);
				player.start();
			}
			
			//-----------------------------------
			// フェードイン
			vol += 2;
			// With targetVol 100, the ramp reaches 102 on the 51st call, is clamped to 100 and
			// stops.
			if( targetVol < vol) {
				vol = targetVol;
				stat = PLAY_STAT.PLAYING;
			}
			player.setVolume( vol/100f, vol/100f);
			break;
		case PLAYING:// 再生中
			break;
		}
	}

	public void stop()
	{
		if( player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
	
	///////////////////////////////////////////////////
	/**
	 * 音量セット
	 * @param vol
	 */
	public void setVolume( int vol) {
		// Only vol changes, not targetVol, so a fade in progress continues from this value toward
		// the same target.
		this.vol = vol;
		if( player != null)
			player.setVolume( vol/100f, vol/100f);
	}
	/**
	 * 音量ゲット
	 * @return
	 */
	public int getVolume() {
		return vol;
	}

	public void seek(int msec) {
		if( player != null)
			player.seekTo( msec);
	}
	/**
	 * 再生中のトラックの再生時間を取得する
	 * @return msec
	 */
	public int getDuration() {
		// Returns the current playback position, not the track length, and -1 when nothing is
		// loaded.
		return (player == null) ? -1 : player.getCurrentPosition();
	}
	public void forward(int msec) {
		// The seek is relative to the current position.
		if( player != null)
			player.seekTo( getDuration() + msec);
	}

	///////////////////////////////////////////////////
	//■内部クラス
	//////
	//■列挙
	/// BGM再生ステータス
	enum PLAY_STAT
	{
		STOP,
		FADEIN,
		PLAYING,
		FADEOUT
	};
}

/*
 * Base activity for a full-screen game with no title bar, where the hardware volume keys control
 * music. It mirrors pause and resume into Global.isRunning and into the GetKey instance when one
 * exists, and on destroy ends Global.view.
 */
package com.solnetec.KszGameBase;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

// 終了時にGlobal.viewを終了させ、一時停止/再開をGetKeyに伝える
public class GameActivity extends Activity
{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate( icicle);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must run before any content view is set, so subclasses should call super.onCreate
		// first.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setVolumeControlStream( AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Global.isRunning = false;
		Global.view.end();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		GetKey gk = GetKey.get();
		if( gk != null)
			gk.onResumu();
		Global.isRunning = true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		GetKey gk = GetKey.get();
		if( gk != null)
			gk.onPause();
		Global.isRunning = false;
	}
}

/*
 * Drives a GameView inside a GameActivity under Robolectric and checks its scene loop. The first
 * Counting scene hands over to the second on its third update, so the first must be ended once and
 * the second initialised once. The test sets the surface size to check the letterbox values in
 * Global, then starts the loop with surfaceCreated and measures the update rate over a second.
 * Finally it checks that pausing the activity stops updates and resuming starts them again. The
 * two scenes are static so the Game activity, which Robolectric builds, can reach them.
 */
package com.solnetec.KszGameBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

	/** 最初の Scene: 3 回目の update で次の Scene に切り替える */
	static class Counting implements Scene {
		final AtomicInteger inits = new AtomicInteger(), updates = new AtomicInteger(),
				renders = new AtomicInteger(), ends = new AtomicInteger();
		Scene next;

		public void init() {
			inits.incrementAndGet();
		}

		/**
		 * Returns next only on the third call and null otherwise, so the test expects exactly one
		 * scene switch.
		 */
		public Scene update() {
			return (updates.incrementAndGet() == 3) ? next : null;
		}

		public void render() {
			renders.incrementAndGet();
		}

		public void end() {
			ends.incrementAndGet();
		}
	}

	static Counting first = new Counting();
	static Counting second = new Counting();

	public static class Game extends GameActivity {
		GameView view;

		@Override
		public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			view = new GameView(this, first, 480, 800);
			setContentView(view);
		}
	}

	/**
	 * Polls every 50 ms for up to 100 tries (about five seconds) and then asserts, so a condition
	 * that never comes true fails the test instead of hanging it.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void gameViewRunsScenesAtTheFrameRateAndPausesWithTheActivity() throws Exception {
		first.next = second;
		// ループは毎フレーム BgmManager を進める: 前に鳴らした曲が再生できるように
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<Game> c = Robolectric.buildActivity(Game.class).setup();
		GameView view = c.get().view;
		SurfaceHolder holder = view.getHolder();
		// A 500x800 surface against the 480x800 game size: the height keeps the scale at 1, which
		// leaves 20 spare pixels of width, 10 on each side, and that is the offsetX asserted.
		view.surfaceChanged(holder, 0, 500, 800);
		// 3:5 のレターボックス
		assertEquals(480, Global.sw);
		assertEquals(800, Global.sh);
		assertEquals(10, Global.offsetX);
		view.surfaceCreated(holder);
		waitFor(() -> second.renders.get() > 0);
		assertEquals(1, first.inits.get());
		assertEquals(1, first.ends.get());
		assertEquals(1, second.inits.get());
		// 30 fps 以下
		long start = System.nanoTime();
		int before = second.updates.get();
		Thread.sleep(1000);
		int frames = second.updates.get() - before;
		// The upper bound allows 32 updates per measured second, a little slack over 30 fps; the
		// lower bound of 5 only shows that the loop is running.
		assertTrue(frames + " frames", frames > 5 && frames <= 32 * (System.nanoTime() - start) / 1e9);
		c.pause();
		// The first 700 ms lets the loop thread notice the pause before the count is read; the
		// next 700 ms must then add no updates.
		Thread.sleep(700);
		int paused = second.updates.get();
		Thread.sleep(700);
		assertEquals(paused, second.updates.get());
		c.resume();
		waitFor(() -> second.updates.get() > paused);
		// ループを止めると System.exit するので、一時停止で眠らせておく
		c.pause();
		ShadowLooper.idleMainLooper();
	}
}

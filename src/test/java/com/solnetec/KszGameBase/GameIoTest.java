/*
 * Robolectric tests for the game library's input and output. They cover touch slots and sensor
 * orientation in GetKey, sound effects in SoundManager with a recording SoundPool shadow,
 * background music fades in BgmManager, the int file behind SaveOption, and line and byte
 * TCPClient links to a loopback server. Each test sets the static state it depends on, such as the
 * Global offsets and screen size, before acting, and takes the activity from GameTestBase. State
 * is checked after explicit update calls, since the tests step the managers frame by frame.
 */
package com.solnetec.KszGameBase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.melrara.ComicViewerFree.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

public class GameIoTest extends GameTestBase {

	/**
	 * A touch event whose fingers are numbered from 0.
	 */
	static MotionEvent event(int action, float... xs) {
		return fingers(action, 0, xs);
	}

	/** Fingers firstId, firstId + 1, ... at xs. */
	static MotionEvent fingers(int action, int firstId, float... xs) {
		// Every finger sits at screen y 100; in the touch test that becomes logical y 50.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		long now = SystemClock.uptimeMillis();
		// The remaining obtain arguments are meta state 0, button state 0, x and y precision 1,
		// device 0, edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchSlotsGoPushHoldPullFreeInLogicalCoordinates() {
		// 960x1600 の画面に 480x800 の論理画面、左に 20 の余白
		Global.offsetX = 20;
		Global.offsetY = 0;
		Global.sw = 960;
		Global.sh = 1600;
		GetKey gk = GetKey.get(activity);
		gk.update();
		gk.onTouch(null, event(MotionEvent.ACTION_DOWN, 220));
		gk.update();
		assertEquals(GetKey.PUSH, gk.getTap());
		// Screen to logical halves after removing the offset: x (220 - 20) / 2 = 100, and y 100 /
		// 2 = 50.
		assertEquals(100, gk.getTapX());
		assertEquals(50, gk.getTapY());
		// Pointer index 1 goes in the action's index bits; the event lists both fingers, the new
		// one at screen x 420.
		gk.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 220, 420));
		gk.update();
		// Finger 0 is still down and has moved from PUSH to HOLD. Finger 1 is new and reads PUSH,
		// at logical x (420 - 20) / 2 = 200.
		assertEquals(GetKey.HOLD, gk.getTap(0));
		assertEquals(GetKey.PUSH, gk.getTap(1));
		assertEquals(200, GetKey.get(1).tx);
		gk.onTouch(null, event(MotionEvent.ACTION_MOVE, 260, 420));
		gk.update();
		// Finger 0 moved 40 screen pixels, from 220 to 260, which is a dx of 20 in logical units;
		// getMoveX is its logical x, (260 - 20) / 2 = 120.
		assertEquals(20, GetKey.get(0).dx);
		assertEquals(120, gk.getMoveX());
		gk.onTouch(null, event(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 260, 420));
		gk.update();
		assertEquals(GetKey.HOLD, gk.getTap(0));
		// Lifting finger 1 shows as PULL for one update while finger 0 stays HOLD.
		assertEquals(GetKey.PULL, gk.getTap(1));
		gk.onTouch(null, event(MotionEvent.ACTION_UP, 260));
		gk.update();
		assertEquals(GetKey.PULL, gk.getTap(0));
		gk.update();
		// One more update after PULL, with no touch, returns the slot to FREE.
		assertEquals(GetKey.FREE, gk.getTap(0));
		// 指 0, 1, 2 を置き、0 を離してから 2 を離すと、離れるのは枠 2
		gk.onTouch(null, event(MotionEvent.ACTION_DOWN, 220));
		gk.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 220, 420));
		gk.onTouch(null, event(MotionEvent.ACTION_POINTER_DOWN | 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 220, 420, 620));
		// ACTION_POINTER_UP with index 0 lifts finger 0 while fingers 1 and 2 stay down.
		gk.onTouch(null, event(MotionEvent.ACTION_POINTER_UP, 220, 420, 620));
		gk.update();
		// This event no longer carries finger 0, so its ids start at 1 and index 1 is finger 2.
		// Slot 2 going to PULL shows that the slot follows the pointer id, not the index.
		gk.onTouch(null, fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1, 420, 620));
		gk.update();
		assertEquals(GetKey.HOLD, gk.getTap(1));
		assertEquals(GetKey.PULL, gk.getTap(2));
		// The test expects 8 touch slots in all.
		assertEquals(8, gk.getKeyCnt());
	}

	@Test
	public void sensorsGiveTheOrientation() {
		GetKey gk = GetKey.get(activity);
		SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensors give the SensorManager something to list; onResumu must register gk
		// on them, and onPause at the end removes it.
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		shadowOf(sm).addSensor(acc);
		shadowOf(sm).addSensor(mag);
		gk.onResumu();
		assertTrue(shadowOf(sm).hasListener(gk));
		// 立てた端末: 重力が y 向き
		gk.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 9.81f, 0 })
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		// The magnetic reading is combined with the upright gravity above; the test expects a
		// pitch of -90 degrees and an X axis of 1.
		gk.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { 0, 20, -40 })
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		assertEquals(-90f, gk.getPitch(), 0);
		assertEquals(1f, gk.getAxisX(), 1e-3);
		gk.update();
		// After one update the test expects a delta of -9.81, the gravity value with its sign
		// turned.
		assertEquals(-9.81f, gk.getDeltaAccelX(), 1e-4);
		// 画面が 180 度回っていれば逆さに持った向き
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
		gk.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] { 0, 20, -40 })
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).build());
		// The same magnetic event now gives +90, so GetKey must apply the display rotation when
		// the event arrives.
		assertEquals(90f, gk.getPitch(), 0);
		gk.onPause();
		assertFalse(shadowOf(sm).hasListener(gk));
	}

	/** SoundPool that starts a stream of its own on each play and keeps the streams stopped. */
	@Implements(SoundPool.class)
	public static class StreamSoundPool extends ShadowSoundPool {
		/**
		 * Stream ids handed out start after 100 and grow by one per play; the field is static so
		 * the test can read the last one.
		 */
		static int streams = 100;
		/**
		 * Every stop call is recorded here instead of stopping anything.
		 */
		static final List<Integer> stopped = new ArrayList<Integer>();

		@Implementation(minSdk = 34)
		protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
			// The parent still records the playback, so wasResourcePlayed and getResourcePlaybacks
			// see it.
			super._play(soundId, left, right, priority, loop, rate, playerIId);
			return ++streams;
		}

		@Implementation
		protected void stop(int streamId) {
			stopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = StreamSoundPool.class)
	public void soundEffectsPlayOnPlayAllAndRelease() throws Exception {
		// Adding a name a second time returns the first SoundManager and ignores the new resource.
		SoundManager se = SoundManager.add(R.drawable.icon, "se");
		assertSame(se, SoundManager.add(R.drawable.star32, "se"));
		// Reflection reaches the private static SoundPool so its shadow can be queried.
		Field f = SoundManager.class.getDeclaredField("sp");
		f.setAccessible(true);
		SoundPool sp = (SoundPool) f.get(null);
		// play only queues the effect; nothing reaches the pool until playAll.
		SoundManager.play("se");
		assertFalse(shadowOf(sp).wasResourcePlayed(R.drawable.icon));
		SoundManager.playAll();
		assertTrue(shadowOf(sp).wasResourcePlayed(R.drawable.icon));
		shadowOf(sp).clearPlayed();
		SoundManager.playAll();
		// A second playAll plays nothing, so each playAll empties the queue.
		assertFalse(shadowOf(sp).wasResourcePlayed(R.drawable.icon));
		// 音量は 0..100 から 0..1 へ、ループと停止は play が始めた流れに
		se.play(50);
		SoundManager.playAll();
		se.play(true);
		SoundManager.playAll();
		se.stop();
		SoundManager.playAll();
		List<ShadowSoundPool.Playback> plays = shadowOf(sp).getResourcePlaybacks(R.drawable.icon);
		// play(50) gave left volume 0.5, and play(true) gave loop -1, which in SoundPool repeats
		// without end.
		assertEquals(0.5f, plays.get(0).leftVolume, 0);
		assertEquals(-1, plays.get(1).loop);
		// stop reaches exactly one stream: the id the shadow returned for the last play, the
		// looping one.
		assertEquals(List.of(StreamSoundPool.streams), StreamSoundPool.stopped);
		SoundManager.release();
		// release also forgets the registered names.
		assertNull(SoundManager.get("se"));
	}

	@Test
	public void bgmFadesOutAndInAndSeeks() throws Exception {
		// Every file the shadow player opens reports a length of 60000 ms and prepares with no
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		BgmManager bgm = BgmManager.get();
		// The 1500 given here is the position that getDuration later reports.
		bgm.play(R.drawable.icon, 1500);
		bgm.update();
		bgm.update();
		// After two updates the fade-in volume is 2, and 60 more updates bring it up to its top of
		// 100.
		assertEquals(2, bgm.getVolume());
		// Runs the work posted to the main looper, so the shadow player finishes preparing or
		// seeking before the position is read.
		ShadowLooper.idleMainLooper();
		assertEquals(1500, bgm.getDuration());
		for (int i = 0; i < 60; i++) {
			bgm.update();
		}
		assertEquals(100, bgm.getVolume());
		bgm.seek(3000);
		ShadowLooper.idleMainLooper();
		bgm.forward(500);
		ShadowLooper.idleMainLooper();
		// A seek to 3000 followed by forward 500 leaves the position at 3500.
		assertEquals(3500, bgm.getDuration());
		bgm.play(R.drawable.star32);
		for (int i = 0; i < 10; i++) {
			bgm.update();
		}
		// The current song fades out first: from 100 down to 80 in 10 updates, 2 per update. The
		// 42 updates below carry it to 0 and start the new song.
		assertEquals(80, bgm.getVolume());
		for (int i = 0; i < 42; i++) {
			bgm.update();
		}
		// 新しい曲が頭から
		assertEquals(2, bgm.getVolume());
		ShadowLooper.idleMainLooper();
		assertEquals(0, bgm.getDuration());
		// 音量は鳴っている曲へすぐ届く
		bgm.setVolume(40);
		Field f = BgmManager.class.getDeclaredField("player");
		f.setAccessible(true);
		// setVolume 40 reaches the playing player as 40 / 100 = 0.4.
		assertEquals(0.4f, shadowOf((MediaPlayer) f.get(bgm)).getLeftVolume(), 1e-6);
		for (int i = 0; i < 40; i++) {
			bgm.update();
		}
		bgm.stop();
		// After stop, getDuration reports -1.
		assertEquals(-1, bgm.getDuration());
		// 止めた曲ももう一度フェードインで鳴る
		bgm.play(R.drawable.star32);
		bgm.update();
		bgm.update();
		assertEquals(2, bgm.getVolume());
		ShadowLooper.idleMainLooper();
		assertEquals(0, bgm.getDuration());
	}

	/**
	 * A SaveOption named "options" holding 3 ints; the test expects init's values when no file
	 * exists yet.
	 */
	static class Options extends SaveOption {
		Options() {
			super("options", 3);
		}

		public void init() {
			setData(0, 7);
		}
	}

	@Test
	public void saveOptionKeepsItsIntsInTheAppFiles() throws Exception {
		activity.deleteFile("options");
		Options o = new Options();
		assertEquals(7, o.getData(0));
		o.setData(1, 42);
		o.setData(5, 1);
		// Index 5 is beyond the 3 slots: the set is dropped and the get returns -1.
		assertEquals(-1, o.getData(5));
		// 他のアプリに読ませないので、新しい端末でも保存できる
		activity.getApplicationInfo().targetSdkVersion = 34;
		o.save();
		// Three ints of 4 bytes each make a 12-byte file.
		assertEquals(12, activity.getFileStreamPath("options").length());
		Options again = new Options();
		assertEquals(42, again.getData(1));
		assertEquals(7, again.getData(0));
	}

	@Test
	public void tcpClientReadsLinesAndBytesAndReportsTheClose() throws Exception {
		final BlockingQueue<Object> got = new LinkedBlockingQueue<Object>();
		// Port 0 lets the system pick a free port, and the loopback address keeps the connection
		// on this machine.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			TCPClient lines = new TCPClient("127.0.0.1", server.getLocalPort(), new TCPClientListener() {
				public void receiveString(String str, TCPClient cl) {
					got.add(str);
				}

				public void closeConnection(TCPClient cl) {
					got.add("closed");
				}
			});
			// accept waits for the client built above to connect.
			try (Socket peer = server.accept()) {
				lines.send("hello");
				// readLine gets "hello" back while the peer is still open, so send must end the
				// text with a line break.
				assertEquals("hello", new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());
				peer.getOutputStream().write("a\nb\n".getBytes());
				// Listener calls arrive on another thread, so the test waits up to 5 s on the
				// queue for each one.
				assertEquals("a", got.poll(5, TimeUnit.SECONDS));
				assertEquals("b", got.poll(5, TimeUnit.SECONDS));
			}
			// 行モードも相手が閉じると closeConnection
			assertEquals("closed", got.poll(5, TimeUnit.SECONDS));
			// The client socket ends up closed after the peer closes.
			assertTrue(lines.retSocket().isClosed());
			TCPClient bytes = new TCPClient("127.0.0.1", server.getLocalPort(), new TCPClientByteListener() {
				public void receiveByte(byte[] data, TCPClient cl) {
					got.add(data);
				}

				public void closeConnection(TCPClient cl) {
					got.add("closed");
				}
			});
			try (Socket peer = server.accept()) {
				// sendByte sends only the first 2 bytes of the array.
				bytes.sendByte(new byte[] { 1, 2, 3 }, 2);
				byte[] in = new byte[2];
				assertEquals(2, peer.getInputStream().read(in));
				assertArrayEquals(new byte[] { 1, 2 }, in);
				OutputStream out = peer.getOutputStream();
				out.write(new byte[] { 9, 8 });
				out.flush();
				// The test expects one two-byte write to arrive as a single two-byte array.
				assertArrayEquals(new byte[] { 9, 8 }, (byte[]) got.poll(5, TimeUnit.SECONDS));
			}
			// 相手が閉じると closeConnection
			assertEquals("closed", got.poll(5, TimeUnit.SECONDS));
			assertTrue(bytes.retSocket().isClosed());
		}
	}
}

/*
 * Tests page navigation in ComicViewerAct. Taps, the menu's jump items and the back key move
 * nIndex; the seek bar shows a thumbnail overlay; the detail overlay shows over the page. Panning,
 * inertial flinging and pinch zoom are read from the image matrix. Pages are small PNGs written
 * into /sdcard folders or zips by the AppTestBase helpers. OverLayView is found among the content
 * view's children, and its page label is captured by drawing it onto a canvas that keeps text
 * starting with "page".
 */
package jp.melrara.ComicViewerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class NavigationTest extends AppTestBase {

	static File pages(String name, int count) throws Exception {
		File d = dir(name);
		for (int i = 0; i < count; i++) {
			// Page i is black with red i*20, so page 3 is 0xFF3C0000; red stays within 0..255 only
			// while i is at most 12.
			write(new File(d, String.format("%02d.png", i)), png(60, 40, 0xFF000000 | (i * 20 << 16)));
		}
		return d;
	}

	static void back(ComicViewerAct act) {
		// Sends a full press, down then up, and then idles so any page change or dialog it posts
		// is done.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	static OverLayView overlay(ComicViewerAct act) {
		ViewGroup content = act.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof OverLayView) {
				return (OverLayView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no overlay");
	}

	/** The page label that the overlay draws. */
	static String pageLabel(OverLayView overlay) {
		// drawText is overridden to collect strings starting with "page" instead of painting them,
		// while all other drawing still reaches the bitmap.
		StringBuilder label = new StringBuilder();
		overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(),
				Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.startsWith("page")) {
					label.append(text);
				}
			}
		});
		return label.toString();
	}

	@Test
	public void tapBackAndMenuTurnPagesThenTheNextFileIsOffered() throws Exception {
		File d = pages("turn/a", 12);
		pages("turn/b", 1);
		ComicViewerAct act = start();
		choose(new File(d, "00.png"));
		tap(act);
		assertEquals(1, act.nIndex);
		// Menu item 0 jumps ahead by 10 (from 1 to 11) and item 1 jumps back by 10 (from 11 to 1).
		menu(act, R.string.Menu);
		shadowOf(alert()).clickOnItem(0);
		assertEquals(11, act.nIndex);
		menu(act, R.string.Menu);
		shadowOf(alert()).clickOnItem(1);
		assertEquals(1, act.nIndex);
		back(act);
		back(act);
		assertEquals(0, act.nIndex);
		// 10 戻ると 0 未満になるときは動かない
		menu(act, R.string.Menu);
		shadowOf(alert()).clickOnItem(1);
		assertEquals(0, act.nIndex);
		// index 10 からはちょうど 0 へ戻る
		menu(act, R.string.Menu);
		shadowOf(alert()).clickOnItem(0);
		menu(act, R.string.Menu);
		shadowOf(alert()).clickOnItem(1);
		assertEquals(0, act.nIndex);
		// Index 11 is the last of 12 pages, so the next tap runs past the end and offers the next
		// folder, b.
		act.nIndex = 11;
		tap(act);
		assertEquals("Next file : b", shadowOf(alert()).getTitle().toString());
		ok(alert());
		// b holds a single page, so after it opens _nImageCount is 1.
		assertEquals(1, act._nImageCount);
	}

	@Test
	public void seekBarShowsThumbnailAndOpensThePage() throws Exception {
		File z = zip(new File(dir("seek"), "s.zip"), "1.png", png(60, 40, RED), "2.png",
				png(60, 40, GREEN), "3.png", png(60, 40, BLUE), "4.png", png(60, 40, YELLOW));
		ComicViewerAct act = start();
		choose(z);
		SeekBar bar = act.findViewById(R.id.seekBar1);
		assertEquals(View.GONE, bar.getVisibility());
		int h = act.imageView.getHeight();
		// A touch 2 px above the view's bottom edge brings up the seek bar instead of turning the
		// page.
		touch(act, MotionEvent.ACTION_DOWN, 20, h - 2);
		touch(act, MotionEvent.ACTION_UP, 20, h - 2);
		assertEquals(View.VISIBLE, bar.getVisibility());
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		// 右から左: progress 1 は 4 枚中の 3 枚目 (index 2)
		l.onProgressChanged(bar, 1, true);
		OverLayView overlay = overlay(act);
		assertTrue(overlay.isEnabled());
		Bitmap shot = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(shot));
		// While the knob is held, the overlay's centre shows the thumbnail of the page under it
		// (blue, page 3) before that page is opened.
		assertTrue(near(BLUE, shot.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2)));
		assertEquals("page : 3/4", pageLabel(overlay));
		l.onStopTrackingTouch(bar);
		// Only releasing the bar opens the page: nIndex becomes 2, the main view turns blue and
		// the overlay is disabled.
		assertEquals(2, act.nIndex);
		assertTrue(near(BLUE, colourAt(act, 30, 20)));
		assertFalse(overlay.isEnabled());
		// 1 ページ 1 目盛り: ノブは表示中のページに立つ
		touch(act, MotionEvent.ACTION_DOWN, 20, h - 2);
		touch(act, MotionEvent.ACTION_UP, 20, h - 2);
		// Four pages give a max of 3, and right to left puts index 2 at progress 3 - 2 = 1.
		assertEquals(3, bar.getMax());
		assertEquals(1, bar.getProgress());
		// ノブに触れて動かさずに離すと、そのページを示してそのまま
		l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bar);
		assertEquals("page : 3/4", pageLabel(overlay));
		l.onStopTrackingTouch(bar);
		assertEquals(2, act.nIndex);
	}

	@Test
	public void detailShowsOverThePageAndBackHidesIt() throws Exception {
		File d = pages("detail", 3);
		ComicViewerAct act = start();
		choose(new File(d, "00.png"));
		tap(act);
		menu(act, R.string.Menu);
		// Menu item 3 opens the detail overlay on the page left by the tap (2 of 3); back must
		// close it without also turning the page.
		shadowOf(alert()).clickOnItem(3);
		assertTrue(overlay(act).isEnabled());
		assertEquals("page : 2/3", pageLabel(overlay(act)));
		back(act);
		assertFalse(overlay(act).isEnabled());
		assertEquals(1, act.nIndex);
	}

	/**
	 * Builds a two-pointer event with pointer ids 0 and 1 at x0 and x1, both at y 100.
	 */
	static MotionEvent twoFingers(int action, float x0, float x1) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(),
				new MotionEvent.PointerCoords() };
		coords[0].x = x0;
		coords[1].x = x1;
		coords[0].y = coords[1].y = 100;
		long now = SystemClock.uptimeMillis();
		// Both precisions are 1; meta state, buttons, device, edge flags, source and flags are 0.
		return MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static float[] values(ComicViewerAct act) {
		float[] v = new float[9];
		act.imageView.getImageMatrix().getValues(v);
		return v;
	}

	/**
	 * Drags 40 px right with the inertial preference set as given, then lets two seconds of
	 * main-looper time pass; returns how far the page moved after release, which is 0 if the fling
	 * stops at once.
	 */
	static float flingDrift(boolean inertial) throws Exception {
		File d = pages("fling" + inertial, 2);
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putBoolean("inertial", inertial).commit();
		ComicViewerAct act = start();
		choose(new File(d, "00.png"));
		touch(act, MotionEvent.ACTION_DOWN, 20, 20);
		touch(act, MotionEvent.ACTION_MOVE, 60, 20);
		touch(act, MotionEvent.ACTION_UP, 60, 20);
		float released = values(act)[Matrix.MTRANS_X];
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return values(act)[Matrix.MTRANS_X] - released;
	}

	@Test
	public void panFlingAndPinchMoveThePage() throws Exception {
		File d = pages("pan", 2);
		ComicViewerAct act = start();
		choose(new File(d, "00.png"));
		touch(act, MotionEvent.ACTION_DOWN, 20, 20);
		touch(act, MotionEvent.ACTION_MOVE, 50, 20);
		// The move from x 20 to 50 shifts the matrix by exactly the 30 px dragged.
		assertEquals(30f, values(act)[Matrix.MTRANS_X], 0.01f);
		touch(act, MotionEvent.ACTION_UP, 50, 20);
		// 慣性: 離した後も動き続ける
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// More than 31 rather than 30, so the page must have kept moving by over a pixel after
		// release.
		assertTrue(values(act)[Matrix.MTRANS_X] > 31);
		touch(act, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at pointer index 1, which is encoded in the action's
		// pointer-index bits, 40 px from the first.
		act.imageView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 140));
		act.imageView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80, 160));
		// The fingers move from 40 px apart (100 and 140) to 80 px apart (80 and 160), which
		// doubles the distance, so the scale is 2.
		assertEquals(2f, values(act)[Matrix.MSCALE_X], 0.01f);
		// Pinching and panning must leave the viewer on the first page.
		assertEquals(0, act.nIndex);
	}

	@Test
	public void flingStopsAtOnceWithoutInertia() throws Exception {
		// With inertia off, the page must not move at all after the finger is lifted.
		assertEquals(0f, flingDrift(false), 0.01f);
	}
}

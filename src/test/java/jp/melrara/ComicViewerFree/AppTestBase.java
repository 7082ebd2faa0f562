/*
 * Shared helpers for the comic viewer tests under Robolectric. Fixtures are PNG pages, folders and
 * zips written under /sdcard/cvtest. start launches ComicViewerAct, and choose walks its
 * file-chooser dialog down to a file. The other helpers press dialog buttons, send touches and
 * menu picks, and read back pixels of the page shown. Most helpers that act on the UI end by
 * idling the main looper, so posted work and dialogs are in place before the next step; waitFor
 * also keeps idling while background loading catches up.
 */
package jp.melrara.ComicViewerFree;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the app's tests: comics on /sdcard, the device folders, and what a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final File SDCARD = new File("/sdcard");
	static final File TEMP = new File("/data/data/jp.melrara.ComicViewerFree");
	/**
	 * Opaque ARGB fills for test pages, compared with near rather than equality after decoding.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;

	@Before
	public void makeDeviceFolders() {
		SDCARD.mkdirs();
		TEMP.mkdirs();
	}

	/** A new empty folder /sdcard/cvtest/name. */
	static File dir(String name) {
		File d = new File(SDCARD, "cvtest/" + name);
		// Clearing first means a name reused by another test or an earlier run starts empty.
		deleteAll(d);
		d.mkdirs();
		return d;
	}

	/**
	 * Depth-first, so a folder is emptied before its own delete; for a plain or missing file
	 * listFiles is null and only the delete runs.
	 */
	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	static byte[] png(int w, int h, int colour) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(colour);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect and the page decodes back to the
		// same colour.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static File write(File f, byte[] data) throws Exception {
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** A zip of the given entries: name, bytes, name, bytes... (bytes null for a folder). */
	static File zip(File f, Object... entries) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			// Entries are read in name and body pairs, so entries must have even length; a null
			// body writes an entry with no data.
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry((String) entries[i]));
				if (entries[i + 1] != null) {
					out.write((byte[]) entries[i + 1]);
				}
				out.closeEntry();
			}
		}
		return f;
	}

	/** The shipped zip of zips: 01_日本.zip (red, green), 02.zip (blue), 03.zip (yellow, password "secret"). */
	static File nested(File d) throws Exception {
		File f = new File(d, "nested.zip");
		try (InputStream in = AppTestBase.class.getResourceAsStream("/comics/nested.zip")) {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return f;
	}

	static ComicViewerAct start() {
		ComicViewerAct act = Robolectric.buildActivity(ComicViewerAct.class).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	/** Picks target in the file chooser, opening each folder from /sdcard down. */
	static void choose(File target) {
		// The path below /sdcard, split by folder: /sdcard/cvtest/bm/add/nested.zip gives cvtest,
		// bm, add and nested.zip, each clicked in turn in the latest dialog, which is looked up
		// again after every click.
		String rel = target.getAbsolutePath().substring(SDCARD.getPath().length() + 1);
		for (String name : rel.split("/")) {
			ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.FileList_ListView);
			// Lays out the rows so getChildAt can return them for matching.
			shadowOf(list).populateItems();
			int pos = -1;
			// There is no break, so if a name is listed twice the last row wins; a name that is
			// not listed fails the assertion below.
			for (int i = 0; i < list.getCount(); i++) {
				TextView text = list.getChildAt(i).findViewById(R.id.txtFileListName);
				if (name.equals(text.getText().toString())) {
					pos = i;
				}
			}
			assertTrue(name + " listed", pos >= 0);
			shadowOf(list).performItemClick(pos);
			ShadowLooper.idleMainLooper();
		}
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types password into the prompt that is showing and presses OK. */
	static void answerPassword(String password) {
		((android.widget.EditText) shadowOf(alert()).getView()).setText(password);
		ok(alert());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms (about ten seconds), idling the main looper before each check
		// so results posted from background work are delivered.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Waits until a dialog other than prev is the latest one. */
	static Dialog nextDialog(Dialog prev) throws InterruptedException {
		// Compares by identity, so it waits for a new dialog object even if it looks the same as
		// prev.
		waitFor(() -> ShadowDialog.getLatestDialog() != prev);
		return ShadowDialog.getLatestDialog();
	}

	static Bitmap shown(ComicViewerAct act) {
		return ((BitmapDrawable) act.imageView.getDrawable()).getBitmap();
	}

	static boolean near(int expected, int actual) {
		// Each RGB channel may differ by up to 15 and alpha is ignored, so small colour
		// differences still count as a match.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 16
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 16
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
	}

	/** The colour at x, y of the page shown. */
	static int colourAt(ComicViewerAct act, int x, int y) {
		return shown(act).getPixel(x, y);
	}

	static void touch(ComicViewerAct act, int action, float x, float y) {
		touch(act.imageView, action, x, y);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Picks the options menu's item titled by titleRes. */
	static void menu(ComicViewerAct act, int titleRes) {
		// A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, and the item is
		// matched by its displayed title before it is passed to onMenuItemSelected.
		RoboMenu m = new RoboMenu(act);
		act.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (act.getString(titleRes).equals(m.getItem(i).getTitle().toString())) {
				act.onMenuItemSelected(0, m.getItem(i));
			}
		}
		ShadowLooper.idleMainLooper();
	}

	static void tap(ComicViewerAct act) {
		// Down and up at the same point near the top-left corner with no move between them, so the
		// viewer sees a tap rather than a drag.
		touch(act, MotionEvent.ACTION_DOWN, 20, 20);
		touch(act, MotionEvent.ACTION_UP, 20, 20);
		ShadowLooper.idleMainLooper();
	}
}

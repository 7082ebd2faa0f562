/*
 * Checks how the settings screen and stored settings change ComicViewerAct: orientation and full
 * screen after returning from Pref, page resizing, unsharp correction, reopening the last file at
 * its page, and recovery from a bad saved state. Settings are committed straight into the default
 * SharedPreferences before a fresh activity is built, so each case starts from what it wrote.
 */
package jp.melrara.ComicViewerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsTest extends AppTestBase {

	/**
	 * Pref's defaults appear here once it is set up, so this is the same store Pref and the
	 * activity read and write.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void settingsScreenChangesApplyOnReturn() throws Exception {
		ComicViewerAct act = start();
		menu(act, R.string.Preference);
		// The menu item starts Pref for a result. The result is delivered by hand, and the
		// activity applies the new settings on that return even with RESULT_CANCELED.
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Pref.class.getName(), intent.getComponent().getClassName());
		Pref pref = Robolectric.buildActivity(Pref.class, intent).setup().get();
		ListPreference orientation = (ListPreference) pref.findPreference("list_orientation");
		// Defaults in place after Pref's setup: orientation 0, read size 600 and correction on.
		assertEquals("0", orientation.getValue());
		assertEquals("600", prefs().getString("readsize", null));
		assertTrue(prefs().getBoolean("isCorrect", false));
		orientation.setValue("1");
		((CheckBoxPreference) pref.findPreference("isFullScreen")).setChecked(true);
		pref.finish();
		shadowOf(act).receiveResult(intent, Activity.RESULT_CANCELED, null);
		// List value 1 gives landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
		assertTrue((act.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void filterResizesArchivePagesToTheReadSize() throws Exception {
		File z = zip(new File(dir("filter"), "f.zip"), "1.png", png(300, 450, RED));
		// With filter type 1 and read size 150, the 300x450 page is scaled by a third to 100x150
		// and stored as page0.png in TEMP. The bitmap shown is 75 pixels high.
		prefs().edit().putString("list_filtertype", "1").putString("readsize", "150").commit();
		ComicViewerAct act = start();
		choose(z);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(TEMP, "page0.png").getPath(), o);
		assertEquals(100, o.outWidth);
		assertEquals(150, o.outHeight);
		assertEquals(75, shown(act).getHeight());
	}

	/**
	 * A 60x40 PNG that is grey 100 for x below 30 and grey 150 from x=30 on, giving one vertical
	 * edge to probe at x=30.
	 */
	static byte[] edge() throws Exception {
		Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(100, 100, 100));
		Paint p = new Paint();
		p.setColor(Color.rgb(150, 150, 150));
		new Canvas(bmp).drawRect(30, 0, 60, 40, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void imageCorrectionSharpensShownPagesOnlyWhenOn() throws Exception {
		File d = dir("correct");
		write(new File(d, "1.png"), edge());
		ComicViewerAct act = start();
		choose(new File(d, "1.png"));
		// アンシャープマスク: 境目の明るい側が持ち上がる
		assertTrue(Color.red(colourAt(act, 30, 20)) > 155);
		// With correction off, a fresh activity reopens the same page unchanged, so x=30 reads
		// exactly 150, against more than 155 when sharpened.
		prefs().edit().putBoolean("isCorrect", false).commit();
		ComicViewerAct plain = Robolectric.buildActivity(ComicViewerAct.class).setup().get();
		assertEquals(150, Color.red(colourAt(plain, 30, 20)));
	}

	@Test
	public void nextStartResumesTheLastFileAtItsPage() throws Exception {
		File z = zip(new File(dir("resume"), "r.zip"), "1.png", png(60, 40, RED), "2.png",
				png(60, 40, GREEN), "3.png", png(60, 40, BLUE));
		ComicViewerAct act = start();
		choose(z);
		// One tap moves to the second page. After finish, a new activity reopens r.zip at index 1
		// and shows green.
		tap(act);
		act.finish();
		ComicViewerAct again = Robolectric.buildActivity(ComicViewerAct.class).setup().get();
		assertEquals(1, again.nIndex);
		assertTrue(near(GREEN, colourAt(again, 30, 20)));
	}

	@Test
	public void failingSavedStateOffersToClearTheSettings() throws Exception {
		File d = dir("broken");
		write(new File(d, "1.png"), png(60, 40, RED));
		// 保存されたページが最後の画像を越えていても、落ちずに何も出さない
		prefs().edit().putString("file", d.getPath()).putInt("page", 1).commit();
		start();
		assertNull(alert());
		// 保存されたページが壊れている
		prefs().edit().putInt("page", -1).commit();
		ComicViewerAct act = start();
		// A page of -1 makes the restore fail. The error alert's OK clears the saved file path.
		assertEquals(act.getString(R.string.error_message), shadowOf(alert()).getMessage().toString());
		ok(alert());
		assertNull(prefs().getString("file", null));
	}

	@Test
	public void finishFromTheMenu() {
		ComicViewerAct act = start();
		menu(act, R.string.Finish);
		assertTrue(act.isFinishing());
	}
}

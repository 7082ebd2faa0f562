/*
 * Finds the activity class from the package manager's launch intent instead of naming it, so the
 * picture follows whatever the manifest declares; the launcher.png system property can change
 * where it is written.
 */
package jp.melrara.ComicViewerFree;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the Android host's part under Robolectric. It makes the device folders the app
 * hard-codes, starts the manifest's LAUNCHER activity, runs its main looper and saves a picture
 * of the top window (the activity, or the dialog over it) as target/launcher.png.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() throws Exception {
		new File("/sdcard").mkdirs();
		new File("/data/data/jp.melrara.ComicViewerFree").mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		// With no launcher entry the intent would be null and getComponent would throw.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();

		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog that was shown and then dismissed stays the latest but is not showing, so the
		// activity is drawn instead.
		View top = (dialog != null && dialog.isShowing()) ? dialog.getWindow().getDecorView()
				: activity.getWindow().getDecorView();
		// Math.max(1, ...) keeps the size valid for createBitmap when the view has not been laid
		// out and is 0 wide or high.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()),
				Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bmp));
		File png = new File(System.getProperty("launcher.png", "target/launcher.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launcher: " + cls.getName() + " -> " + png.getAbsolutePath());
	}
}

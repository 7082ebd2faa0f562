/*
 * Drives ComicViewerAct from start to finish through AppTestBase's helpers. Each test makes image
 * files, folders or zip archives, starts the activity and picks a file in the chooser dialog. It
 * then checks page order, spread layout and pixel colours, tapping to turn pages. Dialogs are read
 * back through Robolectric shadows, so titles, messages and list items are checked as the activity
 * shows them.
 */
package jp.melrara.ComicViewerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ReadingTest extends AppTestBase {

	@Test
	public void firstStartOpensTheChooserAtSdcard() {
		start();
		TextView path = ShadowDialog.getLatestDialog().findViewById(R.id.FileListCurrentPath_TextView);
		assertTrue(path.getText().toString().startsWith("/sdcard"));
	}

	@Test
	public void folderPagesComeInPathOrderAsSpreads() throws Exception {
		File d = dir("folder");
		write(new File(d, "p3.png"), png(60, 40, BLUE));
		write(new File(d, "p1.png"), png(40, 60, RED));
		write(new File(d, "p4.png"), png(40, 60, YELLOW));
		write(new File(d, "p2.png"), png(40, 60, GREEN));
		ComicViewerAct act = start();
		choose(new File(d, "p3.png"));
		// 二枚とも縦長: 次のページが左、今のページが右
		assertEquals(80, shown(act).getWidth());
		assertTrue(near(GREEN, colourAt(act, 10, 30)));
		assertTrue(near(RED, colourAt(act, 70, 30)));
		tap(act);
		// p3 is landscape (60x40), so it is shown alone, not paired. p4, the last page, is
		// likewise shown alone at 40 pixels.
		assertEquals(60, shown(act).getWidth());
		assertTrue(near(BLUE, colourAt(act, 30, 20)));
		tap(act);
		assertEquals(40, shown(act).getWidth());
		assertTrue(near(YELLOW, colourAt(act, 20, 30)));
	}

	@Test
	public void zipPagesComeInEntryNameOrder() throws Exception {
		// The text entry and the folder entry with null data are skipped, so three pages remain.
		// Their order follows full entry names: 01.png, b/02.png, c.png.
		File z = zip(new File(dir("zip"), "book.zip"), "c.png", png(60, 40, BLUE),
				"readme.txt", "x".getBytes(), "b/", null, "b/02.png", png(60, 40, GREEN),
				"01.png", png(60, 40, RED));
		ComicViewerAct act = start();
		choose(z);
		assertEquals(3, act._nImageCount);
		assertTrue(near(RED, colourAt(act, 30, 20)));
		tap(act);
		assertTrue(near(GREEN, colourAt(act, 30, 20)));
		tap(act);
		assertTrue(near(BLUE, colourAt(act, 30, 20)));
	}

	@Test
	public void zipOfZipsOffersInnerArchivesThenTheNext() throws Exception {
		File z = nested(dir("nested"));
		ComicViewerAct act = start();
		choose(z);
		AlertDialog select = alert();
		CharSequence[] items = shadowOf(select).getItems();
		assertEquals(3, items.length);
		// Shift_JIS の名前
		assertEquals("01_日本.zip", items[0].toString());
		shadowOf(select).clickOnItem(0);
		// The condition is polled rather than asserted once, since the page appears only after the
		// chosen inner archive has been opened.
		waitFor(() -> act.imageView.getDrawable() != null && near(RED, colourAt(act, 30, 20)));
		tap(act);
		assertTrue(near(GREEN, colourAt(act, 30, 20)));
		// Turning past the last page of the first inner archive offers the next one by name.
		// Accepting it shows its first page in blue.
		tap(act);
		AlertDialog next = alert();
		assertEquals("Next file : 02.zip", shadowOf(next).getTitle().toString());
		ok(next);
		waitFor(() -> near(BLUE, colourAt(act, 30, 20)));
	}

	@Test
	public void passwordArchiveAsksUntilThePasswordFits() throws Exception {
		File z = nested(dir("password"));
		ComicViewerAct act = start();
		choose(z);
		// Item 2 is the password-protected archive. Each wrong answer brings up a fresh prompt
		// with the same message, until "secret" opens it on the yellow page.
		shadowOf(alert()).clickOnItem(2);
		Dialog prompt = nextDialog(alert());
		assertEquals(act.getString(R.string.setpassword), shadowOf(alert()).getMessage().toString());
		answerPassword("wrong");
		Dialog again = nextDialog(prompt);
		assertEquals(act.getString(R.string.setpassword), shadowOf(alert()).getMessage().toString());
		answerPassword("secret");
		waitFor(() -> act.imageView.getDrawable() != null && near(YELLOW, colourAt(act, 30, 20)));
		// 最後の書庫の最後のページ
		tap(act);
		// On the last page of the last inner archive, a tap gives the LastPage alert instead of a
		// next-file offer, and that alert is not the leftover prompt.
		assertEquals(act.getString(R.string.LastPage), shadowOf(alert()).getTitle().toString());
		assertNotSame(again, alert());
	}
}

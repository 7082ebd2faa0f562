/*
 * Tests bookmarks against the bookmark database directly. Rows are inserted through DatabaseHelper
 * with the password encrypted by Crypt under KEY. BookmarkAct is built from the intent that
 * ComicViewerAct starts for it, and its result is handed back with receiveResult so the viewer
 * opens the chosen comic. The tests cover adding a bookmark from inside a nested zip, opening and
 * closing folders and opening bookmarks, including one whose inner file is gone, and deleting
 * through a long press.
 */
package jp.melrara.ComicViewerFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import jp.melrara.common.BaseTreeAdapter.TreeEntry;
import jp.melrara.common.Crypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class BookmarkTest extends AppTestBase {
	static final String KEY = "CRYPT_KEY_PLACEHOLDER";

	/**
	 * Opens the database again through a new helper on each call, so tests never hold a handle
	 * between steps.
	 */
	static SQLiteDatabase db() {
		return new DatabaseHelper(RuntimeEnvironment.getApplication(), "bookmarks", 1).getWritableDatabase();
	}

	/**
	 * isFolder is 1 for a folder row and 0 for a comic, and parent -1 puts the row at the top
	 * level; orientation is always stored as "2", and the password is encrypted even when empty.
	 * Returns the id that insert gives the row.
	 */
	static long insert(String title, int isFolder, long parent, String file, int page, String inner,
			String innerParent, String password) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("title", title);
		cv.put("isFolder", isFolder);
		cv.put("parent_id", parent);
		cv.put("file", file);
		cv.put("page", page);
		cv.put("orientation", "2");
		cv.put("innerpath", inner);
		cv.put("innerparent", innerParent);
		cv.put("password", Crypt.encrypt(KEY, password));
		return db().insert("Bookmarks", "", cv);
	}

	static ListView list(BookmarkAct act) {
		ListView list = act.findViewById(R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	/** A real long press on a row: down, held past the long-press timeout, up. */
	static void longPress(ListView list, int pos) {
		View row = list.getChildAt(pos);
		// Five pixels in from the row's left edge and halfway down it, in the list's coordinates.
		float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// Advancing the looper clock 200 ms past the long-press timeout lets the long-press check
		// run while the finger is still down.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		touch(list, MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addBookmarkStoresTheInnerArchiveAndItsPassword() throws Exception {
		File z = nested(dir("bm/add"));
		ComicViewerAct act = start();
		choose(z);
		// Item 2 of the archive's entry list is 03.zip, the password-protected one.
		shadowOf(alert()).clickOnItem(2);
		nextDialog(alert());
		answerPassword("secret");
		waitFor(() -> act.imageView.getDrawable() != null);
		menu(act, R.string.MarkBookmark);
		EditText folder = alert().findViewById(R.id.autoCompleteTextView1);
		EditText title = alert().findViewById(R.id.editTitle);
		// The defaults come from the outer zip's name for the folder and the inner zip's name for
		// the title, both without the extension.
		assertEquals("nested", folder.getText().toString());
		assertEquals("03", title.getText().toString());
		ok(alert());
		Cursor c = db().rawQuery("select * from Bookmarks where isFolder = 0", null);
		assertTrue(c.moveToFirst());
		assertEquals("03.zip", c.getString(c.getColumnIndex("innerpath")));
		assertEquals(z.getPath(), c.getString(c.getColumnIndex("innerparent")));
		assertEquals("secret", Crypt.decrypt(KEY, c.getBlob(c.getColumnIndex("password"))));
		Cursor f = db().rawQuery("select _id from Bookmarks where isFolder = 1 and title = ?",
				new String[] { "nested" });
		assertTrue(f.moveToFirst());
		// The comic row's parent_id must equal the _id of the folder row that the add created.
		assertEquals(f.getInt(0), c.getInt(c.getColumnIndex("parent_id")));
		// 画像のフォルダを読み直したとき、題名はフォルダ名そのまま
		File comic = dir("bm/MyComic");
		write(new File(comic, "1.png"), png(60, 40, RED));
		// Pointing the saved file preference at a plain folder, with isInner false, makes the next
		// start reopen it outside any archive.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putString("file", comic.getPath())
				.putBoolean("isInner", false).commit();
		menu(start(), R.string.MarkBookmark);
		assertEquals("MyComic", ((EditText) alert().findViewById(R.id.editTitle)).getText().toString());
	}

	@Test
	public void bookmarkTreeExpandsAndReopensTheInnerArchive() throws Exception {
		File z = nested(dir("bm/open"));
		long folder = insert("Series", 1, -1, "", 0, "", "", "");
		insert("03", 0, folder, z.getPath(), 0, "03.zip", z.getPath(), "secret");
		File other = zip(new File(z.getParentFile(), "other.zip"), "1.png", png(60, 40, RED));
		insert("Other", 0, -1, other.getPath(), 0, "", "", "");
		ComicViewerAct act = start();
		menu(act, R.string.Bookmark);
		Intent intent = shadowOf(act).getNextStartedActivityForResult().intent;
		BookmarkAct bm = Robolectric.buildActivity(BookmarkAct.class, intent).setup().get();
		ListView list = list(bm);
		// The top level shows the Series folder and the Other bookmark, in that order.
		assertEquals(2, list.getCount());
		// 向きは向きの列から
		assertEquals(2, ((ComicData) ((TreeEntry) list.getItemAtPosition(1)).getData()).getOrientation());
		// Clicking the folder row toggles it: 3 rows when open (folder, its child and Other) and 2
		// when closed; the third click opens it again so row 1 is the 03 bookmark.
		shadowOf(list).performItemClick(0);
		assertEquals(3, list(bm).getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(2, list(bm).getCount());
		shadowOf(list).performItemClick(0);
		shadowOf(list(bm)).performItemClick(1);
		assertTrue(bm.isFinishing());
		// Hands BookmarkAct's result code and intent to the viewer, which then opens the chosen
		// bookmark.
		shadowOf(act).receiveResult(intent, shadowOf(bm).getResultCode(), shadowOf(bm).getResultIntent());
		// 保存されたパスワードで、聞かずに開く
		waitFor(() -> act.imageView.getDrawable() != null && near(YELLOW, colourAt(act, 30, 20)));
		// 書庫内の後に普通の zip のしおりを開くと、書庫内モードを抜ける
		bm = Robolectric.buildActivity(BookmarkAct.class, intent).setup().get();
		shadowOf(list(bm)).performItemClick(1);
		shadowOf(act).receiveResult(intent, shadowOf(bm).getResultCode(), shadowOf(bm).getResultIntent());
		assertTrue(near(RED, colourAt(act, 30, 20)));
		menu(act, R.string.MarkBookmark);
		assertEquals("other", ((EditText) alert().findViewById(R.id.editTitle)).getText().toString());
		// しおりの書庫内ファイルが無くなっていたら、落ちずに最後と知らせる
		db().execSQL("update Bookmarks set innerpath = ? where title = ?", new Object[] { "gone.zip", "03" });
		bm = Robolectric.buildActivity(BookmarkAct.class, intent).setup().get();
		// The new BookmarkAct starts with the folder closed, so it is opened again and row 1 is
		// once more the 03 bookmark.
		shadowOf(list(bm)).performItemClick(0);
		shadowOf(list(bm)).performItemClick(1);
		shadowOf(act).receiveResult(intent, shadowOf(bm).getResultCode(), shadowOf(bm).getResultIntent());
		assertEquals(act.getString(R.string.LastPage), shadowOf(alert()).getTitle().toString());
	}

	@Test
	public void longPressDeletesOneBookmarkOrAFolderWithItsContents() throws Exception {
		long folder = insert("F", 1, -1, "", 0, "", "", "");
		insert("c1", 0, folder, "/sdcard/c1.zip", 0, "", "", "");
		insert("c2", 0, folder, "/sdcard/c2.zip", 0, "", "", "");
		insert("t", 0, -1, "/sdcard/t.zip", 0, "", "", "");
		BookmarkAct bm = Robolectric.buildActivity(BookmarkAct.class, new Intent()).setup().get();
		ListView list = list(bm);
		assertEquals(2, list.getCount());
		// Row 1 is the top-level t; the long press must open a menu, not the bookmark, and item 0
		// deletes that row alone. Deleting folder F next also removes c1 and c2, which leaves the
		// table empty.
		longPress(list, 1);
		assertFalse(bm.isFinishing());
		shadowOf(alert()).clickOnItem(0);
		list = list(bm);
		assertEquals(1, list.getCount());
		assertEquals(3, db().rawQuery("select * from Bookmarks", null).getCount());
		longPress(list, 0);
		shadowOf(alert()).clickOnItem(0);
		assertEquals(0, list(bm).getCount());
		assertEquals(0, db().rawQuery("select * from Bookmarks", null).getCount());
	}
}

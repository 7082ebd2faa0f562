/*
 * Checks FileListDialog through ComicViewerAct's start-up chooser and on its own. The helpers take
 * the latest dialog and populate its ListView so rows exist without layout. They click rows by
 * file name, then idle the main looper so the dialog's response is applied before the next read.
 */
package jp.melrara.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.melrara.ComicViewerFree.ComicViewerAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileListDialogTest {

	static ListView list() {
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.FileList_ListView);
		// populateItems makes Robolectric build the row views, which performItemClick needs.
		shadowOf(list).populateItems();
		return list;
	}

	static FileListRow row(int i) {
		return (FileListRow) list().getAdapter().getItem(i);
	}

	/**
	 * A linear search by file name that fails the test when the name is absent. Each call re-reads
	 * the latest dialog, so it always sees the list shown now.
	 */
	static int find(String name) {
		for (int i = 0; i < list().getCount(); i++) {
			if (name.equals(row(i).getFilename())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	static String path() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(
				R.id.FileListCurrentPath_TextView)).getText().toString();
	}

	static void click(String name) {
		shadowOf(list()).performItemClick(find(name));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chooserListsFoldersAndComicsOpensFoldersAndChoosesAFile() throws Exception {
		File d = new File("/sdcard/cvtest/chooser");
		new File(d, "sub").mkdirs();
		new File("/data/data/jp.melrara.ComicViewerFree").mkdirs();
		for (String name : new String[] { "a.zip", "b.png", "c.txt" }) {
			new File(d, name).createNewFile();
		}
		// The chooser opens at /sdcard on start, so cvtest and chooser are reached by clicks.
		ComicViewerAct act = Robolectric.buildActivity(ComicViewerAct.class).setup().get();
		ShadowLooper.idleMainLooper();
		click("cvtest");
		click("chooser");
		assertEquals(d.getPath(), path());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			names.add(row(i).getFilename());
		}
		// '..' comes first, then folders, then zip and image files. c.txt is left out.
		assertEquals(List.of("..", "sub", "a.zip", "b.png"), names);
		assertEquals(R.drawable.back, row(0).getImgResource());
		assertEquals(R.drawable.filelist_folder, row(1).getImgResource());
		assertEquals(R.drawable.filelist_zip, row(2).getImgResource());
		assertEquals(R.drawable.filelist_image, row(3).getImgResource());
		click("sub");
		// An empty folder shows its path, with the empty-list message on a second line.
		assertEquals(d.getPath() + "/sub\n" + act.getString(R.string.file_list_empty), path());
		click("..");
		assertEquals(d.getPath(), path());
		Dialog dialog = ShadowDialog.getLatestDialog();
		click("b.png");
		// Choosing a file closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aFolderThatCannotBeListedSaysSo() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final List<File> chosen = new ArrayList<File>();
		FileListDialog dialog = new FileListDialog(act);
		// With folder select on, OK reports the current folder to the listener even when it cannot
		// be listed and the path line ends with NoSDCard.
		dialog.setDirectorySelect(true);
		dialog.setOnFileListDialogListener(new FileListDialog.onFileListDialogListener() {
			public void onClickFileList(File file) {
				chosen.add(file);
			}
		});
		dialog.show("/no/such/folder", "title");
		assertTrue(path().endsWith(act.getString(R.string.NoSDCard)));
		// フォルダ選択: 今のフォルダを選べる
		ShadowDialog.getLatestDialog().findViewById(R.id.FileSelectListOK_Button).performClick();
		assertEquals(List.of(new File("/no/such/folder")), chosen);
	}
}

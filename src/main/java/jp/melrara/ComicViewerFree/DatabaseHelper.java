/*
 * Creates the bookmark table the first time the database is opened. Every column name comes from
 * constants on ComicViewerAct, so the two must agree on the schema.
 */
package jp.melrara.ComicViewerFree;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * しおりデータベース
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database file is first created, so an existing
		// file keeps the table it was made with. The id column autoincrements and is-folder
		// defaults to 0.
		db.execSQL("create table " + ComicViewerAct.TABLE_BOOKMARK + " ("
				+ ComicViewerAct.COL_ID + " integer primary key autoincrement, "
				+ ComicViewerAct.COL_FILE + " text, "
				+ ComicViewerAct.COL_PAGE + " integer, "
				+ ComicViewerAct.COL_ORIENTATION + " text, "
				+ ComicViewerAct.COL_PARENT_ID + " integer, "
				+ ComicViewerAct.COL_TITLE + " text, "
				+ ComicViewerAct.COL_IS_FOLDER + " integer default 0, "
				+ ComicViewerAct.COL_INNERPATH + " text, "
				+ ComicViewerAct.COL_INNERPARENT + " text, "
				+ ComicViewerAct.COL_PASSWORD + " blob)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

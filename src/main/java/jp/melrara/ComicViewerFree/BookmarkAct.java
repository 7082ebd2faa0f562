/*
 * Shows the bookmarks table as an expandable tree and hands a chosen bookmark back to the activity
 * that started this one. onCreate opens the database and sets the screen orientation from the
 * "orientation" extra. It wires the click and long-click listeners, then fills a new TreeAdapter
 * through updateView, which adds root rows and lets getChild attach their descendants recursively.
 * getComicData turns each cursor row into a ComicData. A tap on a leaf returns it and finishes,
 * while a long press offers Delete and rebuilds the tree the same way.
 */
package jp.melrara.ComicViewerFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.melrara.common.BaseTreeAdapter.TreeEntry;
import jp.melrara.common.Crypt;

/**
 * Bookmark activity class
 */
public class BookmarkAct extends Activity {

    private static final String ORIENTATION_LANDSCAPE = "1";
    private static final String ORIENTATION_PORTRAIT = "2";
    private static final String ORIENTATION_BOTH = "0";
    
    /**
     * Adapter that updateView adds rows to, so it must already hold the list's current adapter
     * whenever updateView runs.
     */
    private TreeAdapter adapter;
    /**
     * Depth of a folder mapped to the folder entry currently expanded at that depth, which lets
     * opening a folder close its sibling; at most one expanded folder per depth is tracked.
     */
    private Map<Integer, TreeEntry> expandMap = new HashMap<Integer, TreeEntry>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //SQLiteOpenHelper
        DatabaseHelper dbhelper = new DatabaseHelper(this, ComicViewerAct.DB_NAME, ComicViewerAct.DB_VER);
        // Opened before super.onCreate and kept open until updateView has read every row at the
        // end of this method.
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark);
        
        Intent intent = getIntent();
        String orientation = intent.getStringExtra("orientation");
        setOrientation(orientation);
        
        final ListView listView = (ListView) findViewById(R.id.list);

        // Result the caller sees when the user leaves without picking anything; a picked bookmark
        // replaces it below.
        setResult(Activity.RESULT_OK);

        //Event of click ListView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				//If an item is a folder, expand.
				//If an item is a not folder, return comic data and close this activity.
				TreeEntry treeEntry = 
					(TreeEntry) parent.getItemAtPosition(position);

				
				// Example: with folder A at depth 0 expanded, tapping folder B at depth 0 finds A
				// under key 0, collapses it, then expands B and stores B under key 0.
				int depth = treeEntry.getDepth();
				// Tapping an expanded entry collapses it and drops it from expandMap, so the next
				// folder opened at this depth has nothing to close.
				if(treeEntry.isExpanded()){
					//if an item is expanded, collapse it.
					expandMap.remove(depth);
					treeEntry.collapse();
				}else{
					if(!treeEntry.hasChild()){
						//If an item is not a folder, return comic data
						ComicData cdata = (ComicData) treeEntry.getData();
						
				        // ComicData is Serializable, so it can travel as the "comicdata" extra;
				        // the caller receives it with result code RESULT_CANCELED.
				        Intent intent = new Intent();
				        intent.putExtra("comicdata", cdata);
				        setResult(Activity.RESULT_CANCELED, intent);
				        finish();
					}else{
						//If an item is a folder, expand it.
						//Collapse the folder already expanded at the same depth.
						if(expandMap.containsKey(depth)){
							TreeEntry expand = expandMap.get(depth);
							expand.collapse();
						}
						treeEntry.expand();
						expandMap.put(depth, treeEntry);
						
					}
				}
			}
        });
        
        // Event of ListView Long Click
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
			
					String[] strs = {getString(R.string.Delete)};
				
					final AdapterView<?> adapterView = parent;
					
					new AlertDialog.Builder(BookmarkAct.this)
						.setItems(strs, new DialogInterface.OnClickListener() {
					
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {      // Delete
								// SQLiteOpenHelper
							    DatabaseHelper dbhelper = new DatabaseHelper(BookmarkAct.this, ComicViewerAct.DB_NAME, ComicViewerAct.DB_VER);
							    // A new helper and database are opened here because the ones from
							    // onCreate were closed once the first load ended.
							    final SQLiteDatabase db = dbhelper.getReadableDatabase();
							    // Delete the bookmark (and its children) from the database,
							    // then reread the entire list, which no longer holds it.
								TreeEntry treeEntry = 
									(TreeEntry) adapterView.getItemAtPosition(position);
								ComicData cdata = (ComicData) treeEntry.getData();
								int id = cdata.getId();
								
								
								// Only rows whose parent_id equals this id are deleted along with
								// it; rows nested deeper stay in the table.
								if(treeEntry.hasChild()){
									db.execSQL("delete from bookmarks where parent_id = " + id);
								}

								db.execSQL("delete from bookmarks where _id = " + id);
								// The list is rebuilt from scratch: a new empty adapter replaces
								// the old one, and the field is pointed at it before updateView
								// refills it.
								listView.setAdapter(new TreeAdapter());
								adapter = (TreeAdapter)listView.getAdapter();
								updateView(db);
								db.close();
								dbhelper.close();
								
								adapter.notifyDataSetChanged();
							}
						}
				}).show();

				return true;
			}
        });
        

        //ListViewAdapter
        listView.setAdapter(new TreeAdapter());
        adapter = (TreeAdapter)listView.getAdapter();
        updateView(db);
        db.close();
        dbhelper.close();
    }
    
    /**
     * Reads every bookmark, folders first because of "order by isFolder desc", and adds each
     * folder or top-level row as a root with its subtree. Example: rows 1 (folder), 2 (parent_id
     * 1) and 3 (parent_id 0) give roots 1 and 3; row 2 is attached under 1 by getChild instead of
     * becoming a root.
     */
    private void updateView(SQLiteDatabase db){
		String sql = "select * from bookmarks order by isFolder desc";
	    Cursor c = db.rawQuery(sql, null);
	    c.moveToFirst();
	    
	    // The loop is bounded by getCount, so an empty table adds no rows even though moveToFirst
	    // found nothing.
	    for (int i = 0; i < c.getCount(); i++) {
	        ComicData cdata = getComicData(c);
	        
	        //Only folders and top-level items are added as roots; children are added by getChild.
	        if((cdata.getIsFolder() == 1) || (cdata.getParent_id() < 1)){ 
		        TreeEntry root = adapter.add(cdata);
		        getChild(db, cdata, root);
	        }
	        c.moveToNext();
	    }
	    c.close();
    }
    
    /**
     * Adds every row whose parent_id equals the parent's id under tree and recurses into each of
     * them, building the subtree depth first; recursion stops at rows that no other row points to.
     */
    private void getChild(SQLiteDatabase db, ComicData parent, TreeEntry tree){
    	String sql = "select * from bookmarks where parent_id = " + parent.getId();
	    Cursor c = db.rawQuery(sql, null);
	    c.moveToFirst();
	    
    	for (int i = 0; i < c.getCount(); i++) {
            ComicData cdata = getComicData(c);
            TreeEntry child = tree.add(cdata);
            getChild(db, cdata, child);
            c.moveToNext();
        }
    	c.close();
    }

    /**
     * Create a ComicData object from the current cursor row.
     */
    private ComicData getComicData(Cursor c){
        // Columns are found by name through getColumnIndex, so their order in the table does not
        // matter.
        int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
        String title = c.getString(c.getColumnIndex(ComicViewerAct.COL_TITLE));
        int page = c.getInt(c.getColumnIndex(ComicViewerAct.COL_PAGE));
        int isFolder = c.getInt(c.getColumnIndex(ComicViewerAct.COL_IS_FOLDER));
        String file = c.getString(c.getColumnIndex(ComicViewerAct.COL_FILE));
        int orientation = c.getInt(c.getColumnIndex(ComicViewerAct.COL_ORIENTATION));
        int parent_id = c.getInt(c.getColumnIndex(ComicViewerAct.COL_PARENT_ID));
        String innerFilePath = c.getString(c.getColumnIndex(ComicViewerAct.COL_INNERPATH));
        String innerParent = c.getString(c.getColumnIndex(ComicViewerAct.COL_INNERPARENT));
        
        byte[] password = c.getBlob(c.getColumnIndex(ComicViewerAct.COL_PASSWORD));

        ComicData cdata = new ComicData();
        cdata.setId(id);
        cdata.setTitle(title);
        cdata.setPage(page);
        cdata.setIsFolder(isFolder);
        cdata.setOrientation(orientation);
        cdata.setFile(file);
        cdata.setParent_id(parent_id);
        cdata.setInnerPath(innerFilePath);
        cdata.setInnerParent(innerParent);
        
        // The password blob is decrypted with Crypt; if that throws, the trace is printed and
        // password stays null, while the other fields are still returned.
        try {
			cdata.setPassword(Crypt.decrypt("CRYPT_KEY_PLACEHOLDER", password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cdata;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Set orientation of screen.
     */
    private void setOrientation(String orient){
        // "0" leaves orientation to the system, "1" forces landscape, and any other value,
        // including "2" or a missing extra, forces portrait; calling equals on the constant lets a
        // null extra reach the portrait branch.
        if (ORIENTATION_BOTH.equals(orient)) {
		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		  } else if (ORIENTATION_LANDSCAPE.equals(orient)) {
		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  } else {
		      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }
    }
}

/*
 * Runs a comic viewer that shows pages from a folder of images or from a zip archive, putting two
 * portrait pages side by side where it can. onStart resumes the saved source through readFile, or
 * opens the file picker when no source is saved. For a folder, readFile builds a sorted list of
 * image paths. For a zip, it goes through native calls, and an archive with inner entries goes
 * through openInner, which starts this Runnable to extract the chosen entry into TEMP; the handler
 * then opens the extracted zip on the main thread. Most steps share filepath, innerParent,
 * innerFilePath, nIndex and _nImageCount, and persist them in SharedPreferences so the next start
 * reopens the same page. Bookmarks are rows in a SQLite table reached through DatabaseHelper.
 */
package jp.melrara.ComicViewerFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import jp.melrara.ImageFilter.JImageFilter;
import jp.melrara.common.BitmapUtil;
import jp.melrara.common.Crypt;
import jp.melrara.common.Encoding;
import jp.melrara.common.FileListDialog;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

/**
 * Implements Runnable so that new Thread(this) runs the archive extraction in run(); run() reports
 * back through handler, which does the UI work on the main thread.
 */
public class ComicViewerAct extends Activity implements Runnable {
	protected static final String COL_FILE = "file";
	protected static final String COL_ID = "_id";
	protected static final String COL_INNERPARENT = "innerparent";
	protected static final String COL_INNERPATH = "innerpath";
	protected static final String COL_IS_FOLDER = "isFolder";
	protected static final String COL_ORIENTATION = "orientation";
	protected static final String COL_PAGE = "page";
	protected static final String COL_PARENT_ID = "parent_id";
	protected static final String COL_PASSWORD = "password";
	protected static final String COL_TITLE = "title";
	protected static final String DB_NAME = "bookmarks";
	protected static final int DB_VER = 1;
	protected static final String TABLE_BOOKMARK = "Bookmarks";

	/**
	 * Target length in pixels of a page's longest edge, read from the "readsize" preference. It is
	 * the divisor for inSampleSize in LoadImageFile and the resize target for ImageMagick.
	 */
	private double SIZE = 600;
	private boolean isOverlay = false;
	private boolean isOrientFix = false;
	private int fileType = -1;
	private int innerType = -1;
	/**
	 * Holds one of the ORIENTATION_* strings; it is saved with each bookmark and passed to
	 * BookmarkAct.
	 */
	private String orientation = ORIENTATION_BOTH;
	private int page = 1;
	/**
	 * Number of pages the current view covers: 1 for a single page, 2 after LoadImage joins a
	 * spread. setNext advances by this amount.
	 */
	protected int nextPage = 0;
	private String TEMP;
	protected int nInnerIndex = 0;
	protected int nIndex = 0;
	/**
	 * Records the archive index last extracted for display; it is reset to -1 whenever a new
	 * source is opened.
	 */
	private int _nImageIndex = -1;
	/**
	 * Page count of the open source: the size of fileList for a folder, or the native GetCount for
	 * a zip.
	 */
	protected int _nImageCount;
	/**
	 * True when the pages shown come from an entry extracted out of the outer zip at innerParent.
	 */
	private boolean isInner = false;

	/**
	 * Set when a bookmark is reopened, so that openInner extracts the saved entry rather than
	 * offering the one after it.
	 */
	private boolean isBookmark = false;
	private boolean isRead = false;
	private boolean isOpen = true;
	protected boolean isCorrect = true;

	private int touchX;
	private int touchY;
	private int moveX = 0, moveY = 0;
	private int _nWidthDisp, _nHeightDisp;

	private Matrix mMatrix;
	private float mValues[] = new float[9];
	protected MatrixImageView imageView;
	private Rect mRect;
	private Vector<String> fileList;
	private GestureDetector gestureDetector;

	/**
	 * Index in the outer archive of the entry that run() extracts.
	 */
	private int selectIndex;
	/**
	 * Base names of the outer archive's entries, with any path segments stripped, in archive
	 * order.
	 */
	private String[] innerList;
	private int[] innerListType;
	private String innerFilePath = "";
	private String innerParent = "";
	/**
	 * Current source path: a folder, a zip, an extracted archive under TEMP, or the "param error"
	 * marker written by run().
	 */
	private String filepath = "";
	private String nextFilePath = "";
	private TextView txtLoading;

	private MenuItem mItemMenu;
	private MenuItem mItemBookmark;
	private MenuItem mItemAddBookmark;
	private MenuItem mItemOpen;
	private MenuItem mItemPreference;
	private MenuItem mItemFinish;

	private String _password = "";

	private ProgressDialog progressDialog;

	private static final int FILE_DIALOG_ACTIVITY = 100;
	private static final int PREFERENCE_ACTIVITY = 110;
	private static final int BOOKMARK_ACTIVITY = 120;
	/**
	 * When 0, archive pages are decoded as extracted; any other value resamples them with
	 * ImageMagick and is passed to resizeImage as the filter.
	 */
	private int filterType = 0;
	private int _nInnerCount;
	private SeekBar seekbar;
	private ArrayList<String> rarFiles = new ArrayList<String>();

	private AutoCompleteTextView editFolder;

	private ArrayAdapter<CharSequence> adapter;

	private OverLayView overlay;

	/**
	 * Keeps the progressUpdate poll loop running; run() clears it once extraction ends.
	 */
	private boolean isThread = false;

	private Thread th;

	private static final int INNER_IS_DIRECTORY = 0;
	private static final int INNER_IS_ARCHIVE = 1;

	private static final String PREF_FILEPATH = "file";
	private static final String PREF_INNERPATH = "innerpath";
	private static final String PREF_INNERPARENT = "innerparent";
	private static final String PREF_PAGE = "page";
	private static final String PREF_IS_INNER = "isInner";
	private static final String PREF_IS_FULLSCREEN = "isFullScreen";
	private static final String PREF_ORIENTATION = "list_orientation";
	private static final String PREF_FILTERTYPE = "list_filtertype";
	private static final String PREF_CORRECT = "isCorrect";
	/**
	 * Stored as strings because they come from a list preference; setOrientation maps them to
	 * screen orientations.
	 */
	private static final String ORIENTATION_LANDSCAPE = "1";
	private static final String ORIENTATION_PORTRAIT = "2";
	private static final String ORIENTATION_BOTH = "0";

	/**
	 * Type codes stored in fileType and compared with the results of getFileType.
	 */
	private static final int TYPE_NONE = -1;
	private static final int TYPE_DIR = 0;
	private static final int TYPE_ZIP = 1;
	private static final int TYPE_RAR = 2;

	/**
	 * Runs on the main thread after run() posts its message, and either asks for a password or
	 * opens the extracted archive and shows page nIndex.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final EditText editPassword;

			// The return below skips the dismiss, so the progress dialog stays up while the
			// password prompt is shown.
			if ("param error".equals(filepath)) {
				editPassword = new EditText(ComicViewerAct.this);
				new AlertDialog.Builder(ComicViewerAct.this).setMessage(
						getString(R.string.setpassword)).setView(editPassword)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								_password = editPassword.getEditableText()
										.toString();
								// Reruns run() for the same selectIndex; Extract passes the
								// _password field just set, so the retry uses the typed password.
								Thread th = new Thread(ComicViewerAct.this);
								th.start();
							}
						}).show();
				return;
			}

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			int ret = 0;
			// Closes the archive the native side has open before OpenZipFile opens the extracted
			// file.
			CloseFile();
			fileType = -1;
			// Only an extracted zip is opened here; for any other type ret stays 0 and no page is
			// loaded.
			if (getFileType(filepath) == TYPE_ZIP) {
				// -- Zip內ファイル展開 --
				ret = OpenZipFile(filepath);
				fileType = TYPE_ZIP;
				// OpenZipFile returns 1 on success; any other value shows the error dialog and
				// leaves the viewer empty.
				if (ret == 1) {
					_nImageCount = GetCount();
				} else {
					new AlertDialog.Builder(ComicViewerAct.this).setTitle(
							"Error").setMessage("Zipfile Open Error")
							.setPositiveButton("OK", null).show();
				}
			}

			if (ret == 1) {
				isInner = true;
				// Keeps the entry name so a later openInner call can find this entry again by
				// suffix match.
				innerFilePath = innerList[selectIndex];
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(ComicViewerAct.this);
				final SharedPreferences.Editor e = pref.edit();
				e.putString(PREF_INNERPATH, innerFilePath);
				e.putString(PREF_INNERPARENT, innerParent);
				e.putString(PREF_FILEPATH, filepath);
				e.putBoolean(PREF_IS_INNER, isInner);
				e.putBoolean("isRead", isRead);
				// Saves the state at this point, so that after a restart onStart reopens the
				// extracted file at filepath directly.
				e.commit();
				LoadImage(nIndex, true);
			}
		}
	};

	static {
		// Loads the library behind the native methods below, before any instance can call them.
		System.loadLibrary("ComicViewerFree");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extracted files go here. clearCache deletes image and zip files in this folder, and
		// openFolder will not start browsing under /data/data.
		TEMP = "/data/data/" + this.getPackageName() + "/";
		// requestWindowFeature must come before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);
		txtLoading = (TextView) findViewById(R.id.txtLoading);
		txtLoading.setVisibility(View.GONE);

		imageView = (MatrixImageView) findViewById(R.id.touchImageView1);

		seekbar = (SeekBar) findViewById(R.id.seekBar1);
		seekbar.setVisibility(View.GONE);

		// The overlay covers the whole window above the main layout. It stays disabled until the
		// seek bar is dragged or Detail is chosen.
		overlay = new OverLayView(this);
		overlay.setEnabled(false);
		addContentView(overlay, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT));

		WindowManager wmWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wmWindowManager.getDefaultDisplay();
		_nWidthDisp = display.getWidth();
		_nHeightDisp = display.getHeight();

		// --- preference --------
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		innerFilePath = pref.getString(PREF_INNERPATH, "");
		innerParent = pref.getString(PREF_INNERPARENT, "");
		filepath = pref.getString(PREF_FILEPATH, "");
		nIndex = pref.getInt(PREF_PAGE, 0);
		isInner = pref.getBoolean(PREF_IS_INNER, false);
		isRead = pref.getBoolean("isRead", false);
		isCorrect = pref.getBoolean(PREF_CORRECT, true);
		// These preferences are stored as strings, so a value that is not numeric makes parseInt
		// throw here.
		filterType = Integer.parseInt(pref.getString(PREF_FILTERTYPE, "0"));

		SIZE = Integer.parseInt(pref.getString("readsize", "600"));

		orientation = pref.getString(PREF_ORIENTATION, ORIENTATION_BOTH);
		// Applies the saved orientation and fullscreen choice before any page is loaded.
		setOrientation(orientation);

		final boolean isFullScreen = pref.getBoolean(PREF_IS_FULLSCREEN, false);
		updateFullscreenStatus(isFullScreen);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// An empty path means no saved session, so the picker opens. Otherwise the saved
			// source is reopened at the nIndex restored in onCreate, and nothing happens if that
			// file no longer exists.
			if ("".equals(filepath)) {
				openFolder();
			} else {
				File file = new File(filepath);
				if (file.exists()) {
					readFile(file);
				}
			}
		} catch (Exception e) {
			new AlertDialog.Builder(this).setTitle("Error").setMessage(
					R.string.error_message).setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(ComicViewerAct.this);
							pref.edit().clear().commit();
						}
					}).setNegativeButton("NO", null).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void setSeekBar() {
		// The bar runs backwards for right-to-left reading: page 0 sits at the maximum, one
		// position a page. With 20 images and nIndex 5, max is 19 and progress is 14.
		seekbar.setMax(_nImageCount - 1);
		seekbar.setProgress(_nImageCount - 1 - nIndex);
		seekbar.setVisibility(View.VISIBLE);
		seekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// Page index picked by the drag, kept until the finger is lifted.
					private int idx;

					public void onStopTrackingTouch(SeekBar seekBar) {
						overlay.setEnabled(false);

						if (idx < 0) {
							idx = 0;
						}

						// The page is loaded only when the finger lifts, not on every move; the
						// bar then slides away.
						nIndex = idx;
						LoadImage(nIndex, true);
						final Animation animation = AnimationUtils
								.loadAnimation(ComicViewerAct.this,
										R.anim.motiondown);
						animation.setFillAfter(true);
						animation.setFillEnabled(true);
						animation.setDuration(3000L);
						seekbar.startAnimation(animation);
						seekbar.setVisibility(View.GONE);
						seekbar.setEnabled(false);
						seekbar.setOnClickListener(null);
						imageView.setEnabled(true);
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						imageView.setEnabled(false);
						Animation animation = AnimationUtils.loadAnimation(
								ComicViewerAct.this, R.anim.motionup);
						animation.setFillAfter(true);
						animation.setFillEnabled(true);
						animation.setDuration(100L);
						seekbar.startAnimation(animation);
						overlay.setEnabled(true);
						// ノブを動かさずに離しても表示中のページのまま
						onProgressChanged(seekBar, seekBar.getProgress(), false);
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						overlay.setFileName(filepath);
						overlay.setMaxPage(_nImageCount);
						overlay.setPage(_nImageCount - progress - 1);

						// Turns the reversed progress back into a page index: with 20 images,
						// progress 19 gives page 0 and progress 0 gives page 19.
						idx = _nImageCount - progress - 1;
						// Each move extracts and decodes a small preview of that page for the
						// overlay.
						overlay.setBitmap(LoadThumbnail(idx));
						overlay.invalidate();
					}
				});
		seekbar.setEnabled(true);
		final Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.motiondown);
		// The bar fades in and out over 3 seconds unless touched; when the animation ends it is
		// hidden and disabled.
		animation.setDuration(3000L);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				seekbar.setVisibility(View.GONE);
				seekbar.setOnClickListener(null);
				seekbar.setEnabled(false);

			}
		});
		seekbar.startAnimation(animation);
	}

	/**
	 * サムネイル画像を読み込む
	 */
	public Bitmap LoadThumbnail(int nIndex) {
		// Goes through archive extraction, decoded at thumbnail size.
		return LoadThumbsFromArchive(nIndex, true);
	}

	public void setNext() {
		// Advances by the pages just shown, so a two-page spread skips both. Going past the end is
		// absorbed by the count check in LoadImage.
		nIndex += nextPage;
		LoadImage(nIndex, true);
	}

	/**
	 * 画像を読み込む
	 */
	public void LoadImage(int nIndex, boolean bInvalidate) {
		Bitmap bmp;
		// Returns without a dialog when there are no images or the index is past the last image.
		if (_nImageCount == 0)
			return;
		if (nIndex >= _nImageCount)
			return;

		// Reset before every load; it becomes 2 only when a spread is joined below.
		nextPage = 1;
		if (getFileType(filepath) == TYPE_DIR) {
			bmp = LoadImageFile(fileList.get(nIndex), true, false);
		} else {
			bmp = LoadImageFromArchive(nIndex, true);
		}

		// No fallback page is shown on failure; nIndex and the saved page stay as they were.
		if (bmp == null) {
			new AlertDialog.Builder(this).setTitle("Error").setMessage(
					R.string.CantReadImage).show();
		} else {
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = pref.edit();
			// The page is saved only after a decode succeeds, so a restart reopens the last page
			// that was readable.
			e.putInt(PREF_PAGE, nIndex);
			e.commit();

			int i = nIndex + 1;
			// A spread is tried only when this page is portrait and a following page exists. On
			// the last page, or a landscape page, it is shown alone.
			if (bmp.getWidth() < bmp.getHeight() && i < _nImageCount) {
				Bitmap bmp2;
				if (getFileType(filepath) == TYPE_DIR) {
					bmp2 = LoadImageFile(fileList.get(i), true, false);
				} else {
					bmp2 = LoadImageFromArchive(i, true);
				}

				if (bmp2 == null) {
					imageView.setImageBitmap(bmp);
					imageView.invalidate();
				} else {
					// A landscape next page is not joined; it will show alone on the following
					// call.
					if (bmp2.getWidth() > bmp2.getHeight()) {
						// --- 一枚目が縦長、二枚目が横長 ---
						imageView.setImageBitmap(bmp);
						imageView.invalidate();
					} else {
						// -- 二枚とも縦長なら、二枚を合成して１枚の画像を表示して、＋１ --
						if (bmp2.getWidth() != bmp.getWidth()
								|| bmp2.getHeight() != bmp.getHeight()) {
							// -- 二枚目の画像は、一枚目と違う場合
							bmp2 = BitmapUtil.resize(bmp2, bmp.getHeight());
						}
						// The joined image puts page i on the left and page nIndex on the right,
						// for right-to-left reading. Two 400x600 pages give an 800x600 bitmap with
						// page i at x 0 to 399 and nIndex at x 400 to 799.
						final int[] pixels1 = new int[bmp.getWidth()
								* bmp.getHeight()];
						bmp.getPixels(pixels1, 0, bmp.getWidth(), 0, 0, bmp
								.getWidth(), bmp.getHeight());

						final int[] pixels2 = new int[bmp2.getWidth()
								* bmp2.getHeight()];
						bmp2.getPixels(pixels2, 0, bmp2.getWidth(), 0, 0, bmp2
								.getWidth(), bmp2.getHeight());

						nextPage++;
						final int width = bmp.getWidth() + bmp2.getWidth();
						final Bitmap bmp3 = Bitmap.createBitmap(width, bmp
								.getHeight(), Bitmap.Config.ARGB_8888);
						bmp3.setPixels(pixels2, 0, bmp2.getWidth(), 0, 0, bmp2
								.getWidth(), bmp2.getHeight());
						bmp3.setPixels(pixels1, 0, bmp.getWidth(), bmp2
								.getWidth(), 0, bmp.getWidth(), bmp.getHeight());
						imageView.setImageBitmap(bmp3);
						imageView.invalidate();

						// Both sources are recycled once their pixels are copied into bmp3; only
						// bmp3 stays on screen.
						bmp.recycle();
						bmp2.recycle();
					}
				}
			} else {
				imageView.setImageBitmap(bmp);
				imageView.invalidate();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns 1 when the archive opens; the handler treats any other value as failure.
	 */
	private native int OpenZipFile(String path);

	private native int GetCount();

	private native int GetProgress();

	private native int GetInnerCount();

	/**
	 * Returns an entry's raw name, which openInner decodes with the encoding that ChkEncode
	 * detects.
	 */
	private native String GetFile(int index);

	private native void CloseFile();

	private native String ChkEncode(String nm);

	/**
	 * Writes the entry at nIndex into dir and returns its file name relative to dir, or "param
	 * error" when the entry cannot be opened without a password.
	 */
	private native String ExtractArchive(int nIndex, String dir,
			boolean isArchive, String password);

	/**
	 * The native call receives the _password field, not the argument, so the password to use must
	 * be stored in _password before calling.
	 */
	private String Extract(int nIndex, String password, boolean isArchive) {
		return ExtractArchive(nIndex, TEMP, isArchive, _password);
	}

	/**
	 * 書庫から画像ファイルを読み込む
	 * 
	 * @param nIndex
	 *            読み込みファイルインデックス
	 */
	public Bitmap LoadImageFromArchive(int nIndex, boolean bInvalidate) {
		// Out of range indexes, or an empty archive, yield null instead of reaching the native
		// extractor.
		if (nIndex >= _nImageCount || _nImageCount == 0 || nIndex < 0)
			return null;

		String strFile = Extract(nIndex, "", false);
		strFile = TEMP + strFile;
		this._nImageIndex = nIndex;
		// Resamples the extracted file in place so its longest edge equals SIZE. With SIZE 600, a
		// 1200x1800 page gives scale 0.667, w 400 and h 600.
		if (filterType != 0) {
			final MagickImage image = new MagickImage();

			try {
				final ImageInfo info = new ImageInfo(strFile);
				image.readImage(info);
				double scale = 0.5;
				int w, h;
				int width = image.getWidth();
				int height = image.getHeight();
				if (width > height) {
					scale = (double) height / width;
					w = (int) SIZE;
					h = (int) (SIZE * scale);
				} else if (width < height) {
					scale = (double) width / height;
					w = (int) (SIZE * scale);
					h = (int) SIZE;
				} else {
					// Square pages are not resized; they go straight to decoding.
					return LoadImageFile(strFile, bInvalidate, false);
				}
				image.resizeImage(w, h, filterType, 0.0);
				image.writeImage(info);
			} catch (MagickException e) {

			}
		}

		return LoadImageFile(strFile, bInvalidate, false);
	}

	/**
	 * 書庫内からサムネイル画像を読み込む
	 * 
	 * @param nIndex
	 *            読み込み用インデックス
	 */
	public Bitmap LoadThumbsFromArchive(int nIndex, boolean bInvalidate) {
		if (nIndex >= _nImageCount || _nImageCount == 0 || nIndex < 0)
			return null;

		// Passing the isArchive flag as false extracts a single page and not an inner archive.
		String strFile = Extract(nIndex, _password, false);
		strFile = TEMP + strFile;
		return LoadImageFile(strFile, bInvalidate, true);
	}

	@Override
	protected void onDestroy() {
		// Releases the native archive so it does not stay open after the activity ends.
		CloseFile();
		fileType = -1;
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		boolean isConsumed = false;
		// The back key pages backward instead of leaving. It first closes the Detail overlay if
		// shown, and both actions are consumed, so Finish in the menu is the way out.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// -- 戻るボタン --
			switch (e.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (isOverlay) {
					overlay.setEnabled(false);
					isOverlay = false;
					overlay.invalidate();
				} else {
					// At page 0 the index stays and the first page is reloaded.
					if (nIndex > 0) {
						nIndex--;
					}
					LoadImage(nIndex, true);
				}
				break;
			case KeyEvent.ACTION_UP:
			default:
				isConsumed = true;
				break;
			}
		} else {
			isConsumed = super.dispatchKeyEvent(e);
		}
		return isConsumed;
	}

	public Bitmap LoadImageFile(String strFile, boolean bInvalidate,
			boolean isThumbs) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only dimensions and decodes no pixels, so the sample size can be
		// chosen before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strFile, options);
		final int nWidth = options.outWidth;
		final int nHeight = options.outHeight;
		int scale;
		Bitmap bmp;
		if (isThumbs) {
			// Thumbnails aim at 150 pixels for portrait and 300 for landscape: a 1200x800 image
			// gives 1200 / 300 + 1 = 5 as the sample size.
			int maxSize = 150;
			if (nWidth > nHeight) {
				maxSize *= 2;
			}
			if (maxSize < Math.max(nWidth, nHeight)) {
				scale = Math.max(nWidth, nHeight) / maxSize + 1;
				options.inSampleSize = scale;
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(strFile, options);
			} else {
				options.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(strFile, options);
			}
		} else {
			// The +1 keeps the sample size at least 1, and above 1 once the edge reaches SIZE.
			// With SIZE 600, a 1800-pixel edge gives 4, so about 450 pixels are decoded.
			scale = Math.max(nWidth, nHeight) / (int) SIZE + 1;
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(strFile, options);
		}
		// 画像補正: 表示用のページはアンシャープマスクを通す
		if (isCorrect && !isThumbs && bmp != null) {
			bmp = effect(bmp);
		}
		return bmp;
	}

	/**
	 * Copies the pixels into an int array, runs JImageFilter.unsharpMask on them and writes the
	 * result into a new RGB_565 bitmap, which has no alpha channel.
	 */
	private Bitmap effect(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		JImageFilter filter = new JImageFilter();
		int[] new_pixels = filter.unsharpMask(pixels, width, height);

		Bitmap bmp2 = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		bmp2.setPixels(new_pixels, 0, width, 0, 0, width, height);

		return bmp2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// -- メニュー --
		mItemMenu = menu.add(R.string.Menu).setIcon(
				android.R.drawable.ic_menu_agenda);
		// -- フォルダ参照 --
		mItemOpen = menu.add(R.string.Open).setIcon(R.drawable.folder32);
		// -- しおり追加 --
		mItemAddBookmark = menu.add(R.string.MarkBookmark).setIcon(
				R.drawable.check32);
		// -- しおり参照 --
		mItemBookmark = menu.add(R.string.Bookmark).setIcon(R.drawable.star32);
		// -- 環境設定 --
		mItemPreference = menu.add(R.string.Preference).setIcon(
				android.R.drawable.ic_menu_preferences);
		// -- アプリ終了 --
		mItemFinish = menu.add(R.string.Finish).setIcon(R.drawable.stop32);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		final Intent intent;
		if (item == mItemOpen) {
			openFolder();
		} else if (item == mItemPreference) {
			// -- 設定画面 --
			intent = new Intent(this, Pref.class);
			startActivityForResult(intent, PREFERENCE_ACTIVITY);
		} else if (item == mItemFinish) {
			// -- アプリ終了 --
			finish();
		} else if (item == mItemMenu) {
			// The order of items fixes the which values handled below: 0 skips ahead 10, 1 goes
			// back 10, 2 adds a bookmark, 3 shows details.
			String[] items = { getString(R.string.page10skip),
					getString(R.string.page10prev),
					getString(R.string.MarkBookmark), getString(R.string.Detail) };
			new AlertDialog.Builder(ComicViewerAct.this).setItems(items,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Skips ahead only when the target is a valid page; otherwise
								// nothing changes.
								if (nIndex + 10 < _nImageCount) {
									nIndex += 10;
									LoadImage(nIndex, true);
								}
							} else if (which == 1) {
								// Goes back 10 only when the result is still a valid index.
								if (nIndex - 10 >= 0) {
									nIndex -= 10;
									LoadImage(nIndex, true);
								}
							} else if (which == 2) {
								setBookmark();
							} else if (which == 3) {
								// Shows name and page on the overlay; isOverlay lets the back key
								// close it before paging.
								overlay.setFileName(filepath);
								overlay.setPage(nIndex);
								overlay.setMaxPage(_nImageCount);
								overlay.setEnabled(true);
								overlay.invalidate();
								isOverlay = true;
							}
						}
					}).show();
		} else if (item == mItemBookmark) {
			// -- しおり --
			intent = new Intent(this, BookmarkAct.class);
			intent.putExtra("orientation", orientation);
			startActivityForResult(intent, BOOKMARK_ACTIVITY);
		} else if (item == mItemAddBookmark) {
			setBookmark();
		}
		return false;
	}

	private void openFolder() {
		// The picker starts in /sdcard by default. It opens in the folder of the current file, or
		// of the outer zip when reading inside an archive, but falls back to /sdcard for extracted
		// files under /data/data.
		String folderPath = "/sdcard";
		if (!"".equals(filepath)) {
			if ("".equals(innerParent)) {
				File file = new File(filepath);
				if (file.exists()) {
					if (filepath.startsWith("/data/data")) {
						folderPath = "/sdcard";
					} else {
						folderPath = file.getParent();
					}
				}
			} else {
				File file = new File(innerParent);
				if (file.exists()) {
					folderPath = file.getParent();
				}
			}
		}
		// Folders are always listed so the user can browse; files must be zip, jpg, png or jpeg.
		final FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				boolean accept = true;
				if (!file.isDirectory()) {
					final String filename = file.getName().toLowerCase();
					accept = (filename.endsWith(".zip")
							|| filename.endsWith(".jpg")
							|| filename.endsWith(".png") || filename
							.endsWith(".jpeg"));
				}
				return accept;
			}
		};

		final FileListDialog dialog = new FileListDialog(this);
		dialog.setDirectorySelect(false);
		dialog.setFilter(filter);

		dialog.setOnFileListDialogListener(new FileListDialog.onFileListDialogListener() {
			public void onClickFileList(File file) {
				if (file != null) {
					// A new pick empties TEMP, drops all archive-entry state and starts at page 0.
					clearCache();
					isInner = false;
					isRead = false;
					innerFilePath = "";
					filepath = file.getAbsolutePath();
					nIndex = 0;
					readFile(file);
				}
			}
		});
		dialog.show(folderPath, getString(R.string.select_comic));
	}

	protected void nextSearch() {
		// Inside an archive, the outer zip is reopened with isBookmark false, so openInner offers
		// the entry after innerFilePath.
		if (isInner) {
			// -- 書庫内次探索 --
			isBookmark = false;
			File file = new File(innerParent);
			readFile(file);
		} else {
			// -- フォルダ内次探索 --
			File file = new File(filepath);
			File parent = file.getParentFile();
			if (parent.isDirectory()) {
				File[] files = parent.listFiles();
				Vector<String> filelist = new Vector<String>();
				String filename;
				// The list holds every name in the folder, including folders and non-image files,
				// sorted as plain strings.
				for (int i = 0; i < files.length; i++) {
					filename = files[i].getName();
					filelist.add(filename);
				}
				Collections.sort(filelist);
				int idx = 0;
				// idx ends at the position of the current file, or at the list size when it is not
				// found, which leads to the picker below.
				for (int i = 0; i < filelist.size(); i++) {
					String fl = filelist.get(i);
					if (fl.equals(file.getName())) {
						break;
					}
					idx++;
				}
				if (idx < filelist.size() - 1) {
					idx++;
					// filepath is set before the dialog because the OK handler reads it to open
					// the next file.
					filepath = file.getParent() + "/" + filelist.get(idx);
					new AlertDialog.Builder(this).setTitle(
							"Next file : " + filelist.get(idx)).setMessage(
							"OK?").setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									clearCache();
									nIndex = 0;
									File file = new File(filepath);
									readFile(file);
								}
							}).setNegativeButton("Cancel", null).show();
				} else {
					openFolder();
				}
			} else {
				openFolder();
			}
		}
	}

	private void setBookmark() {
		final DatabaseHelper dbHelper = new DatabaseHelper(
				ComicViewerAct.this, DB_NAME, DB_VER);
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		adapter = new ArrayAdapter<CharSequence>(ComicViewerAct.this,
				android.R.layout.simple_dropdown_item_1line);

		// SQLite table names are not case sensitive, so this query reads the same table that
		// TABLE_BOOKMARK names in the inserts.
		String sql = "select * from bookmarks where isFolder = 1;";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		final HashMap<String, Integer> lstFolder = new HashMap<String, Integer>();
		// Builds the folder suggestions and a title-to-id map; when titles repeat, the last row's
		// id wins.
		for (int i = 0; i < c.getCount(); i++) {
			final String title = c.getString(c.getColumnIndex(COL_TITLE));
			final int id = c.getInt(c.getColumnIndex(COL_ID));
			adapter.add(title);
			lstFolder.put(title, id);
			c.moveToNext();
		}
		c.close();
		final LayoutInflater inflater = LayoutInflater
				.from(ComicViewerAct.this);
		View layout = inflater.inflate(R.layout.bookmark_mark,
				(ViewGroup) findViewById(R.id.root));
		editFolder = (AutoCompleteTextView) layout
				.findViewById(R.id.autoCompleteTextView1);
		editFolder.setAdapter(adapter);
		final EditText editTitle = (EditText) layout
				.findViewById(R.id.editTitle);

		// Suggests the outer zip's name as folder and the entry's name as title, each with its
		// last four characters cut: "vol1.zip" becomes "vol1".
		if (isInner) {
			final File file = new File(innerFilePath);
			final File parent = new File(innerParent);
			final String name = file.getName();
			final String pname = parent.getName();
			editFolder.setText(pname.substring(0, pname.length() - 4));
			editTitle.setText(name.substring(0, name.length() - 4));
		} else {
			final File file = new File(filepath);
			final File parent = file.getParentFile();
			final String name = file.getName();
			editFolder.setText(parent.getName());
			// After readFile, a folder source's filepath is the folder itself, so its full name is
			// kept and nothing is cut.
			editTitle.setText(file.isDirectory() ? name : name.substring(0, name.length() - 4));
		}
		// The database is closed while the dialog is open; the OK handler opens its own helper.
		db.close();
		dbHelper.close();

		new AlertDialog.Builder(ComicViewerAct.this).setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						final DatabaseHelper dbHelper = new DatabaseHelper(
								ComicViewerAct.this, DB_NAME, DB_VER);

						final SQLiteDatabase db = dbHelper
								.getWritableDatabase();

						final String folder = editFolder.getEditableText()
								.toString();
						final String title = editTitle.getEditableText()
								.toString();
						// The parent stays -1 when no folder is typed. An unknown folder name gets
						// a new folder row, and that row's id becomes the parent.
						long parent = -1;
						if (lstFolder.containsKey(folder)) {
							parent = lstFolder.get(folder);
						} else if (!"".equals(folder)) {
							final ContentValues cv = new ContentValues();
							cv.put(COL_TITLE, folder);
							cv.put(COL_IS_FOLDER, 1);
							cv.put(COL_FILE, "");
							parent = db.insert(TABLE_BOOKMARK, "", cv);
						}

						final ContentValues cv = new ContentValues();
						cv.put(COL_FILE, filepath);
						cv.put(COL_PAGE, nIndex);
						cv.put(COL_ORIENTATION, orientation);
						cv.put(COL_PARENT_ID, parent);
						cv.put(COL_TITLE, title);
						cv.put(COL_INNERPATH, innerFilePath);
						cv.put(COL_INNERPARENT, innerParent);
						// If encryption throws, the password column is left out and the row is
						// still inserted.
						try {
							cv.put(COL_PASSWORD, Crypt.encrypt(
									"CRYPT_KEY_PLACEHOLDER", _password));
						} catch (Exception e) {
							e.printStackTrace();
						}
						db.insert(TABLE_BOOKMARK, "", cv);
						db.close();
						dbHelper.close();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PREFERENCE_ACTIVITY) {
			// After settings close, TEMP is emptied and every display setting Pref may have
			// changed is read again. The new SIZE and filter apply from the next page load.
			clearCache();
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			pref.edit().commit();
			final boolean isFullScreen = pref.getBoolean(PREF_IS_FULLSCREEN,
					false);
			updateFullscreenStatus(isFullScreen);
			orientation = pref.getString(PREF_ORIENTATION, ORIENTATION_BOTH);
			setOrientation(orientation);
			isCorrect = pref.getBoolean(PREF_CORRECT, true);
			filterType = Integer.parseInt(pref.getString(PREF_FILTERTYPE, "0"));
			SIZE = Integer.parseInt(pref.getString("readsize", "600"));
		} else if (requestCode == BOOKMARK_ACTIVITY) {
			// Only result code 0 carries a chosen bookmark here; any other code leaves the current
			// source open.
			if (resultCode == 0) {
				clearCache();
				final ComicData cdata = (ComicData) data
						.getSerializableExtra("comicdata");
				nIndex = cdata.getPage();
				innerFilePath = cdata.getInnerPath();
				filepath = cdata.getFile();
				innerParent = cdata.getInnerParent();
				_password = cdata.getPassword();
				isRead = false;

				// A non-empty inner path marks a bookmark inside an archive. The outer zip is
				// reopened with isBookmark set, so openInner extracts the saved entry and the
				// handler loads the saved page.
				if (!"".equals(innerFilePath)) {
					isInner = true;
					File file = new File(innerParent);
					if (file.exists()) {
						isBookmark = true;
						readFile(file);
					}
				} else {
					isInner = false;
					File file = new File(filepath);
					if (file.exists()) {
						readFile(file);
					}
				}
			}
		}
	}

	private void updateFullscreenStatus(boolean bUseFullscreen) {
		// Each mode sets its own flag and clears the other, since both flags can be set at once;
		// requestLayout then refits the image view.
		if (bUseFullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		imageView.requestLayout();
	}

	private void controlOrientationFix(boolean fixOrient) {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor e = pref.edit();
		// Locks the screen to the orientation now in use and saves the matching preference value;
		// false unlocks it and saves "0".
		if (fixOrient) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				e.putString(PREF_ORIENTATION, ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				e.putString(PREF_ORIENTATION, ORIENTATION_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			e.putString(PREF_ORIENTATION, ORIENTATION_BOTH);
		}
		e.commit();
	}

	private void setOrientation(String orient) {
		// Any value other than "0" or "1" locks the screen to portrait.
		if (ORIENTATION_BOTH.equals(orient)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (ORIENTATION_LANDSCAPE.equals(orient)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void readFile(File file) {
		// Locks on this, as run() does, so switching sources waits for an extraction in progress
		// to finish.
		synchronized (this) {
			CloseFile();
			fileType = -1;
			String fileName = file.getName().toLowerCase();
			// Opening a single image file opens its whole folder; the page shown is nIndex, not
			// that image's position.
			if ((file.isDirectory())
					|| (fileName.endsWith(".jpg")) || (fileName.endsWith(".png"))
					|| (fileName.endsWith(".jpeg"))) {
				fileType = TYPE_DIR;
				isInner = false;
				innerFilePath = "";
				final SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(this);
				final SharedPreferences.Editor e = pref.edit();
				e.putString(PREF_INNERPATH, innerFilePath);
				e.putBoolean(PREF_IS_INNER, isInner);
				// -- ディレクトリまたは画像ファイルの場合 --
				fileList = new Vector<String>();
				File[] list;
				if (file.isDirectory()) {
					list = file.listFiles();
					e.putString(PREF_FILEPATH, file.getAbsolutePath());
					filepath = file.getAbsolutePath();
				} else {
					File parent = file.getParentFile();
					list = parent.listFiles();
					e.putString(PREF_FILEPATH, parent.getAbsolutePath());
					filepath = parent.getAbsolutePath();
				}

				// Only jpg, png and jpeg files are kept. They are sorted by full path as strings,
				// so "10.jpg" comes before "2.jpg".
				for (int i = 0; i < list.length; i++) {
					String nm = list[i].getName().toLowerCase();
					if ((nm.endsWith(".jpg")) || (nm.endsWith(".png"))
							|| (nm.endsWith(".jpeg"))) {
						fileList.add(list[i].getAbsolutePath());
					}
				}
				e.commit();
				Collections.sort(fileList);
				_nImageIndex = -1;
				_nImageCount = fileList.size();
				LoadImage(nIndex, true);
			} else if (fileName.endsWith(".zip")) {
				// -- Zipファイルの場合 --
				_nImageIndex = -1;
				// The return value of OpenZipFile is not checked; the counts read below decide
				// what happens next.
				OpenZipFile(file.getAbsolutePath());
				this.fileType = TYPE_ZIP;
				this._nInnerCount = GetInnerCount();
				this._nImageCount = GetCount();
				// An archive with inner entries goes to the entry choice; one without them shows
				// its own images from page nIndex.
				if (_nInnerCount > 0) {
					// -- 書庫の中身があるのでダイアログに表示 --
					innerParent = file.getAbsolutePath();
					innerList = new String[_nInnerCount];
					openInner(file);
				} else {
					final SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(this);
					final SharedPreferences.Editor e = pref.edit();
					e.putString(PREF_INNERPATH, innerFilePath);
					e.putString(PREF_FILEPATH, file.getAbsolutePath());
					e.putBoolean(PREF_IS_INNER, isInner);
					e.commit();

					LoadImage(nIndex, true);
				}
			} else if (fileName.endsWith(".pdf")) {
				// -- PDFファイルの場合 --
				_nImageIndex = -1;
			}
		}
	}

	private void openInner(File file) {
		// The encoding is detected from the first entry's name and then used for every entry.
		final String nm = GetFile(0);
		final String encode = ChkEncode(nm);
		final Encoding enc = Encoding.getEncoding(encode);
		this._nInnerCount = GetInnerCount();

		// -- アーカイブの中のファイルを取得する --
		int i;
		for (i = 0; i < _nInnerCount; i++) {
			// Backslashes become slashes before the last path segment is kept: "a\\b\\c.zip"
			// becomes "c.zip".
			String[] strArray = enc.getString(GetFile(i)).replaceAll("\\\\",
					"/").split("/");
			innerList[i] = strArray[strArray.length - 1];
		}

		if (!"".equals(innerFilePath)) {
			int idx = 0;
			// Matches by suffix, so a saved name also matches an entry whose name ends with it.
			while ((idx < innerList.length)
					&& (!innerList[idx].endsWith(innerFilePath))) {
				idx++;
			}
			// A bookmark reopens the matching entry. Otherwise, or when the bookmarked entry is gone,
			// the entry after it is offered, and a last-page notice is shown at the end.
			if (isBookmark && idx < innerList.length) {
				selectIndex = idx;
				progressDialog = new ProgressDialog(ComicViewerAct.this);
				if (getFileType(file.getName()) == TYPE_ZIP) {
					progressDialog.setMessage(getResources().getString(
							R.string.Zip_Extract));
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setMax(100);
				} else if (getFileType(file.getName()) == TYPE_RAR) {
					progressDialog.setMessage(getResources().getString(
							R.string.Rar_Extract));
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				progressDialog.show();
				// TEMP is emptied before extraction so the new entry is the only page source
				// there.
				clearCache();
				innerFilePath = innerList[selectIndex];
				// isThread is set before either thread starts, so the progress loop runs until
				// run() clears it.
				isThread = true;
				th = new Thread(this);
				th.start();
				if (getFileType(file.getName()) == TYPE_ZIP) {
					// Only zip extraction reports a percentage; other archives show a spinner
					// without polling.
					progressUpdate();
				}
			} else {
				idx++;
				if (idx < innerList.length) {
					selectIndex = idx;
					new AlertDialog.Builder(this).setTitle(
							"Next file : " + innerList[idx]).setMessage("OK?")
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											progressDialog = new ProgressDialog(
													ComicViewerAct.this);
											if (getFileType(filepath) == TYPE_ZIP) {
												progressDialog
														.setMessage(getResources()
																.getString(
																		R.string.Zip_Extract));
												progressDialog
														.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												progressDialog.setMax(100);
											} else if (getFileType(filepath) == TYPE_RAR) {
												progressDialog
														.setMessage(getResources()
																.getString(
																		R.string.Rar_Extract));
												progressDialog
														.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											}
											progressDialog.show();
											clearCache();
											// A newly chosen entry always starts at page 0, unlike
											// the bookmark path, which keeps the saved page.
											nIndex = 0;
											filepath = innerParent;
											innerFilePath = innerList[selectIndex];
											isThread = true;
											th = new Thread(
													ComicViewerAct.this);
											th.start();
											if (getFileType(filepath) == TYPE_ZIP) {
												progressUpdate();
											}
										}
									}).setNegativeButton("Cancel", null).show();
				} else {
					new AlertDialog.Builder(this).setTitle(R.string.LastPage)
							.setPositiveButton("OK", null).show();
				}
			}
		} else {
			// While the list is shown, innerFilePath holds the outer path; the handler replaces it
			// with the chosen entry's name.
			innerFilePath = file.getAbsolutePath();
			new AlertDialog.Builder(this).setTitle("select File").setItems(
					innerList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectIndex = which;
							progressDialog = new ProgressDialog(
									ComicViewerAct.this);
							if (getFileType(filepath) == TYPE_ZIP) {
								progressDialog.setMessage(getResources()
										.getString(R.string.Zip_Extract));
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								progressDialog.setMax(100);
							} else {
								progressDialog
										.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								progressDialog.setMessage(getResources()
										.getString(R.string.Rar_Extract));
							}
							progressDialog.show();
							clearCache();
							isThread = true;
							th = new Thread(ComicViewerAct.this);
							th.start();
							if (getFileType(filepath) == TYPE_ZIP) {
								progressUpdate();
							}
						}
					}).show();
		}
	}

	private void progressUpdate() {
		Runnable runnable = new Runnable() {
			public void run() {
				// Polls the native progress every 100 ms until run() clears isThread after
				// extraction.
				while (isThread) {
					final int value = GetProgress();
					progressDialog.setProgress(value);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		Thread th = new Thread(runnable);
		th.start();
	}

	private void clearCache() {
		// Deletes zip, jpg, png and jpeg files at the top level of TEMP only; other files and
		// folders stay.
		final File file = new File(TEMP);
		final FileFilter filter = new FileFilter() {
			public boolean accept(File file) {
				final String filename = file.getName().toLowerCase();
				return (filename.endsWith(".zip") || filename.endsWith(".jpg")
						|| filename.endsWith(".png") || filename.endsWith(".jpeg"));
			}
		};
		final File[] files = file.listFiles(filter);
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	public void run() {
		// Holds the lock during extraction so readFile cannot switch the native archive midway. An
		// interrupt skips the extraction, but the message is still sent.
		synchronized (this) {
			try {
				Thread.sleep(100);
				// ExtractArchive answers "param error" when the entry needs a password, which the
				// handler turns into a password prompt.
				final String name = Extract(this.selectIndex, _password, true);
				filepath = "param error".equals(name) ? name : TEMP + name;
				isThread = false;
			} catch (InterruptedException e) {
			}
			handler.sendEmptyMessage(0);
		}
	}

	private int getFileType(String filepath) {
		int i = TYPE_NONE;
		// The last four characters are taken, so the path must be at least four characters long or
		// substring throws. The directory test runs first, so a folder named "x.zip" counts as a
		// directory.
		String filename = filepath.substring(filepath.length() - 4);
		if (filename != null) {
			File file = new File(filepath);
			if (file.isDirectory()) {
				i = TYPE_DIR;
			} else if (filename.toLowerCase().endsWith(".zip")) {
				i = TYPE_ZIP;
			}
		}
		return i;
	}
}

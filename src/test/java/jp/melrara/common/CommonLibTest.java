/*
 * Tests the shared helpers in jp.melrara.common under Robolectric: charsets, string conversion,
 * bitmaps, HTTP access, file icons, service lookup, the Music bean, model detection and Crypt. A
 * local HttpServer on a free port is started before each test and stopped after it. base holds its
 * URL, so HTTPAccessor and getBitmapFromURL talk over real sockets.
 */
package jp.melrara.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CommonLibTest {
	private HttpServer server;
	private String base;

	/**
	 * Solid red PNG of the given size, used both as a server body and as file content.
	 */
	static byte[] png(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		return in.readAllBytes();
	}

	/** このマシンの上の HTTP サーバ: /page は 2 行、/echo は本文を返す、/png は画像、他は 404 */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which base reads back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One handler serves every path. The request body is always drained first, then replaced
		// unless the path is /echo, so /echo returns exactly what was posted.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			int status = 200;
			if (path.equals("/page")) {
				body = "line1\nline2\n".getBytes("UTF-8");
			} else if (path.equals("/png")) {
				body = png(400, 200);
			} else if (!path.equals("/echo")) {
				status = 404;
				body = "missing".getBytes("UTF-8");
			}
			// The length is sent up front from body.length, so each response has a fixed length.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void encodingRereadsNamesAndGuessesTheCharset() throws Exception {
		// Simulates a Shift_JIS name read as ISO-8859-1, one char per byte. getString and
		// getRawBytes turn it back into the text and the original bytes.
		String misread = new String("日本".getBytes("Shift_JIS"), "ISO-8859-1");
		assertEquals("日本", Encoding.getEncoding("Shift_JIS").getString(misread));
		assertArrayEquals("日本".getBytes("Shift_JIS"), Encoding.getRawBytes(misread));
		// 候補の順に JISAutoDetect と同じ結果になる最初の文字コード
		assertEquals("Big5", Encoding.getEncodeType("comic"));
		// 実行環境にない候補は飛ばして探し続ける
		assertEquals("MS932", Encoding.getEncodeType(misread));
		assertEquals("EUC_JP", Encoding.getEncodeType(new String("日本".getBytes("EUC_JP"), "ISO-8859-1")));
		assertEquals("ISO-2022-JP", Encoding.getEncodeType(new String("日本".getBytes("ISO-2022-JP"), "ISO-8859-1")));
		// Naming ISO-8859-1 as the source charset gives the same decoding as the one-argument
		// Shift_JIS form.
		assertEquals("日本", Encoding.getEncoding("ISO-8859-1", "Shift_JIS").getString(misread));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownCharsetIsRefused() {
		Encoding.getEncoding("no-such-charset");
	}

	@Test
	public void stringHelpers() {
		// null2space and null2brank differ only in what null becomes: a single space versus an
		// empty string.
		assertEquals(" ", StringUtil.null2space(null));
		assertEquals("", StringUtil.null2brank(null));
		assertEquals("a", StringUtil.null2brank("a"));
		assertTrue(StringUtil.isNumber("-1.5"));
		assertFalse(StringUtil.isNumber("1a"));
		assertFalse(StringUtil.isNumber(null));
		assertTrue(StringUtil.isDate("2011-02-03"));
		assertFalse(StringUtil.isDate("03/02/2011"));
		// Full-width letters, digits, '!' and the right single quote become their ASCII forms; the
		// quote becomes an apostrophe.
		assertEquals("Ab1!'", StringUtil.convertHankaku("Ａｂ１！’"));
		assertEquals("Ａｂ１！", StringUtil.convertZenkaku("Ab1!"));
		assertTrue("ＡＢＣ".matches(StringUtil.convertReg("AB")));
		// Only the first match is replaced. The arguments are pattern, input, replacement, so
		// "x-a-a" becomes "x-b-a".
		assertEquals("x-b-a", StringUtil.reg_replace("a", "x-a-a", "b"));
		// 記号はその文字そのもの
		assertTrue("a[b".matches(StringUtil.convertReg("[")));
		assertFalse("x".matches(StringUtil.convertReg("^")));
	}

	@Test
	public void characterBitmapDrawsTheText() {
		// Counts pixels whose red exceeds 128 and requires more than 20, so some text was actually
		// drawn.
		Bitmap bmp = StringUtil.createCharacterBitmap("AB", 40, Color.WHITE, Color.BLACK, false);
		assertTrue(bmp.getWidth() > 20 && bmp.getHeight() >= 40);
		int lit = 0;
		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight(); y++) {
				lit += Color.red(bmp.getPixel(x, y)) > 128 ? 1 : 0;
			}
		}
		assertTrue(lit > 20);
	}

	@Test
	public void bitmapUtilResizesRotatesSavesAndLoads() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A limit of 1000 keeps the 400-wide image as it is. A limit of 300 brings it down to 200,
		// not to 300.
		Bitmap wide = BitmapUtil.loadSavedSizeBitmap(1000, png(400, 200));
		assertEquals(400, wide.getWidth());
		assertEquals(200, BitmapUtil.loadSavedSizeBitmap(300, png(400, 200)).getWidth());
		// Resizing to 100 keeps the aspect ratio, so 400x200 becomes 100x50. Rotating by 90 swaps
		// it to 50 wide.
		Bitmap small = BitmapUtil.resize(wide, 100);
		assertEquals(100, small.getWidth());
		assertEquals(50, small.getHeight());
		assertEquals(50, BitmapUtil.rotate(small, 90).getWidth());
		File f = new File(context.getCacheDir(), "a.png");
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(png(400, 200));
		}
		assertEquals(200, BitmapUtil.getBitmapFromFile(f.getPath(), 200).getWidth());
		assertNull(BitmapUtil.getBitmapFromFile(new File(f.getParentFile(), "none.png").getPath(), 200));
		// Saves and loads by name in the context's storage. A name never saved gives null.
		BitmapUtil.saveImage(context, small, "saved.jpg");
		assertEquals(100, BitmapUtil.loadImage(context, "saved.jpg").getWidth());
		assertNull(BitmapUtil.loadImage(context, "none.jpg"));
		// A size of 0 leaves the 400-wide image at full size. A body that is not an image gives
		// null.
		assertEquals(100, BitmapUtil.getBitmapFromURL(base + "/png", 100).getWidth());
		assertEquals(400, BitmapUtil.getBitmapFromURL(base + "/png", 0).getWidth());
		// 画像でない中身は null
		assertNull(BitmapUtil.getBitmapFromURL(base + "/page", 100));
	}

	@Test
	public void httpAccessorGetsAndPosts() throws Exception {
		// get() returns each line ended by \r\n, and a 404 gives an empty string. post() returns
		// only the first line, and null on a 404.
		assertEquals("line1\r\nline2\r\n", new HTTPAccessor(base + "/page").get());
		assertEquals("", new HTTPAccessor(base + "/none").get());
		HTTPAccessor echo = new HTTPAccessor();
		echo.setURL(base + "/page");
		assertEquals("line1", echo.post());
		echo.setURL(base + "/echo");
		// Pairs are form-encoded with UTF-8 percent escapes, and /echo sends them back as sent.
		assertEquals("a=1&b=%E6%97%A5", echo.post(List.of(new BasicNameValuePair("a", "1"),
				new BasicNameValuePair("b", "日"))));
		echo.setURL(base + "/none");
		assertNull(echo.post());
		assertNull(echo.post(List.of(new BasicNameValuePair("a", "1"))));
		// 繋がらないときは null
		assertNull(new HTTPAccessor("http://127.0.0.1:1/").get());
	}

	@Test
	public void mimeResourcePicksTheIconByExtension() {
		// Extension matching ignores case and folders. A null name gives the generic icon.
		// getSuffix keeps only what follows the last dot.
		assertEquals(R.drawable.filelist_zip, MimeResource.getResource(new File("/x/a.zip")));
		assertEquals(R.drawable.filelist_image, MimeResource.getResource(new File("b.jpeg")));
		assertEquals(R.drawable.filelist_image, MimeResource.getResource(new File("c.JPG")));
		assertEquals(R.drawable.filelist_other, MimeResource.getResource((String) null));
		assertEquals("gz", MimeResource.getSuffix("a.tar.gz"));
	}

	@Test
	public void serviceRunningIsFoundByClassName() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName("a.b", "a.b.PlayerService");
		// The shadow ActivityManager reports one running service. Only the full class name matches
		// it, not the simple name.
		shadowOf(am).setServices(List.of(info));
		assertTrue(ServiceUtil.isServiceRunning(context, "a.b.PlayerService"));
		assertFalse(ServiceUtil.isServiceRunning(context, "PlayerService"));
	}

	@Test
	public void musicCopiesResetsAndMendsPaths() {
		Music m = new Music();
		m.setPath("/mnt/sdcard/a.mp3 ");
		m.setArtist(" artist ");
		m.setId(5L);
		// The copy trims fields and rewrites the /mnt/sdcard prefix to /sdcard, and an unset track
		// becomes empty. reset() nulls the path and zeroes the id.
		Music copy = new Music(m);
		assertEquals("/sdcard/a.mp3", copy.getPath());
		assertEquals("artist", copy.getArtist());
		assertEquals("", copy.getTrack());
		assertEquals(Long.valueOf(5), copy.getId());
		copy.reset();
		assertNull(copy.getPath());
		assertEquals(Long.valueOf(0), copy.getId());
		// パスの無いものも写せる
		assertNull(new Music(new Music()).getPath());
	}

	@Test
	public void galaxyIsTheListedModelsOnly() {
		// The lower-case model gt-i9000 counts as a Galaxy; Pixel does not.
		ShadowBuild.setModel("gt-i9000");
		assertTrue(Common.isGalaxy());
		ShadowBuild.setModel("Pixel");
		assertFalse(Common.isGalaxy());
	}

	@Test(expected = Exception.class)
	public void cryptRefusesAnotherKey() throws Exception {
		// Decrypting with another key must throw, and any Exception type passes.
		Crypt.decrypt("other key", Crypt.encrypt("key", "secret"));
	}
}

/*
 * Loads, scales, rotates and stores Android bitmaps. The URL and file loaders decode first and
 * then shrink the image through resize, while loadSavedSizeBitmap subsamples during the decode to
 * save memory. saveImage writes JPEG data into app-private storage, and loadImage reads it back by
 * the same file name. On I/O failure the stack trace is printed or the error is ignored, so
 * callers see only a null bitmap or nothing.
 */
package jp.melrara.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {
  /**
   * ビットマップをリサイズする
   * @param bitmap
   * @param length
   * @return
   */
  public static Bitmap resize(Bitmap bitmap, float length) {
    int bmpHeight = bitmap.getHeight();
    int bmpWidth  = bitmap.getWidth();

    // The scale comes from the longer edge, so the aspect ratio is kept and the longer side ends
    // up at length: 1600x1200 with length 800 gives scale 0.5 and 800x600. A length above the long
    // edge enlarges the image.
    int longEdge = (bmpHeight<bmpWidth)? bmpWidth : bmpHeight;
    float scale = length / longEdge;
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    // The last argument, true, turns on filtering, which gives smoother results when scaling.
    return Bitmap.createBitmap(bitmap, 0, 0,
        bmpWidth,
        bmpHeight,
        matrix, true);
  }

  /**
   * URLからビットマップをロードする
   * @param src
   * @return
   */
  public static Bitmap getBitmapFromURL(String src,float dst_size) {
    // Stays null when connecting or reading throws an IOException.
    Bitmap bitmap = null;
    try {
      URL url = new URL(src);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      InputStream input = connection.getInputStream();
      bitmap = BitmapFactory.decodeStream(input);
      // A dst_size of 0 keeps the original size. Otherwise the image is only shrunk, never
      // enlarged. Content that is no image gives null.
      if(bitmap != null && dst_size!=0 && (bitmap.getWidth()>dst_size || bitmap.getHeight()>dst_size)){
        bitmap = resize(bitmap,dst_size);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * ファイルからビットマップをロードする
   * @param src
   * @return
   */
  public static Bitmap getBitmapFromFile(String src,float dst_size) {
    Bitmap bmp = BitmapFactory.decodeFile(src);
    // The image is resized only when an edge exceeds dst_size. A missing or broken file gives null.
    if(bmp != null && (bmp.getWidth()>dst_size || bmp.getHeight()>dst_size)){
      bmp = resize(bmp,dst_size);
    }
    return bmp;
  }

  /**
   * 指定した名前でも端末のファイルに保存する(default の quality = 100)
   */
  public static void saveImage(Context context, Bitmap bmp, String filename) {
    // 100 is the highest JPEG quality that compress accepts.
    saveImage(context,bmp,filename,100);
  }

  /**
   * 指定した名前でも端末のファイルに保存する
   */
  public static void saveImage(Context context, Bitmap bmp, String filename,int quality) {
    try {
      // MODE_PRIVATE replaces any existing file with the same name, and the file lives in this
      // app's own storage, where loadImage opens it.
      OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Always JPEG, whatever extension the filename has; the whole image is compressed into
      // memory first and then written in one call.
      bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);

      out.write(bos.toByteArray());
      out.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 画像ファイルをロードする
   * @param filename
   * @return
   */
  public static Bitmap loadImage(Context context, String filename) {
    // Stays null when the file can't be opened or read, because the exception is swallowed.
    Bitmap bmp = null;
    try {
      InputStream in = context.openFileInput(filename);
      bmp = BitmapFactory.decodeStream(in);
      in.close();
    } catch (IOException e) {
    }
    return bmp;
  }

  public static Bitmap rotate(Bitmap bitmap,float r){
    // Rotates by r degrees. createBitmap sizes the result to the bounds of the rotated image, so
    // an angle such as 45 gives a larger bitmap.
    Matrix matrix = new Matrix();
    matrix.postRotate(r);
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    return Bitmap.createBitmap(bitmap, 0, 0,width, height, matrix, true);
  }

	/**
	 * バイナリからビットマップを作る(メモリは無駄に消費しない)
	 * @param maxSize
	 * @param data
	 * @return
	 */
	public static Bitmap loadSavedSizeBitmap(int maxSize, byte[] data) {

		BitmapFactory.Options option = new BitmapFactory.Options();

		// First pass: reads only the dimensions into outWidth and outHeight, without allocating
		// pixel memory.
		option.inJustDecodeBounds = true;

    BitmapFactory.decodeByteArray(data, 0, data.length, option);

		int w = option.outWidth;
		int h = option.outHeight;

		if (maxSize < Math.max(w,h)) {
			// Integer division plus one: a long edge of 3000 with maxSize 1000 gives 3000/1000 + 1
			// = 4, so roughly 750 pixels are decoded.
			int scale = Math.max(w, h) / maxSize + 1;
			option.inSampleSize = scale;
		}

		// Second pass: decodes the real pixels, using the sample size if one was set.
		option.inJustDecodeBounds = false;

    return BitmapFactory.decodeByteArray(data, 0, data.length, option);
	}


}

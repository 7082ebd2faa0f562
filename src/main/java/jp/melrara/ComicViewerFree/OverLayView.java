/*
 * Draws a translucent overlay that shows a book name wrapped over several lines, a "page :
 * current/total" line and an optional thumbnail centred in the view, but only while the view is
 * enabled. The setters only store values, and onDraw reads them on the next draw. drawBreakText
 * does the line wrapping for the name.
 */
package jp.melrara.ComicViewerFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class OverLayView extends View {

    // データ保存
    private String fileName = "";
    // 現在のページ/トータルのページ
    private int page;
    /**
     * Shown exactly as given, unlike page, which is shifted by one.
     */
    private int maxPage;

    // サムネイルbitmap
    private Bitmap bmp = null;

    /**
     * コンストラクタ
     *
     * @param context Activity
     * 
     */
    public OverLayView(Context context) {
        super(context);
        setDrawingCacheEnabled(true);
        setFocusable(true);
    }

    /**
     * 本の名前設定
     *
     * @param fileName String
     * 
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 最大ページ設定
     *
     * @param page
     */
    public void setMaxPage(int page) {
        // The page count itself is the total shown.
        this.maxPage = page;
    }

    /**
     * 現在のページ設定
     *
     * @param page
     */
    public void setPage(int page) {
        // Stores the index plus one, so a zero-based index of 0 is shown as "page : 1/N".
        this.page = page + 1;
    }

    /**
     * サムネイル画像設定
     * 
     * @param bmp Bitmap
     */
    public void setBitmap(Bitmap bmp) {
        this.bmp = bmp;
    }

    /**
     * サイズ変更が起こった場合の処理
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * ビューの表示
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // データ表示
        if (isEnabled()) {
            // An alpha of 100 out of 255 dims the content behind the overlay without hiding it.
            canvas.drawColor(Color.argb(100, 0, 0, 0));

            this.drawBreakText(canvas, this.fileName, 5, 15, 20, Color.WHITE);

            // ページ数
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setTextSize(30);
            // The baseline sits at four fifths of the height using integer division; for example,
            // a height of 500 gives 500/5*4 = 400.
            canvas.drawText("page : " + this.page + "/" + this.maxPage, 5, (this.getHeight() / 5 * 4), paint);
            if (bmp != null) {
                // Centres the bitmap; for example, a view width of 480 and a bitmap width of 200
                // give x = 240 - 100 = 140.
                int xx = (this.getWidth() / 2) - (bmp.getWidth() / 2);
                int yy = (this.getHeight() / 2) - (bmp.getHeight() / 2);
                canvas.drawBitmap(bmp, xx, yy, paint);
            }

        }
    }

    /*
     * テキストの表示
     */
    private int drawBreakText(Canvas canvas, String text, int x, int y, int textSize, int textColor) {

        Paint p = new Paint();
        p.setColor(textColor);
        p.setTextSize(textSize);

        int ww = canvas.getWidth();
        int bls = -1;
        int ws = 0;
        int wi = textSize;
        // Each pass asks breakText how many characters of the rest fit in the canvas width, draws
        // that chunk one textSize lower, and advances the start; with y 15 and size 20 the
        // baselines fall at 35, 55 and so on. The loop ends when nothing fits, which includes the
        // case where no text is left.
        for (int n = Integer.MAX_VALUE; (n != 0); ) {
            String substr = text.substring(ws);
            n = p.breakText(substr, true, ww, null);
            if (n != 0) {
                bls = n;
                substr = text.substring(ws, ws + bls);
                canvas.drawText(substr, x, y + wi, p);
                wi += textSize;
                ws += bls;
            }
        }
        // Returns the offset below y just past the last drawn line.
        return wi;
    }

}

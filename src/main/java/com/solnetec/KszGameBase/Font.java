/*
 * Draws text as OpenGL textures made by rasterizing with an Android Paint onto power-of-two
 * bitmaps. The static render() walks a string, breaks lines on '\n' and on width, and hands each
 * character to renderOne. renderOne caches one white glyph texture per character and integer size
 * in fontMap and tints it with the caller's color. _render rasterizes the whole string on every
 * call into a texture it deletes after drawing. repair() deletes every cached texture and empties
 * the cache so glyphs are rebuilt on next use.
 */
package com.solnetec.KszGameBase;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;

// 特定フォントを使って文字を描くための基底クラス
public class Font
{
	private Texture tex;		// 描くのに使うテクスチャ
	private int w;
	private int h;
	
	// 描画時このパラメータ構造に入れて渡すことによってパフォーマンスUP
	private static RenderParam param = new RenderParam();
	private static HashMap<String, Font> fontMap = new HashMap<String, Font>();

	// コンストラクタ
	public Font( final Texture tex, final int w, final int h)
	{
		this.tex = tex;
		this.h = h;
		this.w = w;
	}

	public int render( float x, float y, RenderParam p)
	{
		tex.render( x, y, param.init().setClip( 0, 0, w, h).setColor( p.r, p.g, p.b, p.a));
		// Returns the glyph width so the caller can advance x.
		return w;
	}

	public void delete()
	{
		tex.delete();
	}
	
	// 文字ごとのテクスチャをキャッシュして文字列をレンダリング
	public static void render( String str, float x, float y, RenderParam pm)
	{
		if( str == null || str.length() == 0)	
			return;
		int baseX = (int)x;
		int baseY = (int)y;
		for( int i = 0; i < str.length(); i++)
		{
			if( str.charAt( i) == '\n') {
				baseX = (int)x;
				// Line height is the text size pm.sx, not the measured glyph height.
				baseY += pm.sx;
				continue;
			}
			// When dw is set, wraps if a glyph of width sx would cross x + dw.
			if( pm.isDestsize && baseX + pm.sx > x + pm.dw) {
				baseX = (int)x;
				baseY += pm.sx;
			}
			baseX += renderOne( str.charAt( i), baseX, baseY, pm);
			
		}
	}
	
	private static int renderOne( char c, float x, float y, RenderParam pm)
	{
		String key = "" + c;
        // The key truncates the size: 'A' at 24.5 gives "A24", so 24.0 and 24.5 share whichever
        // texture was built first.
        Font font = fontMap.get(key + (int)pm.sx);
		if( font == null) {
			paint.setAntiAlias( true);
			paint.setTextSize( pm.sx);
			// Glyphs are drawn white so the color can be applied as a tint at render time.
			paint.setColor( Color.WHITE);
	        int w = (int)paint.measureText( key);
	        int h = (int)(paint.descent() - paint.ascent());
	
	        int texW, texH;
	        // 2の指数乗サイズに fit する
	        for( texW = 2; texW < w; texW *= 2);
	        for( texH = 2; texH < h; texH *= 2);
	
	        // サイズ決定したのでビットマップ生成
	        Bitmap bm = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas( bm);
	        
	        // Placing the baseline at -ascent puts the top of the glyph on row 0.
	        canvas.drawText( key, 0.0f, (int)-paint.ascent(), paint);
	        
	        Texture tex = new Texture( 0, Texture.get( bm), bm.getWidth(), bm.getHeight());
	        bm.recycle();
	        
	        font = new Font( tex, w, h);
	        fontMap.put( key + (int)pm.sx, font);
		}
        return font.render( x, y, pm);
	}
	
	//=========================================================================
	// 文字描画用のペイント
	private static final Paint paint = new Paint();

	/**
	 * 文字列をレンダリングする。
	 * @param str
	 * @param x
	 * @param y
	 * @param pm
	 */
	public static void _render( String str, float x, float y, RenderParam pm)
	{
		// フォント生成
		paint.setAntiAlias( true);
		paint.setTextSize( pm.sx);
		paint.setColor( Color.rgb( (int)(pm.r * 255), (int)(pm.g * 255), (int)(pm.b * 255)));
        int w = (int)paint.measureText( str);
        int h = (int)(paint.descent() - paint.ascent());
        
        int texW, texH;
        // 2の指数乗サイズに fit する
        for( texW = 2; texW < w; texW *= 2);
        for( texH = 2; texH < h; texH *= 2);

        // サイズ決定したのでビットマップ生成
        Bitmap bm = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( bm);
        canvas.drawText( str, 0, (int)-paint.ascent(), paint);
        Texture tex = new Texture( 0, Texture.get( bm), bm.getWidth(), bm.getHeight());
        bm.recycle();
        
		// レンダリング
		tex.render( x, y, param.init().setClip( 0, 0, w, h).setColor( 1, 1, 1, pm.a));

		// テクスチャ消す
		tex.delete();
	    
	}

	public static void repair()
	{
		// Deletes every cached texture before clearing, so none stay allocated.
		for( Font f: fontMap.values()) {
			f.delete();
		}
		fontMap.clear();
	}
}

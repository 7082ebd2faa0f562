/*
 * Static state shared by the view, the input handling and the renderers; the sizes are filled in
 * by the GameView constructor and surfaceChanged.
 */
package com.solnetec.KszGameBase;

import android.app.Activity;

import javax.microedition.khronos.opengles.GL11;

public final class Global {
	public static GameView view;
	public static Activity activity;
	public static GL11 gl;
	
	//現在の生成サーフェイスサイズ
	public static int fw, fh;
	
	//有効表示サイズ
	public static int sw, sh;

	//ポリゴン描画オフセット
	public static int offsetX,offsetY;
	
	//作られたい論理サイズ
	public static int w,h;
	
	//FPS
	public static int fps;
	
	//実行中フラグ
	public static boolean isRunning;
}

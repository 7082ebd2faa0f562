/*
 * Static helpers: random integers, 2D hit tests between segments, boxes, points and circles, and
 * direct float buffers for GL.
 */
package com.solnetec.KszGameBase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class Util{

	public static final float TOANGLE = 57.29578F;
	public static final float TORAD   = 0.017453292F;


	//ランダムを返す
	//引数：最大値
	//戻値：0から最大値-1
	public static int getRnd(int v){
		// Result lies in 0 to v-1 because the product stays below v before truncation.
		return (int) (Math.random()*v);
	}

	//ランダムを返す
	//引数：最小値,最大値
	//戻値：最小値から最大値
	public static int getRnd(int v, int x){
		// Inclusive on both ends. Example: getRnd(3,5) scales into [3,6), which truncates to 3, 4
		// or 5.
		return (int) (Math.random()*(x-v+1)+v);
	}

	//線分⇔線分の当たり判定
	public static boolean lineCrossCheck
		(int x1, int y1, int x2, int y2, int x3, int y3,int x4, int y4){
		boolean result = true;
		int s,t,d ;
		// d, s and t are cross products of edge vectors taken from (x1,y1). The d<0 and d>0
		// branches are mirror images with the sign tests flipped. When d is 0, the result is false
		// only if all three dot products are positive, meaning no endpoint lies within the other
		// segment's span. Products of int differences must stay inside the int range.
		d = (x3-x1) * (y4-y1) - (y3-y1) * (x4-x1) ;
		if (d < 0)
		{
			s = (y4-y1) * (x2-x1) - (x4-x1) * (y2-y1) ;
			t = (x3-x1) * (y2-y1) - (y3-y1) * (x2-x1) ;
			if (s > 0 || t > 0 || (s+t)/d < 1) result = false ;
		}
		else if (d > 0)
		{
			s = (y4-y1) * (x2-x1) - (x4-x1) * (y2-y1) ;
			t = (x3-x1) * (y2-y1) - (y3-y1) * (x2-x1) ;
			if (s < 0 || t < 0 || (s+t)/d < 1) result = false ;
		}
		else if (
				(x3-x1) * (x4-x1) + (y3-y1) * (y4-y1) > 0 &&
				(x3-x2) * (x4-x2) + (y3-y2) * (y4-y2) > 0 &&
				(x1-x3) * (x2-x3) + (y1-y3) * (y2-y3) > 0)
			result = false ;

		return result;
	}

	private static final boolean[] booleanLookup = {false, true};

	//四角形⇔四角形の当り判定
	//x1,y1, x2,y2 / x3,y3, x4,y4の位置関係で判断
	public static boolean boxCrossCheck
		(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4){
		// Branch-free test. Each difference is negative only when its strict inequality holds, so
		// the AND keeps the sign bit only if all four do, and >>> 31 turns that into index 1.
		// Touching edges give false: with x2=10 and x3=10, x3-x2 is 0.
		return booleanLookup[(((x1 - x4) & (x3 - x2)) & ((y1 - y4) & (y3 - y2))) >>> 31];
	}

	//四角形⇔四角形の当り判定
	public static boolean boxCrossCheck
	(HitRect a, HitRect b){
		// Inclusive: boxes whose edges touch count as a hit, unlike the int corner version.
		return ((b.x+b.w) < a.x || b.x > (a.x+a.w) || (b.y+b.h) < a.y || b.y > (a.y+a.h))?false:true;
	}
	//点⇔四角形の当り判定
	public static boolean pointCrossCheck
	(float x, float y, HitRect b){
		return ((b.x+b.w) < x || b.x > (x) || (b.y+b.h) < y || b.y > (y))?false:true;
	}

	/*
	  円←→円
  	 */
	public static boolean circleCrossCheck
	(int x1, int y1, int r1, int x2, int y2, int r2)
	{
		// True only when the squared distance is less than the squared sum of the radii. Example:
		// centres 5 apart with r1+r2=5 gives 25-25=0, sign bit 0, so false.
		return booleanLookup[((x1 - x2)*(x1 - x2)+(y1 - y2)*(y1 - y2)
							  -(r1 + r2)*(r1 + r2)) >>> 31];
	}

	/*
		無駄計算を省いた判定
	  */
	public static boolean boxCrossChk
	(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Converts width and height to the far corner before the corner-based test.
		return boxCrossCheck(x1,y1,x1+w1,y1+h1,x2,y2,x2+w2, y2+h2);
	}
	/*
		無駄計算を省いた判定
	  */
	public static boolean circleCrossChk
	(int x1, int y1, int r1, int x2, int y2, int r2)
	{
		return circleCrossCheck(x1+x1+r1, y1+y1+r1, r1, x2+x2+r2, y2+y2+r2, r2);
	}
	// 配列からバッファの作成.
	 public static FloatBuffer makeFloatBuffer(float[] arr){
		// Four bytes per float. Native byte order is what GL expects, and the position is reset to
		// 0 so GL reads from the first element.
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	 }

}

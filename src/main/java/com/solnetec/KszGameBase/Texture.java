/*
 * Loads Android drawables into OpenGL ES textures, caches them by resource ID, and draws them as
 * quads through one shared unit-square VBO. Static state (the bound texture name, the shared VBO,
 * and RenderParam's last blend mode) lets repeated draws skip redundant GL calls. Because of that,
 * repair or release must run when the GL context is lost or torn down. A RenderParam picks a
 * source rectangle through the texture matrix and a destination size, rotation and origin through
 * the modelview matrix. All calls go through Global.gl and need its context current.
 */
package com.solnetec.KszGameBase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/*
 *     テクスチャを管理します。
 */
public class Texture {

	public int texID;
	public int w,h;
	/**
	 * Keyed by drawable resource ID; only images that decoded successfully are stored.
	 */
	public static HashMap<Integer, Texture> texMap = new HashMap<Integer, Texture>();
	private static final RenderParam param = new RenderParam();
	private static Vbo vbo = null;
	/**
	 * Last texture name bound through setTexture; -1 forces the next bind to reach GL.
	 */
	private static int currentTexID = -1;
	public int resID = -1;

	public Texture(int rid, int tid, int w1, int h1){
		resID = rid; texID = tid; this.w = w1; this.h = h1;
	}

	/**
	 * Draws with default settings by resetting the one shared static RenderParam on each call.
	 */
	public void render(float x, float y){
		Texture.render(this, x, y, 0.0f,param.init());
	}
	public void render(Vec2 v){
		Texture.render(this, v.x, v.y, 0.0f,param.init());
	}
	public void render(Vec3 v){
		Texture.render(this, v.x, v.y, 0.0f,param.init());
	}
	public void render(float x, float y, RenderParam r){
		Texture.render(this, x, y, 0.0f,r);
	}
	public void render(Vec3 v, RenderParam r){
		Texture.render(this, v.x, v.y, 0.0f,r);
	}
	public void render(Vec2 v, RenderParam r){
		Texture.render(this, v.x, v.y, 0.0f,r);
	}
	public void render(float x, float y, float az, RenderParam r){
		Texture.render(this, x, y,az,r);
	}
	public void renderPolyLine(float sx, float sy, float ex, float ey, RenderParam r){
		Texture.renderPolyLine(this, sx, sy, ex, ey, r);
	}
	public void renderPolyLine(Vec2 s, Vec2 e, RenderParam r){
		Texture.renderPolyLine(this, s.x, s.y, e.x, e.y, r);
	}
	public void renderPolyLine(Vec3 s, Vec3 e, RenderParam r){
		Texture.renderPolyLine(this, s.x, s.y, e.x, e.y, r);
	}
	public void bind(){
		setTexture(texID);
	}
	public void delete(){
		int[] temp = new int[1];
		temp[0] = texID;
		Global.gl.glDeleteTextures(1,temp,0);
		texMap.remove(resID); 
		// The freed name may come back from glGenTextures, so the next bind must not be skipped.
		currentTexID = -1;
	}

	/**
	 * Rebuilds every cached texture in place: the old names are deleted, each resource is decoded
	 * again and uploaded under a new name. Texture objects held elsewhere stay valid. Clearing vbo
	 * makes the next render build the quad again.
	 */
	public static void repair(){
		int[] temp = new int[1];
		for (Texture tlist : texMap.values()){
			temp[0] = tlist.texID;
			Global.gl.glDeleteTextures(1, temp, 0);
		}
		for (Texture tlist : texMap.values()){
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Turns off density scaling so w and h match the image file's own pixel size.
			opt.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(Global.view.getResources(), tlist.resID, opt);
			tlist.texID = get(bitmap);
			bitmap.recycle();
		}
		vbo = null;
		currentTexID = -1;
	}

	/**
	 * Strips the extension, so "player.png" is looked up as drawable "player" in the app's own
	 * package. getIdentifier returns 0 when nothing matches.
	 */
	public static Texture get(String resName){
		Context context = Global.view.getContext();
		String filename;
		int p = resName.lastIndexOf(".");
		if (p != -1){filename = resName.substring(0, p);}
		else {filename = resName;}
		int id = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());		
		return get(id);
	}

	public static Texture get(int id){
		Texture t;
		// A cache hit returns the same object. A failed decode returns an uncached 1x1 placeholder
		// with texture name 0, so each later call tries to decode again.
		if (texMap.containsKey(id)){t = texMap.get(id);}
		else {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(Global.view.getResources(), id,opt);
			if (bitmap == null){
				Log.v("debug", "img load error."); t = new Texture(-1,0,1,1);
			}
			else{
				t = new Texture(id,get(bitmap),bitmap.getWidth(),bitmap.getHeight());
				texMap.put(id, t);
				bitmap.recycle();
			}
		}
		return t;
	}
	
	/**
	 * Size-only texture with name 0 and no image; it is not cached.
	 */
	public static Texture get(float w, float h){
	    return new Texture(-1, 0, (int)w, (int)h);
	}

	public static int get(Bitmap bitmap){
		GL10 gl = Global.gl;
		int[] texId = new int[1];
		gl.glGenTextures(1, texId, 0);
		// Binds through setTexture so currentTexID stays in step with GL.
		setTexture(texId[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		// Clamping stops sampling from wrapping to the opposite edge when only a sub-rectangle is
		// drawn.
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		return texId[0];
	}

	public static void setTexture(int id){
		if(currentTexID!=id){
			currentTexID=id;
			Global.gl.glBindTexture(GL10.GL_TEXTURE_2D,id);
		}
	}

	public static void render(Texture t, float x, float y, RenderParam r){
		render(t,x,y,0.0f,r);
	}

	public static void render(Texture t, float x, float y, float az, RenderParam r){

		// Built lazily on first draw: a unit square from (0,0) to (1,1) as a 4-vertex triangle
		// strip, with texture coordinates equal to the vertex positions.
		if (vbo == null) {
			float[] vVec = {
					0.0f,0.0f,0.0f,
					0.0f,1.0f,0.0f,
					1.0f,0.0f,0.0f,
					1.0f,1.0f,0.0f,};
			float[] tVec ={
					0.0f, 0.0f, 
					0.0f, 1.0f, 
					1.0f, 0.0f, 
					1.0f, 1.0f, 
			};
			vbo = new Vbo();
			vbo.makeBuffer(vVec, tVec, null);
		}
		vbo.bindVBO();

		GL11 gl = Global.gl;
				
		setTexture(t.texID);

		gl.glColor4f(r.r,r.g,r.b,r.a);

		// A negative cw+ch means no clip size was set, so the whole texture is used. This writes
		// into r, so later draws that reuse r keep that size.
		if(r.cw+r.ch < 0){r.cw = t.w;r.ch = t.h;}

		// Example: cw=64 and sx=2 without a destination size gives ox=64, half the drawn width.
		// Like the line above, this overwrites r.
		if (r.isCenterOrigin){
			if (r.isDestsize){
				r.ox = r.dw/2; r.oy = r.dh/2;
			}
			else{
				r.ox = r.cw*Math.abs(r.sx)/2; r.oy = r.ch*Math.abs(r.sy)/2;
			}
		}

		// Blend state changes only when the additive mode differs from the last draw. Additive
		// drawing also turns off the depth test.
		if(RenderParam.oldAddAlphaMode != r.isAddAlpha){
			if(r.isAddAlpha){
				gl.glDisable(GL10.GL_DEPTH_TEST);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE);
			} else {
				gl.glEnable(GL10.GL_DEPTH_TEST);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		RenderParam.oldAddAlphaMode=r.isAddAlpha;

		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		// Maps the unit texture coordinates onto the clip cell. Example: t.w=256, cw=64, xindex=2,
		// cx=0 gives a shift of 0.5 and a scale of 0.25, so u runs from 0.5 to 0.75.
		gl.glTranslatef((r.cw/t.w)*r.xindex+r.cx/t.w,(r.ch/t.h)*r.yindex+r.cy/t.h,0);
		gl.glScalef(r.cw/t.w,r.ch/t.h,1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();

		// Places the quad's centre at the drawn position plus half its size, minus the origin.
		// Example: x=100, cw=64, sx=1, ox=0 puts the centre at 132, so the quad spans 100 to 164.
		if(r.isDestsize){gl.glTranslatef(0.5f*r.dw-r.ox+x, 0.5f*r.dh-r.oy+y, az);}
		else{gl.glTranslatef(0.5f*r.cw*Math.abs(r.sx)-r.ox+x, 0.5f*r.ch*Math.abs(r.sy)-r.oy+y, az);}
		// Rotation in degrees turns the quad about its own centre, because the translation above
		// has already moved to that centre.
		gl.glRotatef(r.ax, 0, 0, 1);
		if(r.isDestsize){gl.glScalef(r.dw, r.dh, 1);}
		else{gl.glScalef(r.sx*r.cw,r.sy*r.ch, 1);}

		// Moves the unit square's centre to the origin, so the scale and rotation above act around
		// the quad's middle.
		gl.glTranslatef(-0.5f,-0.5f, 0);

		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();
	}

	/**
	 * Stretches the texture along a segment. Its length becomes the destination width, abs(r.sx)
	 * its thickness, and the atan2 angle in degrees its rotation, drawn centred on the midpoint.
	 * Example: (0,0) to (10,0) draws 10 wide at angle 0, centred at (5,0). r is modified.
	 */
	public static void renderPolyLine(Texture t, float sx, float sy, float ex, float ey, RenderParam r){
		Vec3 v = new Vec3(ex-sx, ey-sy, 0);
		float angle = (float) Math.atan2(v.y, v.x)*Util.TOANGLE;
		r.setDestSize(Math.abs(v.getLength()), Math.abs(r.sx)).setAngle(angle);
		r.setCenterOrigin(true);
		Texture.render(t, sx+v.x/2, sy+v.y/2, r);
	}

	public static void render(int resId, int x, int y, RenderParam r){
		Texture.render(get(resId), x, y, r);
	}

	/**
	 * Deletes every cached texture and empties the cache.
	 */
	public static void release(){
		GL10 gl = Global.gl;
		int[] temp = new int[1];
		for (Texture tlist : texMap.values()){
			temp[0] = tlist.texID;
			gl.glDeleteTextures(1, temp, 0);
		}
		texMap.clear();
		// Textures can be loaded again afterwards, in a new GL context.
		texMap = new HashMap<Integer, Texture>();
		vbo = null;
		currentTexID = -1;
	}

	public static void clear(){
		// Depth writes and the depth test are turned on first, because glClear leaves the depth
		// buffer untouched while the depth mask is false.
		Global.gl.glEnable(GL11.GL_DEPTH_TEST);
		Global.gl.glDepthMask(true);
		Global.gl.glClear(GL11.GL_COLOR_BUFFER_BIT|GL11.GL_DEPTH_BUFFER_BIT);
	}
	public static void clear(float r, float g, float b, float a){
		Global.gl.glClearColor(r, g, b, a);
		Texture.clear();
	}
	public static void clear(int r, int g, int b, int a){
		// Maps 0-255 channels to 0-1, so 255 becomes 1.0 and 128 about 0.502.
		Global.gl.glClearColor((float)r/255, (float)g/255, (float)b/255, (float)a/255);
		Texture.clear();
	}
}

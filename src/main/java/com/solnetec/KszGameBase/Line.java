/*
 * Draws colored line segments using one shared two-point buffer that runs from (0,0,0) to (1,1,1),
 * moved to the start point and scaled by end minus start.
 */
package com.solnetec.KszGameBase;

import javax.microedition.khronos.opengles.GL11;

public class Line {
	private static Vbo vbo = null;

	public static void render(Vec3 st,Vec3 ed, RenderParam rp) {
		Line.render(st.x, st.y, st.z, ed.x, ed.y, ed.z, rp);
	}

	// p1p2の線を描画する。(色付き)
	public static void render(float sx, float sy, float sz, float ex, float ey, float ez, RenderParam rp) {
		//VBOの頂点バッファを生成する
		if(vbo == null){
			float[] v = {
					0,0,0,
					1,1,1,
			};
			vbo = new Vbo();
			vbo.makeBuffer(v,null,null);
		}
		
		GL11 gl = Global.gl;
		Texture.setTexture(0);
		gl.glColor4f(rp.r, rp.g, rp.b, rp.a);

		// Blend and depth state change only when the mode differs from the last draw. Additive
		// mode also turns the depth test off.
		if (RenderParam.oldAddAlphaMode != rp.isAddAlpha) {
			if (rp.isAddAlpha) {
				gl.glDisable(GL11.GL_DEPTH_TEST);
				gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			} else {
				gl.glEnable(GL11.GL_DEPTH_TEST);
				gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			}
		}
		RenderParam.oldAddAlphaMode = rp.isAddAlpha;
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// Push and pop keep the caller's modelview matrix unchanged.
		gl.glPushMatrix();
		gl.glTranslatef(sx,sy,sz);
		// Example: from (1,2,0) to (4,6,0), the scale is (3,4,0), so (1,1,1) lands at (3,4,0) plus
		// (1,2,0), which is (4,6,0).
		gl.glScalef(ex - sx, ey - sy, ez - sz);
		vbo.bindVBO();
		gl.glDrawArrays(GL11.GL_LINES, 0, 2);
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	public static void repair(){
		vbo=null;
	}
}

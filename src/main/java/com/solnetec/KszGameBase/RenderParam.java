/*
 * Collects drawing options as public fields: clip rectangle, rotation, scale, color, origin, tile
 * index and flags. They are set through chained setters that each return this, and Mesh.render
 * reads the angles, scale and color.
 */
package com.solnetec.KszGameBase;

public class RenderParam {
	public float cx, cy, cw, ch, ax, ay, az, sx, sy, sz, a, b, g, r, ox, oy;
	public int xindex, yindex;
	public static boolean oldAddAlphaMode = true;
	public boolean isAddAlpha, isCenterOrigin, isDestsize;
	public float dw, dh;
	
	/**
	 * Resets to defaults: no rotation, unit scale, opaque white and a clip size of -1. dw, dh and
	 * the static oldAddAlphaMode are left as they are.
	 */
	public RenderParam init() {
		cx = 0.0f; cy = 0.0f; cw = -1.0f; ch = -1.0f; 
		sx = 1.0f; sy = 1.0f; sz = 1.0f; a = 1.0f; b = 1.0f; g = 1.0f; r= 1.0f; 
		ox = 0.0f; oy = 0.0f; 
		isCenterOrigin = false;
		ax = 0.0f; ay = 0.0f; az = 0.0f; 
		xindex = 0; yindex = 0; 
		isAddAlpha = false; isDestsize = false;
		return this;
	}
	
	public RenderParam() {
		init();
	}
	
	public RenderParam setClip(float cx, float cy, float cw, float ch) {
		this.cx = cx; this.cy = cy; this.cw = cw; this.ch = ch;
		return this;
	}
	
	/**
	 * Also raises isDestsize, which only init clears.
	 */
	public RenderParam setDestSize(float dw, float dh) {
		this.dw = dw; this.dh = dh; 
		this.isDestsize = true;
		return this;
	}
	
	public RenderParam setAngle(float ax) {
		this.ax = ax;
		return this;
	}

	public RenderParam setAngle(float ax, float ay, float az) {
		this.ax = ax; this.ay = ay; this.az = az;
		return this;
	}
	
	public RenderParam setScale(float s) {
		this.sx = s; this.sy = s; this.sz = s;
		return this;
	}
	
	/**
	 * Leaves sz unchanged, so after setScale(2) the depth scale stays 2.
	 */
	public RenderParam setScale(float sx, float sy) {
		this.sx = sx; this.sy = sy;
		return this;
	}

	public RenderParam setScale(float sx, float sy, float sz) {
		this.sx = sx; this.sy = sy; this.sz = sz;
		return this;
	}

	public RenderParam setColor() {
		r = 1.0f; g = 1.0f; b = 1.0f; a = 1.0f;
		return this;
	}

	public RenderParam setColor(float r, float g, float b, float a) {
		this.r = r; this.g = g; this.b = b; this.a = a;
		return this;
	}
	
	/**
	 * Maps 0..255 to 0..1, so 128 becomes about 0.502; values outside that range are not clamped.
	 */
	public RenderParam setColor(int r, int g, int b, int a) {
		this.r = r / 255.0f; this.g = g / 255.0f; this.b = b / 255.0f; this.a = a / 255.0f;
		return this;
	}
	
	public RenderParam setAddAlpha(boolean isAddAlpha) {
		this.isAddAlpha = isAddAlpha;
		return this;
	}

	public RenderParam setOrigin(float ox, float oy) {
		this.ox = ox; this.oy = oy;
		return this;
	}
	
	public RenderParam setCenterOrigin(boolean isCenterOrigin) {
		this.isCenterOrigin = isCenterOrigin;
		return this;
	}
	
	
	public RenderParam setIndex(int x, int y) {
		xindex = x; yindex = y;
		return this;
	}

}

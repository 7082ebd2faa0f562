/*
 * Wraps a camera for the fixed-function GL pipeline. apply() and applyRef() ease the applied eye
 * and target toward myPos and targetPos, load a gluLookAt view, and copy the modelview, projection
 * and viewport back for getScreenPos; they also place light 0. The static enter2DMode and
 * enter3DMode set the projection, depth and lighting state. enter3DMode remembers its fovy, near
 * and far so the no-argument overload can reuse them, which needs one call with arguments first.
 */
package com.solnetec.KszGameBase;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

//===============================================
// ゲーム用カメラ
public class GameCamera
{
	/**
	 * Last values passed to enter3DMode(fovy, near, far); they are shared by all cameras and are 0
	 * until that call.
	 */
	static private float _fovy;
	static private float _near;
	static private float _far;

	public Vec3
		myPos,				// カメラの位置
		applyPos,			// 本当に規映する位置(移動を慣らす)
		targetPos,			// マイポジションから見たターゲットポジション
		applyTargetPos,		// 本当に規映するターゲットポジション(移動を慣らす)
		tempPos;			// 汎用ワーク
	public float
		xAngle,
		yAngle;
	Matrix modelViewMat = new Matrix();
	Matrix projMat = new Matrix();
	Matrix viewportMat = new Matrix();
	int viewport[] = new int[4]; 

	public GameCamera( float mx, float my, float mz, float tx, float ty, float tz)
	{
		myPos = new Vec3( mx, my, mz);
		applyPos = new Vec3( myPos);
		targetPos = new Vec3( tx, ty, tz);
		applyTargetPos = new Vec3( targetPos);
		tempPos = new Vec3();
		// Viewport行列作成
		float hw = Global.w/2;
		float hh = Global.h/2;
		viewportMat.m[ 0][ 0] = hw;
		viewportMat.m[ 3][ 0] = hw;
		viewportMat.m[ 1][ 1] = -hh;
		viewportMat.m[ 3][ 1] = hh;
	
		xAngle = 0;
		yAngle = 0;
	
	}

	public void apply( ) { apply( 1); }
	public void apply( float frame)
	{
		// Each call closes 1/frame of the gap: frame 1 snaps, and frame 4 moves 0 toward 8 to 2,
		// then 3.5.
		applyPos.addEq( myPos.sub( applyPos).div( frame));
		applyTargetPos.addEq( targetPos.sub( applyTargetPos).div( frame));

		GL11 gl = Global.gl;
		
		gl.glMatrixMode( GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		GLU.gluLookAt( Global.gl, applyPos.x, applyPos.y, applyPos.z, applyTargetPos.x, applyTargetPos.y, applyTargetPos.z, 0, 1, 0);
		// Read back after gluLookAt so getScreenPos uses this view; the projection is whatever the
		// last enter*Mode call set.
		float modelView[] = new float[ 16];
		float projection[] = new float[ 16];
		gl.glGetFloatv( GL11.GL_MODELVIEW_MATRIX, modelView, 0);
		gl.glGetFloatv( GL11.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetIntegerv( GL11.GL_VIEWPORT, viewport, 0);
		modelViewMat.equal( modelView);
		projMat.equal( projection);
		
		//====================
		// @memo 一応こっちでライト設定しておく
		
		float lightPosition[] = new float[]{ 0, 1, 3, 0};
		gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0);
	}

	public void applyRef() { applyRef( 1); }
	public void applyRef( float frame)
	{
		GL11 gl = Global.gl;
		
		// myPos is used as an offset from targetPos, turned about Y by yAngle, so the eye orbits
		// the target.
		Vec3 myPosRot = myPos.rotY( yAngle);
		myPosRot.addEq( targetPos);

		applyPos.addEq( myPosRot.sub( applyPos).div( frame));
		applyTargetPos.addEq( targetPos.sub( applyTargetPos).div( frame));
		
		gl.glMatrixMode( GL11.GL_MODELVIEW);
		gl.glLoadIdentity();

		GLU.gluLookAt( Global.gl, applyPos.x, applyPos.y, applyPos.z, applyTargetPos.x, applyTargetPos.y, applyTargetPos.z, 0, 1, 0);
		float modelView[] = new float[ 16];
		float projection[] = new float[ 16];
		gl.glGetFloatv( GL11.GL_MODELVIEW_MATRIX, modelView, 0);
		gl.glGetFloatv( GL11.GL_PROJECTION_MATRIX, projection, 0);
		gl.glGetIntegerv( GL11.GL_VIEWPORT, viewport, 0);
		modelViewMat.equal( modelView);
		projMat.equal( projection);
		
		//====================
		// @memo 一応こっちでライト設定しておく
		float lightPosition[] = new float[]{ 2, -0.5f, 3, 0};
		gl.glLightfv( GL11.GL_LIGHT0, GL11.GL_POSITION, lightPosition, 0);
	}

	// ワールド座標からスクリーン座標を求める
	public Vec2 getScreenPos( Vec3 pos)
	{
		// 世界座標、ビュー変換、プロジェクション変換の適用順に行った場所を賞出し
		Matrix w2sMat = new Matrix();
		w2sMat.SetTranslation( pos.x, pos.y, pos.z);
		w2sMat.multiEq( modelViewMat).multiEq( projMat).multiEq( viewportMat);
		return new Vec2( w2sMat.m[ 3][ 0] / w2sMat.m[ 3][ 3], w2sMat.m[ 3][ 1] / w2sMat.m[ 3][ 3]);
	}
	
	///////////////////////////////////////////////////////////////
	// 技術事項
	///////////////////////////////////////////////////////////////
	
	static public void enter2DMode()
	{
		
		GL10 gl = Global.gl;

		gl.glDisable( GL10.GL_DEPTH_TEST);
		gl.glDisable( GL10.GL_LIGHTING);
		gl.glDepthMask( false);

		gl.glMatrixMode( GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glMatrixMode( GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top-left origin with y down, in Global.w×Global.h units, drawn into the sw×sh region at
		// offsetX, offsetY.
		gl.glOrthof( 0, Global.w, Global.h , 0, 0, 1);
		
		gl.glViewport( Global.offsetX, Global.offsetY, Global.sw, Global.sh);
	}

	static public void enter3DMode( float fovy, float near, float far)
	{
		GL10 gl = Global.gl;

		gl.glEnable( GL10.GL_DEPTH_TEST);
		gl.glEnable( GL10.GL_LIGHTING);
		gl.glDepthMask( true);

		// Clears any texture transform left by earlier drawing.
		gl.glMatrixMode( GL10.GL_TEXTURE);
		gl.glLoadIdentity();

		gl.glMatrixMode( GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		// The float cast keeps the aspect ratio from integer division.
		GLU.gluPerspective( gl, fovy, (float)Global.w / Global.h, near, far);

		_fovy = fovy;
		_near = near;
		_far = far;
		
		gl.glMatrixMode( GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glViewport( Global.offsetX, Global.offsetY, Global.sw, Global.sh);
	}

	static public void enter3DMode()
	{
		enter3DMode( _fovy, _near, _far);
	}

	/**
	 * Uses the full fw×fh surface from 0,0 and does not record its arguments, so a later
	 * enter3DMode() reuses the earlier ones.
	 */
	static public void enter3DModeFull( float fovy, float near, float far)
	{
		GL10 gl = Global.gl;

		gl.glEnable( GL10.GL_DEPTH_TEST);
		gl.glEnable( GL10.GL_LIGHTING);
		gl.glDepthMask( true);

		gl.glMatrixMode( GL10.GL_TEXTURE);
		gl.glLoadIdentity();

		gl.glMatrixMode( GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		
		GLU.gluPerspective( gl, fovy, (float)Global.fw / Global.fh, near, far);

		gl.glMatrixMode( GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glViewport( 0, 0, Global.fw, Global.fh);
	}
}

/*
 * Runs the game on its own thread once the drawing surface exists: it creates an EGL context, sets
 * GL state, then each frame updates and renders the current Scene, swaps buffers and sleeps to a
 * 30 fps pace. The constructor publishes the activity, the view and the logical size to Global.
 * surfaceChanged computes the largest aspect-correct drawing area and its centering offsets, which
 * glInit uses for the viewport. Clearing the thread field ends the loop, after which sound,
 * objects and EGL are released and the process exits.
 */
package com.solnetec.KszGameBase;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private EGL10 egl;
	private EGLDisplay display;
	private EGLSurface surf;
	private EGLContext context;
	private SurfaceHolder holder;
	private GL11 gl;
	private volatile Thread thread;
	private Scene currentScene = null;
	private boolean isSurfaceLost = false; //サーフェイスをロストしたのか否か

	private float aspX,aspY; //画角
	private GetKey gk; //入力を管理するクラス
	
	public GameView(Activity act, Scene firstScene, int width, int height) {
		super(act);
		
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_GPU);
		getHolder().addCallback(this);
		
		//Activityとらえておく。
		Global.activity = act;
		Global.view = this;
		Global.w = width;
		Global.h = height;


		//幅と高さの最大公約数を求める
		int w = width;
		int h = height;
		// Euclid by subtraction. Both sizes must be positive for this loop to end. Example:
		// 480x800 goes 480,320 then 160,320 then 160,160, so aspX is 3 and aspY is 5.
		while(w != h){
			if(w > h) w -= h;
			else h -= w;
		}
		//UI描画用に画角設定
		aspX = width/w;
		aspY = height/w;
		
		currentScene = firstScene;
			
		//アプリのタッチイベントを監視しておく。
		gk = GetKey.get(act);
		setOnTouchListener(gk);
		setFocusableInTouchMode(true);
		setFocusable(true);


	}

	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		
		// Only one loop thread runs at a time; once the field is cleared, a later surface starts a
		// fresh thread.
		if(thread ==null){
			thread = new Thread(this);
			thread.start();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		
		//表示サイズ決定
		int w = 0,h = 0,oldw,oldh;
		// Grows the drawn size in whole steps of aspX by aspY while the next step still fits the
		// surface. Example: aspect 3:5 on a 500x800 surface stops at 480x800, giving offsetX 10.
		while(true){
			//現在の表示サイズを設定
			oldw = w;
			oldh = h;
			if(w+aspX<=width && h+aspY<=height){
				//表示サイズを縦横のアス比に合わせて拡大
				w += aspX;
				h += aspY;
			}
			else{
				w = oldw;
				h = oldh;
				break;
			}
		}
		Global.fw = width;
		Global.fh = height;
		Global.sw = w;
		Global.sh = h;
		Global.offsetX = (width - Global.sw) / 2;
		Global.offsetY = (height - Global.sh) / 2;
	}	


	/**
	 * The loop tests this field each frame, so clearing it ends the loop after the current frame.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.thread = null;
	}

	public void end(){
		this.thread = null;
	}

	/**
	 * Asks for at least one alpha bit and one depth bit and takes the first matching config. The
	 * context is made current on the calling thread, so this must run on the loop thread.
	 */
	private void createEGL(){
		egl = (EGL10) EGLContext.getEGL();
		display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		
		egl.eglInitialize(display, new int[2]);


		int[] configSpec2 = {
			    EGL10.EGL_ALPHA_SIZE,1,
			    EGL10.EGL_DEPTH_SIZE,1,
			    EGL10.EGL_NONE
			    };
		EGLConfig[] configID = new EGLConfig[1];
		egl.eglChooseConfig(display, configSpec2, configID, 1, new int[1]);
		surf     = egl.eglCreateWindowSurface(display, configID[0], this.holder, null);
		context  = egl.eglCreateContext(display,configID[0], EGL10.EGL_NO_CONTEXT, null);
		egl.eglMakeCurrent(display, surf, surf, context);

		
		Global.gl = gl = (GL11) context.getGL();
	}
	/**
	 * Unbinds the context before destroying it and the surface.
	 */
	private void releaseEGL(){
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,EGL10.EGL_NO_CONTEXT);
		egl.eglDestroyContext(display,context);
		egl.eglDestroySurface(display,surf);
		egl.eglTerminate(display);
	}
	
	public void run() {
		
		//スレッド内で行う
		createEGL();
		glInit();
		//開始Scene初期化
		if(currentScene != null){currentScene.init();}
		
		// tile counts frames; once 1000 ms have passed, the count is published as Global.fps and
		// restarted.
		long baseTime = System.currentTimeMillis(),nowTime;
		int tile = 0;
		FPSManager fpsM = new FPSManager(30);
		
		GameCamera.enter2DMode();
		try{

			while(thread != null){
				if(!Global.isRunning){
					Thread.sleep(500);
					// Resetting the base time while paused keeps the pause out of the next FPS
					// window.
					baseTime = System.currentTimeMillis();
					fpsM.state();
					continue;
				}

				//サーフェイスロスト処理
				if(isSurfaceLost){
					releaseEGL();
					createEGL();
					glInit();
					Texture.repair(); //テクスチャ再設定
					Mesh.repair();
					Vbo.repair();
					Line.repair();
					Font.repair();
					RenderParam.oldAddAlphaMode = true;
					isSurfaceLost = false;
				}
				
				update();
				render();
				
				nowTime = System.currentTimeMillis();
				if(1000 <= (nowTime - baseTime))
				{
					baseTime = nowTime;
					Global.fps = tile;
					tile = 0;
				}
				
				tile++;
				egl.eglSwapBuffers(display, surf);
				// On context loss the loop pauses until Global.isRunning is set again; the rebuild
				// happens on that next frame.
				if(egl.eglGetError() == EGL11.EGL_CONTEXT_LOST){
					isSurfaceLost = true;
					Global.isRunning = false;
				}
				SoundManager.playAll(); //Vol更新
				BgmManager.get().update(); //Vol更新
				// Sleeps for the nanosecond count that FPSManager returns for this frame.
				TimeUnit.NANOSECONDS.sleep(fpsM.state());				
				gk.update(); //タップ処理
			}
		}catch(InterruptedException e){}
		
		SoundManager.release();
		BgmManager.release();
		GameObject.destruct(); //生成したオブジェ類を破棄
		releaseEGL();
		// The process exits with status -1 once the loop ends.
		System.exit(-1);
	}

	private void glInit(){
		gl.glClearColor(0.5f, 0.5f, 0.5f, 1.0f);
		// Draws only into the centered, aspect-correct area computed in surfaceChanged.
		gl.glViewport(Global.offsetX,Global.offsetY, Global.sw, Global.sh);  //アス比問題 
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL11.GL_NORMAL_ARRAY);
		gl.glShadeModel(GL11.GL_SMOOTH);
		gl.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT , GL11.GL_NICEST);
		gl.glHint(GL11.GL_POINT_SMOOTH_HINT , GL11.GL_NICEST);
		gl.glEnable(GL11.GL_DEPTH_TEST);
		gl.glDepthFunc(GL11.GL_LEQUAL);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        gl.glEnable(GL11.GL_BLEND);
        
        float[] matAmbient = new float[] {0.5f, 0.5f, 0.5f, 1.0f};
        gl.glEnable(GL11.GL_LIGHTING);
        gl.glEnable(GL11.GL_LIGHT0);
        gl.glEnable(GL11.GL_COLOR_MATERIAL);
        gl.glLightfv(GL11.GL_LIGHT0,GL11.GL_AMBIENT,matAmbient,0);
	}

	/**
	 * Scene.update returns the next scene, or null to stay. On a switch, the old scene ends and
	 * the new one is initialized before the next render.
	 */
	public void update(){
		if(currentScene == null)return;
		Scene nextScene = currentScene.update();
		if(nextScene != null){
			currentScene.end();
			currentScene = nextScene;
			currentScene.init();
		}
	}

	public void render(){
		if(currentScene == null)return;
		currentScene.render();
	}
}

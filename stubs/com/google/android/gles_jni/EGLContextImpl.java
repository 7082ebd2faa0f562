/*
 * Stand-in for the OpenGL ES renderer: replaces android-all's EGLContextImpl, whose constructor
 * creates the native GLImpl. EGL10's own constants (EGL_NO_CONTEXT) and GLStandIn's
 * eglCreateContext make these; getGL() gives GLStandIn's GL11.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	long mEGLContext;
	private GL mGLContext;

	public EGLContextImpl(long ctx) {
		mEGLContext = ctx;
	}

	@Override
	public GL getGL() {
		if (mGLContext == null) {
			mGLContext = GLStandIn.gl();
		}
		return mGLContext;
	}
}

/*
 * Stand-in for the OpenGL ES renderer (EGL10/GL11), which is native and unlinked under
 * Robolectric. It replaces android-all's class of the same name by coming first on the class
 * path: getEGL() hands out the plain EGL of com.google.android.gles_jni.GLStandIn instead of the
 * native EGLImpl. Nothing is drawn.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = com.google.android.gles_jni.GLStandIn.egl();

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}

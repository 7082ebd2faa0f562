/*
 * Stand-in for the OpenGL ES renderer (EGL10/GL11 and GL11ExtensionPack), for running
 * com.solnetec.KszGameBase without a GPU. Every EGL call succeeds on plain handles; the GL hands
 * out fresh names from its glGen* calls, answers glGetString with no extensions and otherwise
 * does nothing (numbers come back 0, flags false).
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class GLStandIn {
	private static final AtomicInteger names = new AtomicInteger();

	private GLStandIn() {
	}

	public static EGL10 egl() {
		return (EGL10) Proxy.newProxyInstance(EGL11.class.getClassLoader(),
				new Class<?>[] { EGL11.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "eglGetDisplay":
				return new EGLDisplay() { };
			// Always fills one config and reports a count of 1, whatever attributes are asked for,
			// where EGL reports only the configs that match them.
			case "eglChooseConfig":
				if (args[2] != null) {
					((EGLConfig[]) args[2])[0] = new EGLConfig() { };
				}
				((int[]) args[4])[0] = 1;
				return true;
			case "eglCreateWindowSurface":
			case "eglCreatePbufferSurface":
				return new EGLSurface() { };
			case "eglCreateContext":
				return new EGLContextImpl(names.incrementAndGet());
			case "eglGetError":
				return EGL10.EGL_SUCCESS;
			case "toString":
				return "EGL stand-in";
			default:
				return zero(method.getReturnType(), true);
			}
		});
	}

	public static GL gl() {
		return (GL) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] { GL11.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
			String name = method.getName();
			if (name.startsWith("glGen") && args.length == 3 && args[1] instanceof int[]) {
				int[] ids = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids[(Integer) args[2] + i] = names.incrementAndGet();
				}
				return null;
			}
			if (name.startsWith("glGen") && args.length == 2 && args[1] instanceof IntBuffer) {
				IntBuffer ids = (IntBuffer) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) {
					ids.put(ids.position() + i, names.incrementAndGet());
				}
				return null;
			}
			if (name.equals("glGetString")) {
				return "";
			}
			if (name.equals("toString")) {
				return "GL stand-in";
			}
			// glGet calls that fill output arrays leave them as they were, whereas GL writes the
			// queried state into them.
			return zero(method.getReturnType(), false);
		});
	}

	private static Object zero(Class<?> type, boolean success) {
		if (type == boolean.class) {
			return success;
		} else if (type == int.class) {
			return 0;
		} else if (type == float.class) {
			return 0f;
		} else if (type == long.class) {
			return 0L;
		} else if (type == byte.class) {
			return (byte) 0;
		} else if (type == short.class) {
			return (short) 0;
		}
		return null;
	}
}

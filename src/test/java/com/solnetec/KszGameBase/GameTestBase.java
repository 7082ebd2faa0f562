/*
 * Prepares each test with a Robolectric activity and a GameView, then swaps Global.gl for a
 * dynamic proxy over the GL of a newly created EGL context. The proxy records every call into
 * calls and answers a few queries itself: the extension string, the current framebuffer, the
 * framebuffer status and a reused texture name. Everything else goes on to the inner GL. Tests set
 * extensions or reused before drawing and read the record back through called.
 */
package com.solnetec.KszGameBase;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Global.gl is the renderer stand-in behind a recorder: each GL call is kept as
 * "name arg arg ..." (numbers only), so a test can read what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	final List<String> calls = new ArrayList<String>();
	String extensions = "";
	int framebuffer;
	/** A name freed earlier that the next glGenTextures hands out again, or 0. */
	int reused;
	Activity activity;

	@Before
	public void setUpGame() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is not kept; only what its constructor sets up is used.
		new GameView(activity, null, 480, 800);
		// GameView と同じ道で代役の GL を得る。型 GL はサンドボックスが別に読み込むので書かない
		final Object inner = ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();
		Global.gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
				new Class<?>[] { GL11.class, GL11ExtensionPack.class }, (proxy, method, args) -> {
			StringBuilder call = new StringBuilder(method.getName());
			for (Object a : args == null ? new Object[0] : args) {
				if (a instanceof Number) {
					// Floats go through toString and other numbers are appended as they are, while
					// arrays and buffers are left out; glGenTextures(1, int[], 0), for example, is
					// recorded as "glGenTextures 1 0".
					call.append(' ').append(a instanceof Float ? a.toString() : a);
				}
			}
			calls.add(call.toString());
			// Writes reused into the caller's array at the given offset without calling the inner
			// GL, then clears it so only one call receives that name.
			if (method.getName().equals("glGenTextures") && reused != 0) {
				((int[]) args[1])[(Integer) args[2]] = reused;
				reused = 0;
				return null;
			}
			if (method.getName().equals("glGetString")) {
				return extensions;
			}
			// 今のフレームバッファを覚えて答える
			if (method.getName().equals("glBindFramebufferOES")) {
				framebuffer = (Integer) args[1];
			}
			// Reading the binding returns the last value passed to glBindFramebufferOES, or 0
			// before any bind.
			if (method.getName().equals("glGetIntegerv") && args[0].equals(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES)) {
				((int[]) args[1])[(Integer) args[2]] = framebuffer;
			}
			if (method.getName().equals("glCheckFramebufferStatusOES")) {
				return GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES;
			}
			return method.invoke(inner, args);
		});
		RenderParam.oldAddAlphaMode = false;
	}

	/** The recorded calls named name. */
	List<String> called(String name) {
		List<String> ret = new ArrayList<String>();
		for (String c : calls) {
			// Requiring the exact name or the name plus a space keeps called("glBindFramebuffer")
			// from also matching "glBindFramebufferOES ...".
			if (c.equals(name) || c.startsWith(name + " ")) {
				ret.add(c);
			}
		}
		return ret;
	}
}

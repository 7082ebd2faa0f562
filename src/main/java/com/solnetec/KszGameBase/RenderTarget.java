/*
 * Offscreen rendering through the OES framebuffer extension. The sized constructor builds a
 * framebuffer with a 16-bit depth renderbuffer and an RGBA texture as its color attachment.
 * beginChangeTarget saves the current framebuffer and viewport and switches to this target;
 * endChangeTarget restores them, so the two calls must be paired. The clear and switch calls do
 * nothing unless setup completed.
 */
package com.solnetec.KszGameBase;

import android.opengl.GLES11;
import android.opengl.GLU;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class RenderTarget {
	/**
	 * Set only when the framebuffer reports complete; it stays false with the no-argument
	 * constructor.
	 */
	private boolean m_isEnable = false;
	/**
	 * Saved by beginChangeTarget, so one object must not be begun twice before ending, or the
	 * first saved state is lost.
	 */
	private int viewport[] = new int[4];
	private int prev_target[] = new int[1];
	private int FBO, RBOD, RBOC;
	private int mWidth, mHeight;
	private Texture tex;

	
	public RenderTarget() {
		FBO = 0;
		RBOD = 0;
		RBOC = 0;
	}

	public RenderTarget(int width, int height) {
		mWidth = width;
		mHeight = height;
		create(width, height);
		// The texture wraps RBOC, which is 0 if create gave up early or failed.
		tex = new Texture(-1, RBOC, mWidth, mHeight);
	}
	
	public void clear() {
		if (m_isEnable) {
			Texture.clear();
		}
	}

	public void clear(float red, float green, float blue, float alpha) {
		if (m_isEnable) {
			Texture.clear(red, green, blue, alpha);
		}
	}
	
	public void beginChangeTarget() {
		if (m_isEnable) {
			GL11 gl = Global.gl;
			GL11ExtensionPack glext = (GL11ExtensionPack)gl;
			gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, prev_target, 0);
			gl.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
			glext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, FBO);
			// The viewport switches to the target's size so drawing fills the texture rather than
			// the screen rectangle.
			gl.glViewport(0, 0, mWidth, mHeight);
		}
	}

	public void endChangeTarget() {
		if (m_isEnable) {
			GL11ExtensionPack glext = (GL11ExtensionPack)Global.gl;
			GL11 gl = Global.gl;
			glext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, prev_target[0]);
			gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		}
	}

	private void create(int width, int height) {
		GL11ExtensionPack glext = (GL11ExtensionPack)Global.gl;
		GL11 gl = Global.gl;
		
		// Without the extension every id stays 0 and the target stays disabled.
		if(!checkIfContextSupportsFrameBufferObject(gl)) {
			Log.v("debug", "あきらめなさ");
			return;
		}
	
		final int[] ret = new int[1];
		
		// FBO の生成
		try {
			// A RuntimeException here is taken as no framebuffer support and leaves the target
			// disabled.
			glext.glGenFramebuffersOES(1, ret, 0);
		} catch (RuntimeException e) {
			return;
		}
		FBO = ret[0];
		glext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, FBO);
	
		// デプスバッファとしてRBO の生成
		glext.glGenRenderbuffersOES(1, ret, 0);
	        RBOD = ret[0];
		glext.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, RBOD);
	        glext.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
				GL11ExtensionPack.GL_DEPTH_COMPONENT16, width, height);
	        glext.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
	        		GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES,
				GL11ExtensionPack.GL_RENDERBUFFER_OES,
				RBOD);
	
		// カラーバッファとしてテクスチャの生成
		gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		gl.glGenTextures(1, ret, 0);
	        RBOC = ret[0];
		// The parameter and image calls below act on whichever 2D texture is bound, which is why
		// RBOC goes through Texture.setTexture before them.
		Texture.setTexture(RBOC);
	        gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	    	gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	        gl.glTexParameteri(GLES11.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	        // A null pixel buffer allocates width×height RGBA storage without filling it.
	        gl.glTexImage2D(GLES11.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height,
	        		0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
	       
		glext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
				GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
				GLES11.GL_TEXTURE_2D,
				RBOC, 0);
		
		int status = glext.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
	    
		// Only GL_FRAMEBUFFER_COMPLETE_OES enables the target; any other status frees all three
		// objects and zeroes their ids.
		if(status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
			Log.d("debug", "Fail to create FBO.");
			// The names are freed before they are dropped; the texture is unbound first.
			Texture.setTexture(0);
			glext.glDeleteFramebuffersOES(1, new int[] { FBO }, 0);
			glext.glDeleteRenderbuffersOES(1, new int[] { RBOD }, 0);
			gl.glDeleteTextures(1, new int[] { RBOC }, 0);
			FBO = 0;
			RBOD = 0;
			RBOC = 0;
	    
			String errStr = GLU.gluErrorString(gl.glGetError());
			Log.v("debug", errStr);
	    } else {
	    	m_isEnable = true;
	    }
	    // Both bindings go back to 0, the default, not to whatever was bound before create.
	    glext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
	    glext.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, 0);
	}
	
	private boolean checkIfContextSupportsFrameBufferObject(GL11 gl) {
		return checkIfContextSupportsExtension(gl, "GL_OES_framebuffer_object");
	}
	
	private boolean checkIfContextSupportsExtension(GL11 gl, String extension) {
		// Padding with spaces makes only whole names match, so an extension whose name merely
		// begins with the searched one is not taken for it.
		String extensions = " " + gl.glGetString(GL10.GL_EXTENSIONS) + " ";
	    return extensions.indexOf(" " + extension + " ") >= 0;
	}
	
	public boolean isEnable() {
		return m_isEnable;
	}
	
	public Texture getTexture() {
		return tex;
	}

}

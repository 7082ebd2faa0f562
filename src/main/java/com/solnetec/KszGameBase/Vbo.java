/*
 * Builds one GL array buffer holding vertex positions, then optional texture coordinates, then
 * optional normals, back to back, and binds it with pointers at those byte offsets. The static
 * oldID is shared by all instances and skips rebinding a buffer that is already bound; repair
 * resets it. bindVBO does nothing until makeBuffer has set vboID.
 */
package com.solnetec.KszGameBase;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
頂点＋テクスチャ＋法線
**/

public class Vbo {

	private int vboID  = -1;
	/**
	 * Byte lengths of each section once makeBuffer has run; they also serve as the offsets of the
	 * later sections.
	 */
	public int vSize;
	public int tSize;
	public int nSize;
	private static int oldID = -1;

	public void bindVBO() {
		// Texture and normal client states are switched only when a different buffer is bound, so
		// they follow the last buffer bound.
		if(oldID!=vboID && vboID>=0){
			oldID=vboID;
			GL11 gl = Global.gl;
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,vboID); 
			gl.glVertexPointer(3,GL11.GL_FLOAT,0,0);
			if (tSize != 0){
				gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
				// Example: 4 vertices of 3 floats take 48 bytes, so texture coordinates start at
				// byte 48. Eight of them take 32 bytes, so normals would start at byte 80.
				gl.glTexCoordPointer(2,GL11.GL_FLOAT,0,vSize);
			} else {
				gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
			}
			if (nSize != 0){
				gl.glEnableClientState(GL11.GL_NORMAL_ARRAY); 
				gl.glNormalPointer(GL11.GL_FLOAT,0,vSize+tSize);
			} else {
				gl.glDisableClientState(GL11.GL_NORMAL_ARRAY);
			}
		}
	}

	public void makeBuffer(float[] vArray, float[] tArray, float[] nArray){
		// Counts here are float array lengths, not vertex counts; the overload below converts them
		// to bytes.
		vSize = vArray.length; tSize = 0; nSize = 0;
		if (tArray != null && tArray.length != 0){tSize = tArray.length;}
		if (nArray != null && nArray.length != 0){nSize = nArray.length;}
		makeBuffer(vArray, vSize, tArray, tSize, nArray, nSize);
	}

	public void makeBuffer(float[] vArray, int vCount, float[] tArray, int tCount, float[] nArray, int nCount){
		GL11 gl = Global.gl;
		vSize = vCount*4; tSize = tCount*4; nSize = nCount*4;
		int[] vboId = new int[1];
		gl.glGenBuffers(1,vboId,0);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER,vboId[0]);
        // Reserves the whole store once without data, then fills each section at its offset.
        gl.glBufferData(GL11.GL_ARRAY_BUFFER,vSize + tSize + nSize,null,GL11.GL_STATIC_DRAW);
        gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,0,vSize,FloatBuffer.wrap(vArray));
        if(tSize!=0){gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,vSize,tSize,FloatBuffer.wrap(tArray));}
        if(nSize!=0){gl.glBufferSubData(GL11.GL_ARRAY_BUFFER,tSize+vSize,nSize,FloatBuffer.wrap(nArray));}
		vboID = vboId[0];
	}
	
	/**
	 * Call after context loss so the next bindVBO issues its GL calls again.
	 */
	public static void repair(){
		oldID = -1;
	}

}

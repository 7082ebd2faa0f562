/*
 * Wraps one GL element-array buffer of short indices, together with color and material values.
 * makeBuffer uploads the indices, bindVBO binds them, and draw issues triangles from whatever
 * index buffer is bound, at offset 0. The static oldID is shared by all instances and skips a bind
 * when the same buffer is already bound.
 */
package com.solnetec.KszGameBase;

import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

//=======================================
//Index Bufferのカプセル化(インデックスバッファ用)
//=======================================
public class IndexBuffer {
	public float r,g,b,a;
	public float diffuse,ambient; 
	private int vboID;
	/**
	 * Last bound buffer id across every instance.
	 */
	private static int oldID = -1;
	
	public int iSize;
	
	//コンストラクタ
	public IndexBuffer(){
		vboID = -1;
		r = g = b = a = 1;
		diffuse = ambient = 1;
	}
	//VBOのバインド/解放
	public void bindVBO(){
		//同じだったら行わない
		if(oldID == vboID) return;
		//IDが無効なら何もしない。
		if(vboID < 0) return;
		oldID = vboID;
		
		GL11 gl = Global.gl;
		if(iSize != 0){
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,vboID);
		}else{
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,0);
		}
	}
	public void makeBuffer(short[] vAry,int iSize){
		GL11 gl = Global.gl;
		this.iSize = iSize;
		if(iSize != 0){
			//VBOにインデックスデータをまとめる
			int[] vbos = new int[1];
			gl.glGenBuffers(1, vbos, 0); // Generate 1 buffer object
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, vbos[0]);
			// The new buffer is now bound, so the shared cache is updated to match.
			oldID = vbos[0];
			gl.glBufferData(
					GL11.GL_ELEMENT_ARRAY_BUFFER,
					iSize * (Short.SIZE / 8),
					ShortBuffer.wrap(vAry),
					GL11.GL_STATIC_DRAW);
			
			vboID = vbos[0];
		}
	}
	public void draw(){
		//インデックスで描画
		if(iSize>0){
			Global.gl.glDrawElements(GL11.GL_TRIANGLES,iSize,GL11.GL_UNSIGNED_SHORT, 0);
		}
	}
}

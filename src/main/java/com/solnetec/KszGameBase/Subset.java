/*
 * Accumulates flat vertex, UV and normal float lists, with element counts, a color and a texture.
 * makeVBO then uploads the three lists into a new Vbo.
 */
package com.solnetec.KszGameBase;

public class Subset {
	private FloatArrayList vertexList;
	private FloatArrayList uvList;
	private FloatArrayList normalList;
	/**
	 * These count elements, not floats: vCnt 2 means 6 vertex floats, and uvCnt 2 means 4 UV
	 * floats.
	 */
	private int vCnt, uvCnt, nCnt;
	private Texture tex;
	public float r, g, b, a;
	public float ambient;
	public float diffuse;
	
	public Subset() {
		vertexList = new FloatArrayList();
		uvList = new FloatArrayList();
		normalList = new FloatArrayList();
	}

	public Texture getTex() {
		return tex;
	}

	public int getVCnt() {
		return vCnt;
	}

	public int getUVCnt() {
		return uvCnt;
	}

	public int getNCnt() {
		return nCnt;
	}
	
	public float[] getVertexArray() {
		return vertexList.getFloatArray();
	}

	public void addVertex(float x, float y, float z) {
		vertexList.add(x);
		vertexList.add(y);
		vertexList.add(z);
		vCnt++;
	}
	
	/**
	 * Each call appends the given normal three times and adds 3 to nCnt.
	 */
	public void addNormal(float nx, float ny, float nz) {
		for (int i = 0; i < 3; i++) {
			normalList.add(nx);
			normalList.add(ny);
			normalList.add(nz);
			nCnt++;
		}

	}
	
	public void addUV(float u, float v) {
		uvList.add(u);
		uvList.add(v);
		uvCnt++;
	}
	
	public void addTexture(Texture tex) {
		this.tex = tex;
	}
	
	public Vbo makeVBO() {
		Vbo retVBO = new Vbo();
		retVBO.makeBuffer(vertexList.getFloatArray(), vertexList.size(), 
				          uvList.getFloatArray(), uvList.size(), 
				          normalList.getFloatArray(), normalList.size());
		return retVBO;
	}
	
	
}

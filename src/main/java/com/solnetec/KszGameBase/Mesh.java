/*
 * Turns MeshData into GPU buffers and draws them. createMesh packs every vertex into one vertex
 * buffer and groups faces into one index buffer per material, each tagged with that material's
 * color and optional texture. Each render call wraps its transform in a push and pop of the
 * model-view matrix. A static map keyed by resource id lets get load each resource only once
 * through a MeshLoader.
 */
package com.solnetec.KszGameBase;

import android.content.Context;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL11;

public class Mesh {
	private Vbo vbo;
	private IndexBuffer ibo[];
	private MeshData meshData;
	private Texture[] texs;

	public static HashMap<Integer, Mesh> meshMap = new HashMap<Integer, Mesh>();

	public Mesh(MeshData meshData) {
		this.meshData = meshData;
		createMesh(meshData);
	}

	public MeshData getMesh() {
		return this.meshData;
	}

	public void createMesh(MeshData meshData) {
		int vsize = meshData.vertices.size();
		FloatArrayList v = new FloatArrayList();
		FloatArrayList n = new FloatArrayList();
		FloatArrayList t = new FloatArrayList();
		for (int i = 0; i < vsize; i++) {
			Vertex vt = meshData.vertices.get(i);
			v.add(vt.p1);
			v.add(vt.p2);
			v.add(vt.p3);
			n.add(vt.n1);
			n.add(vt.n2);
			n.add(vt.n3);
			t.add(vt.u);
			t.add(vt.v);
		}
		vbo = new Vbo();
		vbo.makeBuffer(v.getFloatArray(), v.size(), t.getFloatArray(), t.size(), n
				.getFloatArray(), n.size());
		int materialSize = meshData.material.size();
		ibo = new IndexBuffer[materialSize];
		texs = new Texture[materialSize];
		ShortArrayList[] sal = new ShortArrayList[materialSize];
		for (int i = 0; i < materialSize; i++) {
			ibo[i] = new IndexBuffer();
			sal[i] = new ShortArrayList();
		}
		// Every face's material_number must lie in 0..materialSize-1, or the sal lookup throws.
		for (int i = 0; i < meshData.faces.size(); i++) {
			Face face = meshData.faces.get(i);
			int matNo = face.material_number;
			sal[matNo].add(face.i1);
			sal[matNo].add(face.i2);
			sal[matNo].add(face.i3);
		}
		for (int i = 0; i < materialSize; i++) {
			// getShortArray hands over the backing array, which can be longer than its content (3
			// indices sit in a capacity of 12), so the real count is passed with it.
			ibo[i].makeBuffer(sal[i].getShortArray(), sal[i].size());
			Material mat = meshData.material.get(i);
			ibo[i].r = mat.r;
			ibo[i].g = mat.g;
			ibo[i].b = mat.b;
			ibo[i].a = mat.a;
			// Texture names are paired with materials by position; materials past the end of that
			// list stay untextured.
			if (meshData.texture_filename.size() > i) {
				texs[i] = Texture.get(meshData.texture_filename.get(i));
			}
		}
	}

	public void reload() {
	}

	public void render(Vec3 v, RenderParam param) {
		render(v.x, v.y, v.z, param);
	}

	/**
	 * Zero angles are skipped. Because GL applies the last call to vertices first, a vertex is
	 * scaled, then turned about Z, then X, then Y, and then moved.
	 */
	public void render(float x, float y, float z, RenderParam param) {
		GL11 gl = Global.gl;
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		if (param.ay != 0.0f) {
			gl.glRotatef(param.ay, 0, 1, 0);
		}
		if (param.ax != 0.0f) {
			gl.glRotatef(param.ax, 1, 0, 0);
		}
		if (param.az != 0.0f) {
			gl.glRotatef(param.az, 0, 0, 1);
		}
		gl.glScalef(param.sx, param.sy, param.sz );
		int len = ibo.length;
		vbo.bindVBO();
		for (int i = 0; i < len; i++) {
			IndexBuffer ibObj = ibo[i];
			
			if (texs[i] != null) {
				Texture.setTexture(texs[i].texID);
			} else {
				Texture.setTexture(0);
			}
			// Parameter and material colors multiply: param.r 0.5 with a material red of 0.8 gives
			// 0.4.
			gl.glColor4f(param.r * ibObj.r, param.g * ibObj.g, param.b * ibObj.b, param.a * ibObj.a);
			ibObj.bindVBO();
			ibObj.draw();
		}
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Here every material shares the given texture and the current color. The Z, Y, X call order
	 * makes the X turn act first on vertices.
	 */
	public void render(float x, float y, float z, Texture tex, RenderParam param) {
		GL11 gl = Global.gl;
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		gl.glRotatef(param.az, 0, 0, 1);
		gl.glRotatef(param.ay, 0, 1, 0);
		gl.glRotatef(param.ax, 1, 0, 0);
		gl.glScalef(param.sx, param.sy, param.sz );
		int len = ibo.length;
		tex.bind();
		vbo.bindVBO();
		for (int i = 0; i < len; i++) {
			ibo[i].bindVBO();
			ibo[i].draw();
		}
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	public boolean intersect(Vec3 orig, Vec3 dir, float[] pRet) {
		return false;
	}
	
	public boolean intersectSubset(int subsetNo, Vec3 orig, Vec3 dir, float[] pRet) {
		return false;
	}
	
	/**
	 * Ray–triangle test. On a hit, pRet (when given) receives t and then the barycentric u and v.
	 * A det with magnitude at most 0.001 counts as a miss, and the two sign branches accept either
	 * winding. Taking sub, cross and dot as the usual operations, the triangle
	 * (0,0,0),(1,0,0),(0,1,0) and a ray from (0.25,0.25,1) along (0,0,-1) give det 1, t 1, u 0.25
	 * and v 0.25.
	 */
	static public boolean _intersect(Vec3 Orig, Vec3 dir, Vec3 v0, Vec3 v1, Vec3 v2,
			float[] pRet) {
		float u;
		float v;
		float inv_det, t;
		Vec3 qvec;

		Vec3 e1 = v1.sub(v0);
		Vec3 e2 = v2.sub(v0);
		Vec3 pvec = dir.cross(e2);
		float det = e1.dot(pvec);
		if (det > 0.001) {
			Vec3 tvec = Orig.sub(v0);
			u = tvec.dot(pvec);
			if (u < 0 || u > det)
				return false;
			qvec = tvec.cross(e1);
			v = dir.dot(qvec);
			if (v < 0.0 || u + v > det)
				return false;
		} else if (det < -0.001) {
			Vec3 tvec = Orig.sub(v0);
			u = tvec.dot(pvec);
			if (u > 0.0 || u < det)
				return false;
			qvec = tvec.cross(e1);
			v = dir.dot(qvec);
			if (v > 0.0 || u + v < det)
				return false;
		} else {
			return false;
		}
		inv_det = 1.0f / det;
		t = e2.dot(qvec);
		t *= inv_det;
		u *= inv_det;
		v *= inv_det;

		if (pRet != null) {
			pRet[0] = t;
			pRet[1] = u;
			pRet[2] = v;
		}
		return true;

	}
	
	/**
	 * Drops the extension, so "ship.obj" is looked up as drawable "ship". getIdentifier returns 0
	 * when nothing matches, and 0 is then looked up like any other id.
	 */
	static public Mesh get(String resName, MeshLoader loader) throws IOException {
		Context context = Global.view.getContext();
		int point = resName.lastIndexOf(".");
		String s;
		if (point != -1) {
			s = resName.substring(0, point);
		} else {
			s = resName;
		}
		int id = context.getResources().getIdentifier(s, "drawable", context.getPackageName());
		
		return get(id, loader);
	}

	/**
	 * The loader runs only on a cache miss, and its result is cached even if it is null.
	 */
	static public Mesh get(int resID, MeshLoader loader) throws IOException {
		if (Mesh.meshMap.containsKey(resID)) {
			return Mesh.meshMap.get(resID);
		}
		Mesh newMesh = loader.load(resID);
		Mesh.meshMap.put(resID, newMesh);
		
		return newMesh;
	}
	
	static public void repair() {
		Collection<Mesh> collection = Mesh.meshMap.values();
		Iterator<Mesh> iterator = collection.iterator();
		while (iterator.hasNext()) {
			Mesh m = iterator.next();
			m.reload();
		}
	}

}

/*
 * Holds a mesh as plain vectors of vertices, index faces, materials and texture names, which
 * Mesh.createMesh reads. createNormal fills in smooth vertex normals from the faces.
 */
package com.solnetec.KszGameBase;

import java.util.Vector;

public class MeshData {
	Vector<Vertex> vertices;
	Vector<Face> faces;
	Vector<Material> material;
	Vector<String> texture_filename;
	
	public MeshData() {
		vertices = new Vector<Vertex>();
		faces = new Vector<Face>();
		material = new Vector<Material>();
		texture_filename = new Vector<String>();
	}
	
	/**
	 * Each vertex normal becomes the normalized sum of the unit normals of the faces that use it,
	 * so a vertex shared by two faces gets their equal-weight average. A vertex in no face reaches
	 * normalizeEq with a zero vector.
	 */
	public void createNormal() {
		Vertex v[] = new Vertex[3];
		Vec3 cross = new Vec3();
		Vec3 vv[] = {new Vec3(), new Vec3(), new Vec3()};
		for (int i = 0; i < vertices.size(); i++) {
			Vertex vt = vertices.get(i);
			vt.n1 = 0.0f;
			vt.n2 = 0.0f;
			vt.n3 = 0.0f;
		}
		for (int i = 0; i < faces.size(); i++) {
			v[0] = vertices.get(faces.get(i).i1);
			v[1] = vertices.get(faces.get(i).i2);
			v[2] = vertices.get(faces.get(i).i3);
			for (int j = 0; j < 3; j++) {
				vv[j].set(v[j].p1, v[j].p2, v[j].p3);
			}
			cross = vv[0].sub(vv[1]).cross(vv[2].sub(vv[1]));
			cross.normalizeEq();
			for (int j = 0; j < 3; j++) {
				v[j].n1 += cross.x;
				v[j].n2 += cross.y;
				v[j].n3 += cross.z;
			}
		}
		for (int i = 0; i < vertices.size(); i++) {
			Vertex vt = vertices.get(i);
			cross.set(vt.n1, vt.n2, vt.n3);
			cross.normalizeEq();
			vt.n1 = cross.x;
			vt.n2 = cross.y;
			vt.n3 = cross.z;
		}

	}
}

/*
 * Parses a binary model file into a Mesh. The whole stream is read into memory, then one
 * little-endian ByteBuffer is walked in a single pass through vertex records, triangle index
 * triples and material records. Each material covers the next run of triangles, and a grey
 * material is appended after the file's own.
 */
package com.solnetec.KszGameBase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MMDLoader extends MeshLoader {
	private MeshData meshData = null;

	/**
	 * Copies the stream one byte at a time. On an IOException the stack trace is printed and the
	 * bytes read so far are returned, so load then parses a shorter array.
	 */
	private static byte[] getBytes(InputStream istr) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedOutputStream bos = new BufferedOutputStream(baos);
		try {
			int ch;
			while ((ch = istr.read()) != -1) {
				bos.write(ch);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (bos != null) {
				try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baos.toByteArray();
	}

	@Override
	public Mesh load(InputStream inst) throws IOException {

		meshData = new MeshData();
		// get total data to memory.
		byte[] b = getBytes(inst);
		int i = 0;

		ByteBuffer tBb = ByteBuffer.wrap(b);
		tBb.order(ByteOrder.LITTLE_ENDIAN);

		// get vertex
		((Buffer) tBb).position(283);
		long numPmdVertex = tBb.getInt();
		// Each record is 38 bytes: eight floats for position, normal and UV, then 6 bytes that are
		// skipped.
		for (i = 0; i < numPmdVertex; i++) {
			Vertex v = new Vertex();
			v.p1 = tBb.getFloat();
			v.p2 = tBb.getFloat();
			v.p3 = tBb.getFloat();
			v.n1 = tBb.getFloat();
			v.n2 = tBb.getFloat();
			v.n3 = tBb.getFloat();
			v.u = tBb.getFloat();
			v.v = tBb.getFloat();
			((Buffer) tBb).position(tBb.position() + 4 + 2);
			meshData.vertices.add(v);
		}

		// get face.
		long numPmdFace = tBb.getInt();
		// The count is of indices, so stepping i by 3 reads one three-short triangle per pass; 300
		// indices give 100 faces.
		for (i = 0; i < numPmdFace; i += 3) {
			Face f = new Face();
			f.i1 = tBb.getShort();
			f.i2 = tBb.getShort();
			f.i3 = tBb.getShort();
			f.material_number = 0;
			meshData.faces.add(f);
		}

		// get material
		long numPmdMaterial = tBb.getInt();
		Material mat;
		int j = 0;
		int material_end = 0;
		for (i = 0; i < numPmdMaterial; i++) {
			mat = new Material();

			mat.r = tBb.getFloat();
			mat.g = tBb.getFloat();
			mat.b = tBb.getFloat();
			mat.a = tBb.getFloat();

			// ambient etc...
			((Buffer) tBb).position(tBb.position() + 4 + 4 + 4 + 4 + 4 + 4 + 4 + 1 + 1);
			// Index counts are divided by 3 into triangle counts and summed, so with counts 30 and
			// 60 the first material covers faces 0 to 9 and the second faces 10 to 29.
			material_end += tBb.getInt() / 3;

			// texture name.
			byte[] d = new byte[20];
			String s;
			tBb.get(d);
			s = new String(d);
			// The name ends at its first zero byte.
			int c = s.indexOf('\0');
			if (c != -1) {
				s = s.substring(0, c);
			}
			c = s.indexOf('*');
			if (c != -1) {
				s = s.substring(0, c);
			}
			meshData.texture_filename.add(s);

			meshData.material.add(mat);
			// j carries over between materials, so each face is assigned once, to the material
			// whose range it falls in; faces past the last range keep 0.
			for (; j < material_end; j++) {
				meshData.faces.get(j).material_number = i;
			}
		}
		// add default grey material.
		mat = new Material();
		mat.r = 0.5f;
		mat.g = 0.5f;
		mat.b = 0.5f;
		mat.a = 1.0f;
		meshData.material.add(mat);

		// end parse.
		((Buffer) tBb).clear();
		return new Mesh(meshData);
	}

}

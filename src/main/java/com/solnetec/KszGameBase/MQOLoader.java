/*
 * Parses a text model into a Mesh by scanning tokens and dispatching on keywords: "vertex" and
 * "face" chunks are read for each visible object, and "Material" fills the material list. Vertices
 * from all objects share one list, so each object's face indices are shifted by the vertex count
 * seen before its chunk, kept in offset. A face takes its material index from an "M" entry or
 * falls back to the grey material added after the file's materials, whose index equals
 * materialCnt.
 */
package com.solnetec.KszGameBase;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MQOLoader extends MeshLoader {

	/**
	 * Created once per loader instance, so a second load on the same instance adds to the lists of
	 * the first.
	 */
	private MeshData meshData = new MeshData();
	private short offset = 0;
	private int materialCnt;

	@Override
	public Mesh load(InputStream in) throws IOException {
		Mesh mesh = null;
		
		try{
			TokenReader t = new TokenReader(new BufferedReader(new InputStreamReader(in)));
			String s;
			// Starts at 1, so keywords before any "visible" token are parsed; while it is 0, every
			// token is skipped one by one until a "visible" token sets it again.
			int visible_flg = 1;
			
			// line 1 is header.
			t.getLine();

			for(;;){
				s = t.getString();
				if(s == null) break;
			
				if("visible".equals(s)){
					visible_flg = t.getInt();
					Log.v("debug","visible:"+visible_flg);
				}

				if(visible_flg == 0) continue;
				
				if("vertex".equals(s)){
					vertexParse(t);
				}else if("color".equals(s)){
					Log.v("debug","color finded.");
				}else if("face".equals(s)){
					faceParse(t);
				}else if("Material".equals(s)){
					materialParse(t);
				}
			}
			meshData.createNormal();
			mesh = new Mesh(meshData);
		}catch(Exception e){
			Log.e("debug", "mqo load error.", e);
		}
		return mesh;
	}

	// parse material.
	private void materialParse(TokenReader t) throws Exception{
		String s;
		
		Log.v("debug","material finded.");

		materialCnt = t.getInt();
		Log.v("debug","material is "+materialCnt+".");
		s = t.getString(); // discard "{".
		if("{".equals(s))
		{
			for(int i = 0; i < materialCnt; i++){

				Log.v("debug","material name is "+t.getString()+".");
				Material mat = new Material();
				String tex = "";

				// only "tex" and "col" are used; other tokens are skipped.
				for(;;){
					// Tokens are consumed until the reader reports empty. A "col" sets this
					// material's colour, and a "tex" names its texture.
					if(t.empty()) break;
					s = t.getString();

					if("tex".equals(s)){
						tex = t.getString2();
					}else if("col".equals(s)){
						mat.r = t.getFloat();
						mat.g = t.getFloat();
						mat.b = t.getFloat();
						mat.a = t.getFloat();
					}
				}
				// One name per material; "" loads no texture.
				meshData.texture_filename.add(tex);
				meshData.material.add(mat);
			}
		}

		// add default grey material.
		Material mat = new Material();
		mat.r = 0.5f;
		mat.g = 0.5f;
		mat.b = 0.5f;
		mat.a = 0.5f;
		meshData.material.add(mat);
	}
	
	// parse vertex.
	private void vertexParse(TokenReader t) throws Exception{
		String s;
		
		Log.v("debug","vertex parse start.");
		int tNumberOfVertex = t.getInt();
		Log.v("debug","vertex is "+tNumberOfVertex+".");
		s = t.getString();
		// Taken before this object's vertices are added; after an 8-vertex object the next one
		// starts at 8, so its local index 2 becomes 10. Indices are shorts, so the vertex total
		// must stay below 32768.
		offset = (short)(meshData.vertices.size());
		if("{".equals(s))
		{
			for(int i = 0; i < tNumberOfVertex; i++){
				Vertex v = new Vertex();
				v.p1 = t.getFloat();
				v.p2 = t.getFloat();
				v.p3 = t.getFloat();
				meshData.vertices.add(v);
			}
			
			s = t.getString(); // discard "}".
		}
		Log.v("debug","vertex parse end.");
	}
	
	// parse face.
	private void faceParse(TokenReader t) throws Exception{
		String s;
		
		// face.
		Log.v("debug","face finded.");
		int tNumberOfFace = t.getInt();
		Log.v("debug","face is "+tNumberOfFace+".");
		int vCnt;
		float[] uvTemp = new float[8];
		short[] vTemp = new short[4];
		Face f1 = null;
		Face f2 = null;
		
		s = t.getString();
		
		if("{".equals(s)){
			for(int i = 0; i < tNumberOfFace; i++){
				boolean isUV = false;
				boolean isMaterial = false;
				vCnt = t.getInt();
				
				for(;;){
					if(t.empty()) break;
					s = t.getString();
					
					if("V".equals(s)){
						// vertex index.
						for(int j = 0; j < vCnt; j++){
							vTemp[j] = (short)t.getInt();
						}
						
						// Triangles are stored in reverse order; a quad "V 0 1 2 3" with offset 0
						// splits into (2,1,0) and (3,2,0).
						f1 = new Face();
						f1.i1 = (short)(vTemp[2] + offset);
						f1.i2 = (short)(vTemp[1] + offset);
						f1.i3 = (short)(vTemp[0] + offset);
						
						if(vCnt == 4){
							f2 = new Face();
							f2.i1 = (short)(vTemp[3] + offset);
							f2.i2 = (short)(vTemp[2] + offset);
							f2.i3 = (short)(vTemp[0] + offset);
						}

					}else if("M".equals(s)){
						// material.
						isMaterial = true;
						// Faces are only added here or in the fallback below, and both use f1, so
						// "V" must come before "M" within a face.
						int m = t.getInt();
						f1.material_number = m;
						meshData.faces.add(f1);
						if(vCnt == 4){
							f2.material_number = m;
							meshData.faces.add(f2);
						}
					}else if("UV".equals(s)){
						// uv.
						isUV = true;
						// UVs are written onto the shared vertices, so a vertex used by several
						// faces keeps the last UV written. Pair k in the list belongs to vTemp[k],
						// which is why f1.i3 gets the first pair.
						switch(vCnt){
						case 3:
							for(int j = 0; j < 6; j++){
								uvTemp[j] = t.getFloat();
							}
							
							meshData.vertices.get(f1.i3).u = uvTemp[0];
							meshData.vertices.get(f1.i3).v = uvTemp[1];
	
							meshData.vertices.get(f1.i2).u = uvTemp[2];
							meshData.vertices.get(f1.i2).v = uvTemp[3];
	
							meshData.vertices.get(f1.i1).u = uvTemp[4];
							meshData.vertices.get(f1.i1).v = uvTemp[5];
							
							break;
						case 4:
							for(int j = 0; j < 8; j++){
								uvTemp[j] = t.getFloat();
							}
	
							meshData.vertices.get(f1.i3).u = uvTemp[0];
							meshData.vertices.get(f1.i3).v = uvTemp[1];
	
							meshData.vertices.get(f1.i2).u = uvTemp[2];
							meshData.vertices.get(f1.i2).v = uvTemp[3];
	
							meshData.vertices.get(f1.i1).u = uvTemp[4];
							meshData.vertices.get(f1.i1).v = uvTemp[5];
	
							// The second triangle takes pairs 0, 2 and 3, matching its vertices
							// vTemp[0], vTemp[2] and vTemp[3].
							meshData.vertices.get(f2.i3).u = uvTemp[0];
							meshData.vertices.get(f2.i3).v = uvTemp[1];

							meshData.vertices.get(f2.i2).u = uvTemp[4];
							meshData.vertices.get(f2.i2).v = uvTemp[5];

							meshData.vertices.get(f2.i1).u = uvTemp[6];
							meshData.vertices.get(f2.i1).v = uvTemp[7];
							
							break;
						default:
							break;	// not 3 or 4 vertex face.
						}
						
					}
				}
				// no material given: use the default material added last.
				if(isMaterial == false){
					int m = materialCnt;
					f1.material_number = m;
					meshData.faces.add(f1);
					if(vCnt == 4){
						f2.material_number = m;
						meshData.faces.add(f2);
					}
				}
			}
			s = t.getString();	// discard "}".
		}
		Log.v("debug","face parse end.");
	}
}

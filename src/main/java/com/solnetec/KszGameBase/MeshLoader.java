/*
 * Subclasses parse a mesh from a stream. The other two overloads open that stream from a raw
 * resource id or from an asset file name.
 */
package com.solnetec.KszGameBase;

import java.io.IOException;
import java.io.InputStream;

public abstract class MeshLoader {
	
	public Mesh load(int resID) throws IOException {
		return load(Global.view.getResources().openRawResource(resID));
	}
	
	public Mesh load(String filename) throws IOException {
		return load(Global.view.getContext().getAssets().open(filename));
	}
	
	public abstract Mesh load(InputStream istream) throws IOException;
}

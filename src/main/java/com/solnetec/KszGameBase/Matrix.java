/*
 * A 4x4 float matrix used with row vectors. A point is multiplied on the left, so translation sits
 * in row 3 and a.multi(b) applies a first, then b. The Set builders reset to identity before
 * writing their entries. multi returns new matrices, while multiEq overwrites this one.
 */
package com.solnetec.KszGameBase;

public class Matrix {
	/**
	 * Indexed m[row][column]. Both constructors allocate a fresh 4x4 array, so a copy shares no
	 * storage with its source.
	 */
	public float [][] m; 

	public Matrix(){
		m = new float[4][4];
		Identity();
	}

	public Matrix(Matrix mat){
		m = new float[4][4];
		equal(mat);
	}

	void Identity(){
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				if(i==j)
					m[i][j] = 1.0f;
				else
					m[i][j] = 0.0f;
			}
		}
	}

	Matrix equal(Matrix mt){
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				m[i][j] = mt.m[i][j];
			}
		}
		return this;
	}

	Matrix equal(float[][] f){
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				m[i][j] = f[i][j];
			}
		}
		return this;
	}

	// from a flat row-major array of 16 values.
	Matrix equal(float[] f){
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				m[i][j] = f[i*4+j];
			}
		}
		return this;
	}	

	/**
	 * Returns this * mt as a new matrix; scale.multi(translation) scales a point first and then
	 * moves it.
	 */
	Matrix multi(Matrix mt){
		Matrix ret = new Matrix();
		ret.m[0][0] = m[0][0]*mt.m[0][0] + m[0][1]*mt.m[1][0] + m[0][2]*mt.m[2][0] + m[0][3]*mt.m[3][0];
		ret.m[0][1] = m[0][0]*mt.m[0][1] + m[0][1]*mt.m[1][1] + m[0][2]*mt.m[2][1] + m[0][3]*mt.m[3][1];
		ret.m[0][2] = m[0][0]*mt.m[0][2] + m[0][1]*mt.m[1][2] + m[0][2]*mt.m[2][2] + m[0][3]*mt.m[3][2];
		ret.m[0][3] = m[0][0]*mt.m[0][3] + m[0][1]*mt.m[1][3] + m[0][2]*mt.m[2][3] + m[0][3]*mt.m[3][3];
		
		ret.m[1][0] = m[1][0]*mt.m[0][0] + m[1][1]*mt.m[1][0] + m[1][2]*mt.m[2][0] + m[1][3]*mt.m[3][0];
		ret.m[1][1] = m[1][0]*mt.m[0][1] + m[1][1]*mt.m[1][1] + m[1][2]*mt.m[2][1] + m[1][3]*mt.m[3][1];
		ret.m[1][2] = m[1][0]*mt.m[0][2] + m[1][1]*mt.m[1][2] + m[1][2]*mt.m[2][2] + m[1][3]*mt.m[3][2];
		ret.m[1][3] = m[1][0]*mt.m[0][3] + m[1][1]*mt.m[1][3] + m[1][2]*mt.m[2][3] + m[1][3]*mt.m[3][3];
		
		ret.m[2][0] = m[2][0]*mt.m[0][0] + m[2][1]*mt.m[1][0] + m[2][2]*mt.m[2][0] + m[2][3]*mt.m[3][0];
		ret.m[2][1] = m[2][0]*mt.m[0][1] + m[2][1]*mt.m[1][1] + m[2][2]*mt.m[2][1] + m[2][3]*mt.m[3][1];
		ret.m[2][2] = m[2][0]*mt.m[0][2] + m[2][1]*mt.m[1][2] + m[2][2]*mt.m[2][2] + m[2][3]*mt.m[3][2];
		ret.m[2][3] = m[2][0]*mt.m[0][3] + m[2][1]*mt.m[1][3] + m[2][2]*mt.m[2][3] + m[2][3]*mt.m[3][3];

		ret.m[3][0] = m[3][0]*mt.m[0][0] + m[3][1]*mt.m[1][0] + m[3][2]*mt.m[2][0] + m[3][3]*mt.m[3][0];
		ret.m[3][1] = m[3][0]*mt.m[0][1] + m[3][1]*mt.m[1][1] + m[3][2]*mt.m[2][1] + m[3][3]*mt.m[3][1];
		ret.m[3][2] = m[3][0]*mt.m[0][2] + m[3][1]*mt.m[1][2] + m[3][2]*mt.m[2][2] + m[3][3]*mt.m[3][2];
		ret.m[3][3] = m[3][0]*mt.m[0][3] + m[3][1]*mt.m[1][3] + m[3][2]*mt.m[2][3] + m[3][3]*mt.m[3][3];
		
		return ret;
	}

	Matrix multiEq(Matrix mt){

		// The product is built in a separate matrix before copying, so no entry is overwritten
		// while the multiply still reads it.
		equal(multi(mt));
		return this;
	}	

	/**
	 * Treats v as (x, y, z, 1): row 3 adds the translation, and the fourth column is ignored, so
	 * there is no perspective divide.
	 */
	Vec3 multi(Vec3 v){
		Vec3 ret = new Vec3();

		ret.x = v.x*m[0][0] + v.y*m[1][0] + v.z*m[2][0] + m[3][0];
		ret.y = v.x*m[0][1] + v.y*m[1][1] + v.z*m[2][1] + m[3][1];
		ret.z = v.x*m[0][2] + v.y*m[1][2] + v.z*m[2][2] + m[3][2];

		return ret;
	}

	void Transpose(){
		// The copy keeps the original entries readable while this matrix is overwritten.
		Matrix tmp = new Matrix(this);
		for(int i = 0; i < 4; i++){
			for(int j = 0; j < 4; j++){
				m[i][j] = tmp.m[j][i];
			}
		}
	}

	/**
	 * Gauss-Jordan elimination in place with no row swaps, so each diagonal entry must be non-zero
	 * when its step is reached. Setting the pivot to 1 before dividing the row leaves 1/p there,
	 * building the inverse in the same array; a diagonal of 2 becomes 0.5.
	 */
	void Inverse(){
		double p;
		int k, i, j;

		for(k = 0; k < 4; k++){
			// Pivot determination

			p = m[k][k];

			m[k][k] = 1.0f;
			for(j = 0; j < 4; j++){
				m[k][j] /= (float)p;
			}

			for(i = 0; i < 4; i++){
				if(i != k){
					double q = m[i][k];
					// As with the pivot, zeroing before the row update leaves -q times the pivot
					// row's entry in column k.
					m[i][k] = 0.0f;

					for(j = 0; j < 4; j++){
						m[i][j] -= (float)q * m[k][j];
					}
				}
			}
		}
	}

	/**
	 * Replaces any earlier content; combine it with other transforms through multi.
	 */
	void SetTranslation(float x, float y, float z){

		Identity();

		m[3][0] = x;
		m[3][1] = y;
		m[3][2] = z;

	}

	/**
	 * Angles are in radians; with r = π/2 the y axis (0,1,0) maps to (0,0,1).
	 */
	void SetRotationX(float r){
		Identity();

		m[1][1] = (float)Math.cos(r);
		m[1][2] = (float)Math.sin(r);
		m[2][1] = -(float)Math.sin(r);
		m[2][2] = (float)Math.cos(r);
	}

	/**
	 * With r = π/2 the z axis (0,0,1) maps to (1,0,0).
	 */
	void SetRotationY(float r){
		Identity();

		m[0][0] = (float)Math.cos(r);
		m[0][2] = -(float)Math.sin(r);
		m[2][0] = (float)Math.sin(r);
		m[2][2] = (float)Math.cos(r);
	}


	/**
	 * With r = π/2 the x axis (1,0,0) maps to (0,1,0).
	 */
	void SetRotationZ(float r){
		Identity();

		m[0][0] = (float)Math.cos(r);
		m[0][1] = (float)Math.sin(r);
		m[1][0] = -(float)Math.sin(r);
		m[1][1] = (float)Math.cos(r);
	}

	void SetRotationAxis(Vec3 v, float r){
		float d;

		float cs, sn;

		Identity();
		// A zero angle, or an axis whose length is zero after normalize(), leaves the identity.
		if(r != 0.0f){

			v.normalize();

			d = v.getLength();

			if(d != 0.0f){

				cs = (float)Math.cos(r);
				sn = (float)Math.sin(r);

				m[0][0] = v.x*v.x*(1.0f - cs)+cs;
				m[0][1] = v.x*v.y*(1.0f - cs)+v.z*sn;
				m[0][2] = v.z*v.x*(1.0f - cs)-v.y*sn;

				m[1][0] = v.x*v.y*(1.0f - cs)-v.z*sn;
				m[1][1] = v.y*v.y*(1.0f - cs)+cs;
				m[1][2] = v.y*v.z*(1.0f - cs)+v.x*sn;

				m[2][0] = v.z*v.x*(1.0f - cs)+v.y*sn;
				m[2][1] = v.y*v.z*(1.0f - cs)-v.x*sn;
				m[2][2] = v.z*v.z*(1.0f - cs)+cs;
			}
		}
	}

	void SetScale(float x, float y, float z){
		Identity();

		m[0][0] = x;
		m[1][1] = y;
		m[2][2] = z;

	}

	/**
	 * Copies the translation row, which is where the transform moves the origin.
	 */
	void GetPos(Vec3 v){
		v.x = m[3][0];
		v.y = m[3][1];
		v.z = m[3][2];
	}

}

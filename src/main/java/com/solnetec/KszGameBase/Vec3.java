/*
 * Mutable 3D float vector. add, sub, div, cross and rotY return new vectors, while set, equal,
 * addEq and normalize change this one and return it for chaining.
 */
package com.solnetec.KszGameBase;

// 3次元ベクトル
public class Vec3 {
	public float x, y, z;

	public Vec3() {
	}

	public Vec3(float x, float y, float z) {
		set(x, y, z);
	}

	// コピー
	public Vec3(Vec3 v) {
		equal(v);
	}

	public Vec3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	// 代入(コピー)
	public Vec3 equal(Vec3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vec3 add(Vec3 v) {
		return new Vec3(x + v.x, y + v.y, z + v.z);
	}

	public Vec3 sub(Vec3 v) {
		return new Vec3(x - v.x, y - v.y, z - v.z);
	}

	public Vec3 div(float f) {
		// Dividing by zero gives infinities or NaN, not an exception.
		return new Vec3(x / f, y / f, z / f);
	}

	public Vec3 addEq(Vec3 v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public float dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public Vec3 cross(Vec3 v) {
		return new Vec3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
	}

	public float getLength() {
		return (float) Math.sqrt(dot(this));
	}

	// 自身を正規化する。長さ0のときはそのまま
	public Vec3 normalize() {
		float len = getLength();
		if (len != 0) {
			set(x / len, y / len, z / len);
		}
		return this;
	}

	public Vec3 normalizeEq() {
		return normalize();
	}

	// Y軸回転(ラジアン)した新しいベクトル
	public Vec3 rotY(float angle) {
		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		// Rotates about the Y axis: for (1, 0, 0) at π/2, cos is about 0 and sin is 1, giving
		// about (0, 0, -1).
		return new Vec3(x * c + z * s, y, -x * s + z * c);
	}
}

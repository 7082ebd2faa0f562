/*
 * Mutable pair of public float coordinates, set by the constructor.
 */
package com.solnetec.KszGameBase;

// 2次元ベクトル
public class Vec2 {
	public float x, y;

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}

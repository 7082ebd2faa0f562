/*
 * Holds one material's RGBA colour as four floats.
 */
package com.solnetec.KszGameBase;

class Material{
	float r;
	float g;
	float b;
	float a;
}

package com.solnetec.KszGameBase;

/**
 * Per-vertex fields in Vbo's section order: position, texture coordinate, normal.
 */
class Vertex{
	float p1,p2,p3;	//position
	float u,v;	//texcoord
	float n1,n2,n3; // normal
}

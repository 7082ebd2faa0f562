package com.solnetec.KszGameBase;

// 面情報構造体
class Face
{
	// コンストラクタ
	Face()
	{
	}

	// 構成頂点
	short i1;
	/**
	 * These are the three vertex indices of one face, so each index is limited to 32767.
	 */
	short i2;
	short i3;
	
	// マテリアル
	int material_number;
};

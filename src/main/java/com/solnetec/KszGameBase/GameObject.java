/*
 * Base for game entities kept in a static registry: a TreeMap from layer to a list, where every
 * constructor registers its object. updateAll() updates every object, then removes the dead ones
 * and calls their dead(). renderAll() draws the visible ones by layer order, then insertion order.
 * Hit checks scan a layer's list from its end and call hit() for the first overlap only. Parent
 * links pass death on to children and, with isRefPos, make getPos() relative to the parent.
 */
package com.solnetec.KszGameBase;

import java.util.ArrayList;
import java.util.TreeMap;

///ゲームオブジェクト
public abstract class GameObject
{
	public Texture tex;		//< テクスチャ
	public RenderParam param;
	public HitRect hitRect = new HitRect();	//< あたり判定矩形
	public HitRect hitRad = new HitRect();	//< 周囲判定矩形
	/**
	 * Private so changes go through swap(), which moves the object between lists; remove() finds
	 * the list by this field.
	 */
	private IFLAYER layer;			//< 描画順序、当たり判定チェック順序(優先順位)
	public GameObject parent;		//< 所有者(UI描画なんかに使う)
	public Vec3 pos,					//< 位置
		v,			//< 移動量
		oldPos;		//< 古い位置(当たり直後の位相を調べるのに使う)
	public float angle;		//< ラジアン
	public boolean isVisible;   //< 表示、非表示フラグ
	public int hp;			//< 耐久力
	public boolean isDead;	//< 死んだかどうかフラグ
	// true:階層の矩形位置を参考にする false:自分の位置をそのまま使う 
	public boolean isRefPos;	
	
	public boolean isHitable;	// 当たり判定を行うかどうか

	// 描画順のレイヤや当たり判定チェック順はコンストラクタで決定
	public GameObject( IFLAYER layer) {
		param = new RenderParam();
		parent = null;
		isRefPos = false;
		this.layer = layer;
		add( this);
		pos = new Vec3();
		v = new Vec3();
		oldPos = new Vec3();
		angle = 0;
		isVisible = true;
		isHitable = true;
	}

	// クローン
	public GameObject( final GameObject org) {
		// Registers the copy in the same layer. tex and param are shared by reference; v, angle,
		// hp and the flags keep the constructor's defaults.
		this( org.getLayer());
		parent = org.parent;
		pos.equal( org.pos);
		tex = org.tex;
		param = org.param;
		isRefPos = org.isRefPos;
		
	}

	//=======================================================
	// ゲッター
	public IFLAYER getLayer() { return layer; }
	
	//=======================================================
	// 当たり判定チェック
	// メンバーの処理（これを使用すると相手側に hit() を送らなくていいのでラク）
	public boolean hitCheckAll( IFLAYER targetLayer, int id)
	{
		return _hitCheckAll( this, targetLayer, id);
	}
	
	public boolean hitCheckAll2( IFLAYER targetLayer, int id)
	{
		return _hitCheckAll2( this, targetLayer, id);
	}
	
	// 点と矩形での判定
	public boolean hitCheckAll( float x, float y, IFLAYER targetLayer, int id)
	{
		return _hitCheckAll( this, x, y, targetLayer, id);
	}

	// 優先順位を変更
	public void ambitious() { _ambitious( this); }
	// レイヤ変更
	public void swap( IFLAYER targetLayer) { _swap( this, targetLayer); }
	
	// 抽象メソッド
	public abstract void dead();		//< 死んだときの処理
	public abstract void update();		//< 描画直前
	public abstract void render();		//< 描画
	public abstract void hit( GameObject target, int id);		//< ヒット処理 id:処理識別用
	
	//=======================================================
	// プログラムと直接関わり合いない処理
	/**
	 * 親子関係を結ぶ
	 * @param child 子供オブジェクト
	 * @param isRefPos trueの場合親から見たpos位置 falseの場合子供自身のposを使う
	 */
	public void addChild( GameObject child, boolean isRefPos) {
		// Only links the two; the child stays registered under its own layer.
		child.parent = this;
		child.isRefPos = isRefPos;
	}

	/**
	 * 画面に表示する座標を取得
	 * @return
	 */
	public Vec3 getPos() {
		// Adds up along the parent chain: a parent at (10,0,0) and a child pos of (2,0,0) give
		// (12,0,0). Otherwise the object's own pos instance is returned.
		if( isRefPos && parent != null)
			return parent.getPos().add( pos);
		return pos;
	}

	/**
	 * Iterates in the keys' sort order, which sets the update, draw and death-sweep order between
	 * layers.
	 */
	static private TreeMap<IFLAYER, ArrayList<GameObject>> objList = new TreeMap<IFLAYER, ArrayList<GameObject>>();
	
	// 登録
	static private void add( GameObject obj) {
		ArrayList<GameObject> list = objList.get( obj.layer);
		if( list == null) {
			list = new ArrayList<GameObject>();
			objList.put( obj.layer, list);
		}
		list.add( obj);
	}
	// 登録されたオブジェクト削除
	static private void remove( GameObject obj) {
		ArrayList<GameObject> list = objList.get( obj.layer);
		if( list != null) {
			// Removes only the first occurrence.
			list.remove( obj);
		}
	}

	// 安全に listのループ中に追加削除ができるように配列変えた
	// 更新
	static public void updateAll()
	{
		// Layer lists are copied out first so update() can create a new layer without changing the
		// map being iterated. Each list is walked as a copy, so objects added during this frame wait
		// for the next one and an update() that moves an object (swap, ambitious) skips none.
		ArrayList<GameObject>[] loopLists = new ArrayList[ objList.values().size()];
		int listCount = 0; 
		for( ArrayList<GameObject> list: objList.values())
			loopLists[ listCount++] = list;
		
		// 更新
		for( ArrayList<GameObject> list: loopLists)
		{
			for( GameObject obj: list.toArray( new GameObject[ list.size()]))
				obj.update();
		}

		// 死亡処理も忘れず
		for( ArrayList<GameObject> list: loopLists)
		{
			// After a removal, i stays put because later items shift down: in [a, b(dead), c], c
			// is checked next at index 1. A child met before its dead parent in the sweep dies on
			// the next frame.
			for( int size = list.size(), i = 0; i < size; )
			{
				GameObject obj = list.get( i);
				// 親が死んでいたら子も死ぬ
				if( obj.parent != null && obj.parent.isDead)
					obj.isDead = true;
				// もし死んでいたらリストから除去
				if( obj.isDead) {
					remove( obj);
					// dead() runs only after the object is out of the registry.
					obj.dead();
					size--;
					continue;
				}
				i++;
			}
		}
	}

	// 描画
	static public void renderAll()
	{
		// Walks the live lists, so render() must not create, swap or reorder objects.
		for( ArrayList<GameObject> list: objList.values())
		{
			for( GameObject obj: list)
				if( obj.isVisible)
					obj.render();
		}
	}

	// MEMO 必要ないかも
	// レイヤ指定での当たり判定
	public static boolean _hitCheckAll( GameObject obj, IFLAYER targetLayer, int id)
	{
		final ArrayList<GameObject> list = objList.get( targetLayer);
		if( list == null || obj.isHitable == false)
			return false;
		// Listは達備矩形を持っていて、obj同様の判定ができる
		for( int i = list.size() - 1; i >= 0; i--)
		{
			GameObject targetObj = list.get( i);
			// 当たり判定がなければ飛ばす
			if( targetObj.isHitable == false)
				continue;
			// Only hitRect is compared; hitRad plays no part here.
			if( obj != targetObj && Util.boxCrossCheck( obj.hitRect, targetObj.hitRect))
			{
				obj.hit( targetObj, id);
				return true;
			}
		}
		return false;
	}
	
	// レイヤ指定での当たり判定
	public static boolean _hitCheckAll2( GameObject obj, IFLAYER targetLayer, int id)
	{
		final ArrayList<GameObject> list = objList.get( targetLayer);
		if( list == null || obj.isHitable == false)
			return false;
		// Listは達備矩形を持っていて、obj同様の判定ができる
		for( int i = list.size() - 1; i >= 0; i--)
		{
			GameObject targetObj = list.get( i);

			// 当たり判定がなければ飛ばす
			if( targetObj.isHitable == false)
				continue;
			if( obj != targetObj && Util.boxCrossCheck( obj.hitRect, targetObj.hitRect))
			{
				obj.hit( targetObj, id);
				// Unlike _hitCheckAll, both sides are notified.
				targetObj.hit( obj, id);
				return true;
			}
		}
		return false;
	}

	// レイヤ指定での点と矩形の当たり判定
	public static boolean _hitCheckAll( GameObject obj, float x, float y, IFLAYER targetLayer, int id)
	{
		final ArrayList<GameObject> list = objList.get( targetLayer);
		if( list != null)
		{
			// Listは達備矩形を持っていて、obj同様の判定ができる
			for( int i = list.size() - 1; i >= 0; i--)
			{
				GameObject targetObj = list.get( i);

				// isHitable is not consulted. When obj is null, only the target's hit() runs, with
				// null as its argument.
				if( Util.pointCrossCheck( x, y, targetObj.hitRect))
				{
					if( obj != null)
						obj.hit( targetObj, id);
					if( targetObj != null)
						targetObj.hit( obj, id);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 描画/当たり判定優先順位を変更
	 * @param obj
	 */
	public static void _ambitious( GameObject obj)
	{
		// Re-adding puts the object at the end of its list, so it draws last and is hit-tested
		// first.
		remove( obj);
		add( obj);
	}
	
	/**
	 * レイヤー変更
	 * @param obj
	 * @param layer
	 */
	public static void _swap( GameObject obj, IFLAYER layer)
	{
		// The removal has to happen before the layer changes, because remove() looks up the list
		// by obj.layer.
		remove( obj);
		obj.layer = layer;
		add( obj);
	}
	
	// 全オブジェクトの登録を解除
	static public void destruct()
	{
		// Drops every registration without calling dead() on any object.
		objList.clear();
	}
	
	//=======================================================
	// ゲッター
	static public ArrayList<GameObject> getList( IFLAYER layer) { return objList.get( layer); }

}

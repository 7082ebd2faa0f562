/*
 * Unit tests for game objects, collision helpers, sprite and font drawing, mesh loading, the
 * camera and render targets. They run against the recording GL from GameTestBase: calls lists
 * every GL call as text, and called filters that list by name. The fields reused and extensions
 * are set by the tests to steer the recording GL. GameObject tests work through static per-layer
 * lists, so each one starts with destruct. The MQO and PMD inputs are built in memory; the PMD
 * file is written byte by byte by pmd.
 */
package com.solnetec.KszGameBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import jp.melrara.ComicViewerFree.R;

import org.junit.Test;

public class GameLibTest extends GameTestBase {

	/**
	 * The tests expect updates and renders to walk the layers in this order, BACK then FRONT.
	 */
	enum Layer implements IFLAYER { BACK, FRONT }

	/**
	 * Shared record of callbacks in call order; each test clears it before use.
	 */
	static final List<String> log = new ArrayList<String>();

	static class Obj extends GameObject {
		final String name;

		/**
		 * Every Obj is a 10 by 10 box with its corner at (x, y).
		 */
		Obj(String name, Layer layer, float x, float y) {
			super(layer);
			this.name = name;
			hitRect.x = x;
			hitRect.y = y;
			hitRect.w = hitRect.h = 10;
		}

		public void dead() {
			log.add("dead " + name);
		}

		public void update() {
			log.add("update " + name);
		}

		public void render() {
			log.add("render " + name);
		}

		public void hit(GameObject target, int id) {
			log.add(name + " hit " + (target == null ? null : ((Obj) target).name) + " " + id);
		}
	}

	@Test
	public void objectsUpdateRenderByLayerAndDieWithTheirParent() {
		// The layer lists are static, so objects left by earlier tests are cleared first.
		GameObject.destruct();
		log.clear();
		Obj front = new Obj("front", Layer.FRONT, 0, 0);
		Obj back = new Obj("back", Layer.BACK, 0, 0);
		Obj child = new Obj("child", Layer.FRONT, 0, 0);
		Obj hidden = new Obj("hidden", Layer.BACK, 0, 0);
		hidden.isVisible = false;
		back.pos.set(10, 20, 0);
		child.pos.set(1, 2, 3);
		back.addChild(child, true);
		// The child's getPos adds the parent's position, 2 + 20 = 22, while a parentless object's
		// getPos returns its own pos object.
		assertEquals(22f, child.getPos().y, 0);
		assertSame(back.pos, back.getPos());
		GameObject.updateAll();
		GameObject.renderAll();
		// Updates run through BACK and then FRONT, in creation order within each layer, and
		// include the invisible object; the child runs after its parent, and rendering skips the
		// hidden object.
		assertEquals(List.of("update back", "update hidden", "update front", "update child",
				"render back", "render front", "render child"), log);
		log.clear();
		// Marking the parent dead makes the next updateAll call dead on both the parent and its
		// child and remove them from their lists.
		back.isDead = true;
		GameObject.updateAll();
		assertTrue(log.contains("dead back"));
		assertTrue(log.contains("dead child"));
		assertEquals(List.of(front), GameObject.getList(Layer.FRONT));
		// update() で自分の層を移しても、後の物は飛ばされない
		log.clear();
		// An object that moves itself to BACK during its own update. front.ambitious then moves
		// front to the end of FRONT, giving FRONT the order mover, front.
		new Obj("mover", Layer.FRONT, 0, 0) {
			public void update() {
				super.update();
				swap(Layer.BACK);
			}
		};
		front.ambitious();
		GameObject.updateAll();
		// mover is updated only once even though it joins BACK mid-walk, and front, which comes
		// after it in FRONT, is still reached.
		assertEquals(List.of("update hidden", "update mover", "update front"), log);
	}

	@Test
	public void hitChecksByBoxBothSidesAndPointThenReorder() {
		GameObject.destruct();
		log.clear();
		Obj me = new Obj("me", Layer.BACK, 0, 0);
		Obj a = new Obj("a", Layer.FRONT, 5, 5);
		Obj b = new Obj("b", Layer.FRONT, 8, 8);
		Obj far = new Obj("far", Layer.FRONT, 100, 100);
		// 後ろから調べるので b が先
		assertTrue(me.hitCheckAll(Layer.FRONT, 1));
		assertTrue(me.hitCheckAll2(Layer.FRONT, 2));
		assertTrue(GameObject._hitCheckAll(null, 105, 105, Layer.FRONT, 3));
		// Each check stops at its first hit. hitCheckAll calls only the caller's hit, hitCheckAll2
		// also calls the target's, and the point form calls the target's hit with a null partner.
		// The point (105, 105) lies inside far's box, which spans 100 to 110.
		assertEquals(List.of("me hit b 1", "me hit b 2", "b hit me 2", "far hit null 3"), log);
		b.isHitable = false;
		log.clear();
		// ambitious moves a to the end of FRONT, so a, b, far becomes b, far, a.
		a.ambitious();
		assertEquals(List.of(far, a), List.of(GameObject.getList(Layer.FRONT).get(1),
				GameObject.getList(Layer.FRONT).get(2)));
		// swap appends far to BACK, after me.
		far.swap(Layer.BACK);
		assertEquals(List.of(me, far), GameObject.getList(Layer.BACK));
		// 並べ替えは死亡処理を呼ばない
		assertEquals(List.of(), log);
		log.clear();
		me.hitCheckAll(Layer.FRONT, 4);
		// b is no longer hitable and far has left FRONT, so searching from the back now finds a
		// first.
		assertEquals(List.of("me hit a 4"), log);
		me.isHitable = false;
		// A caller that is not hitable finds nothing.
		assertFalse(me.hitCheckAll(Layer.FRONT, 5));
	}

	@Test
	public void utilChecksLinesBoxesCirclesPointsAndRandoms() {
		// The two diagonals of a 10 by 10 square cross each other, while two parallel lines do
		// not.
		assertTrue(Util.lineCrossCheck(0, 0, 10, 10, 0, 10, 10, 0));
		assertFalse(Util.lineCrossCheck(0, 0, 10, 0, 0, 5, 10, 5));
		// 整数版は接するだけでは当たらない、HitRect 版は当たる
		assertFalse(Util.boxCrossCheck(0, 0, 10, 10, 10, 0, 20, 10));
		assertTrue(Util.boxCrossCheck(0, 0, 10, 10, 9, 9, 20, 20));
		assertTrue(Util.boxCrossChk(0, 0, 10, 10, 5, 5, 10, 10));
		HitRect r1 = new HitRect(), r2 = new HitRect();
		r1.w = r1.h = r2.w = r2.h = 10;
		r2.x = 10;
		// r2 at x 10 touches r1's right edge, and that counts as a hit; at x 11 it does not.
		assertTrue(Util.boxCrossCheck(r1, r2));
		r2.x = 11;
		assertFalse(Util.boxCrossCheck(r1, r2));
		// A point on the edge counts, and (10, 10) is r1's far corner.
		assertTrue(Util.pointCrossCheck(10, 10, r1));
		assertFalse(Util.pointCrossCheck(11, 5, r1));
		// Two circles of radius 5 overlap at distance 9, but at distance 10, where they only
		// touch, they do not.
		assertTrue(Util.circleCrossCheck(0, 0, 5, 9, 0, 5));
		assertFalse(Util.circleCrossCheck(0, 0, 5, 10, 0, 5));
		boolean low = false, high = false;
		for (int i = 0; i < 500; i++) {
			// getRnd(3, 5) includes both ends; 500 draws make seeing both 3 and 5 near certain,
			// and getRnd(4) always stays below 4.
			int r = Util.getRnd(3, 5);
			assertTrue(r >= 3 && r <= 5);
			low |= r == 3;
			high |= r == 5;
			assertTrue(Util.getRnd(4) < 4);
		}
		assertTrue(low && high);
	}

	@Test
	public void spritesLoadByIdAndNameAndRenderWithTheirParameters() {
		Texture t = Texture.get(R.drawable.icon);
		// The icon is 32 pixels wide, and an unknown name gives a texture of width 1 rather than
		// null.
		assertEquals(32, t.w);
		assertSame(t, Texture.get("icon.png"));
		assertEquals(1, Texture.get("no_such_image").w);
		calls.clear();
		// 16x16 の 2 番目のコマを 2 倍、中心基準、加算合成で
		t.render(100, 50, new RenderParam().setClip(0, 0, 16, 16).setIndex(1, 0).setScale(2)
				.setCenterOrigin(true).setAngle(30).setAddAlpha(true));
		// 770 and 1 are GL_SRC_ALPHA and GL_ONE, the additive blend.
		assertTrue(calls.contains("glBlendFunc 770 1"));
		// Frame index 1 of a 16-wide clip in a 32-wide texture shifts the texture coordinates by
		// 16 / 32 = 0.5. The sprite then moves to (100, 50), a -0.5 shift centres the unit quad,
		// and it is scaled to 16 * 2 = 32 pixels, with the texture matrix scaled by 16 / 32 = 0.5.
		assertEquals(List.of("glTranslatef 0.5 0.0 0.0", "glTranslatef 100.0 50.0 0.0",
				"glTranslatef -0.5 -0.5 0.0"), called("glTranslatef"));
		assertEquals(List.of("glScalef 0.5 0.5 1.0", "glScalef 32.0 32.0 1.0"), called("glScalef"));
		assertEquals(List.of("glRotatef 30.0 0.0 0.0 1.0"), called("glRotatef"));
		calls.clear();
		// 切り出し位置もテクスチャ座標 (0..1) に: 32x32 の右半分
		t.render(0, 0, new RenderParam().setClip(16, 0, 16, 32));
		// A clip starting at x 16 in a 32-wide texture starts at texture x 0.5.
		assertEquals("glTranslatef 0.5 0.0 0.0", called("glTranslatef").get(0));
		calls.clear();
		t.renderPolyLine(0, 0, 30, 40, new RenderParam().setScale(4));
		// The line from (0, 0) to (30, 40) is 50 long; it is drawn 4 thick and centred on its
		// midpoint (15, 20).
		assertTrue(called("glScalef").contains("glScalef 50.0 4.0 1.0"));
		assertTrue(called("glTranslatef").contains("glTranslatef 15.0 20.0 0.0"));
		calls.clear();
		Line.render(new Vec3(1, 2, 3), new Vec3(4, 6, 3), new RenderParam());
		// The line from (1, 2, 3) to (4, 6, 3) is scaled by its difference (3, 4, 0) and drawn as
		// 2 vertices in mode 1, GL_LINES.
		assertTrue(calls.contains("glScalef 3.0 4.0 0.0"));
		assertTrue(calls.contains("glDrawArrays 1 0 2"));
		Texture.clear(255, 0, 0, 255);
		// Colour bytes become floats from 0 to 1, and 16640 is the colour and depth buffer bits
		// together.
		assertTrue(calls.contains("glClearColor 1.0 0.0 0.0 1.0"));
		assertTrue(calls.contains("glClear 16640"));
		// 結んだまま消した名前が作り直しで戻っても、結び直してから読み込む (release の後も)
		t.bind();
		t.delete();
		// Sets the deleted name to be handed out again, so the reload gets the same texID back.
		reused = t.texID;
		calls.clear();
		Texture.get(R.drawable.icon);
		// Exactly one bind with that name is expected: the load binds even though the same name
		// was the last one bound. 3553 is GL_TEXTURE_2D.
		assertEquals(List.of("glBindTexture 3553 " + t.texID), called("glBindTexture"));
		Texture.release();
		reused = t.texID;
		calls.clear();
		Texture.get(R.drawable.icon);
		assertEquals(List.of("glBindTexture 3553 " + t.texID), called("glBindTexture"));
	}

	@Test
	public void fontRendersCachedGlyphsAndWholeStrings() {
		RenderParam p = new RenderParam().setScale(20);
		// Two lines of text, drawn at scale 20.
		Font.render("AB\nA", 0, 0, p);
		// A と B の二つだけテクスチャを作る
		assertEquals(2, called("glGenTextures").size());
		// 改行した 2 つ目の A は 1 つ目の A の sx 下
		List<String> moves = called("glTranslatef");
		// Translates 1 and 7 place the two A glyphs: the x is the same, and the y is one scale,
		// 20, lower for the line break.
		String[] a1 = moves.get(1).split(" "), a2 = moves.get(7).split(" ");
		assertEquals(a1[1], a2[1]);
		assertEquals(Float.parseFloat(a1[2]) + 20, Float.parseFloat(a2[2]), 1e-4);
		calls.clear();
		Font._render("AB", 0, 0, p);
		// _render is expected to make one texture for the whole string and delete it after
		// drawing.
		assertEquals(1, called("glGenTextures").size());
		assertEquals(1, called("glDeleteTextures").size());
	}

	/**
	 * A small Metasequoia file with two materials, a quad that has material 1 and UVs, a triangle
	 * with no material, and an invisible object whose vertex the test expects to be left out.
	 */
	static final String MQO = "Metasequoia Document\nFormat Text Ver 1.0\n\n"
			+ "Scene {\n\tpos 0 0 1500\n}\n"
			+ "Material 2 {\n\t\"red one\" shader(3) col(1.000 0.000 0.000 1.000) dif(0.800)\n"
			+ "\t\"tex\" col(1 1 1 0.5) tex(\"a b.png\")\n}\n"
			+ "Object \"obj1\" {\n\tvisible 15\n\tcolor 0.898 0.498 0.698\n"
			+ "\tvertex 4 {\n\t\t0 0 0\n\t\t1 0 0\n\t\t1 1 0\n\t\t0 1 0\n\t}\n"
			+ "\tface 2 {\n\t\t4 V(0 1 2 3) M(1) UV(0 0 1 0 1 1 0 1)\n\t\t3 V(0 1 2)\n\t}\n}\n"
			+ "Object \"hidden\" {\n\tvisible 0\n\tvertex 1 {\n\t\t9 9 9\n\t}\n}\nEof\n";

	@Test
	public void mqoLoadsVerticesFacesMaterialsAndNormals() throws IOException {
		MeshData d = new MQOLoader().load(new ByteArrayInputStream(MQO.getBytes("UTF-8"))).getMesh();
		assertEquals(4, d.vertices.size());
		// 四角形は二つの三角形、材質の無い面は最後の既定材質
		assertEquals(3, d.faces.size());
		assertEquals(1, d.faces.get(0).material_number);
		assertEquals(2, d.faces.get(2).material_number);
		assertEquals(3, d.material.size());
		// col 1.000 for red gives r 1.
		assertEquals(1f, d.material.get(0).r, 0);
		// テクスチャ名は材質ごとに一つ、無い材質は ""
		assertEquals(List.of("", "a b.png"), d.texture_filename);
		// Vertex 2 takes the quad's third UV pair, (1, 1).
		assertEquals(1f, d.vertices.get(2).u, 0);
		// The quad lies in the z = 0 plane, so its normal points along z and n3 has size 1.
		assertEquals(1f, Math.abs(d.vertices.get(0).n3), 1e-6);
	}

	/**
	 * A minimal little-endian PMD. It has a 283-byte header left as zeros, 3 vertices of 38 bytes,
	 * one face of 3 shorts, and one material with diffuse (0.2, 0.4, 0.6) and alpha 1. After those
	 * come 30 skipped bytes, a face-index count of 3 and the texture name. Bytes never written
	 * stay zero, and that zero ends the name.
	 */
	static byte[] pmd(String texture) {
		ByteBuffer b = ByteBuffer.allocate(283 + 4 + 3 * 38 + 4 + 6 + 4 + 70).order(ByteOrder.LITTLE_ENDIAN);
		b.position(283);
		b.putInt(3);
		float[][] v = { { 0, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 } };
		for (float[] p : v) {
			b.putFloat(p[0]).putFloat(p[1]).putFloat(p[2]).putFloat(0).putFloat(0).putFloat(1)
					.putFloat(p[0]).putFloat(p[1]).putInt(0).putShort((short) 0);
		}
		b.putInt(3).putShort((short) 0).putShort((short) 1).putShort((short) 2);
		b.putInt(1).putFloat(0.2f).putFloat(0.4f).putFloat(0.6f).putFloat(1);
		b.position(b.position() + 30);
		b.putInt(3).put(texture.getBytes());
		return b.array();
	}

	/** The buffers bound since call from: those that a load made, vertices first. */
	List<String> bound(int from) {
		List<String> ret = new ArrayList<String>();
		for (String c : calls.subList(from, calls.size())) {
			if (c.startsWith("glBindBuffer ")) {
				// a[1] is the target and a[2] the buffer id.
				ret.add(c.split(" ")[2]);
			}
		}
		return ret;
	}

	/** Each glDrawElements as "count, element buffer bound then, buffer of the vertex pointer". */
	List<String> draws() {
		String elements = "", vertices = "", array = "";
		List<String> ret = new ArrayList<String>();
		for (String c : calls) {
			String[] a = c.split(" ");
			// 34962 and 34963 are GL_ARRAY_BUFFER and GL_ELEMENT_ARRAY_BUFFER.
			if (c.startsWith("glBindBuffer 34962 ")) {
				array = a[2];
			} else if (c.startsWith("glBindBuffer 34963 ")) {
				elements = a[2];
			} else if (a[0].equals("glVertexPointer")) {
				vertices = array;
			} else if (a[0].equals("glDrawElements")) {
				ret.add(a[2] + " " + elements + " " + vertices);
			}
		}
		return ret;
	}

	@Test
	public void pmdMeshBuffersPerMaterialAndRenders() throws IOException {
		Mesh mesh = new MMDLoader().load(new ByteArrayInputStream(pmd("skin.png*sph")));
		// From the bound() order, own.get(0) is the vertex buffer and own.get(1) the first
		// material's index buffer.
		List<String> own = bound(0);
		MeshData d = mesh.getMesh();
		assertEquals(3, d.vertices.size());
		assertEquals(1, d.faces.size());
		assertEquals(2, d.material.size());
		assertEquals("skin.png", d.texture_filename.get(0));
		mesh.render(new Vec3(1, 2, 3), new RenderParam().setColor(1f, 1f, 1f, 0.5f).setAngle(0, 90, 0));
		assertTrue(calls.contains("glTranslatef 1.0 2.0 3.0"));
		assertTrue(calls.contains("glRotatef 90.0 0.0 1.0 0.0"));
		// 材質ごとに色を掛けて描く
		assertTrue(calls.contains("glColor4f 0.2 0.4 0.6 0.5"));
		// The second, loader-added material takes the same alpha, but only one draw is expected in
		// all.
		assertTrue(calls.contains("glColor4f 0.5 0.5 0.5 0.5"));
		assertEquals(1, called("glDrawElements").size());
		// 各材質は自分のインデックス、各描画は自分の頂点で (間に別のメッシュを読み、描いても)
		int mark = calls.size();
		Mesh mqo = new MQOLoader().load(new ByteArrayInputStream(MQO.getBytes("UTF-8")));
		List<String> mqoOwn = bound(mark);
		mesh.render(0, 0, 0, new RenderParam());
		mqo.render(0, 0, 0, new RenderParam());
		mesh.render(0, 0, 0, Texture.get(R.drawable.icon), new RenderParam());
		// The PMD mesh draws 3 indices from its own buffers. The MQO mesh draws its two-triangle
		// quad, 6 indices, and its triangle, 3, each from its own element buffer and both from its
		// one vertex buffer.
		String pmdDraw = "3 " + own.get(1) + " " + own.get(0);
		assertEquals(List.of(pmdDraw, pmdDraw, "6 " + mqoOwn.get(1) + " " + mqoOwn.get(0),
				"3 " + mqoOwn.get(2) + " " + mqoOwn.get(0), pmdDraw), draws());
		// 星の無い名前は最初の 0 で終わる
		assertEquals("skin.png", new MMDLoader().load(new ByteArrayInputStream(pmd("skin.png"))).getMesh().texture_filename.get(0));
	}

	@Test
	public void meshCacheRayTestAndSubsets() throws IOException {
		final int[] loads = { 0 };
		MeshLoader loader = new MeshLoader() {
			public Mesh load(InputStream in) throws IOException {
				loads[0]++;
				return new MMDLoader().load(new ByteArrayInputStream(pmd("skin.png*sph")));
			}
		};
		// A name and a resource id for the same image map to one cached mesh, so the loader runs
		// only once.
		Mesh m = Mesh.get("star32.png", loader);
		assertSame(m, Mesh.get(R.drawable.star32, loader));
		assertEquals(1, loads[0]);
		float[] hit = new float[3];
		Vec3 v0 = new Vec3(0, 0, 0), v1 = new Vec3(1, 0, 0), v2 = new Vec3(0, 1, 0);
		assertTrue(Mesh._intersect(new Vec3(0.25f, 0.25f, 5), new Vec3(0, 0, -1), v0, v1, v2, hit));
		// A ray pointing straight down from z 5 meets the triangle: hit[0] is the distance 5 and
		// hit[1] is 0.25.
		assertEquals(5f, hit[0], 1e-5);
		assertEquals(0.25f, hit[1], 1e-5);
		// A ray that misses the triangle, or one parallel to its plane, gives false; a null hit
		// array is accepted.
		assertFalse(Mesh._intersect(new Vec3(2, 2, 5), new Vec3(0, 0, -1), v0, v1, v2, hit));
		assertFalse(Mesh._intersect(new Vec3(0, 0, 5), new Vec3(1, 0, 0), v0, v1, v2, null));
		Subset s = new Subset();
		s.addVertex(0, 0, 0);
		s.addVertex(1, 0, 0);
		s.addVertex(0, 1, 0);
		s.addNormal(0, 0, 1);
		s.addUV(0, 0);
		assertEquals(3, s.getVCnt());
		assertEquals(3, s.getNCnt());
		assertEquals(1, s.getUVCnt());
		calls.clear();
		s.makeVBO();
		// makeVBO creates exactly one buffer.
		assertEquals(1, called("glGenBuffers").size());
	}

	@Test
	public void cameraEasesOrbitsAndProjectsToTheScreen() {
		GameCamera cam = new GameCamera(0, 0, 10, 0, 0, 0);
		cam.myPos.set(0, 0, 20);
		// apply(4) moves the applied position a quarter of the remaining way: 10 + (20 - 10) / 4 =
		// 12.5.
		cam.apply(4);
		// 残りの 1/4 ずつ近づく
		assertEquals(12.5f, cam.applyPos.z, 1e-5);
		cam.myPos.set(0, 0, 10);
		cam.yAngle = (float) (Math.PI / 2);
		// applyRef turns the offset by yAngle: at π/2, (0, 0, 10) becomes (10, 0, 0).
		cam.applyRef();
		assertEquals(10f, cam.applyPos.x, 1e-4);
		assertEquals(0f, cam.applyPos.z, 1e-4);
		cam.modelViewMat = new Matrix();
		cam.projMat = new Matrix();
		// With identity matrices, the origin maps to the centre of the 480 by 800 logical screen
		// and (-1, 1) maps to the top edge.
		Vec2 centre = cam.getScreenPos(new Vec3(0, 0, 0));
		assertEquals(240f, centre.x, 1e-4);
		assertEquals(400f, centre.y, 1e-4);
		assertEquals(0f, cam.getScreenPos(new Vec3(-1, 1, 0)).y, 1e-4);
		Global.offsetX = 10;
		Global.sw = 480;
		Global.sh = 800;
		calls.clear();
		GameCamera.enter2DMode();
		// 2D mode is a y-down orthographic view over 480 by 800, with the viewport shifted right
		// by offsetX 10.
		assertTrue(calls.contains("glOrthof 0.0 480.0 800.0 0.0 0.0 1.0"));
		assertTrue(calls.contains("glViewport 10 0 480 800"));
		GameCamera.enter3DMode(45, 1, 100);
		assertEquals(1, called("glFrustumf").size());
		Matrix rot = new Matrix();
		// The axis (0, 0, 2) is not unit length, yet a quarter turn still takes x to y.
		rot.SetRotationAxis(new Vec3(0, 0, 2), (float) (Math.PI / 2));
		Vec3 x = rot.multi(new Vec3(1, 0, 0));
		assertEquals(1f, x.y, 1e-5);
	}

	@Test
	public void renderTargetNeedsTheFramebufferExtension() {
		// Without the framebuffer extension in the extension string, the target is disabled and
		// begin issues no GL calls.
		RenderTarget off = new RenderTarget(64, 32);
		assertFalse(off.isEnable());
		calls.clear();
		off.beginChangeTarget();
		assertTrue(calls.isEmpty());
		// The extension string that the test GL reports.
		extensions = "GL_OES_other GL_OES_framebuffer_object";
		RenderTarget on = new RenderTarget(64, 32);
		assertTrue(on.isEnable());
		assertEquals(64, on.getTexture().w);
		RenderTarget inner = new RenderTarget(16, 16);
		calls.clear();
		on.beginChangeTarget();
		assertTrue(calls.contains("glViewport 0 0 64 32"));
		// 入れ子: 内側を終えると外側へ、外側を終えると既定へ戻る
		inner.beginChangeTarget();
		inner.endChangeTarget();
		List<String> binds = called("glBindFramebufferOES");
		// binds[0] is the outer target, [1] the inner one and [2] the outer again. Ending the
		// outer target binds 0, the default framebuffer; 36160 is GL_FRAMEBUFFER_OES.
		assertEquals(binds.get(0), binds.get(2));
		on.endChangeTarget();
		assertEquals("glBindFramebufferOES 36160 0", called("glBindFramebufferOES").get(3));
	}
}

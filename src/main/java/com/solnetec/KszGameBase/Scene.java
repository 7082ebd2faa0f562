/*
 * Declares the lifecycle calls for a scene; update returns a Scene.
 */
package com.solnetec.KszGameBase;

public interface Scene {
	void init();
	Scene update();
	void render();
	void end();
}

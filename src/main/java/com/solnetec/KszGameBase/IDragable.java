/*
 * Callbacks for pointer hover, a drag by a delta, a tap and a release.
 */
package com.solnetec.KszGameBase;

public interface IDragable {
	public void onOver(float mx,float my);
	public void onDrag(float dx,float dy);
	public void onTap(float mx,float my);
	public void onRelease(float rx,float ry);
}

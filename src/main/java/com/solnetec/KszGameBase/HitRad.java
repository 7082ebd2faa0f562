/*
 * A sphere given as center x, y, z and radius r.
 */
package com.solnetec.KszGameBase;

public class HitRad{
    public float x;
    public float y;
    public float z;
    public float r;
}

/*
 * Plain mutable rectangle of four public floats with no behaviour of its own.
 */
package com.solnetec.KszGameBase;

/**
 * あたり判定矩形: 左上 x, y と幅 w, 高さ h。
 */
public class HitRect{
    public float x;
    public float y;
    public float w;
    public float h;
}

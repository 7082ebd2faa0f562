/*
 * Paces a loop in nanoseconds: each state() call moves a deadline on by one frame interval and
 * returns the time left until it, or 0 when paused or already late.
 */
package com.solnetec.KszGameBase;

// フレームレート管理: state() が次のフレームまで眠るナノ秒を返す
public class FPSManager {
	private final long interval;
	private long next;

	public FPSManager(int fps) {
		// Integer division, so the interval is slightly short: 60 fps gives 16666666 ns, not
		// 16666666.67; fps 0 throws ArithmeticException.
		interval = 1000000000L / fps;
		next = System.nanoTime();
	}

	public long state() {
		long now = System.nanoTime();
		// 一時停止中は計時をやり直す
		if (!Global.isRunning) {
			next = now;
			return 0;
		}
		next += interval;
		// 遅れているときは待たずに次から数え直す
		if (next < now) {
			next = now;
			return 0;
		}
		return next - now;
	}
}

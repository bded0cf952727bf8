/*
 * Turns a touch offset from the menu centre into a leaf number, and keeps a menu of a given radius
 * inside a span. The leaf and circle radii are fixed at construction. getRadius and fit use the
 * same bounds FlickView uses when it draws.
 */
package jp.co.velbemex.android.filemanager.flick;

import jp.co.velbemex.android.filemanager.data.Def;

/**
 * 中央からの位置を葉の番号に変換する。葉iはi*45度(0 左、90 上、180 右、270 下)にあり、
 * 中央の円は Def.FLICK_CIRCLE_NUM、メニューの外は -1。
 * 
 */
public class FlickPositionManager {
	private float mRLeaf;
	private float mRCircle;

	public FlickPositionManager(float rLeaf, float rCircle) {
		mRLeaf = rLeaf;
		mRCircle = rCircle;
	}

	/**
	 * メニュー全体の半径
	 */
	public float getRadius() {
		return mRCircle + 2 * mRLeaf;
	}

	/**
	 * 半径 radius のメニューが [start, start + size] に収まるように中心を内側へずらす
	 */
	public static float fit(float center, float start, float size, float radius) {
		// For example, start 0, size 1000 and radius 124 give low 124 and high 876, so a centre of
		// 50 becomes 124. When the span is narrower than twice the radius, the centre goes to the
		// middle.
		float low = start + radius;
		float high = start + size - radius;
		if (high < low) {
			return start + size / 2;
		}
		return Math.max(low, Math.min(center, high));
	}

	/**
	 * @param dx
	 *            中央からの横の距離(右が正)
	 * @param dy
	 *            中央からの縦の距離(下が正)
	 */
	public int getPosition(float dx, float dy) {
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance <= mRCircle) {
			return Def.FLICK_CIRCLE_NUM;
		}
		// Touches up to one leaf radius beyond the outer edge of the leaves still map to a leaf.
		// Anything farther away counts as outside.
		if (distance > mRCircle + 3 * mRLeaf) {
			return -1;
		}
		// Both offsets are negated so that 0 degrees points left and 90 points up, as the leaf
		// angles do. For example, dx 0 and dy -100 (straight up) give atan2(100, 0) = 90, then (90
		// + 360) / 45 = 10, which rounds to 10, and 10 % 8 = 2. Adding 360 keeps the value
		// positive before the modulo.
		double degree = Math.toDegrees(Math.atan2(-dy, -dx));
		return (int) Math.round((degree + 360) / 45) % 8;
	}
}

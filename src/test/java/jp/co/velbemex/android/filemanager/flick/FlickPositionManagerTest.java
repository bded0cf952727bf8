/*
 * Checks how FlickPositionManager(30, 50) maps an offset from the menu centre to a position:
 * leaves 0 to 7 every 45 degrees, 8 for the centre circle and -1 outside.
 */
package jp.co.velbemex.android.filemanager.flick;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlickPositionManagerTest {
	private final FlickPositionManager mManager = new FlickPositionManager(30, 50);

	/**
	 * Degree 0 points left and 90 points up, since y grows downward. For example, at(90, 80)
	 * passes (0, -80).
	 */
	private int at(double degree, double distance) {
		double rad = Math.toRadians(degree);
		return mManager.getPosition((float) (-distance * Math.cos(rad)), (float) (-distance * Math.sin(rad)));
	}

	@Test
	public void leavesGoBy45DegreesFromTheLeftThroughUp() {
		assertEquals(0, mManager.getPosition(-80, 0));
		assertEquals(1, mManager.getPosition(-60, -60));
		assertEquals(2, mManager.getPosition(0, -80));
		assertEquals(3, mManager.getPosition(60, -60));
		assertEquals(4, mManager.getPosition(80, 0));
		assertEquals(5, mManager.getPosition(60, 60));
		assertEquals(6, mManager.getPosition(0, 80));
		assertEquals(7, mManager.getPosition(-60, 60));
	}

	@Test
	public void leafBordersLieHalfwayBetweenLeaves() {
		// Borders sit at 22.5 degrees, so 22 stays on leaf 0 and 23 moves to leaf 1.
		assertEquals(0, at(22, 80));
		assertEquals(1, at(23, 80));
		assertEquals(0, at(-22, 80));
		assertEquals(7, at(-23, 80));
	}

	@Test
	public void centreCircleAndOutside() {
		assertEquals(8, mManager.getPosition(0, 0));
		// (30, -40) is exactly 50 away and still counts as the centre. Distances up to 140 still
		// give a leaf.
		assertEquals(8, mManager.getPosition(30, -40));
		assertEquals(2, mManager.getPosition(0, -51));
		assertEquals(2, mManager.getPosition(0, -140));
		assertEquals(-1, mManager.getPosition(0, -141));
	}
}

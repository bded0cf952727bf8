/*
 * Draws a FlickView with four leaves in different states onto a canvas that records icons and
 * texts, then finds each icon by a point its rectangle should cover. Focus and the decided centre
 * are set after resetFlick and before each draw, so the draw shows the state at that moment. The
 * view's own radii give the distance to each leaf, so the checks do not depend on their values.
 */
package jp.co.velbemex.android.filemanager.flick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class FlickViewTest {

	/** Records the icons and texts drawn. */
	private static class RecordingCanvas extends Canvas {
		/**
		 * Each entry holds the bitmap, the destination rectangle rounded to integers and the
		 * paint's alpha, in that order. iconAt and the alpha checks index into it.
		 */
		final List<Object[]> mIcons = new ArrayList<Object[]>();
		final List<String> mTexts = new ArrayList<String>();

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			Rect r = new Rect();
			dst.round(r);
			mIcons.add(new Object[] { bitmap, r, paint.getAlpha() });
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			// Only the text is kept, so the assertion checks which labels are drawn and in what
			// order, not where.
			mTexts.add(text);
		}
	}

	private Context mContext = RuntimeEnvironment.getApplication();

	private void assertIcon(int id, Object[] icon) {
		// Compares pixels with the bitmap decoded from the resource, since the drawn bitmap need
		// not be the same object.
		assertTrue(((Bitmap) icon[0]).sameAs(BitmapFactory.decodeResource(mContext.getResources(), id)));
	}

	private FlickLeafInfo leaf(float degree, String text) {
		FlickLeafInfo leaf = new FlickLeafInfo(mContext);
		leaf.setDegree(degree);
		leaf.setText(text);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		return leaf;
	}

	/**
	 * Returns the first recorded icon whose rectangle holds the point, so where icons overlap, the
	 * one drawn first wins.
	 */
	private Object[] iconAt(RecordingCanvas canvas, float x, float y) {
		for (Object[] icon : canvas.mIcons) {
			if (((Rect) icon[1]).contains((int) x, (int) y)) {
				return icon;
			}
		}
		throw new AssertionError("no icon at " + x + "," + y);
	}

	@Test
	public void drawsEachLeafAtItsDegreeInItsState() {
		FlickViewInfo info = new FlickViewInfo(mContext);
		info.mCircle = new FlickCircleInfo(mContext, "close", true);
		// The degrees place the leaves left (0), up (90), right (180) and down (270) of the
		// centre.
		FlickLeafInfo focused = leaf(0, "Copy");
		FlickLeafInfo normal = leaf(90, "Cut");
		FlickLeafInfo inaccessible = leaf(180, "Paste");
		inaccessible.setAccessible(false);
		FlickLeafInfo disabled = leaf(270, "None");
		disabled.setEnable(false);
		info.mLsLeafInfo.add(focused);
		info.mLsLeafInfo.add(normal);
		info.mLsLeafInfo.add(inaccessible);
		info.mLsLeafInfo.add(disabled);

		FlickView view = new FlickView(mContext);
		view.setTextSize(25);
		view.setFlickContent(info);
		view.setCenterX(300);
		view.setCenterY(400);
		view.layout(0, 0, 600, 800);
		view.resetFlick();
		focused.setFocused(true);
		info.mCircle.setDecided(true);
		RecordingCanvas canvas = new RecordingCanvas();
		view.draw(canvas);

		// Leaf centres lie rCircle + rLeaf from the menu centre. With the centre at (300, 400),
		// the left leaf is looked for at (300 - d, 400).
		float d = view.getRCircle() + view.getRLeaf();
		assertIcon(R.drawable.flick_center_decided, iconAt(canvas, 300, 400));
		Object[] left = iconAt(canvas, 300 - d, 400);
		Object[] up = iconAt(canvas, 300, 400 - d);
		Object[] right = iconAt(canvas, 300 + d, 400);
		Object[] down = iconAt(canvas, 300, 400 + d);
		assertIcon(R.drawable.flick_ctr_decided, left);
		assertIcon(R.drawable.flick_ctr_normal, up);
		assertIcon(R.drawable.flick_ctr_normal, right);
		// The focused and normal leaves get full alpha, the inaccessible one less, and the
		// disabled one less still; the disabled one's "None" label is not drawn at all.
		assertEquals(255, left[2]);
		assertEquals(255, up[2]);
		assertTrue((Integer) right[2] < 255);
		assertTrue((Integer) down[2] < (Integer) right[2]);
		assertEquals("[Copy, Cut, Paste]", canvas.mTexts.toString());

		// resetFlick clears both the focus and the decided centre, so the plain icons come back.
		view.resetFlick();
		canvas = new RecordingCanvas();
		view.draw(canvas);
		assertIcon(R.drawable.flick_center_normal, iconAt(canvas, 300, 400));
		assertIcon(R.drawable.flick_ctr_normal, iconAt(canvas, 300 - d, 400));

		view.setCenterX(5);
		view.setCenterY(795);
		canvas = new RecordingCanvas();
		view.draw(canvas);
		// A centre at (5, 795) in a 600 by 800 view is pulled inward until the outer edge of the
		// leaves fits. The centre icon is then found r = d + rLeaf from the left and bottom edges.
		float r = d + view.getRLeaf();
		assertIcon(R.drawable.flick_center_normal, iconAt(canvas, r, 800 - r));
	}
}

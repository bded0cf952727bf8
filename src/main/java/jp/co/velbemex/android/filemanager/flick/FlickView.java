/*
 * Draws the flick menu from a FlickViewInfo over a dimmed backdrop: the centre circle and each
 * leaf at its own angle, with alpha and text colour taken from the leaf's flags. The centre is
 * given in window coordinates and is clamped with FlickPositionManager.fit so the whole menu stays
 * inside the view. Decoded bitmaps are cached by resource id. resetFlick only changes the leaf and
 * circle state, so a redraw still has to be requested for it to show.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;
import jp.co.velbemex.android.filemanager.R;

/**
 * フリックメニューを描くView: 中央の円と、その周りに各葉の角度で並ぶ葉
 * (中央から rCircle + rLeaf の距離)。中心はウィンドウ座標で受け取り、メニューが
 * はみ出すときは内側へずらす。
 * 
 */
public class FlickView extends View {
	/**
	 * Alpha for a leaf that is disabled or not accessible; 255 is fully opaque.
	 */
	private static final int ALPHA_INACCESSIBLE = 90;
	private static final int ALPHA_DISABLED = 40;

	private float mRLeaf;
	private float mRCircle;
	private float mTextSize;
	/**
	 * Window coordinates. Any negative value makes onDraw use the view's own centre.
	 */
	private float mCenterX = -1;
	private float mCenterY = -1;
	private FlickViewInfo mFlickContent;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mIconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF mIconRect = new RectF();
	/**
	 * Decoded icons keyed by resource id. Each is filled on its first draw and never cleared.
	 */
	private SparseArray<Bitmap> mIcons = new SparseArray<Bitmap>();
	private int[] mLocation = new int[2];

	public FlickView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Sizes in dp scaled to pixels. At density 2 the leaf radius is 68 px and the circle 112
		// px, so the menu reaches 112 + 2 * 68 = 248 px from its centre.
		mRLeaf = 34 * density;
		mRCircle = 56 * density;
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextSize(float size) {
		// Scaled by display density only, not by the font scale. drawText may shrink it further so
		// it fits a leaf.
		mTextSize = size * getResources().getDisplayMetrics().density;
	}

	public float getRLeaf() {
		return mRLeaf;
	}

	public float getRCircle() {
		return mRCircle;
	}

	public void setFlickContent(FlickViewInfo flickContent) {
		mFlickContent = flickContent;
	}

	public void setCenterX(float centerX) {
		mCenterX = centerX;
	}

	public void setCenterY(float centerY) {
		mCenterY = centerY;
	}

	/**
	 * 葉のフォーカスと中央の決定を外す
	 */
	public void resetFlick() {
		if (mFlickContent == null) {
			return;
		}
		if (mFlickContent.mCircle != null) {
			mFlickContent.mCircle.setDecided(false);
		}
		for (FlickLeafInfo leaf : mFlickContent.mLsLeafInfo) {
			leaf.setFocused(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dims everything behind the menu, even when there is no content.
		canvas.drawColor(0x60000000);
		if (mFlickContent == null) {
			return;
		}
		// The centre is in window coordinates. It is shifted by the view's window offset, clamped
		// so the full menu radius fits, then shifted back to view coordinates. For example, a view
		// at x 0 with width 720, radius 248 and centre 700 gives cx = 472.
		getLocationInWindow(mLocation);
		float radius = mRCircle + 2 * mRLeaf;
		float cx = FlickPositionManager.fit(mCenterX < 0 ? mLocation[0] + getWidth() / 2f : mCenterX, mLocation[0],
				getWidth(), radius) - mLocation[0];
		float cy = FlickPositionManager.fit(mCenterY < 0 ? mLocation[1] + getHeight() / 2f : mCenterY, mLocation[1],
				getHeight(), radius) - mLocation[1];

		FlickCircleInfo circle = mFlickContent.mCircle;
		if (circle != null && circle.isEnable()) {
			drawIcon(canvas, circle.isDecided() ? R.drawable.flick_center_decided : R.drawable.flick_center_normal,
					cx, cy, mRCircle, 255);
		}
		float distance = mRCircle + mRLeaf;
		for (FlickLeafInfo leaf : mFlickContent.mLsLeafInfo) {
			double rad = Math.toRadians(leaf.getDegree());
			// Subtracting cos and sin puts 0 degrees on the left and 90 above the centre, because
			// screen y grows downward.
			float x = cx - (float) (distance * Math.cos(rad));
			float y = cy - (float) (distance * Math.sin(rad));
			// Disabled is checked first, so a leaf that is both disabled and inaccessible gets
			// ALPHA_DISABLED.
			int alpha = !leaf.isEnable() ? ALPHA_DISABLED : !leaf.isAccessible() ? ALPHA_INACCESSIBLE : 255;
			drawIcon(canvas, leaf.isFocused() ? leaf.getIconDecided() : leaf.getIconNormal(), x, y, mRLeaf, alpha);
			if (leaf.isEnable() && leaf.getText() != null) {
				mTextPaint.setColor(leaf.isAccessible() ? Color.WHITE : Color.LTGRAY);
				drawText(canvas, leaf.getText(), x, y);
			}
		}
	}

	private void drawIcon(Canvas canvas, int id, float x, float y, float r, int alpha) {
		// An id of 0 means no icon and is skipped before any decoding.
		if (id == 0) {
			return;
		}
		Bitmap icon = mIcons.get(id);
		if (icon == null) {
			icon = BitmapFactory.decodeResource(getResources(), id);
			mIcons.put(id, icon);
		}
		// The bitmap is stretched into a square of side 2r centred on (x, y), whatever its own
		// size.
		mIconRect.set(x - r, y - r, x + r, y + r);
		mIconPaint.setAlpha(alpha);
		canvas.drawBitmap(icon, null, mIconRect, mIconPaint);
	}

	/**
	 * 語ごとに行を分け、葉に収まる大きさで描く
	 */
	private void drawText(Canvas canvas, String text, float x, float y) {
		// Each space-separated word gets its own line.
		String[] lines = text.split(" ");
		mTextPaint.setTextSize(mTextSize);
		float widest = 0;
		for (String line : lines) {
			widest = Math.max(widest, mTextPaint.measureText(line));
		}
		// The room is 90% of the leaf diameter. For example, a 68 px leaf gives a room of 122.4. A
		// widest word of 150 px at size 30 scales down to 30 * 122.4 / 150 ≈ 24.5. The two-line
		// cap of 122.4 / 2.4 = 51 is larger, so 24.5 stays.
		float room = mRLeaf * 1.8f;
		float size = mTextSize;
		if (widest > room) {
			size = size * room / widest;
		}
		size = Math.min(size, room / (lines.length * 1.2f));
		mTextPaint.setTextSize(size);
		float lineHeight = size * 1.2f;
		// Centres the block of lines on y. The size / 3 shift moves each baseline down so the
		// glyphs sit about centred rather than above the point.
		float baseline = y - lineHeight * (lines.length - 1) / 2 + size / 3;
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, baseline + i * lineHeight, mTextPaint);
		}
	}
}

/*
 * Turns the abstract route of RoutingListView into a quarter ellipse and lets a step angle
 * attribute replace the step width in pixels.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;

import jp.co.velbemex.android.filemanager.R;

/**
 * Routes the items along a quarter ellipse around the bottom corner on the thumb's side, with
 * radii ext_x and ext_y. The route starts straight above the corner and ends level with it.
 */
public abstract class CurveListView extends RoutingListView {
	private final boolean mRightHand;
	private final float mExtX;
	private final float mExtY;

	public CurveListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CurveListView);
		mRightHand = a.getBoolean(R.styleable.CurveListView_is_right_hand, true);
		mExtX = a.getDimension(R.styleable.CurveListView_ext_x, 200 * density);
		mExtY = a.getDimension(R.styleable.CurveListView_ext_y, 200 * density);
		float stepDegree = a.getFloat(R.styleable.CurveListView_sb_step_degree, 0);
		a.recycle();
		if (stepDegree > 0) {
			// A step in degrees becomes arc length on the mean radius, e.g. 15 degrees with a
			// radius of 200 px gives about 52 px between items.
			mStepWidth = getRadius() * (float) Math.toRadians(stepDegree);
		}
	}

	private float getRadius() {
		// Distances along the route are measured on a circle with the mean of the two radii; with
		// both at 200 px the route is about 314 px long.
		return (mExtX + mExtY) / 2;
	}

	@Override
	protected void getRoutePoint(float s, float side, PointF out) {
		// s becomes an angle from the vertical: s = 0 gives the point ext_y above the corner, and
		// s equal to the route length gives 90 degrees, the point ext_x beside it; a positive side
		// pushes the point away from the corner, a negative one toward it.
		double angle = s / getRadius();
		float dx = (float) ((mExtX + side) * Math.sin(angle));
		// For the right hand the corner is the bottom-right one, so x is measured leftward from
		// the right edge.
		out.x = mRightHand ? getWidth() - dx : dx;
		out.y = getHeight() - (float) ((mExtY + side) * Math.cos(angle));
	}

	@Override
	protected float getRouteLength() {
		return getRadius() * (float) (Math.PI / 2);
	}
}

/*
 * Holds the state of one leaf of the flick menu. FlickView reads the degree to place the leaf, the
 * flags to pick its icon and transparency, and the text to label it. The setters store values as
 * given and check nothing.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;

/**
 * フリックメニューの葉: 方向の角度(0 左、90 上、180 右、270 下)と割り当てた操作
 * 
 */
public class FlickLeafInfo {
	/**
	 * A disabled leaf is drawn faint and without text. FlickView checks this flag before
	 * accessibility, so it wins when both are off.
	 */
	private boolean mEnable = true;
	private boolean mAccessible = true;
	/**
	 * When true, FlickView draws the decided icon instead of the normal one. FlickView.resetFlick
	 * clears it on every leaf.
	 */
	private boolean mFocused = false;
	private float mDegree;
	private String mOperation;
	private String mText;
	/**
	 * Drawable resource ids. The value 0 makes FlickView draw no icon for the leaf.
	 */
	private int mIconNormal;
	private int mIconDecided;

	public FlickLeafInfo(Context context) {
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public boolean isAccessible() {
		return mAccessible;
	}

	public void setAccessible(boolean accessible) {
		mAccessible = accessible;
	}

	public boolean isFocused() {
		return mFocused;
	}

	public void setFocused(boolean focused) {
		mFocused = focused;
	}

	public float getDegree() {
		return mDegree;
	}

	public void setDegree(float degree) {
		mDegree = degree;
	}

	public String getOperation() {
		return mOperation;
	}

	public void setOperation(String operation) {
		mOperation = operation;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	public int getIconNormal() {
		return mIconNormal;
	}

	public void setIconNormal(int iconNormal) {
		mIconNormal = iconNormal;
	}

	public int getIconDecided() {
		return mIconDecided;
	}

	public void setIconDecided(int iconDecided) {
		mIconDecided = iconDecided;
	}
}

/*
 * Stand-in for the ad SDK's banner view. No ad service is reached: every request
 * fails with NO_FILL, reported on the main thread to the listener once one is set,
 * so the app's own fallback (the static banner) shows.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener mListener;
	private boolean mFailed;

	/**
	 * Size and unit id are ignored here; the SDK's view sizes and loads by them.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mFailed = true;
				report();
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
		report();
	}

	private void report() {
		if (mFailed && mListener != null) {
			mFailed = false;
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
		}
	}
}

/* Stand-in for the ad SDK's request: it carries the testing flag only. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private boolean mTesting;

	/**
	 * Stored only here; the SDK sends it with the request.
	 */
	public void setTesting(boolean testing) {
		mTesting = testing;
	}
}

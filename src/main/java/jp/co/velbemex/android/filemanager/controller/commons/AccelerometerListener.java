/*
 * A callback with no arguments; the caller learns only that a shake happened.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

/**
 * Told by AccelerometerManager when the phone is shaken.
 */
public interface AccelerometerListener {

	public void onShake();
}

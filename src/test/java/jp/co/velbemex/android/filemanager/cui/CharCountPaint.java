package jp.co.velbemex.android.filemanager.cui;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;

/**
 * Test shadow: Robolectric's legacy Paint breaks a char buffer at the buffer's full length; this one
 * counts only the chars asked for, one pixel each, as its measureText does.
 */
@Implements(Paint.class)
public class CharCountPaint extends ShadowPaint {

	@Implementation
	protected static int nBreakText(long nObject, char[] text, int index, int count,
			float maxWidth, int bidiFlags, float[] measuredWidth) {
		int n = Math.min(count, (int) maxWidth);
		if (measuredWidth != null) {
			measuredWidth[0] = n;
		}
		return n;
	}
}

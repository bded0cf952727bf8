/*
 * Checks how ScrollViewConsole and OutPutView work together. The scroll view reports scrolling to
 * its listener, here the OutPutView, which shrinks its viewable height by the scroll offset. It
 * also checks that text written before any layout still counts toward the height.
 */
package jp.co.velbemex.android.filemanager.cui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollViewConsoleTest {

	@Test
	public void scrollingMovesTheConsoleDrawOffset() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.cui_layout);
		OutPutView out = new OutPutView(activity, 400, "$ ");
		((LinearLayout) activity.findViewById(R.id.verticalLayout)).addView(out);
		ScrollViewConsole scroll = (ScrollViewConsole) activity.findViewById(R.id.consoleScrollView);
		// The OutPutView must be set as listener for scrolling to reach it.
		scroll.setScrollViewListener(out);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 100; i++) {
			out.appendText("line " + i + "\n");
		}
		shadowOf(Looper.getMainLooper()).idle();
		int before = out.getViewableHeight();

		// Scrolling by 300 lowers the viewable height by exactly 300.
		scroll.scrollTo(0, 300);

		assertEquals(300, scroll.getScrollY());
		assertEquals(before - 300, out.getViewableHeight());
	}

	@Test(timeout = 10000)
	public void textWrittenBeforeLayoutIsKept() {
		// Only create() runs, so the view is never laid out. The text makes three lines ("ls",
		// "notes.txt" and the prompt after the final newline), giving 16 + 3 × 20. The timeout
		// catches a hang when no layout arrives.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		OutPutView out = new OutPutView(activity, 400, "$ ");
		out.appendText("ls\nnotes.txt\n");
		assertEquals(16 + 3 * 20, out.getViewableHeight());
	}
}

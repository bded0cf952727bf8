package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a launcher does: InitialApp through its lifecycle, then each screen it opens,
 * with a PNG of every screen in target/. No licence app is installed, so the app runs unlicensed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private int mShot = 0;

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).checkActivities(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		makeSampleFiles();

		Activity initial = Robolectric.buildActivity(InitialApp.class).setup().get();
		idle();
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		shot(agreement.getWindow().getDecorView(), "agreement");
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice != agreement && notice.isShowing());
		shot(notice.getWindow().getDecorView(), "free_version_notice");
		notice.findViewById(R.id.cancelButton).performClick();
		idle();
		assertTrue(initial.isFinishing());

		Activity current = initial;
		Intent next;
		while ((next = shadowOf(current).getNextStartedActivity()) != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			current = Robolectric.buildActivity(screen, next).setup().get();
			waitForListing(current);
			shot(current.getWindow().getDecorView(), screen.getSimpleName());
		}
		assertEquals(DefaultBrowser.class, current.getClass());
	}

	private void makeSampleFiles() throws IOException {
		File home = Environment.getExternalStorageDirectory();
		new File(home, "Music").mkdirs();
		new File(home, "Pictures").mkdirs();
		new File(home, "notes.txt").createNewFile();
		new File(home, "song.mp3").createNewFile();
	}

	private void waitForListing(Activity screen) throws InterruptedException {
		View progress = screen.findViewById(R.id.scan_progress);
		for (int i = 0; i < 100; i++) {
			idle();
			if (progress == null || progress.getVisibility() != View.VISIBLE) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void shot(View view, String name) throws IOException {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width == 0 || height == 0) {
			int w = view.getResources().getDisplayMetrics().widthPixels;
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			width = view.getMeasuredWidth();
			height = view.getMeasuredHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", String.format("start-%d-%s.png", ++mShot, name));
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}

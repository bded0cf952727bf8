/*
 * Runs an operation task on a live Robolectric activity, idling the main looper between short
 * sleeps so both the background thread and the main-thread callbacks keep moving. Each new confirm
 * dialog is answered once through an Answer, and its message text is stored in prompts. The what
 * and obj of every handler message go into messages and results.
 */
package jp.co.velbemex.android.filemanager.operation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypeParser;
import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Runs an OperationTask as the browser does, answering each confirm dialog it shows.
 */
public class TaskRunner {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * The handler runs on the main looper, so messages arrive only when run or scan idles that
	 * looper.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
			results.add(msg.obj);
		}
	};
	public final List<Object> results = new ArrayList<Object>();
	public final List<String> prompts = new ArrayList<String>();

	public interface Answer {
		void answer(CustomizeConfirmDialog dialog);
	}

	/**
	 * OK presses the positive button; CANCEL presses the view with id cancelButton.
	 */
	public static final Answer OK = d -> d.getPositiveButton().performClick();
	public static final Answer CANCEL = d -> d.findViewById(R.id.cancelButton).performClick();

	public void run(AsyncTask<Boolean, Integer, Integer> task, Answer answer) throws Exception {
		Dialog answered = null;
		task.execute(new Boolean[] {});
		long end = System.currentTimeMillis() + 20000;
		// The loop stops only when the task has finished and at least one handler message has
		// arrived. Otherwise it fails after 20 seconds.
		while (task.getStatus() != AsyncTask.Status.FINISHED || !messagesDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only the latest dialog is checked. The answered reference stops the same dialog from
			// being answered twice while it stays showing.
			if (dialog instanceof CustomizeConfirmDialog && dialog != answered && dialog.isShowing()) {
				answered = dialog;
				prompts.add(((TextView) dialog.findViewById(R.id.contentTxtview)).getText().toString());
				answer.answer((CustomizeConfirmDialog) dialog);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("task did not finish");
			}
			Thread.sleep(5);
		}
	}

	/**
	 * The first listing a scanner made with this runner's handler sends.
	 */
	public DirectoryContents scan(DirectoryScanner scanner) throws Exception {
		// Waits up to 4000 rounds of 5 ms, about 20 seconds. If no listing came, get(0) throws.
		results.clear();
		scanner.execute(new Boolean[] {});
		for (int i = 0; i < 4000 && results.isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return (DirectoryContents) results.get(0);
	}

	public IconManagement icons() throws Exception {
		return new IconManagement(activity,
				new MimeTypeParser().fromXmlResource(activity.getResources().getXml(R.xml.mimetypes)));
	}

	/**
	 * Any message counts as done, whatever its code.
	 */
	private boolean messagesDone() {
		return !messages.isEmpty();
	}
}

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

/**
 * Runs an OperationTask as the browser does, answering each confirm dialog it shows.
 */
class TaskRunner {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<Integer> messages = new ArrayList<Integer>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};
	final List<String> prompts = new ArrayList<String>();

	interface Answer {
		void answer(CustomizeConfirmDialog dialog);
	}

	static final Answer OK = d -> d.getPositiveButton().performClick();
	static final Answer CANCEL = d -> d.findViewById(R.id.cancelButton).performClick();

	void run(AsyncTask<Boolean, Integer, Integer> task, Answer answer) throws Exception {
		Dialog answered = null;
		task.execute(new Boolean[] {});
		long end = System.currentTimeMillis() + 20000;
		while (task.getStatus() != AsyncTask.Status.FINISHED || !messagesDone()) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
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

	private boolean messagesDone() {
		return !messages.isEmpty();
	}
}

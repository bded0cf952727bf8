/*
 * Progress dialog built on CustomizeConfirmDialog that shows either a percent bar or a spinner
 * with a message. setProgressStyle swaps the content layout through updateStyle, and setProgress
 * and setMessage act only in their matching style.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.velbemex.android.filemanager.R;

public class ProgressBarSpinDialog extends CustomizeConfirmDialog {

	TextView mPercent = null;
	TextView mMessage = null;
	ProgressBar mProgressBar = null;
	int mStyle = ProgressDialog.STYLE_HORIZONTAL;

	public ProgressBarSpinDialog(Context context) {
		super(context);
		updateStyle();
	}

	private void updateStyle() {
		if (mStyle == ProgressDialog.STYLE_HORIZONTAL) {
			// Re-inflating the layout replaces the views, so the fields are looked up again after
			// each style change.
			setContent(R.layout.progress_bar);
			mPercent = (TextView) findViewById(R.id.percent);
			mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
			mProgressBar.setProgress(0);
		} else {
			setContent(R.layout.progress_spin);
			mMessage = (TextView) findViewById(R.id.message);
			//spin progress
		}
	}

	public void setProgressStyle(int aStyle) {
		mStyle = aStyle;
		updateStyle();
	}

	public void setProgress(int percent) {
		// Negative values, such as percent's starting -1, are ignored; 25 shows "25%" and moves
		// the bar to 25.
		if (percent >= 0 && mStyle == ProgressDialog.STYLE_HORIZONTAL) {
			mPercent.setText(String.format("%d", percent) + "%");
			mProgressBar.setProgress(percent);
		}
	}

	public void setMessage(String mess) {
		if (mStyle == ProgressDialog.STYLE_SPINNER) {
			mMessage.setText(mess);
		}
	}
}

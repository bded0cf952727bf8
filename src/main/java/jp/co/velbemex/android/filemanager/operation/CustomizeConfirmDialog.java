/*
 * Builds a confirm dialog from confirm_dialog_layout, with its own title bar replacing the
 * window's. The constructor finds every view once, and the setters only fill them. Setting the
 * message, a content view or a button also makes that part visible. Anything never set keeps the
 * visibility the layout gives it. The OK button is exposed for changes the setters don't cover.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.filemanager.R;

/**
 * Dialog with a title bar (icon and title), a content area holding a message and/or a view, and
 * OK/cancel buttons that show once they are set. The buttons do not dismiss the dialog: each
 * listener decides.
 */
public class CustomizeConfirmDialog extends Dialog {

	private ImageView mIcon;
	private TextView mTitle;
	private LinearLayout mContentView;
	private TextView mContentText;
	private View mCustomView;
	private Button mOkButton;
	private Button mCancelButton;

	public CustomizeConfirmDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android refuses window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog_layout);

		mIcon = (ImageView) findViewById(R.id.icon_dlg);
		mTitle = (TextView) findViewById(R.id.title);
		mContentView = (LinearLayout) findViewById(R.id.contentView);
		mContentText = (TextView) findViewById(R.id.contentTxtview);
		mOkButton = (Button) findViewById(R.id.okButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
	}

	/**
	 * Title setters write to the layout's title view, because the window's own title bar is
	 * removed.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int resTitleId) {
		mTitle.setText(resTitleId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setIcon(int resId) {
		mIcon.setImageResource(resId);
	}

	public void setContent(String message) {
		mContentText.setText(message);
		mContentText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the view below the message, in place of any view or layout set before.
	 */
	public void setContent(View view) {
		// Only the view added by this method is removed; the message text stays.
		if (mCustomView != null) {
			mContentView.removeView(mCustomView);
		}
		mCustomView = view;
		mContentView.addView(view);
	}

	public void setContent(int layoutResId) {
		// Inflated with mContentView as parent so its layout params apply, but not attached.
		// setContent(View) then adds it and replaces any earlier view.
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, mContentView, false));
	}

	public void setPositiveButton(int resLabel, View.OnClickListener listener) {
		mOkButton.setText(resLabel);
		mOkButton.setOnClickListener(listener);
		mOkButton.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(int resLabel, View.OnClickListener listener) {
		mCancelButton.setText(resLabel);
		mCancelButton.setOnClickListener(listener);
		mCancelButton.setVisibility(View.VISIBLE);
	}

	public Button getPositiveButton() {
		return mOkButton;
	}
}

/*
 * Shows short messages to the user, either as a centered short toast or, for a set of error string
 * resources, as an error dialog with one OK button that closes it. show(Context,int) chooses
 * between the two by resource id, while the String overload always shows a toast. showErrorMess
 * and error build the same dialog, one from text and one from a resource id.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;

/**
 * TOAST: 表示フレームワーク
 * 
 */
public class ToastUtils {
	
	/**
	 * TOAST:表示
	 * @param con
	 * @param resId
	 */
	public static void show(Context con, int resId) {
		// Resource id 0 shows nothing. The listed error ids are sent to the dialog in error, and
		// every other id becomes a toast.
		Toast toast = null;
		switch(resId){
			case 0: break;
			case R.string.error_creating_new_folder:
			case R.string.error_creating_new_folder_exist:
			case R.string.error_deleting_file:
			case R.string.error_deleting_folder:
			case R.string.error_move_to_bin_error:
			case R.string.error_folder_not_empty:
			case R.string.error_renaming_file:
			case R.string.error_renaming_folder:
			case R.string.error_moving_file:
			case R.string.error_moving_folder:
			case R.string.error_copying_file:
			case R.string.error_copying_folder:
			case R.string.error_file_does_not_exists:
			case R.string.error_sdcard:
			case R.string.error_copying_folder_same:
			case R.string.error_copying_folder_sub:
			case R.string.error_moving_folder_same:
			case R.string.error_moving_folder_sub:
			case R.string.error_set_folder_type:
			case R.string.error_add_bookmark:
			case R.string.error_view_bookmark:
			case R.string.invalid_input_text_length:
			 error(con, resId);
			 break;
			 
			default:
				// makeText resolves the id itself, so an id that is not a valid string resource
				// throws Resources.NotFoundException.
				toast = Toast.makeText(con, resId, Toast.LENGTH_SHORT);
				if (toast != null) {
					// Combining both centering flags with zero offsets puts the toast in the
					// middle of the screen instead of the default bottom position.
					toast.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
			}
	}
	
	/**
	 * TOAST:表示
	 * @param con
	 * @param text
	 */
	public static void show(Context con, String text) {
		Toast toast = Toast.makeText(con, text, Toast.LENGTH_SHORT);
		if (toast != null) {
			toast.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * エラーメッセージ表示(+OKボタン)
	 * 
	 * @param con
	 * @param mess
	 */
	public static void showErrorMess(Context con, String mess) {
		// 独自の確認ダイアログ
		final CustomizeConfirmDialog alert = new CustomizeConfirmDialog(con);

		alert.setTitle(R.string.error_title);

		// add icon
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		alert.setContent(mess);

		// OKを追加
		alert.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// alert is final so the anonymous listener can capture it and close the dialog it
				// belongs to.
				alert.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * エラーメッセージ表示(+OKボタン)
	 * 
	 * @param con
	 * @param resId
	 */
	public static void error(Context con, int resId) {
		final CustomizeConfirmDialog alert = new CustomizeConfirmDialog(con);
		alert.setTitle(R.string.error_title);

		// add icon
		alert.setIcon(android.R.drawable.ic_dialog_alert);

		// The message is resolved up front, so an invalid resource id throws before the dialog is
		// shown.
		String message = con.getString(resId);
		alert.setContent(message);

		// OKを追加
		alert.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});
		alert.show();
	}

}

/*
 * Builds a CustomizeConfirmDialog on a live activity and sets both a text and an extra view as
 * content. It checks that both stay, that the cancel button is hidden when none is set, and that
 * the positive button hands its own view to the listener.
 */
package jp.co.velbemex.android.filemanager.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.velbemex.android.filemanager.R;

@RunWith(RobolectricTestRunner.class)
public class CustomizeConfirmDialogTest {

	@Test
	public void textAndViewShowTogetherAndButtonsReportTheirIds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CustomizeConfirmDialog dialog = new CustomizeConfirmDialog(activity);
		final int[] clicked = { 0 };
		dialog.setTitle("Title");
		dialog.setIcon(R.drawable.fe_dialog);
		dialog.setContent("message");
		TextView extra = new TextView(activity);
		dialog.setContent(extra);
		// No negative button has been set, so the cancel button is GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.cancelButton).getVisibility());
		dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0] = v.getId();
			}
		});
		dialog.show();

		assertEquals("message", ((TextView) dialog.findViewById(R.id.contentTxtview)).getText().toString());
		// Setting a view after the text adds it to contentView without dropping the text.
		assertTrue(extra.getParent() == dialog.findViewById(R.id.contentView));
		Button ok = dialog.getPositiveButton();
		ok.performClick();
		assertEquals(R.id.okButton, clicked[0]);
		// The click listener does not dismiss, so the dialog stays showing.
		assertTrue(dialog.isShowing());
	}

}

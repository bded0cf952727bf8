/*
 * Round-trips GestureDatabaseAdapter: two rows are added, one is read back by its entry key, then
 * deleted by its row id, and a repeat delete is refused while the other row remains. Cursor
 * columns are read by position: 0 id, 1 entry, 2 name, 3 script path.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDatabaseAdapterTest {

	@Test
	public void addsGetsAndDeletesAGestureByItsEntry() {
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(RuntimeEnvironment.getApplication()).open();
		// The apostrophe in the name checks that quotes are stored as written.
		db.addGesture("user_1", "it's mine", "/sdcard/a.sh");
		db.addGesture("user_2", "other", "/sdcard/b.sh");

		Cursor cursor = db.getGesture("user_1");
		assertTrue(cursor.moveToFirst());
		int id = cursor.getInt(0);
		assertEquals("user_1", cursor.getString(1));
		assertEquals("it's mine", cursor.getString(2));
		assertEquals("/sdcard/a.sh", cursor.getString(3));
		cursor.close();

		assertTrue(db.deleteGesture(id));
		cursor = db.getGesture("user_1");
		assertEquals(0, cursor.getCount());
		cursor.close();
		// The row is already gone, so the second delete reports false.
		assertFalse(db.deleteGesture(id));
		cursor = db.getAllGestures();
		// Only the "user_2" row is left.
		assertEquals(1, cursor.getCount());
		cursor.close();
		db.close();
	}
}

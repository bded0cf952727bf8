/*
 * Tests the recycle bin settings: the auto-empty defaults, turning on a one-day period so the bin
 * empties, and emptying it on demand. setUp prepares the bin with two entries, a folder holding a
 * file and a plain file, then passes the current day period to preservePeriodDay. tearDown stops
 * the bin schedule after each test. Emptying happens off the test thread, so waitFor polls until
 * the bin lists nothing.
 */
package jp.co.velbemex.android.filemanager.setting;

import static jp.co.velbemex.android.filemanager.setting.PreferenceClicks.click;
import static jp.co.velbemex.android.filemanager.setting.PreferenceClicks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.ListPreference;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;

@RunWith(RobolectricTestRunner.class)
public class RecyclebinCustomizeTest {

    /**
     * A fixed path from Def, shared by every test.
     */
    private final File mBin = new File(Def.RECYCLE_BIN_FOLDER);

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RecycleBinControl.initBin(context, null);
        new File(mBin, "1").mkdirs();
        new File(mBin, "1/a.txt").createNewFile();
        // "2" is a plain file, so the bin lists exactly two entries, "1" and "2".
        new File(mBin, "2").createNewFile();
        // With nothing stored, getDayPeriod gives 7, as periodIsOffAndAWeekUntilSet shows.
        RecyclebinCustomize.preservePeriodDay(RecyclebinCustomize.getDayPeriod(context));
    }

    @After
    public void tearDown() {
        RecycleBinControl.stopRecycleBinSchedule();
    }

    @Test
    public void periodIsOffAndAWeekUntilSet() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(RecyclebinCustomize.getCheckPeriod(context));
        assertEquals(7, RecyclebinCustomize.getDayPeriod(context));
        // Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
        assertEquals(7L * 24 * 60 * 60 * 1000, RecycleBinControl.getPeriod(context));
    }

    @Test
    public void periodTurnedOnWithOneDayEmptiesTheBinOnceADayHasPassed() throws Exception {
        ActivityController<RecyclebinCustomize> controller = Robolectric.buildActivity(RecyclebinCustomize.class).setup();
        RecyclebinCustomize activity = controller.get();
        ListPreference period = (ListPreference) activity.findPreference(Def.KEY_RECYCLE_BIN_PERIOD_VALUE);
        assertEquals("1 week", period.getSummary());

        click(activity, Def.KEY_RECYCLE_BIN_CHECK_PERIOD);
        // The change listener is called directly and must accept "1"; setValue then stores it, as
        // a list preference would after the listener approved.
        assertTrue(period.getOnPreferenceChangeListener().onPreferenceChange(period, "1"));
        period.setValue("1");
        assertEquals("1 day", period.getSummary());
        assertTrue(RecyclebinCustomize.getCheckPeriod(activity));
        assertEquals(1, RecyclebinCustomize.getDayPeriod(activity));
        // With the screen still open, nothing has been emptied and both entries remain.
        assertEquals(2, mBin.list().length);

        // The screen is torn down, and with a one-day period set the test expects the bin to end
        // up empty.
        controller.pause().stop().destroy();
        waitFor(() -> mBin.list().length == 0);
    }

    @Test
    public void emptyNowEmptiesTheBin() throws Exception {
        RecyclebinCustomize activity = Robolectric.buildActivity(RecyclebinCustomize.class).setup().get();
        // Emptying starts only after the confirm dialog's positive button is pressed.
        click(activity, "recycle_setting_empty_now");
        ((CustomizeConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitFor(() -> mBin.list().length == 0);
    }
}

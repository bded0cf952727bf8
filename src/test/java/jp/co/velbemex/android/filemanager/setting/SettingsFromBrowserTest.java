package jp.co.velbemex.android.filemanager.setting;

import static jp.co.velbemex.android.filemanager.setting.PreferenceClicks.click;
import static jp.co.velbemex.android.filemanager.setting.PreferenceClicks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.flick.FlickView;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFromBrowserTest {

    @Test
    public void flickGestureAndHomeSetFromTheBrowserApplyThereAfterReturning() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        File made = new File(sd, "made/up");
        made.mkdirs();
        new File(sd, "note.txt").createNewFile();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("view_kind", 3)
                .putString("KEY_HOME_PATH_SETTING", sd.getAbsolutePath()).commit();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ActivityController<DefaultBrowser> controller = Robolectric.buildActivity(DefaultBrowser.class).setup();
        DefaultBrowser browser = controller.get();
        ListView list = (ListView) browser.findViewById(R.id.list);
        waitFor(() -> list.getCount() == 2);
        assertTrue(itemMenu(browser, list).size() > 0);

        browser.onContextItemSelected(new RoboMenuItem(119));
        controller.pause().stop();
        ActivityController<ApplicationSetting> settings = Robolectric.buildActivity(ApplicationSetting.class,
                shadowOf(browser).getNextStartedActivity()).setup();
        click(settings.get(), "setting_key_status_flick");
        click(settings.get(), "setting_key_status_gesture");
        click(settings.get(), "home_path");
        CustomizeConfirmDialog dialog = (CustomizeConfirmDialog) ShadowDialog.getLatestDialog();
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.contentView);
        ((TextView) content.getChildAt(content.getChildCount() - 1)).setText(made.getPath());
        dialog.getPositiveButton().performClick();
        settings.pause().stop().destroy();
        controller.restart().resume();

        assertEquals(0, itemMenu(browser, list).size());
        FrameLayout frame = (FrameLayout) browser.findViewById(R.id.frameLayout1);
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof FlickView);

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] { 0, 0, SensorManager.GRAVITY_EARTH + 40 }).setTimestamp(1).build());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.gesture_frame).getVisibility());

        browser.onContextItemSelected(new RoboMenuItem(15));
        waitFor(() -> browser.getCurrentDirectory().getAbsolutePath().equals(made.getAbsolutePath()));
    }

    private static ContextMenuBuilder itemMenu(DefaultBrowser browser, ListView list) {
        ContextMenuBuilder menu = new ContextMenuBuilder(browser);
        browser.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, 0, 0));
        return menu;
    }
}

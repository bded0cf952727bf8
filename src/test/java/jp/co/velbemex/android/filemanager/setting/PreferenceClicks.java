/*
 * Helpers shared by the preference-screen tests. click finds the adapter row whose item is the
 * preference for a key and clicks it through the ListView, so the screen's own row handling runs.
 * waitFor repeatedly runs pending main-thread work and polls a condition until it holds or the
 * time runs out.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import java.util.concurrent.Callable;

/**
 * Taps a preference row the way the list does, and waits for background work.
 */
final class PreferenceClicks {

    static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Compared by identity: the root adapter's items are the Preference objects
            // themselves, and i is the row's position in the flattened list.
            if (adapter.getItem(i) == preference) {
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // No row holds that key's preference, so the click could not happen.
        throw new AssertionError("no row " + key);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 tries with a 50 ms sleep give about 10 s before timing out; the looper is idled
        // before each check so results posted back to the main thread are seen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}

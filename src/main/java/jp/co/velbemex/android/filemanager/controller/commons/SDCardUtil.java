/*
 * Forwards media-mounted and media-eject broadcasts to one SDCardListener and offers a static
 * check of the current storage state. registryMediaReceiver stores the listener and registers two
 * receivers on the held Context; a null listener unregisters them instead. unRegistryMediaReceiver
 * works only while mIsRegisteredMedia is set, so it is safe to call before any registration.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

public class SDCardUtil {
    protected final static String TAG = "SDCardUtil";

    private Context mContext = null;
    /**
     * Guards unregistering, because Context.unregisterReceiver throws for a receiver that was
     * never registered.
     */
    private boolean mIsRegisteredMedia = false;
    private SDCardListener mSDCardListener;

    public SDCardUtil(final Context context) {
        this.mContext = context;
    }

    // ////////////////////////////////////
    //    REGISTER RECEIVERS
    // ////////////////////////////////////
    /**
     * Register SDCard Mounted Intent Receiver
     */
    public void registryMediaReceiver(final SDCardListener sdcardListener) {

        // The listener is stored even when null, so any receiver still registered skips its
        // callback.
        mSDCardListener = sdcardListener;
        if (sdcardListener == null) {

            unRegistryMediaReceiver();

        } else {

            final IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            final IntentFilter mountedFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
            // Media broadcasts carry a file: URI. An IntentFilter with no data scheme does not
            // match intents that carry data, so without this line neither receiver would fire.
            ejectFilter.addDataScheme("file");
            mountedFilter.addDataScheme("file");
            mContext.registerReceiver(mMediaUnMountedReceiver, ejectFilter);
            mContext.registerReceiver(mMediaMountedReceiver, mountedFilter);
            mIsRegisteredMedia = true;

        }
    }

    public void unRegistryMediaReceiver() {
        if (mIsRegisteredMedia) {
            try {
                mContext.unregisterReceiver(mMediaUnMountedReceiver);
                mContext.unregisterReceiver(mMediaMountedReceiver);
                // The flag is cleared only after both unregistrations succeed. If one throws, the
                // stack trace is printed and the flag stays set.
                mIsRegisteredMedia = false;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    private BroadcastReceiver mMediaUnMountedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            LogUtils.i(TAG, "Received broadcast intent");

            // The action is checked again before notifying, and a null listener is skipped.
            String broadcastIntent = intent.getAction();
            LogUtils.i(TAG, "Action is " + broadcastIntent);

            // SDCard is unmounted
            if (broadcastIntent.equals(Intent.ACTION_MEDIA_EJECT)) {
                LogUtils.i(TAG, "SDCard is unmounted");

                if (mSDCardListener != null) {
                    mSDCardListener.onSDCardUnMounted();
                }
            }
        }
    };

    private BroadcastReceiver mMediaMountedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            LogUtils.i(TAG, "Received broadcast intent");

            String broadcastIntent = intent.getAction();
            LogUtils.i(TAG, "Action is " + broadcastIntent);

            // SDCard is mounted
            if (broadcastIntent.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                LogUtils.i(TAG, "SDCard is mounted");

                if (mSDCardListener != null) {
                    mSDCardListener.onSDCardMounted();
                }
            }
        }
    };

    /**
     * Checks if SD Card is mounted.
     *
     * @return boolean
     */
    public static boolean checkSDCardMounted() {

        final String status = Environment.getExternalStorageState();

        // True only for MEDIA_MOUNTED, so states such as MEDIA_MOUNTED_READ_ONLY return false.
        return status.equals(Environment.MEDIA_MOUNTED);

    }
}

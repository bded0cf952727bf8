package jp.co.velbemex.android.filemanager.webdav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.ServerSocket;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;

/**
 * Screen that starts the WebDAV service and shows its URL.
 */
public class WebdavServer extends Activity {
	private static final String IS_SERVICE_STARTED = "isServiceStarted";
	private String mPort = "";
	private String mIP = "";

	private Intent mServiceIntent = null;
	private BroadcastReceiver homeReceiver;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webdav_server);

		mPort = Utility.getPortServer();
		// An empty stored port falls back to the default. The resulting mPort is used both for the
		// probe and for the displayed URL.
		if (mPort.equals("")) {
			mPort = Def.DEFAULT_PORT_WEBDAV;
		}
		this.checkPortAvailable(mPort);
		mIP = Utility.getLocalIpAddress();
		if (mIP == null) {
			ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_network);
		}
		LogUtils.d(TAG, "WebdavServer onCreate ip:" + mIP + " port:" + mPort);
		mServiceIntent = new Intent(this, HTTPService.class);
		setButtonHandlers();
		startServices();
		// add listener to stop web dav service when press home key
		homeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				LogUtils.d(TAG, "reason : " + reason);
				// Of the reasons carried by the close-system-dialogs broadcast, only the
				// recent-apps and home-key values stop the server.
				if ("recentapps".equals(reason) || "homekey".equals(reason)) {
					stopServices();
				}
			}
		};
		registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	private boolean isServiceStarted() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		return pref.getBoolean(IS_SERVICE_STARTED, false);
	}

	private void setButtonHandlers() {
		ImageButton btnStartStop = (ImageButton) findViewById(R.id.btnStartStop);
		btnStartStop.setOnClickListener(btnClick);
	}

	private void setInfoText(final boolean isServiceRunning) {
		TextView txtURL = (TextView) findViewById(R.id.txtURL);
		String url = "";
		if (isServiceRunning) {
			url = "http://" + mIP + ":" + mPort + "/";
		}
		txtURL.setText(url);
	}

	public void setServiceStarted(final boolean isStarted) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean(IS_SERVICE_STARTED, isStarted);
		// commit writes the flag synchronously before returning.
		editor.commit();
	}

	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btnStartStop:
				// The toggle follows the stored flag, not the service itself. Because stopServices
				// calls finish, pressing the button while started closes this screen.
				if (isServiceStarted()) {
					stopServices();
				} else {
					startServices();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here: it stops the server and closes the screen instead of running
			// the default handling.
			stopServices();
			bReturn = true;
		} else {
			bReturn = super.onKeyDown(keyCode, event);
		}
		return bReturn;
	}

	private void stopServices() {
		if (mServiceIntent != null) {
			stopService(mServiceIntent);
		}
		setServiceStarted(false);
		setInfoText(false);
		finish();
	}

	// Start services
	private void startServices() {
		if (mServiceIntent != null) {
			startService(mServiceIntent);
		}

		setServiceStarted(true);
		setInfoText(true);
	}

	@Override
	protected void onDestroy() {
		// The service is stopped again only if the flag still says started, so a stop done through
		// stopServices is not repeated.
		if (this.isServiceStarted()) {
			if (mServiceIntent != null) {
				stopService(mServiceIntent);
			}
			setServiceStarted(false);
		}
		// remove listener when onDestroy
		if (homeReceiver != null) {
			unregisterReceiver(homeReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		registerReceiver(homeReceiver, new IntentFilter(Intent.CATEGORY_HOME));
		super.onResume();
	}

	private void checkPortAvailable(String port) {
		try {
			// Binding and then closing a ServerSocket probes the port. A non-numeric port fails in
			// parseInt, lands in the same catch, and shows the same message.
			ServerSocket socket = new ServerSocket(Integer.parseInt(port));
			socket.close();
		} catch (Exception e) {
			LogUtils.d(TAG, e.toString());
			ToastUtils.show(this, getString(R.string.wd_msg_err_port_exist, port));
		}
	}
	
	/**
	 * Although it is declared last, this field is set at construction, before onCreate uses it.
	 */
	private final String TAG = "[Webdav_Function]";
}

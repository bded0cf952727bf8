/*
 * Gives the WebDAV server and its settings screen the stored login, port and root folder through
 * one static context, plus the device's IPv4 address. setContext must be called before any getter,
 * since every settings read goes through that context.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;

/**
 * The WebDAV settings and the device's address, for the server and its screens.
 */
public class Utility {
	/**
	 * Shared by all callers; the last context set is the one used.
	 */
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	public static String getUserLogin() {
		// Like the other getters, turns a missing setting into an empty string, so callers can
		// compare with equals without a null check.
		return notNull(SettingController.getWebdavUserSetting(sContext));
	}

	public static String getPassLogin() {
		return notNull(SettingController.getWebdavPassSetting(sContext));
	}

	public static String getPortServer() {
		return notNull(SettingController.getWebdavPortSetting(sContext));
	}

	public static String getRootFolderServer() {
		return notNull(SettingController.getWebdavFolderSetting(sContext));
	}

	/**
	 * The first IPv4 address of an interface that is up and not the loopback, or null when there is
	 * none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// The enumeration may be null when the device has no interfaces, so it is tested
			// before use.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is only logged, and the method goes on to return null.
			LogUtils.d(TAG, e.toString());
		}
		return null;
	}

	private static String notNull(String value) {
		return value == null ? "" : value;
	}

	private static final String TAG = "[Webdav_Function]";
}

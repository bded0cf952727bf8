/*
 * Supplies filter configuration on Android by reading parameter names and values from two
 * string-array resources of the given context. The constructor pairs them by index into a map
 * once, so getInitParameter answers from that snapshot, while getInitParameterNames rereads the
 * names array on each call.
 */
package javax.servlet;

import android.content.Context;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import jp.co.velbemex.android.filemanager.R;

public class FilterConfig {
	private Context mContext = null;
	private HashMap<String, String> mInitParams = null;
	public FilterConfig(Context context) {
		this.mContext = context;
		this.mInitParams = new HashMap<String, String>();
		buildHashMapParams();
	}

	private void buildHashMapParams() {
		String[] paramNames = mContext.getResources().getStringArray(R.array.init_param_name);
		String[] paramValues = mContext.getResources().getStringArray(R.array.init_param_value);
		String name = null;
		String value = null;
		// Looping to the longer array keeps every entry, and the shorter side gives null; for
		// example, three names and two values store the third name with a null value.
		int limit = Math.max(paramNames.length, paramValues.length);
		for (int i = 0; i < limit; i++) {
			if (i < paramNames.length) {
				name = paramNames[i];
			} else {
				name = null;
			}
			if (i < paramValues.length) {
				value = paramValues[i];
			} else {
				value = null;
			}
			mInitParams.put(name, value);
		}
	}
	public ServletContext getServletContext() {
		return null;
	}
	public Enumeration<String> getInitParameterNames() {
		String[] names = mContext.getResources().getStringArray(R.array.init_param_name);
		Vector<String> vc = new Vector<String>(Arrays.asList(names));
		return vc.elements();
	}

	public String getFilterName() {
		return null;
	}
	public String getInitParameter(String key) {
		return mInitParams.get(key);
	}
}

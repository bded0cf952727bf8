/*
 * Runs a WebDAV server as an Android service. The first start command builds the server from a
 * resource factory class named by a config parameter and listens on the stored port, or a default
 * when none is stored. Later start commands reuse the running server, which stays until the
 * service is destroyed; a failure at any step stops the service.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.ResourceFactoryFactory;

import javax.servlet.ServletConfig;

import jp.co.velbemex.android.filemanager.data.Def;

/**
 * Serves the WebDAV root folder on the configured port while it runs.
 */
public class HTTPService extends Service {
	private static final String RESOURCE_FACTORY_FACTORY = "resource.factory.factory.class";
	private final Logger log = new Logger();
	private HttpManager mServer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utility.setContext(getApplicationContext());
		// Guards repeated start commands, so only one server is built per service instance.
		if (mServer == null) {
			String port = Utility.getPortServer();
			if (port.equals("")) {
				port = Def.DEFAULT_PORT_WEBDAV;
			}
			try {
				ServletConfig config = new ServletConfig(this);
				ResourceFactoryFactory factoryFactory = (ResourceFactoryFactory) Class.forName(
						config.getInitParameter(RESOURCE_FACTORY_FACTORY)).newInstance();
				factoryFactory.init();
				mServer = new HttpManager(Integer.parseInt(port), factoryFactory.createResourceFactory(),
						factoryFactory.createResponseHandler());
				mServer.start();
				log.info("server started on port", port);
			} catch (Exception e) {
				// Any failure, such as a missing class or a port that is not a number, leaves no
				// server and stops the service.
				log.error("server not started:", e.toString());
				mServer = null;
				stopSelf();
			}
		}
		// The system does not recreate the service after killing it, so the server stays off until
		// started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mServer != null) {
			mServer.stop();
			mServer = null;
		}
		super.onDestroy();
	}
}

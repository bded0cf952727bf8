/*
 * Serves the configured root folder over WebDAV for a single user. init builds a security manager
 * holding the stored login, an in-memory lock manager and a file-system resource factory rooted at
 * the server folder. The two create methods then return that shared factory and a response handler
 * built from its supported levels, so init must run before either of them.
 */
package jp.co.velbemex.android.filemanager.webdav;

import com.bradmcevoy.http.DefaultResponseHandler;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.ResourceFactoryFactory;
import com.bradmcevoy.http.ResponseHandler;
import com.renrorio.http.fs.FileSystemResourceFactory;
import com.renrorio.http.fs.MemoryLockManager;
import com.renrorio.http.fs.SimpleSecurityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the file system resource factory for the WebDAV server, protected by the configured login.
 */
public class ImpResourceFactoryFactory implements ResourceFactoryFactory {
	FileSystemResourceFactory resourceFactory = null;
	File root = null;
	String contextPath = null;
	SimpleSecurityManager securityManager = null;
	MemoryLockManager memoryLockManager = null;
	
	@Override
	public ResponseHandler createResponseHandler() {
		// Before init has run, resourceFactory is null and this call throws a
		// NullPointerException.
		return new DefaultResponseHandler(resourceFactory.getSupportedLevels());
	}
	
	@Override
	public void init() {
		final Map<String, String> nameAndPasswords = new HashMap<String, String>();
		memoryLockManager = new MemoryLockManager();
		securityManager = new SimpleSecurityManager();
		// The map holds one entry, so the security manager knows only the stored login pair.
		nameAndPasswords.put(Utility.getUserLogin(), Utility.getPassLogin());
		securityManager.setNameAndPasswords(nameAndPasswords);

		root = new File(Utility.getRootFolderServer()); 
		resourceFactory = new FileSystemResourceFactory(root, securityManager);
		resourceFactory.setLockManager(memoryLockManager);
	}
	
	@Override
	public ResourceFactory createResourceFactory() {
		return resourceFactory;
	}
}

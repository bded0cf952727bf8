package jp.co.velbemex.android.filemanager.controller.scanner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypeParser;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

@RunWith(RobolectricTestRunner.class)
public class SDCardDirectoryScannerTest {

	private IconManagement icons;

	private DirectoryContents scan(BaseFile folder) throws Exception {
		final List<DirectoryContents> results = new ArrayList<DirectoryContents>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				results.add((DirectoryContents) msg.obj);
			}
		};
		new SDCardDirectoryScanner(icons, folder, handler, 500).execute(new Boolean[] {});
		for (int i = 0; i < 2000 && results.isEmpty(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.get(0);
	}

	private static List<String> names(List<FileInfo> list) {
		List<String> names = new ArrayList<String>();
		for (FileInfo info : list) {
			names.add(info.getName());
		}
		return names;
	}

	@Test
	public void listingHidesTheAppDataAndUsesACachedListingOnce() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		icons = new IconManagement(activity,
				new MimeTypeParser().fromXmlResource(activity.getResources().getXml(R.xml.mimetypes)));
		File root = new File(Def.PATH_FE_STORE_DATA).getParentFile();
		new File(Def.PATH_FE_STORE_DATA).mkdirs();
		new File(root, "b").mkdirs();
		new File(root, "A").mkdirs();
		new File(root, "c.txt").createNewFile();
		new File(root, Def.FOLDER_TYPE_FILE).createNewFile();
		BaseFile folder = new SDCardFile(root.getPath());

		DirectoryContents contents = scan(folder);
		assertEquals(Arrays.asList("A", "b"), names(contents.listDir));
		assertEquals(Arrays.asList("c.txt"), names(contents.listFile));

		ScannerCache.cache(contents.listDir, root.getPath());
		new File(root, "b").delete();
		assertEquals(Arrays.asList("A", "b"), names(scan(folder).listDir));
		assertEquals(Arrays.asList("A"), names(scan(folder).listDir));
	}
}

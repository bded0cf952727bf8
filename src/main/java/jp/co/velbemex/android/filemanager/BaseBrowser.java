/*
 * Base activity for the file browser screens. It shows one directory in a list, small list, grid
 * or two-pane curved thumb view, and keeps a back/forward history in mListDirBack indexed by
 * mCurrentDirIndex. Commands from the options menu, context menus, the radial flick menu, drawn
 * gestures and phone shakes all end in doContextItemSelected or doOptionItemSelected, which act on
 * mContextFile and on the pending mCopyList, mMoveList, mDeleteList and mShareList. Listings
 * arrive on the UI thread as mCurrentHandler messages, which build fresh adapters. File operations
 * run as AsyncTasks held in mTask and report back with MESSAGE_REFRESH, which calls the subclass's
 * refreshList. onCreate and then setupView must run before any listing or touch arrives, because
 * setupView picks mMainView and onSetupFlickView creates the flick detector that
 * dispatchTouchEvent uses.
 */
package jp.co.velbemex.android.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkBrowser;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.AccelerometerListener;
import jp.co.velbemex.android.filemanager.controller.commons.AccelerometerManager;
import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypeParser;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.controller.scanner.ScannerCache;
import jp.co.velbemex.android.filemanager.cui.CUIActivity;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.flick.FlickGestureFilter;
import jp.co.velbemex.android.filemanager.flick.FlickGestureListener;
import jp.co.velbemex.android.filemanager.flick.FlickLeafInfo;
import jp.co.velbemex.android.filemanager.flick.FlickPositionManager;
import jp.co.velbemex.android.filemanager.flick.FlickView;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;
import jp.co.velbemex.android.filemanager.operation.CreateNewFolderTask;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.DoCmdTask;
import jp.co.velbemex.android.filemanager.operation.ExtractTask;
import jp.co.velbemex.android.filemanager.operation.FileCopyTask;
import jp.co.velbemex.android.filemanager.operation.FileDeleteTask;
import jp.co.velbemex.android.filemanager.operation.FileMoveTask;
import jp.co.velbemex.android.filemanager.operation.FileMoveToBinTask;
import jp.co.velbemex.android.filemanager.operation.PropertyDialog;
import jp.co.velbemex.android.filemanager.operation.PropertyTask;
import jp.co.velbemex.android.filemanager.operation.RenameTask;
import jp.co.velbemex.android.filemanager.operation.SearchDetailDlg;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinBrowser;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.setting.ApplicationSetting;
import jp.co.velbemex.android.filemanager.setting.GestureDatabaseAdapter;
import jp.co.velbemex.android.filemanager.setting.GesturingCustomize;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;
import jp.co.velbemex.android.filemanager.thumb.CurveListViewDown;
import jp.co.velbemex.android.filemanager.thumb.CurveListViewUp;
import jp.co.velbemex.android.filemanager.thumb.RoutingListView;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.PropertyConfigurator;
import net.sf.microproperties.Properties;

import org.xmlpull.v1.XmlPullParserException;

/**
 * setupView registers the activity as item-click, touch and long-click listener and as the curved
 * lists' item-touch listener. FlickGestureFilter calls it back as the flick listener, and
 * AccelerometerManager calls onShake when the phone is shaken.
 */
public abstract class BaseBrowser extends Activity implements
		AdapterView.OnItemClickListener, FlickGestureListener, View.OnTouchListener,
		View.OnClickListener, View.OnLongClickListener, RoutingListView.OnItemTouchListener, AccelerometerListener {

	/**
	 * Help page addresses. MENU_HELP uses HELP_URL when the default locale equals Locale.JAPAN and
	 * ENGLISH_HELP_URL for any other locale.
	 */
	private static final String ENGLISH_HELP_URL = "http://app.filemanager.example/en/filemanager/android/manual.html";
	private static final String HELP_URL = "http://app.filemanager.example/filemanager/android/manual.html";
	private static final String TAG = "[FE] BaseBrowser";
	/**
	 * What codes for mCurrentHandler; handleMessage dispatches on them. Every file task built here
	 * receives MESSAGE_REFRESH as the code it sends when it finishes.
	 */
	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
	public static final int MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS = 501;
	public static final int MESSAGE_REFRESH = 503;
	public static final int MESSAGE_DO_MOVE_TO_BIN_TASK = 504;
	/**
	 * Static, so every browser activity in the process shares one parsed table; getMimeTypes fills
	 * it only while it is null.
	 */
	protected static MimeTypes mMimeTypes = null;
	/**
	 * Shared icon cache, created by initIconManager after mMimeTypes is loaded. Only
	 * DefaultBrowser's onDestroy frees it, and onResume of any browser rebuilds it if it is null.
	 */
	protected static IconManagement mIconManagement = null;
	/**
	 * The view that lists the current directory: the ListView, the GridView, or the lower curved
	 * list of the active thumb side. setupView, onSwitchModeView and showLeftThumb reassign it.
	 */
	protected AdapterView<ListAdapter> mMainView;
	/**
	 * Upper curved list in thumb modes. It shows the parent directory's listing, with the current
	 * folder focused by setFocusParentFolder.
	 */
	protected CurveListViewUp mUpListView;
	/**
	 * Adapter of the current listing. onShowDirectoryContents replaces it with a new instance for
	 * every listing, so references to an older one go stale.
	 */
	protected DefaultModeDataAdapter mMainAdapter;
	protected ProgressBar mProgressBar;
	protected GestureLibrary mGesLibrary;
	protected GestureOverlayView mGestureOverlayView;
	protected FrameLayout mGestureOverlayViewFrame;
	protected TextView mGestureOverlayViewMsg;
	/**
	 * Current display mode, read from preferences in onCreate and changed only through
	 * onSwitchModeView.
	 */
	protected EModeView mViewKind;
	/**
	 * While true, taps in the lower list toggle selection instead of opening, and the options menu
	 * shows the copy/cut/delete/paste set.
	 */
	protected boolean mIsMultiSelect = false;
	protected Handler mCurrentHandler = null;
	protected DirectoryScanner mDirectoryScanner = null;
	protected DirectoryScanner mParentDirectoryScanner = null;
	/**
	 * Navigation history. mCurrentDirIndex points at the shown entry and is -1 while the history
	 * is empty. Entries after the index are forward history until the next browseTo trims them.
	 */
	protected List<BaseFile> mListDirBack = new ArrayList<BaseFile>();
	/**
	 * Entry that was current before the last navigation. getLastSubFolder uses it with
	 * mOldDirIndex to reselect the folder just left after going back.
	 */
	protected BaseFile mOldDirPath = null;
	protected BaseFile mCurrentDirectory = null;
	protected int mCurrentDirIndex = -1;
	protected int mOldDirIndex = -1;
	/**
	 * Remembers which menu command opened the context menu, so onCreateContextMenu builds the
	 * matching submenu. It is reset to OPTION_MENU_NONE after each build.
	 */
	protected int mOptionMenuSelected = Def.OPTION_MENU_NONE;
	protected SDCardUtil mSdCardUtil = null;
	/**
	 * Pending paste sources. The shown setters fill one and null the other, and doPaste clears
	 * both after any attempt.
	 */
	protected BaseFile[] mCopyList = null;
	protected BaseFile[] mMoveList = null;
	/**
	 * Last dialog built by onCreateDialog. It is also that method's return value, and
	 * closeAlertDialog dismisses it.
	 */
	protected Dialog mCurrentDialog = null;
	protected AlertDialog mSortDialog = null;
	/**
	 * Item the next single-item command applies to. It is set by taps, by long presses through
	 * updateContextFile, and by a multi-select state that has exactly one selection.
	 */
	protected FileInfo mContextFile = null;
	protected Logger mLog = null; // Logger
	protected LinearLayout mBackGroundView = null;
	protected String mHomePath = ""; // Home directory path
	protected String mCurrentPath = ""; // Current directory path
	protected SearchDetailDlg mSearchDetailDlg = null;
	protected PropertyDialog mPropertyDialog = null;
	/**
	 * showFlickDialog replaces this array with the 17-entry one from collectOperationStatus. The
	 * length guards in checkAccessibleOp make this initial 12-entry array leave the later
	 * operations untouched.
	 */
	protected boolean mArrOp[] = new boolean[12]; // operation off/on status
													// array
	protected boolean mIsShowingFlick = false;
	protected boolean mStateFlick = mIsShowingFlick; // present flick state
	/**
	 * Running file-operation task. MESSAGE_REFRESH drops the reference, and closeAlertDialog
	 * cancels it.
	 */
	protected AsyncTask<Boolean, Integer, Integer> mTask = null;
	protected FileInfo[] mDeleteList = null;
	protected BaseFile[] mShareList = null;
	protected View thumbViewRight = null;
	protected View thumbViewLeft = null;

	/**
	 * Touch-down point recorded while the flick menu is enabled. openFlickView centres the menu
	 * there and then resets both values to -1.
	 */
	private float mCenterX = -1;
	private float mCenterY = -1;
	private FlickView mFlickView = null;
	private FlickGestureFilter mFlickDetector;
	private FrameLayout mFrameLayout;
	private FlickViewInfo mFlickContent;
	/**
	 * Adapter position under the last ACTION_DOWN, or -1. removeHighlight uses it to put back that
	 * row's normal icon.
	 */
	private int mLastTouchPos = -1;
	private FileInfo mLastTouchFileInfo = null;
	/**
	 * Debounce for onBackEvent. A Timer clears it after 400 ms in thumb modes and after 0 ms
	 * otherwise.
	 */
	private boolean mDisableBackKey = false;
	/**
	 * Set when a folder in the upper thumb list is opened, so clearList empties the main view in
	 * thumb mode too.
	 */
	protected boolean mPreventBrowseUpList = false;
	/**
	 * Set by browseBackForward, so the next browseTo first discards the forward history through
	 * updateBackForwardList.
	 */
	private boolean mBackingFlag = false;
	/**
	 * 0 = idle, 1 = the up animation is playing on mMainView, 2 = the down animation is playing on
	 * mUpListView. The listing callback for the other pane clears the animation and resets the
	 * value to 0.
	 */
	protected int mBrowseState = 0;
	/**
	 * While true, onPrepareOptionsMenu returns false, so no options menu appears over the gesture
	 * overlay.
	 */
	private boolean mIsShowGestureOverlay = false;

	protected AccelerometerManager mAccelerometerManager;

	/**
	 * Reads the microlog settings from the raw resource, configures the library, and takes the
	 * root logger that is passed to every file task as mLog.
	 */
	private void initializeLogging() {

		Properties loggingProps = new Properties();
		InputStream propsInputStream = getResources().openRawResource(R.raw.microlog);
		loggingProps.load(propsInputStream);
		try {
			propsInputStream.close();
		} catch (IOException e) {
			// The properties are already read.
		}

		PropertyConfigurator logConfig = new PropertyConfigurator();
		logConfig.configure(loggingProps);
		mLog = LoggerFactory.getLogger();
	}

	/**
	 * Returns true when the "license" preference is unset or false. Banners are added and the ad
	 * slots are toggled only in that case.
	 */
	protected boolean isLicense() {
		return !PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false);
	}

	/**
	 * Builds one banner for the list layout and one for the thumb layout and loads both with the
	 * same request. Only the list banner gets a listener, so its outcome alone sets the visibility
	 * of both slot pairs.
	 */
	protected void addAdMod() {
		if (isLicense()) {
			AdView adView = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admod_unit_id));
			AdView adViewThumb = new AdView(this, AdSize.BANNER, getResources().getString(R.string.admod_unit_id));
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			adView.setLayoutParams(param);
			adViewThumb.setLayoutParams(param);
			((LinearLayout) findViewById(R.id.admod)).addView(adView);
			((LinearLayout) findViewById(R.id.admod_thumb)).addView(adViewThumb);
			AdRequest request = new AdRequest();
			request.setTesting(false);
			adView.loadAd(request);
			adViewThumb.loadAd(request);

			// On success the placeholder backgrounds are hidden; on failure the static banner
			// image replaces both ad containers.
			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad arg0) {
					LogUtils.d("Admod", "onReceiveAd " + arg0.toString());
					hideAdmodBackground();
				}

				@Override
				public void onPresentScreen(Ad arg0) {
					LogUtils.d("Admod", "onPresentScreen " + arg0.toString());
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
					LogUtils.d("Admod", "onLeaveApplication " + arg0.toString());
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					LogUtils.d("Admod", "onFailedToReceiveAd " + arg0.toString());
					hideAdmodBanner();
				}

				@Override
				public void onDismissScreen(Ad arg0) {
					LogUtils.d("Admod", "onDismissScreen " + arg0.toString());
				}
			});
		}
	}

	/**
	 * Fallback when no ad arrives: shows the banner drawable in both placeholder views and hides
	 * both ad containers.
	 */
	protected void hideAdmodBanner() {
		findViewById(R.id.admod_background).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_background).setBackgroundDrawable(getResources().getDrawable(R.drawable.banner));
		findViewById(R.id.admod_background_thumb).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_background_thumb).setBackgroundDrawable(getResources().getDrawable(R.drawable.banner));
		findViewById(R.id.admod).setVisibility(View.GONE);
		findViewById(R.id.admod_thumb).setVisibility(View.GONE);
	}

	/**
	 * Reverse of hideAdmodBanner: hides the placeholders and shows both ad containers once an ad
	 * has been received.
	 */
	protected void hideAdmodBackground() {
		findViewById(R.id.admod_background).setVisibility(View.GONE);
		findViewById(R.id.admod_background_thumb).setVisibility(View.GONE);
		findViewById(R.id.admod).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_thumb).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the list and thumb ad base containers together.
	 */
	protected void showAdmod(boolean isThumb) {
		if (isThumb) {
			findViewById(R.id.admod_list_base).setVisibility(View.VISIBLE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		}
	}

	/**
	 * The order matters. MIME types are parsed before the icon manager, because IconManagement is
	 * built with mMimeTypes. The handler is created on the UI thread, so every task and scanner
	 * message is handled there. Views are set up later by subclasses through setupView.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getMimeTypes();
		initializeLogging();
		initIconManager();
		mSdCardUtil = new SDCardUtil(this);
		registerSdcardEvent();
		// Forwards every message to the private handleMessage below.
		mCurrentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BaseBrowser.this.handleMessage(msg);
			}
		};
		// Cached home path; goRoot uses it for the title. goHome reads the setting again, so a
		// home path changed through MENU_SET_HOME_PATH takes effect at once.
		mHomePath = SettingController.getHomePathSetting(this);
		mViewKind = getViewSetting();
		// Created once per activity. The manager calls onShake, which opens the gesture overlay.
		if (mAccelerometerManager == null) {
			mAccelerometerManager = new AccelerometerManager(this, this);
		}
	}

	/**
	 * Reloads the gesture store from its file on every call. Any exception, such as a missing or
	 * unreadable file, is reported as false.
	 */
	protected boolean loadGestureLibraries() {
		boolean isLoaded = false;
		try {
			// Load gesture library file
			File storeFile = new File(Def.PATH_GESTURE_STORE, ".gesture_file");
			mGesLibrary = GestureLibraries.fromFile(storeFile);
			isLoaded = mGesLibrary.load();
		} catch (Exception e) {
			isLoaded = false;
		}
		return isLoaded;
	}

	@Override
	public void onShake() {
		LogUtils.d("sensor", "Phone shaked ");
		showGestureOverlayView();
	}

	/**
	 * Handles strokes drawn on the overlay. A stroke shorter than 120 is discarded; otherwise the
	 * library is reloaded and the best prediction runs if its score exceeds 1.0. On every path the
	 * overlay is cleared and the prompt shown again.
	 */
	private class GesturesProcessor implements GestureOverlayView.OnGestureListener {

		private static final float LENGTH_THRESHOLD = 120.0f;
		private Gesture mCurrentGesture;

		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGestureStarted");
			// The prompt is hidden while a stroke is drawn and shown again on every exit path of
			// the end and cancel handlers.
			mCurrentGesture = null;
			mGestureOverlayViewMsg.setVisibility(View.GONE);
		}

		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGesture");
		}

		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGestureEnded");
			mCurrentGesture = overlay.getGesture();
			// getLength is the total stroke length, so a tap or a tiny squiggle below 120 never
			// reaches recognition.
			if (mCurrentGesture.getLength() < LENGTH_THRESHOLD) {
				overlay.clear(false);
				mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			} else {
				// Without a loaded library nothing can be recognised, so the stroke is simply
				// cleared.
				if (!loadGestureLibraries()) {
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				} else {
					ArrayList<Prediction> predictions = mGesLibrary.recognize(mCurrentGesture);
					// recognize returns predictions best first. Only the top one is used, and only
					// with a score above 1.0, so weak matches do nothing.
					if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
						String action = predictions.get(0).name;
						gestureAction(action);
						LogUtils.d(TAG, "do action gesture in onEnded : " + action);
					}
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A cancelled stroke gets the same treatment as a finished one, so a long stroke the
		 * overlay cancels can still trigger an action.
		 */
		public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGestureCancelled");
			mCurrentGesture = overlay.getGesture();
			if (mCurrentGesture.getLength() < LENGTH_THRESHOLD) {
				overlay.clear(false);
				mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			} else {
				if (!loadGestureLibraries()) {
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				} else {
					ArrayList<Prediction> predictions = mGesLibrary.recognize(mCurrentGesture);
					if (predictions.size() > 0 && predictions.get(0).score > 1.0) {
						String action = predictions.get(0).name;
						gestureAction(action);
						LogUtils.d(TAG, "do action gesture in onCancelled : " + action);
					}
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Static accessor used by touch highlighting; it returns null while the shared manager is
	 * freed.
	 */
	public static IconManagement getIconManager() {
		return mIconManagement;
	}

	/**
	 * Hides the overlay frame and stops it taking input, without touching mIsShowGestureOverlay.
	 */
	protected void disableGesture() {
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayView.setEnabled(false);
	}

	/**
	 * Adapter of the upper thumb list, or null in list, grid or CUI modes and before any parent
	 * listing is set.
	 */
	protected DefaultModeDataAdapter getUpListAdapter() {
		DefaultModeDataAdapter upAdapter = null;
		if (mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT) {
			if (mUpListView != null) {
				upAdapter = (DefaultModeDataAdapter) mUpListView.getAdapter();
			}
		}
		return upAdapter;
	}

	/**
	 * Register receiver to receive the message about unmount the external
	 * storage
	 */
	private void registerSdcardEvent() {
		// The listener only calls the overridable hooks, so each screen decides what a mount
		// change means.
		mSdCardUtil.registryMediaReceiver(new SDCardListener() {
			public void onSDCardUnMounted() {
				doSdcardUnMounted();
			}

			public void onSDCardMounted() {
				doSdcardMounted();
			}
		});
	}

	/**
	 * Unregister receiver which is listening sdcard's status
	 */
	private void unregisterSdcardEvent() {
		if (mSdCardUtil != null) {
			mSdCardUtil.unRegistryMediaReceiver();
		}
	}

	/**
	 * Executes tasks depending on each different screen when the sd-card is
	 * unmount
	 */
	protected void doSdcardUnMounted() {
		closeAlertDialog();
	}

	/**
	 * Executes tasks depending on each different screen when the sd-card is
	 * mount
	 */
	protected void doSdcardMounted() {
	}

	/**
	 * Allows browse to home directory
	 */
	protected void goHome() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			ToastUtils.show(this, R.string.error_sdcard);
		} else {
			clearList();
			// The home path is read from settings here rather than from mHomePath, so a newly
			// saved home path is used.
			BaseFile file = mCurrentDirectory.getFile(SettingController.getHomePathSetting(this));
			boolean result = checkPathIsValidToMove(file);
			if (result) {
				browseTo(file);
				this.setTitle(SettingController.getHomePathSetting(this));
				buildBackForwardStack();
			} else {
				ToastUtils.show(this, R.string.msg_home_path_invalid);
			}
		}
	}

	/**
	 * Checks existence on the local file system through java.io.File; any exception counts as
	 * invalid.
	 */
	private boolean checkPathIsValidToMove(BaseFile file) {
		boolean isValid = false;
		try {
			File fFile = new File(file.getAbsolutePath());
			if (fFile.exists()) {
				isValid = true;
			}
		} catch (Exception e) {

		}

		return isValid;
	}

	/**
	 * Set up browsing link when allow browse to other path
	 */
	protected void buildBackForwardStack() {
		if (!mCurrentDirectory.getAbsolutePath().equals("/")) {
			mListDirBack.clear();
			mCurrentDirIndex = -1;
			mListDirBack.add(0, mCurrentDirectory);
			mCurrentDirIndex++;
			// Each parent is inserted at position 0 and the index moves up by one, so the current
			// directory stays at mCurrentDirIndex until getParentFolder returns null.
			BaseFile folderTmp = mCurrentDirectory.getParentFolder();
			do {
				mListDirBack.add(0, folderTmp);
				mCurrentDirIndex++;
				folderTmp = folderTmp.getParentFolder();
			} while (folderTmp != null);
		}
	}

	/**
	 * Allows go to the root
	 */
	protected void goRoot() {
		this.clearList();
		this.setTitle(mHomePath);
		mCurrentDirIndex = -1;
		mListDirBack.clear();
		this.browseTo(mCurrentDirectory.getFile("/"));
	}

	/**
	 * Open a file with known MIME type
	 * 
	 * @param aFile
	 *            -referenced file object
	 */
	protected void openFile(BaseFile aFile) {
		String fileType = mMimeTypes.getMimeType(aFile.getName());
		Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW);
		Uri uri = FileUtils.getUri(aFile.getAbsolutePath());
		myIntent.setDataAndType(uri, fileType);
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(TAG, "Application not available");
			ToastUtils.show(this, R.string.application_not_available);
		}
	}

	/**
	 * Access to a directory
	 * 
	 * @param aDirectory
	 *            -referenced file object
	 */
	protected void browseTo(BaseFile aDirectory) {
		if (mSortDialog != null) {
			// Sets the sort dialog's checked option back to the first entry for the new listing.
			mSortDialog.getListView().setItemChecked(0, true);
		}
		// Saves the entry being left, so getLastSubFolder can tell on arrival whether the move
		// went back.
		if (mCurrentDirIndex != -1) {
			mOldDirIndex = mCurrentDirIndex;
			mOldDirPath = (mListDirBack.get(mOldDirIndex));
		} else {
			mOldDirIndex = -1;
		}

		// The background context menu is taken away until the new listing arrives;
		// onShowDirectoryContents registers it again.
		unregisterForContextMenu(mBackGroundView);
		if (aDirectory != null && aDirectory.isDirectory()) {
			// Any path containing the card's path or "/sdcard" is treated as card storage.
			if ((aDirectory.getAbsolutePath().contains(Def.getSdcardPath()) || aDirectory.getAbsolutePath()
					.contains("/sdcard"))
					&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				ToastUtils.show(this, R.string.error_sdcard);
			} else {
				this.setTitle(aDirectory.getAbsolutePath());
				if (this.mCurrentDirectory != null && aDirectory != null) {
					// If the last move was back or forward, the forward entries after
					// mCurrentDirIndex are removed first.
					updateBackForwardList();

					if (aDirectory.getParentFolder() != null) {
						// parent folder of aDirectory
						String newParentFolderPath = aDirectory.getParentFolder().getAbsolutePath();
						// parent folder of last item of the directory backup stack
						String parentFolderPath = "";
						// The target's parent is compared with the parent of the last history
						// entry. A different parent means a new level, which pushes an entry; the
						// same parent means a sibling, which replaces the last entry.
						if (mListDirBack.size() > 0
								&& mListDirBack.get(mListDirBack.size() - 1).getParentFolder() != null) {
							parentFolderPath = mListDirBack.get(mListDirBack.size() - 1).getParentFolder()
									.getAbsolutePath();
						}

						// if aDirectory is child directory
						if (!newParentFolderPath.equals(parentFolderPath)) {
							// Example: history [/, /a], index 1, going to /a/b. The parents are
							// "/a" and "/", so the index becomes 2 and /a/b is appended.
							mCurrentDirIndex++;
							if (isThumbView()) {
								if (this.mMainAdapter != null) {
									// The listing being left is cached under its own path; it
									// becomes the parent shown in the upper list.
									ScannerCache.cache(this.mMainAdapter.getAllItems(),
											mCurrentDirectory.getAbsolutePath());
								}
								// The upper list is emptied until
								// MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS brings the new parent's
								// listing.
								this.mUpListView.setAdapter(null);
								addUpAnimationToThumb();
							}
						} else {
							if (mListDirBack.size() > 0) {
								// Example: from /a/b to /a/c, both parents are "/a", so /a/b is
								// removed and /a/c appended at the same index.
								mListDirBack.remove(mListDirBack.size() - 1);
							}
						}
					} else {
						// A directory with no parent, such as the root, is always pushed as a new
						// entry.
						mCurrentDirIndex++;
					}
					mListDirBack.add(aDirectory);
					mCurrentDirectory = aDirectory;
					LogUtils.d(TAG, "Browse to start " + aDirectory.getAbsolutePath());
					refreshList();
				}
			}
		}
	}

	/**
	 * Sets mBrowseState to 1 even outside thumb modes, and then returns early there. fillAfter
	 * keeps the main pane at the animation's end position until onShowParentDirectoryContents
	 * clears the animation.
	 */
	protected void addUpAnimationToThumb() {
		this.mBrowseState = 1;
		Animation anim = null;
		if (this.mViewKind == EModeView.THUMB_LEFT) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate_up_left);
		} else if (this.mViewKind == EModeView.THUMB_RIGHT) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate_up_right);
		} else {
			return;
		}
		anim.setRepeatCount(0);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		mMainView.setAnimation(anim);
		anim.start();
	}

	/**
	 * Mirror of addUpAnimationToThumb for going back. It animates the upper list, and
	 * onShowDirectoryContents clears it when the state is 2.
	 */
	protected void addDownAnimationToThumb() {
		this.mBrowseState = 2;
		Animation anim = null;
		if (this.mViewKind == EModeView.THUMB_LEFT) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate_down_left);
		} else if (this.mViewKind == EModeView.THUMB_RIGHT) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate_down_right);
		} else {
			return;
		}
		anim.setRepeatCount(0);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
			}
		});
		mUpListView.setAnimation(anim);
		anim.start();
	}

	/**
	 * Trims the forward history after a back or forward move. Example: size 4 and index 1, so the
	 * loop runs for i = 2 and 3 and removes two entries from the end, leaving size 2.
	 */
	protected void updateBackForwardList() {
		if (mBackingFlag) {
			int sizeList = mListDirBack.size();
			for (int i = mCurrentDirIndex + 1; i < sizeList; i++) {
				mListDirBack.remove(mListDirBack.size() - 1);
			}
			mBackingFlag = false;
		}
	}

	/**
	 * Access to a directory
	 * 
	 * @param aDirectory
	 *            -referenced file object
	 */
	protected void browseBackForward(BaseFile aDirectory) {
		if (mSortDialog != null) {
			mSortDialog.getListView().setItemChecked(0, true);
		}

		if (aDirectory.isDirectory()) {
			this.setTitle(aDirectory.getAbsolutePath());
			mCurrentDirectory = aDirectory;
			LogUtils.d(TAG, "Browse to start " + mCurrentDirectory.getAbsolutePath());
			mBackingFlag = true;
			refreshList();
		}

	}

	/**
	 * Allows setting reliable message when the task is end
	 * 
	 * @param message
	 */
	private void handleMessage(Message message) {
		// Runs on the UI thread through mCurrentHandler. Scanner references are cleared once their
		// result arrives so stopDirScanner does not cancel a finished scan. MESSAGE_REFRESH comes
		// from the file tasks and drops mTask before refreshing.
		switch (message.what) {
		case MESSAGE_SHOW_DIRECTORY_CONTENTS:
			if (message.obj instanceof DirectoryContents) {
				onShowDirectoryContents((DirectoryContents) message.obj);
			}
			mDirectoryScanner = null;
			break;
		case MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS:
			if (message.obj instanceof DirectoryContents) {
				onShowParentDirectoryContents((DirectoryContents) message.obj);
			}
			mParentDirectoryScanner = null;
			break;
		case MESSAGE_REFRESH:
			mTask = null;
			LogUtils.d(TAG, "Received message MESSAGE_REFRESH");
			refreshList();
			break;
		// Queued by the delete dialog's OK button, so the recycle-bin move starts after the click
		// handler has returned and the dialog has been dismissed.
		case MESSAGE_DO_MOVE_TO_BIN_TASK:
			doMoveToBinTask();
			break;
		default:
			break;
		}
		// release unreference item(s) memory
		System.gc();
	}

	/**
	 * Performs sorting actions between items list.
	 * 
	 * @param sortType-
	 *            type of sorting action
	 */
	protected void sort(int sortType) {
		mMainAdapter.sort(sortType);
	}

	/**
	 * The two thumb sides are the only modes with an upper list, an animation state and a back
	 * button.
	 */
	protected boolean isThumbView() {
		return mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT;
	}

	/**
	 * Stop scanner and free data information
	 */
	protected void clearList() {
		stopDirScanner();
		mProgressBar.setVisibility(View.GONE);
		if (isThumbView()) {
			if (mPreventBrowseUpList) {
				mMainView.setAdapter(null);
			}
		} else {
			mMainView.setAdapter(null);
		}

		unregisterForContextMenu(mBackGroundView);

		if (mStateFlick) {
			mIsShowingFlick = false;
			mStateFlick = mIsShowingFlick;
			mFlickDetector.setIsRunning(mIsShowingFlick);
			mFlickDetector.setIsScrolling(mIsShowingFlick);
		}
	}

	/**
	 * Stop up list scanner and free data information
	 */
	protected void clearUpList() {
		if (mParentDirectoryScanner != null) {
			mParentDirectoryScanner.cancel(true);
			mParentDirectoryScanner = null;
		}
		mProgressBar.setVisibility(View.GONE);
		mUpListView.setAdapter(null);
	}

	/**
	 * Maps files to absolute paths in the same order; null input gives null.
	 */
	protected String[] baseFileToString(final BaseFile[] baseFile) {
		String[] operationItem = null;
		if (baseFile != null) {
			operationItem = new String[baseFile.length];
			for (int i = 0; i < baseFile.length; i++) {
				operationItem[i] = baseFile[i].getAbsolutePath();
			}
		} else {
			return operationItem;
		}
		return operationItem;

	}

	/**
	 * Handles results of the search, bookmark and recycle-bin screens; only RESULT_OK is acted on.
	 * The search branch reads extras straight from data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.gc();
		super.onActivityResult(requestCode, resultCode, data);
		int size = 0;
		switch (requestCode) {
		case Def.REQ_CODE_SEARCH:
			switch (resultCode) {
			case Def.RESULT_OK:
				// Going home runs first. A "browser_to" extra then browses further from there, and
				// without one the list is refreshed.
				boolean isGoHome = data.getBooleanExtra("go_home", false);

				if (isGoHome) {
					this.goHome();
				}
				// Both pending lists are reset even when the search sent neither extra, so
				// returning from a search replaces any earlier copy or cut.
				this.mCopyList = null;
				this.mMoveList = null;
				String[] copyItems = data.getStringArrayExtra("copy_item");
				if (copyItems != null && copyItems.length > 0) {
					size = copyItems.length;
					this.mCopyList = new BaseFile[size];
					for (int i = 0; i < copyItems.length; i++) {
						// Paths are turned into BaseFile objects using mCurrentDirectory as the
						// factory.
						this.mCopyList[i] = mCurrentDirectory.getFile(copyItems[i]);
					}
				}
				String[] moveItems = data.getStringArrayExtra("move_item");
				if (moveItems != null && moveItems.length > 0) {
					size = moveItems.length;
					this.mMoveList = new BaseFile[size];
					for (int i = 0; i < moveItems.length; i++) {
						this.mMoveList[i] = mCurrentDirectory.getFile(moveItems[i]);
					}
				}

				String folderName = data.getStringExtra("browser_to");
				if (folderName != null && !folderName.equals("")) {
					BaseFile folder = mCurrentDirectory.getFile(folderName);
					this.browseTo(folder);
				} else {
					this.refreshList();
				}

				break;
			}
			break;
		case Def.REQ_CODE_BOOKMARK:
			switch (resultCode) {
			case Def.RESULT_OK:
				String folderName = data.getStringExtra("browser_to");
				if (folderName != null && !folderName.equals("")) {
					BaseFile folder = mCurrentDirectory.getFile(folderName);
					this.browseTo(folder);
				} else {
					// Refresh Icon in View
					if (isThumbView()) {
						DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) mUpListView.getAdapter();
						if (upAdapter != null) {
							upAdapter.refreshIcon();
							upAdapter.notifyDataSetChanged();
						}
					}
					if (mMainAdapter != null) {
						mMainAdapter.refreshIcon();
						mMainAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			break;
		case Def.REQ_CODE_RECYCLE_BIN:
			switch (resultCode) {
			// The recycle-bin screen may have restored files, so the current listing is reloaded.
			case Def.RESULT_OK:
				this.refreshList();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * List and grid jump to position 0 only when there are items. Thumb modes call showFirstView,
	 * and CUI does nothing.
	 */
	protected void goTop() {
		switch (mViewKind) {
		case LIST:
		case SMALL_LIST:
			if (mMainAdapter.getCount() > 0) {
				((ListView) this.mMainView).setSelection(0);
			}
			break;
		case GRID:
			if (mMainAdapter.getCount() > 0) {
				((GridView) this.mMainView).setSelection(0);
			}
			break;
		case THUMB_LEFT:
		case THUMB_RIGHT:
			((CurveListViewDown) this.mMainView).showFirstView();
			break;

		default:
			break;
		}
	}

	/**
	 * Same dispatch as goTop, selecting count - 1. Example: 12 items select position 11.
	 */
	protected void goBottom() {
		switch (mViewKind) {
		case LIST:
		case SMALL_LIST:
			if (mMainAdapter.getCount() > 0) {
				((ListView) this.mMainView).setSelection(mMainAdapter.getCount() - 1);
			}
			break;
		case GRID:
			if (mMainAdapter.getCount() > 0) {
				((GridView) this.mMainView).setSelection(mMainAdapter.getCount() - 1);
			}
			break;
		case THUMB_LEFT:
		case THUMB_RIGHT:
			((CurveListViewDown) this.mMainView).showLastView();
			break;

		default:
			break;
		}
	}

	/**
	 * Installs the parent listing in the upper thumb list; it does nothing outside thumb modes. If
	 * the main scan is still running the main view is blanked, otherwise it is redrawn. A pending
	 * up animation is then cleared.
	 */
	protected void onShowParentDirectoryContents(DirectoryContents result) {
		if (isThumbView()) {
			mParentDirectoryScanner = null;
			if (mDirectoryScanner != null) {
				mMainView.setAdapter(null);
			} else {
				mMainAdapter.notifyDataSetChanged();
			}
			if (mBrowseState == 1) {
				mMainView.clearAnimation();
				mBrowseState = 0;
			}

			// The upper list gets a fresh adapter with every item deselected. The entry whose name
			// matches the current directory is focused and scrolled into view.
			DefaultModeDataAdapter newAdapter = new DefaultModeDataAdapter(this, mViewKind);
			newAdapter.setListItems(result.listDir, result.listFile);
			this.mUpListView.setAdapter(newAdapter);
			doSelectAll(newAdapter, false);

			int focusIndex = setFocusParentFolder();
			if (focusIndex != -1) {
				this.mUpListView.showViewAt(focusIndex);
			}
		}
	}

	/**
	 * Called when the directory's contents are available.
	 * 
	 * @param result
	 *            -a DirectoryContents Object that contains contents of a
	 *            directory
	 */
	protected void onShowDirectoryContents(DirectoryContents result) {
		if (mMainView != null) {
			mDirectoryScanner = null;

			if (isThumbView()) {
				// While the parent scan is still pending, the upper list is blanked so it does not
				// show the old parent.
				if (mParentDirectoryScanner != null) {
					this.mUpListView.setAdapter(null);
				}
				if (mBrowseState == 2) {
					mUpListView.clearAnimation();
					mBrowseState = 0;
				}
			}

			DefaultModeDataAdapter newAdapter = new DefaultModeDataAdapter(this, mViewKind);

			newAdapter.setListItems(result.listDir, result.listFile);

			if (isThumbView()) {
				synchronized (mMainView) {
					mMainView.setAdapter(newAdapter);
					// The selection goes to the folder just left when returning, or to 0
					// otherwise.
					mMainView.setSelection(findIndexSelection(getLastSubFolder(), result));
				}
			} else {
				mMainView.setAdapter(newAdapter);
				mMainView.setSelection(findIndexSelection(getLastSubFolder(), result));
			}

			if (mViewKind == EModeView.LIST || mViewKind == EModeView.SMALL_LIST) {
				((ListView) this.mMainView).setTextFilterEnabled(true);
			} else if (mViewKind == EModeView.GRID) {
				((GridView) this.mMainView).setTextFilterEnabled(true);
				((GridView) this.mMainView).setGravity(Gravity.CENTER);
			} else if (isThumbView()) {

			} else {
				// Modes other than list, grid and thumb, such as CUI, stop here. mMainAdapter, the
				// progress bar and the background context menu are then left as they were.
				return;
			}

			// The adapter is tagged with the kind of screen, chosen by the concrete subclass.
			if (this instanceof SearchResult) {
				newAdapter.setSearchResult(Def.SCREEN_SEARCH_RESULT);
			} else if (this instanceof BookmarkBrowser) {
				newAdapter.setSearchResult(Def.SCREEN_BOOKMARK);
			} else if (this instanceof RecycleBinBrowser) {
				newAdapter.setSearchResult(Def.SCREEN_RECYCLE_BIN);
			} else {
				newAdapter.setSearchResult(Def.SCREEN_DEFAULT);
			}

			if (isThumbView()) {
				// The lower thumb list starts with no focused entry; focus is shown only in the
				// upper list.
				clearFocus(newAdapter);
			}

			mMainAdapter = newAdapter;

			setProgressBarIndeterminateVisibility(false);
			mProgressBar.setVisibility(View.GONE);
			findViewById(R.id.empty_text).setVisibility(View.GONE);
			registerForContextMenu(mBackGroundView);
			setFocusParentFolder();
			updateBackButtonThumbMode();
		}
	}

	/**
	 * In thumb modes the lower list's back button is hidden at "/", where there is no parent to go
	 * to.
	 */
	private void updateBackButtonThumbMode() {
		if (isThumbView()) {
			if (mCurrentDirectory.getAbsolutePath().equals("/")) {
				((CurveListViewDown) mMainView).setVisibleBackButton(false);
			} else {
				((CurveListViewDown) mMainView).setVisibleBackButton(true);
			}
		}
	}

	/**
	 * Clears the focus flag on every item and redraws once.
	 */
	private void clearFocus(DefaultModeDataAdapter newAdapter) {
		if (newAdapter != null) {
			for (int i = 0; i < newAdapter.getAllItems().size(); i++) {
				FileInfo info = newAdapter.getAllItems().get(i);
				info.setFocus(false);
			}
			newAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Focuses the upper-list entry whose name equals the current directory's name and returns its
	 * index, or -1. Example: in /sdcard/DCIM the upper list holds /sdcard, and "DCIM" there gets
	 * focus. With duplicate names the last match wins, because the loop does not stop.
	 */
	private int setFocusParentFolder() {
		int focusIndex = -1;
		if ((mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT)) {
			DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) mUpListView.getAdapter();
			if (upAdapter != null) {
				FileInfo info = null;
				String parentFolderName = mCurrentDirectory.getName();
				for (int i = 0; i < upAdapter.getAllItems().size(); i++) {
					info = upAdapter.getAllItems().get(i);
					if (info.getName().equals(parentFolderName)) {
						info.setFocus(true);
						focusIndex = i;
					} else {
						info.setFocus(false);
					}
				}
				if (focusIndex != -1) {
					upAdapter.notifyDataSetChanged();
				}
			}
		}
		return focusIndex;
	}

	/**
	 * Setup main top-level screen views.
	 */
	protected void setupView() {
		// Wires every layout variant once, then shows the one for mViewKind. The flick view is set
		// up first, because dispatchTouchEvent uses mFlickDetector from the first touch on.
		LogUtils.d(TAG, "go setup view");
		onSetupFlickView();

		mGestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
		mGestureOverlayView.addOnGestureListener(new GesturesProcessor());
		mGestureOverlayViewFrame = (FrameLayout) findViewById(R.id.gesture_frame);
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayViewMsg = (TextView) this.findViewById(R.id.msg_please_input_gesture);

		mIsMultiSelect = false;
		// Clear cached files icons
		ScannerCache.clearCache();
		/* Sets up Listview which displays contents of directory */
		ListView list = (ListView) this.findViewById(R.id.list);
		// A transparent selector; touch feedback comes from swapping icons in onTouch and
		// onItemTouchDown instead.
		list.setSelector(R.color.eden_transparent);

		/* Sets up Gridview which displays contents of directory */
		GridView grid = (GridView) this.findViewById(R.id.grid);
		grid.setSelector(R.color.eden_transparent);

		thumbViewRight = findViewById(R.id.thumb_right);
		thumbViewLeft = findViewById(R.id.thumb_left);

		// Both thumb sides are wired, although only one is visible, so onSwitchModeView can move
		// adapters between them.
		CurveListViewUp upListRight = (CurveListViewUp) thumbViewRight.findViewById(R.id.listview_up_right);
		upListRight.setAdapter(null);
		upListRight.setOnItemTouchListener(this);
		CurveListViewDown downListRight = (CurveListViewDown) thumbViewRight.findViewById(R.id.listview_down_right);
		downListRight.setAdapter(null);
		downListRight.setOnItemTouchListener(this);

		// Links the lower list to its upper partner.
		downListRight.setViewFriend(upListRight);

		CurveListViewUp upListLeft = (CurveListViewUp) thumbViewLeft.findViewById(R.id.listview_up_left);
		upListLeft.setAdapter(null);
		upListLeft.setOnItemTouchListener(this);
		CurveListViewDown downListLeft = (CurveListViewDown) thumbViewLeft.findViewById(R.id.listview_down_left);
		downListLeft.setAdapter(null);
		downListLeft.setOnItemTouchListener(this);
		downListLeft.setViewFriend(upListLeft);

		list.setCacheColorHint(Color.TRANSPARENT);
		list.setOnItemClickListener(this);
		list.setEmptyView(findViewById(R.id.empty));

		grid.setCacheColorHint(Color.TRANSPARENT);
		grid.setOnItemClickListener(this);
		grid.setGravity(Gravity.CENTER);
		grid.setEmptyView(findViewById(R.id.empty));

		downListLeft.setOnItemClickListener(this);
		downListLeft.setEmptyView(findViewById(R.id.empty));
		upListLeft.setOnItemClickListener(this);
		upListLeft.setEmptyView(findViewById(R.id.empty));

		downListRight.setOnItemClickListener(this);
		downListRight.setEmptyView(findViewById(R.id.empty));

		upListRight.setOnItemClickListener(this);
		upListRight.setEmptyView(findViewById(R.id.empty));

		/* Sets up progress bar, shows up when directory is scanning */
		mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
		// List and grid allow any orientation and free the thumb adapters. Thumb modes lock the
		// screen to portrait.
		if (mViewKind == EModeView.LIST || mViewKind == EModeView.SMALL_LIST) {
			grid.setVisibility(View.GONE);
			thumbViewRight.setVisibility(View.GONE);
			thumbViewLeft.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			mMainView = list;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			hideThumbMode();
		} else if (mViewKind == EModeView.GRID) {
			list.setVisibility(View.GONE);
			thumbViewRight.setVisibility(View.GONE);
			thumbViewLeft.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			mMainView = grid;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			hideThumbMode();
		} else if (isThumbView()) {
			list.setVisibility(View.GONE);
			grid.setVisibility(View.GONE);
			if (mViewKind == EModeView.THUMB_LEFT) {
				thumbViewLeft.setVisibility(View.VISIBLE);
				thumbViewRight.setVisibility(View.GONE);
				mMainView = downListLeft;
				mUpListView = upListLeft;
				showLeftThumb(true);
			} else {
				thumbViewLeft.setVisibility(View.GONE);
				thumbViewRight.setVisibility(View.VISIBLE);
				mMainView = downListRight;
				mUpListView = upListRight;
				showLeftThumb(false);
			}
			mMainView.setVisibility(View.VISIBLE);
			mUpListView.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Only the list, the grid and the two lower curved lists get context menus. The upper
		// lists are not registered, so a long press there opens none.
		registerForContextMenu(list);
		registerForContextMenu(grid);
		registerForContextMenu(downListLeft);
		registerForContextMenu(downListRight);

		mBackGroundView = (LinearLayout) findViewById(R.id.mainView);
		// Background touches feed onTouch for highlighting. Long clicks on the background and the
		// grid reach onLongClick, which returns false.
		mBackGroundView.setOnTouchListener(this);
		list.setOnTouchListener(this);
		grid.setOnTouchListener(this);

		mBackGroundView.setOnLongClickListener(this);
		grid.setOnLongClickListener(this);

	}

	/**
	 * Redrawing the adapter puts back the normal icons and colours that onItemTouchDown swapped
	 * in.
	 */
	@Override
	public void onItemTouchUp(AdapterView<?> parent, View view, int index) {
		ImageView icon = (ImageView) view.findViewById(R.id.image);
		TextView txtName = (TextView) view.findViewById(R.id.title);

		if (icon != null && txtName != null) {
			DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) parent.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows the touched item with its touch icon and highlight colour straight away. It also ends
	 * a leftover flick state, so the touch is handled normally.
	 */
	@Override
	public void onItemTouchDown(AdapterView<?> parent, View view, int index) {
		ImageView icon = (ImageView) view.findViewById(R.id.image);
		TextView txtName = (TextView) view.findViewById(R.id.title);

		if (icon != null && txtName != null) {
			DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) parent.getAdapter();
			FileInfo fileInfo = (FileInfo) adapter.getItem(index);
			icon.setImageDrawable(getIconManager().getTouchIcon(this, fileInfo));
			icon.invalidate();
			txtName.setTextColor(getResources().getColor(R.color.scroll_bar_color));
		}
		if (mStateFlick) {
			LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
			mIsShowingFlick = false;
			mStateFlick = mIsShowingFlick;
			mFlickDetector.setIsRunning(mIsShowingFlick);
			mFlickDetector.setIsScrolling(mIsShowingFlick);
		}
	}

	/**
	 * Read mime types from mime-types declaration file
	 */
	protected void getMimeTypes() {
		if (mMimeTypes == null) {
			MimeTypeParser mtp = new MimeTypeParser();
			XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
			try {
				BaseBrowser.mMimeTypes = mtp.fromXmlResource(in);
			} catch (XmlPullParserException e) {
				throw new RuntimeException("XmlPullParserException");
			} catch (IOException e) {
				throw new RuntimeException("IOException");
			}
		}
	}

	/**
	 * The menu is rebuilt every time it opens. While the gesture overlay is shown it returns
	 * false, so no menu appears. Multi-select shows item operations; the normal mode shows
	 * display, sort, selection and other entries.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = false;
		if (!mIsShowGestureOverlay) {
			MenuItem menuChangeDisplay, menuSort, menuOther, menuMultiSelect, menuSelectAll;
			menu.clear();
			if (mIsMultiSelect) {
				MenuItem menuCopy = menu.add(0, Def.OPTION_MENU_COPY_ID, 0, R.string.optMenu_menu_copy).setIcon(R.drawable.ic_copy);
				MenuItem menuCut = menu.add(0, Def.OPTION_MENU_CUT_ID, 0, R.string.optMenu_menu_cut).setIcon(R.drawable.ic_cut);

				MenuItem menuDelete = null;
				// With isVer11 true and isDelete false, the delete entry is labelled as moving to
				// the recycle bin; doDelete's dialog follows the same rule.
				if (isVer11() && !isDelete()) {
					menuDelete = menu.add(0, Def.OPTION_MENU_DELETE_ID, 0, R.string.optMenu_menu_recyclebin).setIcon(R.drawable.ic_delete);
				} else {
					menuDelete = menu.add(0, Def.OPTION_MENU_DELETE_ID, 0, R.string.optMenu_menu_delete).setIcon(R.drawable.ic_delete);
				}
				MenuItem menuPaste = menu.add(0, Def.OPTION_MENU_PASTE_ID, 0, R.string.optMenu_menu_paste).setIcon(R.drawable.ic_paste);

				menu.add(0, Def.OPTION_MENU_DESELECT_ID, 0, R.string.optMenu_menu_deselect).setIcon(R.drawable.icon_default);

				MenuItem menuAddBookmark = null;
				if (isVer11()) {
					menuAddBookmark = menu.add(0, Def.OPTION_MENU_BOOKMARK_ID, 0, R.string.optMenu_menu_register_bookmark).setIcon(
							R.drawable.ic_addbookmark);
				}
				// With no selection, copy, cut, delete and bookmark are disabled. A null adapter
				// skips this check and leaves them enabled.
				if (mMainAdapter != null && mMainAdapter.countSelectedItem() == 0) {
					menuCopy.setEnabled(false);
					menuCut.setEnabled(false);
					if (menuDelete != null) {
						menuDelete.setEnabled(false);
					}
					if (menuAddBookmark != null) {
						menuAddBookmark.setEnabled(false);
					}
				}

				// With no selection this falls back to mContextFile, so bookmarking stays off
				// while the last touched item is already bookmarked.
				if (isAllSelectedItemBookmarked()) {
					if (menuAddBookmark != null) {
						menuAddBookmark.setEnabled(false);
					}
				}

				// Paste needs a pending copy or cut, and it is never offered on the search result
				// screen.
				if ((mCopyList == null && mMoveList == null) || this instanceof SearchResult) {
					menuPaste.setEnabled(false);
				}
			} else {
				menuChangeDisplay = menu.add(0, Def.OPTION_MENU_CHANGEDISPLAY_ID, 0, R.string.optMenu_menu_changedisplay).setIcon(
						R.drawable.icon_swiching);
				menuSort = menu.add(0, Def.OPTION_MENU_SORT_ID, 0, R.string.optMenu_menu_sort).setIcon(R.drawable.icon_sort);
				menuMultiSelect = menu.add(0, Def.OPTION_MENU_MULTI_SELECT_ID, 0, R.string.optMenu_menu_multi_select)
						.setIcon(R.drawable.icon_multi);
				menuSelectAll = menu.add(0, Def.OPTION_MENU_SELECT_ALL_ID, 0, R.string.optMenu_menu_select_all).setIcon(R.drawable.icon_all);
				menuOther = menu.add(0, Def.OPTION_MENU_OTHER_ID, 0, R.string.optMenu_menu_other).setIcon(R.drawable.icon_other);
				// The search result screen cannot change the display or open the other menu.
				if (this instanceof SearchResult) {
					menuChangeDisplay.setEnabled(false);
					menuOther.setEnabled(false);
				}
			}

			result = super.onPrepareOptionsMenu(menu);
		}
		return result;
	}

	/**
	 * Returns null when there is no adapter or nothing is selected, because toBaseFile maps an
	 * empty list to null. Callers use that null to fall back to mContextFile.
	 */
	protected BaseFile[] getSelectedItems() {
		BaseFile[] itemArr = null;
		if (mMainAdapter != null) {
			List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
			itemArr = toBaseFile(selectedItem);
		}
		return itemArr;
	}

	/**
	 * Unlike getSelectedItems, this gives an empty array when nothing is selected. MENU_DELETE
	 * checks its length, and the dialogs then word the message from mContextFile.
	 */
	protected FileInfo[] getDeleteItems() {
		FileInfo[] itemArr = null;
		if (mMainAdapter != null) {
			List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
			itemArr = new FileInfo[selectedItem.size()];
			itemArr = selectedItem.toArray(itemArr);
		}
		return itemArr;
	}

	/**
	 * An empty list gives null, not an empty array.
	 */
	protected BaseFile[] toBaseFile(List<FileInfo> selectedItem) {
		BaseFile[] itemArr = null;
		if (selectedItem.size() > 0) {
			itemArr = new BaseFile[selectedItem.size()];
			for (int i = 0; i < selectedItem.size(); i++) {
				itemArr[i] = selectedItem.get(i).getBaseFile();
			}
		} else {
			return itemArr;
		}
		return itemArr;
	}

	/**
	 * Records the chosen id first, because CHANGEDISPLAY and OTHER only open the context menu, and
	 * onCreateContextMenu reads mOptionMenuSelected to build the submenu. Copy and cut only
	 * remember the selection; paste starts a task.
	 */
	private void doOptionItemSelected(int aItemID) {
		mOptionMenuSelected = aItemID;
		if (mIsMultiSelect) {
			switch (mOptionMenuSelected) {
			case Def.OPTION_MENU_COPY_ID: // mnuMultiCopy
				mCopyList = getSelectedItems();
				mMoveList = null;
				break;
			case Def.OPTION_MENU_CUT_ID: // mnuMultiCut
				mMoveList = getSelectedItems();
				mCopyList = null;
				break;
			case Def.OPTION_MENU_DELETE_ID: // mnuMultiDelete
				doDelete();
				break;
			case Def.OPTION_MENU_PASTE_ID: // mnuMultiPaste
				doPaste();
				break;
			case Def.OPTION_MENU_DESELECT_ID: // mnuMultiDeSelect
				mIsMultiSelect = false;
				// Deselecting also leaves multi-select mode.
				doSelectAll(mMainAdapter, false);
				break;
			case Def.OPTION_MENU_BOOKMARK_ID: // add bookmark
				doContextItemSelected(Def.MENU_ADD_BOOKMARK);
				break;
			default:
				break;
			}
		} else {
			switch (mOptionMenuSelected) {
			case Def.OPTION_MENU_CHANGEDISPLAY_ID: // changedisplay
				openContextMenu(mMainView);
				break;
			case Def.OPTION_MENU_SORT_ID: // sort
				showDialog(Def.DIALOG_SORT_CHOICE); // dlgSort
				break;
			case Def.OPTION_MENU_MULTI_SELECT_ID: // multiselect
				mIsMultiSelect = true;
				break;
			case Def.OPTION_MENU_SELECT_ALL_ID: // select all
				// Select all switches multi-select on before marking every item.
				mIsMultiSelect = true;
				doSelectAll(mMainAdapter, true);
				break;
			case Def.OPTION_MENU_OTHER_ID: // other
				openContextMenu(mMainView);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		doOptionItemSelected(menuItem.getItemId());
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * The list is captured before showDialog, because both dialog callbacks read its length for
	 * the message. It may be empty, in which case they use mContextFile.
	 */
	protected void doDelete() {
		mDeleteList = getDeleteItems();
		showDialog(Def.DIALOG_DELETE);
	}

	/**
	 * Each icon is recomputed, since the icon shows the selection state. The adapter is redrawn
	 * once at the end.
	 */
	protected void doSelectAll(DefaultModeDataAdapter adapter, boolean isSelected) {
		if (adapter != null) {
			for (FileInfo fileInfo : adapter.getAllItems()) {
				doSelectItem(fileInfo, isSelected);
			}
			adapter.notifyDataSetChanged();
		}
	}

	protected void doSelectItem(FileInfo fileInfo, boolean isSelected) {
		fileInfo.setSelected(isSelected);
		Drawable icon = mIconManagement.getFileIcon(this, fileInfo);
		fileInfo.setIcon(icon);
	}

	/**
	 * Called when an item in the ListView is clicked.
	 * 
	 * @param pos
	 *            -Mouse clicking position
	 */
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (isThumbView() && pos == -1) {
			onBackEvent();
		} else {
			DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) parent.getAdapter();
			FileInfo fileInfo = (FileInfo) adapter.getItem(pos);
			if (fileInfo != null) {
				if (mIsMultiSelect) {
					if (parent instanceof CurveListViewUp) {
						mContextFile = fileInfo;
						LogUtils.d(TAG, "mStateFlick : " + mStateFlick);
						if (!mStateFlick) {
							openFileFolder();
						}
					} else {
						if (!mStateFlick) {
							fileInfo.setSelected(!fileInfo.isSelected());
							Drawable icon = mIconManagement.getFileIcon(this, fileInfo);
							fileInfo.setIcon(icon);
							ImageView iconImage = (ImageView) view.findViewById(R.id.image);
							iconImage.setImageDrawable(icon);

							List<FileInfo> lstFileInfo = adapter.getSelectedItems();
							// With exactly one item selected, that item becomes mContextFile, so
							// single-item commands apply to it.
							if (lstFileInfo.size() == 1) {
								mContextFile = lstFileInfo.get(0);
							}
						}
					}
				} else {
					mContextFile = fileInfo;
					LogUtils.d(TAG, "mStateFlick : " + mStateFlick);
					if (!mStateFlick) {
						if (parent instanceof CurveListViewUp && mContextFile.isDirectory()) {
							// Opening a folder from the upper list makes clearList blank the main
							// pane, even in thumb mode.
							mPreventBrowseUpList = true;
						}
						openFileFolder();
					}
				}
				if (mStateFlick) {
					mIsShowingFlick = false;
					mStateFlick = mIsShowingFlick;
					mFlickDetector.setIsRunning(mIsShowingFlick);
					mFlickDetector.setIsScrolling(mIsShowingFlick);
				}
			}
		}
	}

	/**
	 * Chooses how to open mContextFile by MIME substring. The Android package type asks before
	 * installing, any type containing "tar" or "zip" (for example "application/zip") asks before
	 * extracting, and anything else opens directly.
	 */
	private void preOpenFile() {
		String fileType = mMimeTypes.getMimeType(mContextFile.getName());
		if (fileType != null && fileType.contains("application/vnd.android.package-archive")) {
			showDialog(Def.DIALOG_INSTALL_CONFIRM);
		} else if (fileType != null && (fileType.contains("tar") || fileType.contains("zip"))) {
			showDialog(Def.DIALOG_EXTRACT_CONFIRM);
		} else {
			openFile(mContextFile.getBaseFile());
		}
	}

	/**
	 * Cancels both scans with interruption and forgets them, so late results are not used;
	 * handleMessage also clears each reference when its result arrives.
	 */
	protected void stopDirScanner() {
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel(true);
			mDirectoryScanner = null;
		}
		if (mParentDirectoryScanner != null) {
			mParentDirectoryScanner.cancel(true);
			mParentDirectoryScanner = null;
		}
	}

	/**
	 * Synchronized and debounced, so repeated back presses within the disable window are ignored.
	 * Example: history [/, /a, /a/b] at index 2 goes to index 1 and shows /a. mOldDirPath keeps
	 * /a/b, so "b" is reselected. At index 0 only the debounce timer runs.
	 */
	protected synchronized void onBackEvent() {
		if (!mDisableBackKey) {
			mDisableBackKey = true;
			int timeBackKeyDisable = 0;
			if (isThumbView()) {
				timeBackKeyDisable = 400;
			}

			// The Timer runs on its own thread; it clears the flag and then cancels itself, so
			// each back press creates one short-lived timer.
			final Timer timerBackKeyDisable = new Timer();
			timerBackKeyDisable.schedule(new TimerTask() {
				@Override
				public void run() {
					mDisableBackKey = false;
					timerBackKeyDisable.cancel();
				}
			}, timeBackKeyDisable);

			if (mCurrentDirIndex > 0) {
				mOldDirIndex = mCurrentDirIndex;
				mOldDirPath = (mListDirBack.get(mOldDirIndex));
				mCurrentDirIndex--;

				// In thumb mode the upper listing is cached under the current directory's parent
				// path, which is the directory being returned to. The main pane is blanked and
				// animated down.
				if (isThumbView()) {
					mUpListView.clearAnimation();
					mMainView.clearAnimation();
					DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) mUpListView.getAdapter();
					if (upAdapter != null) {
						ScannerCache.cache(upAdapter.getAllItems(), mCurrentDirectory.getParent());
					}
					this.mMainView.setAdapter(null);
					addDownAnimationToThumb();
				}

				browseBackForward(mListDirBack.get(mCurrentDirIndex));
			}
		} else {
			LogUtils.d(TAG, "Back key is disable");
		}

	}

	/**
	 * Goes back two history entries, clamped to 0. Example: index 1 becomes -1, which is clamped
	 * to 0. Unlike onBackEvent it has no debounce or animation and does not update mOldDirIndex.
	 */
	protected void onBackEvent2() {
		mCurrentDirIndex -= 2;
		if (mCurrentDirIndex < 0)
			mCurrentDirIndex = 0;
		browseBackForward(mListDirBack.get(mCurrentDirIndex));
	}

	/**
	 * Moves forward only when an entry exists after the current one.
	 */
	protected void onForwardEvent() {
		if (mCurrentDirIndex < (mListDirBack.size() - 1)) {
			mCurrentDirIndex++;
			browseBackForward(mListDirBack.get(mCurrentDirIndex));
		}
	}

	/**
	 * Back closes the gesture overlay if it is shown, otherwise it finishes at the first history
	 * entry or goes back one step. Home clears the backgrounds. It returns false for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mGestureOverlayView.isShown()) {
				closeGestureOverlayView();
			} else {
				if (mCurrentDirIndex <= 0) {
					finish();
				} else {
					onBackEvent();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			clearBackGround();
		}
		return false;
	}

	/**
	 * Unregisters the storage receiver before finishing; onDestroy unregisters too.
	 */
	public void finish() {
		unregisterSdcardEvent();
		LogUtils.d(TAG, "EXIT");
		super.finish();
	}

	/**
	 * Thumb modes also store their side under KEY_THUMB_VIEW_KIND, so MENU_THUMB_MODE can return
	 * to the last side used. commit writes the change synchronously.
	 */
	private void saveThumbViewRefer(EModeView view) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(BaseBrowser.this);
		SharedPreferences.Editor editor = pre.edit();
		switch (view) {
		case LIST:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_LIST);
			break;
		case GRID:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_GRID);
			break;
		case SMALL_LIST:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_SMALL_LIST);
			break;
		case CUI:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_CUI);
			break;
		case THUMB_LEFT:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_LEFT);
			editor.putInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_LEFT);
			break;
		case THUMB_RIGHT:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			editor.putInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			break;
		default:
			break;
		}
		editor.commit();
	}

	/**
	 * With no stored value the default is the right thumb. For either thumb kind the side comes
	 * from KEY_THUMB_VIEW_KIND, and unknown values map to LIST.
	 */
	private EModeView getViewSetting() {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		EModeView view;
		int vKind = pre.getInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
		switch (vKind) {
		case Def.VIEW_KIND_THUMB_LEFT:
		case Def.VIEW_KIND_THUMB_RIGHT:
			int thumbMode = pre.getInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			if (thumbMode == Def.VIEW_KIND_THUMB_LEFT) {
				view = EModeView.THUMB_LEFT;
			} else {
				view = EModeView.THUMB_RIGHT;
			}
			break;
		case Def.VIEW_KIND_LIST:
			view = EModeView.LIST;
			break;
		case Def.VIEW_KIND_GRID:
			view = EModeView.GRID;
			break;
		case Def.VIEW_KIND_SMALL_LIST:
			view = EModeView.SMALL_LIST;
			break;
		case Def.VIEW_KIND_CUI:
			view = EModeView.CUI;
			break;
		default:
			view = EModeView.LIST;
		}
		return view;
	}

	/**
	 * List and grid reuse mMainAdapter without rescanning. Switching thumb sides moves both
	 * adapters to the other side. Entering thumb from another mode rescans, because the upper list
	 * has nothing to show. The new mode is then saved and the background updated.
	 */
	protected void onSwitchModeView(EModeView eView) {
		/* Sets up Listview which displays contents of directory */
		ListView list = (ListView) this.findViewById(R.id.list);

		/* Sets up Gridview which displays contents of directory */
		GridView grid = (GridView) this.findViewById(R.id.grid);

		CurveListViewDown downListLeft = (CurveListViewDown) thumbViewLeft.findViewById(R.id.listview_down_left);
		CurveListViewUp upListLeft = (CurveListViewUp) thumbViewLeft.findViewById(R.id.listview_up_left);

		CurveListViewDown downListRight = (CurveListViewDown) thumbViewRight.findViewById(R.id.listview_down_right);
		CurveListViewUp upListRight = (CurveListViewUp) thumbViewRight.findViewById(R.id.listview_up_right);
		// Orientation is unlocked first; only the thumb branch locks it to portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		if (mMainAdapter != null) {
			mMainAdapter.setViewKind(eView);
		}

		if (eView == EModeView.LIST || eView == EModeView.SMALL_LIST) {
			grid.setAdapter(null);
			grid.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setAdapter(mMainAdapter);
			mMainView = list;
			hideThumbMode();
		} else if (eView == EModeView.GRID) {
			list.setAdapter(null);
			list.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(mMainAdapter);
			mMainView = grid;
			hideThumbMode();
		} else if (eView == EModeView.THUMB_LEFT || eView == EModeView.THUMB_RIGHT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// Move the current thumb adapters over to the other side
			if (mViewKind == EModeView.THUMB_RIGHT) {
				DefaultModeDataAdapter curAdapter = (DefaultModeDataAdapter) upListRight.getAdapter();
				DefaultModeDataAdapter downAdapter = (DefaultModeDataAdapter) downListRight.getAdapter();
				if (curAdapter != null) {
					curAdapter.setViewKind(EModeView.THUMB_LEFT);
				}
				if (downAdapter != null) {
					downAdapter.setViewKind(EModeView.THUMB_LEFT);
				}
				upListLeft.setAdapter(curAdapter);
				downListLeft.setAdapter(downAdapter);
				showLeftThumb(true);
			} else if (mViewKind == EModeView.THUMB_LEFT) {
				DefaultModeDataAdapter curAdapter = (DefaultModeDataAdapter) upListLeft.getAdapter();
				DefaultModeDataAdapter downAdapter = (DefaultModeDataAdapter) downListLeft.getAdapter();
				if (curAdapter != null) {
					curAdapter.setViewKind(EModeView.THUMB_RIGHT);
				}
				if (downAdapter != null) {
					downAdapter.setViewKind(EModeView.THUMB_RIGHT);
				}
				upListRight.setAdapter(curAdapter);
				downListRight.setAdapter(downAdapter);
				showLeftThumb(false);
			} else {
				if (eView == EModeView.THUMB_LEFT) {
					showLeftThumb(true);
				} else {
					showLeftThumb(false);
				}
				// mViewKind is set before refreshList, so the new scan and its callbacks see the
				// thumb mode.
				mViewKind = eView;
				refreshList();
			}
		}

		mViewKind = eView;
		saveThumbViewRefer(eView);
		updateBackButtonThumbMode();
		resetBackGround();
	}

	/**
	 * Frees all four curved-list adapters and hides both thumb layouts. In DefaultBrowser with ads
	 * enabled, it shows the list ad slot instead of the thumb one.
	 */
	private void hideThumbMode() {
		CurveListViewDown downListLeft = (CurveListViewDown) thumbViewLeft.findViewById(R.id.listview_down_left);
		CurveListViewUp upListLeft = (CurveListViewUp) thumbViewLeft.findViewById(R.id.listview_up_left);

		CurveListViewDown downListRight = (CurveListViewDown) thumbViewRight.findViewById(R.id.listview_down_right);
		CurveListViewUp upListRight = (CurveListViewUp) thumbViewRight.findViewById(R.id.listview_up_right);

		// Set null to free reference
		downListLeft.setAdapter(null);
		upListLeft.setAdapter(null);

		downListRight.setAdapter(null);
		upListRight.setAdapter(null);

		thumbViewRight.setVisibility(View.GONE);
		thumbViewLeft.setVisibility(View.GONE);
		if (this instanceof DefaultBrowser && isLicense()) {
			findViewById(R.id.admod_list_base).setVisibility(View.VISIBLE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		}
	}

	/**
	 * Empties the list and grid, shows the chosen side, and clears the other side's adapters.
	 * onSwitchModeView calls it after moving the adapters, so only the side being left loses them.
	 * It also repoints mMainView and mUpListView.
	 */
	private void showLeftThumb(boolean isLeft) {
		/* Sets up Listview which displays contents of directory */
		ListView list = (ListView) this.findViewById(R.id.list);

		/* Sets up Gridview which displays contents of directory */
		GridView grid = (GridView) this.findViewById(R.id.grid);
		grid.setAdapter(null);
		grid.setVisibility(View.GONE);

		list.setAdapter(null);
		list.setVisibility(View.GONE);

		if (this instanceof DefaultBrowser && isLicense()) {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.VISIBLE);
		}

		CurveListViewDown downListLeft = (CurveListViewDown) thumbViewLeft.findViewById(R.id.listview_down_left);
		CurveListViewUp upListLeft = (CurveListViewUp) thumbViewLeft.findViewById(R.id.listview_up_left);

		CurveListViewDown downListRight = (CurveListViewDown) thumbViewRight.findViewById(R.id.listview_down_right);
		CurveListViewUp upListRight = (CurveListViewUp) thumbViewRight.findViewById(R.id.listview_up_right);

		if (isLeft) {
			thumbViewLeft.setVisibility(View.VISIBLE);
			downListLeft.setVisibility(View.VISIBLE);
			upListLeft.setVisibility(View.VISIBLE);

			thumbViewRight.setVisibility(View.GONE);
			downListRight.setAdapter(null);
			upListRight.setAdapter(null);
			mMainView = downListLeft;
			mUpListView = upListLeft;
		} else {
			thumbViewRight.setVisibility(View.VISIBLE);
			downListRight.setVisibility(View.VISIBLE);
			upListRight.setVisibility(View.VISIBLE);

			thumbViewLeft.setVisibility(View.GONE);
			downListLeft.setAdapter(null);
			upListLeft.setAdapter(null);

			mMainView = downListRight;
			mUpListView = upListRight;
		}
	}

	/**
	 * Runs only when the menu is still empty. A pending menu command, a disabled flick menu or the
	 * bookmark screen builds a regular context menu; otherwise a long press opens the radial flick
	 * menu instead.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu.size() <= 0) {
			if (mOptionMenuSelected == Def.OPTION_MENU_CHANGE_FOLDER_ID || mOptionMenuSelected == Def.OPTION_MENU_CHANGEDISPLAY_ID
					|| mOptionMenuSelected == Def.OPTION_MENU_OTHER_ID || mOptionMenuSelected == Def.MENU_CHANGE_THUMB_STRUCTURE
					|| !SettingController.getFlickStatusSetting(this) || this instanceof BookmarkBrowser) {
				switch (mOptionMenuSelected) {
				case Def.OPTION_MENU_CHANGEDISPLAY_ID: // changedisplay
					MenuItem menuListDisplaying, menuIconDisplaying, menuThumbMode, menuSmallDisplaying, menuCUIDisplaying;
					menu.setHeaderTitle(R.string.cxtMenu_title_change_display);
					menuListDisplaying = menu.add(0, Def.MENU_LIST_DISPLAYING, 0, R.string.cxtMenu_list_displaying);
					menuIconDisplaying = menu.add(0, Def.MENU_ICON_DISPLAYING, 0, R.string.cxtMenu_icon_displaying);
					menuThumbMode = menu.add(0, Def.MENU_THUMB_MODE, 0, R.string.cxtMenu_thumb_mode);
					menuCUIDisplaying = null;
					if (isVer11()) {
						menuCUIDisplaying = menu.add(0, Def.MENU_CUI_MODE, 0, R.string.cxtMenu_cui_mode);
					}
					menuSmallDisplaying = menu.add(0, Def.MENU_BROWSE_SCREEN_MODE, 0, R.string.cxtMenu_browse_screen_mode);

					// The entry for the current display mode is disabled, so it cannot be chosen
					// again.
					switch (mViewKind) {
					case LIST:
						if (menuListDisplaying != null) {
							menuListDisplaying.setEnabled(false);
						}
						break;
					case GRID:
						if (menuIconDisplaying != null) {
							menuIconDisplaying.setEnabled(false);
						}
						break;
					case CUI:
						if (menuCUIDisplaying != null) {
							menuCUIDisplaying.setEnabled(false);
						}
						break;
					case SMALL_LIST:
						if (menuSmallDisplaying != null) {
							menuSmallDisplaying.setEnabled(false);
						}
						break;
					case THUMB_LEFT:
					case THUMB_RIGHT:
						if (menuThumbMode != null) {
							menuThumbMode.setEnabled(false);
						}
						break;
					default:
						break;
					}
					break;
				case Def.OPTION_MENU_CHANGE_FOLDER_ID: // default folder type
					MenuItem defaultFolder, defaultMusicFolder, defaultMovieFolder, defaultPictureFolder;
					menu.setHeaderTitle(R.string.cxtMenu_title_change_folder);
					defaultFolder = menu.add(0, Def.MENU_CHANGE_FOLDER_DEFAULT, 0, R.string.cxtMenu_folder_type_default);
					defaultMusicFolder = menu.add(0, Def.MENU_CHANGE_FOLDER_MUSIC, 0, R.string.cxtMenu_folder_type_music);
					defaultMovieFolder = menu.add(0, Def.MENU_CHANGE_FOLDER_MOVIE, 0, R.string.cxtMenu_folder_type_movie);
					defaultPictureFolder = menu.add(0, Def.MENU_CHANGE_FOLDER_PICTURE, 0, R.string.cxtMenu_folder_type_picture);
					defaultFolder.setIcon(R.drawable.folder_black);
					defaultMusicFolder.setIcon(R.drawable.folder_music_black);
					defaultMovieFolder.setIcon(R.drawable.folder_movie_black);
					defaultPictureFolder.setIcon(R.drawable.folder_picture_black);

					// The entry for the item's current folder type is disabled.
					switch (mContextFile.getFolderType()) {
					case Def.MENU_CHANGE_FOLDER_DEFAULT:
						defaultFolder.setEnabled(false);
						break;
					case Def.MENU_CHANGE_FOLDER_MUSIC:
						defaultMusicFolder.setEnabled(false);
						break;
					case Def.MENU_CHANGE_FOLDER_MOVIE:
						defaultMovieFolder.setEnabled(false);
						break;
					case Def.MENU_CHANGE_FOLDER_PICTURE:
						defaultPictureFolder.setEnabled(false);
						break;
					default:
						break;
					}
					break;
				case Def.OPTION_MENU_OTHER_ID: // cxtMenu_title_others
					MenuItem menuWdHome, menuWdNewFolder, menuWdSearch, menuWdSearchDetail, menuSettings, menuWdThumbSetting, menuWdViewBookmark, menuWdViewRecyclebin, menuWdInformation, menuWdHelp;

					menu.setHeaderTitle(R.string.cxtMenu_title_others);
					menuWdHome = menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
					menuWdNewFolder = menu.add(0, Def.MENU_CREATE_NEW_FOLDER, 0, R.string.cxtMenu_new_folder);
					menuWdSearch = menu.add(0, Def.MENU_SEARCH_NAME, 0, R.string.cxtMenu_search_name);
					menuWdSearchDetail = menu.add(0, Def.MENU_SEARCH_DETAIL, 0, R.string.cxtMenu_search_detail);
					menuSettings = menu.add(0, Def.MENU_APP_SETTING, 0, R.string.cxtMenu_application_setting);
					menuWdThumbSetting = null;
					if (isThumbView()) {
						menuWdThumbSetting = menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE, 0, R.string.cxtMenu_change_thumb_structure);
					}
					menuWdViewBookmark = null;
					menuWdViewRecyclebin = null;
					if (isVer11()) {
						menuWdViewBookmark = menu.add(0, Def.MENU_VIEW_BOOKMARK, 0, R.string.cxtMenu_view_bookmark);
						if (!isDelete()) {
							// Id 11 is the recycle-bin entry; doContextItemSelected and
							// doOperation handle the same literal.
							menuWdViewRecyclebin = menu.add(0, 11, 0, R.string.cxtMenu_view_recycle_bin);
						}
					}
					menuWdInformation = menu.add(0, Def.MENU_APP_INFORMATION, 0, R.string.cxtMenu_application_information);
					menuWdHelp = menu.add(0, Def.MENU_HELP, 0, R.string.cxtMenu_help);
					break;
				case Def.MENU_CHANGE_THUMB_STRUCTURE:
					MenuItem appThumbRight, appThumbLeft;
					menu.setHeaderTitle(R.string.cxtMenu_change_thumb_structure_title);
					appThumbRight = menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE_RIGHT, 0, R.string.cxtMenu_change_thumb_structure_right);
					appThumbLeft = menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE_LEFT, 0, R.string.cxtMenu_change_thumb_structure_left);
					if (mViewKind == EModeView.THUMB_LEFT) {
						appThumbLeft.setEnabled(false);
					}
					if (mViewKind == EModeView.THUMB_RIGHT) {
						appThumbRight.setEnabled(false);
					}
					break;
				default:
					// A plain long press: mContextFile is updated from the pressed item, then the
					// operations menu is built.
					updateContextFile(menuInfo);
					addDefaultContextMenu(menu, v, menuInfo);
					break;
				}
				// Reset here, so the next long press builds the default menu again.
				mOptionMenuSelected = Def.OPTION_MENU_NONE;
			} else {
				// open flick custom setting
				if (!mIsShowingFlick) {
					// The flick menu opens only if it is not already showing, with mContextFile
					// updated first.
					updateContextFile(menuInfo);
					showFlickDialog(v, menuInfo);
				}
			}
		}
	}

	/**
	 * True when the two version string resources are equal. It gates bookmark, recycle-bin, CUI,
	 * WebDAV root and home-path entries.
	 */
	protected boolean isVer11() {
		String ver = getString(R.string.version);
		String ver11 = getString(R.string.version11);
		if (ver.equals(ver11)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True when the "delete" string resource is "true". Deletes are then permanent and no
	 * recycle-bin entries are offered.
	 */
	protected boolean isDelete() {
		String isDelete = getString(R.string.delete);
		if (isDelete.equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null menuInfo, as from a background long press, leaves mContextFile unchanged; a wrong
	 * info type sets it to null. In multi-select, long-pressing an unselected item makes it the
	 * only selection.
	 */
	protected void updateContextFile(ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		LogUtils.d(TAG, "updateContextFile");
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			LogUtils.e(TAG, "bad menuInfo", e);
			mContextFile = null;
			return;
		}
		if (this.mMainAdapter != null && info != null) {
			FileInfo it = (FileInfo) this.mMainAdapter.getItem(info.position);
			if (this.mIsMultiSelect && !it.isSelected()) {
				this.doSelectAll(mMainAdapter, false);
				this.doSelectItem(it, true);
				this.mMainAdapter.notifyDataSetChanged();
			}
			mContextFile = it;
		}
	}

	/**
	 * Adds every operation, then disables the ones that do not fit. Id 12 is the
	 * change-folder-type entry handled by case 12.
	 */
	private void addDefaultContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		MenuItem menuCopy, menuCut, menuPaste, menuDelete, menuWdHome, menuReName, menuProperty, menuAddFolder, menuAddLink, menuOpenLink, menuChangeFolderType, menuCopyPath, menuShare, menuSetRootWebdavServer, menuSetRootHomePath;
		menu.setHeaderTitle(R.string.cxtMenu_title_operation);
		menuWdHome = menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
		menuCopy = menu.add(0, Def.MENU_COPY, 0, R.string.cxtMenu_copy);
		menuCut = menu.add(0, Def.MENU_CUT, 0, R.string.cxtMenu_cut);
		menuPaste = menu.add(0, Def.MENU_PASTE, 0, R.string.cxtMenu_paste);
		if (mCopyList == null && mMoveList == null) {
			menuPaste.setEnabled(false);
		}
		menuDelete = null;
		if (isVer11() && !isDelete()) {
			menuDelete = menu.add(0, Def.MENU_DELETE, 0, R.string.cxtMenu_recyclebin);
		} else {
			menuDelete = menu.add(0, Def.MENU_DELETE, 0, R.string.cxtMenu_delete);
		}
		menuReName = menu.add(0, Def.MENU_RENAME, 0, R.string.cxtMenu_rename);
		menuProperty = menu.add(0, Def.MENU_PROPERTY, 0, R.string.cxtMenu_property);
		menuAddFolder = menu.add(0, Def.MENU_NEW_FOLDER, 0, R.string.cxtMenu_new_folder);
		menuAddLink = null;
		if (isVer11()) {
			menuAddLink = menu.add(0, Def.MENU_ADD_BOOKMARK, 0, R.string.cxtMenu_add_bookmark);
			menuOpenLink = menu.add(0, Def.MENU_VIEW_BOOKMARK, 0, R.string.cxtMenu_view_bookmark);
		}
		menuChangeFolderType = menu.add(0, 12, 0, R.string.cxtMenu_change_folder);
		menuCopyPath = menu.add(0, Def.MENU_COPY_PATH, 0, R.string.cxtMenu_copy_path);
		menuShare = menu.add(0, Def.MENU_SHARE, 0, R.string.cxtMenu_share);
		menuSetRootWebdavServer = null;
		menuSetRootHomePath = null;
		if (isVer11()) {
			menuSetRootWebdavServer = menu.add(0, Def.MENU_SET_ROOT_WD_SERVERR, 0, R.string.cxtMenu_set_root_wd_server);
			menuSetRootHomePath = menu.add(0, Def.MENU_SET_HOME_PATH, 0, R.string.cxtMenu_set_home_path);
		}

		if (this instanceof SearchResult) {
			menuPaste.setEnabled(false);
			menuAddFolder.setEnabled(false);
		}

		// No menuInfo means the background was pressed. Any selection is cleared and only home,
		// paste, new folder and bookmark viewing stay usable.
		if (menuInfo == null) {
			doSelectAll(this.mMainAdapter, false);
			menuCopy.setEnabled(false);
			menuCut.setEnabled(false);
			menuDelete.setEnabled(false);
			menuReName.setEnabled(false);
			menuProperty.setEnabled(false);
			menuChangeFolderType.setEnabled(false);
			menuCopyPath.setEnabled(false);
			menuShare.setEnabled(false);
			if (menuSetRootWebdavServer != null) {
				menuSetRootWebdavServer.setEnabled(false);
				menuSetRootHomePath.setEnabled(false);
			}
			if (menuAddLink != null) {
				menuAddLink.setEnabled(false);
			}
		} else if (this.mMainAdapter != null) {
			// With anything but exactly one item selected, the single-item entries are turned off.
			// Sharing is also turned off if any selected item is a folder.
			if (this.mIsMultiSelect) {
				if (this.mMainAdapter.countSelectedItem() != 1) {
					menuProperty.setEnabled(false);
					menuReName.setEnabled(false);
					menuChangeFolderType.setEnabled(false);
					if (menuSetRootWebdavServer != null) {
						menuSetRootWebdavServer.setEnabled(false);
						menuSetRootHomePath.setEnabled(false);
					}
					menuCopyPath.setEnabled(false);
					if (this.mMainAdapter.countSelectedItem() >= 1) {
						BaseFile[] tmp = getSelectedItems();
						if (tmp != null) {
							for (int i = 0; i < tmp.length; i++) {
								if (tmp[i].isDirectory()) {
									menuShare.setEnabled(false);
									break;
								}
							}
						}
					}
				} else {
					BaseFile[] tmp = getSelectedItems();
					if (tmp != null && tmp.length > 0) {
						if (tmp[0].isDirectory()) {
							menuShare.setEnabled(false);
						}
					}
				}
			}

			// Files cannot get a folder type or become the WebDAV root or the home path, and
			// folders cannot be shared.
			if (mContextFile.isFile()) {
				menuChangeFolderType.setEnabled(false);
				if (menuSetRootWebdavServer != null) {
					menuSetRootWebdavServer.setEnabled(false);
					menuSetRootHomePath.setEnabled(false);
				}
			} else {
				menuShare.setEnabled(false);
			}

			if (isAllSelectedItemBookmarked()) {
				if (menuAddLink != null) {
					menuAddLink.setEnabled(false);
				}
			}

		}
	}

	/**
	 * Check for current selected items is Bookmark or not
	 * 
	 * @return -true if all selected item(s) is bookmark, otherwise is false
	 */
	private boolean isAllSelectedItemBookmarked() {
		boolean isBookmarked = false;
		List<FileInfo> listFile = mMainAdapter.getSelectedItems();

		if (listFile.size() == 0) {
			if (mContextFile == null) {
				return isBookmarked;
			} else {
				listFile.add(mContextFile);
			}
		}

		for (FileInfo fileInfo : listFile) {
			if (!BookmarkControl.isBookmark(this, fileInfo.getBaseFile())) {
				return isBookmarked;
			}
		}

		isBookmarked = true;
		return isBookmarked;
	}

	/**
	 * Activity-managed dialogs are created once per id and reused, so this refreshes their text
	 * from the current state every time showDialog runs.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case Def.DIALOG_NEW_FOLDER:
			EditText foldername = (EditText) dialog.findViewById(R.id.foldername);
			// Clears the name typed the last time the dialog was used.
			foldername.setText("");
			break;
		case Def.DIALOG_DELETE:
			if (mDeleteList != null) {
				final CustomizeConfirmDialog cusDlgDelete = (CustomizeConfirmDialog) dialog;
				// More than one entry gets a generic message; a single one is named from
				// that entry. The wording speaks of the recycle bin when isVer11 holds, isDelete
				// does not, and this is not the recycle bin screen.
				FileInfo tmpFile = mDeleteList.length == 1 ? mDeleteList[0] : mContextFile;
				if (mDeleteList.length > 1) {
					if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
						cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_other_mess));
					} else {
						cusDlgDelete.setContent(getString(R.string.delete_dialog_other_mess));
					}
				} else if (tmpFile != null) {
					if (tmpFile.isFile()) {
						if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
							cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_file_mess,
									tmpFile.getName()));
						} else {
							cusDlgDelete.setContent(getString(R.string.delete_dialog_file_mess, tmpFile.getName()));
						}
					} else {
						if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
							cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_folder_mess,
									tmpFile.getName()));
						} else {
							cusDlgDelete.setContent(getString(R.string.delete_dialog_folder_mess, tmpFile.getName()));
						}
					}
				}
			}
			break;
		case Def.DIALOG_RENAME:
			if (mContextFile != null) {
				EditText et = (EditText) dialog.findViewById(R.id.foldername);
				// Prefills the trimmed current name with the cursor at its end; the label says
				// folder or file.
				et.setText(this.mContextFile.getName().trim());

				TextView tv = (TextView) dialog.findViewById(R.id.foldernametext);
				if (mContextFile.isDirectory()) {
					tv.setText(R.string.folder_name);
				} else {
					tv.setText(R.string.file_name);
				}
				et.setSelection(et.getText().toString().length());
			}

			break;
		case Def.DIALOG_INSTALL_CONFIRM:
			if (mContextFile != null) {
				CustomizeConfirmDialog confirmInstallDialog = (CustomizeConfirmDialog) dialog;
				confirmInstallDialog.setContent(getString(R.string.install_dialog_mess, mContextFile.getName()));
			}
			break;
		case Def.DIALOG_SEARCH_DETAIL:
			if (mSearchDetailDlg != null) {
				// The search dialog is pointed at the directory shown now, not the one from when
				// it was created.
				mSearchDetailDlg.setContent(mCurrentDirectory);
			}
			break;
		case Def.DIALOG_EXTRACT_CONFIRM:
			CustomizeConfirmDialog confirmExtractDialog = (CustomizeConfirmDialog) dialog;
			confirmExtractDialog.setContent(getString(R.string.extract_dialog_mess, mContextFile.getName()));
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the per-operation availability flags for the pressed item, then opens the flick view
	 * with them.
	 */
	protected void showFlickDialog(View v, ContextMenu.ContextMenuInfo menuInfo) {
		mArrOp = collectOperationStatus(v, menuInfo);
		openFlickView();
	}

	/**
	 * Returns 17 flags, all on at first, read by index in checkAccessibleOp: 0 copy, 1 cut, 2
	 * delete, 3 back_two, 4 new_folder, 6 paste, 7 property, 8 rename, 9 sort, 10 bottom, 11 top,
	 * 12 copy_path, 13 share, 14 add_bookmark, 15 view_bookmark, 16 recycle_bin.
	 */
	private boolean[] collectOperationStatus(View v, ContextMenu.ContextMenuInfo menuInfo) {
		boolean arrOpTmp[] = new boolean[17];
		for (int i = 0; i < 17; i++) {
			arrOpTmp[i] = true;
		}

		// Paste is off while nothing is pending.
		if (mCopyList == null && mMoveList == null) {
			arrOpTmp[6] = false;
		}

		// The search result screen turns off paste, new folder and back_two.
		if (this instanceof SearchResult) {
			arrOpTmp[6] = false;
			arrOpTmp[4] = false;
			arrOpTmp[3] = false;
		}

		// A background press turns off every operation that needs an item, including the
		// recycle-bin leaf.
		if (menuInfo == null) {
			arrOpTmp[0] = false;
			arrOpTmp[1] = false;
			arrOpTmp[2] = false;
			arrOpTmp[16] = false;
			arrOpTmp[8] = false;
			arrOpTmp[7] = false;
			arrOpTmp[12] = false;
			arrOpTmp[13] = false;
			arrOpTmp[14] = false;
		} else if (this.mMainAdapter != null) {
			if (this.mIsMultiSelect) {
				// With anything but exactly one item selected, property, rename and copy_path are
				// turned off. Share is also turned off when any selected item is a folder.
				if (this.mMainAdapter.countSelectedItem() != 1) {
					arrOpTmp[8] = false;
					arrOpTmp[7] = false;
					arrOpTmp[12] = false;
					if (this.mMainAdapter.countSelectedItem() >= 1) {
						BaseFile[] tmp = getSelectedItems();
						if (tmp != null) {
							for (int i = 0; i < tmp.length; i++) {
								if (tmp[i].isDirectory()) {
									arrOpTmp[13] = false;
									break;
								}
							}
						}
					}
				} else {
					BaseFile[] tmp = getSelectedItems();
					if (tmp != null && tmp.length > 0) {
						if (tmp[0].isDirectory()) {
							arrOpTmp[13] = false;
						}
					}
				}
			}

			// A folder as the context item turns share off whatever the selection.
			if (!mContextFile.isFile()) {
				arrOpTmp[13] = false;
			}
			boolean bookedAll = isAllSelectedItemBookmarked();
			if (bookedAll) {
				arrOpTmp[14] = false;
			}
		}

		return arrOpTmp;
	}

	/**
	 * Each branch builds its dialog, shows it and stores it in mCurrentDialog; that field is then
	 * returned. Sort and detail search return their own dialogs directly.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case Def.DIALOG_NEW_FOLDER:
			final CustomizeConfirmDialog newFolderDialog = new CustomizeConfirmDialog(this);
			newFolderDialog.setTitle(R.string.new_folder_dialog_title);
			newFolderDialog.setIcon(R.drawable.fe_dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.dialog_new_folder, null);
			view.findViewById(R.id.foldernametext).setVisibility(View.GONE);
			final EditText newFolderTxt = (EditText) view.findViewById(R.id.foldername);
			newFolderTxt.setText("");
			// A blank name disables the create button. A name over 254 characters after trimming
			// is rolled back to the text before the change. Example: typing a 255th character
			// restores the 254-character text and shows a toast.
			newFolderTxt.addTextChangedListener(new TextWatcher() {
				String preText = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.toString().trim().equals("")) {
						newFolderDialog.getPositiveButton().setEnabled(false);
						Toast.makeText(BaseBrowser.this, R.string.invalid_input_text_length, Toast.LENGTH_SHORT).show();
					} else {
						newFolderDialog.getPositiveButton().setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					preText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String name = s.toString().trim();
					if (name.length() > 254) {
						newFolderTxt.setText(preText);
						newFolderTxt.setSelection(newFolderTxt.getText().toString().length());
						ToastUtils.show(BaseBrowser.this, R.string.invalid_input_text_length);
					}
				}
			});
			newFolderDialog.setContent(view);

			newFolderDialog
					.setPositiveButton(R.string.btn_create_new_folder, new View.OnClickListener() {
						public void onClick(View arg0) {
							newFolderDialog.dismiss();
							// The raw text is passed on, and createNewFolder trims it.
							createNewFolder(newFolderTxt.getText().toString());
						}
					});
			newFolderDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
				public void onClick(View arg0) {
					newFolderDialog.dismiss();
				}
			});
			newFolderDialog.show();
			mCurrentDialog = newFolderDialog;
			break;
		case Def.DIALOG_DELETE:
			if (mDeleteList != null) {
				final CustomizeConfirmDialog cusDlgDelete = new CustomizeConfirmDialog(this);

				// The title says move to the recycle bin when the bin is in use and this is not
				// the bin screen; otherwise it says delete.
				if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
					cusDlgDelete.setTitle(R.string.move_to_bin_dialog_title);
				} else {
					cusDlgDelete.setTitle(R.string.delete_dialog_title);
				}

				cusDlgDelete.setIcon(R.drawable.fe_dialog);

				if (mDeleteList.length > 1) {
					if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
						cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_other_mess));
					} else {
						cusDlgDelete.setContent(getString(R.string.delete_dialog_other_mess));
					}
				} else {
					// With one entry that entry is named; with an empty list mContextFile is used,
					// and without either no message is set.
					FileInfo tmpFile = mDeleteList.length == 1 ? mDeleteList[0] : mContextFile;
					if (tmpFile == null) {
						break;
					}
					if (tmpFile.isFile()) {
						if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
							cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_file_mess,
									tmpFile.getName()));
						} else {
							cusDlgDelete.setContent(getString(R.string.delete_dialog_file_mess, tmpFile.getName()));
						}
					} else {
						if (!(this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
							cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_folder_mess, tmpFile.getName()));
						} else {
							cusDlgDelete.setContent(getString(R.string.delete_dialog_folder_mess, tmpFile.getName()));
						}
					}
				}

				cusDlgDelete.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == R.id.okButton) {
							cusDlgDelete.dismiss();
							// The bin path is queued through the handler as
							// MESSAGE_DO_MOVE_TO_BIN_TASK. Otherwise the delete task starts at
							// once.
							if (!(BaseBrowser.this instanceof RecycleBinBrowser) && isVer11() && !isDelete()) {
								mCurrentHandler.sendEmptyMessage(MESSAGE_DO_MOVE_TO_BIN_TASK);
							} else {
								deleteFileOrFolder();
							}
						}
					}
				});

				cusDlgDelete.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == R.id.cancelButton) {
							cusDlgDelete.dismiss();
						}
					}
				});

				cusDlgDelete.show();
				mCurrentDialog = cusDlgDelete;
			}
			break;
		case Def.DIALOG_RENAME:
			if (mContextFile != null) {
				final CustomizeConfirmDialog renameDialog;
				renameDialog = new CustomizeConfirmDialog(this);
				renameDialog.setTitle(R.string.rename_dialog_title);
				renameDialog.setIcon(R.drawable.fe_dialog);
				LayoutInflater inflater2 = LayoutInflater.from(this);
				View view2 = inflater2.inflate(R.layout.dialog_new_folder, null);
				view2.findViewById(R.id.foldernametext).setVisibility(View.GONE);
				final EditText et2 = (EditText) view2.findViewById(R.id.foldername);
				et2.addTextChangedListener(new TextWatcher() {
					String preText = "";

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String name = s.toString().trim();
						// The rename button is off for blank names and for names over 254
						// characters; afterTextChanged then rolls back the over-long ones.
						if (name.length() > 254 || name.equals("")) {
							renameDialog.getPositiveButton().setEnabled(false);
							Toast.makeText(BaseBrowser.this, R.string.invalid_input_text_length, Toast.LENGTH_SHORT).show();
						} else {
							renameDialog.getPositiveButton().setEnabled(true);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						preText = s.toString();
					}

					@Override
					public void afterTextChanged(Editable s) {
						String name = s.toString().trim();
						if (name.length() > 254) {
							et2.setText(preText);
							et2.setSelection(et2.getText().toString().length());
							ToastUtils.show(BaseBrowser.this, R.string.invalid_input_text_length);
						}
					}
				});
				renameDialog.setContent(view2);

				renameDialog.setPositiveButton(R.string.btn_rename, new View.OnClickListener() {
					public void onClick(View arg0) {
						// The new name is trimmed; renameFileOrFolder does nothing if it equals
						// the current name.
						renameFileOrFolder(mContextFile.getBaseFile(), et2.getText().toString().trim());
						renameDialog.dismiss();
					}
				});
				renameDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
					public void onClick(View arg0) {
						renameDialog.dismiss();
					}
				});

				renameDialog.show();
				mCurrentDialog = renameDialog;
			}
			break;
		case Def.DIALOG_INSTALL_CONFIRM:
			// can install file
			if (mContextFile != null) {
				final CustomizeConfirmDialog confirmInstallDialog;
				confirmInstallDialog = new CustomizeConfirmDialog(this);
				confirmInstallDialog.setTitle(R.string.install_dialog_title);
				confirmInstallDialog.setIcon(R.drawable.fe_dialog);
				confirmInstallDialog.setContent(getString(R.string.install_dialog_mess, mContextFile.getName()));
				confirmInstallDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
					public void onClick(View v) {
						confirmInstallDialog.dismiss();
						// The package opens through openFile's VIEW intent, so installation is
						// left to whichever app handles that type.
						openFile(mContextFile.getBaseFile());
					}
				});
				confirmInstallDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
					public void onClick(View v) {
						confirmInstallDialog.dismiss();
					}
				});
				confirmInstallDialog.show();
				mCurrentDialog = confirmInstallDialog;
			}
			break;
		case Def.DIALOG_SORT_CHOICE:
			// Picking an option dismisses the dialog and sorts by its index. The option starts
			// checked at 0, and browseTo resets the check there.
			mSortDialog = new AlertDialog.Builder(this).setIcon(R.drawable.fe_dialog).setTitle(R.string.sort_dialog_title)
					.setSingleChoiceItems(R.array.sort_option, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mSortDialog.dismiss();
							BaseBrowser.this.sort(whichButton);
						}
					}).create();
			return mSortDialog;
		case Def.DIALOG_BASIC_SEARCH:
			final CustomizeConfirmDialog basicSearchDialog = new CustomizeConfirmDialog(this);
			basicSearchDialog.setTitle(R.string.basic_search_dialog_title);
			basicSearchDialog.setIcon(R.drawable.fe_dialog);
			LayoutInflater inflater3 = LayoutInflater.from(this);
			View view3 = inflater3.inflate(R.layout.dialog_new_folder, null);
			view3.findViewById(R.id.foldernametext).setVisibility(View.GONE);
			final EditText searchName = (EditText) view3.findViewById(R.id.foldername);
			searchName.setText("");
			basicSearchDialog.setContent(view3);
			basicSearchDialog.setPositiveButton(R.string.btn_search, new View.OnClickListener() {
				public void onClick(View arg0) {
					basicSearchDialog.dismiss();
					basicSearch(searchName.getText().toString().trim());
				}
			});
			// The search button starts disabled and is enabled only for a trimmed, non-empty key
			// of at most 254 characters.
			final Button okbutton = basicSearchDialog.getPositiveButton();
			okbutton.setEnabled(false);
			searchName.addTextChangedListener(new TextWatcher() {
				String preText = "";

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String name = searchName.getText().toString().trim();
					if (name.length() > 254 || name.equals("")) {
						okbutton.setEnabled(false);
						Toast.makeText(BaseBrowser.this, R.string.invalid_input_text_length, Toast.LENGTH_SHORT).show();
					} else {
						okbutton.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					preText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String name = s.toString().trim();
					if (name.length() > 254) {
						searchName.setText(preText);
						searchName.setSelection(searchName.getText().toString().length());
						ToastUtils.show(BaseBrowser.this, R.string.invalid_input_text_length);
					}
				}
			});
			basicSearchDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
				public void onClick(View arg0) {
					basicSearchDialog.dismiss();
				}
			});
			basicSearchDialog.show();
			mCurrentDialog = basicSearchDialog;
			break;
		case Def.DIALOG_SEARCH_DETAIL:
			// Built for the current directory; onPrepareDialog points it at later directories. It
			// is returned directly without replacing mCurrentDialog.
			mSearchDetailDlg = new SearchDetailDlg(this, mCurrentDirectory);
			mSearchDetailDlg.setTitle(getString(R.string.detail_search_dialog_title));
			mSearchDetailDlg.setIcon(R.drawable.fe_dialog);
			mSearchDetailDlg.setPositiveButton(R.string.btn_search, new View.OnClickListener() {
				public void onClick(View v) {
					String mimetype = mSearchDetailDlg.getMimeTypeSelected();
					String folder = mSearchDetailDlg.getDirSelected();
					boolean subdir = mSearchDetailDlg.getSubDirOrNot();
					boolean ulc = mSearchDetailDlg.getULCaseOrNot();
					String key = mSearchDetailDlg.getFileName();

					mSearchDetailDlg.dismiss();
					detailSearch(key, mimetype, folder, subdir, ulc);
				}
			});
			mSearchDetailDlg.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
				public void onClick(View v) {
					mSearchDetailDlg.dismiss();
				}
			});
			mSearchDetailDlg.show();
			return mSearchDetailDlg;

		case Def.DIALOG_EXTRACT_CONFIRM:
			// confirm extracting archive
			if (mContextFile != null) {
				final CustomizeConfirmDialog confirmExtractDialog;
				confirmExtractDialog = new CustomizeConfirmDialog(this);
				confirmExtractDialog.setTitle(getString(R.string.extract_dialog_title));
				confirmExtractDialog.setIcon(R.drawable.fe_dialog);
				confirmExtractDialog.setContent(getString(R.string.extract_dialog_mess, mContextFile.getName()));
				confirmExtractDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
					public void onClick(View v) {
						// The click is acted on only if the view is the OK button, and the
						// extraction then starts after dismissal.
						if (v.getId() == R.id.okButton) {
							confirmExtractDialog.dismiss();
							extract();
						}
					}
				});
				confirmExtractDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == R.id.cancelButton) {
							confirmExtractDialog.dismiss();
						}
					}
				});
				confirmExtractDialog.show();
				mCurrentDialog = confirmExtractDialog;
			}
			break;
		default:
			break;
		}
		return mCurrentDialog;

	}

	/**
	 * Close all displaying alert dialogs
	 */
	protected void closeAlertDialog() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		if (mCurrentDialog != null) {
			if (mCurrentDialog.isShowing()) {
				mCurrentDialog.dismiss();
			}
		}
		if (mSortDialog != null) {
			if (mSortDialog.isShowing()) {
				mSortDialog.dismiss();
			}
		}
		if (mSearchDetailDlg != null) {
			if (mSearchDetailDlg.isShowing()) {
				mSearchDetailDlg.dismiss();
			}
		}

		if (mPropertyDialog != null) {
			if (mPropertyDialog.isShowing()) {
				mPropertyDialog.dismiss();
			}
		}
	}

	/**
	 * The window has no title bar (FEATURE_NO_TITLE), so the title is copied into the layout's own
	 * title text when that view exists.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tv = (TextView) findViewById(R.id.navi_title_text);
		if (tv != null) {
			tv.setText(title);
		}
	}

	protected void deleteFileOrFolder() {
		// The task gets the array itself, and mDeleteList is cleared only after it starts.
		// Completion arrives as MESSAGE_REFRESH.
		mTask = new FileDeleteTask(this, mDeleteList, getString(R.string.file_deleting), mCurrentHandler, MESSAGE_REFRESH,
				mLog);
		mTask.execute(new Boolean[] {});
		mDeleteList = null;
	}

	/**
	 * Registers the entries with RecycleBinControl first, then moves them into the bin folder in a
	 * task. It needs mDeleteList intact, so it has to run before the list is cleared.
	 */
	private void doMoveToBinTask() {
		RecycleBinFileInfo[] listBinFile = RecycleBinControl.addBinItemList(this, mDeleteList);
		mTask = new FileMoveToBinTask(this, RecycleBinControl.getBinFolder(), listBinFile,
				getString(R.string.file_moving_to_bin), mCurrentHandler, MESSAGE_REFRESH, mLog, mMimeTypes);
		mTask.execute(new Boolean[] {});
		mDeleteList = null;
	}

	/**
	 * Extracts the archive into its own parent folder; completion arrives as MESSAGE_REFRESH.
	 */
	protected void extract() {
		mTask = new ExtractTask(this, mContextFile.getBaseFile(), mContextFile.getBaseFile().getParentFolder(),
				getString(R.string.extracting_title), mCurrentHandler, MESSAGE_REFRESH, mLog, mMimeTypes);
		mTask.execute(new Boolean[] {});
	}

	/**
	 * The folder is created in the current directory under the trimmed name.
	 */
	protected void createNewFolder(String folderName) {
		BaseFile folder = mCurrentDirectory.getFile(mCurrentDirectory, folderName.trim());
		mTask = new CreateNewFolderTask(this, folder, getString(R.string.cxtMenu_new_folder), mCurrentHandler,
				MESSAGE_REFRESH, mLog);
		mTask.execute(new Boolean[] {});
	}

	/**
	 * Does nothing when the name is unchanged. The target sits in the same parent, and if it
	 * already exists a toast names it as an existing file or folder instead of starting the task.
	 */
	protected void renameFileOrFolder(BaseFile contextFile, String newName) {
		if (!contextFile.getName().equals(newName)) {
			BaseFile toFile = contextFile.getFile(contextFile.getParentFolder(), newName.trim());
			if (toFile.exists()) {
				String errorMess;

				if (toFile.isFile()) {
					errorMess = getResources().getString(R.string.error_renaming_file_exist, newName);
				} else {
					errorMess = getResources().getString(R.string.error_renaming_folder_exist, newName);
				}

				ToastUtils.showErrorMess(this, errorMess);
			} else {
				mTask = new RenameTask(this, contextFile, toFile, getString(R.string.cxtMenu_rename), mCurrentHandler,
						MESSAGE_REFRESH, mLog);
				mTask.execute(new Boolean[] {});
			}
		}
	}

	/**
	 * mContextFile must be set: folders are browsed, and files go through preOpenFile's install
	 * and extract checks.
	 */
	protected void openFileFolder() {
		if (mContextFile.isDirectory()) {
			this.browseTo(mContextFile.getBaseFile());
		} else {
			preOpenFile();
		}
	}

	/**
	 * Central dispatcher for context items, the flick leaves, the gestures and the bookmark
	 * option. Copy, cut and share use the selection and fall back to mContextFile when nothing is
	 * selected.
	 */
	private void doContextItemSelected(int menuItemId) {
		switch (menuItemId) {
		case Def.MENU_ROOT: // Root
			this.goRoot();
			break;
		case Def.MENU_COPY: // Copy
			mCopyList = getSelectedItems();
			if (mCopyList == null) {
				mCopyList = new BaseFile[1];
				mCopyList[0] = mContextFile.getBaseFile();
			}
			mMoveList = null;
			break;
		case Def.MENU_CUT: // Cut
			mMoveList = getSelectedItems();
			if (mMoveList == null) {
				mMoveList = new BaseFile[1];
				mMoveList[0] = mContextFile.getBaseFile();
			}
			mCopyList = null;
			break;
		case Def.MENU_PASTE: // Paste
			doPaste();
			break;
		case Def.MENU_DELETE: // Delete OR Recycle Bin
			// An empty selection falls back to a one-element list with mContextFile.
			mDeleteList = getDeleteItems();
			if (mDeleteList == null || mDeleteList.length == 0) {
				mDeleteList = new FileInfo[1];
				mDeleteList[0] = mContextFile;
			}
			showDialog(Def.DIALOG_DELETE);
			break;
		case Def.MENU_RENAME: // rename
			showDialog(Def.DIALOG_RENAME);
			break;
		case Def.MENU_PROPERTY: // Property
			doPropertyTask();
			break;
		case Def.MENU_NEW_FOLDER: // New folder
			showDialog(Def.DIALOG_NEW_FOLDER);
			break;
		case Def.MENU_ADD_BOOKMARK: // Add bookmark
			// Bookmarks the selection, or the context item when nothing is selected. On success
			// the icons are recomputed; a failure shows a toast only while storage is unmounted.
			List<FileInfo> listFile = mMainAdapter.getSelectedItems();
			if (listFile.size() == 0) {
				if (mContextFile == null) {
					return; // Do not add bookmark
				} else {
					listFile.add(mContextFile);
				}
			}
			boolean rst = BookmarkControl.addBookmark(this, listFile);

			if (rst) {
				if (mMainAdapter != null) {
					for (int i = 0; i < listFile.size(); i++) {
						Drawable icon = mIconManagement.getFileIcon(this, listFile.get(i));
						listFile.get(i).setIcon(icon);
					}
					mMainAdapter.notifyDataSetChanged();
				}
			} else {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					ToastUtils.show(this, R.string.error_add_bookmark);
				}
			}
			break;
		case Def.MENU_VIEW_BOOKMARK: // View bookmark
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				ToastUtils.show(this, R.string.error_view_bookmark);
			} else {
				Intent bookmarkIntent = new Intent(this, BookmarkBrowser.class);
				bookmarkIntent.putExtra("file_type", 1);
				startActivityForResult(bookmarkIntent, Def.REQ_CODE_BOOKMARK);
			}
			break;

		case 11: // View Recycle Bin
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				ToastUtils.show(this, R.string.error_view_recycle_bin);
			} else {
				Intent recycleBinIntent = new Intent(this, RecycleBinBrowser.class);
				recycleBinIntent.putExtra("file_type", 1);
				startActivityForResult(recycleBinIntent, Def.REQ_CODE_RECYCLE_BIN);
			}
			break;

		// Reopens the context menu with the folder-type submenu, as onCreateContextMenu reads
		// mOptionMenuSelected.
		case 12: // change folder type
			mOptionMenuSelected = Def.OPTION_MENU_CHANGE_FOLDER_ID;
			closeContextMenu();
			openContextMenu(mMainView);
			break;
		case Def.MENU_COPY_PATH: // Copy path
			doCopyPath();
			break;
		case Def.MENU_SHARE: // Share
			mShareList = getSelectedItems();
			if (mShareList == null) {
				mShareList = new BaseFile[1];
				mShareList[0] = mContextFile.getBaseFile();
			}
			doShareFile();
			break;
		case Def.MENU_HOME: // cxtMenu_wd_home
			this.goHome();
			break;
		case Def.MENU_SET_ROOT_WD_SERVERR: // cxtMenu_set_root_wd_server
			if (mContextFile.isFile()) {
				ToastUtils.show(this, R.string.error_set_root_wd_server);
			} else if (mContextFile.isDirectory()) {
				// The full name of the folder is saved as the WebDAV root.
				SettingController.setWebdavFolderSetting(BaseBrowser.this.getApplicationContext(), mContextFile.getFullName());
				ToastUtils.show(this, R.string.success_set_root_wd_server);
			}
			break;
		case Def.MENU_SET_HOME_PATH: // cxtMenu_set_home_path
			if (mContextFile.isFile()) {
				ToastUtils.show(this, R.string.toast_confirm_save_homepath_unsuccessful);
			} else if (mContextFile.isDirectory()) {
				SettingController.setHomePathSetting(BaseBrowser.this.getApplicationContext(), mContextFile.getFullName());
				ToastUtils.show(this, R.string.toast_confirm_save_homepath_successful);
			}
			break;
		case Def.MENU_LIST_DISPLAYING: // cxtMenu_other_list_displaying
			onSwitchModeView(EModeView.LIST);
			break;
		case Def.MENU_ICON_DISPLAYING: // cxtMenu_other_icon_displaying
			onSwitchModeView(EModeView.GRID);
			break;
		case Def.MENU_CUI_MODE: // cxtMenu_cui_mode
			// Opens the CUI screen at the current path, saves CUI as the display mode and finishes
			// this activity.
			Intent intentCui = new Intent(BaseBrowser.this, CUIActivity.class);
			intentCui.putExtra("browser_to", mCurrentDirectory.getAbsolutePath());
			BaseBrowser.this.startActivity(intentCui);
			saveThumbViewRefer(EModeView.CUI);
			finish();
			break;

		case Def.MENU_THUMB_MODE: // cxtMenu_thumb_mode
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(BaseBrowser.this);
			// Goes back to the thumb side last saved, the right side by default.
			int kind = pre.getInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			if (kind == Def.VIEW_KIND_THUMB_LEFT) {
				onSwitchModeView(EModeView.THUMB_LEFT);
			} else {
				onSwitchModeView(EModeView.THUMB_RIGHT);
			}
			break;

		case Def.MENU_CREATE_NEW_FOLDER: // cxtMenu_wd_create_folder
			showDialog(Def.DIALOG_NEW_FOLDER);
			break;
		case Def.MENU_SEARCH_NAME: // cxtMenu_wd_searh
			showDialog(Def.DIALOG_BASIC_SEARCH);
			break;
		case Def.MENU_SEARCH_DETAIL: // cxtMenu_other_search_detail
			showDialog(Def.DIALOG_SEARCH_DETAIL);
			break;
		case Def.MENU_APP_SETTING: // cxtMenu_application_setting
			// Records the current recycle-bin period through RecyclebinCustomize before the
			// settings screen opens.
			RecyclebinCustomize.preservePeriodDay(RecyclebinCustomize.getDayPeriod(this));
			Intent intent = new Intent(this, ApplicationSetting.class);
			this.startActivity(intent);
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE: // cxtMenu_change_thumb_structure
			mOptionMenuSelected = Def.MENU_CHANGE_THUMB_STRUCTURE;
			closeContextMenu();
			openContextMenu(mMainView);
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE_LEFT: // cxtMenu_change_thumb_structure_left
			onSwitchModeView(EModeView.THUMB_LEFT);
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE_RIGHT: // cxtMenu_change_thumb_structure_right
			onSwitchModeView(EModeView.THUMB_RIGHT);
			break;

		case Def.MENU_APP_INFORMATION:
			// Show information
			showAboutDialog();
			break;
		case Def.MENU_HELP: // Show help message
			Locale locale = Locale.getDefault();
			// Only the exact Japanese-Japan locale gets HELP_URL; other locales, including other
			// Japanese variants, get the English page.
			if (locale.equals(Locale.JAPAN)) {
				showBrowserLaunchNotification(HELP_URL);

			} else {
				showBrowserLaunchNotification(ENGLISH_HELP_URL);
			}
			break;

		case Def.MENU_CHANGE_FOLDER_DEFAULT: // default folder
		case Def.MENU_CHANGE_FOLDER_MUSIC: // music folder
		case Def.MENU_CHANGE_FOLDER_MOVIE: // movie folder
		case Def.MENU_CHANGE_FOLDER_PICTURE: // picture folder
			// setFolderType returns false on failure, which shows a toast. On success the icon is
			// recomputed and the list redrawn.
			if (!mContextFile.setFolderType(menuItemId)) {
				ToastUtils.show(this, R.string.error_set_folder_type);
			} else {
				Drawable icon = mIconManagement.getFileIcon(this, mContextFile);
				mContextFile.setIcon(icon);
				mMainAdapter.notifyDataSetChanged();
			}
			break;
		case Def.MENU_BROWSE_SCREEN_MODE:
			onSwitchModeView(EModeView.SMALL_LIST);
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the user before opening the given help page in a browser.
	 */
	private void showBrowserLaunchNotification(final String targetUrl) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.redirect_to_help)
				.setMessage(targetUrl + "\n\n" + getString(R.string.dialog_message_open_browser))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
						startActivity(intent);
					}
				}).setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = adb.create();
		dialog.setOwnerActivity(this);
		dialog.show();
	}

	/**
	 * Needs mMimeTypes loaded first, because the manager is built with it.
	 */
	protected void initIconManager() {
		if (mIconManagement == null) {
			LogUtils.d(TAG, "new IconManagement");
			mIconManagement = new IconManagement(getApplicationContext(), mMimeTypes);
		}
	}

	/**
	 * Releases the cached images and nulls the shared field, so any browser rebuilds the manager
	 * on its next onResume.
	 */
	protected void freeIconManager() {
		if (mIconManagement != null) {
			LogUtils.d(TAG, "free IconManagement");
			mIconManagement.freeImage();
			mIconManagement = null;
			System.gc();
		}
	}

	/**
	 * Rebuilds the icon manager if another browser freed it and redraws the listing. While the
	 * accelerometer manager is listening, it gets the saved shake sensitivity. The background is
	 * then reapplied for the current mode.
	 */
	protected void onResume() {
		initIconManager();
		if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}
		
		if (mAccelerometerManager != null) {
			if (mAccelerometerManager.isSupported()) {
				if (mAccelerometerManager.isListening()) {
					mAccelerometerManager.setSavedValueSensitivity(SettingController.getSavedValueSensitivity(this));
					LogUtils.d("sensitivity", "onResume - saved value sensitivity : " + SettingController.getSavedValueSensitivity(this));
				}
			}
		}
		resetBackGround();
		super.onResume();
	}

	/**
	 * Picks a folder or file title and runs the property task, which reports back with
	 * MESSAGE_REFRESH.
	 */
	protected void doPropertyTask() {
		if (mContextFile != null) {
			String title = null;
			if (mContextFile.isDirectory()) {
				title = getString(R.string.folder_property_dialog_title);
			} else {
				title = getString(R.string.file_property_dialog_title);
			}
			mTask = new PropertyTask(this, mContextFile.getBaseFile(), title, mCurrentHandler, MESSAGE_REFRESH,
					mMimeTypes);
			mTask.execute(new Boolean[] {});
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		doContextItemSelected(item.getItemId());
		return super.onContextItemSelected(item);
	}

	/**
	 * Copies the context item's full name to the clipboard; with no context item nothing is
	 * copied.
	 */
	protected void doCopyPath() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (mContextFile != null) {
			clipboard.setText(mContextFile.getFullName());
		}
	}

	/**
	 * Executes paste action depending on each selected mode (cut or paste)
	 */
	protected void doPaste() {
		String title;
		if (mCopyList != null) {
			title = getString(R.string.file_copying);
			mTask = new FileCopyTask(this, mCurrentDirectory, mCopyList, title, mCurrentHandler, MESSAGE_REFRESH,
					mLog, mMimeTypes);
			mTask.execute(new Boolean[] {});
		} else if (mMoveList != null && mMoveList.length > 0) {
			if (mCurrentDirectory.getAbsolutePath().equals(mMoveList[0].getParent())) {
				ToastUtils.error(this, R.string.error_moving_folder_same);
				LogUtils.d(TAG, " moving folder same");
			} else {
				title = getString(R.string.file_moving);
				mTask = new FileMoveTask(this, mCurrentDirectory, mMoveList, title, mCurrentHandler, MESSAGE_REFRESH,
						mLog, mMimeTypes);
				mTask.execute(new Boolean[] {});
			}
		}
		mMoveList = null;
		mCopyList = null;
	}

	public EModeView getViewKind() {
		return mViewKind;
	}

	public void onClick(View v) {
	}

	/**
	 * Logs the view class and returns false, so the long press continues to the context menu.
	 */
	@Override
	public boolean onLongClick(View v) {
		LogUtils.d(TAG, "onLongClick = " + v.getClass().toString());
		return false;
	}

	/**
	 * Maps recognised gesture names to commands, shows a toast and closes the overlay. Most
	 * built-in names count as done even when their conditions skip the command. Other names are
	 * looked up in the gesture database, and a match runs its script. An unmatched name leaves the
	 * overlay open.
	 */
	protected void gestureAction(String action) {
		boolean actionSuccess = false;
		int msg = -1;

		if ("gesture_home".equals(action)) {
			LogUtils.d(TAG, "GESTURE_HOME");
			doContextItemSelected(Def.MENU_HOME);
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_home;
		} else if ("gesture_back".equals(action)) {
			LogUtils.d(TAG, "GESTURE_BACK");
			this.onBackEvent();
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_back;
		} else if ("gesture_forward".equals(action)) {
			LogUtils.d(TAG, "GESTURE_FORWARD");
			this.onForwardEvent();
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_forward;
		} else if ("gesture_cut".equals(action)) {
			LogUtils.d(TAG, "GESTURE_CUT");
			BaseFile[] selectedItems = this.getSelectedItems();
			// Cut, copy and delete go through doOptionItemSelected, which acts on these ids only
			// while mIsMultiSelect is true.
			if (selectedItems != null && selectedItems.length > 0) {
				doOptionItemSelected(Def.OPTION_MENU_CUT_ID);
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_cut;
		} else if ("gesture_copy".equals(action)) {
			LogUtils.d(TAG, "GESTURE_COPY");
			BaseFile[] selectedItems = this.getSelectedItems();
			if (selectedItems != null && selectedItems.length > 0) {
				doOptionItemSelected(Def.OPTION_MENU_COPY_ID);
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_copy;
		} else if ("gesture_delete".equals(action)) {
			LogUtils.d(TAG, "GESTURE_DELETE");
			BaseFile[] selectedItems = this.getSelectedItems();
			if (selectedItems != null && selectedItems.length > 0) {
				doOptionItemSelected(Def.OPTION_MENU_DELETE_ID);
			}
			actionSuccess = true;
			if (isVer11() && !isDelete()) {
				msg = R.string.msg_exec_gesture_recycle_bin;
			} else {
				msg = R.string.msg_exec_gesture_delete;
			}
		} else if ("gesture_paste".equals(action)) {
			LogUtils.d(TAG, "GESTURE_PASTE");
			// Paste needs a pending list and is skipped on the search result screen, matching the
			// menus.
			if (!(this instanceof SearchResult) && !(mCopyList == null && mMoveList == null)) {
				LogUtils.d(TAG, " Do GESTURE_PASTE");
				doContextItemSelected(Def.MENU_PASTE);
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_paste;
		} else if ("gesture_property".equals(action)) {
			LogUtils.d(TAG, "GESTURE_PROPERTY");
			// Property runs only with exactly one item selected in multi-select mode.
			if (mMainAdapter != null && mIsMultiSelect) {
				if (mMainAdapter.countSelectedItem() == 1) {
					LogUtils.d(TAG, "Do GESTURE_PROPERTY");
					doContextItemSelected(Def.MENU_PROPERTY);
				}
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_property;
		} else if ("gesture_new_folder".equals(action)) {
			LogUtils.d(TAG, "GESTURE_NEW_FOLDER");
			if (!(this instanceof SearchResult)) {
				LogUtils.d(TAG, "Do GESTURE_NEW_FOLDER");
				doContextItemSelected(Def.MENU_NEW_FOLDER);
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_new_folder;
		} else if ("gesture_add_bookmark".equals(action) && isVer11()) {
			LogUtils.d(TAG, "GESTURE_ADD_BOOKMARK");
			doContextItemSelected(Def.MENU_ADD_BOOKMARK);
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_add_bookmark;
		} else if ("gesture_view_bookmark".equals(action) && isVer11()) {
			LogUtils.d(TAG, "GESTURE_VIEW_BOOKMARK");
			doContextItemSelected(Def.MENU_VIEW_BOOKMARK);
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_view_bookmark;
		} else if ("gesture_share".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SHARE");
			if (mMainAdapter != null) {
				boolean flg = false;
				// Share runs only in multi-select with at least one item selected, and only when
				// none of them is a folder.
				if (mIsMultiSelect) {
					if (mMainAdapter.countSelectedItem() >= 1) {
						mShareList = getSelectedItems();
						if (mShareList == null) {
							mShareList = new BaseFile[1];
							mShareList[0] = mContextFile.getBaseFile();
						}
						if (mShareList != null) {
							for (int i = 0; i < mShareList.length; i++) {
								if (mShareList[i].isDirectory()) {
									flg = true;
									break;
								}
							}
							if (!flg) {
								doShareFile();
							}
						}
					}
				}
			}
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_share;
		} else if ("gesture_backtwo".equals(action)) {
			LogUtils.d(TAG, "GESTURE_BACKTWO");
			onBackEvent2();
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_backtwo;
		} else if ("gesture_sort".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SORT");
			showDialog(Def.DIALOG_SORT_CHOICE);
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_sort;
		} else if ("gesture_select_topfile".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SELECT_TOPFILE");
			goTop();
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_select_topfile;
		} else if ("gesture_select_bottomfile".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SELECT_BOTTOMFILE");
			goBottom();
			actionSuccess = true;
			msg = R.string.msg_exec_gesture_select_bottomfile;
		} else {
			LogUtils.d(TAG, "GESTURE Customize : " + action);
			GesturingCustomize.GesInfo gi = checkActionInDB(action);
			if (gi != null) {
				new DoCmdTask(this).execute(new String[] { gi.getPathScript() });
				actionSuccess = true;
				// msg is set to -1, so the generic toast is skipped; the custom toast names the
				// gesture instead.
				msg = -1;
				ToastUtils.show(this, this.getString(R.string.msg_exec_gesture_customzie, gi.getGesName()));
			}
		}

		if (actionSuccess) {
			LogUtils.d(TAG, "actionSuccess : " + actionSuccess);
			if (msg != -1) {
				ToastUtils.show(this, msg);
			}
			closeGestureOverlayView();
		}
	}

	/**
	 * Check the existing of this gesture information in the gesture DB
	 * 
	 * @param gesName
	 *            -Input gesture name
	 * @return -GesInfo this gesture information if it exists and match with
	 *         input gesture name, otherwise return null
	 */
	protected GesturingCustomize.GesInfo checkActionInDB(String gesName) {
		GesturingCustomize.GesInfo gi = null;
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		if (db != null) {
			if (db.open() != null) {
				Cursor cursor = db.getGesture(gesName);
				if (cursor != null && cursor.moveToFirst()) {
					gi = new GesturingCustomize.GesInfo(this, cursor.getString(1), cursor.getString(2),
							cursor.getString(3), cursor.getInt(0), false);
				}
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}

		return gi;
	}

	/**
	 * Does share file with in list
	 */
	protected void doShareFile() {
		// setType runs once per file, so the last file's type is the one sent: sharing a .jpg and
		// then an .mp3 announces the .mp3's type. Unknown types fall back to "text/plain". The
		// list is cleared after one attempt.
		if (mShareList != null) {
			// ACTION_SEND_MULTIPLE is used even for a single file, with the streams passed as one
			// list.
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String mime;
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (BaseFile baseFile : mShareList) {
				mime = mMimeTypes.getMimeType(baseFile.getName());
				if (mime == null) {
					mime = "text/plain";
				}
				intent.setType(mime);
				Uri uri = FileUtils.getUri(baseFile.getAbsolutePath());
				uris.add(uri);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			try {
				startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
			} catch (ActivityNotFoundException e) {
				LogUtils.e(TAG, "Application not available");
				ToastUtils.show(this, R.string.application_not_available);
			}
			mShareList = null;
		}
	}

	// flick listener

	public void onSwipe(int direction) {
	}

	/**
	 * Highlights the chosen leaf, runs its operation, then closes the flick view.
	 */
	public void onOperation(int numLeaf) {
		onShow(numLeaf);
		doOperation(numLeaf);
		onClosed();
	}

	/**
	 * Runs a leaf's operation only when the leaf exists, is enabled and is accessible, as set by
	 * checkAccessibleOp. The center circle runs nothing.
	 */
	private void doOperation(int numLeaf) {
		// leaf 8 is the center circle
		if (numLeaf != Def.FLICK_CIRCLE_NUM) {
			if (numLeaf < mFlickContent.mLsLeafInfo.size()) {
				if (mFlickContent.mLsLeafInfo.get(numLeaf).isEnable()
						&& mFlickContent.mLsLeafInfo.get(numLeaf).isAccessible()) {
					String operation = mFlickContent.mLsLeafInfo.get(numLeaf).getOperation();
					if (operation.equals("home")) {
						this.goHome();
					} else if (operation.equals("copy")) {
						doContextItemSelected(Def.MENU_COPY);
					} else if (operation.equals("cut")) {
						doContextItemSelected(Def.MENU_CUT);
					} else if (operation.equals("delete")) {
						doContextItemSelected(Def.MENU_DELETE);
					} else if (operation.equals("back_two")) {
						this.onBackEvent2();
					} else if (operation.equals("new_folder")) {
						doContextItemSelected(Def.MENU_NEW_FOLDER);
					} else if (operation.equals("paste")) {
						doContextItemSelected(Def.MENU_PASTE);
					} else if (operation.equals("property")) {
						doContextItemSelected(Def.MENU_PROPERTY);
					} else if (operation.equals("rename")) {
						doContextItemSelected(Def.MENU_RENAME);
					} else if (operation.equals("sort")) {
						this.showDialog(Def.DIALOG_SORT_CHOICE);
					} else if (operation.equals("select_bottom_file")) {
						this.goBottom();
					} else if (operation.equals("select_top_file")) {
						this.goTop();
					} else if (operation.equals("share")) {
						doContextItemSelected(Def.MENU_SHARE);
					} else if (operation.equals("copy_path")) {
						doContextItemSelected(Def.MENU_COPY_PATH);
					} else if (operation.equals("add_bookmark")) {
						doContextItemSelected(Def.MENU_ADD_BOOKMARK);
					} else if (operation.equals("view_bookmark")) {
						doContextItemSelected(Def.MENU_VIEW_BOOKMARK);
					} else if (operation.equals("recycle_bin")) {
						doContextItemSelected(11);
					}
				}
			}
		}
	}

	/**
	 * The center circle resets the flick and marks the circle as decided. A leaf is focused alone
	 * with the circle undecided. An out-of-range number only triggers a redraw.
	 */
	public void onShow(int numLeaf) {
		if (numLeaf == Def.FLICK_CIRCLE_NUM) {
			mFlickView.resetFlick();
			mFlickContent.mCircle.setDecided(true);
		} else if (numLeaf < mFlickContent.mLsLeafInfo.size()) {
			mFlickContent.mCircle.setDecided(false);
			for (int i = 0; i < mFlickContent.mLsLeafInfo.size(); i++) {
				if (i == numLeaf) {
					mFlickContent.mLsLeafInfo.get(i).setFocused(true);
				} else {
					mFlickContent.mLsLeafInfo.get(i).setFocused(false);
				}
			}
		}
		mFlickView.invalidate();
	}

	/**
	 * Stores the touch-down point that openFlickView uses as the menu center.
	 */
	public void onSetCenterXY(final float centerX, final float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	public void onClosed() {
		closeFlickView(mFlickView);
	}

	/**
	 * Builds the flick view and detector only once; later calls return at once. The detector
	 * receives the view's touches and a position manager built from the view's geometry.
	 */
	protected void onSetupFlickView() {
		if (mFlickView == null || mFlickDetector == null || mFrameLayout == null) {
			LogUtils.d(TAG, "go setup flick-view");
			mFlickView = new FlickView(this);
			mFlickView.setTextSize(25);
			mFlickDetector = new FlickGestureFilter(this, this);
			mFlickDetector.setIsLongpressEnabled(false);
			mFlickDetector.setPositionManager(new FlickPositionManager(mFlickView.getRLeaf(), mFlickView.getRCircle()));
			mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
			mFlickView.setOnTouchListener(mFlickDetector.getOnTouchListener());
		}
	}

	/**
	 * Marks leaves as inaccessible where the flags say so and centres the menu on the stored touch
	 * point. The view is removed before it is added, because adding a view that already has a
	 * parent throws.
	 */
	public void openFlickView() {

		mFlickContent = checkAccessibleOp(SettingController.getFlickCustomizeSetting(this), mArrOp);
		if (mFlickContent != null) {
			mFlickView.setFlickContent(mFlickContent);
		}
		this.mFlickView.setCenterX(mCenterX);
		this.mFlickView.setCenterY(mCenterY);
		this.mFlickDetector.setCenterX(mCenterX);
		this.mFlickDetector.setCenterY(mCenterY);
		this.mCenterX = -1;
		this.mCenterY = -1;
		mFlickView.resetFlick();
		this.mFrameLayout.removeView(mFlickView);
		this.mFrameLayout.addView(mFlickView);
		this.mIsShowingFlick = true;
		this.mFlickDetector.setIsRunning(mIsShowingFlick);
		mStateFlick = mIsShowingFlick;
	}

	/**
	 * Detaches the view and stops the detector, then clears the row highlight. mStateFlick stays
	 * set until the next tap or touch-down clears it.
	 */
	public void closeFlickView(FlickView v) {
		mIsShowingFlick = false;
		mFlickDetector.setIsRunning(mIsShowingFlick);
		mFlickDetector.setIsScrolling(mIsShowingFlick);
		mFrameLayout.removeView(v);
		if (this.mMainView instanceof AbsListView) {
			removeHighlight();
		} else if (this.mMainAdapter != null) {
			this.mMainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Prepares data for the flick view, marking the leaves whose operations
	 * are currently unavailable as not accessible.
	 */
	private FlickViewInfo checkAccessibleOp(FlickViewInfo flickContent, boolean[] arrOp) {
		FlickViewInfo rst = new FlickViewInfo(this);

		rst.mCircle = flickContent.mCircle;
		List<FlickLeafInfo> lsTmp = flickContent.mLsLeafInfo;
		int length = arrOp.length;
		String operation;

		for (int i = 0; i < lsTmp.size(); i++) {
			operation = lsTmp.get(i).getOperation();
			if (operation.equals("copy")) { // set keep Copy
				if (length > 0 && !arrOp[0]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("cut")) { // set keep Cut
				if (length > 1 && !arrOp[1]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("delete")) { // set keep delete
				if (length > 2 && !arrOp[2]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("back_two")) { // set keep back_two
				if (length > 3 && !arrOp[3]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("new_folder")) { // set keep new_folder
				if (length > 4 && !arrOp[4]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("paste")) { // set keep paste
				if (length > 6 && !arrOp[6]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("property")) { // set keep property
				if (length > 7 && !arrOp[7]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("rename")) { // set keep rename
				if (length > 8 && !arrOp[8]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("sort")) { // set keep sort
				if (length > 9 && !arrOp[9]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("select_bottom_file")) { // set keep select bottom file
				if (length > 10 && !arrOp[10]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("select_top_file")) { // set keep select top file
				if (length > 11 && !arrOp[11]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("copy_path")) { // set keep copy path
				if (length > 12 && !arrOp[12]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("share")) { // set keep share
				if (length > 13 && !arrOp[13]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("add_bookmark")) { // set keep add bookmark
				if (length > 14 && !arrOp[14]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("view_bookmark")) { // set keep view bookmark
				if (length > 15 && !arrOp[15]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("recycle_bin")) { // set keep recycle bin
				if (length > 16 && !arrOp[16]) {
					lsTmp.get(i).setAccessible(false);
				}
			}
		}
		rst.mLsLeafInfo = lsTmp;
		return rst;
	}

	/**
	 * With the flick menu enabled, a touch-down records the menu center unless a flick is already
	 * running. With it disabled, the down clears mStateFlick. A touch-up while the detector is
	 * scrolling finishes the scroll.
	 */
	private void onTouchFlickView(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (SettingController.getFlickStatusSetting(this)) {
				if (!mFlickDetector.isIsRunning()) {
					this.onSetCenterXY(event.getX(), event.getY());
				}
			} else {
				if (mStateFlick) {
					LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
					mStateFlick = false;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (SettingController.getFlickStatusSetting(this)) {
				if (mFlickDetector.isIsRunning() && mFlickDetector.isIsScrolling()) {
					LogUtils.d("onTouchFlickView", "OnTouchListener --> onTouch ACTION_UP");
					mFlickDetector.setIsScrolling(false);
					mFlickDetector.handleScrollFinished();
				}
			}
		}
	}

	// highlight the touched list/grid item

	public boolean onTouch(View view, MotionEvent event) {
		if (mMainView instanceof AbsListView) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				AbsListView lv = (AbsListView) this.mMainView;
				this.mLastTouchPos = lv.pointToPosition((int) event.getX(), (int) event.getY());
				if (mLastTouchPos > -1) {
					mLastTouchFileInfo = (FileInfo) mMainAdapter.getItem(mLastTouchPos);
					// getChildAt counts only visible rows. Example: position 25 with the first
					// visible row at 20 is child 5.
					ViewGroup table = (ViewGroup) lv.getChildAt(mLastTouchPos - lv.getFirstVisiblePosition());
					ImageView last = null;
					if (table != null) {
						last = (ImageView) table.findViewById(R.id.image);
						LogUtils.d(TAG, "Set last touch icon -> checked " + last.getId());
					}

					if (mLastTouchFileInfo != null && last != null) {
						last.setImageDrawable(getIconManager().getTouchIcon(this, mLastTouchFileInfo));
					}
				} else {
					LogUtils.d(TAG, "in valid position");
				}
				if (mStateFlick) {
					LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
					mIsShowingFlick = false;
					mStateFlick = mIsShowingFlick;
					mFlickDetector.setIsRunning(mIsShowingFlick);
					mFlickDetector.setIsScrolling(mIsShowingFlick);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				removeHighlight();
			}
			if ((view instanceof GridView) && mLastTouchPos == -1) {
				mBackGroundView.onTouchEvent(event);
			}
		}
		return false;
	}

	/**
	 * Restores the normal icon of the last touched row. mLastTouchPos is reset only if that row is
	 * still on screen.
	 */
	protected void removeHighlight() {
		if (mLastTouchPos > -1) {
			if (this.mMainView instanceof AbsListView) {
				AbsListView lv = (AbsListView) this.mMainView;
				ViewGroup item = (ViewGroup) lv.getChildAt(mLastTouchPos - lv.getFirstVisiblePosition());

				if (item != null) {
					ImageView lastImageViewTouch = (ImageView) item.findViewById(R.id.image);
					if (mLastTouchFileInfo != null && lastImageViewTouch != null) {
						lastImageViewTouch.setImageDrawable(getIconManager().getFileIcon(this, mLastTouchFileInfo));
						LogUtils.d(TAG, "Set last touch icon -> unchecked " + lastImageViewTouch.getId());
					}
					mLastTouchPos = -1;
				}
			}
		}
	}

	/**
	 * Every event reaches the flick detector first. While the flick menu is running, move events
	 * are consumed here, so the list does not scroll under it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mFlickDetector.onTouchEvent(ev);
		onTouchFlickView(ev);

		return mFlickDetector.isIsRunning() && ev.getAction() == MotionEvent.ACTION_MOVE ? true : super
				.dispatchTouchEvent(ev);
	}

	/**
	 * Redraws the listing so items highlighted for the context menu return to normal.
	 */
	public void onContextMenuClosed(Menu menu) {
		if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}
		super.onContextMenuClosed(menu);
	}

	// Disable open gesture overlay in Get directory
	public void showGestureOverlayView() {
		// The overlay never opens in GetFileBrowser or BookmarkBrowser, or before the first
		// listing has set mMainAdapter. Opening it closes the options menu, and
		// onPrepareOptionsMenu keeps that menu away while the overlay is up.
		if ((this instanceof GetFileBrowser) || (this instanceof BookmarkBrowser) || (mMainAdapter == null)){
			mGestureOverlayViewFrame.setVisibility(View.GONE);
			mGestureOverlayView.setEnabled(false);
			mIsShowGestureOverlay = false;
		}else{
			mGestureOverlayViewFrame.setVisibility(View.VISIBLE);
			mGestureOverlayView.setEnabled(true);
			mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			mIsShowGestureOverlay = true;
			closeOptionsMenu();
		}
		
		// Remove hight light of contextmenu and flickmenu
		if (this.mMainView instanceof AbsListView) {
			removeHighlight();
		} else if (this.mMainAdapter != null) {
			this.mMainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears any stroke, hides and disables the overlay, and lets the options menu show again.
	 */
	protected void closeGestureOverlayView() {
		mGestureOverlayView.clear(false);
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayView.setEnabled(false);
		mIsShowGestureOverlay = false;
	}

	/**
	 * Called after every navigation and on MESSAGE_REFRESH to reload the listing of
	 * mCurrentDirectory.
	 */
	protected abstract void refreshList();

	protected abstract void onSetUpGesture();

	/**
	 * Perform search with input keyword (basic search action)
	 * 
	 * @param key
	 */
	protected abstract void basicSearch(String key);

	/**
	 * Perform search with input key, mimetype, folder, subdir and ulc (detail
	 * search action)
	 * 
	 * @param key
	 *            -input key to search
	 * @param mimetype
	 *            -input MIME type
	 * @param folder
	 *            -input folder
	 * @param subdir
	 *            -yes or no for searching among sub-directories or not
	 * @param ulc
	 *            -yes or no for upper or lower case checking
	 */
	protected abstract void detailSearch(String key, String mimetype, String folder, boolean subdir, boolean ulc);

	/**
	 * Thumb modes put their side's background on the outer frame; other modes put the normal
	 * background on the inner view. The previous drawables' callbacks are cleared so they no
	 * longer point at the views.
	 */
	protected void resetBackGround() {
		FrameLayout mainContent = (FrameLayout) findViewById(R.id.mainContent);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		Drawable mainContentBackground = mainContent.getBackground();
		Drawable mainViewBackground = mainView.getBackground();

		if (mViewKind == EModeView.THUMB_LEFT) {
			mainContent.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
					R.drawable.background_thumb_left));
			mainView.setBackgroundDrawable(null);
		} else if (mViewKind == EModeView.THUMB_RIGHT) {
			mainContent.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
					R.drawable.background_thumb_right));
			mainView.setBackgroundDrawable(null);
		} else {
			mainView.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
					R.drawable.background_normal));
			mainContent.setBackgroundDrawable(null);
		}
		if (mainContentBackground != null) {
			mainContentBackground.setCallback(null);
		}
		if (mainViewBackground != null) {
			mainViewBackground.setCallback(null);
		}
	}

	/**
	 * Only DefaultBrowser frees the shared icon manager; other browsers leave it for the screens
	 * still running.
	 */
	@Override
	protected void onDestroy() {
		unregisterSdcardEvent();
		super.onDestroy();
		if (this instanceof DefaultBrowser) {
			freeIconManager();
		}
	}

	/**
	 * Empties the listing cache and stops listening to the accelerometer, so a shake cannot open
	 * the overlay while the activity is paused.
	 */
	@Override
	protected void onPause() {
		ScannerCache.clearCache();
		if (mAccelerometerManager != null) {
			if (mAccelerometerManager.isListening()) {
				mAccelerometerManager.stopListening();
			}
		}
		super.onPause();
	}

	/**
	 * Used on the Home key: detaches both background drawables and removes them from the views.
	 */
	private void clearBackGround() {
		FrameLayout mainContent = (FrameLayout) findViewById(R.id.mainContent);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		Drawable mainContentBackground = mainContent.getBackground();
		Drawable mainViewBackground = mainView.getBackground();
		if (mainContentBackground != null) {
			mainContentBackground.setCallback(null);
		}
		if (mainViewBackground != null) {
			mainViewBackground.setCallback(null);
		}
		mainContent.setBackgroundDrawable(null);
		mainView.setBackgroundDrawable(null);
	}

	private void showAboutDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_about, null);
		TextView version = (TextView) view.findViewById(R.id.about_version);
		version.setText(getVersionNumber(this));
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		Dialog aboutDialog = adb.setView(view).setPositiveButton(android.R.string.ok, null).create();
		aboutDialog.setOwnerActivity(this);
		aboutDialog.show();
	}

	/**
	 * Returns "ver " plus the package's versionName, or "ver unknown" if the package cannot be
	 * found.
	 */
	private String getVersionNumber(Context context) {
		StringBuilder version = new StringBuilder("ver ");
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version.append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// Unknown
			version.append("unknown");
		}
		return version.toString();
	}

	/**
	 * Searches only the folders of the new listing for the given name and returns the first
	 * match's index. It returns 0 for an empty name or no match. Example: "b" as the fourth folder
	 * gives 3.
	 */
	private int findIndexSelection(String selectedFolder, DirectoryContents directory) {
		int currentIndex = 0;
		List<FileInfo> listDir = directory.listDir;
		if (!selectedFolder.equals("")) {
			for (int i = 0; i < listDir.size(); i++) {
				if (listDir.get(i).getName().equals(selectedFolder)) {
					currentIndex = i;
					break;
				}
			}
		}
		return currentIndex;
	}

	/**
	 * Gives the name of the folder just left when the last move went back (the index dropped), and
	 * "" otherwise.
	 */
	private String getLastSubFolder() {
		String selectedFolder = "";
		if (mOldDirIndex != -1) {
			if (mCurrentDirIndex < mOldDirIndex) {
				selectedFolder = mOldDirPath.getName();
			}
		}
		return selectedFolder;
	}

}

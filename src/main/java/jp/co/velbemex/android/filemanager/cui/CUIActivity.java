package jp.co.velbemex.android.filemanager.cui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;

public class CUIActivity extends Activity implements StdOut {
	private static String TAG = "CUIActivity";
	
	/** View hiển thị console */
	private OutPutView mRowOutputView;
	
	/** Mảng chứa danh sách lệnh gợi ý */
	private String[] mArrCommands;
	
	/** ScrollView */
	private ScrollViewConsole mScrollView;
	
	/** Handler dùng trong lớp */
	private Handler mCUIHandler;
	
	/** Lớp xử lý dispatcher các lệnh */
	private DispatcherCommands mDispatcherCmd;
	
	/** UI cho các lệnh gợi ý */
	private SuggestionAdapter mSuggestionAdapter;
	
	/** EditText nhập lệnh */
    private EditText mInputCommands;
    
    /** Đường dẫn tới thư mục Home hiện tại */
    private String mHomePath;
    
    /** Đường dẫn hiện tại*/
    private BaseFile mCurrentDirectory;
    
    /** Đường dẫn kế tiếp */
    public static String mNextPath = "";
    
    /** View dùng cho menu context */
    private FrameLayout mFrameLayout;
    
    private LinearLayout mSuggestionBorder;
    
    private GridView mSuggestion;
    
    private int mInputType = InputType.TYPE_NULL;
    
    private SDCardUtil mSdCardUtil;
    
    
	/**
	 * Khởi tạo màn hình
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate");
		this.setContentView(R.layout.cui_layout);
		
		//Chứa instance ứng dụng
		CUIUtils.setAppInst(getApplication());
		
		// Lấy đường dẫn home path
		Intent intent = getIntent();
		// Starts at the filesystem root unless the caller passes a "browser_to" extra; a null
		// extra keeps "/".
		mHomePath = "/";
		if(intent != null && intent.getExtras() != null && intent.getExtras().getString("browser_to") != null) {
			mHomePath = intent.getExtras().getString("browser_to");
		}
		mCurrentDirectory = new SDCardFile(mHomePath);
		// mNextPath is static, so every instance shares it, and each new screen resets it to its
		// own home path.
		mNextPath = mHomePath;
		
		mSdCardUtil = new SDCardUtil(getApplicationContext());
		// The receiver registered here is released only in onDestroy.
		mSdCardUtil.registryMediaReceiver(new SDCardListener() {
			
			@Override
			public void onSDCardUnMounted() {
				doSDCardUnMounted();
				
			}
			
			@Override
			public void onSDCardMounted() {
				doSDCardMounted();
				
			}
		});
		
		initHandler();
		
		initUI();
	}
	
	
	@Override
	protected void onPause() {
		LogUtils.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		LogUtils.d(TAG, "onResume");
		super.onResume();
	}
	
	/**
	 * Xử lý khi mount SDCard
	 */
	private void doSDCardMounted() {
	}
	
	
	/**
	 * Xử lý làm mới danh sách khi unmount SDCard
	 */
	private void doSDCardUnMounted() {
		// Any path containing "/sdcard" anywhere, not just as a prefix, falls back to the root
		// when the card is removed.
		if(mCurrentDirectory.getAbsolutePath().contains("/sdcard")) {
			mCurrentDirectory = mCurrentDirectory.getFile("/");
		}
	}
	
	/**
	 * Tạo menu thay đổi giao diện
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.cxtMenu_title_change_display);
		// These item ids must match the cases in onContextItemSelected. MENU_CUI_MODE is the current
		// mode, so it is added disabled.
		menu.add(Menu.NONE, Def.MENU_LIST_DISPLAYING, Menu.NONE,
				R.string.cxtMenu_list_displaying);// 信息式
		menu.add(Menu.NONE, Def.MENU_ICON_DISPLAYING, Menu.NONE,
				R.string.cxtMenu_icon_displaying);// 图标式
		menu.add(Menu.NONE, Def.MENU_THUMB_MODE, Menu.NONE,
				R.string.cxtMenu_thumb_mode);// 缩略图
		menu.add(Menu.NONE, Def.MENU_CUI_MODE, Menu.NONE,
				R.string.cxtMenu_cui_mode).setEnabled(false);
		menu.add(Menu.NONE, Def.MENU_BROWSE_SCREEN_MODE, Menu.NONE,
				R.string.cxtMenu_browse_screen_mode);
	}
	
	/**
	 * handle khi user click item
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Def.MENU_LIST_DISPLAYING: // 信息式
			saveThumbViewRefer(EModeView.LIST);
			break;
		case Def.MENU_ICON_DISPLAYING: // 图标式
			saveThumbViewRefer(EModeView.GRID);
			break;
		case Def.MENU_THUMB_MODE:
			saveThumbViewRefer(EModeView.THUMB_RIGHT);
			break;
		case Def.MENU_BROWSE_SCREEN_MODE:
			saveThumbViewRefer(EModeView.SMALL_LIST);
			break;
		
		default:
		break;
		}
		
		// Every selection reaches this point, including ids with no case above, so the screen
		// always switches to DefaultBrowser at the current path and closes.
		Intent intent = new Intent(this, DefaultBrowser.class);
		intent.setAction("jp.co.velbemex.android.filemanager.DefaultBrowser.fromCui");
		intent.putExtra("go_home", mCurrentDirectory.getAbsolutePath());
		startActivity(intent);
		finish();
		return super.onContextItemSelected(item);
	}
	
	private void saveThumbViewRefer(EModeView mode) {
		// 保存浏览模式
		SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pre.edit();
		
		// Each mode maps to a fixed integer stored under "view_kind"; changing a number changes
		// which mode is saved.
		switch (mode) {
		case LIST:
			editor.putInt("view_kind", Def.VIEW_KIND_LIST);
			break;
		case GRID:
			editor.putInt("view_kind", Def.VIEW_KIND_GRID);
			break;
		case SMALL_LIST:
			editor.putInt("view_kind", Def.VIEW_KIND_SMALL_LIST);
			break;
		case CUI:
			editor.putInt("view_kind", Def.VIEW_KIND_CUI);
			break;
		case THUMB_LEFT:
			editor.putInt("view_kind", Def.VIEW_KIND_THUMB_LEFT);
			break;
		case THUMB_RIGHT:
			editor.putInt("view_kind", Def.VIEW_KIND_THUMB_RIGHT);
			break;
		default:
			break;
		}

		// commit() writes synchronously, so the new value is stored before the browser activity is
		// started.
		editor.commit();
	}
	
    /**
     * Khởi tạo handler dùng trong lớp
     */
	private void initHandler() {
		// Created during onCreate, so messages are handled on the UI thread. Message types are
		// matched by enum ordinal, and unknown values are ignored.
		mCUIHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				if( m.what == ECUIMsgType.UPDATE_STRING_COMMAND.ordinal()) {
					writeln((String)m.obj);
				} else if( m.what == ECUIMsgType.UPDATE_STRING_RESULT.ordinal() ) {
					write((String)m.obj);
				} else if( m.what == ECUIMsgType.UPDATE_STRING_CURRENT_PATH.ordinal() ) {
					// The directory object is replaced only when the path really changed.
					if(!mCurrentDirectory.getAbsolutePath().equals((String)m.obj)) {
						mCurrentDirectory = mCurrentDirectory.getFile((String)m.obj);
					}
					
				} else if( m.what == ECUIMsgType.FINISH_TASK.ordinal() ) {
					// This is the only place input comes back after a command: the prompt is
					// printed, then the box is re-enabled.
					write(Def.CHAR_DOLLAR + " ");
					enableInputCommand();
				} else if( m.what == ECUIMsgType.CLEAR.ordinal() ) {
					clearScreen();
				} else if( m.what == ECUIMsgType.EXIT.ordinal() ) {
					finish();
				}
			}
		};
	}
	
    
	/**
	 * Hủy tác vụ đang chạy và giải phóng receiver khi hủy màn hình
	 */
	@Override
	protected void onDestroy() {
		// mDispatcherCmd is set in initUI during onCreate, so this assumes onCreate has completed.
		if(mDispatcherCmd.isRunningTask()) {
			mDispatcherCmd.cancelRunningTask();
			LogUtils.d(TAG, "onDestroy : stopRunningTask");
		}
		
		if(mSdCardUtil != null) {
			mSdCardUtil.unRegistryMediaReceiver();
		}
		
		LogUtils.d(TAG, "onDestroy");
		super.onDestroy();
	}
    
    /**
     * Xử lý khi người dùng nhấn phím BACK
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		LogUtils.d(TAG, "onKeyDown");
		// Only BACK is consumed. Other keys return false without calling super.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// While a task runs, the first BACK cancels it and a second BACK closes the
				// screen.
				if( mDispatcherCmd.isRunningTask() ) {
					mDispatcherCmd.cancelRunningTask();
					LogUtils.d(TAG, "stopRunningTask");
					
				} else {
					LogUtils.d(TAG, "finish");
					finish();
				}
				handled = true;
				break;
		}
		
		return handled;
	}
	
	/**
	 * Xử lý lệnh khi user nhấn phím Enter
	 */
	private void issueCommand() {
		String cmdString = CUIUtils.trimString(mInputCommands.getText().toString());
		// Blank or whitespace-only input only echoes a new prompt. Nothing is dispatched, and
		// input stays enabled.
		if (CUIUtils.isNullOrEmpty(cmdString)) {
			write("\n" + Def.CHAR_DOLLAR + " ");
		}
		else {
			mDispatcherCmd.executeCommand(cmdString, mCurrentDirectory);
			// The box stays disabled until the handler receives FINISH_TASK.
			disableInputCommand();
		}
		
		mInputCommands.setText("");
		
	}
	
	
	/**
	 * disable control nhập lệnh
	 */
	protected void disableInputCommand() {
		mInputCommands.setEnabled(false);
		// The current type is saved before clearing it so enableInputCommand can restore it. A
		// second disable without an enable in between would save TYPE_NULL.
		mInputType = mInputCommands.getInputType();
		mInputCommands.setInputType(InputType.TYPE_NULL);
	}
	
	
	/**
	 * enable control nhập lệnh
	 */
	protected void enableInputCommand() {
		mInputCommands.setEnabled(true);
		mInputCommands.setInputType(mInputType);
	}

    /**
     * Tạo menu khi người dùng nhấn Options Menu
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown. Ids Menu.FIRST and OPTION_MENU_CLEAR_ID must
		// match onOptionsItemSelected.
		menu.clear();
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,
				R.string.optMenu_menu_changedisplay).setIcon(R.drawable.icon_swiching);
		
		menu.add(Menu.NONE, Def.OPTION_MENU_CLEAR_ID, Menu.NONE,
				R.string.optMenu_menu_clear_console).setIcon(R.drawable.icon_clear);

		return true;
	}

    /**
     * Xử lý khi user chọn menu
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:
			// Works only because mFrameLayout was registered for a context menu in initUI.
			openContextMenu(mFrameLayout);
			break;
			
		case Def.OPTION_MENU_CLEAR_ID:
			clearScreen();
			write(Def.CHAR_DOLLAR + " ");
			break;
		}
		return true;
	}
    

	/**
	 * Khởi tạo UI của màn hình
	 */
	private void initUI() {
		LogUtils.d(TAG, "initUI");
		
		//Lấy handler cho class xử lý DispatcherCommands
		mDispatcherCmd = new DispatcherCommands(mCUIHandler);
		
		mArrCommands = CUIUtils.getArrayCommand();

		//Lấy thông tin màn hình
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.verticalLayout);
		//Tạo View xuất text để thay cho TextView
		mRowOutputView = new OutPutView(this, metrics.heightPixels, Def.CHAR_DOLLAR + " ");
		ll.addView(mRowOutputView);
        
        // Lấy View scrollview console 
		mScrollView = (ScrollViewConsole)findViewById(R.id.consoleScrollView);
        mScrollView.setScrollViewListener(mRowOutputView);

        //Lấy EditText nhập lệnh
        mInputCommands = (EditText)findViewById(R.id.inputBox);
        
        //Lấy Gridview gợi ý lệnh
        mSuggestion = (GridView)findViewById(R.id.sugestion_grid);
        
        //FrameLayout cho menu context 
        mFrameLayout = (FrameLayout) findViewById(R.id.tmpViewForContextMenu);
        
        mSuggestionBorder = (LinearLayout)findViewById(R.id.sugestion_grid_border);
        
        
        //Adapter cho phần gợi ý
		mSuggestionAdapter = new SuggestionAdapter(CUIActivity.this);
		mSuggestion.setAdapter(mSuggestionAdapter);
    	mSuggestion.setCacheColorHint(getResources().getColor(R.color.eden_transparent));
    	mSuggestion.setSelector(R.color.eden_transparent);
    	
    	registerForContextMenu(mFrameLayout);
    	
    	
		//Bắt sự kiện khi nội dung EditText thay đổi
		mInputCommands.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("test1", "onTextChanged : s: " + s + " start : " + start + " before: " + before + " count: " + count);
				// Each edit replaces the adapter contents with the prefix matches. If nothing
				// matches or the text is empty, the grid is hidden.
				if( s != null && s.length() > 0) {
					List<String> list = filterString(s.toString());
					if(list != null && list.size() > 0) {
						visibilitySuggestion(View.VISIBLE);
						mSuggestionAdapter.addItems(list);
						mSuggestionAdapter.notifyDataSetChanged();
					} else {
						visibilitySuggestion(View.GONE);
					}
				} else {
					visibilitySuggestion(View.GONE);
				}
			}

			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtils.d("test1", "beforeTextChanged: s: " + s + " start : " + start + " count: " + count + " after: " + after);
			}

			public void afterTextChanged(Editable s) {
				LogUtils.d("test1", "s : " + s.toString());
			}
		});
		
		//Bắt sự kiện khi người dùng chọn vào gợi ý
		mSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String suggest = (String)mSuggestionAdapter.getItem(arg2);
				
				//Check xem gợi ý có khoảng trắng không, nếu có thì chỉ ẩn đi
				if (!suggest.equals(" ")) {
					mInputCommands.setText(suggest);
					// Puts the cursor after the inserted command.
					mInputCommands.setSelection(mInputCommands.getText().length());
				}
				
				visibilitySuggestion(View.GONE);
			}
		});
		
		//Giả lập nhấn phím Enter để chạy lệnh được nhập
		mInputCommands.setImeOptions(268959744);
		mInputCommands.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
				LogUtils.d(TAG, v.getText().toString());
                // Every editor action runs the command, not only Enter.
                issueCommand();
                return false;
            }
        });
	}
	
	/**
	 * Ẩn/hiện phần gợi ý
	 * @param visibility
	 */
	private void visibilitySuggestion(int visibility) {
		mSuggestion.setVisibility(visibility);
		mSuggestionBorder.setVisibility(visibility);
	}
	
	/**
	 * Trả về list các lệnh có tiền tố là String
	 * @param s
	 * @return List các lệnh có tiền tố là String
	 */
	private List<String> filterString(String s) {
		List<String> ls = new ArrayList<String>();
		
		for (String rs : mArrCommands) {
			// Case-insensitive prefix match that keeps array order, so custom commands come before
			// Linux ones.
			if (rs.toLowerCase().startsWith(s.toLowerCase())) {
				ls.add(rs);
			}
		}
		
		//Hiển thị lên Grid phải là hàng chẵn. Nếu là hàng lẻ thì phải thêm khoảng trắng vào mới hiển thị được.
		//Nếu hàng lẻ mà không thêm khoảng trắng vào thì request focus không được.
		if (ls.size() > 0 && ls.size() % 2 != 0) {
			ls.add(" ");
		}
		
		return ls; 
	}
	
	/**
	 * Xuất nội dung lên màn hình không kèm kí tự ngắt dòng
	 * @param msg nội dung xuất
	 */
	public void write(String msg) {
		mRowOutputView.appendText(msg);
		// Posted so the scroll runs after the appended text has been laid out.
		mScrollView.post(mScrollToBottomAction);
	}
	
	/**
	 * Xuất nội dung lên màn hình có kèm kí tự ngắt dòng
	 * @param msg nội dung
	 */
	public void writeln(String msg) {
		mRowOutputView.appendText(msg);
		mRowOutputView.appendText("\n");
		mScrollView.post(mScrollToBottomAction);
	}
	
	/**
	 * Xuất chuỗi lỗi
	 * @param s nội dung
	 */
	public void printError(String s) {
		writeln(CUIUtils.getString(R.string.error_prefix) + s);
		
	}

	/**
	 * Xóa trắng màn hình, dành cho lệnh clear
	 */
	private void clearScreen() {
		mRowOutputView.clearAllText();
		mScrollView.post(mScrollToTopAction);
	}
	
	/**
	 * Tự động scroll xuống cuối nội dung Console
	 */
	private Runnable mScrollToBottomAction = new Runnable() {
		public void run() {
			// Scrolls only when the content is taller than the visible area.
			if( mRowOutputView.getViewableHeight() > mScrollView.getHeight() )
				mScrollView.scrollTo(0, mRowOutputView.getHeight());
		}
	};
	
	/**
	 * Tự động scroll lên đầu nội dung Console
	 */
	private Runnable mScrollToTopAction = new Runnable() {
		public void run() {
			mScrollView.scrollTo(0, 0);
		}
	};
	
	/**
	 * Kiểm soát các thuộc tính style
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d(TAG, "onConfigurationChanged");
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mRowOutputView.setupLayout(metrics.heightPixels);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Hiển thị nội dung phần gợi ý
	 */
	public class SuggestionAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();
		private Context mContext;

		public SuggestionAdapter(Context context) {
			mContext = context;
		}

		public void clear() {
			this.data.clear();
		}

		public void addItem(final String item) {
			data.add(item);
		}
		
		public void addItems(final List<String> ls) {
			data.clear();
			data.addAll(ls);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// Reuses the recycled TextView when given one. The style is reapplied every time, so
			// reused views look the same.
			if (convertView == null) {
				tv = new TextView(mContext);
			} else {
				tv = (TextView) convertView;
			}
			tv.setText(data.get(position));
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setHeight(50);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			
			return tv;
		}
	}
}

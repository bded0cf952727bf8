/*
 * Gathers shared constants: intent actions, extra keys, menu, dialog, request and result ids, sort
 * and view codes, operation and gesture names, file names and storage paths, plus one helper that
 * reads the external storage root. Each int group is its own number space, and values repeat
 * across groups (DIALOG_DELETE and SCREEN_BOOKMARK are both 2), so an id means something only
 * alongside its group. Literal-initialised static finals are compile-time constants that Java
 * copies into the classes using them, while the storage paths are computed once when Def is first
 * initialised, in declaration order.
 */
package jp.co.velbemex.android.filemanager.data;

import android.os.Environment;
import android.view.Menu;

import java.io.File;

/**
 * Every member is static, so the class is only used through its name.
 */
public class Def {

    /**
     * Package-prefixed action strings; the whole string is the identifier, so any edit changes
     * which action matches.
     */
    public static final String ACTION_SEARCH_DETAIL = "jp.co.velbemex.android.filemanager.SearchResult.DETAIL";
    public static final String ACTION_SEARCH_BASIC  = "jp.co.velbemex.android.filemanager.SearchResult.BASIC";
    public static final String ACTION_START_DEFAULT_BROWSE_FROM_CUI = "jp.co.velbemex.android.filemanager.DefaultBrowser.fromCui";

    public static final String AND_XML_INVALID                       = "54adf65hjuelkl5314783jhfoywlocj";
    /**
     * First block of option-menu ids, 1 through 7 without gaps.
     */
    public static final int OPTION_MENU_CHANGEDISPLAY_ID             = 1;
    public static final int OPTION_MENU_SORT_ID                      = 2;
    public static final int OPTION_MENU_MULTI_SELECT_ID              = 3;
    public static final int OPTION_MENU_SELECT_ALL_ID                = 4;
    public static final int OPTION_MENU_CHANGE_FOLDER_ID             = 5;
    public static final int OPTION_MENU_OTHER_ID                     = 6;
    public static final int OPTION_MENU_CANCEL_ID                    = 7;

    /**
     * Second block starting at 101, kept apart from 1 to 7 above.
     */
    public static final int OPTION_MENU_COPY_ID                      = 101;
    public static final int OPTION_MENU_CUT_ID                       = 102;
    public static final int OPTION_MENU_DELETE_ID                    = 103;
    public static final int OPTION_MENU_PASTE_ID                     = 104;
    public static final int OPTION_MENU_DESELECT_ID                  = 105;
    public static final int OPTION_MENU_BOOKMARK_ID                  = 106;
    public static final int OPTION_MENU_CLEAR_ID                     = 110011;
    public static final int OPTION_MENU_DEFAULT                      = 9009;

    /**
     * Same value as MENU_CHANGE_FOLDER_DEFAULT, which lives in another group.
     */
    public static final int OPTION_MENU_NONE                             = 200;

    public static final int SCREEN_DEFAULT             = 0;
    public static final int SCREEN_SEARCH_RESULT       = 1;
    public static final int SCREEN_BOOKMARK            = 2;
    public static final int SCREEN_RECYCLE_BIN         = 3;

    public static final int ICON_WIDTH_BROWSE_SCREEN   = 60;
    public static final int ICON_HEIGHT_BROWSE_SCREEN  = 60;
    public static final int TEXT_NAME_SIZE_BROWSE_SCREEN = 15;
    public static final int TEXT_SIZE_SIZE_BROWSE_SCREEN = 13;

    /**
     * Char form of SLASH, for char-based calls such as charAt comparisons.
     */
    public final static char DIRSEPCHAR                 = '/';

    /**
     * Each ascending code is even and its descending partner is the next odd number: name 0 and 1,
     * size 2 and 3, date 4 and 5.
     */
    public static final int SORT_NONE                   = -1;
    public static final int SORT_NAME_ASC               = 0;
    public static final int SORT_NAME_DSC               = 1;
    public static final int SORT_SIZE_ASC               = 2;
    public static final int SORT_SIZE_DSC               = 3;
    public static final int SORT_DATE_ASC               = 4;
    public static final int SORT_DATE_DSC               = 5;

    /**
     * SimpleDateFormat pattern: MM is month, mm is minutes, HH is the 24-hour clock.
     */
    public static final String DATE_FORMAT              = "yyyy-MM-dd HH:mm:ss";

    public static final int SHOW_DLG_CONFIRM_FREE_VERSION    = 1001;
    public static final int SHOW_DLG_AGREEMENT               = 1002;

    public static final int FAIL_TASK_RST                    = -1;


    /**
     * Dialog ids run 1 to 8 and then 10 to 14; 9 is not assigned in this group.
     */
    public static final int DIALOG_NEW_FOLDER   = 1;
    public static final int DIALOG_DELETE       = 2;
    public static final int DIALOG_RENAME       = 3;
    public static final int DIALOG_LOGIN        = 4;
    public static final int DIALOG_REPLACE_CONFIRM   = 5;
    public static final int DIALOG_INSTALL_CONFIRM   = 6;
    public static final int DIALOG_SORT_CHOICE   = 7;
    public static final int DIALOG_BASIC_SEARCH  = 8;
    public static final int DIALOG_SEARCH_DETAIL  = 10;
    public static final int DIALOG_EXTRACT_CONFIRM    = 11;
    public static final int DIALOG_RENAME_BOOKMARK    = 12;
    public static final int DIALOG_RECYCLE_BIN_SIZE_SETTING   = 13;
    public static final int DIALOG_RECYCLE_BIN_EMPTY_CONFIRM   = 14;

    public static final int FILE_TYPE_SDCARD = 1;
    public static final int FILE_TYPE_WEB_DAV     = 2;

    public static final int DIALOG_NEW_GES = 101;
    public static final int DIALOG_DELETE_GES = 10110;
    public static final int DIALOG_FLICK = 1212;
    public static final String KEY_SENSITIVITY_SAVED_VALUE = "key_sensitivity_saved_value";
    public static final int REQ_CODE_BOOKMARK = 2;
    public static final int REQ_CODE_RECYCLE_BIN = 3;
    public static final int REQ_CODE_SEARCH = 1;
    public static final int REQ_CODE_BROWSE_FILE_SCRIPT = 100100;
    /**
     * Separate from Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0), so these must not be
     * compared with the framework's values.
     */
    public static final int RESULT_CANCELED = 1;
    public static final int RESULT_OK = 2;
    public static final int RESULT_FAIL = 3;
    public static final int RESULT_SDCARD_ERROR = 4;
    public static final int RESULT_FLICK = 2113;
    public static final int REQUEST_CODE_FLICK = 2114;
    public static final String EXTRA_MODE_VIEW = "MODE_VIEW";
    public static final String FOLDER_TYPE_FILE = ".fe.browser.folder.type";

    /**
     * Eight directions split the circle into 45-degree steps, so each degree constant is its
     * direction number times 45: FLICK_UPER_RIGHT_DIRECTION_NUM 3 gives 135.
     */
    public static final int FLICK_CIRCLE_NUM = 8;
    public static final int FLICK_LEFT_DIRECTION_NUM = 0;
    public static final int FLICK_LEFT_UPER_DIRECTION_NUM = 1;
    public static final int FLICK_UPER_DIRECTION_NUM = 2;
    public static final int FLICK_UPER_RIGHT_DIRECTION_NUM = 3;
    public static final int FLICK_RIGHT_DIRECTION_NUM = 4;
    public static final int FLICK_RIGHT_LOWER_DIRECTION_NUM = 5;
    public static final int FLICK_LOWER_DIRECTION_NUM = 6;
    public static final int FLICK_LOWER_RIGHT_DIRECTION_NUM = 7;
    public static final int FLICK_LEFT_DIRECTION_DEGREE = 0;
    public static final int FLICK_LEFT_UPER_DIRECTION_DEGREE = 45;
    public static final int FLICK_UPER_DIRECTION_DEGREE = 90;
    public static final int FLICK_UPER_RIGHT_DIRECTION_DEGREE = 135;
    public static final int FLICK_RIGHT_DIRECTION_DEGREE = 180;
    public static final int FLICK_RIGHT_LOWER_DIRECTION_DEGREE = 225;
    public static final int FLICK_LOWER_DIRECTION_DEGREE = 270;
    public static final int FLICK_LOWER_RIGHT_DIRECTION_DEGREE = 315;

    public static final int BROWSE_NORMARL = 0;
    public static final int BROWSE_UP = 1;
    public static final int BROWSE_DOWN = 2;
    
    /**
     * Offsets from Menu.FIRST, which is 1, so MENU_ROOT is 1 and MENU_HOME is 15, directly
     * followed by the literals 16 and 17.
     */
    public static final int MENU_ROOT                           = Menu.FIRST + 0;
    public static final int MENU_COPY                           = Menu.FIRST + 1;
    public static final int MENU_CUT                            = Menu.FIRST + 2;
    public static final int MENU_PASTE                          = Menu.FIRST + 3;
    public static final int MENU_DELETE                         = Menu.FIRST + 4;
    public static final int MENU_RENAME                         = Menu.FIRST + 5;
    public static final int MENU_PROPERTY                       = Menu.FIRST + 6;
    public static final int MENU_NEW_FOLDER                     = Menu.FIRST + 7;
    public static final int MENU_ADD_BOOKMARK                   = Menu.FIRST + 8;
    public static final int MENU_VIEW_BOOKMARK                  = Menu.FIRST + 9;
    public static final int MENU_CHANGE_FOLDER                  = Menu.FIRST + 10;
    public static final int MENU_VIEW_RECYCLE_BIN               = Menu.FIRST + 11;
    public static final int MENU_COPY_PATH                      = Menu.FIRST + 12;
    public static final int MENU_SHARE                          = Menu.FIRST + 13;
    public static final int MENU_HOME                           = Menu.FIRST + 14;
    public static final int MENU_SET_ROOT_WD_SERVERR            = 16;
    public static final int MENU_SET_HOME_PATH                  = 17;
    /**
     * Literal ids from 112 to 125, not declared in numeric order: 115 and 114 appear last, and 121
     * is not assigned.
     */
    public static final int MENU_LIST_DISPLAYING                = 112;
    public static final int MENU_ICON_DISPLAYING                = 113;
    public static final int MENU_CREATE_NEW_FOLDER              = 116;
    public static final int MENU_SEARCH_NAME                    = 117;
    public static final int MENU_SEARCH_DETAIL                  = 118;
    public static final int MENU_APP_SETTING                    = 119;
    public static final int MENU_CHANGE_THUMB_STRUCTURE         = 120;
    public static final int MENU_CHANGE_THUMB_STRUCTURE_LEFT    = 122;
    public static final int MENU_CHANGE_THUMB_STRUCTURE_RIGHT   = 123;
    public static final int MENU_APP_INFORMATION                = 124;
    public static final int MENU_HELP                           = 125;
    public static final int MENU_THUMB_MODE                     = 115;
    public static final int MENU_CUI_MODE                       = 114;
    public static final int MENU_BROWSE_SCREEN_MODE             = 1040;
    
    /**
     * Not ordinal plus one of EModeView: VIEW_KIND_LIST is 3 but EModeView.LIST has ordinal 0, so
     * converting between the two needs an explicit mapping.
     */
    public static final int VIEW_KIND_THUMB_LEFT                = 1;
    public static final int VIEW_KIND_THUMB_RIGHT               = 2;
    public static final int VIEW_KIND_LIST                      = 3;
    public static final int VIEW_KIND_GRID                      = 4;
    public static final int VIEW_KIND_SMALL_LIST                = 5;
    public static final int VIEW_KIND_CUI                       = 6;
    
    /**
     * Folder-change ids 200 to 203; the bookmark and recycle-bin groups below start at 300 and
     * 400.
     */
    public static final int MENU_CHANGE_FOLDER_DEFAULT          = 200;
    public static final int MENU_CHANGE_FOLDER_MUSIC            = 201;
    public static final int MENU_CHANGE_FOLDER_MOVIE            = 202;
    public static final int MENU_CHANGE_FOLDER_PICTURE          = 203;
    
    public static final int MENU_BOOKMARK_DELETE                = 300;
    public static final int MENU_BOOKMARK_RENAME                = 301;
    
	public static final int MENU_RECYCLEBIN_DELETE              = 400;
    public static final int MENU_RECYCLEBIN_RESTORE             = 401;
    public static final int MENU_RECYCLEBIN_EMPTY               = 402;
	
	public static final String TAG_WEBDAV  = "[Webdav_Function]";
	
	/**
	 * Not final, so any class may reassign these and every later reader sees the new value;
	 * DEFAULT_ROOT_WEBDAV holds the same text as OLD_SDCARD_PATH but is a separate field.
	 */
	public static String DEFAULT_ROOT_WEBDAV = "/sdcard";
	public static String DEFAULT_PORT_WEBDAV = "9800";
	public static String DEFAULT_USER_WEBDAV = "admin";
	public static String DEFAULT_PASS_WEBDAV = "admin";
    
    public static final String WD_ACC_FOLDER_KEY = "WD_ACC_FOLDER";
    public static final String WD_ACC_PORT_KEY   = "WD_ACC_PORT";
    public static final String WD_ACC_USER_KEY   = "WD_ACC_USER";
    public static final String WD_ACC_PASS_KEY   = "WD_ACC_PASS";
    
    /**
     * Twenty operation names; ARR_OP_ below indexes seventeen of them, with no index for open,
     * cancel or result.
     */
    public static final String OPERATION_OPEN            = "open";
    public static final String OPERATION_COPY            = "copy";
    public static final String OPERATION_CUT             = "cut";
    public static final String OPERATION_DELETE          = "delete";
    public static final String OPERATION_PASTE           = "paste";
    public static final String OPERATION_RENAME          = "rename";
    public static final String OPERATION_PROPERTY        = "property";
    public static final String OPERATION_NEW_FOLDER      = "new_folder";
    public static final String OPERATION_ADD_BOOKMARK    = "add_bookmark";
    public static final String OPERATION_VIEW_BOOKMARK   = "view_bookmark";
    public static final String OPERATION_CANCEL          = "cancel";
    public static final String OPERATION_COPY_PATH       = "copy_path";
    public static final String OPERATION_SHARE           = "share";
    public static final String OPERATION_RECYCLE_BIN     = "recycle_bin";
    public static final String OPERATION_HOME            = "home";
    
    
    public static final String OPERATION_SELECT_BOTTOM_FILE= "select_bottom_file";
    public static final String OPERATION_SELECT_TOP_FILE= "select_top_file";
    public static final String OPERATION_SORT= "sort";
    public static final String OPERATION_BACK_TWO= "back_two";
    public static final String OPERATION_RESULT          = "result";
    
    
    /**
     * Indices run 0 to 16 without gaps, so an array indexed by them needs 17 slots.
     */
    public static final int ARR_OP_COPY = 0;
    public static final int ARR_OP_CUT = 1;
    public static final int ARR_OP_DELETE = 2;
    public static final int ARR_OP_BACK_TWO = 3;
    public static final int ARR_OP_NEW_FOLDER = 4;
    public static final int ARR_OP_HOME = 5;
    public static final int ARR_OP_PASTE = 6;
    public static final int ARR_OP_PROPERTY = 7;
    public static final int ARR_OP_RENAME = 8;
    public static final int ARR_OP_SORT = 9;
    public static final int ARR_OP_SELECT_BOTTOM_FILE = 10;
    public static final int ARR_OP_SELECT_TOP_FILE = 11;
    public static final int ARR_OP_COPY_PATH = 12;
    public static final int ARR_OP_SHARE = 13;
    public static final int ARR_OP_ADD_BOOKMARK = 14;
    public static final int ARR_OP_VIEW_BOOKMARK = 15;
    public static final int ARR_OP_RECYCLE_BIN = 16;

    /**
     * Sixteen gesture names; dropping the "gesture_" prefix does not always give the OPERATION_
     * string, since "backtwo", "select_topfile" and "select_bottomfile" lack underscores that
     * "back_two", "select_top_file" and "select_bottom_file" have.
     */
    public static final String GESTURE_SORT                = "gesture_sort";
    public static final String GESTURE_COPY                = "gesture_copy";
    public static final String GESTURE_CUT                 = "gesture_cut";
    public static final String GESTURE_PASTE               = "gesture_paste";
    public static final String GESTURE_DELETE              = "gesture_delete";
    public static final String GESTURE_BACK                = "gesture_back";
    public static final String GESTURE_FORWARD             = "gesture_forward";
    public static final String GESTURE_NEW_FOLDER          = "gesture_new_folder";
    public static final String GESTURE_HOME                = "gesture_home";
    public static final String GESTURE_PROPERTY            = "gesture_property";
    public static final String GESTURE_BACKTWO             = "gesture_backtwo";
    public static final String GESTURE_SELECT_TOPFILE      = "gesture_select_topfile";
    public static final String GESTURE_SELECT_BOTTOMFILE   = "gesture_select_bottomfile";
    public static final String GESTURE_SHARE               = "gesture_share";
    public static final String GESTURE_ADD_BOOKMARK        = "gesture_add_bookmark";
    public static final String GESTURE_VIEW_BOOKMARK       = "gesture_view_bookmark";
    
    public static final int MAX_NAME_LENGTH                = 254;

    /**
     * A bare line feed, not the platform line separator property.
     */
    public static final String NEWLINE              = "\n";
    public static final String SPACE              = " ";
    public static final String KEY_HOME_PATH_SETTING    = "KEY_HOME_PATH_SETTING";
    
    public static final String KEY_THUMB_VIEW_KIND    = "thumb_view_kind";
    public static final String KEY_VIEW_KIND          = "view_kind";
    
    /**
     * Names starting with a dot, which Unix-style listings treat as hidden.
     */
    public static final String BOOKMARK_FILE_NAME = ".bookmark.xml";
    public static final String GESTURE_FILE_NAME = ".gesture_file";
    
    public static final String RECYCLE_BIN_FOLDER_NAME = ".recyclebin";
    public static final String RECYCLE_BIN_FILE_NAME = ".recyclebin.xml";
    
    public static final int RECYCLE_BIN_DEFAULT_SIZE_VALUE = 100;
    public static final int RECYCLE_BIN_DEFAULT_SIZE_UNIT = 1;
    
    public static final String KEY_RECYCLE_BIN_SIZE_SAVED_VALUE = "recycle_bin_size_saved_value";
    public static final String KEY_RECYCLE_BIN_SIZE_UNIT_SAVED_VALUE = "recycle_bin_size_unit_saved_value";
    
    public static final String KEY_RECYCLE_BIN_CHECK_SIZE = "recycle_setting_at_size";
    public static final String KEY_RECYCLE_BIN_CHECK_PERIOD = "recycle_setting_at_period";
    public static final String KEY_RECYCLE_BIN_PERIOD_VALUE = "recycle_setting_period";
    public static final String KEY_RECYCLE_BIN_LAST_TIME_EMPTY = "recycle_bin_last_time_empty";
    
    /**
     * Fixed literal, unlike getSdcardPath(), which asks the platform; OLD_PATH_FE_STORE_DATA is
     * built from it.
     */
    public final static String OLD_SDCARD_PATH             = "/sdcard";
    
    // EXTRA
    public static final String EXTRA_SEARCH_FOLDER         = "search_folder";
    public static final String EXTRA_SEARCH_KEY_WORD       = "search_key_word";
    public static final String EXTRA_SEARCH_MATCH_CASE     = "search_match_case";
    public static final String EXTRA_SEARCH_SUB            = "search_sub";
    public static final String EXTRA_SEARCH_MIME_TYPE      = "search_mime_type";
    
    public static final String EXTRA_COPY_ITEMS            = "copy_item";
    public static final String EXTRA_MOVE_ITEMS            = "move_item";
    public static final String EXTRA_BROWSER_TO            = "browser_to";

    public static final String EXTRA_FILE_TYPE             = "file_type";
    public static final String EXTRA_GO_HOME               = "go_home";
    public static final String EXTRA_SCRIPT_FILE           = "script_file";

    // EXTRA VALUES
    public static final String PATH_ROOT                   = "/";
    public static final String SLASH                       = "/";
    /**
     * Not final and a single non-ASCII character, so the source file encoding determines the
     * compiled value and any code may reassign it.
     */
    public static String DOT                               = "・";
    
    /**
     * Includes a trailing space after the colon.
     */
    public static final String COLON                       = ": ";
    
    public static final String FE_FOLDER                   = ".FE";
    /**
     * Evaluated once at class initialisation; if the storage root is "/storage/emulated/0", this
     * is "/storage/emulated/0/.FE", and it does not follow later changes of that root.
     */
    public static final String PATH_FE_STORE_DATA          = getSdcardPath() +  File.separator + FE_FOLDER;
    
    public static final String OLD_PATH_FE_STORE_DATA      = OLD_SDCARD_PATH +  File.separator + FE_FOLDER;
    
    public static final String FE_GESTURE_FOLDER           = ".gestures";
    
    /**
     * Must stay declared after PATH_FE_STORE_DATA, which is not a compile-time constant, so a
     * forward reference would not compile.
     */
    public static final String PATH_GESTURE_STORE          = PATH_FE_STORE_DATA + File.separator + FE_GESTURE_FOLDER;
    
    /**
     * Built by the same expression as PATH_FE_STORE_DATA, calling getSdcardPath() a second time
     * during initialisation.
     */
    public static final String FE_FOLDER_PATH             = getSdcardPath() +  File.separator + FE_FOLDER;
    /**
     * With File.separator as "/", this is FE_FOLDER_PATH + "/.recyclebin".
     */
    public static final String RECYCLE_BIN_FOLDER             = FE_FOLDER_PATH + File.separator + RECYCLE_BIN_FOLDER_NAME;
    
    public static final String COMMAND_SH                  = "sh";
    public static final String COMMAND_NOT_FOUND           = "Command not found";
    
    public static final int LIMIT_OUT_OF_MEMORY               = 6000;
    
    /**
     * Not final, so any class may reassign it.
     */
    public static String CHAR_DOLLAR = "$";
    
    /**
     * Queries the platform on every call, unlike the path fields above, which captured the result
     * once.
     */
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}

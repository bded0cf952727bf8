package jp.co.velbemex.android.filemanager.cui;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

public class CUIUtils {
	
	/**
	 * Set from CUIActivity.onCreate. getString and the command-list helpers throw
	 * NullPointerException if called before it is set.
	 */
	private static Application mAppInst;
	
	private CUIUtils() {
	}
	
	public static void setAppInst(Application appInst) {
		mAppInst = appInst;
	}
	
	public static Application getAppInst() {
		return mAppInst;
	}
	
	/**
	 * Lấy thông tin từ resource dựa trên resId cung cấp
	 * @param resId
	 * @return
	 */
	public static String getString(int resId) {
		return mAppInst.getString(resId);
	}
	
	/**
	 * Convert String sang Int
	 * Nếu String không thể chuyển qua Int thì trả về 0
	 * @param integerString Chuỗi số
	 * @return Số người dùng cung cấp
	 */
	public static int parseInt(String integerString) {
		// Returns 0 for null, non-numeric or out-of-range text, so a failure cannot be told apart
		// from a real "0". parseLong behaves the same way.
		int value = 0;
		try {
			value = Integer.parseInt(integerString);
		} catch (Exception e) {
		}
		
		return value;
	}
	
	/**
	 * Convert String sang Long
	 * Nếu String k thể chuyển được qua Long thì trả về 0
	 * @param longString Chuỗi số
	 * @return Long
	 */
	public static long parseLong(String longString) {
		long value = 0;
		try {
			value = Long.parseLong(longString);
		} catch (Exception e) {
		}
		
		return value;
	}
	
	
	/**
	 * Loại bỏ các kí tự trắng bắt đầu và cuối của chuỗi
	 * Bao gồm khoảng trắng ( ' ' ) tab ( '\t' ) xuống dòng( '\n' ) hay xuống dòng return ( '\r' )
	 */
    public static String trimString(String str)
    {
    	if( str == null ) return null;
        int i = str.length() - 1;
        int start = 0;
        // Strips only \r, \n, space and tab from both ends, e.g. " ls -l\n" gives "ls -l". Input
        // made only of those characters gives "".
        for( start = 0; start <= i && (str.charAt(start) == '\r' || str.charAt(start) == '\n' || str.charAt(start) == ' ' || str.charAt(start) == '\t'); start++);
        for( ; start <= i && (str.charAt(i) == '\r' || str.charAt(i) == '\n' || str.charAt(i) == ' ' || str.charAt(i) == '\t'); i--);
        if( start <= i )
        {
            return str.substring(start, i + 1);
        } else
        {
            return "";
        }
    }
    
    /**
     * Loại bỏ các kí tự nào đó đứng trước hoặc đứng sau chuỗi
     * @parameter str chuỗi
     * @parameter exp1 kí tự loại bỏ
     * @parameter exp2 kí tự loại bỏ
     * Ví dụ: chuỗi "   abc   ": trimString(str, ' ', ' '); -> "abc";
     * 		trimString(str, 'a', 'a');	-> "   abc   "
     * 		trimString(str, 'c', 'c');	-> "   abc   "  
     */
    public static String trimString(String str, char exp1, char exp2) {
    	if( str == null ) return null;
        int i = str.length() - 1;
        int start = 0;
        // Removes leading and trailing characters equal to either exp1 or exp2, e.g. "xxabx" with
        // 'x','x' gives "ab".
        for( start = 0; start <= i && (str.charAt(start) == exp1 || str.charAt(start) == exp2); start++);
        for( ; start <= i && (str.charAt(i) == exp1 || str.charAt(i) == exp2); i--);
        if( start <= i )
        {
            return str.substring(start, i + 1);
        } else
        {
            return "";
        }
    }
    
    /**
     * Chuỗi y NULL hoặc Empty
     */
    public static boolean isNullOrEmpty(String str)
    {
        return str == null || str.length() == 0;
    }
	
    /*
     * Lấy danh sách câu lệnh Linux
     */
	public static List<String> getListLinuxCommands() {
		List<String> listLinuxCommands = new ArrayList<String>();
		Collections.addAll(listLinuxCommands, mAppInst.getResources()
				.getStringArray(R.array.linux_commands));
		
		return listLinuxCommands;
	}
	
	/*
     * Lấy danh sách câu lệnh tùy biến
     */
	public static List<String> getListCustomCommands() {
		List<String> listCustomCommands = new ArrayList<String>();
		Collections.addAll(listCustomCommands, mAppInst.getResources()
				.getStringArray(R.array.custom_commands));
		
		return listCustomCommands;
	}
	
	/**
	 * Kiểm tra kiểu lệnh (Linux hay Tùy biến)
	 * @param commandString
	 * @return ECommandTypes
	 */
	public static ECommandTypes checkCommandType(String commandString) {
		// Reloads both resource arrays on every call and requires an exact, case-sensitive match.
		// A name in both lists counts as LINUX.
		if( getListLinuxCommands().contains(commandString) ) {
			return ECommandTypes.LINUX;
		}
		else {
			if( getListCustomCommands().contains(commandString) ){
				return ECommandTypes.CUSTOM;
			}
			else {
				return ECommandTypes.INVALID;
			}
		}
	}
	
	/**
	 * Kiểm tra kiểu lệnh tùy biến
	 * @param commandString
	 * @return
	 */
	public static ECustomizeCommandNames checkCustomCommandName(String commandString) {
		// Case-sensitive; "CD" gives invalid.
		if( commandString.equals("cd") ) {
			return ECustomizeCommandNames.cd;
		}
		else if( commandString.equals("exit") ) {
			return ECustomizeCommandNames.exit;
		}
		else if( commandString.equals("clear") ) {
			return ECustomizeCommandNames.clear;
		}
		else if( commandString.equals("pwd") ) {
			return ECustomizeCommandNames.pwd;
		}
		else {
			return ECustomizeCommandNames.invalid;
		}
	}
	
	/**
	 * Tạo mảng string chứa các lệnh custom và lệnh Linux
	 * @return Mảng string chứa các lệnh custom và lệnh Linux
	 */
	public static String[] getArrayCommand() {
		String[] customCmds = mAppInst.getResources().getStringArray(
				R.array.custom_commands);
		String[] linuxCmds = mAppInst.getResources().getStringArray(
				R.array.linux_commands);

		// Tạo mảng gốm lệnh custom và lệnh linux
		String[] array = new String[customCmds.length + linuxCmds.length];
		System.arraycopy(customCmds, 0, array, 0, customCmds.length);
		System.arraycopy(linuxCmds, 0, array, customCmds.length, linuxCmds.length);

		return array;
	}
	
	/**
	 * Lấy tên tập tin từ đường dẫn truyền vào
	 * @param absolutePath
	 * @return Tên tập tin trích từ tên đường dẫn
	 */
	public static String getNameFromPath(String absolutePath) {
		// Null input or a path with no "/" gives a single space.
		String name = " ";
		if (absolutePath != null) {
			int index = absolutePath.lastIndexOf("/");
			if(index != -1) {
				// "/a/b" gives "b", but a trailing slash returns "/" itself, e.g. "/a/" gives "/".
				if(index != (absolutePath.length() - 1))
					name = absolutePath.substring(index + 1);
				else
					name = absolutePath.substring(index);
			}
		}
		
		return name;
	}
	
	/**
	 * Trích câu lệnh và danh sách tham số từ chuỗi lệnh người dùng cung cấp
	 * @param commandString Câu lệnh
	 * @return mảng String chứa 2 thành phần là câu lệnh và tham số được trích từ chuỗi người dùng cung cấp
	 * nếu có lỗi trả về null
	 */
	public static String[] splitNameAndArgsCmd(String commandString) {
		String[] returnNameAndArgumentsCmd = new String[2];
		try {
			// Splits on single spaces. The name is the text before the first space, and the
			// arguments are everything after it with spacing kept, e.g. "cp  a b" gives "cp" and "
			// a b". With no space, the arguments are null.
			String[] tmpArr = commandString.split(" ");
			if (tmpArr != null) {
				if (tmpArr.length > 0) {
					returnNameAndArgumentsCmd[0] = tmpArr[0];
					if (tmpArr.length > 1) {
						returnNameAndArgumentsCmd[1] = commandString.substring(commandString.indexOf(" ") + 1);
					} else {
						returnNameAndArgumentsCmd[1] = null;
					}
				} else {
					// Reached for an all-space string like "  ", which split turns into an empty
					// array.
					returnNameAndArgumentsCmd = null;
				}
			}
		} catch (Exception e) {
			// Also covers null input, whose NullPointerException lands here.
			returnNameAndArgumentsCmd = null;
		}

		return returnNameAndArgumentsCmd;
	}
	
	/**
	 * Kiểm tra giá trị truyền vào có phải là số không
	 * @param commandString
	 * @return true nếu là số, false nếu không phải là số
	 */
	public static boolean isNumber(String commandString) {
		boolean b = false;
		try {
			// Limited to the int range, so "3000000000" returns false.
			Integer.parseInt(commandString);
			b = true;
		}
		catch(Exception e) {
			b = false;
		}
		return b;
	}
	
	// enum quy định 3 loại kích cỡ cho console
	public enum ConsoleFontSize {
		UNKNOWN(-1),
		BIG(20),
		MEDIUM(18),
		SMALL(14);
		
		private final int size;
		
		ConsoleFontSize(int size) {
			this.size = size;
		}
		
		public int v() {
			return size;
		}
		
		/**
		 * Any size not listed, e.g. 16, maps to UNKNOWN (-1).
		 */
		public static ConsoleFontSize toFontSize(int size) {
			for (ConsoleFontSize f : values()) {
				if (f.v() == size) {
					return f;
				}
			}
			
			return UNKNOWN;
		}
	}
}

/*
 * Because ordinals are sent, CLEAR arrives as 4, and reordering the constants changes the numbers
 * every receiver sees.
 */
package jp.co.velbemex.android.filemanager.data;

/**
 * Console message kinds, sent as Message.what by ordinal().
 */
public enum ECUIMsgType {

	UPDATE_STRING_COMMAND,
	UPDATE_STRING_RESULT,
	UPDATE_STRING_CURRENT_PATH,
	FINISH_TASK,
	CLEAR,
	EXIT,
}

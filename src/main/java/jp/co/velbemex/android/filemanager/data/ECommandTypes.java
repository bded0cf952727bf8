/*
 * Three kinds; INVALID marks input that is in neither command list.
 */
package jp.co.velbemex.android.filemanager.data;

/**
 * Console command kinds: a process from linux_commands, a built-in from custom_commands, or neither.
 */
public enum ECommandTypes {

	LINUX,
	CUSTOM,
	INVALID,
}

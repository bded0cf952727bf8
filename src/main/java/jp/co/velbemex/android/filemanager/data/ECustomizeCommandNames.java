/*
 * The constant names are the typed words, so renaming one changes the command.
 */
package jp.co.velbemex.android.filemanager.data;

/**
 * Built-in console commands, named as typed.
 */
public enum ECustomizeCommandNames {

	cd,
	pwd,
	exit,
	clear,
	invalid,
}

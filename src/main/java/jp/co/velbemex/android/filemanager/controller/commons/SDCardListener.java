/*
 * Callbacks that SDCardUtil's receivers invoke when external storage is mounted or ejected.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

public interface SDCardListener {

    void onSDCardMounted();

    void onSDCardUnMounted();
}

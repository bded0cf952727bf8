/*
 * Holds one parsed command line: the text as typed, the leading command name, the rest as argument
 * text, the command category and, for custom commands, which built-in it is.
 * DispatcherCommands.getCmdInfo builds it and the task classes only read it through the getters,
 * and no method here changes it after construction.
 */
package jp.co.velbemex.android.filemanager.cui;

import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

/**
 * 
 * @class       CmdInfo
 * @brief       Command Info.
 */
public class CmdInfo {
    ///原始の文字列
    private String mCmdOrgString = "";
    // コマンド名
    private String mCmdName = "";
    // 引数
    private String mCmdArgs = "";
    // カスタムコマンドの場合、CustomCommandName
    private ECustomizeCommandNames mCustomCmdName = ECustomizeCommandNames.cd;
    // コマンドの種類
    private ECommandTypes mCmdType = ECommandTypes.INVALID;

    /**
     * @brief       constructor
     */
    public CmdInfo(String orgString, String cmdName, String cmdArgs, ECommandTypes cmdType, ECustomizeCommandNames customCmdName) {
        mCmdName = cmdName;
        mCmdArgs = cmdArgs;
        mCmdType = cmdType;
        mCmdOrgString = orgString;
        mCustomCmdName = customCmdName;
    }
    /**
     * @brief       getCmdName
     */
    public String getCmdName() {
        return mCmdName;
    }
    /**
     * @brief       getCmdOrgString
     */
    public String getCmdOrgString() {
        return mCmdOrgString;
    }
    /**
     * @brief       getCmdArgs
     */
    public String getCmdArgs() {
        return mCmdArgs;
    }
    /**
     * @brief       getCmdType
     */
    public ECommandTypes getCmdType() {
        return mCmdType;
    }
    /**
     * @brief       getECommandName
     */
    public ECustomizeCommandNames getECommandName() {
        // For commands that are not CUSTOM this still holds cd, the placeholder that getCmdInfo
        // passes in, so callers must check getCmdType first.
        return mCustomCmdName;
    }
}

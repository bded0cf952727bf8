/*
 * Turns a typed command line into a CmdInfo and starts the matching background task, keeping the
 * latest task so the UI can poll or cancel it. Linux-type commands go to LinuxExecCommands and
 * custom built-ins to CustomExecCommands. Invalid commands start no task. Instead the caller's
 * thread posts the same three messages a task would: the echoed command, an error line and
 * FINISH_TASK. All output reaches the UI as Handler messages whose what field is an ECUIMsgType
 * ordinal.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;
import android.os.Message;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

/**
 * 
 * @class       DispatcherCommands
 * @brief       Parse command and dispatch it to corresponding command class.
 */
public class DispatcherCommands {
    protected final String TAG = "DispatcherCommands";
    
    private Handler mHandler;
    private ExecCommandTask mCurrentTask;
    
    /**
     * @brief       constructor
     */
    public DispatcherCommands(Handler uiHandler) {
        mHandler = uiHandler;
    }

    /**
     * @brief       executeCommand
     */
    public void executeCommand(String cmdString, BaseFile currentDirectory) {
        // get command information
        CmdInfo cmdInfo = getCmdInfo(cmdString);
        // Each call replaces mCurrentTask, so isRunningTask and cancelRunningTask refer only to
        // the most recent task.
        switch (cmdInfo.getCmdType()) {
            case LINUX:
                mCurrentTask = new LinuxExecCommands(mHandler, currentDirectory);
                // An AsyncTask can be executed only once, which is why each command gets a new
                // task object.
                mCurrentTask.execute(cmdInfo);
                break;
            case CUSTOM:
                mCurrentTask = new CustomExecCommands(mHandler, currentDirectory);
                mCurrentTask.execute(cmdInfo);
                break;
            case INVALID:
                sendBackInvalidMessage(cmdInfo, currentDirectory);
                break;
        }
    }
    /**
     * @brief       sendBackInvalidMessage
     */
    private void sendBackInvalidMessage(CmdInfo cmdInfo, BaseFile currentDirectory) {
        if (cmdInfo == null) {
            return;
        }
        if (cmdInfo.getCmdType() != ECommandTypes.INVALID) {
            return;
        }
        String errString = "";
        // Send original command first
        sendBackMessage(cmdInfo.getCmdOrgString(), ECUIMsgType.UPDATE_STRING_COMMAND);
        // Send error string
        errString = cmdInfo.getCmdName();
        errString += ": ";
        errString += CUIUtils.getString(R.string.msg_command_not_found);
        errString += "\n";
        sendBackMessage(errString, ECUIMsgType.UPDATE_STRING_RESULT);
        // Send finish message
        errString = String.valueOf(Def.CHAR_DOLLAR);
        errString += " ";
        sendBackMessage(errString, ECUIMsgType.FINISH_TASK);
    }
    /**
     * @brief       getCmdInfo
     */
    public CmdInfo getCmdInfo(String cmd) {
        // Returns null unless splitNameAndArgsCmd yields at least two parts. The name alone
        // decides the type, and the custom name is looked up only for CUSTOM. Null parts become
        // empty strings, and the untouched input is kept as the original string.
        CmdInfo ret = null;
        String[] tmpArr = CUIUtils.splitNameAndArgsCmd(cmd);
        if (tmpArr != null && tmpArr.length > 1) {
            String name = "";
            String args = "";
            ECommandTypes cmdType = ECommandTypes.INVALID;
            ECustomizeCommandNames cmdName = ECustomizeCommandNames.cd;
            if (tmpArr[0] != null) {
                name = tmpArr[0];
                cmdType = CUIUtils.checkCommandType(name);
                if (cmdType == ECommandTypes.CUSTOM) {
                    cmdName = CUIUtils.checkCustomCommandName(name);
                }
            }
            if (tmpArr[1] != null) {
                args = tmpArr[1];
            }
                
            ret = new CmdInfo(cmd, name, args, cmdType, cmdName);
        }
        return ret;
    }
    /**
     * @brief       sendBackMessage
     */
    protected void sendBackMessage(String text, ECUIMsgType msgType) {
        // The receiving handler decodes what through the same enum order, so reordering
        // ECUIMsgType changes every message code.
        Message msg = mHandler.obtainMessage(msgType.ordinal());
        msg.obj = text;
        msg.sendToTarget();
    }
    /**
     * @brief       isRunningTask
     */
    public boolean isRunningTask() {
        return mCurrentTask != null ? mCurrentTask.isRunning() : false;
    }
    /**
     * @brief       cancelRunningTask
     */
    public void cancelRunningTask() {
        if (mCurrentTask != null) {
            // Clearing the flag first stops LinuxExecCommands' read loop at the next line and ends
            // its process. cancel(true) also interrupts the worker thread.
            mCurrentTask.setIsRunning(false);
            mCurrentTask.cancel(true);
        }
    }
}

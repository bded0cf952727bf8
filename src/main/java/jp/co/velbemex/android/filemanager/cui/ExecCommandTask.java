/*
 * Common AsyncTask base for shell commands. doInBackground takes the single CmdInfo, echoes its
 * original text, runs the subclass's doExec and then sends FINISH_TASK, all as Handler messages
 * handled on the UI side. mIsRunning stays true across that sequence; DispatcherCommands polls it
 * and clears it on cancel. Subclass constructors set mCurrentHandler and mCurrentDirectory before
 * execute is called.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;

/**
 * 
 * @class       ExecCommandTask
 * @brief       the superclass of LinuxExecCommands and CustomExecCommands
 */
public abstract class ExecCommandTask extends AsyncTask<CmdInfo, Integer, Integer> {
    
    /** メッセージの送信先 */
    protected Handler mCurrentHandler = null;
    protected CmdInfo mCmdInfo = null;
    protected boolean mIsRunning = false;
    protected BaseFile mCurrentDirectory;
    
    @Override
    protected Integer doInBackground(CmdInfo... params) {
        mIsRunning = true;
        mCmdInfo = params[0];
        
        // Send original command first
        sendBackMessage(mCmdInfo.getCmdOrgString(), ECUIMsgType.UPDATE_STRING_COMMAND);
        
        doExec();
        
        // Send finish message
        sendBackMessage(" ", ECUIMsgType.FINISH_TASK);
        
        // inform task has finished
        mIsRunning = false;
        
        // Called directly, so subclass cleanup such as destroying a process also runs after a
        // normal finish.
        onCancelled();
        
        return 1;
    }
    
    @Override 
    protected void onPostExecute(Integer result) {
    }

    /**
     * @brief       doExec
     */
    protected abstract void doExec();
    /**
     * @brief       sendBackMessage
     */
    protected void sendBackMessage(String text, ECUIMsgType msgType) {
        Message msg = mCurrentHandler.obtainMessage(msgType.ordinal());
        msg.obj = text;
        msg.sendToTarget();
    }
    /**
     * @brief       isRunning
     */
    public boolean isRunning() {
        return mIsRunning;
    }
    /**
     * @brief       setIsRunning
     */
    public void setIsRunning(boolean isRunning) {
        this.mIsRunning = isRunning;
    }
}

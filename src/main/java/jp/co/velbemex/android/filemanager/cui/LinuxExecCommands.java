/*
 * Runs an external program in the current directory on the task's worker thread and streams its
 * output to the UI line by line. doExec first rejects kill with a non-numeric argument. It then
 * starts the process from parseArgs' array, or from the raw string when parsing failed. Stdout is
 * read here while stderr is pumped into a buffer on a second thread and sent afterwards. getData
 * stops once mIsRunning is cleared, and both setIsRunning(false) and onCancelled destroy the
 * process.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.StreamPumper;

/**
 * 
 * @class       LinuxExecCommands
 * @brief       Execute Linux command.
 */
public class LinuxExecCommands extends ExecCommandTask {
    private final String TAG = "LinuxExecCommands";
    
    private Process mProcess = null;
    
    /**
     * @brief       constructor
     */
    public LinuxExecCommands(Handler handler, BaseFile currentDirectory) {
        mCurrentHandler = handler;
        mCurrentDirectory = currentDirectory;
    }
    
    @Override
    protected void doExec() {
        String errString = "";
        try {
            // Only a non-empty, non-numeric argument is refused: "kill abc" reports an error,
            // while "kill 123" and a bare "kill" run normally.
            if (mCmdInfo.getCmdName().equals("kill")
                    && !mCmdInfo.getCmdArgs().trim().equals("")
                    && !CUIUtils.isNumber(mCmdInfo.getCmdArgs().trim())) {
                errString = mCmdInfo.getCmdArgs();
                errString += ": ";
                errString += CUIUtils.getString(R.string.cui_msg_error_invalid_argument_kill);
                errString += "\n";
                sendBackMessage(errString, ECUIMsgType.UPDATE_STRING_RESULT);
            } else {
                String[] args = parseArgs(mCmdInfo.getCmdOrgString());
                if (args != null) {
                    // A null environment makes the child inherit this process's environment.
                    mProcess = Runtime.getRuntime().exec(
                            args, null, (File) mCurrentDirectory.getFile());
                } else {
                    // This form splits on whitespace only, so quoted arguments are not kept
                    // together.
                    mProcess = Runtime.getRuntime().exec(
                            mCmdInfo.getCmdOrgString(), null, (File) mCurrentDirectory.getFile());
                }
                
                // stderr is gathered on its own thread while stdout is read, so a full error pipe
                // cannot stall the child. Its lines are sent after the normal output rather than
                // interleaved.
                ByteArrayOutputStream errData = new ByteArrayOutputStream();
                Thread errReader = new Thread(new StreamPumper(mProcess.getErrorStream(), errData));
                errReader.start();
                getData(mProcess.getInputStream());
                errReader.join();
                getData(new ByteArrayInputStream(errData.toByteArray()));
            }
        } catch (InterruptedException e) {
            // A cancel interrupts the wait for stderr; the output then simply ends.
        } catch (Exception e) {
            // Any failure, including a program that cannot be started, is reported as "command not
            // found".
            LogUtils.e(TAG, e.toString());
            errString = mCmdInfo.getCmdName();
            errString += ": ";
            errString += CUIUtils.getString(R.string.msg_command_not_found);
            errString += "\n";
            sendBackMessage(errString, ECUIMsgType.UPDATE_STRING_RESULT);
        }
    }
    
    /**
     * toStrings returns the executable followed by its arguments. Each element is passed through
     * CUIUtils.trimString with both quote characters. Any exception yields null, which selects the
     * raw-string exec.
     */
    private String[] parseArgs(String cmd) {
        String[] ret = null;
        try {
            CommandLine commandLine = CommandLine.parse(cmd);
            String[] tmp = commandLine.toStrings();
            ret = new String[tmp.length];
            for (int i=0; i < tmp.length; i++) {
                ret[i] = CUIUtils.trimString(tmp[i], '"', '\'');
            }
        } catch(Exception e) {
            ret = null;
        }
        return ret;
    }
    
    protected void getData(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line = "";
        // readLine runs before the flag is tested, so a line read after a cancel is dropped.
        // Otherwise reading ends at end of stream.
        while ((line = br.readLine()) != null && mIsRunning) {
            line += "\n";
            sendBackMessage(line, ECUIMsgType.UPDATE_STRING_RESULT);
        }
    }
    
    @Override
    public void setIsRunning(boolean isRunning) {
        super.setIsRunning(isRunning);
        // A cancel ends the child at once, so the reads blocked on its output return.
        if (!isRunning && mProcess != null) {
            mProcess.destroy();
        }
    }
    
    @Override
    protected void onCancelled() {
        // Also reached from doInBackground after a normal run, where it destroys a process that
        // has usually already exited.
        if (mProcess != null) {
            mProcess.destroy();
        }
        super.onCancelled();
    }
}

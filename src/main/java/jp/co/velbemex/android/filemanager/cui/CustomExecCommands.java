/*
 * Runs the shell's built-in commands cd, pwd, exit and clear on the task's worker thread and
 * reports back through the handler as typed messages. doExec picks the action by the custom
 * command name. For cd, parseCmdArgs and filterQuotes reduce the text to one argument, changeDir
 * checks the target, and cdFolder swaps mCurrentDirectory and stores the directory just left in
 * the static CUIActivity.mNextPath, which "cd -" reads later. getResultantPath and getResolvedPath
 * turn a typed path into an absolute one without ".", ".." or repeated slashes.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

import org.apache.commons.exec.CommandLine;

public class CustomExecCommands extends ExecCommandTask {
    protected final String TAG = "CustomExecCommands";
    
    public CustomExecCommands(Handler handler, BaseFile currentDirectory) {
        mCurrentHandler = handler;
        mCurrentDirectory = currentDirectory;
    }
    
    @Override
    protected void doExec() {
        String output = "";
        switch (mCmdInfo.getECommandName()) {
            case cd:
                // The original string is parsed rather than mCmdArgs, so that quoting is honoured.
                // The result is null unless there is exactly one argument, so both a bare "cd" and
                // "cd a b" end in the error branch.
                String cmdArgs = parseCmdArgs(mCmdInfo.getCmdOrgString());
                if (cmdArgs != null){
                    changeDir(cmdArgs);
                } else {
                    output = CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd, mCmdInfo.getCmdArgs());
                    output += "\n";
                    sendBackMessage(output, ECUIMsgType.UPDATE_STRING_RESULT);
                }
                break;
            case pwd:
                try {
                    output = mCurrentDirectory.getAbsolutePath();
                    // For a symlinked directory, pwd prints the canonical target instead of the
                    // absolute path. A failure here is only logged, and nothing is printed.
                    if (mCurrentDirectory.isSymlink()) {
                        output = mCurrentDirectory.getCanonicalPath();
                    }
                    output += "\n";
                    sendBackMessage(output, ECUIMsgType.UPDATE_STRING_RESULT);
                } catch (Exception e) {
                    LogUtils.e(TAG, e.toString());
                }
                break;
            case exit:
                sendBackMessage(" ", ECUIMsgType.EXIT);
                break;
            case clear:
                sendBackMessage(" ", ECUIMsgType.CLEAR);
                break;
            default:
                break;
        }
    }
    
    public void changeDir(String dir) {
        BaseFile f;
        String errStr = "";
        // "-" goes to the stored previous directory without checking it. cdFolder then stores the
        // one being left, so repeated "cd -" toggles between two directories.
        if (dir.equals("-")) {
            String toPath = CUIActivity.mNextPath;
            sendBackMessage(toPath + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            cdFolder(toPath);
        } else {
            // A relative argument is joined to the current path, so /sdcard with "a/../b" gives
            // /sdcard/a/../b. The checks below run on that raw path, and only a successful target
            // is normalised, here to /sdcard/b.
            f = mCurrentDirectory.getFile(getResultantPath(mCurrentDirectory, dir));
            if (!f.exists()) {
                errStr = CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd, dir);
                errStr += "\n";
                sendBackMessage(errStr, ECUIMsgType.UPDATE_STRING_RESULT);
            } else if (!f.isDirectory()) {
                errStr = CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd, dir);
                errStr += "\n";
                sendBackMessage(errStr, ECUIMsgType.UPDATE_STRING_RESULT);
            } else if (!f.canRead()) {
                errStr = CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd, dir);
                errStr += "\n";
                sendBackMessage(errStr, ECUIMsgType.UPDATE_STRING_RESULT);
            } else {
                cdFolder(getResolvedPath(f.getAbsolutePath()));
            }
        }
    }
    
    /**
     * The old path must be read before mCurrentDirectory is replaced, otherwise mNextPath would
     * hold the new directory instead of the one being left.
     */
    protected void cdFolder(String toPath) {
        String nextPath = mCurrentDirectory.getAbsolutePath();
        mCurrentDirectory = mCurrentDirectory.getFile(toPath);
        CUIActivity.mNextPath = nextPath;
        sendBackMessage(mCurrentDirectory.getAbsolutePath(), ECUIMsgType.UPDATE_STRING_CURRENT_PATH);
    }
    
    /**
     * Any exception from commons-exec parsing is logged at debug level and yields null, which the
     * caller reports as a failed cd.
     */
    private String parseCmdArgs(String cmd) {
        String ret = null;
        try {
            CommandLine commandLine = CommandLine.parse(cmd);
            String[] args = commandLine.getArguments();
            if (args != null && args.length == 1) {
                ret = args[0];
                ret = filterQuotes(ret);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return ret;
    }
    
    /**
     * Strips runs of CR, LF, space, tab and both quote characters from each end independently, so
     * mismatched quotes also go. For example, "my dir' gives my dir: start becomes 1 and end
     * becomes 6. Inner quotes are kept. An empty input, or one made only of these characters,
     * gives null.
     */
    public String filterQuotes(String s) {
        if (s == null) {
            return null;
        }
        int start, end;
        start = 0;
        end = s.length() - 1;

        char c;
        for (; start <= end; start++) {
            c = s.charAt(start);
            if (c == '\r' || c == '\n' || c == ' ' || c == '\t' || c == '"' || c == '\'') {
            } else {
                break;
            }
        }
        for (; start <= end; end--) {
            c = s.charAt(end);
            if (c == '\r' || c == '\n' || c == ' ' || c == '\t' || c == '"' || c == '\'') {
            } else {
                break;
            }
        }
        if (start <= end) {
            s = s.substring(start, end + 1);
        } else {
            s = null;
        }
        return s;
    }
    
    /**
     * @brief (static)build the path of the given path relative to the base dir
     */
    public static String getResultantPath(final BaseFile base,
            final String path) {
        String result;
        // An argument that starts with "/" is used as is. Otherwise a slash is inserted only when
        // needed, so base "/" and "tmp" give "/tmp".
        if (path.startsWith("/")) {
            result = path;
        } else {
            result = base.getAbsolutePath();
            if (!result.endsWith("/")) {
                result += "/";
            }
            result += path;
        }
        return result;
    }
    
    private enum DirType {
        NONE, CURDIR, PARENTDIR
    };

    /**
     * True when the character at index is "." and it is either last or followed by "/". The caller
     * must keep index inside the builder.
     */
    private static boolean checkDotSlash(StringBuilder path, int index) {
        boolean ret = false;
        if (path.charAt(index) == '.') {
            if (index + 1 >= path.length()) {
                ret = true;
            } else {
                if (path.charAt(index + 1) == '/') {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Null and relative paths are returned unchanged. The loop stops at each slash and edits the
     * segment after it in place. After every deletion it steps i back, so the same slash is
     * examined again against the shortened text.
     */
    public static String getResolvedPath(final String orgPath) {
        String result = orgPath;
        if (orgPath == null) {
            return result;
        }
        if (!orgPath.startsWith("/")) {
            return result;
        }
        StringBuilder sb = new StringBuilder(orgPath);
        DirType dt;
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '/') {
                // A trailing slash is dropped, except when the whole path is "/".
                if (i + 1 >= sb.length()) {
                    if (i != 0) {
                        sb.deleteCharAt(i);
                    }
                    break;
                }
                // index of the element following the slash
                int next = i + 1;
                if (sb.charAt(next) == '/') {
                    sb.deleteCharAt(next);
                    i--;
                    continue;
                }

                dt = DirType.NONE;
                if (checkDotSlash(sb, next)) {
                    dt = DirType.CURDIR;
                } else {
                    if (sb.charAt(next) == '.') {
                        if (checkDotSlash(sb, next + 1)) {
                            dt = DirType.PARENTDIR;
                        }
                    }
                }
                if (dt == DirType.CURDIR) {
                    int end = next + 2;
                    if (end > sb.length()) {
                        end = sb.length();
                    }
                    sb.delete(next, end);
                    i--;
                    continue;
                }
                if (dt == DirType.PARENTDIR) {
                    // Removes "../" or a final "..", then the segment before it. For "/a/b/../c"
                    // at i=4, deleting "../" gives "/a/b/c". lastIndexOf finds the slash at 2,
                    // deleting "b/" gives "/a/c", and i=1 resumes the loop at that slash.
                    int end = next + 3;
                    if (end > sb.length()) {
                        end = sb.length();
                    }
                    sb.delete(next, end);
                    // When ".." follows the root directly there is no earlier segment, so only
                    // ".." is removed and "/.." becomes "/".
                    if (next - 2 > 0) {
                        int pos = sb.lastIndexOf("/", next - 2);
                        sb.delete(pos + 1, next);
                        i = pos - 1;
                    } else {
                        i--;
                    }
                    continue;
                }
            }
        }
        result = sb.toString();
        return result;
    }
}

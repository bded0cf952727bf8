/*
 * Output sink with separate calls for a line, raw text and an error.
 */
package jp.co.velbemex.android.filemanager.cui;

public interface StdOut {

    public void writeln(String s);
    public void write(String s);
    public void printError(String s);

}

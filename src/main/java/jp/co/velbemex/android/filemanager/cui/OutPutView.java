/*
 * Renders console output as monospaced white-on-black text lines. appendText merges new text into
 * the last stored line, splits it at line feeds and at the measured pixel width, and keeps at most
 * QUEUEMAX lines. onMeasure reports a height covering every line, and onViewScroll stores the
 * scroll offset that onDraw uses to pick the first line to draw. setFontSize divides SCREENHEIGHT
 * by the line height, so SCREENHEIGHT must be set first, as setupLayout does.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.ListIterator;

public class OutPutView extends ImageView implements ScrollViewConsole.ScrollViewListener {

    protected final String TAG = OutPutView.class.getSimpleName();

    private static final int QUEUEMAX           = 2048;
    private static final int DRAWYOFFSET        = 16;
    private static final String NEWLINE         = "\n";

    private static final int FGCOLOR            = Color.WHITE;
    private static final int BGCOLOR            = Color.BLACK;

    private Paint textPaint;
    /**
     * One already-wrapped display line per entry; the last entry is the open line that the next
     * appendText continues.
     */
    private LinkedList<String> textBufferList;
    private StringBuilder appendStringBuffer;

    private int TEXTSIZE                        = 18;

    private int LINEHEIGHT;

    private int SCREENHEIGHT;
    /**
     * Vertical scroll offset in pixels, as last reported by onViewScroll; onDraw divides it by
     * LINEHEIGHT to find the first line.
     */
    private int curViewYPos;

    // number of lines that fit on the screen
    private int lineLimitInView;

    /**
     * The list starts with prompt as its only line, so the first appendText continues that line.
     */
    public OutPutView(Context context, int screenHeight, String prompt) {
        super(context);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.MONOSPACE);
        textPaint.setColor(FGCOLOR);

        this.textBufferList = new LinkedList<String>();
        this.textBufferList.add(prompt);
        appendStringBuffer = new StringBuilder(512);
        setupLayout(screenHeight);
        curViewYPos = 0;
    }

    protected void setupLayout(int screenHeight) {
        this.SCREENHEIGHT = screenHeight;
        setFontSize(TEXTSIZE);
    }

    public void appendText(String s) {
        int startPos = 0;
        int linefeedPos = -1;
        int textLength = 0;
        // Before the first layout the width is 0, which would wrap every line to nothing; the
        // display width stands in until then.
        float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;

        // continue the last (unfinished) line with the new text
        appendStringBuffer.delete(0, appendStringBuffer.length());
        if (textBufferList.size() > 0) {
            appendStringBuffer.append(textBufferList.get(textBufferList.size() - 1));
            textBufferList.remove(textBufferList.size() - 1);
        }
        appendStringBuffer.append(s);
        startPos = 0;
        // Each pass stores one display line and moves startPos past it, and past the line feed too
        // if the line ended there. Example: last line "$ " plus "ls\nabc" gives "$ ls\nabc"; the
        // first pass stores "$ ls" and moves to 5, the second stores "abc" and stops at 8.
        while (startPos < appendStringBuffer.length()) {
            linefeedPos = appendStringBuffer.indexOf(NEWLINE, startPos);
            if (linefeedPos != -1) {
                textLength = textPaint.breakText(appendStringBuffer, startPos, linefeedPos, true, width, null);
                // line is wrapped before the line feed is reached
                if (textLength < linefeedPos - startPos) {
                    // Clearing linefeedPos stops startPos from skipping a character, so the text
                    // still before the feed is handled by the next pass.
                    linefeedPos = -1;
                }
            } else {
                textLength = textPaint.breakText(appendStringBuffer, startPos, appendStringBuffer.length(), true, width, null);
            }
            textBufferList.add(appendStringBuffer.substring(startPos, startPos + textLength));
            startPos += textLength + (linefeedPos != -1 ? 1 : 0);
            // Text ending in a line feed leaves an empty last line, so the next append starts a
            // fresh line instead of extending this one.
            if (linefeedPos != -1 && startPos == appendStringBuffer.length()) {
                textBufferList.add("");
            }
        }

        // Drops the oldest lines until QUEUEMAX remain; 2050 lines lose the first 2.
        if (textBufferList.size() > QUEUEMAX) {
            int i = textBufferList.size() - QUEUEMAX;
            for (int j=0;j<i;j++) {
                textBufferList.remove(0);
            }
        }

        // Line count sets the measured height, so layout must rerun as well as the redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Removes the prompt line too, so the next appendText starts from an empty list.
     */
    public void clearAllText() {
        int i = textBufferList.size();
        for (int j=0;j<i;j++) {
            textBufferList.remove(0);
        }

        requestLayout();
        invalidate();
    }

    public int getViewableHeight() {
        // Content height below the scroll position: 100 lines of 20 px scrolled by 500 gives 16 +
        // 2000 - 500 = 1516.
        return DRAWYOFFSET + textBufferList.size() * LINEHEIGHT - curViewYPos;
    }

    public int getFontSize() {
        return (int)(textPaint.getTextSize());
    }

    public void setFontSize(int size) {

        boolean isValidSize = false;
        
        for (CUIUtils.ConsoleFontSize f : CUIUtils.ConsoleFontSize.values()) {
            if (size == f.v()) {
                isValidSize = true;
                break;
            }
        }

        // Any size that matches no ConsoleFontSize value becomes SMALL.
        if (!isValidSize) {
            size = CUIUtils.ConsoleFontSize.SMALL.v();
        }
        
        TEXTSIZE = size;
        textPaint.setTextSize(TEXTSIZE);
        // Size 18 gives a line height of 20, and an 800-pixel screen then fits 40 lines.
        LINEHEIGHT = TEXTSIZE + 2;

        lineLimitInView = (SCREENHEIGHT / LINEHEIGHT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BGCOLOR);

        String s;
        float posY = DRAWYOFFSET;
        int startLine;
        int drawLineCount = 0;

        startLine = curViewYPos / LINEHEIGHT;
        // An empty list makes the limit -1, which the next check raises to 0, so the iterator just
        // has nothing to return.
        if (startLine >= textBufferList.size()) {
            startLine = textBufferList.size() - 1;
        }
        if (startLine < 0) {
            startLine = 0;
        }

        posY += LINEHEIGHT * startLine;
        ListIterator<String> itr = textBufferList.listIterator(startLine);
        while (itr.hasNext()) {
            s = itr.next();
            canvas.drawText(s, 0, posY, textPaint);

            posY += LINEHEIGHT;
            drawLineCount++;
            // The count is checked after drawing, so up to lineLimitInView + 1 lines are drawn.
            if (drawLineCount > lineLimitInView) {
                break;
            }
        }
    }

    @Override
    public void onViewScroll(int x, int y, int oldx, int oldy) {
        curViewYPos = y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int textPreferredWidth = 0;
        int dim = 0;

        // Never reports fewer than lineLimitInView lines of height, even when the list is nearly
        // empty.
        if (textBufferList.size() < lineLimitInView) {
            dim = lineLimitInView;
        } else {
            dim = textBufferList.size();    
        }

        // getDefaultSize uses the spec size under AT_MOST or EXACTLY, and this preferred height
        // only under UNSPECIFIED.
        height = getDefaultSize (dim * LINEHEIGHT, heightMeasureSpec);
        int width = getDefaultSize(textPreferredWidth, widthMeasureSpec);

        this.setMeasuredDimension(width, height);
    } 


}

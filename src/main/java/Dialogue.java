/*
 * Shows text in a box page by page with a typewriter effect. setText splits the text into lines
 * and pages. Each update call in state 0 reveals the current line one character further, line by
 * line, until state 1 shows the whole page with a bobbing continue marker. handleKey skips the
 * typing or turns the page, and sets finished after the last page. paint follows the same state
 * and draws nothing once finished or while visible is false. setText must come first, because the
 * other methods index lines with pageIndex * linesPerPage + lineIndex.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Dialogue {
    private static char[] lineBreaks = new char[]{'\r', '\n'};
    /**
     * Built once in the static block as the two-character break sequence; wrapLines ends a line
     * just after it.
     */
    private static String lineSeparator;
    private int originX;
    private int originY;
    /**
     * 0 while the page is being typed out, 1 once the whole page is shown and waiting for a key.
     */
    private int state=0;
    private String text=null;
    private String[] lines=null;
    private int textWidth=0;
    private int boxHeight=0;
    private int linesPerPage=0;
    public int lineCount=0;
    private int pageCount=0;
    private int lineSpacing=0;
    private int lineHeight=0;
    private int pageIndex=0;
    private int lineIndex=0;
    private int charIndex=0;
    public boolean finished;
    boolean visible = false;
    private BitmapFont font;
    private boolean customFont;
    /**
     * Counts from 0 to blinkPeriod * 10 - 1, which is 0 to 39 for the default period; paint uses
     * its value modulo 4 to make the marker bob.
     */
    private int blinkTick = 0;
    private int blinkPeriod = 4;

    static {
        lineSeparator = new String(lineBreaks);
    }

    public Dialogue(boolean useCustomFont) {
        this.customFont = false;



        if (this.customFont) {
            this.font = new BitmapFont();
            this.font.load("load_chartable1.tbl", "/load_font3.png", 16, 10);
            this.font.markDirty(0xFF00FFFF);
        }
    }
    public final void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void setText(String text, int textWidth, int boxHeight, int charWidth, int lineSpacing) {
        this.finished = false;
        this.text = text;
        this.textWidth = textWidth;
        this.boxHeight = boxHeight;
        this.lineSpacing = lineSpacing;
        this.lineHeight = this.lineSpacing;
        // lineSpacing must be non-zero. The box holds this many whole lines, so a 60-pixel box
        // with 20-pixel spacing holds 3.
        this.linesPerPage = this.boxHeight / this.lineHeight;
        if (this.linesPerPage > 0 && this.text != null)
        {
            if (this.customFont)
            {
                this.lines = wrapLines(this.text, this.font,this.textWidth);
            }
            else
            {
            	this.lines = GameCanvas.splitText(this.text, '|', this.textWidth);
            }
        }
        if (this.lines != null)
        {
            // Ceiling division: 7 lines at 3 per page give 2 full pages plus 1 for the remainder,
            // so pageCount is 3.
            this.pageCount = this.lines.length / this.linesPerPage;
            this.pageCount = this.pageCount + (this.lines.length % this.linesPerPage > 0 ? (1) : (0));
        }
        // lines must be non-null here. If this call did not recompute it, it keeps the value from
        // an earlier call.
        if (this.lines.length > this.linesPerPage)
        {
            // The number of rows on the current page, clamped to the lines left from the current
            // pageIndex onward.
            this.lineCount = Math.min(this.linesPerPage, this.lines.length - this.pageIndex * this.linesPerPage);
        }
        else
        {
            this.lineCount = Math.min(this.linesPerPage, this.lines.length);
            // Text that fits on one page shrinks linesPerPage to its real line count. For example,
            // 2 lines in a 3-line box set both lineCount and linesPerPage to 2, which keeps the
            // page indexing consistent.
            this.linesPerPage = this.lineCount;
        }
    }

    public final void update()
    {
        if (this.linesPerPage <= 0)
        {
            return;
        }
        if (this.lines == null)
        {
            return;
        }
        switch (this.state)
        {
            case 0:
            {
                // Each update reveals one more character. For "abc", charIndex goes 0, 1, 2; on
                // reaching length - 1 it returns to 0 and the next line starts. After the page's
                // last line, the state becomes 1.
                if (this.charIndex < this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].length() - 1)
                {
                    this.charIndex++;
                }
                else if (this.charIndex == (this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].length() - 1))
                {
                    this.charIndex = 0;
                    if (this.lineIndex < (this.lineCount - 1))
                    {
                        this.lineIndex++;
                    }
                    else if (this.lineIndex == (this.lineCount - 1))
                    {
                        this.state = 1;
                    }
                }
                break;
            }
            case 1:
            {
                this.blinkTick++;
                if (this.blinkTick > this.blinkPeriod * 10 - 1)
                {
                    this.blinkTick = 0;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public final void paint(Graphics g)
    {
        int i;
        if (!this.visible)
        {
            return;
        }
        if (this.linesPerPage <= 0)
        {
            return;
        }
        if (this.finished)
        {
            return;
        }
        switch (this.state)
        {
            case 0:
            {
                i = 0;
                // Lines above the current one are drawn in full; the current one shows only its
                // first charIndex characters.
                while (i <= this.lineIndex)
                {
                    if (i == this.lineIndex)
                    {
                        String typedPart = this.lines[this.pageIndex * this.linesPerPage + this.lineIndex].substring(0, this.charIndex);
                        if (this.customFont)
                        {
                            this.font.drawText(g, typedPart, this.originX, this.originY + this.lineHeight * i, 0);
                        }
                        else
                        {
                            g.setColor(252633056);
                            drawOutlined(g, typedPart, this.originX, this.originY + this.lineHeight * i, Graphics.TOP|Graphics.LEFT);
                        }
                    }
                    else if (this.customFont)
                    {
                        this.font.drawText(g, this.lines[this.pageIndex * this.linesPerPage + i], this.originX, this.originY + this.lineHeight * i, 0);
                    }
                    else
                    {
                        g.setColor(252633056);
                        drawOutlined(g, this.lines[this.pageIndex * this.linesPerPage + i], this.originX, this.originY + this.lineHeight * i, Graphics.TOP|Graphics.LEFT);
                    }
                    i += 1;
                }
                break;
            }
            case 1:
            {
                if (this.customFont)
                {
                    i = 0;
                    while (i < this.lineCount)
                    {
                        this.font.drawText(g, this.lines[this.pageIndex * this.linesPerPage + i], this.originX, this.originY + this.lineHeight * i, 0);
                        i += 1;
                    }
                    break;
                }
                i = 0;
                while (i < this.lineCount)
                {
                    g.setColor(0);
                    drawOutlined(g, this.lines[this.pageIndex * this.linesPerPage + i], this.originX, this.originY + this.lineHeight * i, Graphics.TOP|Graphics.LEFT);
                    // The marker sits at the right edge of the text area, just below the page's
                    // last line, and shifts down by blinkTick % 4 pixels as the counter runs.
                    GameCanvas.drawImage(GameCanvas.instance.sayImage2, this.originX + this.textWidth, this.originY + this.lineHeight * this.lineCount - this.lineSpacing + 4 + this.blinkTick % 4 + 6, 0);
                    i += 1;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    public final void handleKey(int key)
    {
        if (this.linesPerPage <= 0)
        {
            return;
        }
        switch (this.state)
        {
            case 0:
            {
                // A key press while typing shows the whole page at once instead of waiting for the
                // remaining updates.
                this.state = 1;
                break;
            }
            case 1:
            {
            	if(pageCount!=0)
            	{
	                this.pageIndex++;
	                if (this.pageIndex < this.pageCount)
	                {
	                    this.lineIndex = 0;
	                    this.charIndex = 0;
	                    // The next page may be partial: with 7 lines at 3 per page, pageIndex 2
	                    // gets min(3, 7 - 6) = 1 line.
	                    this.lineCount = Math.min(this.linesPerPage, this.lines.length - this.pageIndex * this.linesPerPage);
	                    this.state = 0;
	                }
            	}
                // Past the last page the dialogue is finished and paint stops drawing. With no
                // lines, pageCount is 0, so the first key in state 1 finishes it.
                if (this.pageIndex >= this.pageCount)
                {
                    this.charIndex = 0;
                    this.finished = true;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private static String[] wrapLines(String text, BitmapFont fontSet, int maxWidth)
    {
        if (text == null)
        {
            return null;
        }
        int i = 0;
        Vector vector = new Vector();
        while (i < text.length())
        {
            // Each pass takes the longest remaining prefix that fits maxWidth. If that prefix
            // contains "\r\n", it is cut to end just after the break, so explicit breaks start a
            // new line; only the two-character sequence is recognised.
            String wrapped = fitLine(text, fontSet, maxWidth, i, text.length());
            int len = wrapped.length();
            if (-1 != wrapped.indexOf(lineSeparator))
            {
                len = wrapped.indexOf(lineSeparator) + lineSeparator.length();
            }
            // The cursor advances by the untrimmed length, separator included, while the stored
            // line is trimmed of surrounding whitespace and the break characters.
            String line = text.substring(i, i + len).trim();
            vector.addElement(line);
            i += len;
        }
        String[] array = new String[vector.size()];
        i = 0;
        while (i < array.length)
        {
            array[i] = (String)vector.elementAt(i);
            i += 1;
        }
        vector.removeAllElements();
        return array;
    }

    // Binary search for the longest part of text from start that fits into width.
    private static String fitLine(String text, BitmapFont fontSet, int width, int start, int end)
    {
        if (end <= start)
        {
            return null;
        }
        // When the rest of the text fits, it is returned whole without searching.
        if (fontSet.measureWidth(text.substring(start, end)) <= width)
        {
            return text.substring(start, end);
        }
        int i = start;
        int j = end - 1;
        int mid = 0;
        int widthWithoutMid = 0;
        int widthWithMid = 0;
        while (i <= j)
        {
            mid = (i + j) / 2;
            widthWithoutMid = fontSet.measureWidth(text.substring(start, mid));
            widthWithMid = fontSet.measureWidth(text.substring(start, mid + 1));
            // The search succeeds at a cut where the prefix up to mid fits and one more character
            // does not. With 16-pixel full-width characters and width 50: mid 4 is too wide, mid 1
            // and mid 2 still leave room, and mid 3 gives 48 and 64, so three characters are
            // returned.
            if ((widthWithoutMid <= width) && (widthWithMid > width))
            {
                return text.substring(start, mid);
            }
            // A prefix that fills the width exactly is taken with mid included.
            if (widthWithMid == width)
            {
                return text.substring(start, mid + 1);
            }
            if (widthWithMid < width)
            {
                i = mid + 1;
                continue;
            }
            j = mid - 1;
        }
        return null;
    }
    
	/**
	 * Draws the text in black one pixel left, up, right and down, then in white on top. The result
	 * is white text with a one-pixel black outline, and every copy is anchored at the top-left.
	 */
	private static void drawOutlined(Graphics g, String text, int x, int y, int anchor)
	{
	    g.setColor(0);
	    g.drawString(text, x - 1, y, Graphics.TOP|Graphics.LEFT);
	    g.drawString(text, x, y - 1, Graphics.TOP|Graphics.LEFT);
	    g.drawString(text, x + 1, y, Graphics.TOP|Graphics.LEFT);
	    g.drawString(text, x, y + 1, Graphics.TOP|Graphics.LEFT);
	    g.setColor(0xffffffff);
	    g.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
	}

  }

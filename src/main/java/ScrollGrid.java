/*
 * Lays out a scrollable level-select grid of 3 by 3 buttons. topRow is the first item row shown,
 * cursor is a position 0 to 8 within the visible page, and the selected level is cursor + topRow *
 * columns. paint draws the visible buttons, choosing images and numbers from
 * TextRenderer.levelCleared, and onKey moves the cursor, scrolling one row when it leaves the
 * page. setItemCount must come before initLayout, which derives the visible count and the scroll
 * limit from it and builds the number sprites that paint uses.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollGrid {
    private int width;
    private int height;

    private int itemCount;

    private int columns;
    private int rows;
    private int cellHeight;
    private int cellWidth;

    private int topRow;
    private int cursor;

    private int visibleCount;
    private int maxScroll;

    private Sprite normalLabel;
    private Sprite hoverLabel;
    private Sprite selectedLabel;

    public ScrollGrid(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
    public final void initLayout(int originX, int originY, int areaWidth, int areaHeight) {
        rows = 3;
        columns = 3;
        cellHeight = 54;
        cellWidth = 58;
        // At most one page of 9 items is visible; with fewer levels, all of them are shown.
        if(9 > itemCount) {
            visibleCount = this.itemCount;
        }
        else {
            visibleCount = 9;
        }
        // Counts three items per row: 24 items give 7, and any result of 0 or less is raised to 1.
        maxScroll = this.itemCount / 3 - 1;
        if(maxScroll <= 0) {
            maxScroll = 1;
        }
        this.normalLabel = new Sprite(TextRenderer.numberImages[0], 10, 12);
        this.hoverLabel = new Sprite(TextRenderer.numberImages[1], 10, 12);
        this.selectedLabel = new Sprite(TextRenderer.numberImages[2], 10, 12);
    }

    public final void paint(Graphics g,int xPos, int yPos) {
        g.setClip(0, 0, width, height);
        int col = 0;
        int row = 0;
        int start = topRow * columns;
        int overflow = 0;
        // The last page may be partial: with 25 items and topRow 6, start is 18, and 18 + 9
        // exceeds 25 by 2, so items 18 to 24 are drawn.
        if (start + visibleCount > itemCount) {
            overflow = visibleCount + start - itemCount;
        }
        int index = start;
        while (index < visibleCount + start - overflow)
        {
            //第8、15、23关使用特殊的按钮图片
            if (index != 7 && index != 14 && index != 22)
            {
                if (TextRenderer.levelCleared[index])
                {
                    g.drawImage(TextRenderer.buttonImages[1], xPos + col * cellWidth, yPos + row * cellHeight, 0);
                    g.setClip(xPos, yPos, rows * cellWidth, columns * cellHeight);
                    // leadingTrueCount gives the last index of the leading run of cleared levels.
                    // Unless every level is cleared, that button is overdrawn with
                    // buttonImages[2], with its y made relative to the page by subtracting topRow
                    // rows; the clip keeps it inside the grid when that row is scrolled away.
                    if (leadingTrueCount(TextRenderer.levelCleared) != (TextRenderer.levelCleared.length - 1))
                    {
                    	g.drawImage(TextRenderer.buttonImages[2], xPos + leadingTrueCount(TextRenderer.levelCleared) % columns * cellWidth, yPos + leadingTrueCount(TextRenderer.levelCleared) / columns * cellHeight - topRow * cellHeight, 0);
                    }
                    g.setClip(0, 0, width, height);
                    // Centres the number on the button. The shift binds looser than the minus, so
                    // the offset is (button width - 10) / 2 for one digit, 20 for a 50-pixel
                    // button, less half a label cell for each further digit.
                    GameUtil.drawNumber(g, index + 1, xPos + col * cellWidth + (TextRenderer.buttonImages[1].getWidth() - 10 >> 1) - ((String.valueOf(index + 1).length() - 1) * hoverLabel.cellWidth >> 1), yPos + (TextRenderer.buttonImages[1].getHeight() - 12 >> 1) + row * cellHeight, hoverLabel);
                    // The highlighted number is drawn only while its row, counted from topRow,
                    // lies above the grid's bottom edge.
                    if ((leadingTrueCount(TextRenderer.levelCleared) != (TextRenderer.levelCleared.length - 1)) && (yPos + (TextRenderer.buttonImages[1].getHeight() - 12 >> 1) + (leadingTrueCount(TextRenderer.levelCleared) / columns - topRow) * cellHeight) < (yPos + rows * cellHeight))
                    {
                        GameUtil.drawNumber(g, leadingTrueCount(TextRenderer.levelCleared) + 1, xPos + leadingTrueCount(TextRenderer.levelCleared) % columns * cellWidth + (TextRenderer.buttonImages[1].getWidth() - 10 >> 1) - ((String.valueOf(leadingTrueCount(TextRenderer.levelCleared) + 1).length() - 1) * normalLabel.cellWidth >> 1), yPos + (TextRenderer.buttonImages[1].getHeight() - 12 >> 1) + (leadingTrueCount(TextRenderer.levelCleared) / columns - topRow) * cellHeight, normalLabel);
                    }
                }
                else
                {
                	g.drawImage(TextRenderer.buttonImages[3], xPos + col * cellWidth, yPos + row * cellHeight, 0);
                }
            }
            else if (TextRenderer.levelCleared[index])
            {
            	// A cleared special level uses buttonImages[5] with the selected digits drawn 3
            	// pixels higher; an uncleared one gets buttonImages[4] and no number.
            	g.drawImage(TextRenderer.buttonImages[5], xPos + col * cellWidth, yPos + row * cellHeight, 0);
                GameUtil.drawNumber(g, index + 1, xPos + col * cellWidth + (TextRenderer.buttonImages[1].getWidth() - 10 >> 1) - ((String.valueOf(index + 1).length() - 1) * normalLabel.cellWidth >> 1), yPos + (TextRenderer.buttonImages[1].getHeight() - 12 >> 1) + row * cellHeight - 3, selectedLabel);
            }
            else
            {
            	g.drawImage(TextRenderer.buttonImages[4], xPos + col * cellWidth, yPos + row * cellHeight, 0);
            }
            // The position moves left to right, wraps to the next row after the last column, and
            // wraps back to the top row after the last row.
            if (col > columns - 2)
            {
                col = 0;
                if (row < rows - 1)
                {
                    row++;
                }
                else
                {
                    row = 0;
                }
            }
            else
            {
                col++;
            }
            index++;
        }
        g.setColor(736362);
    }

    //返回开头连续为true的最后一个下标，没有则返回-1
    private static int leadingTrueCount(boolean[] flags)
    {
        // For flags true, true, false this returns 1; with 24 flags all true it returns 23, which
        // paint reads as every level cleared.
        int count = 0;
        int i = 0;
        while (i < flags.length)
        {
            
            if (flags[i])
            {
                count = count + 1;
                i++;
                continue;
            }
            count = count - 1;
            return count;
        }
        count = count - 1;
        return count;
    }

    public final int getMaxScroll(){
    	return maxScroll;
    }
    
    public final int getColumns()
    {
        return columns;
    }

    public final int getCellHeight()
    {
        return cellHeight;
    }

    public final int getCellWidth()
    {
        return cellWidth;
    }

    public final int getCursor()
    {
        return cursor;
    }


    public final int getTopRow()
    {
        return topRow;
    }
    
    public final int getAbsoluteIndex()
    {
        // For example, cursor 4 with topRow 2 selects item 10.
        return cursor + topRow * columns;
    }

    public final void onKey(int type) {
        switch (type) {
            case -5:
                // Fire only prints the selected index.
                System.out.println((cursor + topRow * columns) + "=====");
                break;
            case 52:
            case -3://左方向键
                // Left from the page's first cell scrolls up one row and puts the cursor on the
                // top row's last cell, so cursor 0 at topRow 2 (item 6) becomes cursor 2 at topRow
                // 1 (item 5). At topRow 0 nothing moves.
                if (cursor % (rows * columns) == 0) {//是否在本页首格
                    if (topRow != 0) {
                        cursor = columns - 1;
                    }
                    topRow--;
                    if (topRow < 0) {
                        topRow = 0;
                        return;
                    }else {
                        return;
                    }
                }
                if (cursor > 0) {
                    cursor--;
                }
                return;
            case 56:
            case -2://下方向键
                // Down from the bottom row scrolls if items remain below, then pulls the cursor
                // back onto the last item if the new row is short. With 25 items, topRow 5 and
                // cursor 8 (item 23) become topRow 6 and cursor 8 - 2 = 6 (item 24).
                if (cursor + columns >= rows * columns){
                    if (topRow * columns < itemCount - visibleCount) {
                        topRow++;
                        if (cursor + topRow * columns >= itemCount){
                            cursor = cursor - Math.abs(cursor + topRow * columns - itemCount + 1);
                        }
                    } else{
                        return;
                    }
                }else{
                    // Moving down past the end lands on the last item: with 25 items, topRow 6 and
                    // cursor 4 (item 22), the cursor becomes 4 + 3 - 1 = 6, which is item 24.
                    if (cursor + columns + topRow * columns >= itemCount){
                        cursor = cursor + Math.abs(cursor + topRow * columns - itemCount) - 1;
                    }else{
                        cursor = cursor + columns;
                    }
                }
                return;
            case 50:
            case -1://上方向键
                // From the top row, up scrolls the page by one row and keeps the cursor, so the
                // selection still moves up a row; at topRow 0 it stays put.
                if (cursor / columns < 1) {
                    topRow--;
                    if (topRow < 0) {
                        topRow = 0;
                        return;
                    } else {
                        return;
                    }
                } else {
                    cursor -= columns;
                }
                return;
            case 54:
            case -4://右方向键
                if (((cursor + 1) % (rows * columns)) != 0) {
                    cursor++;
                    // Moving right past the last item clamps the cursor back onto it.
                    if ((cursor + topRow * columns) >= itemCount) {
                        cursor = (itemCount - topRow * columns) - 1;
                    }else {
                        return;
                    }
                }
                else if ((topRow * columns) < (itemCount - visibleCount))
                {
                    // Right from the page's last cell scrolls one row and moves to the bottom
                    // row's first cell. Cursor 8 becomes 6 with topRow one higher, which is the
                    // next item.
                    cursor = rows * columns - columns;
                    topRow++;
                }
        }
    }
}

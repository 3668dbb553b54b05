/*
 * Base for plotted graphs: draw finds the plot area left after the four paddings, writes the axis
 * titles and vdivs + 1 y and hdivs + 1 x value labels around it, then calls drawGraph, or centres
 * a no-data message when hasData is false. renderLine shades the background grid one pixel row at
 * a time in an ARGB int array by darkening the pixels already there, using the same paddings and
 * division counts. Mouse motion keeps pointerX, pointerY and hovering in step with the plot area
 * and drives the enter, exit and move hooks. Subclasses supply the data drawing and may override
 * the value formatters.
 */
package components;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import utility.FastTextRender;

public abstract class AbstractDirectRenderGraph
        extends DirectRenderComponent {

    /**
     * Shown centred in the plot area by draw when hasData returns false.
     */
    private static final char[] NO_DATA_MESSAGE = "No data to display".toCharArray();

    /**
     * Grid colors are subtracted from each of the existing pixel's RGB channels in renderLine,
     * clamped at 0, not painted over it. A larger value darkens more.
     */
    private static final int MINOR_GRID_COLOR = 10;
    /**
     * MAJOR, the darkest, marks the top and bottom rows and the left and right rails; DIV marks
     * division lines and the ticks outside the plot.
     */
    private static final int MAJOR_GRID_COLOR = 40;
    private static final int DIV_GRID_COLOR = 25;

    /**
     * Gaps in pixels between the component edges and the plot area; draw, renderLine and the hover
     * test all measure the plot from these.
     */
    protected int leftPadding;
    protected int rightPadding;
    protected int topPadding;
    protected int bottomPadding;
    /**
     * outerInline is doubled while the pointer hovers in the plot and halved when it leaves.
     */
    protected int outerInline;
    protected int innerInline;
    protected int divAdd;
    /**
     * hdivs is the number of divisions along x and vdivs along y; draw writes hdivs + 1 and vdivs
     * + 1 value labels, and renderLine spaces grid lines by the plot size over these counts.
     */
    protected int hdivs;
    protected int vdivs;
    /**
     * Axis value range, 0 to 100 by default; draw labels y from highY at the top down to lowY, and
     * labels x in ascending order even when highX is below lowX.
     */
    protected double lowX, lowY;
    protected double highX, highY;

    protected int divListX[];
    protected int divListY[];

    private boolean fill;
    private boolean line;
    /**
     * Axis titles; null leaves that title out.
     */
    protected char xLabel[];
    protected char yLabel[];

    /**
     * hovering records whether the last motion event was inside the plot; with reactive false,
     * motion events skip the hover logic and go straight to the superclass.
     */
    protected boolean hovering;
    protected boolean reactive;

    /**
     * Last pointer position inside the plot, or -1 for both when outside.
     */
    protected int pointerX, pointerY;
    
    /**
     * Scratch space for label text, overwritten for each label before it is drawn.
     */
    private final char[] buffer =
            new char[64];

    public AbstractDirectRenderGraph() {
        // Default layout: padding of 100 left, 20 top, 25 right and 40 bottom, outer and inner
        // inlines 20 and 35, divAdd 15, 64 x divisions and 10 y divisions, with fill and line on.
        this(100, 20, 25, 40, 20, 35, 15, 64, 10, true, true);
    }
    
    public AbstractDirectRenderGraph(boolean fill, boolean line) {
        this(100, 20, 25, 40, 20, 35, 15, 64, 10, fill, line);
    }

    public AbstractDirectRenderGraph(int left,
                                     int top,
                                     int right,
                                     int bottom,
                                     int outerInline,
                                     int innerInline,
                                     int divAdd,
                                     int hdivs,
                                     int vdivs,
                                     boolean fill,
                                     boolean line) {
        // Enabling these masks makes processMouseMotionEvent receive motion events even when no
        // listener is registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        setOpaque(false);
        leftPadding = left;
        rightPadding = right;
        topPadding = top;
        bottomPadding = bottom;
        this.outerInline = outerInline;
        this.innerInline = innerInline;
        this.divAdd = divAdd;
        this.hdivs = hdivs;
        this.vdivs = vdivs;
        this.fill = fill;
        this.line = line;
        xLabel = yLabel = null;
        reactive = true;
        hovering = false;
        pointerX = pointerY = -1;
        lowX = lowY = 0f;
        highX = highY = 100f;
    }

    /**
     *
     * Adds a value to each RGB channel of an ARGB color encoded as an integer,
     * clamping each channel at 255. The alpha channel is kept.
     *
     * @param color ARGB color encoded as an integer
     * @param value Value to add to color channels
     * @return Adjusted ARGB color
     */
    protected final int add(int color, int value) {
        int rch = (color >> 16) & 0xFF;
        int gch = (color >> 8) & 0xFF;
        int bch = color & 0xFF;
        int ach = (color >> 24) & 0xFF;

        bch += value;
        gch += value;
        rch += value;

        if (bch > 255) bch = 255;
        if (gch > 255) gch = 255;
        if (rch > 255) rch = 255;

        return bch | (gch << 8) | (rch << 16) | (ach << 24);
    }

    /**
     * Called once as the pointer enters the plot area; the default shows a crosshair.
     */
    protected  void onGraphPointerEnter() {
        setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    protected  void onGraphPointerExit() {
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Called for each later move inside the plot, not for the move that entered it, which goes to
     * onGraphPointerEnter instead.
     */
    protected  void onGraphPointerEvent(int x, int y, MouseEvent event) {

    }

    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        if(reactive) {
            int x = e.getX();
            int y = e.getY();
            // Strict comparisons, so the pixels exactly on a padding boundary count as outside.
            boolean current = x > leftPadding && x < getWidth() - rightPadding
                    && y > topPadding && y < getHeight() - bottomPadding;
            if(current) {
                pointerX = x;
                pointerY = y;
                // Doubling here and halving on exit restore outerInline exactly, since an even
                // number halves without loss; repaint shows the hover state.
                if(current != hovering) {
                    hovering = current;
                    outerInline *= 2;
                    onGraphPointerEnter();
                    repaint();
                } else {
                    onGraphPointerEvent(x, y, e);
                }
            } else {
                pointerX = -1;
                pointerY = -1;
                if(current != hovering) {
                    outerInline /= 2;
                    hovering = current;
                    onGraphPointerExit();
                    repaint();
                }
            }
        }
        // Forwarding to the superclass lets registered mouse motion listeners see every event,
        // inside the plot or not.
        super.processMouseMotionEvent(e);
    }

    public final double getMinimumX() {
        return lowX;
    }

    public final double getMinimumY() {
        return lowY;
    }

    public final double getMaximumX() {
        return highX;
    }

    public final double getMaximumY() {
        return highY;
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    protected final void draw(Graphics2D g, int width, int height) {
        // iw and ih are the plot area's width and height inside the padding.
        int iw = width - leftPadding - rightPadding;
        int ih = height - bottomPadding - topPadding;
        // Draw axis labels
        if (xLabel != null) {
            int x = leftPadding + iw / 2;
            int y = height - bottomPadding / 2;
            FastTextRender.drawTextCenterAligned(g, this, xLabel, 0, xLabel.length, x, y, FastTextRender.RENDER_TEXT_DARK);
        }
        if (yLabel != null) {
            // Fixed 7 px from the left edge, vertically centred on the plot.
            int x = 7;
            int y = topPadding + ih / 2;
            FastTextRender.drawVerticalText(g, this, yLabel, 0, yLabel.length, x, y, FastTextRender.RENDER_TEXT_DARK);
        }
        if(hasData()) {
            // Draw Y labels
            double div = (double) ih / vdivs;
            double vrange = (highY - lowY)/ vdivs;
            int lx = leftPadding - 4;
            for (int i =0; i <= vdivs; i++) {
                int size = textForYValue(highY - vrange * i, buffer, 0);
                // A formatter override can return below 1 to leave that division unlabelled.
                if (size < 1)
                    continue;
                int y = (int) (topPadding + (div * i));
                FastTextRender.drawTextRightAligned(g, this, buffer, 0, size, lx, y, FastTextRender.RENDER_TEXT_DEFAULT);
            }
            div = (double) iw / hdivs;
            double hrange, low;
            // Starts from the smaller of lowX and highX so x labels ascend left to right.
            if(highX > lowX) {
                low = lowX;
                hrange = (highX - lowX)/ hdivs;
            } else {
                low = highX;
                hrange = (lowX - highX)/ hdivs;
            }
            int ly = height - bottomPadding / 2;
            for (int i =0; i <= hdivs; i++) {
                int size = textForXValue(low + hrange * i, buffer, 0);
                if (size < 1)
                    continue;
                // Same spacing rule as the y labels: with iw 640 and hdivs 64, one label every 10
                // px from leftPadding.
                int x = (int) (leftPadding + (div * i));
                FastTextRender.drawTextCenterAligned(g, this, buffer, 0, size, x, ly, FastTextRender.RENDER_TEXT_DEFAULT);
            }
            // Draw graph
            drawGraph(g, width, height);
        } else {
            // Without data only the titles and this message are drawn: no value labels and no
            // drawGraph call.
            int x = leftPadding + iw / 2;
            int y = topPadding + ih / 2;
            FastTextRender.drawTextCenterAligned(g, this, NO_DATA_MESSAGE, 0, NO_DATA_MESSAGE.length, x, y, FastTextRender.RENDER_TEXT_DARK);
        }
    }

    /**
     * Draws the data inside the plot area after the labels; called only when hasData is true.
     */
    protected abstract void drawGraph(Graphics2D g, int width, int height);

    protected abstract boolean hasData();

    protected abstract void renderGraphLine(int x, int y, int width, int[] buffer);

    /**
     * Unit thresholds for the formatters: values below KILO print plainly with one decimal, larger
     * ones scaled with K, M or G.
     */
    private final static int KILO = 1000;
    private final static int MEGA = KILO * KILO;
    private final static long GIGA = ((long) MEGA) * KILO;

    /**
     * Digit lookup indexed by a value from 0 to 9.
     */
    protected final static char CHARMAP[] = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    /**
     * Writes value into buffer from offset and returns the offset just past the last char, which
     * equals the length when offset is 0; negative values get a leading '-'. Below 1000 every
     * whole digit prints plus one decimal: 42.37 gives "42.3 ". Above that, filter drops the
     * digits below the unit and the digit at the filter place becomes the decimal: 1500 picks
     * filter 100, prints the thousands digit 1, then (1500 / 100) % 10 = 5, giving "1.5 K".
     */
    protected int textForXValue(double value, char[] buffer, int offset) {
        boolean negative;
        if(value < 0) {
            negative = true;
            value *= -1;
            buffer[offset++] = '-';
        } else {
            negative = false;
        }
        long tens;
        long whole = (long) value;
        long tenths = (long) (value * 10);

        int filter, order;
        if (value < KILO) {
            filter = 0;
            order = 1;
        } else if (value < MEGA) {
            filter = 100;
            order = 2;
        } else if (value < GIGA) {
            filter = 100000;
            order = 3;
        } else {
            filter = 100000000;
            order = 4;
        }

        // Finds the largest power of ten not above whole, with a floor of 1: for 1500 the loop
        // stops at 10000 and the division leaves 1000; for 0 it leaves 1, so a single 0 prints.
        tens = 1;
        do {
            tens *= 10;
        } while (tens <= whole);
        tens /= 10;
        // Prints digits from the top down while their place is above filter; for values under 1000
        // filter is 0, so every whole digit prints.
        while (tens > filter) {
            buffer[offset++] = CHARMAP[(int) ((whole / tens) % 10)];
            tens /= 10;
        }
        int m;
        // The decimal is truncated, not rounded: 42.37 and 42.39 both give .3, and a zero decimal
        // is left out, so 42.0 gives "42 ".
        if (order == 1) {
            m = (int) (tenths % 10);
            if (m != 0) {
                buffer[offset++] = '.';
                buffer[offset++] = CHARMAP[m];
            }
        } else {
            // In scaled units the digit at the filter place is the decimal: 25000 gives (25000 /
            // 100) % 10 = 0, so no decimal and "25 K".
            m = (int) ((whole / filter) % 10);
            if (m != 0) {
                buffer[offset++] = '.';
                buffer[offset++] = CHARMAP[m];
            }
        }
        // A space always follows the number; a unit letter follows only for K, M or G.
        buffer[offset++] = ' ';
        switch (order) {
            case 2:
                buffer[offset++] = 'K';
                break;
            case 3:
                buffer[offset++] = 'M';
                break;
            case 4:
                buffer[offset++] = 'G';
                break;
        }
        return offset;
    }

    /**
     * Follows the same steps as textForXValue, so both axes print alike unless a subclass
     * overrides one of them.
     */
    protected int textForYValue(double value, char[] buffer, int offset) {
        boolean negative;
        if(value < 0) {
            negative = true;
            value *= -1;
            buffer[offset++] = '-';
        } else {
            negative = false;
        }
        long tens;
        long whole = (long) value;
        long tenths = (long) (value * 10);

        int filter, order;
        if (value < KILO) {
            filter = 0;
            order = 1;
        } else if (value < MEGA) {
            filter = 100;
            order = 2;
        } else if (value < GIGA) {
            filter = 100000;
            order = 3;
        } else {
            filter = 100000000;
            order = 4;
        }

        tens = 1;
        do {
            tens *= 10;
        } while (tens <= whole);
        tens /= 10;
        while (tens > filter) {
            buffer[offset++] = CHARMAP[(int) ((whole / tens) % 10)];
            tens /= 10;
        }
        int m;
        if (order == 1) {
            m = (int) (tenths % 10);
            if (m != 0) {
                buffer[offset++] = '.';
                buffer[offset++] = CHARMAP[m];
            }
        } else {
            m = (int) ((whole / filter) % 10);
            if (m != 0) {
                buffer[offset++] = '.';
                buffer[offset++] = CHARMAP[m];
            }
        }
        buffer[offset++] = ' ';
        switch (order) {
            case 2:
                buffer[offset++] = 'K';
                break;
            case 3:
                buffer[offset++] = 'M';
                break;
            case 4:
                buffer[offset++] = 'G';
                break;
        }
        return offset;
    }

    /**
     * Shades one pixel row, yIndex being the row and data its ARGB pixels indexed by x. Rows above
     * topPadding are left alone, rows from topPadding to height - bottomPadding get grid shading,
     * the four rows below that get tick marks, and lower rows are left alone.
     */
    @Override
    protected final void renderLine(int yIndex, int width, int height, int[] data) {
        int yBegin = topPadding;
        if(yIndex < yBegin) {
            return;
        }
        int xBegin = leftPadding;
        int xEnd = width - rightPadding;
        int xRange = xEnd - xBegin;
        int yEnd = height - bottomPadding;
        // Division spacing is kept as floats so divisions stay evenly spread when the plot size is
        // not a multiple of the count.
        float yStep = (float) (yEnd - yBegin) / vdivs;
        float xStep = (float) xRange / hdivs;
        int index;
        int color;
        int div;
        if(yIndex <= yEnd) {
            div = yIndex - yBegin;
            color = MINOR_GRID_COLOR;
            
            // The top and bottom rows form the frame; any other row is a division row when its
            // offset from topPadding modulo yStep is below 1: with yStep 20.5, offsets 21 and 41
            // qualify.
            if(yIndex == yBegin || yIndex == yEnd) {
                color = MAJOR_GRID_COLOR;
            } else if((int) (div % yStep) == 0) {
                color = DIV_GRID_COLOR;
            }
            
            index = xBegin;
            // Frame and division rows reach 4 px left of the plot as a tick, which needs
            // leftPadding of at least 4. Java evaluates the target index before the right side, so
            // each line writes data[index] and then steps index down: pixels xBegin - 1 to xBegin
            // - 4 are shaded, and index += 4 returns to xBegin.
            if(color != MINOR_GRID_COLOR) {
                // Side Graph Lines
                index--;
                data[index] = sub(data[index--], color) | 0xFF000000;
                data[index] = sub(data[index--], color) | 0xFF000000;
                data[index] = sub(data[index--], color) | 0xFF000000;
                data[index] = sub(data[index], color) | 0xFF000000;
                index += 4;
            }

            // Draw major grid rails.
            data[index] = sub(data[index], MAJOR_GRID_COLOR) | 0xFF000000;
            // The left rail at xBegin and the right rail at xEnd are shaded on every plot row,
            // forming the vertical frame.
            data[xEnd] = sub(data[xEnd], MAJOR_GRID_COLOR) | 0xFF000000;
            index++;

            // Draw horizontal divisions lines
            int tmp;
            // Fills the row between the rails with the row's shade, but uses DIV at columns whose
            // offset from xBegin modulo xStep is below 1; on minor rows these make the vertical
            // division lines.
            while(index < xEnd) {
                tmp = color;
                if((int) ((index - xBegin) % xStep) == 0) {
                    tmp = DIV_GRID_COLOR;
                }
                data[index] = sub(data[index], tmp) | 0xFF000000;
                index++;
            }
        } else if(yIndex <= yEnd + 4) {
            // Draw bottom-graph marks.
            // Not below 0, or the index would step back as often as forward.
            int adjust = Math.max((int) xStep - 1, 0);
            // Tick rows: the frame edges and each division column are shaded, and after a tick the
            // scan jumps adjust + 1 columns to just before the next division. With xStep 10,
            // adjust is 9, so the scan starts at offset 9, ticks at offset 10, then jumps to
            // offset 20.
            data[xBegin] = sub(data[xBegin], DIV_GRID_COLOR) | 0xFF000000;
            data[xEnd] = sub(data[xEnd], DIV_GRID_COLOR) | 0xFF000000;
            index = xBegin + adjust;
            while(index < xEnd) {
                div = (int) ((index - xBegin) % xStep);
                if(div == 0) {
                    data[index] = sub(data[index], DIV_GRID_COLOR) | 0xFF000000;
                    index += adjust;
                }
                index++;
            }
        }
    }
    
    @Override
    protected void renderFallback(Graphics2D g, int width, int height) {}
}

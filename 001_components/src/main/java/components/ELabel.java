/*
 * Draws a single line of dark text through FastTextRender, vertically centered and aligned left,
 * centered or right. A null label draws nothing. setHorizontalAlignment repaints, but setLabel
 * does not, so new text appears on the next repaint.
 */
package components;

import java.awt.Graphics2D;

import utility.FastTextRender;

public class ELabel extends Component2D
{
	/**
	 * Only these three values draw; any other alignment byte leaves the label blank.
	 */
	public static final byte HORIZONTAL_CENTER = 1;
	public static final byte HORIZONTAL_LEFT = 2;
	public static final byte HORIZONTAL_RIGHT = 3;

	private char[] label;
	private byte align;

	public ELabel()
	{
		label = null;
		align = HORIZONTAL_CENTER;
	}

	public ELabel(String text)
	{
		label = text.toCharArray();
		align = HORIZONTAL_CENTER;
	}

	public ELabel(String text, byte horizontalAlignement)
	{
		label = text.toCharArray();
		align = horizontalAlignement;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show on the next paint; getLabelRaw
	 * returns that same array.
	 */
	public ELabel(char[] label)
	{
		this.label = label;
		align = HORIZONTAL_CENTER;
	}

	public void setHorizontalAlignment(byte align)
	{
		this.align = align;
		repaint();
	}

	public void setLabel(String text)
	{
		label = text.toCharArray();
	}

	public void setLabel(char[] label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label == null ? null : new String(label);
	}

	public char[] getLabelRaw()
	{
		return label;
	}

	@Override
	protected void onResize(Graphics2D g, int width, int height)
	{}

	@Override
	protected void onDraw(Graphics2D g, int width, int height)
	{
		if (label != null)
		{
			if (align == HORIZONTAL_LEFT)
			{
				final int y = height / 2;
				FastTextRender.drawTextLeftAligned(g, this, 
						label, 0, label.length, 
						0, y, FastTextRender.RENDER_TEXT_DARK);
			}
			else if (align == HORIZONTAL_CENTER)
			{
				final int x = width / 2;
				final int y = height / 2;
				FastTextRender.drawTextCenterAligned(g, this, 
						label, 0, label.length, 
						x, y, FastTextRender.RENDER_TEXT_DARK);
			}
			else if (align == HORIZONTAL_RIGHT)
			{
				// The last pixel column, used as the right anchor. Example: width 80 gives x = 79.
				final int x = width - 1;
				final int y = height / 2;
				FastTextRender.drawTextRightAligned(g, this, 
						label, 0, label.length, 
						x, y, FastTextRender.RENDER_TEXT_DARK);
			}
		}
	}
}

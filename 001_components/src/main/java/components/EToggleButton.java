/*
 * A button that keeps a selected flag and flips it in onPress, so it toggles each time the base
 * class fires an action. draw paints the text and focus underline. renderLine fills one pixel row
 * in an int buffer: a selected button with a custom colour is filled with that colour, then edges
 * are darkened by a fixed 70 and the interior by an amount set by hover and the lighter flag.
 */
package components;

import java.awt.Graphics2D;

import utility.FastTextRender;

public class EToggleButton extends EButton
{
	protected boolean color;
	protected short red, green, blue;
	protected boolean selected;
	
	public EToggleButton(String text)
	{
		// Delegates to the colour constructor, then clears color, so the stored 255 values are not
		// used until setColor is called.
		this(text, 255, 255, 255);
		color = false;
	}
	
	public EToggleButton(String text, int red, int green, int blue)
	{
		super(text);
		this.red = (short)red;
		this.green = (short)green;
		this.blue = (short)blue;
		selected = false;
		color = true;
	}
	
	public void setColor(int r, int g, int b)
	{
		red = (short)r;
		green = (short)g;
		blue = (short)b;
		color = true;
		repaint();
	}
	
	public boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * Repaints only on a real change.
	 */
	public void setSelected(boolean selected)
	{
		if (this.selected != selected)
		{
			this.selected = selected;
			repaint();
		}
	}
	
	@Override
	protected void onPress()
	{
		selected = !selected;
	}
	
	@Override
	protected void draw(Graphics2D g, int width, int height)
	{
		final int x = width / 2; // Center of text
		final int y = height / 2;
		
		int flags = 0;
		if (hasFocus())
		{
			if (selected)
			{
				flags |= FastTextRender.RENDER_TEXT_DARK;
				g.setColor(DARK_FOCUS_COLOR);
			}
			else
			{
				flags |= FastTextRender.RENDER_TEXT_DARK;
				g.setColor(DARK_FOCUS_COLOR);
			}
			final int shift = FastTextRender.getTextWidth(label.length) / 2;
			g.drawLine(x - shift - 1, y + 8, x + shift, y + 8); // Draw line to indicate focus
		}
		
		if (!isEnabled())
			flags |= FastTextRender.RENDER_TEXT_GRAYED;
		
		FastTextRender.drawTextCenterAligned(g, this, 
				label, 0, label.length, 
				x, y, (byte)flags);
	}
	
	@Override
	protected void renderLine(int line, int w, int h, int[] buffer)
	{
		boolean lighter = false;
		if (selected)
		{
			if (color)
			{
				// Opaque ARGB. Example: red 255, green 128, blue 0 gives 0xffff8000.
				int c = 0xff000000 | red << 16 | green << 8 | blue;
				for (int i = 0; i < w; i++)
					buffer[i] = c;
			}
			else
				lighter = true;
		}
		else if (color)
			lighter = true;

		// A bit darker or lighter to indicate the selected state
		int delta = hovering ? 25 : 40;
		// Example: hovering gives a delta of 25, reduced to 5 when lighter is set; not hovering gives
		// 40, reduced to 20.
		if (lighter)
			delta -= 20;
		
		// The top and bottom rows, and the first and last column of every other row, get the fixed
		// margin of 70, which draws the frame.
		if (line == 0 || line == h - 1) // TOP AND BOTTOM
		{
			final int margin = 70;
			for (int i = 0; i < w; i++)
				buffer[i] = sub(buffer[i], margin);
		}
		else
		{
			final int last = w - 1;
			final int margin = 70; 
			buffer[0] = sub(buffer[0], margin);
			buffer[last] = sub(buffer[last], margin);
			// Middle part
			for (int i = 1; i < last; i++)
				buffer[i] = sub(buffer[i], delta);
		}
	}
}

/*
 * A push button painted from the EComboBox skin image, using that class's static image and
 * instance counter. The action fires on mouse press, not on release, or on Enter or Space while
 * focused. fireActionEvent calls the overridable onPress hook and then the single listener, and it
 * does both only when a listener is set. The pressed and hovering flags follow mouse events, and
 * draw picks the normal or hover slices of the skin from them.
 */
package components;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import utility.FastTextRender;
import utility.ImageResourceLoader;

public class EFancyButton extends JComponent
{
	protected char[] label;
	protected boolean hovering;
	protected boolean pressed;
	protected boolean enabled;
	protected ActionListener listener;

	public EFancyButton(String text)
	{
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		setFocusable(true);

		label = text.toCharArray();
		hovering = pressed = false;
		enabled = true;
		listener = null;
		
		// Shares EComboBox's counter, so the image is loaded only by the first instance of either
		// class.
		if (EComboBox.instanceCount++ == 0)
			EComboBox.image = ImageResourceLoader.load("resources/eComboBox.png");
	}

	public void addActionListener(ActionListener l)
	{
		listener = l;
	}

	public void setText(String s)
	{
		label = s.toCharArray();
		repaint();
	}
	
	public String getText()
	{
		return new String(label);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			super.setEnabled(enabled);
		}
	}
	
	/**
	 * Subclass hook run just before the listener; it is skipped when no listener is set.
	 */
	protected void onPress()
	{}

	/**
	 * With no listener nothing happens, not even onPress, so subclass state changed there stays
	 * unchanged.
	 */
	protected void fireActionEvent()
	{
		if (listener != null)
		{
			onPress();
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	protected void processComponentKeyEvent(KeyEvent e)
	{
		if (hasFocus() && e.getID() == KeyEvent.KEY_PRESSED)
		{
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				fireActionEvent();
				repaint();
				break;
			}
		}
		super.processComponentKeyEvent(e);
	}

	/**
	 * A press on an enabled button fires at once; releasing only clears pressed.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			if (isEnabled())
			{
				pressed = true;
				requestFocusInWindow();
				fireActionEvent();
				repaint();
			}
			break;
		case MouseEvent.MOUSE_ENTERED:
			hovering = true;
			repaint();
			break;
		case MouseEvent.MOUSE_RELEASED:
			pressed = false;
			repaint();
			break;
		case MouseEvent.MOUSE_EXITED:
			hovering = false;
			repaint();
			break;
		}
		super.processMouseEvent(e);
	}

	protected void processFocusEvent(FocusEvent e)
	{
		final int id = e.getID();
		if (id == FocusEvent.FOCUS_GAINED)
			repaint();
		else if (id == FocusEvent.FOCUS_LOST)
			repaint();
		super.processFocusEvent(e);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (--EComboBox.instanceCount == 0)
			EComboBox.image = null;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		draw((Graphics2D)g, getWidth(), getHeight());
	}

	/**
	 * Both looks use 16-pixel caps. The right cap uses the left cap's source with x reversed (16
	 * to 0), which mirrors it. The normal look takes x 0 to 32 and the hover look takes x 140 to
	 * 172. The middle is stretched from a 16-pixel slice.
	 */
	protected void draw(Graphics2D g, int width, int height)
	{
		//STATIC GRAPHICS
		// A disabled button always draws the normal state, even while hovered.
		if (!enabled || !hovering) // Normal state
		{
			g.drawImage(EComboBox.image, 0, 0, 16, height, 0, 0, 16, height, this);
			g.drawImage(EComboBox.image, width - 16, 0, width, height, 16, 0, 0, height, this);
			g.drawImage(EComboBox.image, 16, 0, width - 16, height, 16, 0, 32, height, this);
		}
		else
		{
			g.drawImage(EComboBox.image, 0, 0, 16, height, 140, 0, 156, height, this);
			g.drawImage(EComboBox.image, width - 16, 0, width, height, 156, 0, 140, height, this);
			g.drawImage(EComboBox.image, 16, 0, width - 16, height, 156, 0, 172, height, this);
		}
		final int x = width / 2; // Center of text
		final int y = height / 2;
		
		int flags = 0;
		if (hasFocus())
		{
			flags |= FastTextRender.RENDER_TEXT_DARK;
			
			g.setColor(EComponent.DARK_FOCUS_COLOR);

			final int shift = FastTextRender.getTextWidth(label.length) / 2;
			g.drawLine(x - shift - 1, y + 8, x + shift + 2, y + 8); // Draw line to indicate focus
		}
		
		// OR-ed, so a focused disabled button keeps both the dark and grayed flags.
		if (!isEnabled())
			flags |= FastTextRender.RENDER_TEXT_GRAYED;

		FastTextRender.drawTextCenterAligned(g, this, 
				label, 0, label.length, 
				x, y, (byte)flags);
	}
	
}

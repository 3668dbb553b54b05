/*
 * A focusable toggle button for the app bar: a mouse press while hovered, or an Enter or Space key
 * press, flips the selected state and reports it to the listener, and the matching release reports
 * again. Mouse enter and exit start a short animation whose updates fade a highlight overlay in or
 * out. paint draws the bar from horizontal regions of one sprite image, chosen by selection and
 * hover. Repaints from keys and animation go through forceRootRepaint, which repaints the
 * outermost container.
 */
package garnerio.internal;

import animation.AnimationListener;
import animation.Animator;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import utility.FastTextRender;
import utility.ImageResourceLoader;

public class EAppBarButton extends JComponent implements AnimationListener
{
	private final static Color FOCUSED_OVERLAY_COLOR = new Color(0, 0, 0, 105);
	private final static Color PRESSED_OVERLAY_COLOR = new Color(255, 255, 255, 55);

	private final Image image;
	private boolean hover, selected, fadeIn, pressed, trigger;
	private int labelXOffset, labelYOffset;
	private char[] label;
	private float alpha;
	private Animator animator;

	private EAppBarButtonListener listener;

	public EAppBarButton(String display, String image)
	{
		this.image = ImageResourceLoader.load(image);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
		setFocusable(true);

		this.label = display.trim().toCharArray();

		this.hover = false;
		this.selected = false;
		this.pressed = false;
		this.fadeIn = true;
		this.trigger = true;
		this.alpha = 0.0f;

		this.labelXOffset = -1;
		this.labelYOffset = -1;

		this.animator = new Animator(this);
		this.animator.register();
	}
	public void setLabel(String label)
	{
		this.label = label.trim().toCharArray();
	}
	public String getLabel()
	{
		// Returns a new String, so callers cannot alter the stored characters.
		return new String(this.label);
	}
	public void setListener(EAppBarButtonListener listener)
	{
		this.listener = listener;
	}
	public EAppBarButtonListener getListener()
	{
		return this.listener;
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				// hover is only set by MOUSE_ENTERED, so a press is ignored until the pointer has
				// entered the button.
				if (hover)
				{
					selected = !selected;
					pressed = true;

					requestFocusInWindow();

					if (listener != null) listener.onButtonPressed(this, selected);
				}

				break;
			case MouseEvent.MOUSE_RELEASED:
				// Follows the press, so a release after dragging off the button still ends it.
				if (pressed)
				{
					pressed = false;

					if (listener != null) listener.onButtonReleased(this, selected);
				}

				break;
			case MouseEvent.MOUSE_ENTERED:
				hover = true;
				fadeIn = true;

				// fadeIn picks the direction in which onAnimationUpdate moves alpha.
				animator.startAnimation(10.0f);

				break;
			case MouseEvent.MOUSE_EXITED:
				hover = false;
				fadeIn = false;

				animator.startAnimation(10.0f);

				break;
		}//switch

		repaint();
	}
	@Override
	protected void processComponentKeyEvent(KeyEvent e)
	{
		if (hasFocus())
		{
			if (e.getID() == KeyEvent.KEY_PRESSED)
			{
				// Held keys send repeated KEY_PRESSED events, so trigger lets only the first one
				// toggle until a KEY_RELEASED resets it.
				if (trigger)
				{
					switch (e.getKeyCode())
					{
						case KeyEvent.VK_ENTER:
						case KeyEvent.VK_SPACE:
							selected = !selected;
							pressed = true;
							trigger = false;

							if (listener != null) listener.onButtonPressed(this, selected);

							break;
					}
				}//if
			}//if
			else if (e.getID() == KeyEvent.KEY_RELEASED)
			{
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ENTER:
					case KeyEvent.VK_SPACE:
						pressed = false;
						trigger = true;

						if (listener != null) listener.onButtonReleased(this, selected);

						break;
				}
			}//else

			forceRootRepaint();
		}//if

		super.processComponentKeyEvent(e);
	}
	public void forceRootRepaint()
	{
		// Walks getParent until null, so pp ends on the outermost container; with no parent the
		// button repaints itself.
		Container p = this, pp = this;

		do
		{
			pp = p;
			p = pp.getParent();
		} while (p != null);

		pp.repaint();
	}
	@Override
	protected void processFocusEvent(FocusEvent e)
	{
		int id = e.getID();

		if (id == FocusEvent.FOCUS_GAINED)
		{
			// Repaints so the focus underline and dark label appear or vanish.
			repaint();
		}//if
		else if (id == FocusEvent.FOCUS_LOST)
		{
			repaint();
		}//else

		super.processFocusEvent(e);
	}
	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		int width = getWidth();
		int height = getHeight();

		// The sprite is 48 pixels high and holds four 48-wide cells: normal at x 0, normal hover
		// at 48, selected at 96 and selected hover at 144. Each cell is drawn as a 4-pixel left
		// cap, a 40-pixel middle stretched to fill, and a 4-pixel right cap.
		if (selected)
		{
			g2.drawImage(image, 0, 0, 4, 48, 96, 0, 100, 48, this);
			g2.drawImage(image, 4, 0, width - 4, 48, 100, 0, 140, 48, this);
			g2.drawImage(image, width - 4, 0, width, 48, 140, 0, 144, 48, this);

			// The hover cell is drawn with the fading alpha while animating or hovered; once a
			// fade-out ends with the pointer outside, it is skipped entirely.
			if (animator.isActive() || hover)
			{
				Composite c = g2.getComposite();
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				g2.drawImage(image, 0, 0, 4, 48, 144, 0, 148, 48, this);
				g2.drawImage(image, 4, 0, width - 4, 48, 148, 0, 188, 48, this);
				g2.drawImage(image, width - 4, 0, width, 48, 188, 0, 192, 48, this);
				g2.setComposite(c);
			}
		}//if
		else
		{
			g2.drawImage(image, 0, 0, 4, 48, 0, 0, 4, 48, this);
			g2.drawImage(image, 4, 0, width - 4, 48, 4, 0, 44, 48, this);
			g2.drawImage(image, width - 4, 0, width, 48, 44, 0, 48, 48, this);

			if (animator.isActive() || hover)
			{
				Composite c = g2.getComposite();
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
				g2.drawImage(image, 0, 0, 4, 48, 48, 0, 52, 48, this);
				g2.drawImage(image, 4, 0, width - 4, 48, 52, 0, 92, 48, this);
				g2.drawImage(image, width - 4, 0, width, 48, 92, 0, 96, 48, this);
				g2.setComposite(c);
			}
		}//else

		if (pressed)
		{
			g2.setColor(PRESSED_OVERLAY_COLOR);
			g2.fillRect(1, 0, width, 47);
		}

		int x = width / 2;
		int y = height / 2;

		// Focus adds a 56-pixel underline 8 pixels below the centre and switches the label to the
		// dark style.
		if (hasFocus())
		{
			g2.setColor(FOCUSED_OVERLAY_COLOR);
			g2.drawLine(x - 28, y + 8, x + 28, y + 8);

			FastTextRender.drawTextCenterAligned(g2, this, label, 0, label.length, x, y, FastTextRender.RENDER_TEXT_DARK);
		}//if
		else
		{
			FastTextRender.drawTextCenterAligned(g2, this, label, 0, label.length, x, y, FastTextRender.RENDER_TEXT_DEFAULT);
		}
	}
	@Override
	public void onAnimationBegin(float duration)
	{

	}
	@Override
	public void onAnimationUpdate(float progress)
	{
		// Fade-out inverts progress, e.g. progress 0.3 gives alpha 0.7; the clamp keeps
		// AlphaComposite.getInstance from throwing on values outside 0 to 1.
		if (fadeIn) alpha = progress;
		else alpha = 1.0f - progress;

		//Avoids incorrectly set alpha values
		if (alpha < 0.0f) alpha = 0.0f;
		else if (alpha > 1.0f) alpha = 1.0f;

		forceRootRepaint();
	}
	@Override
	public void onAnimationEnd()
	{

	}
}

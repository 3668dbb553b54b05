/*
 * A focusable drop-down list painted by hand from a shared skin image. Each entry is kept twice:
 * as a char array used to paint the selected text, and as an item in the inner popup menu.
 * addItem, removeItem and removeAllItems change both, so entry i in items is always the i-th menu
 * element. A mouse press, or Down, Enter or Space while focused, opens or closes the popup below
 * the box. Picking an item stores its position as the selection and notifies the one registered
 * listener. The static skin image and its instance counter are shared with EFancyButton, so it is
 * loaded once for both classes.
 */
package components;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import service.Log;

import utility.FastTextRender;
import utility.ImageResourceLoader;

public class EComboBox extends JComponent
{
	/**
	 * Width in pixels of the arrow cell at the right edge; draw stretches only the part to its
	 * left, and the text is centered in that part.
	 */
	private static final int ARROW_WIDTH = 18;

	private final EPopUpMenu menu;
	/**
	 * Kept in the same order as the popup's menu items, so a position in one is a position in the
	 * other.
	 */
	private final ArrayList<char[]> items;
	private boolean hovering;
	private boolean pressed;
	private boolean enabled;
	private ActionListener listener;
	/**
	 * Selected position. It is not range-checked; draw shows no text when it is at or past the
	 * item count.
	 */
	private int index;

	public EComboBox()
	{
		// Enabling these event types lets the process* overrides below receive events without any
		// listener being registered.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		setFocusable(true);
		setOpaque(false);
		setDoubleBuffered(false);
		menu = new EPopUpMenu();
		index = 0;
		items = new ArrayList<char[]>(4);
		hovering = pressed = false;
		enabled = true;
		listener = null;
		// Post-increment: the image is loaded only when no box or fancy button existed before, and
		// later instances reuse the loaded image.
		if (instanceCount++ == 0)
			image = ImageResourceLoader.load("resources/eComboBox.png");
	}

	public EComboBox(String[] texts)
	{
		this();
		for (String s : texts)
			addItem(s);
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Pre-decrement: the shared image reference is dropped only when the last counted instance
		// of either class is finalized.
		if (--instanceCount == 0)
			image = null;
	}

	/**
	 * Takes any value with no check against the item count.
	 */
	public void setSelectedIndex(int index)
	{
		this.index = index;
		repaint();
	}

	public void removeAllItems()
	{
		index = 0;
		items.clear();
		menu.removeAll();
	}

	public void removeItem(int index)
	{
		// Repaints are suppressed while the popup is rebuilt and switched back on before the
		// single repaint at the end.
		setIgnoreRepaint(true);
		menu.setIgnoreRepaint(true);
		// The removal happens inside this log call, so the item is gone from items before the
		// selection is adjusted.
		Log.log("removeItem(" + index + "): " + new String(items.remove(index)));
		// Selecting a removed entry falls back to the first item; a selection after it moves up
		// with its item.
		if (this.index == index)
			this.index = 0;
		else if (this.index > index)
			this.index--;

		// The popup is rebuilt from items rather than edited in place, which keeps menu positions
		// matching item positions; each add also recomputes the popup height.
		menu.removeAll();
		for (char[] a : items)
			menu.add(new String(a));

		setIgnoreRepaint(false);
		menu.setIgnoreRepaint(false);
		repaint();
	}

	public final void addItem(String s)
	{
		// menu.add runs before items.add, so the height it computes counts the existing items plus
		// one. Example: adding a third item gives (2 + 1) rows.
		menu.add(s);
		items.add(s.toCharArray());
		doLayout();
		repaint();
	}

	public int getItemCount()
	{
		return items.size();
	}

	public int getSelectedIndex()
	{
		return index;
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void addActionListener(ActionListener l)
	{
		listener = l;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The class keeps its own enabled flag, and draw reads it to decide whether to show hover.
		// The superclass is told only when the value actually changes.
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			super.setEnabled(enabled);
		}
	}

	/**
	 * Handles key presses only while focused. Because activateMenu toggles, the same keys also
	 * close an open popup.
	 */
	protected void processComponentKeyEvent(KeyEvent e)
	{
		if (hasFocus() && e.getID() == KeyEvent.KEY_PRESSED)
			switch (e.getKeyCode())
			{
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE:
				activateMenu();
				break;
			}
		super.processComponentKeyEvent(e);
	}

	/**
	 * Only a press on an enabled box opens the menu. Hover is tracked even when disabled, but draw
	 * shows it only when enabled.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		switch (e.getID())
		{
		case MouseEvent.MOUSE_PRESSED:
			if (isEnabled())
			{
				requestFocusInWindow();
				activateMenu();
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

	/**
	 * Opens or closes the popup. It is shown one pixel above the bottom edge so it overlaps the
	 * box's last row, and it is sized to the box width and the computed menu height.
	 */
	private void activateMenu()
	{
		if (menu.isVisible())
			menu.setVisible(false);
		else
		{
			menu.setVisible(true);
			menu.setPopupSize(getWidth(), menu.height); // empty height if no
														// items
			menu.show(this, 0, getHeight() - 1);
			pressed = true;
		}
		// The open popup can cover other components, so the whole top-level container is repainted
		// instead of just this box.
		forceRootRepaint();
	}

	/**
	 * Both gaining and losing focus repaint the top-level container, so the focus underline is
	 * drawn or cleared.
	 */
	protected void processFocusEvent(FocusEvent e)
	{
		final int id = e.getID();
		if (id == FocusEvent.FOCUS_GAINED)
			forceRootRepaint();
		else if (id == FocusEvent.FOCUS_LOST)
			forceRootRepaint();
		super.processFocusEvent(e);
	}

	/**
	 * Walks up the parent chain until a container has no parent, then repaints that one. If the
	 * box has no parent, it repaints itself.
	 */
	void forceRootRepaint()
	{
		Container p = this;
		Container c = p;
		do
		{
			c = p;
			p = c.getParent();
		} while (p != null);
		c.repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		draw((Graphics2D)g, getWidth(), getHeight());
	}

	/**
	 * The skin holds the states side by side: x 0 to 140 is normal, 140 to 280 is hover, and 280
	 * to 298 is the pressed arrow. At exactly 140 wide a state is copied without scaling. Any
	 * other width is stitched from an 18-pixel left cap, a stretched middle and the arrow cell.
	 * Example: width 200 gives cap 0 to 18, middle 18 to 182 and arrow 182 to 200.
	 */
	protected void draw(Graphics2D g, int width, int height)
	{
		if (image != null)
		{
			if (width == 140) // no margins
			{
				// An open popup selects the pressed look, even while hovered.
				if (menu.isVisible()) // Pressed
				{
					final int nw = width-ARROW_WIDTH;
					g.drawImage(image, 0,0, nw,height, 140,0, 262,height, this);
					g.drawImage(image, nw,0, width,height, 280,0, 298,height, this);
				}
				else if (hovering && enabled) // Hover
					g.drawImage(image, 0,0, width,height, 140,0, 280,height, this);
				else // Normal
					g.drawImage(image, 0,0, this);
			}
			else
			{
				if (menu.isVisible()) // Pressed
				{
					final int nw = width-ARROW_WIDTH;
					g.drawImage(image, 0,0, 18,height, 140,0, 158,height, this);
					g.drawImage(image, 18,0, nw,height, 158,0, 262,height, this);
					g.drawImage(image, nw,0, width,height, 280,0, 298,height, this);
				}
				else if (hovering && enabled) // Hover
				{
					final int nw = width-ARROW_WIDTH;
					g.drawImage(image, 0,0, 18,height, 140,0, 158,height, this);
					g.drawImage(image, 18,0, nw,height, 158,0, 262,height, this);
					g.drawImage(image, nw,0, width,height, 262,0, 280,height, this);
				}
				else // Normal
				{
					final int nw = width-ARROW_WIDTH;
					g.drawImage(image, 0,0, 18,height, 0,0, 18,height, this);
					g.drawImage(image, 18,0, nw,height, 18,0, 122,height, this);
					g.drawImage(image, nw,0, width,height, 122,0, 140,height, this);
				}
			}
		}

		final int size = items.size();

		if (size > 0 && index < size)
		{
			// Example: width 140 gives x = (140 - 18) / 2 = 61.
			final int x = (width - ARROW_WIDTH) / 2; // Center between borders
			final int y = height / 2;
			
			final char[] s = items.get(index);
			
			int flags = 0;
			// The underline is drawn 8 pixels below center, and its length comes from the
			// character count only.
			if (hasFocus())
			{
				flags = FastTextRender.RENDER_TEXT_DARK;
				
				g.setColor(EComponent.DARK_FOCUS_COLOR);

				final int shift = FastTextRender.getTextWidth(s.length) / 2;
				g.drawLine(x - shift - 1, y + 8, x + shift + 2, y + 8); // Draw line to indicate focus
			}
			
			// This assigns instead of OR-ing, so a disabled box drops the dark flag even when
			// focused.
			if (!isEnabled())
				flags = FastTextRender.RENDER_TEXT_GRAYED;

			FastTextRender.drawTextCenterAligned(g, this, 
					s, 0, s.length, 
					x, y, (byte)flags);
		}
	}

	/**
	 * Popup that reads the outer box's item count, listener and selection, and repaints the outer
	 * window when its items are hovered.
	 */
	private class EPopUpMenu extends JPopupMenu implements ActionListener, MouseListener
	{
		/**
		 * Pixel height handed to setPopupSize. It is recomputed on every add and reset to 0 by
		 * removeAll.
		 */
		public int height;

		public EPopUpMenu()
		{
			setForeground(Color.BLACK);
			setBorder(null);
			setBorderPainted(false);
			height = 0;
		}

		@Override
		public JMenuItem add(String text)
		{
			JMenuItem item = new JMenuItem(text);
			item.setOpaque(false);
			item.setBorderPainted(false);
			item.setBackground(getBackground());
			item.setForeground(getForeground());
			item.addActionListener(this);
			item.addMouseListener(this);
			super.add(item);

			// One row is the item font size plus 6. Example: size 12 gives 18 per row, so a count
			// of 2 gives height (2 + 1) * 18 = 54.
			final int delta = item.getFont().getSize() + 6;
			height = (EComboBox.this.getItemCount() + 1) * delta;
			return item;
		}

		@Override
		public void removeAll()
		{
			super.removeAll();
			height = 0;
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// Paints the white background and gray border; the items are non-opaque, so this
			// background shows through them.
			forceRootRepaint();
			final int w = getWidth();
			final int h = getHeight();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.GRAY);
			g.drawRect(0, 0, w - 1, h - 1);
		}

		/**
		 * Finds the clicked item's position among the popup elements and selects it. The event is
		 * sent with the invoker, the box passed to show, as its source.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Object o = e.getSource();
			MenuElement[] arr = getSubElements();
			for (int i = 0; i < arr.length; i++)
				if (o == arr[i])
				{
					setSelectedIndex(i);
					if (listener != null)
						listener.actionPerformed(new ActionEvent(getInvoker(), ActionEvent.ACTION_PERFORMED, null));
					break;
				}
		}

		@Override
		public void mouseClicked(MouseEvent arg0)
		{}

		@Override
		public void mousePressed(MouseEvent arg0)
		{}

		@Override
		public void mouseReleased(MouseEvent arg0)
		{}

		@Override
		public void mouseEntered(MouseEvent arg0)
		{
			repaintRoot();
		}

		@Override
		public void mouseExited(MouseEvent arg0)
		{
			repaintRoot();
		}

		/**
		 * Same upward walk as forceRootRepaint, but it starts from the popup's parent.
		 */
		private void repaintRoot()
		{
			Container p = getParent();
			Container c = p;
			do
			{
				c = p;
				p = c.getParent();
			} while (p != null);
			c.repaint();
		}
	}

	/**
	 * Counts live EComboBox and EFancyButton instances together; both constructors increment it
	 * and both finalizers decrement it.
	 */
	static int instanceCount = 0;
	static Image image = null;
	
	private static final Color BGCOLOR = new Color(0.8f,0.92f,1.0f);
}

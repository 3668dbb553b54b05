/*
 * Implements a focusable push button painted through the row-based pixel pass. renderLine darkens
 * a one-pixel border strongly and the inside by a hover-dependent amount, and draw then puts the
 * centred label on top, with an underline when focused. A mouse press while enabled, or Enter or
 * Space while focused, calls onPress and then the single listener. Enter, exit, release and focus
 * events only update state and repaint.
 */
package components;

import java.awt.AWTEvent;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import utility.FastTextRender;

public class EButton extends EComponent {

	protected char[] label;
	protected boolean hovering;
	protected boolean pressed;
	protected boolean enabled;

	protected ActionListener listener;

	private static final int s1 = 0x0000000A;
	private static final int s2 = 0x00000028;
	private static final int s3 = 0x00000019;

	private static final int m1 = 0x000A0A0A;
	private static final int m2 = 0x00282828;
	private static final int m3 = 0x00191919;

	public EButton(String text) {
		// Enabling these events means processMouseEvent and processFocusEvent receive them even
		// with no listener attached.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
		setFocusable(true);
		this.label = text.toCharArray();
		this.hovering = false;
		this.pressed = false;
		this.enabled = true;
		this.listener = null;
	}

	/**
	 * Replaces any previous listener instead of adding to a list.
	 */
	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public void setText(String text) {
		this.label = text.toCharArray();
		this.repaint();
	}

	public String getText() {
		return new String(this.label);
	}

	@Override public void setEnabled(boolean enabled) {
		if (this.enabled == enabled) return;
		this.enabled = enabled;
		super.setEnabled(enabled);
	}

	protected void onPress() { }

	protected void fireActionEvent() {
		// With no listener set, onPress is not called either.
		if (listener == null) return;
		onPress();
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
	}

	@Override protected void processComponentKeyEvent(KeyEvent e) {
		if (this.hasFocus()) {
			switch (e.getID()) {
			case KeyEvent.KEY_PRESSED: {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ENTER: // NO-BREAK
				case KeyEvent.VK_SPACE: {
					this.fireActionEvent();
					this.repaint();
				} break;
				} } break; }
		}

		super.processComponentKeyEvent(e);
	}

	@Override protected void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
		// The action fires on press, not on release, and the press also takes keyboard focus.
		case MouseEvent.MOUSE_PRESSED: {
			if (this.isEnabled()) {
				pressed = true;
				requestFocusInWindow();
				this.fireActionEvent();
				repaint();
			}
		} break;

		case MouseEvent.MOUSE_RELEASED: {
			pressed = false;
			repaint();
		} break;

		case MouseEvent.MOUSE_ENTERED: {
			hovering = true;
			repaint();
		} break;

		case MouseEvent.MOUSE_EXITED: {
			hovering = false;
			repaint();
		} break;
		}
		super.processMouseEvent(e);
	}

	@Override protected void processFocusEvent(FocusEvent e) {
		int id = e.getID();
		if (id == FocusEvent.FOCUS_GAINED) {
			repaint();
		} else if (id == FocusEvent.FOCUS_LOST) {
			repaint();
		}
		super.processFocusEvent(e);
	}

	@Override protected void draw(Graphics2D g, int w, int h) {
		int centerX = w / 2;
		int centerY = h / 2;
		byte flags = 0;
		if (hasFocus()) {
			flags |= FastTextRender.RENDER_TEXT_LIGHT;

			g.setColor(DARK_FOCUS_COLOR);
			// The underline spans the label width, computed from its character count, 8 pixels
			// below centre, extended by one pixel on the left and two on the right.
			int shift = FastTextRender.getTextWidth(label.length) / 2;
			g.drawLine(centerX - shift - 1, centerY + 8, centerX + shift + 2, centerY + 8);
		}
		if (!isEnabled()) {
			flags |= FastTextRender.RENDER_TEXT_GRAYED;
		}
		FastTextRender.drawTextCenterAligned(g, this, label, 0, label.length, centerX, centerY, flags);
	}

	@Override protected void renderLine(int line, int w, int h, int[] buffer) {
		// Hovering subtracts less, so a hovered button is lighter: a white interior pixel becomes
		// 0xF5F5F5 when hovered and 0xEBEBEB otherwise, with alpha unchanged.
		final int shade = hovering ? 10 : 20;
		// The first and last rows, and below them the first and last columns, form a border
		// darkened by 70, so white 255 becomes 185.
		if (line == 0 || line == h - 1) {
			for (int i = 0; i < w; i++) {
				buffer[i] = sub(buffer[i], 70);
			}
		} else {
			buffer[0] = sub(buffer[0], 70 );
			buffer[w - 1] = sub(buffer[w - 1], 70 );
			for (int i = 1; i < w - 1; i++) {
				buffer[i] = sub(buffer[i], shade );
			}

		}
	}

	@Override protected void renderFallback(Graphics2D g, int w, int h) {
	}

}

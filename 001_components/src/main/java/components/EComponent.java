/*
 * Shared constants: inline size values and two translucent focus colours, a light white and a
 * darker black.
 */
package components;

import java.awt.Color;

public abstract class EComponent extends DirectRenderComponent
{
	protected static final short INLINE_MIN_DEFAULT = 40;
	protected static final short INLINE_MIN_HOVERED = 65;
	protected static final short INLINE_ADD = 30;
	
	protected static final Color FOCUS_COLOR = new Color(255, 255, 255, 65);
	protected static final Color DARK_FOCUS_COLOR = new Color(0, 0, 0, 105);
}

package utility;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;

public abstract class FastTextRender {
	public static final byte RENDER_TEXT_DEFAULT = (byte)0;
	public static final byte RENDER_TEXT_LIGHT = (byte)1;
	public static final byte RENDER_TEXT_DARK = (byte)2;
	public static final byte RENDER_TEXT_GRAYED = (byte)4;
	public static final byte RENDER_TEXT_ERROR = (byte)8;
	public static final byte RENDER_TEXT_CYAN = (byte)16;
	public static final byte RENDER_TEXT_LIME = (byte)32;
	public static final byte RENDER_TEXT_ORANGE = (byte)64;
	/**
	 * Bit 7 of the byte, written as -128 because the byte is signed; it is tested with "!= 0"
	 * rather than "> 0".
	 */
	public static final byte RENDER_TEXT_BLUE = -128;
	
	private static final Image font = ImageResourceLoader.load("resources/eFont.png");
	private static final int crw = 8;
	private static final int crh = 16;
	private static final int crws = 6;
	private static final int ciw = 18;
	private static final int ciws = 14;
	private static final int cih = 20;
	private static final int cihs = 15;
	private static final int hcrw = 4;
	private static final int hcrh = 8;
	
	/**
	 * This is the advance width (8 px per char), not the full extent of the drawn cells.
	 */
	public static int getTextWidth(int len) {
		return len * crw;
	}
	
	public static int getVerticalTextHeight(int len) {
		return len * crh;
	}
	
	public static void drawTextRightAligned(Graphics2D g, ImageObserver observer, char[] chars, int off, int len, int x, int y, byte flags) {
		// Shifts by the text's advance plus the 4 px cell lead; len 3 moves x left 28. y is
		// centred on the 20 px cell height.
		x -= hcrw + crw*len;
		y -= cih/2;
		drawTextLeftAligned(g, observer, chars, off, len, x, y, flags);
	}
	
	public static void drawTextCenterAligned(Graphics2D g, ImageObserver observer, char[] chars, int off, int len, int x, int y, byte flags) {
		// Integer division, so len 5 moves x left 20 and len 3 moves it left 12.
		x -= crw*len/2;
		y -= cih/2;
		drawTextLeftAligned(g, observer, chars, off, len, x, y, flags);
	}
	
	public static void drawTextLeftAligned(Graphics2D g, ImageObserver observer, char[] chars, int off, int len, int x, int y, byte flags) {
		// A single character is drawn one pixel further left.
		if(len == 1)
			--x;
		
		boolean darkbg, lightbg, graybg, errorbg, cyanbg, limebg, orangebg, bluebg;
		
		darkbg = (flags & RENDER_TEXT_DARK) > 0;
		lightbg = (flags & RENDER_TEXT_LIGHT) > 0;
		graybg = (flags & RENDER_TEXT_GRAYED) > 0;
		errorbg = (flags & RENDER_TEXT_ERROR) > 0;
		cyanbg = (flags & RENDER_TEXT_CYAN) > 0;
		limebg = (flags & RENDER_TEXT_LIME) > 0;
		orangebg = (flags & RENDER_TEXT_ORANGE) > 0;
		// BLUE is the sign bit of the byte, so a set flag makes flags negative and the masked int
		// negative too; "> 0" would never see it, hence "!= 0".
		bluebg = (flags & RENDER_TEXT_BLUE) != 0;
		
		// first render the drop shadows (fill-text)
		if((darkbg || lightbg) && !graybg) {
			for (int i = 0, off2 = off; i < len; ++i, ++off2) { // loop through the text to be rendered
				// Glyphs advance 8 px but cells are 18 px wide and start 4 px left of their slot,
				// so neighbouring cells overlap.
				int cx = x+i*crw - hcrw;
				
				// The atlas is a grid of 18x20 cells: row 0 lowercase, 1 uppercase, 2 digits and
				// symbols. Light shadow adds 3 rows, dark adds 6, and each text colour adds a
				// further 3-row section.
				int a = 0, b = 0;		// zero-index coordinates of character
				
				boolean match = false;	// true if we found a match
				char c = chars[off2];
				if (c >= 'a' && c <= 'z') { // render lowercase
					a = c - 97; match = true;
				} else if (c >= 'A' && c <= 'Z') { // render uppercase
					a = c - 65; b += 1; match = true;
				} else if (c >= 48 && c <= 57) { // render numbers
					a = c - 48; b += 2; match = true;
				} else { // render symbols from font atlas (this sucks)
					switch (c) {
					case '.':
						a = 10; b += 2; match = true; break;
					case '+':
						a = 11; b += 2; match = true; break;
					case '-':
						a = 12; b += 2; match = true; break;
					case '*':
						a = 13; b += 2; match = true; break;
					case '/':
					case '\\':
						a = 14; b += 2; match = true; break;
					case '%':
						a = 15; b += 2; match = true; break;
					case '[':
						a = 16; b += 2; match = true; break;
					case ']':
						a = 17; b += 2; match = true; break;
					case ':':
						a = 23; b += 2; match = true; break;
					}
				}
				
				// Dark wins if both DARK and LIGHT are set. For example, 'B' dark gives a=1, b=7,
				// source x 18..36, y 140..160.
				if(match) {
					if(darkbg)
						b += 6; // 6 rows to bypass (lowercase, uppercase, numbers, light variants)
					else
						b += 3; // lighttext
					
					// these are used twice, cache computation
					int arch = a * ciw;
					int bcih = b * cih;
					
					// render the character
					g.drawImage(font, cx, y, cx+ciw, y+cih, arch, bcih, arch+ciw, bcih+cih, observer);
				}
			}
		}
		
		// then render the text itself (draw-text); grayed text has no shadow, so it is drawn here
		if ((!darkbg && !lightbg) || graybg) {
			for (int i = 0, off2 = off; i < len; ++i, ++off2) { // loop through the text to be rendered
				int cx = x+i*crw - hcrw;
				
				int a = 0, b = 0;		// zero-index coordinates of character
				
				boolean match = false;	// true if we found a match
				// Throws if off..off+len-1 leaves the array. Unmatched characters draw nothing but
				// still take their 8 px slot.
				char c = chars[off2];
				if (c >= 'a' && c <= 'z') { // render lowercase
					a = c - 97; match = true;
				} else if (c >= 'A' && c <= 'Z') { // render uppercase
					a = c - 65; b = 1; match = true;
				} else if (c >= 48 && c <= 57) { // render numbers
					a = c - 48; b = 2; match = true;
				} else { // render symbols from font atlas (this sucks)
					switch(c) {
					case '+':
						a = 11; b = 2; match = true; break;
					case '-':
						a = 12; b = 2; match = true; break;
					case '*':
						a = 13; b = 2; match = true; break;
					case '.':
						a = 10; b = 2; match = true; break;
					case '/':
					case '\\':
						a = 14; b = 2; match = true; break;
					case '%':
						a = 15; b = 2; match = true; break;
					case '[':
						a = 16; b = 2; match = true; break;
					case ']':
						a = 17; b = 2; match = true; break;
					case ':':
						a = 23; b = 2; match = true; break;
					case '!':
						a = 22; b = 2; match = true; break;
					}
				}
				
				if(match) {
					// Only the first set colour counts, in the order gray, error, cyan, lime,
					// orange, blue.
					if(graybg)
						b += 9; // 3 sections to bypass - gray colors
					else if(errorbg)
						b += 12; // 4 sections to bypass - red
					else if(cyanbg)
						b += 15; // 5 sections to bypass - cyan
					else if(limebg)
						b += 18; // 6 sections to bypass - lime
					else if(orangebg)
						b += 21; // 7 sections to bypass - orange
					else if(bluebg)
						b += 24; // 8 sections to bypass - blue
					
					// these are used twice, cache computation
					int arch = a * ciw;
					int bcih = b * cih;
					
					// render the character
					g.drawImage(font, cx, y, cx+ciw, y+cih, arch, bcih, arch+ciw, bcih+cih, observer);
				}
			}
		}
	}
	
	public static void drawVerticalText(Graphics2D g, ImageObserver observer, char[] chars, int off, int len, int x, int y, byte flags) {
		// Centres on y, then nudges down 7 px; len 4 gives a net shift of -25.
		y = y - len*crh/2;
		y = y + 7;
		x = x - 4;
		
		int cy, rely;
		
		// first draw shadow
		if ((flags & RENDER_TEXT_DARK) > 0 || (flags & RENDER_TEXT_LIGHT) > 0)
			for (rely = 0; rely < len; ++rely) {
				cy = y + rely*crh - hcrh;
				int a = 0, b = 0;		// zero-index coordinates of character
				
				boolean match = false;	// true if we found a match
				char c = chars[off+rely];
				if (c >= 'a' && c <= 'z') { // render lowercase
					a = c - 97; match = true;
				} else if (c >= 'A' && c <= 'Z') { // render uppercase
					a = c - 65; b += 1; match = true;
				} else if (c >= 48 && c <= 57) { // render numbers
					a = c - 48; b += 2; match = true;
				} else { // render symbols from font atlas (this sucks)
					switch (c) {
					case '.':
						a = 10; b += 2; match = true; break;
					case '+':
						a = 11; b += 2; match = true; break;
					case '-':
						a = 12; b += 2; match = true; break;
					case '*':
						a = 13; b += 2; match = true; break;
					case '/':
					case '\\':
						a = 14; b += 2; match = true; break;
					case '%':
						a = 15; b += 2; match = true; break;
					case '[':
						a = 16; b += 2; match = true; break;
					case ']':
						a = 17; b += 2; match = true; break;
					case ':':
						a = 23; b += 2; match = true; break;
					case '!':
						a = 22; b += 2; match = true; break;
					}
				}
				
				if(match) {
					if((flags & RENDER_TEXT_DARK) > 0)
						b += 6; // 6 rows to bypass (lowercase, uppercase, numbers, light variants)
					else
						b += 3; // lighttext
					
					// these are used twice, cache computation
					int arch = a * ciw;
					int bcih = b * cih;
					
					// render the character
					g.drawImage(font, x, cy, x+ciw, cy+cih, arch, bcih, arch+ciw, bcih+cih, observer);
				}
			}
		
		// then render itself
		for (rely = 0; rely < len; rely++) {
			cy = y + rely*crh - hcrh;
			int a = 0, b = 0;		// zero-index coordinates of character
			
			boolean match = false;	// true if we found a match
			char c = chars[off+rely];
			if (c >= 'a' && c <= 'z') { // render lowercase
				a = c - 97; match = true;
			} else if (c >= 'A' && c <= 'Z') { // render uppercase
				a = c - 65; b = 1; match = true;
			} else if (c >= 48 && c <= 57) { // render numbers
				a = c - 48; b = 2; match = true;
			} else { // render symbols from font atlas (this sucks)
				switch(c) {
				case '+':
					a = 11; b = 2; match = true; break;
				case '-':
					a = 12; b = 2; match = true; break;
				case '*':
					a = 13; b = 2; match = true; break;
				case '.':
					a = 10; b = 2; match = true; break;
				case '/':
				case '\\':
					a = 14; b = 2; match = true; break;
				case '%':
					a = 15; b = 2; match = true; break;
				case '[':
					a = 16; b = 2; match = true; break;
				case ']':
					a = 17; b = 2; match = true; break;
				case ':':
					a = 23; b = 2; match = true; break;
				}
			}
			
			if(match) {
				if((flags & RENDER_TEXT_GRAYED) > 0)
					b += 9; // 3 sections to bypass - gray colors

				// these are used twice, cache computation
				int arch = a * ciw;
				int bcih = b * cih;
				
				// render the character
				g.drawImage(font, x, cy, x+ciw, cy+cih, arch, bcih, arch+ciw, bcih+cih, observer);
			}
		}
	}
}

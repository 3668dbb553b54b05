/*
 * Draws an animated loading indicator: a background image, an icon, four concentric elliptical
 * rings with orbiting dots, and an optional message in a light or error style. A continuous
 * animator of duration 300 drives onAnimationUpdate, which sets each ring's orbit angle and
 * brightness and repaints. paintComponent gives depth by drawing the rings' upper halves clipped
 * above the ring centre, then the icon over them, then the lower halves, so dots pass behind the
 * icon at the top and in front of it at the bottom. setAlpha scales the whole drawing, and 0 skips
 * painting.
 */
package garnerio.internal;

import animation.AnimationListener;
import animation.Animator;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import utility.FastTextRender;

public class ELoader extends JPanel implements AnimationListener
{
	private static final Image LOADING_IMAGE;
	private static final Stroke THICK_STROKE, THIN_STROKE;
	private static final Color SHADE_COLOR;

	/**
	 * Only seeds the ring alphas until the first visible update; the update clamps use their own
	 * floors.
	 */
	private static final float LOWEST_ALPHA;

	static
	{
		URL url = ClassLoader.getSystemResource("resources/eLoader.png");
		LOADING_IMAGE = (new ImageIcon(url)).getImage();

		THICK_STROKE = new BasicStroke(1.25f);
		THIN_STROKE = new BasicStroke(1.0f);

		SHADE_COLOR = new Color(0, 0, 0, 155);

		LOWEST_ALPHA = 0.2f;
	}

	private final Image icon;
	private final Animator animator;

	/**
	 * Counts finished animation cycles from 0 to 5 and wraps; resetState returns it to 0.
	 */
	private int state;
	private float alpha;

	private float ring4Alpha, ring3Alpha, ring2Alpha, ring1Alpha;
	private final EnergyRing ring1, ring2, ring3, ring4;

	private char[] message;
	private boolean firstDraw, errorMode;

	public ELoader(Image icon)
	{
		setOpaque(false);
		setDoubleBuffered(false);

		this.message = null;
		this.firstDraw = true;
		this.errorMode = false;

		this.icon = icon;
		this.animator = new Animator(this);

		this.alpha = 1.0f;

		this.ring4Alpha = LOWEST_ALPHA;
		this.ring3Alpha = LOWEST_ALPHA;
		this.ring2Alpha = LOWEST_ALPHA;
		this.ring1Alpha = LOWEST_ALPHA;

		// Radii in pixels, horizontal then vertical; only the innermost ring carries a second,
		// mirrored orbiter.
		this.ring1 = new EnergyRing(50,		15,		true); //Inner-most
		this.ring2 = new EnergyRing(65,		20,		false);
		this.ring3 = new EnergyRing(80,		25,		false);
		this.ring4 = new EnergyRing(95,		30,		false); //Outer-most

		this.animator.setContinuous(true);
		this.animator.register();
		this.animator.startAnimation(300.0f);
	}
	public final void resetState()
	{
		this.state = 0;
	}
	public final void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}
	public final void setMessage(String message)
	{
		this.message = message.toCharArray();
	}
	public final void setModeToError()
	{
		if (!this.errorMode)
		{
			this.errorMode = true;

			repaint();
		}
	}
	public final void setModeToDefault()
	{
		if (this.errorMode)
		{
			this.errorMode = false;

			repaint();
		}
	}
	@Override
	protected void paintComponent(Graphics g)
	{
		if (alpha == 0.0f) return;

		Graphics2D g2 = (Graphics2D) g;

		if (alpha < 1.0f)
		{
			if (alpha == 0.0f) return;

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		}

		int parentWidth = getWidth();
		int parentHeight = getHeight();
		int centerX = parentWidth / 2;
		int centerY = parentHeight / 2;

		int loadingW = LOADING_IMAGE.getWidth(this);
		int loadingH = LOADING_IMAGE.getHeight(this);
		int iconW = icon.getWidth(this);
		int iconH = icon.getHeight(this);
		int loadingX = centerX - loadingW / 2;
		int loadingY = centerY - loadingH / 2;
		int iconX = centerX - iconW / 2;
		int iconY = centerY - iconH /2 - 10;

		//Store the current composite state
		Composite c = g2.getComposite();
		// The saved composite c already carries the overall alpha, so the ring passes multiply
		// each ring alpha by alpha themselves, while the orbiter shades and the icon, drawn with
		// c, fade with the whole loader.
		g2.drawImage(LOADING_IMAGE, loadingX, loadingY, this);

		// Rings are centred 10 pixels above the panel centre, level with the icon, which is raised
		// by the same amount.
		int ringCenterY = centerY - 10;

		//<editor-fold desc="Draw top EnergyRings">
		//Mask out everything below center
		g2.setClip(0, 0, parentWidth, centerY - 10);

		g2.setStroke(THICK_STROKE);
		g2.setColor(Color.WHITE);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Outer rings are drawn first so that inner rings and their dots overlap them.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring4Alpha * alpha));
		ring4.paintTop(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring3Alpha * alpha));
		ring3.paintTop(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring2Alpha * alpha));
		ring2.paintTop(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring1Alpha * alpha));
		ring1.paintTop(g2, centerX, ringCenterY, c);
		//</editor-fold>

		//Do not mask out EnergyRings on/behind the image
		g2.setClip(0, 0, parentWidth, parentHeight);

		g2.setComposite(c);
		g2.drawImage(icon, iconX, iconY, this);

		//<editor-fold desc="Draw bottom EnergyRings">
		//Mask out everything above center
		g2.setClip(0, centerY - 10, parentWidth, centerY);
		// The bottom clip starts at the ring centre and is centerY high; for a 200-high panel the
		// top pass covers rows 0 to 89 and this one rows 90 to 189. paintBottom reuses the ellipse
		// frame set by paintTop, so the top pass must run first.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring4Alpha * alpha));
		ring4.paintBottom(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring3Alpha * alpha));
		ring3.paintBottom(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring2Alpha * alpha));
		ring2.paintBottom(g2, centerX, ringCenterY, c);

		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, ring1Alpha * alpha));
		ring1.paintBottom(g2, centerX, ringCenterY, c);
		//</editor-fold>

		g2.setComposite(c);

		if (message != null)
		{
			int flags = FastTextRender.RENDER_TEXT_LIGHT;

			if (errorMode) flags = FastTextRender.RENDER_TEXT_ERROR;

			// The message sits 60 pixels below the panel centre.
			FastTextRender.drawTextCenterAligned(g2, this, message, 0, message.length, centerX, centerY + 60, (byte) flags);
		}
	}
	@Override
	public void onAnimationBegin(float duration)
	{

	}
	@Override
	public void onAnimationUpdate(float progress)
	{
		// When the loader is hidden, angles and alphas keep their last values and nothing is
		// repainted.
		if (isVisible())
		{
			// t spans eight full turns per cycle; the divisors make ring1 orbit eight times, ring2
			// four, ring3 twice and ring4 once, each with a phase offset.
			double t = progress * (16.0 * Math.PI);

			ring4.update((float) ((t + Math.PI / 4.0) / 8.0));
			ring3.update((float) ((t + Math.PI) / 4.0));
			ring2.update((float) ((t - Math.PI / 4.0) / 2.0));
			ring1.update((float) (t));

			//Smooth out circular alpha transitions
			float	alpha1 = (float) Math.sin(t - Math.PI / 4.0),
					alpha2 = (float) Math.sin(t),
					alpha3 = (float) Math.sin(t + Math.PI / 4.0),
					alpha4 = (float) Math.sin(t + Math.PI / 2.0);

			// Sines offset by a quarter pi each make the brightness travel from ring to ring, with
			// higher floors and ceilings for outer rings; e.g. at progress 0, ring4 gets 1.0,
			// ring3 about 0.71, ring2 is clamped up to 0.25 and ring1 to 0.15.
			if (alpha4 < 0.45f) alpha4 = 0.45f;
			else if (alpha4 > 1.0f) alpha4 = 1.0f;
			if (alpha3 < 0.35f) alpha3 = 0.35f;
			else if (alpha3 > 0.9f) alpha3 = 0.9f;
			if (alpha2 < 0.25f) alpha2 = 0.25f;
			else if (alpha2 > 0.8f) alpha2 = 0.8f;
			if (alpha1 < 0.15f) alpha1 = 0.15f;
			else if (alpha1 > 0.7f) alpha1 = 0.7f;

			ring4Alpha = alpha4;
			ring3Alpha = alpha3;
			ring2Alpha = alpha2;
			ring1Alpha = alpha1;

			repaint();
		}
	}
	@Override
	public void onAnimationEnd()
	{
		if (++state >= 6) state = 0;
	}
	/**
	 * Centres s on x and y, adding the ascent because drawString takes a baseline. It outlines the
	 * text by drawing it in black at the eight one-pixel neighbours, then draws it in colour c on
	 * top.
	 */
	protected void drawCenteredString(Graphics2D g2, String s, int x, int y, Color c)
	{
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D bounds = fm.getStringBounds(s, g2);
		int textHeight = (int) bounds.getHeight();
		int textWidth = (int) bounds.getWidth();

		// Determine the X coordinate for the text
		int borderedX = x - textWidth / 2;

		// Determine the Y coordinate for the text (note we add the ascent, as
		// in java 2d 0 is top of the screen)
		int borderedY = y - textHeight / 2 + fm.getAscent();

		//outline
		g2.setColor(Color.BLACK);
		g2.drawString(s, borderedX-1, borderedY-1);
		g2.drawString(s, borderedX-1, borderedY);
		g2.drawString(s, borderedX-1, borderedY+1);
		g2.drawString(s, borderedX, borderedY-1);
		g2.drawString(s, borderedX, borderedY+1);
		g2.drawString(s, borderedX+1, borderedY-1);
		g2.drawString(s, borderedX+1, borderedY);
		g2.drawString(s, borderedX+1, borderedY+1);

		g2.setColor(c);
		g2.drawString(s, borderedX, borderedY);
	}
	/**
	 * One elliptical orbit with a dot whose offset, set by update, is subtracted from the centre,
	 * plus optionally a mirrored dot at the added offset.
	 */
	private static final class EnergyRing
	{
		private final int radiusX;
		private final int radiusY;

		private final Ellipse2D ellipse = new Ellipse2D.Float();

		private float angle;
		private final boolean hasTwoOrbiters;
		private int offsetX, offsetY;

		public EnergyRing(int radiusX, int radiusY, boolean hasTwoOrbiters)
		{
			this.radiusX = radiusX;
			this.radiusY = radiusY;
			this.offsetX = 0;
			this.offsetY = 0;

			this.hasTwoOrbiters = hasTwoOrbiters;
		}
		public final void update(float angle)
		{
			// e.g. ring1 (50 by 15) at angle pi/2 gives offsets 0 and 15, putting its first dot 15
			// pixels above the centre and its mirrored dot 15 below.
			this.offsetX = Math.round((float) (radiusX * Math.cos(angle)));
			this.offsetY = Math.round((float) (radiusY * Math.sin(angle)));
		}
		public final void paintTop(Graphics2D g2, int centerX, int centerY, Composite baseComposite)
		{
			ellipse.setFrameFromCenter(centerX, centerY, centerX - radiusX, centerY - radiusY);
			g2.draw(ellipse);

			// Each dot is a black disk of radius 5, drawn with the base composite, under a white
			// disk of radius 4 drawn with the ring alpha, which leaves a one-pixel dark edge.
			int shadeStrokeValue = 5;
			int offsetStrokeValue = shadeStrokeValue - 1;

			// A dot is drawn in the top pass when offsetY > -4 and in the bottom pass when offsetY
			// < 4, so a dot within 3 pixels of the centre line is drawn in both passes and not cut
			// at the clip seam.
			if (offsetY > -4)
			{
				Composite hiddenOrbiterComposite = g2.getComposite();
				g2.setComposite(baseComposite);
					g2.setColor(Color.BLACK);
					g2.fillOval(centerX - offsetX - shadeStrokeValue, centerY - offsetY - shadeStrokeValue, shadeStrokeValue * 2, shadeStrokeValue * 2);
				g2.setComposite(hiddenOrbiterComposite);

				g2.setColor(Color.WHITE);
				g2.fillOval(centerX - offsetX - offsetStrokeValue, centerY - offsetY - offsetStrokeValue, offsetStrokeValue * 2, offsetStrokeValue * 2);
			}

			if (hasTwoOrbiters && -offsetY > -4)
			{
				Composite hiddenOrbiterComposite = g2.getComposite();
				g2.setComposite(baseComposite);
					g2.setColor(Color.BLACK);
					g2.fillOval(centerX + offsetX - shadeStrokeValue, centerY + offsetY - shadeStrokeValue, shadeStrokeValue * 2, shadeStrokeValue * 2);

				g2.setComposite(hiddenOrbiterComposite);
				g2.setColor(Color.WHITE);
				g2.fillOval(centerX + offsetX - offsetStrokeValue, centerY + offsetY - offsetStrokeValue, offsetStrokeValue * 2, offsetStrokeValue * 2);
			}
		}
		public final void paintBottom(Graphics2D g2, int centerX, int centerY, Composite baseComposite)
		{
			g2.draw(ellipse);

			int shadeStrokeValue = 5;
			int offsetStrokeValue = shadeStrokeValue - 1;

			if (offsetY < 4)
			{
				Composite hiddenOrbiterComposite = g2.getComposite();
				g2.setComposite(baseComposite);
					g2.setColor(Color.BLACK);
					g2.fillOval(centerX - offsetX - shadeStrokeValue, centerY - offsetY - shadeStrokeValue, shadeStrokeValue * 2, shadeStrokeValue * 2);
				g2.setComposite(hiddenOrbiterComposite);

				g2.setColor(Color.WHITE);
				g2.fillOval(centerX - offsetX - offsetStrokeValue, centerY - offsetY - offsetStrokeValue, offsetStrokeValue * 2, offsetStrokeValue * 2);
			}

			if (hasTwoOrbiters && -offsetY < 4)
			{
				Composite hiddenOrbiterComposite = g2.getComposite();
				g2.setComposite(baseComposite);
					g2.setColor(Color.BLACK);
					g2.fillOval(centerX + offsetX - shadeStrokeValue, centerY + offsetY - shadeStrokeValue, shadeStrokeValue * 2, shadeStrokeValue * 2);

				g2.setComposite(hiddenOrbiterComposite);
				g2.setColor(Color.WHITE);
				g2.fillOval(centerX + offsetX - offsetStrokeValue, centerY + offsetY - offsetStrokeValue, offsetStrokeValue * 2, offsetStrokeValue * 2);
			}
		}
	}
}

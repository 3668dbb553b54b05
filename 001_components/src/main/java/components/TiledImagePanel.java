/*
 * A panel that tiles its image from the top-left corner across its whole area, or fills with the
 * background colour when there is no image. The second paintComponent overload starts the columns
 * at startPos. Swing's painting calls only the one-argument version, so that overload runs only
 * when called directly.
 */
package components;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import utility.ImageResourceLoader;

public class TiledImagePanel extends JPanel
{
	private final Image image;
	
	public TiledImagePanel(Image image)
	{
		super();
		this.image = image;
	}
	
	public TiledImagePanel(String filename)
	{
		super();
		this.image = ImageResourceLoader.load(filename);
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		final int width = this.getWidth();
		final int height = this.getHeight();
		
		if (image == null)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, width, height);
		}
		else
		{
			final int imageWidth = image.getWidth(this);
			final int imageHeight = image.getHeight(this);
			// Tiles past the edges are clipped by the graphics. Example: width 100 with a 40-pixel
			// image draws columns at x = 0, 40 and 80.
			for (int x = 0 ; x < width ; x+=imageWidth)
				for (int y = 0 ; y < height ; y+=imageHeight)
					g.drawImage(image, x, y, this);
		}
	}
	protected void paintComponent(Graphics g,int startPos)
	{
		final int width = this.getWidth();
		final int height = this.getHeight();
		
		if (image == null)
		{
			g.setColor(getBackground());
			g.fillRect(0, 0, width, height);
		}
		else
		{
			final int imageWidth = image.getWidth(this);
			final int imageHeight = image.getHeight(this);
			for (int x = startPos ; x < width ; x+=imageWidth)
				for (int y = 0 ; y < height ; y+=imageHeight)
					g.drawImage(image, x, y, this);
		}
	}
}

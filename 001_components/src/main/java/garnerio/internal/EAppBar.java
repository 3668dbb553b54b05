/*
 * Builds a top bar panel that paints an app image, loaded from a zip archive near the default path
 * or else from local resources, with an Options button at its right edge. addComponent stores each
 * extra component's size in parallel slot arrays, and the panel's layout reads them by child
 * index. removeComponents empties the slots and re-adds only the Options button, which must stay
 * at child index 0 because the layout maps child i to slot i - 1.
 */
package garnerio.internal;

import com.quadano.services.EnmService;

import components.TiledImagePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import service.Log;

import utility.ImageResourceLoader;

public class EAppBar
{
	public final TiledImagePanel panel;
	public final EAppBarButton optionsButton;

	private static final String OEM_FILENAME = "oem.rsc";
	private static String defaultPath = EnmService.getInstance().getDefaultPath();

	private final int[] widths = new int[5];
	private final int[] heights = new int[5];

	public EAppBar(String appImageFilename, String buttonImageFilename, EAppBarButtonListener optionsButtonListener)
	{
		panel = new EAppBarPanel(getOemImage(appImageFilename), "resources/eAppBar.png");

		optionsButton = new EAppBarButton("Options", "resources/" + buttonImageFilename);
		optionsButton.setListener(optionsButtonListener);
		panel.add(optionsButton, 0);

		panel.setDoubleBuffered(true);
	}
	public void addComponent(Component component, int width, int height)
	{
		int i = 0;

		// Finds the first slot with zero width; with all five filled, the scan runs to index 5 and
		// throws ArrayIndexOutOfBoundsException before anything is added.
		for (; widths[i] != 0; i++);

		widths[i] = width;
		heights[i] = height;

		panel.add(component);
		panel.doLayout();
	}
	public void removeComponents()
	{
		for (int i = 0; i < widths.length; ++i)
			widths[i] = 0;

		panel.removeAll();
		panel.add(optionsButton, 0);
		panel.doLayout();
	}
	private Image getOemImage(String imageName)
	{
		Log.debug(imageName);

		Image image = null;

		try
		{
			if (defaultPath != null)
			{
				Log.debug("oem.rsc path " + defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + OEM_FILENAME);
				// The path drops its last four characters before the library folder is appended; a
				// missing entry or an unreadable archive falls through to the catch.
				final ZipFile zipFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + OEM_FILENAME);
				image = ImageIO.read(zipFile.getInputStream(zipFile.getEntry(imageName)));
			}
			else
			{
				Log.log("defaultPath is null");
			}
		}
		catch (Exception ex)
		{
			Log.log("getOemImage Error occurred: " + ex.getMessage());
		}

		//Loading Locally.
		if (image == null || defaultPath == null)
		{
			try
			{
				// Local fallback; a failure here leaves image null.
				image = ImageResourceLoader.load("resources/" + imageName);
			}
			catch (Exception ex)
			{

			}
		}

		return image;
	}
	private final class EAppBarPanel extends TiledImagePanel
	{
		private final Image appImage;

		public EAppBarPanel(Image appImage, String barSliceImageName)
		{
			super(barSliceImageName);

			this.appImage = appImage;

			int appImageWidth = appImage.getWidth(this);

			setDoubleBuffered(true);
			setLayout(new BorderLayout()
			{
				@Override
				public void layoutContainer(Container parent)
				{
					int parentWidth = getWidth();
					int parentHeight = getHeight();

					optionsButton.setBounds(parentWidth - 74, 0, 75, 48);

					int componentCount = parent.getComponentCount();
					// Added components start 32 pixels before the app image's right edge and are
					// centred in the 48-pixel bar height; e.g. a 200-wide image with sizes 100x32
					// then 60x24 places them at x 168, y 8 and x 272, y 12.
					int x = appImage.getWidth(EAppBarPanel.this) - 32;

					for (int i = 1; i < componentCount; ++i)
					{
						Component c = parent.getComponent(i);

						int width = widths[i - 1];
						int height = heights[i - 1];

						int padding = (int) ((48.0f - height) / 2.0f);

						// Only width is compared, so a component whose width already matches is
						// moved but keeps its current height.
						if (c.getWidth() != width)
							c.setBounds(x, padding, width, height);

						else
							c.setLocation(x, padding);

						x += width;
						x += 4;
					}

					repaint();
				}
			});
		}
		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g, appImage.getWidth(this));

			g.drawImage(appImage, 0, 0, this);
		}
	}
}

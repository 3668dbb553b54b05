/*
 * Paints a side panel background stretched from one image and hosts a single options panel with a
 * fixed caption label beneath it. A custom layout places both once setOptionsPanel has supplied
 * the panel. Without the image, it paints a black box with a gray border.
 */
package garnerio.internal;

import components.ELabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

import utility.ImageResourceLoader;

public class ESideBarPanel extends JPanel
{
	private final Image image;
	private JPanel panel;
	private float alpha;
	private ELabel copyright = new ELabel("Copyright 2017 Acme Storage Inc.", ELabel.HORIZONTAL_CENTER);

	public ESideBarPanel()
	{
		copyright.setForeground(Color.darkGray);
		this.image = ImageResourceLoader.load("resources/eOptionsPanel.png");
		setDoubleBuffered(false);

		setLayout(new BorderLayout()
		{
			@Override
			public void layoutContainer(Container parent)
			{
				// Nothing is placed until setOptionsPanel runs; the options panel is inset 48 left
				// and 10 top, and the label is 30 high, starting 40 pixels above the bottom.
				if(ESideBarPanel.this.panel != null)
				{
					ESideBarPanel.this.panel.setBounds(0+48, 0+10, getWidth()-64, getHeight()-40);
					copyright.setBounds(0+48, getHeight()-40, getWidth()-64,30);
				}
			}
		});
	}
	public void setOptionsPanel(JPanel panel)
	{
		this.panel = panel;

		// Clearing first leaves exactly one options panel and one label as children.
		removeAll();
		add(copyright);
		add(panel);

		doLayout();
	}
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}
	@Override
	public void paintComponent(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();

		if(image != null)
		{
			// Source x 96 up to the image width is the strip stretched across the rest of the panel.
			int imageWidth = image.getWidth(this);
			image.getHeight(this);

			// The left column keeps fixed 32-pixel top and bottom caps and an 80-pixel middle
			// band, stretching source rows 32-64 and 144-176 between them; e.g. height 400 gives
			// y1 160, y2 240 and y3 368.
			int halfHeight = height / 2;
			int y1 = halfHeight - 40;
			int y2 = halfHeight + 40;
			int y3 = height - 32;

			g.drawImage(image, 0, 0, imageWidth, 32, 0, 0, imageWidth, 32, this);
			g.drawImage(image, imageWidth, 0, width, 32, 96, 0, imageWidth, 32, this);

			g.drawImage(image, 0, 32, imageWidth, y1, 0, 32, imageWidth, 64, this);
			g.drawImage(image, 0, y1, imageWidth, y2, 0, 64, imageWidth, 144, this);
			g.drawImage(image, 0, y2, imageWidth, y3, 0, 144, imageWidth, 176, this);

			g.drawImage(image, imageWidth, 32, width, y3, 96, 32, imageWidth, 176, this);

			g.drawImage(image, 0, y3, imageWidth, height, 0, 176, imageWidth, 208, this);
			g.drawImage(image, imageWidth, y3, width, height, 96, 176, imageWidth, 208, this);
		}//if
		else
		{
			g.setColor(Color.BLACK);
			g.fillRect(0, 0, width, height);

			g.setColor(Color.GRAY);
			g.drawRect(1, 1, width - 3, height - 3);
		}//else

		paintChildren(g);
	}
}

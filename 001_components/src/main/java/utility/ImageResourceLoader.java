/*
 * Loads images from the classpath through the system class loader, either unchanged or with their
 * coloured pixels tinted towards a given RGB. Both load methods return null when the resource is
 * missing; the tinting one also returns null when ImageIO cannot read it.
 */
package utility;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public abstract class ImageResourceLoader {
	public static Image load(String path) {
		URL url = ClassLoader.getSystemResource(path);
		if(url == null)
			return null;
		return new ImageIcon(url).getImage();
	}
	
	public static Image load(String path, int newred, int newgreen, int newblue) {
		BufferedImage img = loadFromUrl(ClassLoader.getSystemResource(path));
		
		if(img == null)
			return null;
	
		int w, h;
		int red, green, blue, gray;
		int rdiff, gdiff, bdiff;
		
		w = img.getWidth();
		h = img.getHeight();
		
		for(int x = 0; x < w; ++x) {
			for(int y = 0; y < h; ++y) {
				int pixel = img.getRGB(x, y);
				blue = pixel & 0x0000ff;
				green = (pixel >> 8) & 0x0000ff;
				red = (pixel >> 16) & 0x0000ff;
				// Only channels above the pixel's gray average change; for example red 200, green
				// 100, blue 60 gives gray 120, so red becomes (80 + newred)/2 while green and blue
				// stay.
				gray = (red + green + blue)/3;
				rdiff = red - gray;
				gdiff = green - gray;
				bdiff = blue - gray;
				
				if(rdiff > 0)
					red = (rdiff + newred)/2;
				if(gdiff > 0)
					green = (gdiff + newgreen)/2;
				if(bdiff > 0)
					blue = (bdiff + newblue)/2;
				
				// Keeps the original alpha byte and rewrites the pixel in place.
				pixel = (pixel & 0xff000000) | (red << 16) | (green << 8) | blue;
				img.setRGB(x, y, pixel);
			}
		}
		
		return img;
	}
	
	private static final BufferedImage loadFromUrl(URL url) {
		if(url != null) {
			try {
				return ImageIO.read(url);
			} catch(IOException e) {
				return null;
			}
		}
		return null;
	}
}

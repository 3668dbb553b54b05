/*
 * Paints a Swing component row by row through a custom Composite. paint installs the shared
 * DirectDraw as the composite and fills the visible area, so Java2D passes the destination pixels
 * to compose. compose reads each row into an int buffer, lets the subclass change it in
 * renderLine, and writes it back. Large areas are split between the painting thread, working down
 * from the top, and a helper thread working up from the bottom. All instances share the context,
 * the clip rectangle and the fallback flag. paint sets target and mode before the fill and clears
 * target after it, and once a paint throws, every instance uses renderFallback plus draw from then
 * on.
 */
package components;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.JComponent;

import service.Log;

public abstract class DirectRenderComponent extends JComponent {

	/**
	 * Selects what compose does with the pixels it receives: paint uses MODE_RENDER and
	 * drawLineDirect uses MODE_LINE.
	 */
	private static final byte MODE_RENDER = 0x01;
	private static final byte MODE_LINE   = 0x02;

	private static final int BUFFER_SIZE  = 4096;

	/**
	 * Holds the bounding box from drawLineDirect as min x, min y, max x, max y.
	 */
	private static final int[] oneLineBuffer = new int[4];

	/**
	 * Visible area of the current fill, which compose reads as row offset and row count; it is
	 * static, so every instance shares it.
	 */
	private static final Rectangle clip = new Rectangle();

	private static DirectDraw context = null;

	/**
	 * Once set it is never cleared, so a single failure moves all instances to the fallback path
	 * for good.
	 */
	private static boolean fallback = false;

	/**
	 * Called after the pixel pass with the normal composite restored, so ordinary drawing lands on
	 * top of the rewritten rows.
	 */
	protected abstract void draw(Graphics2D g, int w, int h);

	protected abstract void renderFallback(Graphics2D g, int w, int h);

	/**
	 * Receives one row of pixel ints indexed by component x, with line in component coordinates; w
	 * and h are the full component size, not the clip.
	 */
	protected abstract void renderLine(int line, int w, int h, int[] buffer);

	public DirectRenderComponent() {
		setDoubleBuffered(false);
		// Width is capped at BUFFER_SIZE so that a row always fits the context's row buffers.
		setMaximumSize(new Dimension(BUFFER_SIZE, Integer.MAX_VALUE));
		// The first instance creates the shared context and with it the helper thread, which then
		// waits for work until it is interrupted.
		if (context == null) {
			context = new DirectDraw();
		}
	}

	@Override public void paint(Graphics g) {
		int w = this.getWidth();
		int h = this.getHeight();
		Graphics2D g2 = (Graphics2D)g;
		if (fallback) {
			renderFallback(g2, w, h);
			try {
				draw(g2, w, h);
			} catch (Throwable t) { Log.warn(t.getMessage()); }
		} else {
			try {
				// The previous composite is restored after the fill so that draw and later
				// painting use normal blending.
				Composite prev = g2.getComposite();
				context.target = this;
				context.mode = MODE_RENDER;

				// Preset to the full component, because getClipBounds leaves the rectangle
				// unchanged when the graphics has no clip.
				clip.x = 0;
				clip.y = 0;
				clip.width = w;
				clip.height = h;
				g2.getClipBounds(clip);
				g2.setComposite(context);
				// The fill only carries the composite: the source colour is ignored and the
				// destination rows inside the clip are rewritten.
				g2.fillRect(0, 0, w, h);

				context.target = null;
				g2.setComposite(prev);

				draw(g2, w, h);
			} catch (Throwable t) {
				Log.error("Captured an exception in direct render component.");
				fallback = true;
				paint(g);
			}
		}
	}

	/**
	 * Hands the graphics to the shared context in line mode with the line's bounding box, using
	 * the same fill-through-composite sequence as paint, then clears target and buffer so later
	 * composites do not see them.
	 */
	protected final void drawLineDirect(Graphics2D g, int x1, int y1, int x2, int y2) {
		int w = this.getWidth();
		int h = this.getHeight();

		Composite prev = g.getComposite();
		context.target = this;
		context.mode = MODE_LINE;
		context.oneLineBuffer = oneLineBuffer;

		int min_x, max_x, min_y, max_y;
		// The ends are normalised so that (30, 5) to (10, 20) stores 10, 5, 30, 20.
		if (x1 < x2) {
			min_x = x1;
			max_x = x2;
		} else {
			min_x = x2;
			max_x = x1;
		}
		if (y1 < y2) {
			min_y = y1;
			max_y = y2;
		} else {
			min_y = y2;
			max_y = y1;
		}
		oneLineBuffer[0] = min_x;
		oneLineBuffer[1] = min_y;
		oneLineBuffer[2] = max_x;
		oneLineBuffer[3] = max_y;

		clip.x = 0;
		clip.y = 0;
		clip.width = w;
		clip.height = h;
		g.getClipBounds(clip);
		g.setComposite(context);
		g.fillRect(0, 0, w, h);

		context.target = null;
		context.oneLineBuffer = null;
		g.setComposite(prev);
	}

	/**
	 * Adds per channel, clamping at 255 and keeping alpha. For example, add(0xFF102030, 250, 0, 0)
	 * gives red 266, clamped to 255, so the result is 0xFFFF2030.
	 */
	protected static int add(int argb, int r2, int g2, int b2) {
		int r1 = (argb >> 16) & 0xff;
		int g1 = (argb >> 8)  & 0xff;
		int b1 = (argb & 0xff);
		int a1 = (argb >> 24) & 0xff;
		r1 += r2; if (r1 > 0xFF) r1 = 0xFF;
		g1 += g2; if (g1 > 0xFF) g1 = 0xFF;
		b1 += b2; if (b1 > 0xFF) b1 = 0xFF;
		return r1 << 16 | g1 << 8 | b1 | a1 << 24;
	}

	/**
	 * Subtracts per channel with a floor of 0; alpha is kept.
	 */
	protected static int sub(int argb, int r2, int g2, int b2) {
		int r1 = (argb >> 16) & 0xff;
		int g1 = (argb >> 8)  & 0xff;
		int b1 = (argb & 0xff);
		int a1 = (argb >> 24) & 0xff;
		r1 -= r2; if (r1 < 0x00) r1 = 0x00;
		g1 -= g2; if (g1 < 0x00) g1 = 0x00;
		b1 -= b2; if (b1 < 0x00) b1 = 0x00;
		return r1 << 16 | g1 << 8 | b1 | a1 << 24;
	}

	/**
	 * Darkens all three channels by the same amount: factor 0x20 on 0xFF102030 gives 0xFF000010.
	 */
	protected static int sub(int argb, int factor) {
		int r1 = (argb >> 16) & 0xff;
		int g1 = (argb >> 8)  & 0xff;
		int b1 = (argb & 0xff);
		int a1 = (argb >> 24) & 0xff;
		r1 -= factor; if (r1 < 0x00) r1 = 0x00;
		g1 -= factor; if (g1 < 0x00) g1 = 0x00;
		b1 -= factor; if (b1 < 0x00) b1 = 0x00;
		return r1 << 16 | g1 << 8 | b1 | a1 << 24;
	}

	/**
	 * Builds an opaque colour. The inputs are not masked, so each must be 0..255 or it spills into
	 * the neighbouring channel.
	 */
	protected static int color(int r, int g, int b) {
		return r << 16 | g << 8 | b | 0xff000000;
	}

	protected static int color(int r, int g, int b, int a) {
		return r << 16 | g << 8 | b | a << 24;
	}

	/**
	 * Serves as both the Composite and its context, so createContext returns the same object and
	 * all state stays in its fields; it is also the body of the helper thread.
	 */
	private static class DirectDraw implements Composite, CompositeContext, Runnable {

		private static int[] componentBuffer = new int[3];

		protected final Object lock = new Object();

		/**
		 * There is one row buffer per thread, so the two halves never write into the same array.
		 */
		protected final int[] dstBuffer1 = new int[BUFFER_SIZE];
		protected final int[] dstBuffer2 = new int[BUFFER_SIZE];

		protected final Thread thread1;

		protected DirectRenderComponent target = null;

		/**
		 * Full component size, passed to renderLine and used to decide whether to split the work.
		 */
		protected volatile int width;
		protected volatile int height;

		/**
		 * Clip origin and size. Raster rows run from 0 to lengthY - 1 and map to component line
		 * row + offsetY.
		 */
		protected volatile int offsetX;
		protected volatile int lengthX;

		protected volatile int offsetY;
		protected volatile int lengthY;

		protected volatile byte mode;

		protected Raster dst;
		protected WritableRaster out;

		protected ColorModel model;

		protected int[] oneLineBuffer;

		/**
		 * Raster transfer type, read on the first render and reused afterwards; it is -1 until
		 * then.
		 */
		private int dt;
		/**
		 * line1 is the painting thread's next row, counting up, and line2 is the helper's row,
		 * counting down; both threads stop where they cross.
		 */
		private volatile int line1;
		private volatile int line2;
		/**
		 * True while the helper owns a job; render spins until it is false again.
		 */
		private volatile boolean block;
		/** Set under lock once the helper thread has left its loop; render() then does every row. */
		private boolean stopped;

		private static boolean logIssueOnce = true;

		public DirectDraw() {
			thread1 = new Thread(this, "DirectDrawThread1");
			block = false;
			mode = -1;
			dt = -1;
			line1 = -1;
			line2 = -1;
			width = -1;
			lengthX = -1;
			height = -1;
			thread1.start();
		}

		/**
		 * The destination colour model is kept only for the diagnostic log in render.
		 */
		@Override public CompositeContext createContext(ColorModel srcModel, ColorModel dstModel, RenderingHints hints) {
			model = dstModel;
			return this;
		}

		@Override public void dispose() {
		}

		private void getPixelData(int line, int lineWidth, int[] buffer) {
			// TYPE_INT rasters copy the row in one call; other rasters are assembled sample by
			// sample into packed RGB with no alpha.
			if (dt == DataBuffer.TYPE_INT) {
				dst.getDataElements(0, line, lineWidth, 1, buffer);
			} else {
				int[] bits = dst.getSampleModel().getSampleSize();
				for (int x = 0; x < lineWidth; x++) {
					// Non-int samples are scaled up from their sample size to 8 bits: 5-bit red 31
					// becomes 248, 6-bit green 63 becomes 252, and 8-bit samples stay as they are.
					buffer[x] = dst.getSample(x, line, 0) << (8 - bits[0]) << 16 | dst.getSample(x, line, 1) << (8 - bits[1]) << 8 | dst.getSample(x, line, 2) << (8 - bits[2]);
				}
			}
		}

		private void setPixelData(int line, int lineWidth, int[] buffer) {
			if (dt == DataBuffer.TYPE_INT) {
				out.setDataElements(0, line, lineWidth, 1, buffer);
			} else {
				int[] bits = out.getSampleModel().getSampleSize();
				for (int x = 0; x < lineWidth; x++) {
					int argb = buffer[x];
					// Inverse of the read scaling: 248 >> 3 gives 31 again.
					int r = ((argb >> 16) & 0xff) >> (8 - bits[0]);
					int g = ((argb >>  8) & 0xff) >> (8 - bits[1]);
					int b = ((argb      ) & 0xff) >> (8 - bits[2]);
					out.setSample(x, line, 0, r);
					out.setSample(x, line, 1, g);
					out.setSample(x, line, 2, b);
				}
			}
		}

		private void render() {
			// Because logIssueOnce is static, the details of a non-int raster are logged only
			// once.
			if (dt == -1) {
				dt = out.getTransferType();
				if (dt != DataBuffer.TYPE_INT && logIssueOnce) {
					logIssueOnce = false;
					Log.warn("Cannot use direct sampling");
					Log.log("\tRaster data type: " + dt);
					Log.log("\tRaster sample model: " + dst.getSampleModel().toString());
					Log.log("\tRaster type: " + dst.getClass().getSimpleName());
					Log.log("\tColor model: " + model.toString());
					Log.log("\tColor space type: " + model.getColorSpace().getType());
					Log.log("\tColor space data type [0]: " + model.getColorSpace().getName(0));
					Log.log("\tColor space data type [1]: " + model.getColorSpace().getName(1));
					Log.log("\tColor space data type [2]: " + model.getColorSpace().getName(2));
				}
			}

			// Large areas are split: the helper thread renders from the bottom up
			if (width > 150 && height > 32) {
				synchronized (lock) {
					// The helper works up from line2 while this thread works down from line1, and
					// they meet in the middle. A stopped helper would never clear block.
					block = !stopped;
					lock.notify();
				}
			} else {
				// Small areas are done entirely here: line2 still equals lengthY, so the loop
				// below covers every row.
				block = false;
			}

			try {
				// Both bounds are volatile and are re-read on each pass, so this loop stops where
				// it meets the helper.
				while (line1 < line2) {
					getPixelData(line1, lengthX, dstBuffer1);
					if (target != null) {
						// With a clip starting at x 10, the row is moved right by 10 so renderLine
						// can index it by component x, and it is moved back before being written.
						if (offsetX > 0) {
							for (int i = lengthX; i >= 0; i--) {
								dstBuffer1[i + offsetX] = dstBuffer1[i];
							}
							target.renderLine(line1 + offsetY, width, height, dstBuffer1);
							for (int i = 0; i <= lengthX; i++) {
								dstBuffer1[i] =dstBuffer1[i + offsetX];
							}
						} else {
							target.renderLine(line1 + offsetY, width, height, dstBuffer1);
						}
					}
					setPixelData(line1, lengthX, dstBuffer1);
					line1++;
				}
			} catch (Throwable t) { Log.error("direct render exception: " + t.getMessage()); }

			// Waits for the helper's half, so the destination is complete before compose returns
			// to Java2D.
			while (block) { Thread.yield(); }
		}

		private void plot(int offsetX, int offsetY, int width, int height, int x, int y, double brightness) {
			if (x >= width || y >= height) {
				return;
			}

			int loc = (x - offsetX) + (width * (y - offsetY));
			if (loc < width * height) {
				System.out.println("Plot <" + x + ", " + y + "> <" + offsetX + ", " + offsetY + ">: " + (int)(brightness * 100) + "%");
				dstBuffer1[loc] = add(dstBuffer1[loc], (int)(255.0 * brightness), 0, 0);
			} else {
				System.out.println("Out of range <" + x + ", " + y + ">: " + (int)(brightness * 100) + "%");
			}
		}

		private void plot(int x, int y, double brightness) {
			System.out.println("Plot <" + x + ", " + y + ">: " + (int)(brightness * 100) + "%");
		}

		private int ipart(double n) { return (int)n; }

		private double round(double n) { return n + 0.5; }

		private double fpart(double n) { return n - ((int)n); }

		private double rfpart(double n) { return 1.d - (n - ((int)n)); }

		/**
		 * Called by Java2D during the fill; it copies the clip and the component size into fields
		 * before dispatching on mode.
		 */
		@Override public void compose(Raster src, Raster dstIn, WritableRaster dstOut) {
			try {
				this.dst = dstIn;
				this.out = dstOut;
				width  = target.getWidth();
				height = target.getHeight();
				offsetX = clip.x;
				offsetY = clip.y;
				lengthX = clip.width;
				lengthY = clip.height;

				// The row range is reset for each call: the painting thread starts at 0 and the
				// helper starts at lengthY - 1.
				line1 = 0;
				line2 = lengthY;

				switch (mode) {
					case MODE_RENDER: render(); break;
					case MODE_LINE: {
					} break;
					default: Log.error("DirectRender mode: unknown"); break;
				}

			} catch (java.lang.Exception e) {
				Log.debug("Caught error in compose");
				try { thread1.interrupt(); } catch (Exception ignored) { }
			}
		}

		/**
		 * Helper loop: it waits under lock for block, renders rows from the bottom until it passes
		 * line1, then clears block to release render.
		 */
		@Override public void run() {
			Log.log("Thread [" + Thread.currentThread().getName() + "]:  enter");

			try {
				while (!Thread.interrupted()) {
					synchronized (lock) {
						// A job handed over before this thread got back to waiting is not lost.
						while (!block)
							lock.wait();
					}
					try {
						line2--;
						while (line2 >= line1) {
							if (target != null) {
								getPixelData(line2, lengthX, dstBuffer2);
								if (offsetX > 0) {
									for (int i = lengthX; i >= 0; i--) {
										dstBuffer2[i + offsetX] = dstBuffer2[i];
									}
									target.renderLine(line2 + offsetY, width, height, dstBuffer2);
									for (int i = 0; i <= lengthX; i++) {
										dstBuffer2[i] =dstBuffer2[i + offsetX];
									}
								} else {
									target.renderLine(line2 + offsetY, width, height, dstBuffer2);
								}
								// The painting thread may have passed this row in the meantime, so
								// the row is left to that thread and not written twice.
								if (line2 < line1) {
									break;
								}
								setPixelData(line2, lengthX, dstBuffer2);
							}
							line2--;
						}
					} catch (Throwable t) { Log.error("Caught exception in render thread: " + t.getMessage()); }
					// Resetting line2 keeps the painting thread's bound low until compose sets it
					// for the next job; clearing block then releases render.
					line2 = -1;
					block = false;
				}
			} catch (InterruptedException e) { Log.log("Thread [" + Thread.currentThread().getName() + "]:  interrupted"); }

			// Releases a render() that handed over a job just as this thread was interrupted.
			synchronized (lock) {
				stopped = true;
				block = false;
			}
			Log.log("Thread [" + Thread.currentThread().getName() + "]:  exit");
		}

	}

}

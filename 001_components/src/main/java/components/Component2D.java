/*
 * Base Swing component that hands painting to onDraw with rendering hints chosen by a quality
 * level, calling onResize first whenever the size differs from the last paint. invalidateSize
 * clears the remembered size so the next paint calls onResize again even at the same size.
 */
package components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public abstract class Component2D extends JComponent {

    public static final byte QUALITY_LOW = 0x1;
    public static final byte QUALITY_MEDIUM = 0x2;
    public static final byte QUALITY_HIGH = 0x3;

    protected byte quality;
    
    private int lastWidth;
    private int lastHeight;

    public Component2D() {
        this(QUALITY_HIGH);
    }

    public Component2D(byte quality) {
        this.quality = quality;
        // -1 never matches a real size, so the first paint always calls onResize.
        lastWidth = -1;
        lastHeight = -1;
        setDoubleBuffered(false);
        setOpaque(false);
    }
    
    protected void invalidateSize() {
        lastWidth = -1;
        lastHeight = -1;
    }

    /**
     * Repaints only when visible; a hidden component picks up the new level on its next paint.
     */
    public void setDisplayQuality(byte quality) {
        this.quality = quality;
        if(isVisible()) {
            repaint();
        }
    }

    public byte getDisplayQuality() {
        return this.quality;
    }

    protected abstract void onResize(Graphics2D g, int width, int height);

    protected abstract void onDraw(Graphics2D g, int width, int height);

    @Override
    public void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        boolean resized = lastWidth != width || lastHeight != height;
        Graphics2D g2d = (Graphics2D) g;
        if(resized) {
            lastWidth = width;
            lastHeight = height;
            onResize(g2d, width, height);
        }
        // There is no break after the high case, so high falls through and also turns on
        // antialiasing; medium sets only antialiasing, and low or any other value sets no hints.
        switch (quality) {
            case Component2D.QUALITY_HIGH: {
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
                g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            }
            case Component2D.QUALITY_MEDIUM: {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            break;
        }
        onDraw(g2d, width, height);
    }
}

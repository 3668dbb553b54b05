/*
 * Lays out and animates three stacked layers over the application area: a transition panel holding
 * the content, a 312-pixel side bar that slides in from the right, and a loader that fades in and
 * out on top. Two Animator instances drive the side bar and the loader. Their listeners move
 * sliderProgress or the loader alpha on each update and settle the matching state byte when the
 * animation ends. The custom layout reads sliderProgress to place the side bar, so each slider
 * update triggers a revalidate. Callers change the layers only through the show, hide, toggle and
 * set methods, which pick a state before starting an animation.
 */
package garnerio;

import animation.AnimationListener;
import animation.Animator;

import components.TiledImagePanel;
import components.TransitionPanel;

import garnerio.internal.ELoader;
import garnerio.internal.ESideBarPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;
import javax.swing.JPanel;

import service.Log;

import utility.ImageResourceLoader;

class EOverlayPanel extends TiledImagePanel
{
    /**
     * Side bar states. The two SLIDING values tell the slider listener which way to move
     * sliderProgress, and the end callback turns them into SHOWING or HIDDEN.
     */
    private static final byte SLIDER_STATE_HIDDEN = 1;
    private static final byte SLIDER_STATE_SLIDING_IN = 2;
    private static final byte SLIDER_STATE_SHOWING = 3;
    private static final byte SLIDER_STATE_SLIDING_OUT = 4;

    /**
     * Loader states. DEFAULT means no fade is running, and the two FADE values pick whether alpha
     * follows the animation position or its complement.
     */
    private static final byte LOADER_STATE_DEFAULT = 1;
    private static final byte LOADER_STATE_FADE_IN = 2;
    private static final byte LOADER_STATE_FADE_OUT = 3;

    private final ESideBarPanel optionsPanel;
    private final ELoader loaderPanel;
    private final TransitionPanel fadePanel;

    private final Image barGlowImage;

    private final Object lock;

    private final Animator sliderAnimator;
    private final Animator loaderAnimator;

    private int lastWidth;
    private int lastHeight;

    /**
     * Fraction of the side bar's 312-pixel width that is on screen; layoutContainer reads it to
     * place the bar.
     */
    private float sliderProgress;
    private float loaderProgress;

    private byte sliderState;
    private byte loaderState;

    private static final Color BGCOLOR = new Color(0.9294f, 0.9294f, 0.9294f);

    public EOverlayPanel(final EApplication eApp)
    {
        super("resources/eTile.png");

        this.barGlowImage = ImageResourceLoader.load("resources/eBarGlow.png");

        this.setDoubleBuffered(true);
        this.setOpaque(true);
        this.setBackground(Color.BLACK);

        this.optionsPanel = new ESideBarPanel();
        this.optionsPanel.setVisible(false);

        this.fadePanel = new TransitionPanel();
        this.loaderPanel = new ELoader(eApp.icon);

        this.lock = new Object();

        this.sliderAnimator = new Animator
        (
            new AnimationListener()
            {
                @Override
                public void onAnimationBegin(final float duration)
                {
                    // The bar is made visible at the start of a slide-in so it is drawn while
                    // moving; it is hidden again only after a slide-out ends.
                    if (EOverlayPanel.this.sliderState == SLIDER_STATE_SLIDING_IN)
                    {
                        EOverlayPanel.this.optionsPanel.setVisible(true);
                    }
                }

                @Override
                public void onAnimationUpdate(final float position)
                {
                    if (EOverlayPanel.this.sliderState == SLIDER_STATE_SLIDING_IN)
                    {
                        EOverlayPanel.this.sliderProgress = position;
                    }
                    else if (EOverlayPanel.this.sliderState == SLIDER_STATE_SLIDING_OUT)
                    {
                        // Sliding out runs the same animation in reverse, so progress falls as
                        // position rises.
                        EOverlayPanel.this.sliderProgress = (1 - position);
                    }

                    // Revalidate rather than only repaint, because the side bar's position is
                    // computed in layoutContainer.
                    EOverlayPanel.this.revalidate();
                }

                @Override
                public void onAnimationEnd()
                {
                    if (EOverlayPanel.this.sliderState == SLIDER_STATE_SLIDING_IN)
                    {
                        EOverlayPanel.this.sliderState = SLIDER_STATE_SHOWING;
                    }
                    else if (EOverlayPanel.this.sliderState == SLIDER_STATE_SLIDING_OUT)
                    {
                        EOverlayPanel.this.sliderState = SLIDER_STATE_HIDDEN;
                        EOverlayPanel.this.optionsPanel.setVisible(false);
                    }

                    EOverlayPanel.this.repaint();
                }
            }
        );
        this.sliderAnimator.register();

        this.loaderAnimator = new Animator
        (
            new AnimationListener()
            {
                @Override
                public void onAnimationBegin(final float duration)
                {
                    if (EOverlayPanel.this.loaderState == LOADER_STATE_FADE_IN)
                    {
                        EOverlayPanel.this.optionsPanel.setVisible(true);
                    }
                }

                @Override
                public void onAnimationUpdate(final float position)
                {
                    if (EOverlayPanel.this.loaderState == LOADER_STATE_FADE_IN)
                    {
                        EOverlayPanel.this.loaderPanel.setAlpha(position);
                    }
                    else if (EOverlayPanel.this.loaderState == LOADER_STATE_FADE_OUT)
                    {
                        EOverlayPanel.this.loaderPanel.setAlpha(1.0f - position);
                    }

                    EOverlayPanel.this.loaderPanel.repaint();
                }

                @Override
                public void onAnimationEnd()
                {
                    // After a fade-out the loader is hidden and put back to the default mode, so
                    // an error mode set with setLoaderModeToError lasts only until the next
                    // completed hide.
                    if (EOverlayPanel.this.loaderState == LOADER_STATE_FADE_OUT)
                    {
                        EOverlayPanel.this.loaderState = LOADER_STATE_DEFAULT;

                        EOverlayPanel.this.loaderPanel.setVisible(false);
                        EOverlayPanel.this.setLoaderModeToDefault();
                    }
                    else if (EOverlayPanel.this.loaderState == LOADER_STATE_FADE_IN)
                    {
                        EOverlayPanel.this.loaderState = LOADER_STATE_DEFAULT;
                    }

                    EOverlayPanel.this.repaint();
                }
            }
        );
        this.loaderAnimator.register();

        this.sliderState = SLIDER_STATE_HIDDEN;

        // -1 never equals a real size, so the first layout pass always sets the child bounds.
        this.lastWidth = -1;
        this.lastHeight = -1;

        this.setLayout
        (
            new BorderLayout()
            {
                @Override
                public void layoutContainer(final Container target)
                {
                    final int width = EOverlayPanel.this.getWidth();
                    final int height = EOverlayPanel.this.getHeight();

                    // Below 100 pixels in either direction layout is skipped and children keep
                    // their previous bounds. Otherwise the bar is placed at width minus
                    // sliderProgress times 312: on a 640-wide panel, progress 0.5 gives x 484,
                    // progress 0 gives 640 (just off the right edge) and progress 1 gives 328.
                    if (width >= 100 && height >= 100)
                    {
                        if (width != EOverlayPanel.this.lastWidth || height != EOverlayPanel.this.lastHeight)
                        {
                            EOverlayPanel.this.lastWidth = width;

                            // The side bar only needs resizing when the height changes, since its
                            // width is fixed at 312.
                            if (height != EOverlayPanel.this.lastHeight)
                            {
                                EOverlayPanel.this.optionsPanel.setSize(312, height);
                                EOverlayPanel.this.lastHeight = height;
                            }

                            // Content and loader always cover the whole panel.
                            EOverlayPanel.this.fadePanel.setBounds(0, 0, width, height);
                            EOverlayPanel.this.loaderPanel.setBounds(0, 0, width, height);
                        }

                        // the side bar slides in from the right edge
                        EOverlayPanel.this.optionsPanel.setLocation(width - (int) (EOverlayPanel.this.sliderProgress * 312.0f), 0);
                    }
                }
            }
        );

        // Each add at index 0 pushes earlier children back. The final order is loader first, then
        // side bar, then content, so the loader draws over the side bar, which draws over the
        // content.
        this.add(this.fadePanel, 0);
        this.add(this.optionsPanel, 0);
        this.add(this.loaderPanel, 0);
    }

    public final void setContent(final JComponent component)
    {
        Log.log("");
        Log.log("Fading out content");
        // These steps run in this order so the component swap happens between the fade-out and the
        // fade-in.
        this.fadePanel.fadeOutAndWait(12);

        Log.log("Setting content");
        this.fadePanel.setContent(component);

        Log.log("Fading content in");
        this.fadePanel.fadeInAndWait(12);

        Log.log("Done updating content");
    }

    public final void setOptionsPanel(final JPanel component)
    {
        this.optionsPanel.setOptionsPanel(component);
    }

    public final void showOptions()
    {
        // Calling this again while the bar is sliding in restarts the slide; only a fully shown
        // bar is left alone.
        if (this.sliderState != SLIDER_STATE_SHOWING)
        {
            this.sliderState = SLIDER_STATE_SLIDING_IN;
            this.sliderAnimator.startAnimation(8, true);
        }
    }

    public final void hideOptions()
    {
        // A bar already sliding out has its slide restarted; only a fully hidden bar is left
        // alone.
        if (this.sliderState != SLIDER_STATE_HIDDEN)
        {
            this.sliderState = SLIDER_STATE_SLIDING_OUT;
            this.sliderAnimator.startAnimation(8, true);
        }
    }

    public final boolean areOptionsDisplayed()
    {
        // A bar still sliding in counts as displayed, the same test toggleOptions uses.
        return this.sliderState == SLIDER_STATE_SHOWING || this.sliderState == SLIDER_STATE_SLIDING_IN;
    }

    public final void showLoader()
    {
        // Setting alpha to 0 first makes the fade begin fully transparent. A loader that is still
        // visible, even mid fade-out, is not restarted, so that fade-out goes on to hide it.
        if (!this.loaderPanel.isVisible())
        {
            this.loaderPanel.setAlpha(0);
            this.loaderPanel.setVisible(true);

            this.loaderState = LOADER_STATE_FADE_IN;
            this.loaderAnimator.startAnimation(10);
        }
    }

    public final void hideLoader()
    {
        // This only starts the fade; the panel stays visible until the animation's end callback
        // hides it.
        if (this.loaderPanel.isVisible())
        {
            this.loaderState = LOADER_STATE_FADE_OUT;
            this.loaderAnimator.startAnimation(15);
        }
    }

    public final void setLoaderModeToError()
    {
        this.loaderPanel.setModeToError();
    }

    public final void setLoaderModeToDefault()
    {
        this.loaderPanel.setModeToDefault();
    }

    public final boolean isLoaderDisplayed()
    {
        return this.loaderPanel.isVisible();
    }

    public final void setLoaderMessage(final String message)
    {
        this.loaderPanel.setMessage(message);
    }

    public final void toggleOptions()
    {
        if (this.sliderState == SLIDER_STATE_SHOWING || this.sliderState == SLIDER_STATE_SLIDING_IN)
        {
            this.hideOptions();
        }
        else
        {
            this.showOptions();
        }
    }

    @Override
    public void paint(final Graphics graphics)
    {
        // Paints a flat background and a strip of the glow image tiled along the top edge instead
        // of calling super.paint, then draws the children over it.
        final int width = this.getWidth();
        final int height = this.getHeight();

        graphics.setColor(BGCOLOR);
        graphics.fillRect(0, 0, width, height);

        // Tiling steps by the image's own width; for example, a 64-pixel image on a 640-pixel
        // panel is drawn ten times.
        final int imageWidth = EOverlayPanel.this.barGlowImage.getWidth(this);

        for (int x = 0; x < width; x += imageWidth)
        {
            graphics.drawImage(this.barGlowImage, x, 0, this);
        }

        this.paintChildren(graphics);
    }
}

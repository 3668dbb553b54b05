package garnerio;

import garnerio.internal.EAppBar;
import garnerio.internal.EAppBarButton;
import garnerio.internal.EAppBarButtonListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The main panel of the application, holding the application bar and the overlay panel.
 * The overlay fills the entire window, minus the application bar.<br>
 * This class should not be instantiated by anything other than the class {@code EWindow}
 */
public class EPanel extends JPanel
{
    /**
     * Package-visible so EApplication can reach the bar and the overlay through the window.
     */
    final EAppBar appBar;
    final EOverlayPanel overlay;

    /**
     * Assigned only by EApplication.setContent, and null until content is first set.
     */
    JComponent content;

    public EPanel(final EApplication eApp, final String appImageFilename, final String statusLabelText, final String buttonImageFilename)
    {
        this.overlay = new EOverlayPanel(eApp);

        this.appBar = new EAppBar
        (
            appImageFilename, buttonImageFilename,
            new EAppBarButtonListener()
            {
                @Override
                public void onButtonPressed(final EAppBarButton button, final boolean selected)
                {
                    // Every button press toggles the side bar, whichever button it came from.
                    EPanel.this.overlay.toggleOptions();
                }

                @Override
                public void onButtonReleased(final EAppBarButton button, final boolean selected)
                {
                }
            }
        );

        this.setLayout
        (
            new BorderLayout()
            {
                @Override
                public void layoutContainer(final Container target)
                {
                    final int width = EPanel.this.getWidth();
                    final int height = EPanel.this.getHeight();

                    // the application bar is 48 pixels high
                    EPanel.this.appBar.panel.setBounds(0, 0, width, 48);
                    // The overlay takes the rest, so a 480-pixel-high panel leaves it 432 pixels
                    // starting at y 48.
                    EPanel.this.overlay.setBounds(0, 48, width, height - 48);
                }
            }
        );

        this.add(this.appBar.panel);
        this.add(this.overlay);
    }

    @Override
    protected void processKeyEvent(final KeyEvent event)
    {
        super.processKeyEvent(event);
    }
}

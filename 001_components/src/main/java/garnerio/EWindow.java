/*
 * Builds the application's single JFrame around an EPanel and routes its window and key events
 * back to the owning EApplication. The constructor sets up the frame without showing it; display
 * must be called afterward to make it visible. Closing runs in two steps: windowClosing hides the
 * frame and lets the application unload. Because the frame disposes on close, windowClosed follows
 * and hands off to onLastWindowClosed.
 */
package garnerio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Main window of the application.
 */
public class EWindow
{
    public static final Dimension MINIMUM_SIZE = new Dimension(600, 450);

    protected final EPanel ePanel;
    private final JFrame frame;

    /**
     * Constructs the EWindow. This should only be called and instantiated from an {@code EApplication}
     *
     * @param eApp The EApplication hosting this window
     * @param icon The icon to apply to this EWindow
     */
    public EWindow(final EApplication eApp, final Image icon, final String appImageFilename, final String statusLabelText, final String buttonImageFilename)
    {
        this.ePanel = new EPanel(eApp, appImageFilename, statusLabelText, buttonImageFilename);

        final String windowTitle;

        // In debug mode a [DEBUG] suffix is added after the name and version, so the mode shows in
        // the title bar.
        if (eApp.debug)
        {
            windowTitle = eApp.name + " " + eApp.version + " [DEBUG]";
        }
        else
        {
            windowTitle = eApp.name + " " + eApp.version;
        }

        this.frame = new JFrame(windowTitle);
        this.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        this.frame.setBackground(Color.BLACK);
        this.frame.setIconImage(icon);

        // One adapter serves as both window listener and window-state listener; a state change
        // such as maximizing lays out the panel again.
        final WindowAdapter windowListener = new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent event)
            {
                EWindow.this.frame.setVisible(false);
                eApp.onLastWindowClosing();
            }

            @Override
            public void windowClosed(final WindowEvent event)
            {
                eApp.onLastWindowClosed();
            }

            @Override
            public void windowStateChanged(final WindowEvent event)
            {
                EWindow.this.ePanel.doLayout();
            }
        };

        this.frame.addWindowListener(windowListener);
        this.frame.addWindowStateListener(windowListener);
        // The frame starts at 640 by 480, just above the 600 by 450 minimum.
        this.frame.setSize(640, 480);
        this.frame.setContentPane(this.ePanel);
        this.frame.setMinimumSize(MINIMUM_SIZE);

        // Key presses on the frame are passed to the application's overridable onKeyPress; typed
        // and released events are ignored.
        this.frame.addKeyListener
        (
            new KeyListener()
            {
                @Override
                public void keyTyped(KeyEvent event)
                {
                }

                @Override
                public void keyPressed(final KeyEvent event)
                {
                    eApp.onKeyPress(event);
                }

                @Override
                public void keyReleased(KeyEvent event)
                {
                }
            }
        );

        this.frame.setFocusCycleRoot(true);
        this.frame.requestFocusInWindow();
    }

    /**
     * Show the window.
     */
    public void display()
    {
        this.frame.setVisible(true);
        // setLocationRelativeTo(null) centers the frame on the screen using the size already set.
        this.frame.setLocationRelativeTo(null);
        this.frame.requestFocus();
    }
}

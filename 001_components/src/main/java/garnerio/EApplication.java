package garnerio;

import animation.XAnimationThread;

import com.quadano.services.EnmService;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import service.Log;

import utility.ImageResourceLoader;

/**
 * An abstract application class for constructing JFrame Applications.<br>
 * {@code EApplication} runs on a single window, and has built-in side bar animation support.<br><br>
 * <b>Basic Setup:</b><br>
 * Create a new Java class which extends {@code EApplication}.<br>
 * Add instance fields for components you will display.<br>
 * Override the {@code onLoad()} method to setup the initial state of the application.<br>
 * Override the {@code onUnload()} method to clean up the application.<br>
 * In the {@code main(String[] args)} call {@code (new App(args)).run()}, replacing {@code App} with the name of the class you created.<br><br>
 * <b>Options Panel:</b><br>
 * When a side bar is needed, instantiate and setup a {@code JPanel} and call {@code setOptionsPanel(JPanel)} from any enclosed scope. (Loading Thread, GUI Listeners, etc.)<br><br>
 * <b>Content Panel:</b><br>
 * When setting content call {@code setContent(JComponent)} to apply content. Calling this method will fade out any existing content and animate in the new content.<br><br>
 * <b>Loader Panel</b><br>
 * To display the loader during lengthy processes, call {@code showLoader()} from any enclosed scope.<br>
 * To hide the loader, call {@code hideLoader} from any enclosed scope.<br>
 * To set a custom message to display on the loader, call {@code setLoaderMessage(String)} from any enclosed scope.<br>
 * All loader displayed and hiding is animated. Calling {@code hideLoader()} does not immediately hide the loader, it begins a fade out.<br>
 * If the loader should always be perceived as visible after the completion of a task (i.e. an error message) call {@code setLoaderModeToError()} to change the loader mode to support an always visible state.<br>
 * The loader mode may be reset by calling {@code setLoaderModeToDefault()}<br><br>
 * <b>Sequential Timing:</b><br>
 * A sequence start time is defined with {@code timedSequenceStart()}; a later call to {@code timedSequenceBlock(int)} sleeps for whatever remains of the given number of milliseconds since that start time.<br>
 * Example: {@code timedSequenceStart()} ..... compute a ..... {@code timedSequenceBlock(250)} ..... compute b ..... {@code timedSequenceBlock(500)}<br><br>
 * <b>Answering Dialogs</b><br>
 * When answering a dialog such as {@code JOptionPane.showMessageDialog(null, ...);} pass a {@code null} value as the first parameter so the dialog has no owning application window.
 */
public abstract class EApplication
{
    /**
     * The name assigned to the application
     */
    public final String name;

    /**
     * The application specific log name
     */
    public final String logName;

    /**
     * The application version
     */
    public final String version;

    /**
     * The application animation thread
     */
    public final XAnimationThread animationThread;

    /**
     * The application icon
     */
    public Image icon;

    /**
     * The value representing whether or not the application is on debug mode.
     */
    public final boolean debug;
    /**
     * Name of the archive, inside the library folder derived from defaultPath, that getOemIcon
     * reads the icon entry from.
     */
    public static final String OEM_FILENAME = "oem.rsc";
    /**
     * Read once when the class loads, before any constructor runs. A null value makes getOemIcon
     * use the bundled resource instead.
     */
    public static String defaultPath = EnmService.getInstance().getDefaultPath();

    /**
     * The window used by the application.
     */
    private EWindow window;

    /**
     * Holds -1 until timedSequenceStart is called, so an earlier timedSequenceBlock sees a huge
     * difference and never sleeps.
     */
    private long sequenceStartTime;

    /**
     * kill is set only by a close that arrives once ready is true. ready becomes true only after
     * onLoad returns in run.
     */
    private boolean kill;
    private boolean ready;

    /**
     * Constructs the application.
     *
     * @param name    The name to associate to the application
     * @param version The string containing the version information to associate to the application
     */
    public EApplication(final String name, final String logName, final String version, final String iconPath, final String appImageFilename, final String statusLabelText, final String buttonImageFilename, final boolean debug)
    {
        this.sequenceStartTime = -1;
        this.animationThread = new XAnimationThread(40);

        this.name = name;
        this.logName = logName;
        this.version = version;
        this.debug = debug;
        kill = false;
        ready = false;

        // Logging is started first because getOemIcon logs while the icon loads.
        Log.initialize(this.logName, this.debug);

        this.icon = null;
        // The icon has to be resolved before the window is built, since the window and the loader
        // take it from this object.
        getOemIcon(iconPath);
        this.window = new EWindow(this, this.icon, appImageFilename, statusLabelText, buttonImageFilename);

        // In debug mode uncaught exceptions keep the default JVM handling and no fatal dialog
        // appears.
        if (!this.debug)
        {
            this.setupErrorHandler();
        }
    }

    public final void addAppBarComponent(final Component component, final int width, final int height)
    {
        this.window.ePanel.appBar.addComponent(component, width, height);
    }

    public final void resetAppBar()
    {
        this.window.ePanel.appBar.removeComponents();
    }

    public final void setContent(final JComponent contentComponent)
    {
        // The field is updated before the fade runs, so getContent and isContent already report
        // the new component during the transition.
        this.window.ePanel.content = contentComponent;
        this.window.ePanel.overlay.setContent(contentComponent);

        Log.log("Setting content to object: " + contentComponent);
    }

    /**
     * Returns the current content Component.
     */
    public final JComponent getContent()
    {
        return this.window.ePanel.content;
    }

    public final boolean isContent(final JComponent component)
    {
        return component == this.window.ePanel.content;
    }

    /**
     * Request the loader to display.
     */
    public final void showLoader()
    {
        this.window.ePanel.overlay.showLoader();
    }

    /**
     * Request the loader to hide.
     */
    public final void hideLoader()
    {
        this.window.ePanel.overlay.hideLoader();
    }

    public final boolean isLoaderDisplayed()
    {
        return this.window.ePanel.overlay.isLoaderDisplayed();
    }

    /**
     * Set the loaders message to display.
     */
    public final void setLoaderMessage(final String string)
    {
        this.window.ePanel.overlay.setLoaderMessage(string);
    }

    public final void setLoaderModeToError()
    {
        this.window.ePanel.overlay.setLoaderModeToError();
    }

    public final void setLoaderModeToDefault()
    {
        this.window.ePanel.overlay.setLoaderModeToDefault();
    }

    /**
     * Override this method and use it to register a key action event.
     */
    protected void onKeyPress(final KeyEvent event)
    {
    }

    /**
     * Sets the options panel to display on the side bar.
     */
    public final void setOptionsPanel(final JPanel optionsPanel)
    {
        // Made transparent so the overlay's painted background shows behind the side bar contents.
        if (optionsPanel.isOpaque())
        {
            optionsPanel.setOpaque(false);
        }

        this.window.ePanel.overlay.setOptionsPanel(optionsPanel);
    }

    /**
     * Used in conjunction with timedSequenceBlock(int).
     * Defines a new initial time to compute the delay to pass.
     */
    public final void timedSequenceStart()
    {
        this.sequenceStartTime = System.currentTimeMillis();
    }

    /**
     * Blocks for a specified amount of milliseconds from the results calculated from
     * a previous call to timedSequenceStart().
     */
    public final void timedSequenceBlock(final int millis)
    {
        try
        {
            // Example: with a start at time 1000, block(250) called at 1100 gives diff 100 and
            // sleeps 150 ms. Called at 1300 it returns at once.
            final long diff = (System.currentTimeMillis() - this.sequenceStartTime);

            if (diff < millis)
            {
                // Debug mode never sleeps, so timed pauses are skipped entirely.
                if (debug == false)
                {
                    // An interrupt ends the wait early and is otherwise ignored.
                    Thread.sleep(millis - diff);
                }
            }
        }
        catch (final InterruptedException exception)
        {
        }
    }

    /**
     * This method is called when the application is starting to load.
     * Return true to indicate that the initialization is successful.
     */
    public abstract boolean onLoad();

    /**
     * This method is called when the application is unloading.
     * Return true to indicate that the unloading process was successful.
     */
    public abstract boolean onUnload();

    final void onLastWindowClosing()
    {
        // A close before run has finished onLoad skips stopping the animation thread and onUnload.
        // windowClosed still exits the process.
        if (this.ready)
        {
            this.kill = true;
            this.animationThread.stop();
            this.onUnload();
        }
    }

    final void onLastWindowClosed()
    {
        // The log is released before exit, and the exit status on this path is always 0.
        Log.free();
        System.exit(0);
    }

    /**
     * Run the application, must be called in main.
     */
    public final void run()
    {
        this.animationThread.start();
        this.window.display();
        this.onLoad();

        // Only from here on does closing the window call onUnload.
        this.ready = true;

        if (this.kill)
        {
            this.onLastWindowClosing();
            this.onLastWindowClosed();
        }

        // Fades the loader out once loading is done. Nothing happens if it was never shown.
        this.hideLoader();
    }

    /**
     * Tries the named entry in the OEM archive first, then falls back to "resources/" plus
     * iconPath. A failure in either step is swallowed and can leave icon null.
     */
    private void getOemIcon(String iconPath)
    {
        Log.debug(iconPath);
        try {
            if (defaultPath != null) {
                // The last four characters of defaultPath are dropped before the folder is
                // appended, so a 24-character path keeps its first 20. A path under four
                // characters throws here and is caught below.
                Log.debug("oem.rsc path " + defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + OEM_FILENAME);

                ZipFile oemfile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + OEM_FILENAME);
                // A missing entry throws and is caught, and an unreadable image yields null. Both
                // lead to the resource fallback.
                this.icon = ImageIO.read(oemfile.getInputStream(oemfile.getEntry(iconPath)));

            } else {
                Log.log("defaultPath is null");
            }
        } catch (Exception e) {
            Log.log("getOemIcon Error occurred: " + e.getMessage());
        }
        if (icon == null || defaultPath == null) {
            try {
                this.icon = ImageResourceLoader.load("resources/" + iconPath);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Installed as the default for every thread in the JVM.
     */
    private void setupErrorHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler
        (
            new Thread.UncaughtExceptionHandler()
            {
                // volatile so that other threads see the flag once the first report has cleared
                // it.
                private volatile boolean show = true;

                @Override
                public void uncaughtException(final Thread thread, final Throwable throwable)
                {
                    // only the first uncaught exception is reported
                    if (this.show)
                    {
                        this.show = false;
                        try
                        {
                            if (EApplication.this.debug)
                            {
                                throwable.printStackTrace();
                            }
                            else
                            {
                                Log.log("Uncaught exception! Thread: " + thread.getName() + " Exception: " + throwable.getMessage());

                                for (final StackTraceElement trace : throwable.getStackTrace())
                                {
                                    Log.log("\tTrace: " + trace.toString());
                                }
                            }

                            try
                            {
                                // Runs even when the failure happened before or during onLoad. Its
                                // own exceptions are logged so the dialog still appears.
                                EApplication.this.onUnload();
                            }
                            catch (final Exception exception)
                            {
                                Log.error("Caught exception [" + exception.getClass().getName() + "] while unloading: " + exception.getMessage());
                            }

                            // A null owner keeps the dialog independent of the application window.
                            JOptionPane.showMessageDialog(null, "Error Type: " + throwable.getClass().getSimpleName() + "\nMessage Details: " + throwable.getMessage(), "Fatal Error", JOptionPane.ERROR_MESSAGE, new ImageIcon(EApplication.this.icon));

                            // Exits with -1 once the dialog is dismissed. A failure anywhere above
                            // is only logged, and the process is not exited here.
                            System.exit(-1);
                        }
                        catch (final Exception exception)
                        {
                            Log.error("Caught exception [" + exception.getClass().getName() + "] while handling uncaught exception: " + exception.getMessage());
                        }
                    }
                }
            }
        );
    }
}

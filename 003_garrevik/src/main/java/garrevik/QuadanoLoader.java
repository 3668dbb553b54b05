/*
 * Shows a borderless splash window with a background image, the library version and an
 * eight-segment animated bar while the main frame starts. init wraps a new instance in a frame.
 * The constructor stores itself in the static instance, loads the image and starts a thread that
 * advances step every 100 ms and repaints, and paintComponent maps step to segment shades. free
 * interrupts that thread, waits for it to end and disposes the enclosing frame.
 */
package garrevik;

import com.quadano.services.EnmService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class QuadanoLoader extends JComponent {
    private Image image = null;
    private int step;
    private final Thread thread;

    /**
     * All three shades share the dotColor RGB and differ only in alpha (255, 155 and 55). They are
     * copied when the instance is built, so later changes to Econfig do not reach them.
     */
    private Color brightColor = new Color(Econfig.dotColor[0], Econfig.dotColor[1], Econfig.dotColor[2], 255);
    private Color mediumColor = new Color(Econfig.dotColor[0], Econfig.dotColor[1], Econfig.dotColor[2], 155);
    private Color dimColor = new Color(Econfig.dotColor[0], Econfig.dotColor[1], Econfig.dotColor[2], 55);
    private Color verColor = new Color(Econfig.verColor[0], Econfig.verColor[1], Econfig.verColor[2], 255);

    private static QuadanoLoader instance = null;
    private static final String OEM_FILENAME = "oem.rsc";
    private static final String SPLASH_FILENAME = "AppLoader.png";

    //Dot Count should correlate with total bar width
    private static final int DOT_COUNT = 8;
    /**
     * step runs from 0 to 11. For steps 8 to 11 the five-segment pattern extends past segment 7,
     * so the bar drains at the right and enters again at the left when step is 0.
     */
    private static final int CYCLE_LENGTH = 12;
    private static String defaultPath = EnmService.getInstance().getDefaultPath();

    /**
     * No reference to the frame is kept; destroy finds it later by walking up from the component.
     * pack takes its size from the 512x256 preferred size.
     */
    public static void init() {
        statoutLog("QuadanoLoader init Econfig.vendor " + Econfig.vendor, false);

        JFrame frame = new JFrame();

        frame.setType(Window.Type.UTILITY);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        frame.setContentPane(new QuadanoLoader());
        frame.setUndecorated(true);
        frame.pack();

        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        frame.setAlwaysOnTop(true);
    }

    /**
     * Does nothing when no instance exists, so a second call has no effect.
     */
    public static void free() {
        if (instance != null) {
            instance.destroy();
            instance = null;
            System.gc();
        }
    }

    private QuadanoLoader() {
        instance = this;

        try {
            if (defaultPath != null) {
                // Uses the same archive path rule as Econfig.setupIcon. Any exception here skips
                // the bundled fallback below.
                ZipFile zipFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) +
                        "ECmd\\EApps\\lib\\" + OEM_FILENAME);
                image = javax.imageio.ImageIO.read(zipFile.getInputStream(zipFile.getEntry(
                        SPLASH_FILENAME)));
                if (image == null) {
                    statoutLog("image is null", false);
                }
            } else {
                statoutLog("defaultPath is null", false);
            }

            if ((image == null) || (defaultPath == null)) {
                image = load("resources/" + SPLASH_FILENAME);
            }
        } catch (Exception ex) {
            statoutLog("setupIcon Error occurred: " + ex.getMessage(), true);
        }

        String version = EnmService.getInstance().getLibVersion();
        if (version != null) {
            // Applies the same trimming as Econfig.main: over 12 characters and ending in PR loses
            // the last 8 characters.
            if ((version.length()) > 12 && ("PR".equals(version.substring(version.length() - 2)))) {
                version = version.substring(0, version.length() - 8);
            }
        }

        JLabel jLabel = new JLabel("version " + version);
        jLabel.setHorizontalAlignment(JLabel.CENTER);
        jLabel.setForeground(verColor);

        setLayout(new BorderLayout());
        add(jLabel, BorderLayout.CENTER);

        // Minimum, maximum and preferred sizes are all equal, so layout and pack keep the
        // component at 512x256.
        Dimension size = new Dimension(512, 256);
        setSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setPreferredSize(size);

        // step starts at 12 so the first tick wraps it to 0.
        step = CYCLE_LENGTH;
        thread = new Thread() {
            @Override
            public void run() {
                int i = 0;

                while (i < 10000) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // on interrupt, keep animating for a short while before stopping
                        if (i < 20) {
                            // An interrupt during the first 20 ticks moves i so that about 20
                            // ticks run in all. For example, an interrupt at i 5 sets i to 9985,
                            // then that pass and 14 more repaint. A later interrupt stops the loop
                            // at once. sleep clears the interrupt flag when it throws, so later
                            // sleeps run normally.
                            i = 10000 - (20 - i);
                        } else {
                            break;
                        }
                    }
                    if (++step >= CYCLE_LENGTH) {
                        step = 0;
                    }
                    instance.repaint();
                    ++i;
                }
            }
        };
        thread.start();
    }

    /**
     * join makes free wait for this wind-down before the frame is disposed. The walk reaches the
     * JFrame through the root pane's layers.
     */
    private void destroy() {
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ex) {
            // ignored
        }

        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof JFrame) {
                ((JFrame) parent).dispose();
                break;
            }
            parent = parent.getParent();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, this);

        // simple pattern - 0-1-2-3-4
        final int TOTAL_WIDTH = 320;
        final int SPACE = 4; // space between elements
        final int HEIGHT = 4; // shortened line
        final int ALL_SPACE = SPACE * DOT_COUNT;
        // Each segment is (320 - 32) / 8 = 36 pixels wide.
        final int DOT_WIDTH = (TOTAL_WIDTH - ALL_SPACE) / DOT_COUNT;
        final int ROW = 188;

        // On the 512-pixel width this gives 256 - 144 - 14 = 98, and the last segment ends at 98 +
        // 8*36 + 7*4 = 414.
        final int startX = (getWidth() / 2) - ((TOTAL_WIDTH - ALL_SPACE) / 2) - 14;

        int x = startX;
        for (int i = 0; i < DOT_COUNT; i++) {

            // dim
            if (i == step) {
                g.setColor(dimColor);
            }
            // medium
            else if (((i + 1) % CYCLE_LENGTH) == step) {
                g.setColor(mediumColor);
            }
            // bright
            else if (((i + 2) % CYCLE_LENGTH) == step) {
                g.setColor(brightColor);
            }
            // medium
            else if (((i + 3) % CYCLE_LENGTH) == step) {
                g.setColor(mediumColor);
            }
            // dim
            else if (((i + 4) % CYCLE_LENGTH) == step) {
                g.setColor(dimColor);
            } else {
                // Unlit segments still advance x, so every segment keeps its slot.
                x += DOT_WIDTH;
                if (i < DOT_COUNT - 1) {
                    x += SPACE;
                }
                continue;
            }

            g.fillRect(x, ROW, DOT_WIDTH, HEIGHT);
            x += DOT_WIDTH;
            if (i < DOT_COUNT - 1) {
                x += SPACE;
            }
        }
    }

    /**
     * Returns null when the resource is not on the system class path.
     */
    private static Image load(String relativeLocation) {
        URL url = ClassLoader.getSystemResource(relativeLocation);
        if (url == null) {
            return null;
        }

        ImageIcon icon = new ImageIcon(url);
        return icon.getImage();
    }

    /**
     * Returns null for a null URL or when reading fails.
     */
    private static BufferedImage loadFromUrl(URL rsrc) {
        if (rsrc != null) {
            try {
                return ImageIO.read(rsrc);
            } catch (IOException e) {
                /* FALLTHRU */
            }
        }
        return null;
    }

    /**
     * Behaves the same as statoutLog, but is bound to an instance.
     */
    private void outLog(String str, boolean bErr) {
        if (bErr) {
            System.err.println(str);
        } else {
            System.out.println(str);
        }
        EnmService.getInstance().writeLog(str);
    }

    private static void statoutLog(String str, boolean bErr) {
        if (bErr) {
            System.err.println(str);
        } else {
            System.out.println(str);
        }
        EnmService.getInstance().writeLog(str);
    }
}

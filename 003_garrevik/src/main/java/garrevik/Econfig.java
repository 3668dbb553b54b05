/*
 * Opens the main configuration window once the vendor, colours and window title are settled. main
 * starts the service log and trims the library version. getOemDat then reads oem.dat into the
 * static vendor, bar colour, version colour and base title, and the command-line arguments can
 * replace the title or fill in a vendor that is still unknown. These statics must be set before
 * QuadanoLoader.init, because the loader copies dotColor and verColor when it is built.
 */
package garrevik;

import com.quadano.services.EnmService;
import com.quadano.services.model.LicenseConfig;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;

public class Econfig extends JFrame {
    private static final String ICON_FILENAME = "eConfig.png";
    private static final String OEM_FILENAME = "oem.rsc";

    /**
     * Builds a fixed-size frame whose content is a ConfigPanel holding this frame. Closing the
     * frame exits the JVM, and tooltips appear after 500 ms.
     */
    public Econfig(String title) {
        super(title);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        ToolTipManager.sharedInstance().setInitialDelay(500);

        setContentPane(configPanel = new ConfigPanel(this));
    }

    private final ConfigPanel configPanel;

    /**
     * Prefers the icon packed in the oem.rsc archive and uses the bundled resource when
     * defaultPath is null or the archive yields no image. An exception while opening the archive
     * or reading the entry jumps to the catch, which only logs, so the bundled icon is not tried
     * in that case.
     */
    private void setupIcon() {
        try {
            Image image = null;

            if (defaultPath != null) {
                // The archive path drops the last four characters of defaultPath before appending
                // the subfolder, so a 20-character path keeps its first 16 characters.
                ZipFile zipFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) +
                        "ECmd\\EApps\\lib\\" + OEM_FILENAME);
                image = javax.imageio.ImageIO.read(zipFile.getInputStream(zipFile.getEntry(ICON_FILENAME)));
                if (image != null) {   // if oemIcon != null we will not execute external eConfig.png
                    setIconImage(image);
                }
            } else {
                statoutLog("defaultPath is null", false);
            }

            if ((image == null) || (defaultPath == null)) {
                statoutLog("oemIcon is null", false);
                URL url = ClassLoader.getSystemResource("resources/" + ICON_FILENAME);
                image = new ImageIcon(url).getImage();
                if (image != null) {
                    setIconImage(image);
                } else {
                    statoutLog("Icon is null", false);
                }
            }
        } catch (Exception ex) {
            statoutLog("setupIcon Error occurred: " + ex.getMessage(), false);
        }
    }

    /**
     * Sets the icon before showing the frame; a null relative component centres the frame on the
     * screen.
     */
    public void run() {
        setupIcon();
        setVisible(true);
        setLocationRelativeTo(null);
    }

    /**
     * These are RGB triples. dotColor and verColor start as these same arrays, so values parsed
     * from oem.dat are written into them as well.
     */
    public static final int[] DOT_COLOR_QUADANO = {0, 125, 255};
    public static final int[] VER_COLOR_QUADANO = {133, 133, 133};
    public static int[] dotColor = DOT_COLOR_QUADANO;
    public static int[] verColor = VER_COLOR_QUADANO;
    private static String version;

    public static void main(String[] args) {
        EnmService.getInstance().startLog("econfigure.log");
        version = EnmService.getInstance().getLibVersion();
        if (version != null) {
            // A version longer than 12 characters that ends in PR loses its last 8 characters, so
            // a 15-character one keeps its first 7.
            if ((version.length()) > 12 && ("PR".equals(version.substring(version.length() - 2)))) {
                version = version.substring(0, version.length() - 8);
            }
        }
        // Runs before the argument checks so that vendor already holds the oem.dat value; the
        // arguments only fill it when it is still unknown.
        getOemDat();

        statoutLog("args.length = " + args.length, false);

        // Needs at least three arguments with l4j first. args[1] becomes the first word of the
        // title whatever its value, and only three names also set a vendor code. For example, l4j
        // A B gives the title A B followed by the version.
        if ((args.length > 2) && args[0].equals("l4j")) {
            statoutLog("args[0] |" + args[0] + "| args[1] |" + args[1] + "| args[2] |" + args[2] + "|", false);
            if ((args[1] != null) && (args[2] != null)) {
                if (args[1].equals("RStor")) {
                    if (vendor == EN_LIC_UNKNOWN) {
                        vendor = EN_LIC_VENDOR_RSTOR;
                    }
                } else if (args[1].equals("AMD")) {
                    if (vendor == EN_LIC_UNKNOWN) {
                        vendor = EN_LIC_VENDOR_AMD;
                    }
                } else if (args[1].equals("Quadano")) {
                    if (vendor == EN_LIC_UNKNOWN) {
                        vendor = EN_LIC_VENDOR_QUADANO;
                    }
                }
                if ((args.length > 3) && (args[3] != null)) {
                    title = args[1] + " " + args[2] + " " + args[3] + " " + version;
                } else {
                    title = args[1] + " " + args[2] + " " + version;
                }
                statoutLog(title, false);
            } else {
                title = configTitle + " " + version;
                statoutLog(title, false);
            }
        } else {
            statoutLog("do not use args vendor = " + vendor, false);
            // Toshiba is shown under the Quadano name; Dell, AMDFLEX and unknown get no prefix.
            switch (vendor) {
                case EN_LIC_VENDOR_QUADANO:
                    title = "Quadano" + " " + configTitle + " " + version;
                    break;
                case EN_LIC_VENDOR_TOSHIBA:
                    title = "Quadano" + " " + configTitle + " " + version;
                    break;
                case EN_LIC_VENDOR_AMD:
                    title = "AMD" + " " + configTitle + " " + version;
                    break;
                case EN_LIC_VENDOR_RSTOR:
                    title = "RStor" + " " + configTitle + " " + version;
                    break;
                // Unknown and unlisted codes get only the base title and the version.
                default:
                    title = configTitle + " " + version;
                    break;
            }
            statoutLog(title, false);
        }

        // The splash is shown before the frame is built and freed once run returns. Because
        // setVisible does not block, run returns as soon as the frame is shown.
        QuadanoLoader.init();
        new Econfig(title).run();
        QuadanoLoader.free();
    }

    static final int EN_LIC_UNKNOWN = 0;
    static final int EN_LIC_VENDOR_QUADANO = 1;
    static final int EN_LIC_VENDOR_TOSHIBA = 2;
    static final int EN_LIC_VENDOR_AMD = 3;
    static final int EN_LIC_VENDOR_RSTOR = 4;
    static final int EN_LIC_VENDOR_DELL = 5;
    static final int EN_LIC_VENDOR_AMDFLEX = 6;

    private static LicenseConfig licConf;
    public static int vendor = EN_LIC_UNKNOWN;
    public static String configTitle = "eConfig";
    private static String title;
    /**
     * Read when the class loads, before main runs; getOemDat and setupIcon both build their paths
     * from it.
     */
    private static String defaultPath = EnmService.getInstance().getDefaultPath();

    /**
     * Reads oem.dat line by line, counting from index 0, and uses only indices 1, 7, 9 and 19. It
     * returns 0 after reaching the end and -1 on any exception, such as a missing file, and values
     * set before the failure are kept.
     */
    public static int getOemDat() {
        int currLine;
        currLine = 0;
        statoutLog("getOemDat Default path " + defaultPath, false);
        String OEMDAT = defaultPath + "oem.dat";

        statoutLog("getOemDat OEMDAT path " + OEMDAT, false);

        String strLine = null;
        try {
            FileInputStream fstream = new FileInputStream(OEMDAT);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            while ((strLine = br.readLine()) != null) {
                statoutLog("OEM.dat line " + currLine + " contains |" + strLine + "|", false);
                // Index 1 is the vendor name, matched exactly and case-sensitively; any other text
                // resets vendor to unknown.
                if (1 == currLine) {
                    if (strLine.equals("QUADANO")) {
                        vendor = EN_LIC_VENDOR_QUADANO;
                    } else if (strLine.equals("TOSHIBA")) {
                        vendor = EN_LIC_VENDOR_TOSHIBA;
                    } else if (strLine.equals("AMD")) {
                        vendor = EN_LIC_VENDOR_AMD;
                    } else if (strLine.equals("RStor")) {
                        vendor = EN_LIC_VENDOR_RSTOR;
                    } else {
                        vendor = EN_LIC_UNKNOWN;
                    }
                    statoutLog("line 1 vendor |" + strLine + "|", false);
                } else if (7 == currLine) {
                    // Index 7 is a comma-separated RGB triple, and a part that is not an integer
                    // becomes 255, so 10,x,30 gives 10,255,30. With fewer than three parts, the
                    // index exception reaches the outer catch and the method returns -1.
                    String[] rgb = strLine.split(",");
                    for (int i = 0; i < 3; i++) {
                        try {
                            dotColor[i] = Integer.parseInt(rgb[i]);
                        } catch (NumberFormatException nfe) {
                            dotColor[i] = 255;
                            statoutLog("NumberFormatException: dotColor[" + i + "]: " + dotColor[i], false);
                        }
                    }
                } else if (9 == currLine) {
                    // Index 9 replaces the base title used by every title form in main.
                    configTitle = strLine;
                } else if (19 == currLine) {
                    // Index 19 is parsed the same way as index 7, into the version label colour.
                    String[] rgb = strLine.split(",");
                    for (int i = 0; i < 3; i++) {
                        try {
                            verColor[i] = Integer.parseInt(rgb[i]);
                        } catch (NumberFormatException nfe) {
                            verColor[i] = 255;
                            statoutLog("NumberFormatException: verColor[" + i + "]: " + verColor[i], false);
                        }
                    }
                }
                currLine++;
            }
            in.close();
            return 0;
        } catch (Exception e) {// Catch exception if any
            statoutLog("getOemDat oem.dat does not exist", false);
            return -1;
        }
    }

    /**
     * Prints to stderr when bErr is true and to stdout otherwise, and always writes to the service
     * log that main starts.
     */
    public static void statoutLog(String str, boolean bErr) {
        if (bErr) {
            System.err.println(str);
        } else {
            System.out.println(str);
        }
        EnmService.getInstance().writeLog(str);
    }
}

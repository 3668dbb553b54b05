package garrevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import standins.StandIns;

public class StartTest {
    private static final String QUICK_HELP = "<HTML><FONT color=\"#000099\"><U>Quick Help</U></FONT></HTML>";
    @Rule
    public final StandIns.Service service = StandIns.service();
    private Econfig frame;

    /**
     * Only start sets frame, so tests that use a child JVM or newPanel leave it null and nothing
     * is disposed.
     */
    @After
    public void dispose() {
        if (frame != null) {
            frame.dispose();
        }
    }

    /** Runs Econfig.main as the launcher does, checks the splash, continues past the licence dialog. */
    private Window start(String... args) throws Exception {
        // Main runs off the test thread so that the test thread stays free to find and click
        // buttons while startup waits on the licence dialog.
        FutureTask<Void> main = new FutureTask<>(() -> Econfig.main(args), null);
        new Thread(main).start();
        // Only the label inside a QuadanoLoader is taken, so the version read is the splash's own
        // text.
        JLabel version = Screens.await(JLabel.class,
                label -> SwingUtilities.getAncestorOfClass(QuadanoLoader.class, label) != null);
        assertEquals("version 1.0 (stand-in)", version.getText());
        // The click's future returns the window that held Continue, which is the licence dialog
        // the caller checks.
        Window licence = Screens.done(Screens.click("Continue"));
        // The Econfig window is awaited only after main has returned.
        Screens.done(main);
        frame = Screens.await(Econfig.class);
        return licence;
    }

    private List<String> buttons() throws Exception {
        List<String> texts = new ArrayList<>();
        // Every child of buttonPanel is cast to AbstractButton, so any other kind of child would
        // throw a ClassCastException here.
        for (Component button : ((Container) Screens.get(frame.getContentPane(), "buttonPanel")).getComponents()) {
            texts.add(((AbstractButton) button).getText());
        }
        return texts;
    }

    private static String status(Object panel) throws Exception {
        return ((JLabel) Screens.get(panel, "statusLabel")).getText();
    }

    @Test
    public void startFromTheLauncherShowsTheSamplesTierAndTheUnlicensedButtons() throws Exception {
        start("l4j", "Acme", "Tiering", "Pro");
        assertEquals("Acme Tiering Pro 1.0 (stand-in)", frame.getTitle());
        assertEquals("     Status: 1 FuzeDrive", status(frame.getContentPane()));
        assertEquals(Arrays.asList("Change Settings", QUICK_HELP), buttons());
        // The Quick Help button's text is the HTML in QUICK_HELP, and done waits until its handler
        // has returned.
        Screens.done(Screens.click(QUICK_HELP));
        List<String> log = StandIns.read("econfigure.log");
        for (String line : new String[] {"lockArbiter res = 0", "cntDrives = 6 group = 0",
                "etest drivePartBitmap[0] = 0x1", "unlockArbiter res = 0"}) {
            assertTrue(line, log.stream().anyMatch(l -> l.endsWith(" " + line)));
        }
        // the help page is install content: on Linux its Windows path is not found and only logged
        assertTrue(log.stream().anyMatch(l -> l.contains("..\\QuickHelp.html")));
    }

    @Test
    public void startNamesFromOemDatAndSeesATierMadeByEcmd() throws Exception {
        StandIns.add("oem.dat", "oem", "QUADANO", "Tier", "FuzeDrive", "support@vendor.example", "FuzeDrive", "",
                "0,125,255", "", "Tiering Setup");
        assertEquals(1, StandIns.ecmd("--create Drive2 Drive1 fast_first"));
        Window licence = start();
        assertEquals("Tiering Setup 1.0 (stand-in)", ((JDialog) licence).getTitle());
        assertEquals("Quadano Tiering Setup 1.0 (stand-in)", frame.getTitle());
        assertEquals("     Status: 2 Tiers", status(frame.getContentPane()));
    }

    @Test
    public void startEndsWhenTheServiceIsNotRunning() throws Exception {
        service.stop();
        // The service is stopped first, so an exit value of 0 means the program showed its message
        // and exited after OK.
        assertEquals(0, Screens.inChildJvm(NoService.class));
    }

    /** Starts eConfig with no service; exits 0 only if the program shows its message and exits on OK. */
    public static class NoService {
        public static void main(String[] args) {
            // The scenario thread answers the message while main blocks on this thread; on a wrong
            // message, or if the program does not exit, scenario halts the JVM with 1.
            new Thread(() -> Screens.scenario(
                    () -> Screens.message("Unable to run eConfig because EnTier Service busy or not running"))).start();
            Econfig.main(args);
        }
    }

    @Test
    public void parseConfigFileClassifiesEachDrive() throws Exception {
        StandIns.add("ecmd.cfg",
                "6: PhysicalDrive6 ACME HD3000-F 0 0 5860533168 512 512 2 0 1 - SATA -",
                "7: PhysicalDrive7 ACME SD1000-G 0 0 1953525168 512 512 0 1 2 - SATA -",
                "8: PhysicalDrive8 ACME HD4K-H 0 0 244190646 4096 4096 0 0 1 - SATA -",
                "9: PhysicalDrive9 ACME STICK-I 0 0 60555264 512 512 0 0 2 - SCSIUSB -",
                "10: PhysicalDrive10 ACME SHORT-J 0 0 60555264");
        // The panel is built from the ecmd.cfg given above and is taken past the licence dialog.
        ConfigPanel panel = Screens.newPanel(new JFrame());
        // Arrays.copyOf keeps the first ten entries of tmpDrives; if the array were shorter, the
        // missing entries would be null and the check would fail.
        assertArrayEquals(new String[] {
            "Drive0   HDD  931 GiB  ACMEHD1000-A BootDrive",
            "Drive1   HDD  1863 GiB  ACMEHD2000-B",
            "Drive2   SSD  465 GiB  ACMESD500-C",
            "Drive3   SSD  232 GiB  ACMESD250-D InTier",
            "Drive4   HDD  3726 GiB  ACMEHD4000-E InTier",
            // HasCache: the program reads "no cache" as exit value -1, which Linux returns as 255
            "Drive5   TDD  3958 GiB  QUADANOT00FuzeDrive HasCache",
            "Drive6   HDD  2794 GiB  ACMEHD3000-F Partition",
            "Drive7   SSD  931 GiB  ACMESD1000-G Offline",
            "Drive8   HDD  931 GiB  ACMEHD4K-H Inaccessible",
            "Drive9   SSD  28 GiB  ACMESTICK-I USB"}, Arrays.copyOf((String[]) Screens.get(panel, "tmpDrives"), 10));
        // the malformed last line ends the parse; the offline and the 4096-byte drive still count as available
        int[] counts = new int[] {10, 1, 3, 2, 2, 1, 1, 1};
        // Names and counts pair up by index, so numCfgFile must be 10, tiersInSystem 1, and so on
        // through tdiskCount 1.
        String[] names = {"numCfgFile", "tiersInSystem", "cntSystemAvailHdds", "cntSystemAvailSsds", "cntSystemInTier",
            "cntSystemHddPartitions", "cntSystemUnavail", "tdiskCount"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], counts[i], Screens.get(panel, names[i]));
        }
        assertEquals("Drive7   offline", ((String[]) Screens.get(panel, "altDrives"))[7]);
        assertEquals(true, Screens.get(panel, "bootDriveIsHdd"));
        assertEquals("     Status: 1 FuzeDrive", status(panel));
    }
}

/*
 * Tests the create and transform jobs. Most scenarios are nested classes whose main is started by
 * Screens.inChildJvm; after it, the tests read back the tier lines of ecmd.state and the drive
 * rows of ecmd.cfg. The open helper sets a licence, shows CreateTierDialog the way actionPerformed
 * does and ticks the fast and slow rows. The scenario then clicks buttons and awaits each expected
 * message. Some tests edit the sample data first, or cut it down with keep. Three tests run
 * dialogs in the test JVM itself, because they end with Cancel or are refused. assertTier and
 * drive parse the recorded files.
 */
package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garrevik.ConfigPanel.AdvancedDialog;
import garrevik.ConfigPanel.CreateTierDialog;
import garrevik.ConfigPanel.QuickTierDialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import standins.StandIns;

/**
 * The create jobs (3 to 8), behind the licence: each scenario sets the licence values in test
 * code after the panel is built, then drives the dialogs; the program exits after each outcome,
 * so scenarios run in a child JVM and the test checks what the ecmd stand-in recorded.
 */
public class CreateJobsTest {
    /**
     * Field names of ConfigPanel's fast and slow check box arrays; Screens.tick takes one with a
     * row number.
     */
    private static final String FAST = "fastCkBoxes";
    private static final String SLOW = "slowCkBoxes";
    @Rule
    public final StandIns.Service service = StandIns.service();

    @Test
    public void transformsTheBootDriveAndRebootsThroughEcmd() throws Exception {
        assertEquals(0, Screens.inChildJvm(TransformBoot.class));
        assertTier(1, "fast=2", "slow=0", "boot=B");
        // drive() counts from the PhysicalDrive name at index 0.
        assertEquals("B", drive(6)[11]);
        assertEquals("C", drive(0)[13]);
        // The reboot must have been run by ecmd and logged with exit value 0, and no
        // refused-shutdown file may exist.
        assertTrue(StandIns.read("econfigure.log").stream().anyMatch(l -> l.endsWith("--reboot ran with exitVal = 0")));
        assertFalse(new File(StandIns.DATA, "shutdown.refused").exists());
    }

    @Test
    public void createsABootablePairAndUpdatesBothDrives() throws Exception {
        assertEquals(0, Screens.inChildJvm(BootablePair.class));
        assertTier(1, "fast=2", "slow=1", "mode=32", "init=7");
    }

    @Test
    public void createsAFuzeDriveKeepingADataDrive() throws Exception {
        // Changes the HD2000-B row's index-8 field from 0 to 2 before creating.
        StandIns.edit("ecmd.cfg", "HD2000-B 0 0 3907029168 512 512 0", "HD2000-B 0 0 3907029168 512 512 2");
        assertEquals(0, Screens.inChildJvm(KeepData.class));
        assertTier(1, "fast=2", "slow=1", "init=7");
        // Index 8 is the field that the edit above set to 2, and it must still read 2.
        assertEquals("2", drive(6)[8]);
    }

    @Test
    public void createsFromTwoAndFromThreeBlankDrives() throws Exception {
        // Two fast drives (row 2) and slow row 1 give one plain tier with multi=0.
        assertEquals(0, Screens.inChildJvm(BlankDrives.class, "2"));
        assertTier(1, "fast=2", "slow=1", "multi=0");
        StandIns.freshData();
        // A sixth row gives the three-drive run a second fast drive.
        StandIns.add("ecmd.cfg", "6: PhysicalDrive6 ACME SD500-F 0 0 976773168 512 512 0 0 2 - SATA -");
        assertEquals(0, Screens.inChildJvm(BlankDrives.class, "3"));
        List<String> state = StandIns.read("ecmd.state");
        assertTrue(state.toString(), state.contains("vdrive v=0 drive=7 drives=2,6 pooling=Linear"));
        assertTrue(state.toString(), state.contains("vdrive v=1 drive=8 drives=1 pooling=Single"));
        // Fast rows 2 and 6 become the linear vdrive 7, slow drive 1 becomes the single vdrive 8,
        // and tier 1 sits on drive 9 built from them.
        assertTier(1, "drive=9", "fast=7", "slow=8", "multi=2");
    }

    @Test
    public void quickDialogCancelsCustomizesAndCreatesWithItsCache() throws Exception {
        assertEquals(0, Screens.inChildJvm(Quick.class));
        assertTier(1, "fast=2", "slow=1", "init=7", "cache=4");
    }

    @Test
    public void createOptionsApplyToTheNewFuzeDrive() throws Exception {
        // Keeps only the first 3 lines of ecmd.cfg and the first line of ecmd.state, after which
        // the new tier is checked as t=0.
        keep("ecmd.cfg", 3);
        keep("ecmd.state", 1);
        assertEquals(0, Screens.inChildJvm(Options.class));
        // 196608 = 192 × 1024, the 192K entered in the Custom page size entry.
        assertTier(0, "fast=2", "slow=1", "mode=32", "init=1", "pagesize=196608", "promote=11", "policy=3",
                "global=1", "cache=8");
        assertEquals("virtual HDD", "1", drive(3)[10]);
    }

    @Test
    public void createOptionsShowAPictureForEachInitialMap() throws Exception {
        // Changes ostype from 1 to 0 before the panel is built.
        StandIns.edit("ecmd.state", "ostype=1", "ostype=0");
        // slow is -1, so only fast row 2 is ticked, and the first options dialog shows
        // SingleSlow.png.
        ConfigPanel panel = open(6, "Create FuzeDrive", -1, 2);
        Window dialog = Screens.await(CreateTierDialog.class);
        Screens.click(dialog::equals, "Create Options");
        Window first = Screens.await(AdvancedDialog.class);
        assertPicture(first, "SingleSlow.png");
        Screens.click(first::equals, "Cancel");
        Screens.tick(panel, SLOW, 1);
        Screens.click(dialog::equals, "Create Options");
        // The predicate skips the cancelled first dialog in case it is still listed.
        Window options = Screens.await(AdvancedDialog.class, window -> window != first);
        assertPicture(options, "ReserveFirst.gif");
        // Each row gives a box, an item and the expected picture; choices build on one another, so
        // Fast_Last is seen with Tier_Full already chosen.
        String[][] maps = {{"tierInitBox", "Reserve_Last", "ReserveLast.gif"}, {"tierModeBox", "Tier_Full", "FastFirst.gif"},
            {"tierInitBox", "Fast_Last", "FastLast.gif"}, {"tierInitBox", "Fast_Split", "FastSplit.gif"},
            {"tierModeBox", "Tier_Copy", "CopyLast.gif"}};
        for (String[] map : maps) {
            choose(options, map[0], map[1]);
            assertPicture(options, map[2]);
        }
        Screens.click(options::equals, "Cancel");
        Screens.done(Screens.click(dialog::equals, "Cancel"));
        // No picture lookup may have failed during the run.
        assertFalse(StandIns.read("econfigure.log").stream().anyMatch(l -> l.contains("Unable to find picture file")));
    }

    @Test
    public void createOptionsWithTheClientLicenceShowItsOnePageSize() throws Exception {
        ConfigPanel panel = open(6, "Create FuzeDrive", 1, 2);
        // Set after the dialog is open but before Create Options is clicked; the options dialog
        // then shows 4M.
        Screens.set(panel, "licApplication", (byte) 2);
        Window dialog = Screens.await(CreateTierDialog.class);
        Screens.click(dialog::equals, "Create Options");
        Window options = Screens.await(AdvancedDialog.class);
        assertEquals("4M", ((JComboBox<?>) Screens.get(options, "pageSizeBox")).getSelectedItem());
        Screens.click(options::equals, "Cancel");
        Screens.done(Screens.click(dialog::equals, "Cancel"));
    }

    @Test
    public void transformsAHybridDriveAlone() throws Exception {
        StandIns.add("ecmd.cfg", "6: PhysicalDrive6 WDC WD10S12X-55JTET0 0 0 1953525168 512 512 1 0 1 - SATA -");
        assertEquals(0, Screens.inChildJvm(Hybrid.class));
        assertTier(1, "slow=6", "mode=15", "init=5");  // transformed, keeping its data
    }

    /** With a third drive ticked, the transform is refused before the other drive's partitions are cleaned. */
    @Test
    public void transformsTheBootDriveWithOneOtherDriveOnly() throws Exception {
        // Changes the SD500-C row's index-8 field from 0 to 2; that field is checked again at the
        // end.
        StandIns.edit("ecmd.cfg", "SD500-C 0 0 976773168 512 512 0", "SD500-C 0 0 976773168 512 512 2");
        JFrame frame = new JFrame();
        ConfigPanel panel = Screens.license(Screens.newPanel(frame), 4);
        FutureTask<?> transform = Screens.start(() -> panel.new CreateTierDialog(frame, true, 0, "Transform", false));
        // Answers the first message shown when the dialog opens.
        Screens.message(null);
        Window dialog = Screens.await(CreateTierDialog.class);
        Screens.tick(panel, FAST, 2);
        Screens.tick(panel, SLOW, 1);
        Screens.click(dialog::equals, "Transform");
        // Fast row 2 plus slow row 1 is one drive too many next to the boot drive, so Transform is
        // refused.
        Screens.message("One drive other than the boot drive must be selected");
        Screens.click(dialog::equals, "Cancel");
        Screens.done(transform);
        assertEquals("2", drive(2)[8]);
    }

    @Test
    public void refusesOverTheLicensedDrivesAndNamesTheStandInsError() throws Exception {
        // 2097152 sectors × 512 bytes = 1,073,741,824 bytes, which trips the "> 2GB" check once
        // the drive limit is raised.
        StandIns.add("ecmd.cfg", "6: PhysicalDrive6 ACME SD1-G 0 0 2097152 512 512 0 0 2 - SATA -");
        assertEquals(0, Screens.inChildJvm(Refused.class));
        // Both Create clicks were refused, so no tier 1 was recorded.
        assertEquals(Collections.emptyList(), tier(1));
        assertEquals(Arrays.asList("-7"), StandIns.read("ecmd.cmp"));
    }

    public static class TransformBoot {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                JFrame frame = new JFrame();
                ConfigPanel panel = Screens.license(Screens.newPanel(frame), 4);
                // action 0 is passed straight to the dialog; Screens.start runs the constructor
                // off the test thread.
                Screens.start(() -> panel.new CreateTierDialog(frame, true, 0, "Transform Existing Boot Drive", false));
                Screens.message(null); // the warning that the system will reboot: Yes
                Screens.await(CreateTierDialog.class); // the boot drive is ticked slow
                Screens.tick(panel, FAST, 2);
                Screens.click(CreateTierDialog.class::isInstance, "Transform");
                Screens.message("Boot Drive successfully transformed. Click OK button to reboot now. Data could be lost if system not rebooted.");
            });
        }
    }

    public static class BootablePair {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                open(1, "Create Bootable FuzeDrive", 1, 2);
                Screens.click(CreateTierDialog.class::isInstance, "Create");
                Screens.message("Tiered Disk Made Bootable\nPlease run your third party OS Clone utility and\n"
                        + "select the T01 FuzeDrive as the target disk.");
            });
        }
    }

    public static class KeepData {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                open(4, "Create FuzeDrive Preserving Data", 1, 2);
                Screens.click(CreateTierDialog.class::isInstance, "Create");
                Screens.message("Drive1 will be placed offline during transform,\nso please stop all applications using this drive");
                Screens.message("Tier successfully created");
            });
        }
    }

    public static class BlankDrives {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                if (args[0].equals("2")) {
                    open(6, "Create FuzeDrive", 1, 2);
                    Screens.click(CreateTierDialog.class::isInstance, "Create");
                    Screens.message("Tier successfully created");
                } else {
                    open(6, "Create FuzeDrive", 1, 2, 6);
                    Screens.click(CreateTierDialog.class::isInstance, "Create");
                    Screens.click(AdvancedDialog.class::isInstance, "Create Tier");
                    Screens.message("MultiDrive Tier successfully created");
                }
            });
        }
    }

    public static class Quick {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                ConfigPanel panel = Screens.license(Screens.newPanel(new JFrame()), 4);
                // A fresh button stored in createTierButton makes the event's source match that
                // field when actionPerformed runs.
                JButton newNonBootable = new JButton();
                Screens.set(panel, "createTierButton", newNonBootable);
                // Started three times: the first dialog is cancelled, the second is customized and
                // then cancelled, and the third creates.
                Callable<Object> pressed = () -> {
                    panel.actionPerformed(new ActionEvent(newNonBootable, ActionEvent.ACTION_PERFORMED, ""));
                    return null;
                };
                FutureTask<?> action = Screens.start(pressed);
                Window first = Screens.await(QuickTierDialog.class);
                Screens.click(first::equals, "Cancel");
                Screens.done(action);
                action = Screens.start(pressed);
                // The window != first predicate ensures that a newly opened dialog is awaited, not
                // the one just closed.
                Window second = Screens.await(QuickTierDialog.class, window -> window != first);
                Screens.click(second::equals, "Customize");
                Screens.click(CreateTierDialog.class::isInstance, "Cancel");
                Screens.done(action);
                // The last action is not awaited with done, because the program exits after the
                // create.
                Screens.start(pressed);
                Window quick = Screens.await(QuickTierDialog.class, window -> window != second);
                choose(quick, "cacheBox", "4G Cache");
                Screens.click(quick::equals, "Create");
                Screens.message("Tier successfully created");
                Screens.message("4G Cache for FuzeDrive  created");
            });
        }
    }

    public static class Options {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                open(6, "Create FuzeDrive", 1, 2);
                Screens.click(CreateTierDialog.class::isInstance, "Create Options");
                Window options = Screens.await(AdvancedDialog.class);
                choose(options, "tierModeBox", "Tier_Full");
                choose(options, "tierInitBox", "Fast_Last");
                choose(options, "promoteRateBox", "Slow");
                choose(options, "policyBox", "Read & Write Blocks");
                choose(options, "driveTypeBox", "Virtual HDD");
                choose(options, "cacheBox", "8G Cache");
                choose(options, "pageSizeBox", "2M"); // not the first size, which the rejected entry falls back to
                JComboBox<?> pageSize = (JComboBox<?>) Screens.get(options, "pageSizeBox");
                // Posted with invokeLater rather than invokeAndWait, leaving the test thread free
                // to await the entry this selection opens.
                SwingUtilities.invokeLater(() -> pageSize.setSelectedItem("Custom"));
                // 200 is not a multiple of 64 (200 = 3 × 64 + 8), so it is rejected.
                Window custom = pageSize("200K", null);
                Screens.message("Page size 200K is not a multiple of 64K");
                // 192 = 3 × 64, so this entry is accepted.
                custom = pageSize("192K", custom); // the rejected value reopens the Custom entry
                Screens.message("Tier will have page size 192K");
                // The size is entered again to confirm the same accepted value.
                pageSize("192K", custom);
                Screens.message("Tier will have page size 192K");
                Screens.click(options::equals, "Create Tier");
                Screens.message("Tier successfully created");
                Screens.message("8G Cache for FuzeDrive  created");
            });
        }
    }

    public static class Hybrid {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                // No slow row is ticked; fast row 6 is the drive added by the test.
                open(4, "Create FuzeDrive Preserving Data", -1, 6);
                Screens.click(CreateTierDialog.class::isInstance, "Create");
                // Answers every message until the program exits the child JVM.
                while (true) {
                    Screens.message(null);
                }
            });
        }
    }

    public static class Refused {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                ConfigPanel panel = open(6, "Create FuzeDrive", 1, 6);
                // The drive limit is lowered after the dialog is open and raised again before the
                // second Create.
                Screens.set(panel, "licMaxPdisks", (byte) 3);
                Screens.click(CreateTierDialog.class::isInstance, "Create");
                Screens.message("Selection exceeds the maximum 3 drives supported with this license");
                Screens.set(panel, "licMaxPdisks", (byte) 16);
                Screens.click(CreateTierDialog.class::isInstance, "Create");
                Screens.message("Tier creation failed: individual drives in a tier must be > 2GB");
            });
        }
    }

    /** Opens CreateTierDialog as actionPerformed does, ticks the slow drive's row (unless -1) and the fast ones. */
    private static ConfigPanel open(int action, String title, int slow, int... fast) throws Exception {
        // Licence 4 is set before the dialog opens; Screens.start runs the constructor off the
        // test thread.
        JFrame frame = new JFrame();
        ConfigPanel panel = Screens.license(Screens.newPanel(frame), 4);
        Screens.start(() -> panel.new CreateTierDialog(frame, true, action, title, false));
        Screens.await(CreateTierDialog.class);
        for (int row : fast) {
            Screens.tick(panel, FAST, row);
        }
        if (slow >= 0) {
            Screens.tick(panel, SLOW, slow);
        }
        return panel;
    }

    private static void choose(Window window, String box, String item) throws Exception {
        Screens.choose((JComboBox<?>) Screens.get(window, box), item);
    }

    /** Enters a size in a newly shown Custom page size entry and applies it; returns the entry. */
    private static Window pageSize(String size, Window previous) throws Exception {
        // previous lets a second call wait for a newly opened entry instead of the one just
        // applied.
        Window custom = Screens.await(ConfigPanel.CustomPageSizeDialog.class, window -> window != previous);
        JTextField field = (JTextField) Screens.get(custom, "pageSizeTxt");
        // invokeAndWait ensures the text is in place before Apply is clicked.
        SwingUtilities.invokeAndWait(() -> field.setText(size));
        Screens.click(custom::equals, "Apply");
        return custom;
    }

    private static void assertPicture(Window options, String file) throws Exception {
        ImageIcon picture = (ImageIcon) ((JLabel) Screens.get(options, "initModePic")).getIcon();
        // Matching "/" + file checks the whole file name, so "FastFirst.gif" does not match
        // "xFastFirst.gif".
        assertTrue(file, picture != null && picture.getDescription().endsWith("/" + file));
    }

    private static void keep(String name, int lines) throws IOException {
        // Rewrites the file with its first lines only; it fails if the file has fewer lines.
        Files.write(new File(StandIns.DATA, name).toPath(), StandIns.read(name).subList(0, lines));
    }

    /** The settings of tier t in ecmd.state, e.g. "fast=2"; empty if there is no such tier. */
    private static List<String> tier(int t) throws IOException {
        String line = StandIns.line("ecmd.state", "tier t=" + t + " ");
        // A line such as "tier t=1 fast=2 slow=1" splits into tier, t=1, fast=2 and slow=1.
        return line == null ? Collections.emptyList() : Arrays.asList(line.split(" "));
    }

    private static void assertTier(int t, String... settings) throws IOException {
        // containsAll ignores order and extra settings, and the failure text lists the tier's
        // settings.
        assertTrue(tier(t).toString(), tier(t).containsAll(Arrays.asList(settings)));
    }

    /** The fields of PhysicalDrive n in ecmd.cfg, from the name on (as the ecmd stand-in numbers them). */
    private static String[] drive(int n) throws IOException {
        for (String line : StandIns.read("ecmd.cfg")) {
            // Splitting on runs of spaces and colons turns "6: PhysicalDrive6 ACME ..." into 6,
            // PhysicalDrive6, ACME and so on, so fields[1] is the name.
            String[] fields = line.split("[ :]+");
            if (fields[1].equals("PhysicalDrive" + n)) {
                return Arrays.copyOfRange(fields, 1, fields.length);
            }
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("no PhysicalDrive" + n);
        return null;
    }
}

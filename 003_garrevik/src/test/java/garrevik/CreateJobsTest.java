package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
    private static final String FAST = "fastCkBoxes";
    private static final String SLOW = "slowCkBoxes";
    @Rule
    public final StandIns.Service service = StandIns.service();

    @Test
    public void transformsTheBootDriveAndRebootsThroughEcmd() throws Exception {
        assertEquals(0, Screens.inChildJvm(TransformBoot.class));
        assertTier(1, "fast=2", "slow=0", "boot=B");
        assertEquals("B", drive(6)[11]);
        assertEquals("C", drive(0)[13]);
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
        edit("ecmd.cfg", "HD2000-B 0 0 3907029168 512 512 0", "HD2000-B 0 0 3907029168 512 512 2");
        assertEquals(0, Screens.inChildJvm(KeepData.class));
        assertTier(1, "fast=2", "slow=1", "init=7");
        assertEquals("2", drive(6)[8]);
    }

    @Test
    public void createsFromTwoAndFromThreeBlankDrives() throws Exception {
        assertEquals(0, Screens.inChildJvm(BlankDrives.class, "2"));
        assertTier(1, "fast=2", "slow=1", "multi=0");
        StandIns.freshData();
        add("6: PhysicalDrive6 ACME SD500-F 0 0 976773168 512 512 0 0 2 - SATA -");
        assertEquals(0, Screens.inChildJvm(BlankDrives.class, "3"));
        List<String> state = StandIns.read("ecmd.state");
        assertTrue(state.toString(), state.contains("vdrive v=0 drive=7 drives=2,6 pooling=Linear"));
        assertTrue(state.toString(), state.contains("vdrive v=1 drive=8 drives=1 pooling=Single"));
        assertTier(1, "drive=9", "fast=7", "slow=8", "multi=2");
    }

    @Test
    public void quickDialogCancelsCustomizesAndCreatesWithItsCache() throws Exception {
        assertEquals(0, Screens.inChildJvm(Quick.class));
        assertTier(1, "fast=2", "slow=1", "init=7", "cache=4");
    }

    @Test
    public void createOptionsApplyToTheNewFuzeDrive() throws Exception {
        keep("ecmd.cfg", 3);
        keep("ecmd.state", 1);
        assertEquals(0, Screens.inChildJvm(Options.class));
        assertTier(0, "fast=2", "slow=1", "mode=32", "init=1", "pagesize=196608", "promote=11", "policy=3",
                "global=1", "cache=8");
        assertEquals("virtual HDD", "1", drive(3)[10]);
    }

    @Test
    public void createOptionsShowAPictureForEachInitialMap() throws Exception {
        edit("ecmd.state", "ostype=1", "ostype=0");
        ConfigPanel panel = open(6, "Create FuzeDrive", -1, 2);
        Window dialog = showing(ConfigPanel.CreateTierDialog.class, null);
        press(dialog, "Create Options");
        Window options = showing(ConfigPanel.AdvancedDialog.class, null);
        assertPicture(options, "SingleSlow.png");
        click(options, "Cancel");
        tick(panel, SLOW, 1);
        press(dialog, "Create Options");
        options = showing(ConfigPanel.AdvancedDialog.class, options);
        assertPicture(options, "ReserveFirst.gif");
        String[][] maps = {{"tierInitBox", "Reserve_Last", "ReserveLast.gif"}, {"tierModeBox", "Tier_Full", "FastFirst.gif"},
            {"tierInitBox", "Fast_Last", "FastLast.gif"}, {"tierInitBox", "Fast_Split", "FastSplit.gif"},
            {"tierModeBox", "Tier_Copy", "CopyLast.gif"}};
        for (String[] map : maps) {
            choose(options, map[0], map[1]);
            assertPicture(options, map[2]);
        }
        click(options, "Cancel");
        click(dialog, "Cancel");
        assertFalse(StandIns.read("econfigure.log").stream().anyMatch(l -> l.contains("Unable to find picture file")));
    }

    @Test
    public void refusesOverTheLicensedDrivesAndNamesTheStandInsError() throws Exception {
        add("6: PhysicalDrive6 ACME SD1-G 0 0 2097152 512 512 0 0 2 - SATA -");
        assertEquals(0, Screens.inChildJvm(Refused.class));
        assertEquals(Collections.emptyList(), tier(1));
        assertEquals(Arrays.asList("-7"), StandIns.read("ecmd.cmp"));
    }

    public static class TransformBoot {
        public static void main(String[] args) {
            scenario(() -> {
                JFrame frame = new JFrame();
                ConfigPanel panel = licensed(frame);
                Screens.start(() -> panel.new CreateTierDialog(frame, true, 0, "Transform Existing Boot Drive", false));
                expect(null); // the warning that the system will reboot: Yes
                Window dialog = showing(ConfigPanel.CreateTierDialog.class, null); // the boot drive is ticked slow
                tick(panel, FAST, 2);
                press(dialog, "Transform");
                expect("Boot Drive successfully transformed. Click OK button to reboot now. Data could be lost if system not rebooted.");
                return null;
            });
        }
    }

    public static class BootablePair {
        public static void main(String[] args) {
            scenario(() -> {
                open(1, "Create Bootable FuzeDrive", 1, 2);
                pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                expect("Tiered Disk Made Bootable\nPlease run your third party OS Clone utility and\n"
                        + "select the T01 FuzeDrive as the target disk.");
                return null;
            });
        }
    }

    public static class KeepData {
        public static void main(String[] args) {
            scenario(() -> {
                open(4, "Create FuzeDrive Preserving Data", 1, 2);
                pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                expect("Drive1 will be placed offline during transform,\nso please stop all applications using this drive");
                expect("Tier successfully created");
                return null;
            });
        }
    }

    public static class BlankDrives {
        public static void main(String[] args) {
            scenario(() -> {
                if (args[0].equals("2")) {
                    open(6, "Create FuzeDrive", 1, 2);
                    pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                    expect("Tier successfully created");
                } else {
                    open(6, "Create FuzeDrive", 1, 2, 6);
                    pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                    pressIn(ConfigPanel.AdvancedDialog.class, "Create Tier");
                    expect("MultiDrive Tier successfully created");
                }
                return null;
            });
        }
    }

    public static class Quick {
        public static void main(String[] args) {
            scenario(() -> {
                ConfigPanel panel = licensed(new JFrame());
                JButton newNonBootable = new JButton();
                Screens.set(panel, "createTierButton", newNonBootable);
                Callable<Object> pressed = () -> {
                    panel.actionPerformed(new ActionEvent(newNonBootable, ActionEvent.ACTION_PERFORMED, ""));
                    return null;
                };
                FutureTask<?> action = Screens.start(pressed);
                Window quick = showing(ConfigPanel.QuickTierDialog.class, null);
                click(quick, "Cancel");
                action.get(Screens.WAIT_MILLIS, TimeUnit.MILLISECONDS);
                action = Screens.start(pressed);
                quick = showing(ConfigPanel.QuickTierDialog.class, quick);
                press(quick, "Customize");
                click(showing(ConfigPanel.CreateTierDialog.class, null), "Cancel");
                action.get(Screens.WAIT_MILLIS, TimeUnit.MILLISECONDS);
                Screens.start(pressed);
                quick = showing(ConfigPanel.QuickTierDialog.class, quick);
                choose(quick, "cacheBox", "4G Cache");
                press(quick, "Create");
                expect("Tier successfully created");
                expect("4G Cache for FuzeDrive  created");
                return null;
            });
        }
    }

    public static class Options {
        public static void main(String[] args) {
            scenario(() -> {
                open(6, "Create FuzeDrive", 1, 2);
                pressIn(ConfigPanel.CreateTierDialog.class, "Create Options");
                Window options = showing(ConfigPanel.AdvancedDialog.class, null);
                choose(options, "tierModeBox", "Tier_Full");
                choose(options, "tierInitBox", "Fast_Last");
                choose(options, "promoteRateBox", "Slow");
                choose(options, "policyBox", "Read & Write Blocks");
                choose(options, "driveTypeBox", "Virtual HDD");
                choose(options, "cacheBox", "8G Cache");
                choose(options, "pageSizeBox", "2M"); // not the first size, which the rejected entry falls back to
                JComboBox<?> pageSize = (JComboBox<?>) Screens.get(options, "pageSizeBox");
                SwingUtilities.invokeLater(() -> pageSize.setSelectedItem("Custom"));
                Window custom = pageSize("200K", null);
                expect("Page size 200K is not a multiple of 64K");
                custom = pageSize("192K", custom); // the rejected value reopens the Custom entry
                expect("Tier will have page size 192K");
                pageSize("192K", custom);
                expect("Tier will have page size 192K");
                press(options, "Create Tier");
                expect("Tier successfully created");
                expect("8G Cache for FuzeDrive  created");
                return null;
            });
        }
    }

    public static class Refused {
        public static void main(String[] args) {
            scenario(() -> {
                ConfigPanel panel = open(6, "Create FuzeDrive", 1, 6);
                Screens.set(panel, "licMaxPdisks", (byte) 3);
                pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                expect("Selection exceeds the maximum 3 drives supported with this license");
                Screens.set(panel, "licMaxPdisks", (byte) 16);
                pressIn(ConfigPanel.CreateTierDialog.class, "Create");
                expect("Tier creation failed: individual drives in a tier must be > 2GB");
                return null;
            });
        }
    }

    /** Runs a scenario in its child JVM: the program ends the JVM (0) after its outcome, a failed step ends it with 1. */
    private static void scenario(Callable<?> steps) {
        try {
            steps.call();
            Thread.sleep(Screens.WAIT_MILLIS);
            System.err.println("the program did not exit");
        } catch (Throwable failure) {
            failure.printStackTrace();
        }
        Runtime.getRuntime().halt(1);
    }

    /** The panel as Econfig builds it, then given licence values in test code. */
    private static ConfigPanel licensed(JFrame frame) throws Exception {
        ConfigPanel panel = Screens.newPanel(frame);
        Screens.set(panel, "licApplication", (byte) 4);
        Screens.set(panel, "licMaxTdisks", (byte) 8);
        Screens.set(panel, "licMaxPdisks", (byte) 16);
        Screens.set(panel, "licProductLvl", (short) 1);
        Screens.set(panel, "licCacheGb", 8);
        return panel;
    }

    /** Opens CreateTierDialog as actionPerformed does, ticks the slow drive's row (unless -1) and the fast ones. */
    private static ConfigPanel open(int action, String title, int slow, int... fast) throws Exception {
        JFrame frame = new JFrame();
        ConfigPanel panel = licensed(frame);
        Screens.start(() -> panel.new CreateTierDialog(frame, true, action, title, false));
        showing(ConfigPanel.CreateTierDialog.class, null);
        for (int row : fast) {
            tick(panel, FAST, row);
        }
        if (slow >= 0) {
            tick(panel, SLOW, slow);
        }
        return panel;
    }

    /** Waits for a showing window of the type other than the one given. */
    private static <T extends Window> T showing(Class<T> type, Window other) throws Exception {
        long end = System.currentTimeMillis() + Screens.WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing() && window != other) {
                    return type.cast(window);
                }
            }
            Thread.sleep(100);
        }
        fail("no " + type.getSimpleName() + " showed");
        return null;
    }

    /** Clicks a button of the window without waiting for its handler, which may open a modal dialog. */
    private static void press(Window window, String text) {
        SwingUtilities.invokeLater(button(window, text)::doClick);
    }

    private static void pressIn(Class<? extends Window> type, String text) throws Exception {
        press(showing(type, null), text);
    }

    private static void click(Window window, String text) throws Exception {
        SwingUtilities.invokeAndWait(button(window, text)::doClick);
    }

    private static AbstractButton button(Window window, String text) {
        AbstractButton button = Screens.find(window, AbstractButton.class, text);
        assertNotNull(text, button);
        return button;
    }

    private static void tick(ConfigPanel panel, String column, int row) throws Exception {
        SwingUtilities.invokeAndWait(((JCheckBox[]) Screens.get(panel, column))[row]::doClick);
    }

    private static void choose(Window window, String box, String item) throws Exception {
        JComboBox<?> comboBox = (JComboBox<?>) Screens.get(window, box);
        SwingUtilities.invokeAndWait(() -> comboBox.setSelectedItem(item));
        assertEquals(item, comboBox.getSelectedItem());
    }

    /** Enters a size in a newly shown Custom page size entry and applies it; returns the entry. */
    private static Window pageSize(String size, Window previous) throws Exception {
        Window custom = showing(ConfigPanel.CustomPageSizeDialog.class, previous);
        JTextField field = (JTextField) Screens.get(custom, "pageSizeTxt");
        SwingUtilities.invokeAndWait(() -> field.setText(size));
        press(custom, "Apply");
        return custom;
    }

    private static void assertPicture(Window options, String file) throws Exception {
        ImageIcon picture = (ImageIcon) ((JLabel) Screens.get(options, "initModePic")).getIcon();
        assertTrue(file, picture != null && picture.getDescription().endsWith("/" + file));
    }

    /**
     * Waits for a message box (not a progress monitor) and answers it with its first button if it
     * says what is expected (null: anything); else fails leaving it open, so the program cannot go on.
     * Waits twice as long as Screens: a create's progress loop sleeps up to 13 s a pass.
     */
    private static void expect(String expected) throws Exception {
        long end = System.currentTimeMillis() + 2 * Screens.WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() ? Screens.find(window, JOptionPane.class, null) : null;
                if (pane != null && pane.getClass() == JOptionPane.class) {
                    if (expected != null) {
                        assertEquals(expected, String.valueOf(pane.getMessage()));
                    }
                    SwingUtilities.invokeAndWait(Screens.find(pane, AbstractButton.class, null)::doClick);
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no message \"" + expected + "\" showed");
    }

    private static void edit(String name, String from, String to) throws IOException {
        Path file = new File(StandIns.DATA, name).toPath();
        String text = new String(Files.readAllBytes(file));
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes());
    }

    private static void add(String driveLine) throws IOException {
        Path file = new File(StandIns.DATA, "ecmd.cfg").toPath();
        Files.write(file, (new String(Files.readAllBytes(file)) + driveLine + "\n").getBytes());
    }

    private static void keep(String name, int lines) throws IOException {
        Path file = new File(StandIns.DATA, name).toPath();
        Files.write(file, Files.readAllLines(file).subList(0, lines));
    }

    /** The settings of tier t in ecmd.state, e.g. "fast=2"; empty if there is no such tier. */
    private static List<String> tier(int t) throws IOException {
        for (String line : StandIns.read("ecmd.state")) {
            if (line.startsWith("tier t=" + t + " ")) {
                return Arrays.asList(line.split(" "));
            }
        }
        return Collections.emptyList();
    }

    private static void assertTier(int t, String... settings) throws IOException {
        assertTrue(tier(t).toString(), tier(t).containsAll(Arrays.asList(settings)));
    }

    /** The fields of PhysicalDrive n in ecmd.cfg, from the name on (as the ecmd stand-in numbers them). */
    private static String[] drive(int n) throws IOException {
        for (String line : StandIns.read("ecmd.cfg")) {
            String[] fields = line.split("[ :]+");
            if (fields[1].equals("PhysicalDrive" + n)) {
                return Arrays.copyOfRange(fields, 1, fields.length);
            }
        }
        fail("no PhysicalDrive" + n);
        return null;
    }
}

package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import standins.StandIns;

/**
 * Jobs 9-12: remove keeping contents, Change Settings (Delete, Modify), undo of a create. Each
 * path ends in System.exit, so it runs in a child JVM (Child) and the state the ecmd stand-in
 * recorded is checked here; the messages the program showed are in the data folder's "shown".
 */
public class ChangeJobsTest {
    @Rule
    public final StandIns.Service service = StandIns.service();

    @Test
    public void removeKeepingContentsLeavesTheTierSingleAndTheFastDriveFree() throws Exception {
        assertEquals(0, Screens.inChildJvm(Child.class, "remove"));
        assertTrue(line("ecmd.state", "tier t=0 ").matches(".* fast=-1 .* mode=15 .*"));
        assertTrue(line("ecmd.cfg", "3: ").endsWith(" -"));
        assertTrue(shown().endsWith("Tier converted to single mode"));
    }

    @Test
    public void changeSettingsDeletesTheTierAndFreesItsDrives() throws Exception {
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive5"));
        assertEquals(null, line("ecmd.state", "tier "));
        assertEquals(null, line("ecmd.cfg", "5: "));
        assertTrue(line("ecmd.cfg", "3: ").endsWith(" -") && line("ecmd.cfg", "4: ").endsWith(" -"));
        assertTrue(shown().contains("Tier successfully deleted"));
    }

    @Test
    public void deletingATierWithPartitionsAsksAndCleansFirst() throws Exception {
        edit("ecmd.cfg", "T00FuzeDrive 0 0 8302434336 512 512 0", "T00FuzeDrive 0 0 8302434336 512 512 2");
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive5"));
        assertTrue(shown().contains("Drive has one or more partitions. Delete the partitions anyway?"));
        assertEquals(null, line("ecmd.state", "tier "));
    }

    @Test
    public void deletingATierWithACapturedDriveDeletesEachByItself() throws Exception {
        edit("ecmd.cfg", "3907029168 512 512 0 0 1 - SATA -", "3907029168 512 512 0 0 1 - SATA H");
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive1", "Drive5"));
        assertEquals(null, line("ecmd.state", "tier "));
        assertTrue(line("ecmd.cfg", "1: ").endsWith(" -"));
        assertTrue(shown().contains("Tiers successfully deleted"));
    }

    @Test
    public void aDeleteShowsTheErrorFromTheCompletionFileOrMinusOneWithoutIt() throws Exception {
        assertEquals(0, Screens.inChildJvm(ecmdFirst("--delete_all) echo -101 > ${ENM_DATA}ecmd.cmp; exit 0;;"),
                Child.class, "delete", "Drive5"));
        assertTrue(shown().contains("Metadata timeout deleting tier. Please retry the command"));
        StandIns.freshData();
        assertEquals(0, Screens.inChildJvm(ecmdFirst("--delete_all) exit 0;;"), Child.class, "delete", "Drive5"));
        assertEquals("Error deleting tier", shown().substring(shown().lastIndexOf('\n') + 1));
        assertTrue(line("ecmd.state", "tier t=0 ") != null);
    }

    @Test
    public void modifyWithoutLicenceSetsPromotePolicyAndDeletesTheCache() throws Exception {
        edit("ecmd.state", " cache=0 ", " cache=2 ");
        assertEquals(0, Screens.inChildJvm(Child.class, "modify", "Aggressive", "Read Blocks", "Yes"));
        assertTrue(line("ecmd.state", "tier t=0 ").matches(".* promote=1 .* policy=2 .* cache=0 .*"));
    }

    @Test
    public void modifyToReserveConvertsTheInitialMap() throws Exception {
        assertEquals(0, Screens.inChildJvm(Child.class, "modify", "Tier_Rsvd"));
        assertTrue(line("ecmd.state", "tier t=0 ").contains(" init=6 "));
        assertTrue(shown().contains("Convert successfully done."));
    }

    @Test
    public void modifyAddsADriveToASingleTier() throws Exception {
        ecmd("--convert", "Drive5", "single", "--release");
        ecmd("--convert", "Drive5", "migratecomplete", "--release");
        assertEquals(0, Screens.inChildJvm(Child.class, "modify", "Tier_Rsvd", "Drive2"));
        assertTrue(line("ecmd.state", "tier t=0 ").matches(".* fast=2 .* mode=32 .*"));
        assertTrue(line("ecmd.cfg", "2: ").endsWith(" C"));
    }

    /** New tier from blank drives (undone by --delete t=1), then one keeping Drive1's data (--untransform). */
    @Test
    public void cancelDuringACreateUndoesIt() throws Exception {
        for (String type : new String[] {"6", "4"}) {
            StandIns.freshData();
            if (type.equals("4")) {
                edit("ecmd.cfg", "3907029168 512 512 0", "3907029168 512 512 1");
            }
            // the create waits until the undo is agreed to
            assertEquals(0, Screens.inChildJvm(ecmdFirst("--create) until grep -qs 'Undo tier create. ' "
                    + "${ENM_DATA}shown; do sleep 0.2; done;;"), Child.class, "cancelCreate", type));
            assertTrue(shown().contains("Undo tier create successfully done."));
            assertEquals(null, line("ecmd.state", "tier t=1 "));
            assertTrue(line("ecmd.cfg", "1: ").endsWith(" -") && line("ecmd.cfg", "2: ").endsWith(" -"));
        }
    }

    /** The first line of a data file that starts with the prefix, or null. */
    private static String line(String file, String prefix) throws Exception {
        return StandIns.read(file).stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    private static String shown() throws Exception {
        return String.join("\n", StandIns.read("shown"));
    }

    private static void edit(String file, String from, String to) throws Exception {
        File path = new File(StandIns.DATA, file);
        String text = new String(Files.readAllBytes(path.toPath()));
        assertTrue(text.contains(from));
        Files.write(path.toPath(), text.replace(from, to).getBytes());
    }

    private static void ecmd(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(args));
        command.add(0, "ecmd");
        new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    /** A folder holding a test-only ecmd: the case given, every other command to the stand-in. */
    private static File ecmdFirst(String shellCase) throws Exception {
        File bin = new File(StandIns.DATA.getParentFile(), "test-bin");
        bin.mkdirs();
        File ecmd = new File(bin, "ecmd");
        Files.write(ecmd.toPath(), ("#!/bin/sh\ncase \"$1\" in " + shellCase + " esac\nexec "
                + new File(StandIns.STUBS, "bin/ecmd").getAbsolutePath() + " \"$@\"\n").getBytes());
        ecmd.setExecutable(true);
        return bin;
    }

    /**
     * The child JVM: builds the panel, drives one job (remove | cancelCreate TYPE | delete DRIVE... |
     * modify ITEM... [DRIVE to add]), then answers every message until the program exits.
     */
    public static class Child {
        public static void main(String[] args) {
            try {
                JFrame frame = new JFrame();
                ConfigPanel panel = Screens.newPanel(frame);
                String last = args[args.length - 1];
                switch (args[0]) {
                    case "remove":  // after the quick dialog's Yes, as actionPerformed opens it
                        license(panel);
                        Screens.start(() -> panel.new DelModTierDialog(frame, true, 8, 7, true));
                        break;
                    case "cancelCreate":
                        license(panel);
                        int type = Integer.parseInt(last);
                        Screens.start(() -> panel.new CreateTierDialog(frame, true, type, "Create", false));
                        tick("Drive1");
                        click(((JCheckBox[]) Screens.get(panel, "fastCkBoxes"))[2]);
                        press("Create");
                        break;
                    case "delete":
                        changeSettings(frame, panel);
                        for (int i = 1; i < args.length; i++) {
                            tick(args[i]);
                        }
                        press("Delete");
                        break;
                    default:
                        if (last.startsWith("Drive")) {
                            license(panel);  // adding a drive is behind the licence's drive limit
                        }
                        changeSettings(frame, panel);
                        tick("Drive5");
                        press("Modify");
                        for (int i = 1; i < args.length && !args[i].startsWith("Drive"); i++) {
                            choose(args[i]);
                        }
                        press("Modify Tier");
                        if (last.startsWith("Drive")) {
                            tick(last);
                            press("Apply");
                        }
                }
                answerAll(args[0].equals("cancelCreate"));
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        }

        /** Shows the main panel as Econfig does and presses its Change Settings button. */
        private static void changeSettings(JFrame frame, ConfigPanel panel) throws Exception {
            frame.setContentPane(panel);
            frame.pack();
            frame.setVisible(true);
            press("Change Settings");
        }

        /** Licence values set in test code after the panel is built: all features, room for more tiers. */
        private static void license(ConfigPanel panel) throws Exception {
            Screens.set(panel, "licApplication", (byte) 127);
            Screens.set(panel, "licMaxTdisks", (byte) 8);
            Screens.set(panel, "licMaxPdisks", (byte) 16);
            Screens.set(panel, "licMaxSsdCapacity", 1L << 42);
            Screens.set(panel, "licTotCapacity", 1L << 44);
        }

        /** Ticks the enabled box of the drive's row. */
        private static void tick(String drive) throws Exception {
            click(await(JCheckBox.class, box -> box.getText().startsWith(drive + " ") && box.isEnabled(), true));
        }

        /** Clicks the enabled button with the text without waiting for what it opens. */
        private static void press(String text) throws Exception {
            AbstractButton button = await(AbstractButton.class, b -> text.equals(b.getText()) && b.isEnabled(), true);
            SwingUtilities.invokeLater(button::doClick);
        }

        /** Picks the item in the showing combo box that offers it. */
        private static void choose(String item) throws Exception {
            JComboBox<?> box = await(JComboBox.class, (JComboBox<?> combo) -> {
                for (int i = 0; i < combo.getItemCount(); i++) {
                    if (item.equals(combo.getItemAt(i))) {
                        return true;
                    }
                }
                return false;
            }, true);
            SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
        }

        private static void click(AbstractButton button) throws Exception {
            SwingUtilities.invokeAndWait(button::doClick);
        }

        /**
         * Records each message to "shown" and answers it with its first button (Yes, OK); a progress
         * monitor is left alone, or, with cancel, cancelled once.
         */
        private static void answerAll(boolean cancel) throws Exception {
            while (true) {
                boolean cancelling = cancel;
                JOptionPane pane = await(JOptionPane.class,
                        p -> cancelling || !(p.getMessage() instanceof Object[]), false);
                if (pane.getMessage() instanceof Object[]) {
                    cancel = false;
                } else {
                    Files.write(new File(StandIns.DATA, "shown").toPath(),
                            (String.valueOf(pane.getMessage()).replace('\n', ' ') + "\n").getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                SwingUtilities.invokeLater(Screens.find(pane, AbstractButton.class, null)::doClick);
                while (pane.isShowing()) {
                    Thread.sleep(50);
                }
            }
        }

        /** Waits for a component of the type in a showing window passing the test; if limited, fails after a while. */
        private static <T extends Component> T await(Class<? super T> type, Predicate<T> test, boolean limited)
                throws Exception {
            long end = System.currentTimeMillis() + Screens.WAIT_MILLIS;
            while (!limited || System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    T found = window.isShowing() ? search(window, type, test) : null;
                    if (found != null) {
                        return found;
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("nothing showed");
        }

        @SuppressWarnings("unchecked")
        private static <T extends Component> T search(Container container, Class<? super T> type, Predicate<T> test) {
            for (Component component : container.getComponents()) {
                if (type.isInstance(component) && component.isShowing() && test.test((T) component)) {
                    return (T) component;
                }
                T inner = component instanceof Container ? search((Container) component, type, test) : null;
                if (inner != null) {
                    return inner;
                }
            }
            return null;
        }
    }
}

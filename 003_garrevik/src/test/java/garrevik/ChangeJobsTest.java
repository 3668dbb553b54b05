/*
 * Tests the remove, delete, modify and undo-create jobs by starting Child.main in a separate JVM
 * with a job name and arguments. Afterwards they read back ecmd.state, ecmd.cfg and the "shown"
 * file from the data folder. The Service rule gives each test a fresh copy of the sample data and
 * a running service. Some tests edit that data before launching to set up a case. ecmdFirst writes
 * a wrapper ecmd script that overrides one command and passes everything else on. answerAll
 * answers each message box and records its text, one line per message, which shown() then joins
 * for the assertions.
 */
package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standins.StandIns.line;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
        // The pattern needs ".*" on both sides, so fast=-1 must come before mode=15 on the line
        // and each must be bounded by spaces.
        assertTrue(line("ecmd.state", "tier t=0 ").matches(".* fast=-1 .* mode=15 .*"));
        // Only the last field of drive 3's row is checked.
        assertTrue(line("ecmd.cfg", "3: ").endsWith(" -"));
        assertTrue(shown().endsWith("Tier converted to single mode"));
    }

    @Test
    public void changeSettingsDeletesTheTierAndFreesItsDrives() throws Exception {
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive5"));
        // There must be no "tier " line left at all, not just no t=0 line.
        assertEquals(null, line("ecmd.state", "tier "));
        assertEquals(null, line("ecmd.cfg", "5: "));
        assertTrue(line("ecmd.cfg", "3: ").endsWith(" -") && line("ecmd.cfg", "4: ").endsWith(" -"));
        assertTrue(shown().contains("Tier successfully deleted"));
    }

    @Test
    public void deletingATierWithPartitionsAsksAndCleansFirst() throws Exception {
        // Changes the T00FuzeDrive row's last field from 0 to 2, which makes the delete raise the
        // partitions question checked below.
        StandIns.edit("ecmd.cfg", "T00FuzeDrive 0 0 8302434336 512 512 0", "T00FuzeDrive 0 0 8302434336 512 512 2");
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive5"));
        assertTrue(shown().contains("Drive has one or more partitions. Delete the partitions anyway?"));
        assertEquals(null, line("ecmd.state", "tier "));
    }

    @Test
    public void deletingATierWithACapturedDriveDeletesEachByItself() throws Exception {
        // Changes Drive1's last field from - to H; both Drive1 and Drive5 are then ticked and
        // deleted.
        StandIns.edit("ecmd.cfg", "3907029168 512 512 0 0 1 - SATA -", "3907029168 512 512 0 0 1 - SATA H");
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive1", "Drive5"));
        assertEquals(null, line("ecmd.state", "tier "));
        assertTrue(line("ecmd.cfg", "1: ").endsWith(" -"));
        assertTrue(shown().contains("Tiers successfully deleted"));
    }

    /** A tier and an orphan ticked and unticked first leave Delete on and no tier number behind. */
    @Test
    public void deletingACapturedDriveAfterUntickingATierAndAnOrphan() throws Exception {
        StandIns.edit("ecmd.cfg", "T00FuzeDrive 0 0 8302434336 512 512 0", "T00FuzeDrive 0 0 8302434336 512 512 2");
        StandIns.edit("ecmd.cfg", "3907029168 512 512 0 0 1 - SATA -", "3907029168 512 512 0 0 1 - SATA H");
        StandIns.edit("ecmd.cfg", "976773168 512 512 0 0 2 - SATA -", "976773168 512 512 0 0 2 - SATA O");
        // Drive5 and Drive2 are each pressed twice, which ticks and then unticks them, so only
        // Drive1 is ticked when Delete is clicked.
        assertEquals(0, Screens.inChildJvm(Child.class, "delete", "Drive5", "Drive5", "Drive2", "Drive2", "Drive1"));
        assertTrue(line("ecmd.cfg", "1: ").endsWith(" -"));
        // Drive5's row keeps its partition count of 2 because that tier was unticked before
        // Delete.
        assertTrue(line("ecmd.cfg", "5: ").contains(" 512 512 2 "));
        // The joined messages are the failure text, so a failing run shows everything that was
        // displayed.
        assertTrue(shown(), shown().contains("Drive successfully deleted") && !shown().contains("partitions"));
    }

    @Test
    public void aDeleteShowsTheErrorFromTheCompletionFileOrMinusOneWithoutIt() throws Exception {
        // The wrapper answers --delete_all by writing -101 to ecmd.cmp and exiting 0 without
        // running the real ecmd; the message that follows is what the program shows for that code.
        assertEquals(0, Screens.inChildJvm(ecmdFirst("--delete_all) echo -101 > ${ENM_DATA}ecmd.cmp; exit 0;;"),
                Child.class, "delete", "Drive5"));
        assertTrue(shown().contains("Metadata timeout deleting tier. Please retry the command"));
        StandIns.freshData();
        // This time the wrapper exits 0 and writes no completion file, so the program falls back
        // to its generic error.
        assertEquals(0, Screens.inChildJvm(ecmdFirst("--delete_all) exit 0;;"), Child.class, "delete", "Drive5"));
        // The text after the last newline is the last message recorded.
        assertEquals("Error deleting tier", shown().substring(shown().lastIndexOf('\n') + 1));
        // The tier line survives because the wrapper never passed the delete on.
        assertTrue(line("ecmd.state", "tier t=0 ") != null);
        // of several deletes, a failed one is reported though the last succeeds
        StandIns.freshData();
        StandIns.edit("ecmd.cfg", "3907029168 512 512 0 0 1 - SATA -", "3907029168 512 512 0 0 1 - SATA H");
        // For Drive5 the test [ "$2" = Drive1 ] fails, so the && chain stops and the script
        // continues past esac to exec the real ecmd; only Drive1's delete reports -64.
        assertEquals(0, Screens.inChildJvm(ecmdFirst("--delete) [ \"$2\" = Drive1 ] && echo -64 > ${ENM_DATA}ecmd.cmp "
                + "&& exit 0;;"), Child.class, "delete", "Drive1", "Drive5"));
        assertTrue(shown().endsWith("Error deleting tiers, partition exists on a tier, please delete partition first"));
    }

    @Test
    public void modifyWithoutLicenceSetsPromotePolicyAndDeletesTheCache() throws Exception {
        // Gives tier 0 a non-zero cache so the modify has a cache to delete.
        StandIns.edit("ecmd.state", " cache=0 ", " cache=2 ");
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
        // tick skips disabled boxes, so Drive2 below is found while this row stays untouched.
        StandIns.edit("ecmd.cfg", "PhysicalDrive1 ACME ", "PhysicalDrive1 ....... ");  // a row the dialog disables
        // Both conversions run through ecmd before the child starts, so the child sees the
        // converted tier.
        StandIns.ecmd("--convert Drive5 single --release");
        StandIns.ecmd("--convert Drive5 migratecomplete --release");
        assertEquals(0, Screens.inChildJvm(Child.class, "modify", "Tier_Rsvd", "Drive2"));
        assertTrue(line("ecmd.state", "tier t=0 ").matches(".* fast=2 .* mode=32 .*"));
        // Drive 2's row must end in C after it is added to the tier.
        assertTrue(line("ecmd.cfg", "2: ").endsWith(" C"));
    }

    @Test
    public void modifyWithTheClientLicenceShowsASingleTierAsSingle() throws Exception {
        StandIns.edit("ecmd.state", "ostype=1", "ostype=0");
        StandIns.ecmd("--convert Drive5 single --release");
        StandIns.ecmd("--convert Drive5 migratecomplete --release");
        // Runs in this JVM, because the path ends with Cancel on both dialogs; done then waits for
        // the changeSettings task to finish.
        JFrame frame = new JFrame();
        FutureTask<Window> settings = Screens.changeSettings(frame, Screens.license(Screens.newPanel(frame), 2));
        Child.tick("Drive5");
        Screens.click("Modify");
        Window options = Screens.await(ConfigPanel.AdvancedDialog.class);
        assertEquals("Single", ((JComboBox<?>) Screens.get(options, "tierModeBox")).getSelectedItem());
        Screens.click(options::equals, "Cancel");
        Screens.click(ConfigPanel.DelModTierDialog.class::isInstance, "Cancel");
        Screens.done(settings);
        frame.dispose();
    }

    /** New tier from blank drives (undone by --delete t=1), then one keeping Drive1's data (--untransform). */
    @Test
    public void cancelDuringACreateUndoesIt() throws Exception {
        // Two runs, type 6 and type 4, each on fresh data; type 4 also changes a field on Drive1's
        // row from 0 to 1 first.
        for (String type : new String[] {"6", "4"}) {
            StandIns.freshData();
            if (type.equals("4")) {
                StandIns.edit("ecmd.cfg", "3907029168 512 512 0", "3907029168 512 512 1");
            }
            // the create waits until the undo is agreed to
            assertEquals(0, Screens.inChildJvm(ecmdFirst("--create) until grep -qs 'Undo tier create. ' "
                    + "${ENM_DATA}shown; do sleep 0.2; done;;"), Child.class, "cancelCreate", type));
            // After the undo, tier t=1 must be gone and both drives used must end in -.
            assertTrue(shown().contains("Undo tier create successfully done."));
            assertEquals(null, line("ecmd.state", "tier t=1 "));
            assertTrue(line("ecmd.cfg", "1: ").endsWith(" -") && line("ecmd.cfg", "2: ").endsWith(" -"));
        }
    }

    /**
     * answerAll writes each message as a single line, with its newlines replaced by spaces, so
     * each line joined here is one message.
     */
    private static String shown() throws Exception {
        return String.join("\n", StandIns.read("shown"));
    }

    /** A folder holding a test-only ecmd: the case given, every other command to the stand-in. */
    private static File ecmdFirst(String shellCase) throws Exception {
        // The folder is test-bin beside the data folder; each call rewrites its ecmd, so only the
        // latest case applies.
        File bin = new File(StandIns.DATA.getParentFile(), "test-bin");
        bin.mkdirs();
        File ecmd = new File(bin, "ecmd");
        // Builds a script of the form case "$1" in CASE esac, then exec the real ecmd with all
        // arguments. A case that runs exit stops the script; any other first argument, or a case
        // whose commands fall through, reaches exec.
        Files.write(ecmd.toPath(), ("#!/bin/sh\ncase \"$1\" in " + shellCase + " esac\nexec "
                + new File(StandIns.STUBS, "bin/ecmd").getAbsolutePath() + " \"$@\"\n").getBytes());
        // Without execute permission the script could not run as a command.
        ecmd.setExecutable(true);
        return bin;
    }

    /**
     * The child JVM: builds the panel, drives one job (remove | cancelCreate TYPE | delete DRIVE... |
     * modify ITEM... [DRIVE to add]), then answers every message until the program exits.
     */
    public static class Child {
        public static void main(String[] args) {
            Screens.scenario(() -> {
                JFrame frame = new JFrame();
                ConfigPanel panel = Screens.newPanel(frame);
                // The last argument is the type for cancelCreate and, for modify, the drive to add
                // when it starts with "Drive".
                String last = args[args.length - 1];
                switch (args[0]) {
                    case "remove":  // after the quick dialog's Yes, as actionPerformed opens it
                        Screens.license(panel, 127);
                        // Remove opens DelModTierDialog directly, with the licence set first,
                        // instead of going through changeSettings.
                        Screens.start(() -> panel.new DelModTierDialog(frame, true, 8, 7, true));
                        break;
                    case "cancelCreate":
                        Screens.license(panel, 127);
                        int type = Integer.parseInt(last);
                        Screens.start(() -> panel.new CreateTierDialog(frame, true, type, "Create", false));
                        tick("Drive1");
                        // The second tick is fast row 2, next to the Drive1 box ticked above.
                        Screens.tick(panel, "fastCkBoxes", 2);
                        Screens.click("Create");
                        break;
                    case "delete":
                        Screens.changeSettings(frame, panel);
                        // Drives are ticked in argument order, and a repeated drive presses its
                        // box again, which unticks it.
                        for (int i = 1; i < args.length; i++) {
                            tick(args[i]);
                        }
                        Screens.click("Delete");
                        break;
                    default:
                        // Every job name not listed above, in practice "modify", comes here.
                        if (last.startsWith("Drive")) {
                            Screens.license(panel, 127);  // adding a drive is behind the licence's drive limit
                        }
                        Screens.changeSettings(frame, panel);
                        tick("Drive5");
                        Screens.click("Modify");
                        // Combo items are taken from args[1] up to the first "Drive" argument,
                        // e.g. Aggressive, "Read Blocks", Yes gives three choices.
                        for (int i = 1; i < args.length && !args[i].startsWith("Drive"); i++) {
                            choose(args[i]);
                        }
                        Screens.click("Modify Tier");
                        if (last.startsWith("Drive")) {
                            tick(last);
                            Screens.click("Apply");
                        }
                }
                // Only cancelCreate cancels the progress monitor; every other job just answers
                // messages.
                answerAll(args[0].equals("cancelCreate"));
            });
        }

        /** Ticks the enabled box of the drive's row. */
        private static void tick(String drive) throws Exception {
            // The trailing space in the prefix keeps "Drive1" from matching "Drive10", and the
            // enabled test skips rows the dialog has disabled.
            Screens.done(Screens.press(Screens.await(JCheckBox.class,
                    box -> box.getText().startsWith(drive + " ") && box.isEnabled())));
        }

        /** Picks the item in the showing combo box that offers it. */
        private static void choose(String item) throws Exception {
            // Waits for any showing combo box that lists the item among its entries, and then
            // selects it.
            Screens.choose(Screens.await(JComboBox.class, box -> {
                for (int i = 0; i < box.getItemCount(); i++) {
                    if (item.equals(box.getItemAt(i))) {
                        return true;
                    }
                }
                return false;
            }), item);
        }

        /**
         * Records each message to "shown" and answers it with its first button (Yes, OK); a progress
         * monitor is left alone, or, with cancel, cancelled once (the messages before it answered).
         */
        private static void answerAll(boolean cancel) throws Exception {
            // A pane whose class is exactly JOptionPane is a message, and its text is recorded.
            // Any subclass, such as the progress monitor's pane, is answered (which cancels it),
            // not recorded, and ends this loop.
            while (cancel) {
                JOptionPane pane = Screens.await(JOptionPane.class, p -> true);
                cancel = pane.getClass() == JOptionPane.class;
                String text = Screens.answer(pane);
                if (cancel) {
                    StandIns.add("shown", text.replace('\n', ' '));
                }
            }
            // Never returns: the loop ends only when the program exits the child JVM.
            while (true) {
                StandIns.add("shown", Screens.message(null).replace('\n', ' '));
            }
        }
    }
}

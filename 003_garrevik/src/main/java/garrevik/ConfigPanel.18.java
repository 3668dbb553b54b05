package garrevik;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

public class ConfigPanel extends JPanel implements ActionListener {

    private final JFrame mainWindow;
    private ProgressMonitor progressMonitorCreate;

    // values set by scan of cfg files
    private int numCfgFile; // num text lines from scan cfg files

    private int cntSelected = 0; // counts the number drives checked/selected
    private int cntFastSel = 0; // counts number of fast drives checked/selected
    private int cntSlowSel = 0; // counts number of slow drives checked/selected
    private int tddSelCnt = 0; // counts number of drives selected that are tiered
    private int hydSelCnt = 0; // counts number of selected drives that are hybrid
    private String drive0Name = ""; // used to store "sdb" style names
    private String drive1Name = "";
    private String drive0Type = "";
    private String driveHasPart = ""; // name of drive that has a partition, e.g. sdb
    private String driveNoPart = ""; // name of drive that has no partition, e.g. sdb
    private long drive0Size = 0;
    
    private String hddDrive = "";
    private String ssdDrive = "";
    private String hydDrive = "";

    private JCheckBox[] slowCkBoxes = new JCheckBox[128];
    private JCheckBox[] fastCkBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];
    private int initMode = 0; // fast first or fast last [0,1]
    private int tierMode = 0; // 48 = copy
    private String command; // create or transform command
    private String createCommand = "ecmd --create ";
    private String[] tierDriveList = new String[128];
    private int tierDriveCnt;

    /**
     *
     * inner class to hold methods and data for creating a tier
     */
    class CreateTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {
        private String outTmp;
        private int i;
        private Task task;

        /**
         * Validates the selection for a data-preserving create or transform, then sets the drive
         * names and command. Every false return has already shown the user why, so callers only
         * need to stop.
         */
        private boolean checkPreserveDataTier() {
            String partSplit = "[ :]+"; // config has partNum: label
            outTmp = "checkPreserveDataTier cntSelected = " + cntSelected;
            outLog(outTmp, false);
            if (cntSelected <= 0) {
                outTmp = "Select at least one drive for create";
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }
            if (cntSelected > 2) {
                outTmp = "One or two drives must be selected for create, not " + cntSelected;
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }
            if (cntSelected == 2) {
                // Two drives pass if exactly one is fast and one is slow, or if exactly one of
                // them is hybrid.
                if ((cntFastSel != 1 || cntSlowSel != 1) && hydSelCnt != 1) {
                    outTmp = "One drive must be in the fast tier and the other in the slow tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
                // Known SSD and HDD names take precedence over the checkboxes. The SSD always
                // becomes drive0, the fast side.
                if (!("".equals(ssdDrive)) && !("".equals(hddDrive))) {
                    drive0Name = ssdDrive;
                    drive1Name = hddDrive;
                    outTmp = "checkPreserveDataTier drive type known SSD " + drive0Name + " HDD " + drive1Name;
                    outLog(outTmp, false);
                } else {
                    // Without known drive types, the checkboxes decide, so exactly one fast and
                    // one slow box must be ticked.
                    if (cntFastSel != 1 || cntSlowSel != 1) {
                        outTmp = "One drive must be an SSD and the other an HDD (or specify fast and slow)";
                        outLog(outTmp, true);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
                        return false;
                    }
                    for (int i = 0; i < numCfgFile; i++) { // set drive names from cfg file info
                        // Row i of tmpDrives matches checkbox row i. For a line like "sdb1: data",
                        // splitting on spaces and colons leaves the parent device "sdb1" in
                        // toks[0]. numCfgFile must not exceed the 128 rows.
                        String[] toks = tmpDrives[i].split(partSplit);
                        if (fastCkBoxes[i].isSelected()) {
                            drive0Name = toks[0]; // Parent device e.g. sdb
                        }
                        if (slowCkBoxes[i].isSelected()) {
                            drive1Name = toks[0];
                        }
                    }
                    outTmp = "checkPreserveDataTier fast " + drive0Name + " slow " + drive1Name;
                    outLog(outTmp, false);
                }
                // The tiered-drive check runs only after the names are resolved, and before any
                // drive is looked up for offline.
                if (tddSelCnt != 0) {
                    outTmp = "A tiered drive may NOT be selected for create";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
                if (!findOffline(drive0Name)) {
                    return false;
                }
                if (!findOffline(drive1Name)) {
                    return false;
                }

            } else if (cntSelected == 1) {                
                if ("".equals(hydDrive)) { // selected drive is NOT hybrid
                    outTmp = "Create a single drive tier";
                    outLog(outTmp, false);
                    if (JOptionPane.showConfirmDialog(mainWindow,
                            outTmp, "Create a Single Drive Tier", JOptionPane.YES_NO_OPTION)
                            != JOptionPane.YES_OPTION) {
                        outTmp = "Tier creation canceled";
                        outLog(outTmp, false);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
                        return false;
                    }
                    if (!("".equals(ssdDrive))) {
                        drive0Name = ssdDrive;
                        driveHasPart = ssdDrive;
                        drive0Size = 0; // do not check size
                        drive0Type = "SSD";
                        outLog("Single Drive set from ssdDrive", false);
                    } else if (!("".equals(hddDrive))) {
                        drive0Name = hddDrive;
                        driveHasPart = hddDrive;
                        drive0Size = 0; // do not check size
                        drive0Type = "HDD";
                        outLog("Single Drive set from hddDrive", false);
                    } else {
                        outLog(" ##### Single drive tier setup should not get here", false);
                    }
                    if (!findOffline(drive0Name)) {
                        return false;
                    }
                    // A single non-hybrid drive returns here. It never reaches the partition
                    // check, so driveNoPart keeps whatever it held before.
                    tierDriveList[0] = drive0Name;
                    tierDriveCnt = 1;
                    command = createCommand + " tdrive " + drive0Name; // single drive created not transformed
                    return true;
                } else { // hybrid drive
                    if (!findOffline(hydDrive)) {
                        return false;
                    }
                    command = "ecmd --transform " + hydDrive;
                    outLog(command, false);
                }
            }

            int p0Cnt = countPartitions(drive0Name);
            int p1Cnt = countPartitions(drive1Name);
            // Exactly one of the two drives may carry partitions. For example, counts 2 and 0
            // pass, while 0 and 0 or 1 and 3 are rejected.
            if ((p0Cnt == 0 && p1Cnt > 0)
                    || (p1Cnt == 0 && p0Cnt > 0)) {
                if (p0Cnt > 0) {
                    driveHasPart = drive0Name;
                    driveNoPart = drive1Name;
                    outTmp = "checkPreserveDataTier driveHasPart = "
                            + driveHasPart
                            + " driveNoPart "
                            + driveNoPart;
                    outLog(outTmp, true);
                } else if (p1Cnt > 0) {
                    driveHasPart = drive1Name;
                    driveNoPart = drive0Name;
                    outTmp = "checkPreserveDataTier 1 driveHasPart = "
                            + driveHasPart
                            + " driveNoPart "
                            + driveNoPart;
                    outLog(outTmp, true);
                }
                command = "ecmd --create " + drive0Name + " " + drive1Name;
                return true;
            }
            outTmp = "For transform data, only one drive may have a partition";
            outLog(outTmp, true);
            JOptionPane.showMessageDialog(mainWindow, outTmp);
            return false;
        }

        /**
         * Builds the final command from the tier and init modes, warns the user, then starts the
         * background task with a progress monitor.
         */
        private boolean createPreserveDataTier() {

            int ret;
            String msg;
            // A single non-hybrid drive skips the space check and the mode keyword, and only gets
            // --suppress.
            if ((tierDriveCnt == 1) & ("".equals(hydDrive))) {
                command += " --suppress";
                outLog(command, false);
                outLog("Transform Single Drive Tier About to new ProgressMonitor", false);
            } else {                
                // A negative result stops creation before any mode text is added to the command.
                ret = doCheckTierSpace(tierDriveList);
                if (ret < 0) {
                    msg = "Not enough memory to create tier. Recommend increasing page size.";
                    outLog(msg, true);
                    JOptionPane.showMessageDialog(mainWindow, msg);
                    return false;
                }                
                
                msg = "createPreserveDataTier tierMode = "
                        + tierMode
                        + " initMode = "
                        + initMode;
                outLog(msg, true); // display as a debugging tool

                // tierMode 48 selects one of the copy variants. Any other value selects a
                // placement keyword from initMode.
                if (tierMode == 48) {
                    if (initMode == 8) {
                        command += " copy_last";
                    } else if (initMode == 8) {
                        command += " copy_first";
                    } else {
                        command += " copy_tier";
                    }
                } else {
                    // An initMode with no branch here, such as 3 to 5, adds no keyword, and the
                    // command goes out without one.
                    if (initMode == 1) {
                        command += " fast_last";
                    } else if (initMode == 0) {
                        command += " fast_first";
                    } else if (initMode == 2) {
                        command += " fast_split";
                    } else if (initMode == 6) {
                        command += " reserve_last";
                    } else if (initMode == 7) {
                        command += " reserve_first";
                    } else if (initMode == 8) {
                        command += " reserve_adv_last";
                    } else if (initMode == 9) {
                        command += " reserve_adv_first";
                    }

                }
                // --suppress always comes last on the command line.
                command += " --suppress";
                outLog(command, false);
                outLog("Transform Drive Tier About to new ProgressMonitor", false);
            }
            // This modal message blocks until it is acknowledged, so the drive can be stopped
            // before the transform starts.
            msg = driveHasPart + " will be placed offline during transform,\nso please stop "
                    + "all applications using this drive";
            outLog(msg, false);
            JOptionPane.showMessageDialog(mainWindow, msg);

            progressMonitorCreate = new ProgressMonitor(getParent(),
                    "Transform Data Tier",
                    "", 0, 100);

            // A zero delay shows the monitor at once instead of waiting for Swing's default
            // decision and popup times. Progress runs from 0 to 100.
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Transform ProgressMonitor called", false);

            // Work continues after this method returns true. Progress reaches this dialog as
            // property change events.
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Validates a multi-drive tier. It needs at least two drives, no row ticked both fast and
         * slow, and at most 16 drives per tier.
         */
        private boolean checkMultiTier() {
            outTmp = "checkMultiTier cntSelected = " + cntSelected;
            outLog(outTmp, false);
            if (cntSelected < 2) {
                outTmp = "At least two drives must be selected for create, not " + cntSelected;
                outLog(outTmp, true);
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                return false;
            }
            for (int i = 0; i < numCfgFile; i++) {
                if (fastCkBoxes[i].isSelected()
                        && (slowCkBoxes[i].isSelected())) {
                    outTmp = "Only fast or slow can be selected per row, not both";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
            }
            // The counts are rebuilt from the checkboxes, replacing any values kept from earlier
            // selection events.
            cntFastSel = 0; // init to 0 for increment
            cntSlowSel = 0;
            for (int i = 0; i < numCfgFile; i++) {
                if (fastCkBoxes[i].isSelected()) {
                    cntFastSel++;
                }
                if (slowCkBoxes[i].isSelected()) {
                    cntSlowSel++;
                }
            }
            outTmp = "checkMultiTier cntFastSel = " + cntFastSel + " cntSlowSel = " + cntSlowSel;
            outLog(outTmp, false);

            // One tier may be empty only if the other holds at least two drives. For example, 0
            // fast and 3 slow builds a single vdrive slow tier, but 0 fast and 1 slow is rejected.
            if (cntFastSel < 1) {
                if (cntSlowSel < 2) {
                    outTmp = "At least one drive must be selected for the fast tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                } else {
                    outTmp = "Creating single vdrive multidisk tier slow";
                    outLog(outTmp, true);
                }
            }
            if (cntSlowSel < 1) {
                if (cntFastSel < 2) {
                    outTmp = "At least one drive must be selected for the slow tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                } else {
                    outTmp = "Creating single vdrive multidisk tier fast";
                    outLog(outTmp, true);
                }
            }
            // The limit applies to each tier on its own, so 16 fast and 16 slow (32 drives) still
            // passes.
            if ((cntFastSel > 16) || (cntSlowSel > 16)) {
                outTmp = "No more than 16 drives may be selected for the fast or slow tier";
                outLog(outTmp, true);
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                return false;
            }
            outLog("Multi Create Tier pressed", true);
            return true;
        }
    }
}

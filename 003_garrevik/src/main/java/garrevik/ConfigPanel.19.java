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

/**
 * Panel that turns drive check box selections into ecmd create command strings. Index i refers to
 * the same drive in tmpDrives and in each check box array, for i from 0 to numCfgFile - 1.
 */
public class ConfigPanel extends JPanel implements ActionListener {

    private final JFrame mainWindow;

    private ProgressMonitor progressMonitorCreate;

    private int numCfgFile;
    private int cntSelected = 0;
    private int cntFastSel = 0;
    private int cntSlowSel = 0;

    /**
     * The arrays are fixed at 128 entries, so at most 128 drives can be listed.
     */
    private JCheckBox[] ckBoxes = new JCheckBox[128]; // all physical drives
    private JCheckBox[] slowCkBoxes = new JCheckBox[128]; // all physical drives in slow mode
    private JCheckBox[] fastCkBoxes = new JCheckBox[128]; // all physical drives in fast mode
    private String[] tmpDrives = new String[128];
    private String vdiskSlowStr = "";
    private String vdiskFastStr = "";
    private String command;
    private String multiCmdVdrive0;
    private String multiCmdVdrive1;
    private String multiCmdCreate;
    private String createCommand = "ecmd --create ";
    private long licMaxSsdCapacity; // maximum fast tier capacity in GiB allowed by the license
    private String licDescription = "license";
    private String[] tierDriveList = new String[128];
    private int tierDriveCnt;

    class CreateTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {
        private String outTmp;
        private Task task;
        private boolean switchVdiskOrder = false;

        // newTierParms 48 selects the copy variants; otherwise newTierType picks the create option
        private boolean createMultiTier(int newTierType, int newTierParms) {
            int ret = 0;

            // Splits on runs of spaces and colons, so a line like "sdb: 100 GiB" gives "sdb" as
            // part 0. A line that starts with a separator gives an empty part 0.
            String separator = "[ :]+";
            int multiCnt = 0;
            int slowCnt = 0;
            String[] multiSlowTiers = new String[128];
            String[] multiFastTiers = new String[128];
            String moduleStr;
            String[] moduleParts;
            String logCmd;

            multiCmdVdrive0 = createCommand + " vdrive ";
            multiCmdVdrive1 = createCommand + " vdrive ";
            // Parms 48 take priority over the type. Types 8 and 9 then mean copy_last and
            // copy_first rather than the reserve_adv variants.
            if (newTierParms == 48) {
                if (newTierType == 8) {
                    multiCmdCreate = createCommand + " copy_last";
                } else if (newTierType == 9) {
                    multiCmdCreate = createCommand + " copy_first";
                } else {
                    multiCmdCreate = createCommand + " copy_tier";
                }
            } else if (newTierType == 0) {
                multiCmdCreate = createCommand;
            } else if (newTierType == 1) {
                multiCmdCreate = createCommand + " fast_last";
            } else if (newTierType == 6) {
                multiCmdCreate = createCommand + " reserve_last";
            } else if (newTierType == 7) {
                multiCmdCreate = createCommand + " reserve_first";
            } else if (newTierType == 8) {
                multiCmdCreate = createCommand + " reserve_adv_last";
            } else if (newTierType == 9) {
                multiCmdCreate = createCommand + " reserve_adv_first";
            } else if (newTierType == 2) {
                multiCmdCreate = createCommand + " fast_split";
            }
            // With only one tier populated, the plain create command is used whatever type was
            // chosen.
            if ((cntFastSel == 0) || (cntSlowSel == 0)) {
                multiCmdCreate = createCommand;
            }

            logCmd = "createMultiTier multiCmdCreate = |" + multiCmdCreate + "|";
            outLog(logCmd, true);
            tierDriveCnt = 0;
            for (int i = 0; i < numCfgFile; i++) {
                int blocks = 0;
                moduleStr = tmpDrives[i];
                moduleParts = moduleStr.split(separator);

                // A drive ticked in both fast and slow is added to both tiers and appears twice in
                // tierDriveList.
                if (fastCkBoxes[i].isSelected()) {
                    tierDriveList[tierDriveCnt] = moduleParts[0];
                    tierDriveCnt++;
                    multiFastTiers[multiCnt] = moduleParts[0];
                    multiCnt++;

                    // One drive failing this check aborts the whole create. Names already appended
                    // to the command strings are never run.
                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    blocks = countPartitions(moduleParts[0]);
                    multiCmdVdrive0 += moduleParts[0] + " ";
                }
                if (slowCkBoxes[i].isSelected()) {
                    tierDriveList[tierDriveCnt] = moduleParts[0];
                    tierDriveCnt++;
                    multiSlowTiers[slowCnt] = moduleParts[0];
                    slowCnt++;

                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    blocks = countPartitions(moduleParts[0]);
                    multiCmdVdrive1 += moduleParts[0] + " ";
                }

                // Holds the partition count from the last tier test this drive matched. The user
                // is asked at most once per drive.
                if (blocks > 0) {
                    logCmd = moduleParts[0] + " has one or more partitions. Delete the partitions anyway?";
                    outLog(logCmd, false);
                    int deleteDrive = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Delete a Drive Partition", javax.swing.JOptionPane.YES_NO_OPTION);
                    // showConfirmDialog returns 0 only for YES. No, or closing the dialog (-1),
                    // aborts.
                    if (deleteDrive != 0) {
                        logCmd = "Partition(s) not deleted.";
                        outLog(logCmd, false);
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        return false;
                    }
                }
            }
            ret = doCheckTierSpace(tierDriveList);
            // Any negative result from the space check aborts.
            if (ret < 0) {
                logCmd = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(logCmd, true);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            int retFast = 0;
            int retSlow = 0;
            if (multiCnt > 0) {
                retFast = doCheckMultiTierPerformance(multiFastTiers, multiCnt, true);
                // 1 means similar drives and 0 means the user rejected the mismatch. Any other
                // value is only logged, and creation continues.
                if (retFast == 1) {
                    outLog("All drives in fast tier list have similar performance", false);
                } else {
                    if (retFast == 0) {
                        outLog("All drives in fast tier list do NOT have similar performance user rejected", false);
                        return false;
                    } else {
                        outLog("All drives in fast tier should not get here", false);
                    }
                }
            }

            if (slowCnt > 0) {
                retSlow = doCheckMultiTierPerformance(multiSlowTiers, slowCnt, false);
                if (retSlow == 1) {
                    outLog("All drives in slow tier list have similar performance", false);
                } else {
                    if (retSlow == 0) {
                        outLog("All drives in slow tier list do NOT have similar performance user rejected", false);
                        return false;
                    } else {
                        outLog("All drives in slow tier should not get here", false);
                    }
                }
            }

            // Only the first drive of each tier is compared. The per-tier checks above have
            // already judged the drives in each list as similar.
            if (slowCnt > 0 && multiCnt > 0) {
                int retCmp = 0;
                // 1 means the order is right and 0 means the slow tier measured faster. Anything
                // else is treated as a measurement failure, and the user's order is kept.
                retCmp = doCheckPerformance(multiFastTiers[0], multiSlowTiers[0], false); // if fast drive is faster than slow drive retCmp = 1
                if (retCmp == 1) {
                    logCmd = "Relative drive performance and vdrive order correct.";
                    outLog(logCmd, false);
                } else if (retCmp == 0) {
                    logCmd = " Slow tier drives are faster than fast tier drives. Switch the drive order?";
                    outLog(logCmd, false);
                    int ok = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Create Multi-disk Tier", JOptionPane.YES_NO_OPTION);
                    if (ok == JOptionPane.YES_OPTION) {
                        logCmd = "Drive order now switched for best performance";
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        // The flag is only ever set to true, so it stays set for later creates on
                        // this dialog.
                        switchVdiskOrder = true;
                    } else {
                        logCmd = "Drive order retained: this will cause performance issues.";
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                    }
                } else {
                    logCmd = "measurePerformance failed, keep user order";
                    outLog(logCmd, true);
                }
            } else {
                logCmd = "Single vdrive tdrive no need to check each vdrive performance";
                outLog(logCmd, false);
            }

            // --suppress must come after the drive names and the vdisk options.
            multiCmdVdrive0 += vdiskFastStr + " --suppress";
            multiCmdVdrive1 += vdiskSlowStr + " --suppress";
            outLog("createMultiTier About to new ProgressMonitor", false);
            // The monitor runs on a 0 to 100 scale and pops up at once. Returning true means the
            // task was started, not that the tier exists.
            progressMonitorCreate = new ProgressMonitor(CreateTierDialog.this.getParent(),
                    "Creating a MultiDrive Tier",
                    "", 0, 100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Multitier ProgressMonitor called", false);
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Requires at least one selected drive before a vDrive create proceeds.
         */
        private boolean checkVdrive() {
            outTmp = "checkVdrive cntSelected = " + cntSelected;
            outLog(outTmp, false);

            if (cntSelected < 1) {
                outTmp = "Select at least one drive to create a vDrive";
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }

            outLog("vDrive Create pressed", true);

            return true;
        }

        /**
         * Builds a single vDrive command from ckBoxes. It applies the same offline, partition,
         * space and performance checks, plus the license capacity limit.
         */
        private boolean createVdrive() {
            String logCmd;
            String separator = "[ :]+";
            int multiCnt = 0;
            int i;

            String moduleStr;
            String[] moduleParts;
            int blocks;
            int ret = 0;

            int retFast;
            String[] tierList = new String[128];

            multiCmdVdrive0 = createCommand + " vdrive ";
            multiCmdCreate = createCommand;

            for (i = 0; i < numCfgFile; i++) {
                blocks = 0;
                moduleStr = tmpDrives[i];
                moduleParts = moduleStr.split(separator);
                if (ckBoxes[i].isSelected()) {
                    tierList[multiCnt] = moduleParts[0];
                    multiCnt++;
                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    blocks = countPartitions(moduleParts[0]);
                    multiCmdVdrive0 += moduleParts[0] + " ";
                }
                if (blocks > 0) {
                    logCmd = moduleParts[0] + " has one or more partitions. Delete the partitions anyway?";
                    outLog(logCmd, false);
                    int deleteDrive = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Delete a Drive Partition", javax.swing.JOptionPane.YES_NO_OPTION);
                    if (deleteDrive != 0) {
                        logCmd = "Partition(s) not deleted.";
                        outLog(logCmd, false);
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        return false;
                    }
                }
            }

            ret = doCheckTierSpace(tierList);
            if (ret < 0) {
                logCmd = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(logCmd, true);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // Only -1 is treated as failure. Other negative totals pass through to the license
            // check.
            int totalGiB = doGetGib(tierList);
            if (totalGiB == -1) {
                logCmd = "Unable to get GiB for drive list";
                outLog(logCmd, false);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // A total equal to the license maximum is allowed, and only a larger total is refused.
            if (totalGiB > licMaxSsdCapacity) {
                logCmd = "Cannot create tier: " + totalGiB + " GiB selected "
                        + "is greater than maximum " + licMaxSsdCapacity
                        + " GiB of fast tier capacity supported with this " + licDescription;
                outLog(logCmd, false);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // Every selected drive is checked as a fast tier drive.
            retFast = doCheckMultiTierPerformance(tierList, multiCnt, true);
            if (retFast == 1) {
                outLog("All drives in fast tier list have similar performance", false);
            } else if (retFast == 0) {
                outLog("All drives in fast tier list do NOT have similar performance user rejected", false);
                return false;
            } else {
                outLog("All drives in fast tier should not get here", false);
            }

            logCmd = "multiCmdVdrive0 = |" + multiCmdVdrive0 + "|";
            outLog(logCmd, false);
            multiCmdVdrive0 += " --suppress";
            // command keeps this string after the method returns. A false return before this point
            // leaves any earlier value in place.
            command = multiCmdVdrive0;
            return true;
        }
    }

}

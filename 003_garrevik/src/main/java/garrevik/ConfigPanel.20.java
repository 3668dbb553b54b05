package garrevik;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

/**
 * Panel holding the drive-selection state that CreateTierDialog reads and updates: checkboxes,
 * drive strings, selection counters and the transform command.
 */
public class ConfigPanel extends JPanel
                        implements
                                ActionListener
{

    private final JFrame mainWindow;

    private ProgressMonitor progressMonitorCreate;
    private int numCfgFile;
    private boolean rejectOp = false;
    private int tierType;
    private int cntPdisks = 0;
    private int cntSelected = 0;
    private int cntFastSel = 0;
    private int cntSlowSel = 0;
    private int cntBootEfiPartitions = 0;
    private String defaultPath = "";
    private String driveHasPart = "";
    private String driveNoPart = "";
    private String hydDrive = "";
    private String fuzeDriveName = "FuzeDrive";
    private String fuzeDriveIndefArticle = "a";
    private String quadanoProductName = "FuzeDrive";
    private boolean makeBootable = false;

    /**
     * slowCkBoxes, fastCkBoxes and tmpDrives are parallel. Slot i of each describes the same
     * drive, and loops run up to numCfgFile, so numCfgFile must not exceed 128.
     */
    private JCheckBox[] slowCkBoxes = new JCheckBox[128];
    private JCheckBox[] fastCkBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];
    private int initMode = 0;
    private int tierMode = 0;
    // save morph boot drive setup string for  processState
    private boolean morphDrive = false;
    private String morphBootCmd;
    private byte licMaxPdisks;
    private String licDescription = "license";
    /**
     * checkMorphBootDrive fills slots 0 and 1 and passes them to the transform command in that
     * order. tierDriveCnt ends as the index of the last slot written, not the count.
     */
    private String[] tierDriveList = new String[128];
    private int tierDriveCnt;

    //---------------------------------------------------------------------


    class CreateTierDialog extends JDialog
                                implements
                                ItemListener,
                                ActionListener,
                                PropertyChangeListener
    {
        private JButton createButton = null;
        private JButton createOptButton = null;
        private JButton cancelButton = null;
        private String outTmp;
        private int origTierType;
        private int tierType;
        /**
         * Uses the same codes as nonBootDriveType in checkMorphBootDrive (1 = HDD, 2 = SSD). The
         * two are compared to decide the drive order.
         */
        private int bootDriveType = -1; // unknown drive type
        private String bootDriveStr = "";
        private String nonBootDriveStr = "";
        private Task task;

        /**
         * Checks a boot-drive transform (tierType 0), orders the drives into tierDriveList and
         * builds morphBootCmd. It returns false once a message has been shown and the operation
         * should stop. It may also clean the non-boot drive, and declining that clean exits the
         * whole program.
         */
        private boolean checkMorphBootDrive() {
            String nonBootDrive = "";
            int nonBootDriveType = -1; // 1 = HDD, 2 = SSD
            int nonBootFastSel = -1;
            int i;
            String[] splitArray = {};
            // Runs of spaces and colons count as one separator. Field 0 is the drive name and
            // field 1 is compared with "SSD" or "HDD".
            String splitStr = "[ :]+";

            outLog("checkMorphBootDrive start", false);

            // The command is rebuilt from scratch on every call, so pressing Create again does not
            // append to an earlier command.
            morphBootCmd = "ecmd --transform ";
            outLog(morphBootCmd, false);

            // Both create buttons start disabled and are re-enabled only when a selected drive is
            // found in the loop below.
            createOptButton.setEnabled(false);
            createOptButton.setToolTipText("At least one slow drive must be selected");
            createButton.setEnabled(false);
            createButton.setToolTipText("At least one slow drive must be selected");

            // The counts are recomputed from the checkbox state on every call.
            cntSelected = 0;
            tierDriveCnt = 0;
            for (i = 0; i < numCfgFile; i++) {
                splitArray = tmpDrives[i].split(splitStr);
                if (fastCkBoxes[i].isSelected() || slowCkBoxes[i].isSelected()) {
                    if (!findOffline(splitArray[0])) { // drive offline, cannot transform it
                        return false;
                    }
                    // If several non-boot drives are selected, the last one wins here. Selections
                    // other than one or two drives are rejected further down.
                    if (!findString(i,"BootDrive")) { // not the boot Drive
                        nonBootDrive = splitArray[0];

                        if (splitArray[1].equals("SSD")) {
                            nonBootDriveType = 2;
                        } else if (splitArray[1].equals("HDD")) {
                            nonBootDriveType = 1;
                        }
                        if (fastCkBoxes[i].isSelected()) {
                            nonBootFastSel = 1;
                        } else if (slowCkBoxes[i].isSelected()) {
                            nonBootFastSel = 0;
                        }
                    }

                    cntSelected++;

                    createOptButton.setEnabled(true);
                    createOptButton.setToolTipText("");
                    createButton.setEnabled(true);
                    createButton.setToolTipText("");
                }
            }

            // When the types differ, including a non-boot type still -1, the boot drive always
            // goes into slot 0.
            if (bootDriveType != nonBootDriveType) {
                outTmp = "bootDriveType " + bootDriveType + " nonBootDriveType " + nonBootDriveType + " order does not matter";
                outLog(outTmp, false);
                tierDriveList[tierDriveCnt] = bootDriveStr;
                tierDriveCnt++;
                tierDriveList[tierDriveCnt] = nonBootDrive;
                nonBootDriveStr = nonBootDrive;
            } else if ((bootDriveType == 2 && nonBootDriveType == 2) ||
                    (bootDriveType == 1 && nonBootDriveType == 1)) {
                // With two drives of the same type, the Fast/Slow checkbox of the non-boot drive
                // decides the order: the fast tier goes into slot 0. driveHasPart and driveNoPart
                // are set only in this branch.
                outTmp = "nonBootFastSelected " + nonBootFastSel + "bootDriveStr " + bootDriveStr + " nonBootDrive " + nonBootDrive;
                outLog(outTmp, false);
                if (nonBootFastSel == 1) { // non boot drive is the fast tier
                    tierDriveList[tierDriveCnt] = nonBootDrive;
                    tierDriveCnt++;
                    tierDriveList[tierDriveCnt] = bootDriveStr;
                } else if (nonBootFastSel == 0) { // non boot drive is the slow tier
                    tierDriveList[tierDriveCnt] = bootDriveStr;
                    tierDriveCnt++;
                    tierDriveList[tierDriveCnt] = nonBootDrive;
                } else {
                    outTmp = "Either fast or slow must be selected";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                }
                driveHasPart = bootDriveStr;
                driveNoPart = nonBootDrive;
            }

            // EFI partitions on the boot drive force full_tier. Secure Boot state then picks the
            // boot option: bootmbr (Yes), bootgpt (No plus confirm) or none when Secure Boot is
            // off. Secure Boot set but not allowed refuses the transform.
            if (cntBootEfiPartitions > 0) {
                if (cntSelected == 1) { // cancel transform
                    outTmp = "Single drive transform with EFI partitions not supported";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                }
                outTmp = bootDriveStr + " has one or more EFI partitions";
                outLog(outTmp,true);

                boolean winSecSet = doCheckSecureBoot();
                boolean winSecAllow = doGetSecureBootAllowed();
                if (winSecSet && winSecAllow) {
                    outTmp = "Warning: Secure Boot Mode is currently turned ON in the BIOS.\n" +
                           "Transform requires a BIOS with an embedded "+quadanoProductName+" Secure Boot driver.\n" +
                           "Press Yes to continue if your BIOS supports the "+quadanoProductName+" Secure Boot driver, otherwise\n" +
                           "Press No (default) to proceed with installing with the non-secure "+quadanoProductName+" bootloader.\n" +
                           "Press Cancel to make no changes to your system. ";
                    Object[] options = {"Yes", "No", "Cancel"};
                    // The initial selection is options[2], Cancel. Closing the dialog returns
                    // CLOSED_OPTION, which also lands in the cancel branch.
                    int n = JOptionPane.showOptionDialog(mainWindow, outTmp, "EFI integrated into BIOS?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
                    if (n ==  JOptionPane.YES_OPTION) {
                        outTmp = "Because "+quadanoProductName+" EFI driver integrated into the BIOS, do capmbr";
                        outLog(outTmp,true);
                        morphBootCmd = morphBootCmd +  tierDriveList[0]+" "+tierDriveList[1]+" full_tier bootmbr --suppress";
                    } else if (n ==  JOptionPane.NO_OPTION) {
                        // Drops the last four characters of defaultPath. The result is
                        // concatenated directly with "secureboot.txt", so it has to end with a
                        // separator. A defaultPath shorter than four characters throws
                        // StringIndexOutOfBoundsException.
                        String logDir = defaultPath.substring(0,defaultPath.length()- 4);
                        outTmp = "Because " + quadanoProductName + " EFI driver NOT integrated into the BIOS, do ebootgpt";
                        outLog(outTmp,true);
                        outTmp = " You have elected to install the "+quadanoProductName+"boot loader with secure boot mode turned ON in the BIOS.\n"+
                                "The system will NOT reboot after a transform operation until the following additional steps have been completed.\n\n"+
                                "Once the system reboots, enter the BIOS and make the following changes:\n"+
                                "1. Turn secure boot OFF.\n"+
                                "2. Select the "+fuzeDriveName+" disk with an EFI partition on it as the default boot drive, or\n"+
                                "3. If no drives or EFI partitions are visible, add the following EFI file as a trusted boot file:\n"+
                                "      \\EFI\\Boot\\bootx64.efi\n"+
                                "4. Save the BIOS settings and reboot.\n\n"+
                                "Please print or make note of the above instructions before proceeding\n"+
                                "(also in found in " + logDir +"secureboot.txt).\n\n"+
                                "Proceed with transform?";
                        if (JOptionPane.showConfirmDialog(mainWindow,outTmp,"Installing "+quadanoProductName+" Bootloader if Secure Boot is ON",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" full_tier bootgpt --suppress";
                        } else {
                            outTmp = "Transform NOT integrated in BIOS canceled by user.";
                            outLog(outTmp,true);
                            JOptionPane.showMessageDialog(mainWindow,outTmp);
                            return false;
                        }
                    } else {
                        outTmp = "Transform canceled by user.";
                        outLog(outTmp,true);
                        JOptionPane.showMessageDialog(mainWindow,outTmp);
                        return false;
                    }
                } else if (winSecSet) {
                    outTmp = "Transform not supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
                    outLog(outTmp,true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                } else {
                    outLog("For EFI transform force full_tier",true);
                    morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" full_tier --suppress";
                }
            } else {
                // Without EFI partitions neither full_tier nor a boot option is added.
                morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" --suppress";
            }

            outLog(morphBootCmd, false);

            // Existing partitions on the non-boot drive block the transform. The user must agree
            // to wipe them first.
            if (countPartitions(nonBootDrive) > 0) {
                // Only cleanArgv[0] is filled, matching the count of 1 passed to doCleanCmd.
                String[] cleanArgv = new String[2];
                outTmp = nonBootDrive + " has one or more partitions and must be cleaned before transform. Clean drive?";
                outLog(outTmp,true);
                if (JOptionPane.showConfirmDialog(mainWindow,outTmp,"Clean a Volume",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    cleanArgv[0] = nonBootDrive;
                    if (!doCleanCmd(1, cleanArgv)) {
                        outTmp = "Clean non boot drive failed";
                        outLog(outTmp,true);
                        JOptionPane.showMessageDialog(mainWindow,outTmp);
                        return false;
                    }
                } else {
                    outTmp = "Clean partition not chosen. Tranform will not be done";
                    outLog(outTmp,false);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    System.exit(0);
                }
            }
            // A single selected drive replaces the whole command with a tdrive transform of the
            // boot drive alone. The EFI case was already refused above.
            if (cntSelected == 1) {
                tierDriveList[0] = bootDriveStr;
                tierDriveCnt = 1;
                morphBootCmd = "ecmd --transform tdrive ";
                morphBootCmd = morphBootCmd + tierDriveList[0] + " --suppress";
            } else if (cntSelected != 2) {
                outTmp = "One drive other than the boot drive must be selected";
                outLog(outTmp,true);
                JOptionPane.showMessageDialog(mainWindow,outTmp);
                return false;
            }
            return true;
        }

        /**
         * Checks space, then starts Task behind a progress monitor. It returns true once the task
         * is started, not when it finishes, and that return hides the dialog.
         */
        private boolean morphBootDrive() {
            String fastDriveStr = "";

            if (tierDriveCnt == 1 & "".equals(hydDrive)) {
                outLog("Transform Single Boot Drive",false);
            }

            // A negative result from doCheckTierSpace means the tier does not fit; the message
            // blames memory and page size.
            if (doCheckTierSpace(tierDriveList) < 0) {
                outTmp = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(outTmp,true);
                JOptionPane.showMessageDialog(mainWindow,outTmp);
                return false;
            }

            // getSsdDriveSize returns -1 for a drive that is not an SSD.
            if (getSsdDriveSize(bootDriveStr) == -1) { // Boot is HDD
                if (getSsdDriveSize(nonBootDriveStr) == -1) {
                    outTmp = "##### Neither "+bootDriveStr+" nor "+nonBootDriveStr+" is an SSD?";
                    outLog(outTmp,true);
                } else { // non-boot is SSD
                    fastDriveStr = nonBootDriveStr;
                }
            } else { // Boot is SSD
                    fastDriveStr = bootDriveStr;
            }
            outLog(morphBootCmd,false);

            outLog("Transform Boot Drive pressed", true);
            outLog("morphBootDrive About to new Morph ProgressMonitor", false);
            // Range 0 to 100 with no popup delay, so the monitor shows at once.
            progressMonitorCreate = new ProgressMonitor(this.getParent(),
                                        "Transform Boot Drive and Reboot",
                                        "",0,100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Morph ProgressMonitor called", false);
            task = new Task();
            // The listener is registered before execute() so that no early progress event is
            // missed.
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Makes sure the undo question is asked only once. Progress events keep arriving after
         * cancel is pressed.
         */
        private boolean firstTime = true;
        private boolean cancelCreate = false;

        /**
         * Clears the transform and bootable flags, re-enables the top buttons and hides the
         * dialog.
         */
        public void onCancel() {
              morphDrive = false;
              makeBootable = false;
              enableTopButtons();
              outLog("CreateTierDialog Cancel pressed",false);
              setVisible(false);
        }

        // listener for the create, create options and cancel buttons
        @Override
        public void actionPerformed(ActionEvent event) {
            boolean done = false;
            // Each press starts from the original type, because an earlier press may have resolved
            // 6 into 2 or 3.
            if (tierType != origTierType) {
                String logStr = "!!!!! CreateTierDialog tierType = " + tierType + " changed back to " + origTierType;
                outLog(logStr, false);
                tierType = origTierType;
            }
            if (cancelButton == event.getSource()) {
                outLog("!!!!! CreateTierDialog Cancel pressed", false);
                onCancel();
                rejectOp = true;
                return;
            }
            if (createButton == event.getSource()) {
                String logStr = "!!!!! CreateTierDialog Create pressed tierType = " + tierType + " cntSelected = "
                        + cntSelected;
                outLog(logStr, false);
                outLog("cntFastSel = " + cntFastSel + " cntSlowSel = " + cntSlowSel, false);
                // Existing pdisks plus the new selection must fit the license. For example, 4
                // existing + 2 selected = 6 is rejected when licMaxPdisks is 5.
                if (licMaxPdisks < cntSelected + cntPdisks) {
                    String licStr = "Selection exceeds the maximum " + licMaxPdisks
                            + " drives supported with this " + licDescription;
                    outLog(licStr, true);
                    JOptionPane.showMessageDialog(mainWindow, licStr);
                    rejectOp = true;
                    return;
                }
                // 6 = TWOMULTITIER, resolved to TWODRTIER (2) or MULTITIER (3) by the selection
                if (tierType == 6) {
                    // Resolves to 2 for zero or one selected drive, or for two drives with one
                    // fast and one slow. Two fast, two slow, or more than two drives give 3.
                    if (cntSelected <= 2 && (cntSelected != 2 || cntFastSel != 0 && cntSlowSel != 0)) {
                        tierType = 2;
                        outLog("tierType changed from TWOMULTITIER -> TWODRTIER", false);
                    } else {
                        tierType = 3;
                        outLog("tierType changed from TWOMULTITIER -> MULTITIER", false);
                    }
                }
                // Only the multi-tier path opens the options dialog on plain Create.
                if (tierType == 3) {
                    done = checkMultiTier();
                    if (done) {
                        new AdvancedDialog(mainWindow, true, 0, tierType, "Create Options");
                        // rejectOp is read right after AdvancedDialog is constructed. When it is
                        // set, the create is dropped and the flag cleared so the next press is not
                        // rejected.
                        if (rejectOp) {
                            outLog("CreateTierDialog create button rejectOp true", false);
                            rejectOp = false;
                            return;
                        }
                        done = createMultiTier(initMode, tierMode);
                    }
                } else if (tierType != 2 && tierType != 1) {
                    if (tierType == 4) {
                        done = checkPreserveDataTier();
                        if (done) {
                            done = createPreserveDataTier();
                        }
                    } else if (tierType == 0) {
                        done = checkMorphBootDrive();
                        if (done) {
                            done = morphBootDrive();
                        }
                    } else if (tierType == 5) {
                        done = checkVdrive();
                        if (done) {
                            done = createVdrive();
                        }
                    } else {
                        outLog("Create tier invalid tierType selected", false);
                    }
                } else {
                    // Create passes true here, while Create Options passes false.
                    done = checkTwoDriveTier(true);
                    if (done) {
                        done = createTwoDriveTier();
                    }
                }
            } else if (createOptButton == event.getSource()) {
                String logStr = "!!!!! CreateTierDialog Create Options pressed tierType = " + tierType + " cntSelected = "
                        + cntSelected;
                outLog(logStr, false);
                if (licMaxPdisks < cntSelected + cntPdisks) {
                    String licStr = "Selection exceeds the maximum " + licMaxPdisks
                            + " drives supported with this " + licDescription;
                    outLog(licStr, true);
                    JOptionPane.showMessageDialog(mainWindow, licStr);
                    rejectOp = true;
                    return;
                }
                if (tierType == 6) {
                    // Create Options uses its own rule: more than two drives, or two or more in
                    // either tier, gives 3; otherwise 2.
                    if (cntSelected > 2) {
                        tierType = 3;
                        outLog("tierType changed from TWOMULTITIER -> MULTITIER", false);
                    } else if (cntFastSel < 2 && cntSlowSel < 2) {
                        tierType = 2;
                        outLog("tierType changed from TWOMULTITIER -> TWODRTIER", false);
                    } else {
                        tierType = 3;
                        outLog("tierType single vdrive tdrive changed from TWOMULTITIER -> MULTITIER", false);
                    }
                }
                if (tierType == 3) {
                    done = checkMultiTier();
                } else if (tierType != 2 && tierType != 1) {
                    if (tierType == 4) {
                        done = checkPreserveDataTier();
                    } else if (tierType == 0) {
                        done = checkMorphBootDrive();
                    }
                } else {
                    done = checkTwoDriveTier(false);
                }
                if (done) {
                    new AdvancedDialog(mainWindow, true, 0, tierType, "Create Options");
                    if (rejectOp) {
                        outLog("CreateTierDialog rejectOp true", false);
                        rejectOp = false;
                        return;
                    }
                    if (tierType == 3) {
                        done = createMultiTier(initMode, tierMode);
                    } else if (tierType == 4) {
                        done = createPreserveDataTier();
                    } else if (tierType == 2 || tierType == 1) {
                        done = createTwoDriveTier();
                    }
                }
            }
            // The dialog hides only on success. On failure it stays open for another attempt.
            if (done) {
                setVisible(false);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            outLog("!!!!! CreateTierDialog start configure propertyChange",false);
            // Only "progress" events drive the monitor; any other property is just logged.
            if ("progress".equals(evt.getPropertyName())) {
                int progress = (Integer) evt.getNewValue();
                String logStr = "propertyChange "+ progress;
                outLog(logStr,false);
                progressMonitorCreate.setProgress(progress);
                // The beep repeats for every progress event that arrives after cancel or
                // completion.
                if (progressMonitorCreate.isCanceled() || task.isDone()) {
                    Toolkit.getDefaultToolkit().beep();
                    if (progressMonitorCreate.isCanceled() && firstTime) {
                        firstTime = false;
                        logStr = "Progress monitor cancel pressed for tierType "+tierType;
                        outLog(logStr, false);
                        logStr = "You are about to undo "+fuzeDriveIndefArticle+" "+fuzeDriveName+" create. Are you sure?";
                        outLog(logStr, false);
                        int selectedIndex = JOptionPane.showConfirmDialog(mainWindow, logStr,
                                                         "Undo Tier Create",
                                                         JOptionPane.YES_NO_OPTION);
                        // OK_OPTION and YES_OPTION share the same value, so Yes here means undo.
                        if (selectedIndex == JOptionPane.OK_OPTION) {
                            // This only records the choice; nothing in this method stops the task.
                            cancelCreate = true;
                            logStr = fuzeDriveName+" create to be undone. This can take minutes.";
                            outLog(logStr,false);
                            JOptionPane.showMessageDialog(mainWindow,"Undo tier create. This can take minutes");
                        } else {
                            cancelCreate = false;
                            logStr = fuzeDriveName+" create undo rejected by user.";
                            outLog(logStr, false);
                            JOptionPane.showMessageDialog(mainWindow,"Do not undo tier create.");
                        }
                    }
                    if (task.isDone()) {
                        outLog("CreateTierDialog is done",false);
                    }
                }
            } else {
                String logStr = "##### propertyChange else "+evt.getPropertyName();
                outLog(logStr, false);
            }
        }
    }
}

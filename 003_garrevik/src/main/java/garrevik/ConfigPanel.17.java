package garrevik;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

/**
 * Panel state shared with the inner create dialog: selection counts, chosen drive names, and the
 * create command being built.
 */
public class ConfigPanel extends JPanel implements ActionListener {

    private ProgressMonitor progressMonitorCreate;
    private int cntSelected = 0;
    private int cntFastSel = 0;
    private int cntSlowSel = 0;
    private int tddSelCnt = 0;
    private int hydSelCnt = 0;

    private int cntSystemAvailHdds = 0;
    private int cntSystemAvailSsds = 0;
    private int cntSystemHddPartitions = 0;
    private int cntSystemSsdPartitions = 0;
    private int cntBootEfiPartitions = 0;

    private String hddQuickDrive = "";
    private String ssdQuickDrive = "";
    private String bootQuickDrive = "";

    // Drive0 is the fast drive, drive1 is the slow drive
    private String drive0Name= ""; // Full name of the drive
    private String drive1Name= "";

    private String drive0Type= ""; // Drive type ("SSD" or "HDD")
    private String drive1Type= "";

    private long drive0Size= 0;
    private long drive1Size= 0;

    private String hddDrive= "";
    private String ssdDrive= "";
    private String hydDrive= "";

    private int initMode= 0;
    private int tierMode= 0; //32 or 48
    private int tierType;

    private byte licApplication;

    private String[] tierDriveList= new String[128];
    private int tierDriveCnt;

    private final JFrame mainWindow;

    private String createCommand = "ecmd --create ";
    private String morphBootCmd;
    private String command;

    class CreateTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {

        /**
         * This field shadows the outer tierType, so the assignments in noGuiTwoDriveTier set the
         * dialog's value and leave ConfigPanel.tierType unchanged.
         */
        private int tierType;
        private String bootDriveStr = "";
        private String nonBootDriveStr = "";
        // for use with the create progress monitor
        private Task task;
        
        /**
         * Validates the selection, resolves the drive names, and gets the user's consent to delete
         * partitions. Fills tierDriveList, tierDriveCnt and command. Every rejection shows a
         * message and returns false. When create is false, the single-drive confirmation is
         * skipped and treated as yes.
         */
        private boolean checkTwoDriveTier(boolean create) {
            String outmsg;
            boolean chkOK;
            
            String cmdSel;
            
            int answer = 0;

            boolean cont;
            
            outmsg = "checkTwoDriveTier cntSelected = " + cntSelected;
            outLog(outmsg, true);

            // Zero or fewer selected drives, or more than two, is rejected before any drive is
            // inspected.
            if (cntSelected <= 0) {
                outmsg = "Select at least one drive for create";
                outLog(outmsg, true);
                JOptionPane.showMessageDialog(mainWindow, outmsg);
                return false;
            } else 
                if (cntSelected > 2) {
                outmsg = "One or two drives must be selected for create, not " + cntSelected;
                    outLog(outmsg, true);
                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                    return false;
                } else {
                // A drive that is already tiered can never be part of a new tier.
                if (tddSelCnt != 0) {
                    outmsg = "A tiered drive may NOT be selected for create";
                        outLog(outmsg, true);
                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                        return false;
                } else {
                            if (cntSelected == 2) {                             
                                // Two drives: one fast and one slow, or a HYD drive
                                if ((cntFastSel != 1 || cntSlowSel != 1) && hydSelCnt != 1) {
                                    outmsg = "One drive must be in the fast tier and the other in the slow tier";
                                    outLog(outmsg, true);
                                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                                    return false;
                                }

                                // drive0Name and drive1Name are overwritten only when both
                                // ssdDrive and hddDrive are set. Otherwise the names already held
                                // are used.
                                if ( (!"".equals(ssdDrive)) && (!"".equals(hddDrive)) ) {
                                    // set the drives from the ssd and hdd selections
                                    drive0Name = ssdDrive;
                                    drive1Name = hddDrive;
                                    drive0Size = 0; 
                                    drive1Size = 1;
                                    drive0Type = "SSD";
                                    drive1Type = "SSD";
                                    outLog("Drives set from ssdDrive and hddDrive", false);
                                }

                                // Both drives must pass findOffline before any partition is
                                // deleted, so a failure here leaves both disks untouched.
                                cont = findOffline(drive0Name);
                                    if (!cont) {return false;} 
                                cont = findOffline(drive1Name);
                                    if (!cont) {return false;} 
                                    
                                    // Check for existing partitions before attempt to create tier
                                    int cntPartitions;
                                    // Drive0 is cleaned before drive1 is inspected. If the user
                                    // then declines for drive1, drive0's partitions are already
                                    // gone.
                                    cntPartitions = countPartitions(drive0Name);
                                    if (cntPartitions > 0) {
                                        outmsg = drive0Name + " has one or more partitions. Delete the partitions?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Tier",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                            // run clean for this disk before create, since it has a partition
                                                String[] target = new String[2]; 
                                                target[0] = drive0Name;

                                                chkOK = doCleanCmd(1,target);
                                        } else {
                                            outmsg = "Tier will not be created, unless the partition(s) are deleted.\nUse the Transform Data Drive button to preserve partitions.";
                                            outLog(outmsg, false); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }
                                        
                                    // chkOK is only read inside this branch, and it is always
                                    // assigned there because the decline path returns first.
                                    if ( !chkOK ) {
                                    outmsg = "Delete of partition failed";
                                        outLog(outmsg, true); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                    }                                   
                                    
                                    cntPartitions = countPartitions(drive1Name);
                                    if (cntPartitions > 0) {
                                        outmsg = drive1Name + " has one or more partitions. Delete the partitions?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Tier",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                            // run clean for this disk before create, since it has a partition
                                                String[] target = new String[2]; 
                                                target[0] = drive1Name;

                                                chkOK = doCleanCmd(1,target);
                                        } else {
                                            outmsg = "Tier will not be created, unless the partition(s) are deleted.\nUse the Transform Data Drive button to preserve partitions.";
                                            outLog(outmsg, false); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }

                                    if ( !chkOK ) {
                                    outmsg = "Delete of partition failed";
                                        outLog(outmsg, true); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                    }
                                    
                                    // The tier list keeps the selection order even when the
                                    // command order is swapped below.
                                    tierDriveList[0] = drive0Name;
                                    tierDriveList[1] = drive1Name;
                                    tierDriveCnt = 2;

                                    int checkTcPerf;
                                    // 1 keeps drive0 as the fast drive. 0 means drive1 measured
                                    // faster. Any other value means the measurement failed and the
                                    // user's order is kept.
                                    checkTcPerf = doCheckPerformance(drive0Name, drive1Name, false); 

                                    if (checkTcPerf == 1) {
                                    // The create command lists the fast drive first, then the slow
                                    // drive.
                                    cmdSel = createCommand + drive0Name + " " + drive1Name; //fast to slow
                                    command = cmdSel;
                                    } else if (checkTcPerf == 0) {
                                        outmsg = drive1Name + " is faster than "+ drive0Name +
                                                " make "+ drive1Name +" the fast drive?";
                                    outLog(outmsg, false); 
                                    answer = JOptionPane.showConfirmDialog(mainWindow, outmsg,"Switch the drive order to optimize performance?",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                        JOptionPane.showMessageDialog(mainWindow, "Drive order now correct for best performance");
                                            cmdSel = createCommand + drive1Name + " " + drive0Name; // correct order
                                        command = cmdSel;
                                        } else {
                                            JOptionPane.showMessageDialog(mainWindow, "Drive order retained: this will cause performance issues.");
                                            cmdSel = createCommand + drive0Name + " " + drive1Name; // user order
                                            command = cmdSel;
                                        }
                                    } else {
                                        outLog("measurePerformance failed, keep user order", true); 

                                        cmdSel = createCommand + drive0Name + " " + drive1Name; // user order
                                    command = cmdSel;
                                    }
                            } else if (cntSelected == 1) {
                                // One drive: single drive tdrive, or a HYD drive
                                if ("".equals(hydDrive)) {
                                    if (create) {
                                    outmsg = "Create a single drive tier?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow, outmsg, outmsg ,JOptionPane.YES_NO_OPTION);
                                    } else { answer = JOptionPane.YES_OPTION;}
                                    if (answer == JOptionPane.YES_OPTION) {
                                        // set the drive from the ssd or hdd selection
                                        if ( !"".equals(ssdDrive)) {
                                            drive0Name = ssdDrive;
                                            drive0Size = 0;
                                            drive0Type = "SSD";
                                            outLog("Single Drive set from ssdDrive", false);
                                        } else if ( !"".equals(hddDrive)) {
                                            drive0Name = hddDrive;
                                            drive0Size = 0;
                                            drive0Type = "HDD";
                                            outLog("Single Drive set from hddDrive", false);
                                        } else { 
                                            outLog(" ##### Single drive tier setup should not get here", false);
                                        }
                                        cont = findOffline(drive0Name);
                                            if (!cont) {return false;}  
                                    // Check for existing partitions before attempt to create tier
                                        int cntPartitions;
                                        cntPartitions = countPartitions(drive0Name);
                                        if (cntPartitions > 0) {
                                            outmsg = drive0Name + " has one or more partitions. Delete the partitions?";
                                            outLog(outmsg, false); 
                                            answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Single Drive Tier",JOptionPane.YES_NO_OPTION);
                                            if (answer == JOptionPane.YES_OPTION) {
                                                // run clean for this disk before create, since it has a partition
                                                    String[] target = new String[2]; 
                                                    target[0] = drive0Name;

                                                    chkOK = doCleanCmd(1,target);
                                            } else {
                                                outmsg = "Tier will not be created.";
                                                outLog(outmsg, false); 
                                                JOptionPane.showMessageDialog(mainWindow, outmsg);
                                                return false;
                                            }

                                        if ( !chkOK ) {
                                        outmsg = "Delete of partition failed";
                                            outLog(outmsg, true); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }
                                        }
                                        tierDriveList[0] = drive0Name;
                                        tierDriveCnt = 1;   
                                        // Example: for drive X the command becomes createCommand
                                        // followed by " tdrive X".
                                        command = createCommand + " tdrive " + drive0Name;
                                        return true;
                                    } else {
                                        outmsg = "Tier creation canceled";
                                        outLog(outmsg, false); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                } else {
                                    // Single drive tier on the HYD drive
                                    cont = findOffline(hydDrive);
                                    if (!cont) {return false;} 
                                    tierDriveList[0] = hydDrive;
                                    tierDriveCnt = 1;                                    
                                    command = createCommand + hydDrive;
                                    return true;
                                }
                            }
                    }        
                }
            // Only the two-drive path reaches here, after command has been set. Every rejection
            // has already returned false.
            return true;
        }
        
        /**
         * Builds the command without a GUI selection. When init is 0 it sets morphBootCmd to
         * transform the boot drive. Otherwise it sets command to create a tier from the quick SSD
         * and HDD drives. It returns false only when the secure boot dialog is refused.
         */
        private boolean noGuiTwoDriveTier(int init) {
            if (init == 0) {
                // Transform the boot drive without GUI selection
                if (cntBootEfiPartitions>0) {
                    // Secure boot is only asked about when the boot drive has EFI partitions. A
                    // refusal re-enables the top buttons and hides this dialog.
                    if (!secureBootDialog()) {
                        outLog("noGuiTwoDriveTier secure boot not allowed", false);
                        enableTopButtons();
                        this.setVisible(false);
                        return false;
                    }
                }
                    tierDriveCnt = 2;            
                    bootDriveStr = bootQuickDrive; // boot drive      
                    // one available HDD without partitions: transform the boot drive together with it       
                    if (cntSystemAvailHdds==1 && cntSystemHddPartitions==0) {
                    nonBootDriveStr = hddQuickDrive; 
                        if (cntBootEfiPartitions>0) {
                            // boot drive has an EFI partition: force full_tier
                            outLog("noGuiTwoDriveTier hdd force full_tier because EFI", false); 
                            // An EFI partition on the boot drive forces full_tier ahead of
                            // --suppress.
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + hddQuickDrive + " full_tier --suppress";
                        } else {
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + hddQuickDrive + " --suppress";
                        }
                    } else if (cntSystemAvailSsds==1 && cntSystemSsdPartitions==0) {
                        nonBootDriveStr = ssdQuickDrive;
                        if (cntBootEfiPartitions>0) {
                            // boot drive has an EFI partition: force full_tier
                            outLog("noGuiTwoDriveTier ssd force full_tier because EFI", false); 
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + ssdQuickDrive + " full_tier --suppress";
                        } else {
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + ssdQuickDrive + " --suppress";
                        }
                } else {
                    // Transform the boot drive in place as a tdrive
                    morphBootCmd = "ecmd --transform tdrive " + bootQuickDrive + " --suppress";       
                }
                // tierType is 0 for a boot transform and 2 for a plain create.
                tierType = 0;
                // License application 2 gets fast_first (0). All others get reserve_first (7).
                // These codes match the option mapping in createTwoDriveTier.
                if (licApplication == 2) {
                    initMode = 0; // 0 fast_first
                } else {
                    initMode = 7; // 7 reserve_first
                }
                outLog("noGuiTwoDriveTier morphBootCmd = |" +morphBootCmd+ "|", false);
            } else { 
                tierDriveCnt = 2;
                // create a tier from the ssd and hdd drives
                command = createCommand + ssdQuickDrive + " " + hddQuickDrive;
                tierType = 2;
                outLog("noGuiTwoDriveTier command = |" +command+ "|", false);
            }   
            // tierMode 32 makes createTwoDriveTier choose the fast_ or reserve_ options rather
            // than the copy_ options.
            tierMode = 32;
            if (licApplication == 2) {
                initMode = 0; // 0 fast_first
            } else {
                initMode = 7; // 7 reserve_first
            } 
            outLog("noGuiTwoDriveTier command = |" +command+ "|", false);
            return true;
        }
    
        /**
         * Finishes the command and starts the create task behind a progress monitor. A non-HYD
         * single drive tier only gets --suppress, with no space check and no init option. It
         * returns false only when the space check fails.
         */
        private boolean createTwoDriveTier() {
        String outmsg;
            int commandCode;

            if  (tierDriveCnt == 1 & "".equals(hydDrive)) {
                // Single Drive Tier: no check for memory size
                command = command + " --suppress";
            
                outLog(command, false);
                
                String msgString = "Single Drive Tier About to new ProgressMonitor";
                outLog(msgString, false);           
            } else {
                // Two Drive Tier, or Single Drive Tier on hyd drive: check for memory size
                commandCode = doCheckTierSpace(tierDriveList);  // takes a drive list
                // A negative code from doCheckTierSpace means there is too little memory for the
                // tier.
                if (commandCode < 0) { 
                    outmsg = "Not enough memory to create tier. Recommend increasing page size.";
                    outLog(outmsg, true);
                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                    return false;
                }
        String msgString;
                msgString = "createTwoDriveTier tierMode = " + tierMode + " initMode = " + initMode;
                outLog(msgString, true);  

                // append the init mode option to the create command
                if (tierMode == 48) { 
                    if (initMode == 8) {
                        command = command + " copy_last";
                    } else if (initMode == 9) {
                        command = command + " copy_first";
                    } else
                    command = command + " copy_tier";
                } else if (initMode == 1) {
                    command = command + " fast_last"; //1-fast_last
                } else if (initMode == 0) {
                    command = command + " fast_first"; //0-fast_first
                } else if (initMode == 2) {
                    command = command + " fast_split"; //2-fast_split
                } else if (initMode == 6) {
                    command = command + " reserve_last"; //6-reserve_last
                } else if (initMode == 7) {
                    command = command + " reserve_first"; //7-reserve_first
                 } else if (initMode == 8) {
                    command = command + " reserve_adv_last";
                 } else if (initMode == 9) {
                    command = command + " reserve_adv_first";
                } 

                // --suppress is always the last argument.
                command = command + " --suppress";

                outLog(command, false);
                
                msgString = "Two Drive Tier About to new ProgressMonitor";
                outLog(msgString, false);             
            }    
            // Circuit for both single and two device tiers        
            progressMonitorCreate = new ProgressMonitor(getParent(), "Creating a Tier", "", 0, 100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);

            progressMonitorCreate.setProgress(0);                   
            outLog("Two Drive ProgressMonitor called", false);
            
            task = new Task();
            // The listener is registered before execute so no progress event is missed.
            task.addPropertyChangeListener(this);
            task.execute();
    
            return true;
        }
        
    }
}

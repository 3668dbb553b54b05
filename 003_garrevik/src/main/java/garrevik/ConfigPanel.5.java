package garrevik;

import com.quadano.services.EnmService;
import com.quadano.services.OperationException;
import com.quadano.services.model.LicenseConfig;
import java.awt.Color;
import java.awt.event.ActionListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This panel is the main panel for configuration.
 */
public class ConfigPanel extends JPanel implements ActionListener {

    private final static Color ERROR_COLOR_AMD = new Color(255, 165, 0);
    private final JFrame mainWindow;
    private int completionFileResult;

    /**
     * When set, the confirmation dialogs for the conversion steps are skipped. twoStepToSingle
     * also forces " full_single" in doConvertInitMode.
     */
    private boolean twoStepToSingle = false;
    private boolean twoStepToFull = false;
    private int gKillerTime;       // milliseconds to wait when killing processes
    /**
     * Milliseconds. It is set together with gKillerTime in doConvertTierModePrep, and the cancel
     * delay shown to the user is this value / 1000.
     */
    private int gSleepInterval = 0;
    private boolean enableRemoveButton = false;
    /**
     * Set in doConvertTierModePrep before the boot reboot dialog. It suppresses the later boot
     * warning in doConvertInitMode.
     */
    private boolean userWarned = false;

    private String bootQuickDrive = ""; //"drive?" of boot ssd drive

    private String drive0Name = "";

    private String vdriveName = "";
    private String convertTierName = "";
    private String hddDrive = "";
    private String ssdDrive = "";
    private String tddDrive = "";

    private String fuzeDriveName = "FuzeDrive";


    /**
     * Mode codes 32 en_tier, 48 copy_tier and 15 single. doConvertInitMode reads these fields.
     */
    private int saveTierMode;
    private int initMode = 0;
    private int tierMode = 0;

    private byte licApplication;
    private byte licVendor;
    private byte licEnLicScope;

    private int licEnLicVersion;   //License File version
    private byte licMaxTdisks;
    private byte licMaxPdisks;

    private short licProductLvl;
    private int licProductId;
    private int licDuration;
    private int licMaintDuration;
    private int licCacheGb;

    /**
     * Byte counts. Messages show the fast tier limit in GiB by shifting right by 30.
     */
    private long licTotCapacity;
    private long licMaxSsdCapacity;

    private String licDeviceName;
    /**
     * Word used in license-limit messages. It becomes "version" for vendors 3 and 6.
     */
    private String licDescription = "license";

    private boolean transformingBoot = false;
    private Color errorColor = ERROR_COLOR_DEFAULT;

    /**
     * Loads the license limits into the lic* fields. It returns 0 for a valid license. It also
     * returns 0 when sendLicenseConfig throws while licEnLicVersion is 254; doLicenseOp(null) then
     * runs and no field here changes. Any other failure returns -1 after zeroing the limits.
     * licProductId, licDeviceName, licCacheGb, licDescription and errorColor keep their values.
     * firstTime only affects logging.
     */
    private int doGetLicenseValues(boolean firstTime) {
        outLog("start doGetLicenseValues firstTime = " + firstTime, false);

        // Get all size and values that the license file allows
        licCacheGb = doGetCacheSizeAllowed();
        LicenseConfig license;
        try {
            outLog("before doGetLicenseValues", false);
            license = EnmService.getInstance().sendLicenseConfig();
            outLog("after doGetLicenseValues", false);
        } catch (OperationException e) {
            outLog("exception result " + e.getOperationResult(), false);
            outLog("exception doGetLicenseValues", false);
            if (licEnLicVersion == 254) {
                outLog("exception doGetLicenseValues call doLicenseOp", false);
                doLicenseOp(null);
                outLog("exception doGetLicenseValues after call doLicenseOp", false);
                return 0;
            }
            outLog("exception doGetLicenseValues before firstTime", false);
            if (firstTime) {
                outLog("Invalid or expired license file", false);
            }
            outLog("exception doGetLicenseValues after firstTime", false);
            //Clean up the licensing info
            licVendor = 0;
            licApplication = 0;
            licEnLicScope = 0;
            licProductLvl = 0;
            licDuration = 0;
            licMaintDuration = 0;

            licMaxTdisks = 0;
            licMaxPdisks = 0;
            licTotCapacity = 0L;
            licMaxSsdCapacity = 0L;
            outLog("exception doGetLicenseValues  before return",false);
            return -1;
        }

        // Process results for valid license
        outLog("doGetLicenseValues sendLicenseConfig sees valid license", false);
        licVendor = license.getVendor();
        outLog("licVendor = " + licVendor, false);
        licApplication = license.getApplication();
        licEnLicScope = license.getEnlicscope();
        licProductLvl = license.getProductLvl();
        licProductId = license.getProductid();
        licDuration = license.getDuration();
        licMaintDuration = license.getMaintDuration();
        licDeviceName = license.getDeviceName();
        licMaxTdisks = license.getMaxtdisks();
        licMaxPdisks = license.getMaxpdisks();
        licTotCapacity = license.getMaxCapacity();
        licMaxSsdCapacity = license.getMaxTierCapacity();
        outLog("licApplication 1 Enterprise 2 Client | licEnLicScope 1 trial 2 Perpetual", false);
        outLog("licApplication " + licApplication + " licEnLicScope " + licEnLicScope + " licDuration " + licDuration + " licProductId " + licProductId, false);
        outLog("licMaintDuration " + licMaintDuration + " licDeviceName " + licDeviceName, false);
        outLog("licMaxTdisks = " + licMaxTdisks + " licMaxPdisks = " + licMaxPdisks, false);
        outLog("licMaxSsdCapacity = " + licMaxSsdCapacity + " licTotCapacity = " + licTotCapacity, false);

        // vendors 3 and 6 get the "version" wording and the alternate error colour
        if (licVendor == 3 || licVendor == 6)
        {
            licDescription = "version";
            errorColor = ERROR_COLOR_AMD;
        }
        return 0;
    }

    /**
     * Turns a page size in bytes into a short label, "64K" by default.
     */
    private String pagesizeToK(int pagesize) {
        String result = "64K";
        switch (pagesize) {
            case 131072:
                result = "128K";
                break;
            case 262144:
                result = "256K";
                break;
            case 524288:
                result = "512K";
                break;
            case 1048576:
                result = "1M";
                break;
            case 2097152:
                result = "2M";
                break;
            case 4194304:
                result = "4M";
                break;
            default:
                result = "64K";

                if ((pagesize % 65536) == 0) {
                    // Any multiple of 64 KiB not listed above is printed in K: 196,608 gives 3 *
                    // 64 = "192K", and 0 gives "0K". Sizes of 1 MiB and up are listed because this
                    // formula would print "1024K" for 1,048,576.
                    int multiplier = (pagesize / 65536) * 64;
                    result = multiplier + "K";
                } else {
                    // A size that is not a multiple of 65,536 keeps the "64K" set above.
                    outLog("pagesizeToK return 4M pageSize % 65536) != 0 = " + pagesize, false);
                }
        }

        outLog("pagesizeToK return pageSizeStr = " + result, false);
        return result;
    }

    /**
     * Sets the promote rate: mode 10 is normal, 1 is aggressive and 11 is slow. With bComplete the
     * target is t=completionFileResult, otherwise tddDrive. It returns true only when ecmd exits
     * with 0, and false on any exception.
     */
    private boolean doPromoteRate(int mode, boolean bComplete) {
        // returns true if it was successful
        // returns false if it was unsuccessful.
        String promoteRateStr = "";
        int exitVal;
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            // 10 = normal, 1 = aggressive, 11 = slow
            if (mode == 10) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote normal t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote normal " + tddDrive;
                }
            } else if (mode == 1) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote aggressive t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote aggressive " + tddDrive;
                }
            } else if (mode == 11) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote slow t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote slow " + tddDrive;
                }
            } else {
                outLog("doPromoteRate rate = " + mode + " unknown value", false);
            }

            promoteRateStr = promoteRateStr + " --suppress";
            outLog(promoteRateStr, false);

            // Runtime.exec(String) splits the command on whitespace, so a drive name with spaces
            // becomes several arguments.
            proc = rt.exec(promoteRateStr);

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("ecmd.exe --promoterate ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                return false;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --promoterate failed execution", true);
            return false;
        }

        return true;
    }    

    /**
     * Turns promotion on (mode 1) or off (mode 0) for the completion target or for tddDrive. It
     * returns true only on exit code 0.
     */
    private boolean doPromote(int mode, boolean bComplete) {
        // returns true if it was successful
        // returns false if it was unsuccessful.
        String promoteStr = "";
        int exitVal;
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            // ecmd --promote off t=2
            if (mode == 1 || mode == 0) {
                if (mode == 1) {
                    if (bComplete) {
                        promoteStr = "ecmd --promote on t=" + completionFileResult;
                    } else {
                        // The double space is harmless because exec treats a run of whitespace as
                        // one separator.
                        promoteStr = "ecmd --promote on  " + tddDrive;
                    }
                } else {
                    if (bComplete) {
                        promoteStr = "ecmd --promote off t=" + completionFileResult;
                    } else {
                        promoteStr = "ecmd --promote off " + tddDrive;
                    }

                }

                promoteStr = promoteStr + " --suppress";
                outLog(promoteStr, false);

                proc = rt.exec(promoteStr);
            }

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("ecmd.exe --promote ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                return false;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --promote failed execution", true);
            return false;
        }

        return true;
    }

    // tier modes: 32 = en_tier, 48 = copy_tier, 15 = single
    private int doConvertTierModePrep(int saveTierMode, int tierMode, String vdriveName) {
        // Confirms a tier mode change with the user. It returns 1 to go ahead and 0 when the user
        // declines or doCheckPerformance returns 0. An unsupported pair of modes returns -1. The
        // parameters hide the fields of the same names; only the 15→32 and 15→48 paths copy
        // vdriveName into the field.
        outLog("Start doConvertTierModePrep for " + vdriveName, false);

        // The time estimate is asked first. Declining it returns before the carve-out and
        // conversion dialogs in the block below.
        if (saveTierMode == 32 && tierMode == 15) {

            int hoursMin = 0;
            int hoursMax = 0;
            String convertUnit = "";
            int convertMB = doGetConvertMBToDo(vdriveName);
            // Shifting right by 10 is floor division by 1024, so 1,023 MB gives 0 GB and takes the
            // first "minutes" branch.
            int convertCapacityGB = convertMB >> 10;
            if (convertCapacityGB == 0) {
                // less than a GB minutes
                hoursMin = 1;
                hoursMax = 2;
                convertUnit = "minutes";
                gSleepInterval = 20000;
                gKillerTime = 300000;
            } else if (convertCapacityGB == 1) {
                hoursMin = 1;
                hoursMax = 3;
                convertUnit = "minutes";
                gSleepInterval = 30000;
                gKillerTime = 360000;
            } else if (convertCapacityGB < 60) {
                // convert capacity to minutes
                hoursMin = convertCapacityGB /2;
                hoursMax = convertCapacityGB * 2;
                convertUnit = "minutes";
                gSleepInterval = 60000;
                // For example, 30 GB gives 15–60 minutes and gKillerTime = 60 * 2 * 60,000 =
                // 7,200,000 ms, twice the upper estimate.
                gKillerTime = (hoursMax * 2 * (60 * 1000));
            } else {
                // convert capacity to hours
                hoursMin = (convertCapacityGB/60);
                hoursMax = hoursMin * 2;
                convertUnit = "hours";
                gSleepInterval = 120000;
                // For example, 150 GB gives 2–4 hours and 4 * 2 * 3,600,000 = 28,800,000 ms. The
                // product fits in an int only while hoursMax is 298 or less, i.e. below 9,000 GB.
                // From 9,000 GB up it wraps around.
                gKillerTime = hoursMax * 2 * 60 * 60 * 1000; // killer time in ms
            }

            outLog("timeRemainingLow = " + hoursMin + " timeRemainingHigh = " + hoursMax + " timeUnit = " + convertUnit, false);
            outLog("gSleepInterval = " + gSleepInterval + " gKillerTime = " + gKillerTime, false);

            // The cancel delay quoted is gSleepInterval / 1000 seconds: 20, 30, 60 or 120.
            String messageStr = "To convert " + vdriveName + " to single, " + convertMB
                    + " MB will need to be migrated to the slow tier drive.\n"
                    + "For this amount of data, the migration will take " + hoursMin
                    + " - " + hoursMax + " " + convertUnit + ".\n"
                    + "Note if you press cancel during the convert to single,\n"
                    + " it can take up to " + (gSleepInterval / 1000) + " seconds for the cancel to respond.\n"
                                                                                                                 +
                    "Convert to single?"
                            ;

            outLog(messageStr, false);

            // YES_OPTION and OK_OPTION are both 0, so comparing a YES_NO result with OK_OPTION
            // goes ahead only on Yes. No, or closing the dialog, returns 0.
            if (JOptionPane.showConfirmDialog(mainWindow,
                                               messageStr,
                                               "Convert To Single?",
                                               JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                outLog("User chose to NOT to convert to single" + vdriveName, false);
                return 0;
            }
            outLog("User chose to convert to single " + vdriveName, false);

        }

        if (saveTierMode == 32 && tierMode == 15) {

            if (doGetCarveOut(-1, vdriveName)) {
                String messageStr;
                // Shifting right by 30 turns bytes into GiB: 137,438,953,472 >> 30 = 128. After a
                // failed license read this shows 0. A drive of -1 gets the wording without a drive
                // number.
                int drive = doGetCarveOutDrive();
                if (drive == -1) {
                    messageStr =
                            "Because this " + licDescription + " only allows " + (licMaxSsdCapacity >> 30)
                             + " GiB fast tier \ncapacity and the " +
                            "fast tier drive, was larger, a vDrive was created\n" +
                            "with the remainder. However, this modification will delete\n" +
                            "this drive. Are you sure you want to modify " + vdriveName + "\n and at the same time delete this extra drive ?\n";
                }
                else {
                    messageStr =
                            "Because this " + licDescription + " only allows " + (licMaxSsdCapacity >> 30)
                             + " GiB fast tier \n" +
                            "capacity and the fast tier drive " +
                            " was larger, Drive" + drive + " was created\n" +
                            "with the remainder. However, this modification will delete\n" +
                            "Drive" + drive + ". Are you sure you want to modify " + vdriveName + "\n" +
                            " and at the same time delete Drive" + drive + " ?\n";
                }
                
                outLog(messageStr, false);
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   messageStr,
                                                   "Convert and Remove vDrive?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT remove carved out drive", false);
                    return 0;
                }
                outLog("User chose to remove carved out drive", false);

            }
            // Going from EN_TIER (en_tier) to single disk
            if (twoStepToSingle) {
                outLog("twoStepToSingle no dialog full to single", false);
            } else {
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   "This will convert your tiered volume to single disk mode by\n" +
                                                           "removing the fast tier device.\n\n" +
                                                           "All user data will be first migrated off the\n" +
                                                           "fast tier device and may take some time.\n" +
                                                           "Convert tier to Single Disk Mode?\n",
                                                   "Convert to Single Disk Mode?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT convert tier en_tier mode", false);
                    return 0;
                }
                outLog("User chose to convert tier en_tier mode", false);
            }
        } else if (saveTierMode == 48 && tierMode == 15) {

            // Going from copy_tier to single disk
            if (twoStepToSingle) {
                outLog("twoStepToSingle no dialog copy_tier to single", false);
            } else {
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   "This will convert your copy_tier volume to single disk mode by\n" +
                                                           "removing the fast tier device.\n\n" +
                                                           "Convert tier to Single Disk Mode?\n",
                                                   "Convert to Single Disk Mode?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT convert tier copy_tier mode", false);
                    return 0;
                }
                outLog("User chose to convert tier copy_tier mode", false);
            }
        } else if (saveTierMode == 15 && tierMode == 32) {

            int result;
            // If ssdDrive is empty the slow drive is checked; else, if hddDrive is empty, the fast
            // one is. With both set, result is forced to 1 and the check is skipped. With both
            // empty the first branch runs with an empty hddDrive.
            if ("".equals(ssdDrive)) {
                result = doCheckPerformance(hddDrive, convertTierName, false);
                String slowDrive = hddDrive;
            } else if ("".equals(hddDrive)) {
                result = doCheckPerformance(ssdDrive, convertTierName, false);
                String fastDrive = ssdDrive;
            } else {
                outLog("##### doConvertTierModePrep both ssdDrive and hddDrive not set", false);
                String messageStr = "";
                result = 1;
            }
            // Only 0 blocks the conversion; any other result goes on.
            if (result == 0) {
                String messageStr = "Expanding a Single Media Tier is not supported.\n"
                                     + "Please migrate boot drive to slow media and Accelerate with fast media.";

                outLog(messageStr, false);
                JOptionPane.showMessageDialog(mainWindow, messageStr);
                return 0;
            }

            // Going from single disk to EN_TIER (en_tier)
            if (licApplication == 2) {
                if (convertTierName.equals(bootQuickDrive)) {
                    // initMode 2 or below is a full_tier value in doConvertInitMode, so the boot
                    // drive grows and needs a reboot.
                    if (initMode <= 2) {
                        // boot drive needs message
                        // go ahead and warn about size change and reboot to change boot drive
                        userWarned = true;
                        outLog("warn about size change to boot drive, " + vdriveName + " single to full reboot required", false);
                        getDriveSize(drive0Name);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will increase the size of your bootable tier, " + convertTierName + " .\n"
                                                            + "This requires the system to be rebooted.\n",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);
                            return 0;
                        }
                        outLog("User chose to reboot the system single to full.", false);
                        JOptionPane.showMessageDialog(mainWindow, "System will now convert which will take a while and REBOOT...");
                    }
                    else if (twoStepToFull) {
                        outLog("No confirm dialog when drive going single to FULL", false); 
                    } else {
                        // boot drive going from single to RESERVE
                        outLog("dialog to confirm when drive going single to RESERVE", false);
                        if (JOptionPane.showConfirmDialog(mainWindow,
                                                           "This will convert your Single Mode " + fuzeDriveName + " to Reserve Tiered \n" +
                                                                   "Mode by adding a fast tier device.\n\n" +
                                                                   "In Reserve Tiered Mode, the fast media portion of the tiered volume\n" +
                                                                   "capacity will not be added to the overall size.\n" +
                                                                   "This allows the fast tier to be easily removed at a later time.\n" +
                                                                   "Convert " + fuzeDriveName + " to tiered mode?",
                                                           "Convert to Tiered Mode?",
                                                           JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT convert tier from single to tiered", false);
                            return 0;
                        }
                        outLog("User chose to convert tier from single to tiered", false);
                    }
                } else {
                    // no dialog needed
                    outLog("No Dialog needed when going single to full_tier for non_boot", false); 
                }

            } else {
                if (twoStepToFull) {
                    outLog("No dialog to confirm when drive going single to RESERVE", false);
                } else {
                    //Dialog to confirm or warn needed
                    outLog("Dialog to confirm single to reserve", false);
                    if (JOptionPane.showConfirmDialog(mainWindow,
                                                       "This will convert your Single Mode " + fuzeDriveName + " to Reserve Tiered \n" +
                                                               "Mode by adding a fast tier device.\n\n" +
                                                               "In Reserve Tiered Mode, the fast media portion of the tiered volume\n" +
                                                               "capacity will not be added to the overall size.\n" +
                                                               "This allows the fast tier to be easily removed at a later time.\n" +
                                                               "Convert " + fuzeDriveName + " to tiered mode?",
                                                       "Convert to Tiered Mode?",
                                                       JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT convert tier from single to tiered", false);
                        return 0;
                    }
                    outLog("User chose to convert tier from single to tiered", false);
                }
            }

            // remember the name of the tdisk
            this.vdriveName = vdriveName;
            outLog("Before tiered drive create vdriveName = " + this.vdriveName, false);

        } else if (saveTierMode == 15 && tierMode == 48) {

            if ("".equals(ssdDrive)) {
                String slowDrive = hddDrive;
            } else if ("".equals(hddDrive)) {
                String fastDrive = ssdDrive;
            } else {
                outLog("##### doConvertTierModePrep both ssdDrive and hddDrive not set", false);
                String messageStr = "";
                int result = 1;
            }

            // Going from single disk to copy_tier
            // remember the name of the tdisk
            this.vdriveName = vdriveName;
            outLog("Before copy_tier drive create vdriveName = " + this.vdriveName, false);

        } else {
            // Any other pair, including a mode to itself, is refused.
            String messageStr =
                    "doConvertTierModePrep Going from mode " + saveTierMode + " to mode " + tierMode + " is not supported";

            outLog(messageStr, false);
            JOptionPane.showMessageDialog(mainWindow, messageStr);

            return -1;
        }

        // user said to do operation, possibly reboot operation if boot
        return 1;
    }

    /**
     * Runs ecmd --convert on inDriveName. initMode 0, 1, 2 and 5 give full_tier, 6 and 7 give
     * reserve, and 8 and 9 give reserve_adv. Any other value returns -1 without running ecmd. It
     * returns 0 if the user declines and the exit code if ecmd fails. Success returns 1. Any
     * exception, including a null inDriveName, returns -1.
     */
    private int doConvertInitMode(int initMode, String inDriveName) {
        outLog("Start doConvertInitMode initMode " + initMode + " drive " + inDriveName, false);
        int exitVal;
        String initModeStr = "";
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            if (initMode == 0 || initMode == 1 || initMode == 2 || initMode == 5) {
                initModeStr = " full_tier";
            } else if (initMode == 6 || initMode == 7) {
                initModeStr = " reserve";
            } else if (initMode == 8 || initMode == 9) {
                initModeStr = " reserve_adv";
            } else {
                outLog("doConvertInitMode initMode = " + initMode + " unknown", false);
                return -1;
            }

            // The boot drive gets no mode dialog here and always gets the reboot handling below.
            // Nothing in these methods clears transformingBoot.
            if (inDriveName.equals(bootQuickDrive)) {
                outLog("doConvertInitMode transform boot drive, don't tell user", false);
                transformingBoot = true;
                // twoStepToSingle replaces the mode string for the boot drive, whatever initMode
                // is.
                if (twoStepToSingle) {
                    initModeStr = " full_single";
                }
            } else {
                int ok = 0;
                // reserve modes
                if (initMode == 6 || initMode == 7 || initMode == 8 || initMode == 9) {
                    if (twoStepToSingle) {
                        initModeStr = " full_single";
                        outLog("doConvertInitMode No dialog convert tier to single mode initModeStr " + initModeStr, false); 
                        // 0 equals OK_OPTION, so this value means go ahead.
                        ok = 0;
                    } else {
                        outLog("doConvertInitMode convert tier to reserve", false);
                        ok = JOptionPane.showConfirmDialog(mainWindow,
                                                            "This will convert your tiered volume to Reserve Mode.\n\n" +
                                                                    "In Reserve Mode, the fast media portion of the tiered\n" +
                                                                    "volume is still used for read and write acceleration but its\n"
                                                                    + "capacity is no longer added to the overall tiered disk size.\n"
                                                                    + "This allows the fast tier device to be removed later \n"
                                                                    + "without having to migrate data off the volume.\n" +
                                                                    "Convert " + fuzeDriveName + " to Reserve?\n",
                                                            "Change to Reserve Mode",
                                                            JOptionPane.YES_NO_OPTION);

                    }
                } else {
                    // convert to full
                    if (twoStepToFull) {
                        ok = 0;
                        outLog("doConvertInitMode No dialog convert tier to full tier mode", false);
                    } else {
                        outLog("doConvertInitMode convert tier to full tier mode", false);
                        ok = JOptionPane.showConfirmDialog(mainWindow,
                                                            "This will convert your tiered volume to Full Tiered Mode.\n\n" +
                                                                    "In Full Tiered Mode, the fast media portion of the tiered\n" +
                                                                    "volume is added to the overall tiered disk size and\n" +
                                                                    "your volume will increase in size.\n" +
                                                                    "The fast media may no longer be removed without\n" +
                                                                    "converting back to Reserved Mode.\n" +
                                                                    "Convert " + fuzeDriveName + " to Full_Tier?\n",
                                                            "Change to Full Tiered Mode",
                                                            JOptionPane.YES_NO_OPTION);
                    }
                }
                // ok is checked only when both twoStep flags are false. With either flag set, the
                // conversion goes ahead whatever a dialog above returned.
                if (twoStepToFull || twoStepToSingle) {
                    outLog("doConvertInitMode No dialog convert for converting taking seconds", false);
                } else {
                    // full or reserve
                    if (ok != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT convert tier initmode", false);
                        return 0;
                    }
                    outLog("User chose to convert tier initmode " + "will take 30 seconds to a minute", false);
                    JOptionPane.showMessageDialog(mainWindow, "Converting tier, this will take 30 seconds to a minute");
                }

            }

            // boot drive: reboot confirmation required
            if (inDriveName.equals(bootQuickDrive)) {
                // These are the fields saveTierMode and tierMode, as this method has no such
                // parameters. Both enableRemoveButton branches show the same dialog and differ
                // only in what they log.
                if (saveTierMode == 32 && tierMode == 15) {
                    if (enableRemoveButton) {
                        outLog("doConvertInitMode warn about reboot to change size of boot drive, "
                                       + inDriveName + " then remove button needed", false);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                            + "This requires the system to be rebooted.\n"
                                                            + "Reboot the system?",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);
                            return 0;
                        }

                        outLog("User chose to reboot the system to single.", false);
                        JOptionPane.showMessageDialog(mainWindow,
                                                       "System will now convert which will take a few seconds and REBOOT...");
                    }
                    else {
                        outLog("doConvertInitMode warn about reboot to change size of boot drive, "
                                  + inDriveName + " then change settings modify needed", false);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                            + "This requires the system to be rebooted.\n"
                                                            + "Reboot the system?",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);

                            return 0;
                        }

                        outLog("User chose to reboot the system to single.", false);
                        JOptionPane.showMessageDialog(mainWindow,
                                                       "System will now convert which will take a few seconds and REBOOT...");
                    }
                } else if (userWarned) {
                    outLog("doConvertInitMode user already warned about reboot to change size of boot drive, "
                                   + inDriveName, false);
                } else {
                    outLog("User chose to reboot the system initMode = " + initMode, false);
                    outLog("doConvertInitMode warn about reboot to change size of boot drive, " + inDriveName, false);
                    if (JOptionPane
                            .showConfirmDialog(mainWindow,
                                                "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                        + "This requires the system to be rebooted.\n",
                                                "Reboot the system?\n",
                                                JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT reboot the system.", false);

                        return 0;
                    }

                    outLog("User chose to reboot the system single -> full.", false);
                    JOptionPane.showMessageDialog(mainWindow,
                                                   "System will now convert which will take a few seconds and REBOOT...");
                }
                // Buttons are disabled only for the boot drive. This happens after the reboot was
                // accepted or already warned about, and before ecmd runs.
                disableButtons(true);
            }

            // initModeStr carries its own leading space, so initMode 6 gives "ecmd --convert
            // <name> reserve --suppress".
            String convertStr = "ecmd --convert " + inDriveName + initModeStr;
            convertStr = convertStr + " --suppress";
            outLog(convertStr, false);
            proc = rt.exec(convertStr);

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("doConvertInitMode ecmd.exe --convert ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                // A non-zero exit code is returned unchanged instead of 1.
                return exitVal;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --convert intMode = " + initMode + " failed execution", true);
            return -1;
        }

        return 1;
    }
    
}

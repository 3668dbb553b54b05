package garrevik;

import com.quadano.services.EnmService;
import com.quadano.services.model.DriveInfo;
import java.awt.event.ActionListener;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Runs ecmd commands one at a time, each waiting for the process to exit, and keeps the drive
 * settings it reads in the fields below.
 */
public class ConfigPanel extends JPanel
                             implements
                             ActionListener
{
    private final JFrame mainWindow;
    private int completionFileResult;

	private boolean pageSizeOk = false;
	private int tierType;
	private int pageSize = 0;
	private String defaultPath = "";
	
	private String driveHasPart = "";
	private String driveNoPart = "";
	private String tddDrive = "";
	private String fuzeDriveName = "FuzeDrive";
	private String quadanoProductName = "FuzeDrive";
	private int promoteRate = 1;
	private byte promoteOnOff = 1;
	private byte policy = 0;
	/**
	 * Stays -1 until doGetSetTierInfo stores the value read from the drive.
	 */
	private int multiDisk = -1;
	private int initMode = 0;
	private int tierMode = 0;
	
	private SocketService socketService;

    /**
     * Policies 0, 1 and 2 map to rdio, rwio and rdblocks. Any other value, negative ones included,
     * maps to rwblocks. rawDevice targets the tier number instead of tddDrive.
     */
    private boolean doPolicy(int policy, boolean rawDevice) {
        try {
        	// generate the cmd with the drive letter (e.g. M:), if not composed drive
    		Runtime rt = Runtime.getRuntime();
    		String policyCmd = "";
    		if (policy == 0) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rdio t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rdio " + tddDrive; }
    		} else if (policy == 1) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rwio t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rwio " + tddDrive; }
    		} else if (policy == 2) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rdblocks t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rdblocks " + tddDrive; }
    		} else {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rwblocks t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rwblocks " + tddDrive; }
    		}
    		policyCmd += " --suppress";
    		outLog(policyCmd, false);

	        // Runtime.exec(String) splits the command on whitespace, so a drive or size argument
	        // containing a space becomes separate arguments.
	        Process proc = rt.exec(policyCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --policy ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		// An exception during exec or wait also yields false, so the caller cannot tell a
    		// failed launch from a nonzero exit.
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --policy failed execution", true);
            return false;
        }
    }

    /**
     * Return codes: -2 means the size string asks for no action, -1 means an exception or the
     * refused delete below, and any other value is ecmd's exit code.
     */
    private int doCacheCreateDel(boolean tDel, boolean show, String size, String format) {
    	// "No Cache" and "No" are sentinel size strings that skip the cache operation entirely.
    	if (size.equals("No Cache")) {
    		outLog("doCacheCreateDel cache size " + size + " means cache not to be created", false);
    		return -2; 
    	}

    	if (size.equals("No")) {
    		outLog("doCacheCreateDel cache size " + size + " means cache not to be deleted", false);
    		return -2; 
    	}

    	outLog("doCacheCreateDel cmdCreate " + tDel + " cacheExists " + show + " cacheSize " + size, false);
    	// A cache is present, so only a delete is attempted. Buttons are disabled here and this
    	// method never re-enables them.
    	if (show) { 
    		disableButtons(true);
        	JOptionPane.showMessageDialog(mainWindow, "Cache delete can take 30 seconds to a minute");
    		// cache already exists, so delete it
            try {
        		Runtime rt = Runtime.getRuntime();
        		String cacheCmd;
        		// With tDel set and a cache present, no command runs and -1 is returned.
        		if (tDel) {
                	cacheCmd = "ecmd --delete cache t=" + completionFileResult + " --suppress";
                	outLog("#### Should not get here creating a tier where cache already exists", false);
                	return -1; 
        		} else {
                	cacheCmd = "ecmd --delete cache " + tddDrive + " --suppress";
                	outLog(cacheCmd, false);
                	Process proc = rt.exec(cacheCmd);
            		proc.waitFor();
            		int exitVal = proc.exitValue();
            		outLog("ecmd.exe --delete cache ran with exitVal = " + exitVal, false);
            		proc.destroy();
            		return exitVal;
        		}
            } 
            catch (Exception ce) {
            	outLog("ecmd.exe --delete cache failed execution", true);
            	return -1; 
            }
    	} else {
			// if cache doesn't already exist, generate cache cmd
			if (size.equals("2G") || size.equals("4G") || size.equals("8G") ) {
				try {
		    		Runtime rt = Runtime.getRuntime();
		    		String cacheCmd;
		    		if (tDel) {
	                	// The tier form adds a cache mode and --force that the drive form does not
	                	// pass.
	                	cacheCmd = "ecmd --create cache t=" + completionFileResult + " " + size + " readloadwritethrough --force --suppress";
		    		} else {
	                	cacheCmd = "ecmd --create cache " + tddDrive + " " + size + " --suppress";
	    			}
	                
	                outLog(cacheCmd, false);
	
			        Process proc = rt.exec(cacheCmd);
		    		proc.waitFor();
		    		int exitVal = proc.exitValue();
		    		outLog("ecmd.exe --create cache ran with exitVal = " + exitVal, false);
		    		proc.destroy();
		    		return exitVal;  	
		        } 
		        catch (Exception ce) {
		    		outLog("ecmd.exe --create cache failed execution", true);
		        	return -1; 
		        }
			} else {
	    		outLog("doCacheCreateDel cache size " + size + " means cache not to be created", false);
	    		return -2; 
			}
    	}
    }
    
    private int doPageSize(String pSize) {
        try {
    		Runtime rt = Runtime.getRuntime();
    		
    		String pageSizeCmd;
    		// A null size queries the page size without setting one.
    		if (pSize == null) {
        		pageSizeCmd = "ecmd --pagesize --suppress";
    		}
            else { 
            	pageSizeCmd = "ecmd --pagesize " + pSize + " --suppress";
            }
    		
    		outLog(pageSizeCmd, false);

	        Process proc = rt.exec(pageSizeCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --pagesize ran with exitVal = " + exitVal, false);
    		// pageSizeOk is set for every exit code except -1. An exception leaves it unchanged
    		// and returns -1.
    		if (exitVal != -1) {
    			pageSizeOk = true;
    		}
    		proc.destroy();
    		return exitVal;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --pagesize failed execution", true);
            return -1; 
        }
    	
	}
	
    private int doDriveType(String drv, String kind) {
        try {
    		Runtime rt = Runtime.getRuntime();
    		
    		String driveTypeCmd;
    		// An empty drv or kind drops that argument. Both empty gives a bare --drivetype query.
    		if ("".equals(drv)) {
    			if ("".equals(kind)) {
    				driveTypeCmd = "ecmd --drivetype --suppress";
    			} else {
    				driveTypeCmd = "ecmd --drivetype " + kind + " --suppress";
    			}
    		}
            else if ("".equals(kind)) {
            	driveTypeCmd = "ecmd --drivetype " + drv + " --suppress";
            }
    		else {
            	driveTypeCmd = "ecmd --drivetype " + kind + " " + drv + " --suppress";
            }
    		 
    		outLog(driveTypeCmd, false);

	        Process proc = rt.exec(driveTypeCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --drivetype ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		return exitVal;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --drivetype failed execution", true);
            return -1; 
        }
    	
	}

    private boolean undoGarreVik() {
        try {
    		Runtime rt = Runtime.getRuntime();
    		Process proc = null;
			
			// generate the tier delete cmd for the tier number
    		String undoTierCmd = "ecmd --delete t=" + completionFileResult;
  	    		
    		undoTierCmd += " --suppress";
    		
    		outLog(undoTierCmd, false);

	        proc = rt.exec(undoTierCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --delete ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --delete failed execution", true);
            return false;
        }
    }

    private boolean undoMorphCreate(int tierType) {
        String undoMorphCmd = "";
    	try {
    		Runtime rt = Runtime.getRuntime();
    		Process proc = null;
			
        	// generate the uncapmbr/unpreserve cmd
			if (tierType == 0) {
        		undoMorphCmd = "ecmd --untransform " + driveHasPart + " "+ driveNoPart + " t=" + completionFileResult + " boot";
			} else {
				if (tierType == 4) {
            		undoMorphCmd = "ecmd --untransform " + driveHasPart + " "+ driveNoPart + " t=" + completionFileResult + " preserve";
	    		} else {
					outLog("undoMorphCreate unknown tierType = " + tierType, false);
	    		}
			}
    		undoMorphCmd += " --suppress";

    		outLog(undoMorphCmd, false);

	        proc = rt.exec(undoMorphCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --untransform ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --untransform failed execution", true);
            return false;
        }
    }
    
    /**
     * driveCnt must not exceed the list length. A failed clean is logged and the loop moves to the
     * next drive, so this always returns true.
     */
    private boolean doCleanCmd(int driveCnt, String [] cleanDriveList) {
		String logStr = "doCleanCmd called with driveCnt = " + driveCnt;
    	for (int i = 0; i < driveCnt; i++) { 
    		try {
        		Runtime rt = Runtime.getRuntime();
    	        
        		String cleanCmd = "ecmd --clean " + cleanDriveList[i] + " --suppress";
        		outLog(cleanCmd, false);
        		
		        Process proc = rt.exec(cleanCmd);
        		proc.waitFor();
        		int exitVal = proc.exitValue();
        		outLog("ecmd.exe --clean ran with exitVal = " + exitVal, false);
        		proc.destroy();
            } 
            catch (Exception ce) {
            	outLog("ecmd.exe --clean failed execution", true);
            }
    	}
    	return true;
	}

	/**
	 * The result reflects only the last update attempted. For the first update, success is true
	 * whenever the process runs, whatever its exit code. For oldLetter, success needs exit 0. With
	 * both arguments null nothing runs and false is returned.
	 */
	private boolean doUpdate(String letter, String oldLetter) {    
		int exitVal = 0;
		boolean success = false;

		if (letter != null) {
			// update the actual tier
			try {   
				Runtime rt = Runtime.getRuntime();   	
				outLog("ecmd --update " + letter + " --suppress", false);
				Process proc = rt.exec("ecmd --update " + letter + " --suppress");
				proc.waitFor();
				exitVal = proc.exitValue();
				success = true;
				proc.destroy();
			}   	
			catch (Exception ce) {
				outLog("ecmd --update " + letter + " --suppress failed", true);
				success = false;
			}
		}
		
		if (oldLetter == null) {
			// no boot drive so we're good
		} else {
			// now update the old boot drive letter
			try {   
				Runtime rt = Runtime.getRuntime();   	
				outLog("ecmd --update " + oldLetter + " --suppress", false);
				Process proc = rt.exec("ecmd --update " + oldLetter + " --suppress");
				proc.waitFor();
				exitVal = proc.exitValue();
				if (exitVal == 0) {
				    success = true;
				} else {
					success = false;
					outLog("Making tier bootable failed", true);
					JOptionPane.showMessageDialog(mainWindow, "Making tier bootable failed");
				}
				proc.destroy();
			}   	
			catch (Exception ce) {
				outLog("ecmd --update " + oldLetter + " --suppress failed", true);
				success = false;
			}
		}
		return success;
	}
	
	private void doReboot() {
		outLog("About to reboot", false);
		try {   
			Runtime rt = Runtime.getRuntime();   
			String rebootCmd = "ecmd --reboot";
			outLog(rebootCmd, false);
			Process proc = rt.exec(rebootCmd); 
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --reboot ran with exitVal = " + exitVal, false);
			// Falls back to the Windows shutdown command only when ecmd reports a nonzero exit.
			// The destroy below then applies to the shutdown process.
			if (exitVal != 0) {
				// ecmd reboot doesn't work
				outLog("ecmd --reboot failed, try shutdown /r /t 0 ", false);
				rebootCmd = "shutdown /r /t 0";
				outLog(rebootCmd, false);
				proc = rt.exec(rebootCmd); 
				proc.waitFor();
				exitVal = proc.exitValue();
				outLog("shutdown /r /t 0 ran with exitVal = " + exitVal, false);
			}
			proc.destroy();
		}   	
		catch (Exception ce) {
			outLog("ecmd.exe --reboot failed execution", true);
		}
	}
	 
	private int doCheckPartition(String drv, String tierNum) {
		outLog("About to CheckPartition", false);
		try { 
				Runtime rt = Runtime.getRuntime();   
				String partitionCmd = "ecmd --partitions ";
				// A null tierNum targets the drive. Otherwise the tier number is used and drv is
				// ignored.
				if (tierNum == null) {
					partitionCmd += drv + " --suppress";
				} else {
					partitionCmd += "t=" + tierNum + " --suppress";
				}
				outLog(partitionCmd, false);
				Process proc = rt.exec(partitionCmd);
				proc.waitFor();
				int exitVal = proc.exitValue();
				outLog("ecmd.exe --partitions ran with exitVal = " + exitVal, false);
				proc.destroy();
				return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --partitions failed execution", true);
			// An exception returns 0, the same value as a zero exit code.
			return 0;
		}
	}

	private int doCntUefiPartitions(String tDrv, String num) {
		outLog("About to doCntUefiPartitions", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String eTest100Cmd = "ecmd --etest ";
			eTest100Cmd += "100";
			// A null num targets tDrv. Otherwise the tier number is used and tDrv is ignored.
			if (num == null) {
				eTest100Cmd += " " + tDrv + " --suppress";
			} else {
				eTest100Cmd += " t=" + num + " --suppress";
			}
			outLog(eTest100Cmd, false);
			Process proc = rt.exec(eTest100Cmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --etest 100 ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --etest 100 failed execution", true);
			// An exception returns 0, the same value as a zero exit code.
			return 0;
		}
	}
	
	
	private boolean doCheckSecureBoot() {
		outLog("About to doCheckSecureBoot", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String eTestCmd = "ecmd --etest ";

			eTestCmd += "102";

			eTestCmd += " --suppress";

			outLog(eTestCmd, false);

			Process proc = rt.exec(eTestCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --etest 102 ran with exitVal = " + exitVal, false);
			proc.destroy();
			// A nonzero exit is read as secure boot being on. An exception returns false, the same
			// as secure boot off.
			if (exitVal != 0) {
				return true;
			} else {
				return false;
			}
		}
		catch (Exception ce) {
			outLog("ecmd.exe --etest 102 failed execution", true);
			return false;
		}
	}

	/**
	 * Secure boot on and allowed leads to a choice: Yes returns true, No shows a second confirm
	 * that can also return true, and Cancel or closing the dialog (answer -1) returns false.
	 * Secure boot on but not allowed always returns false. Secure boot off returns true.
	 */
	private boolean secureBootDialog() {
		boolean booleanCheckSecureBoot = false;
		boolean secureBootAllowed = false;
		booleanCheckSecureBoot = doCheckSecureBoot();
		secureBootAllowed = doGetSecureBootAllowed();
		if (booleanCheckSecureBoot == true && secureBootAllowed == true) {
			// ask whether the secure boot driver is embedded in the BIOS, so a capmbr can be done
			int answer = -1;
			String message = "Warning: Secure Boot Mode is currently turned ON in the BIOS.\n"
					+ "Transform requires a BIOS with an embedded " 
					+ quadanoProductName + " Secure Boot driver.\n"
					+ "Press Yes to continue if your BIOS supports the " + quadanoProductName + " Secure Boot driver, otherwise\n"
					+ "Press No (default) to proceed with installing with the non-secure " + quadanoProductName + " bootloader.\n"
					+ "Press Cancel to make no changes to your system. ";
			Object[] options = {"Yes", "No", "Cancel"};
			answer = JOptionPane.showOptionDialog(mainWindow, message, "EFI integrated into BIOS?", 
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (answer == 0) {
				outLog("Because " + quadanoProductName + " EFI driver integrated into the BIOS, do capmbr", true);
				return true;
			} else if (answer == 1) {
				// confirm that user knows that they must disable secure mode in the bios
				// and choose the fuze tier that has the drive on it
				String tierCUNC = defaultPath.substring(0, defaultPath.length()  - 4);

				outLog("Because " + quadanoProductName + " EFI driver NOT integrated into the BIOS, do ebootgpt", true);

				message = " You have elected to install the " + quadanoProductName + "boot loader with secure boot mode turned ON in the BIOS.\n" 
					+ "The system will NOT reboot after a transform operation until the " 
					+ "following additional steps have been completed.\n\n" 
					+ "Once the system reboots, enter the BIOS and make the following changes:\n" 
					+ "1. Turn secure boot OFF.\n" 
					+ "2. Select the " + fuzeDriveName + " disk with an EFI partition on it as "
					+ "the default boot drive, or\n"
					+ "3. If no drives or EFI partitions are visible, add the following "
					+ "EFI file as a trusted boot file:\n"
					+ "      \\EFI\\Boot\\bootx64.efi\n"
					+ "4. Save the BIOS settings and reboot.\n\n"
					+ "Please print or make note of the above instructions before proceeding\n"
					+ "(also in found in " + tierCUNC + "secureboot.txt).\n\n"
					+ "Proceed with transform?"; 
				answer = JOptionPane.showConfirmDialog(mainWindow, message, 
					"Installing " + quadanoProductName + " Bootloader if Secure Boot is ON", JOptionPane.YES_NO_OPTION);
				if (answer == 0) {
					message = "Transform integrated in BIOS acknowledged by user.";
					outLog(message, true);
					return true;
				} else {
					message = "Transform NOT supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
					outLog(message, true);
					JOptionPane.showMessageDialog(mainWindow, message);
					return false;
				}
			} else {
				message = "Transform canceled by user.";
				outLog(message, true);
				JOptionPane.showMessageDialog(mainWindow, message);
				return false;
			}
		} else if (booleanCheckSecureBoot == true) { 
			String message = "Transform not supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
			outLog(message, true);
			JOptionPane.showMessageDialog(mainWindow, message);
			return false;
		} else { 
			outLog("No secure boot on this system, proceed.", true);
			return true;
		}
	}


	private int doCheckOffline(String drv, String tierNum) {
		outLog("About to CheckOffline", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String offlineCmd = "ecmd --offline ";
			if (tierNum == null) {
				offlineCmd += drv + " --suppress";
			} else {
				offlineCmd += "t=" + tierNum + " --suppress";
			}
			outLog(offlineCmd, false);
			Process proc = rt.exec(offlineCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --offline ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --offline failed execution", true);
			// An exception returns -1, so callers must not treat -1 as an ecmd result.
			return -1;
		}
	}

	private int doCheckCache() {
		outLog("doCheckCache check if cache exists", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			// Always queries tier 0, whatever tier this panel is working on.
			String statsCacheCmd = "ecmd --stats cache t=0 --suppress";
	
			outLog(statsCacheCmd, false);
			Process proc = rt.exec(statsCacheCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --stats cache ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --stats cache failed execution", true);
			return -1;
		}
	}
	
	/**
	 * Compares each drive with the next one only, so n drives give n-1 checks. Returns 0 if the
	 * user chooses to abort and 1 otherwise, including when fewer than 2 drives are given.
	 */
	private int doCheckMultiTierPerformance(String[] tDriveList, int tDriveCnt, boolean fast) {
		int abortCreateMultiTier = 0;
		int dialogAnswer = 0;
		String message = null;
        outLog("doCheckMultiTierPerformance tDriveCnt = " + tDriveCnt, false);
        if (tDriveCnt >= 2) {
	        for (int i=0; i < (tDriveCnt - 1); i++) {
	        	outLog("doCheckMultiTierPerformance tDriveList[i] = " + tDriveList[i], false);
	        	outLog("doCheckMultiTierPerformance tDriveList[i+1] = " + tDriveList[i+1], false);
	        	int result = doCheckPerformance(tDriveList[i], tDriveList[i+1], true);
	        	// Any result other than 1 is treated as a performance mismatch and prompts the
	        	// user.
	        	if (result != 1 ) {
	    			if (fast) {
	                	message = tDriveList[i] + " in fast tier has different performance than " + tDriveList[i+1] + ".";
	                	message += " Recommend all fast drives have similar performance,";
	                	message += " i.e. all SSD's.";
	                	message += " Abort create?";
	    			} else {
	    				// one in the slow tier has different performance
	    				message = tDriveList[i] + " in slow tier has different performance than " + tDriveList[i+1] + ".";
	                	message += " Recommend all slow drives have similar performance,";
	                	message += " i.e. all HDD's.";
	                	message += " Abort create?";
	    			}
	    			outLog(message, true);
		            dialogAnswer = JOptionPane.showConfirmDialog(mainWindow, message, "Create Multi-disk Tier", 
		            		JOptionPane.YES_NO_OPTION);
		            // Yes means abort, so the user confirms cancelling, not continuing.
		            if (dialogAnswer == JOptionPane.YES_OPTION) { //yes
		            	JOptionPane.showMessageDialog(mainWindow, "Create will be aborted.");
		            	abortCreateMultiTier = 1;
		            	return 0;
		            }
		            JOptionPane.showMessageDialog(mainWindow, "Mult-disk tier create continued: this may cause performance issues.");
	        	} else {
	                message = tDriveList[i] + " has similar performance to " + tDriveList[i+1];
	                outLog(message, true);
	        	}
	        }
	        if (abortCreateMultiTier != 0) {
            	outLog("User continued with multidisk create even though drives have different performance", true);
	        }
        } else {
        	outLog("doCheckMultiTierPerformance tDriveCnt = " + tDriveCnt + " not >= 1", true);
        }
		return 1;
	}

	/**
	 * Always reports 0 and ignores the list.
	 */
	private int doCheckTierSpace(String[] tDriveList) {
		int status = 0;
		outLog("CheckTierSpace always return OK", false);
		return status;
	}

	private int doGetSetTierInfo(String driveName) {
		DriveInfo driveInfo = null;

		outLog("doGetSetTierInfo start driveName = " + driveName, false); 

		// set the device name
		String chosenPhysicalName = "systemdrive:Physical" + driveName;
		outLog(chosenPhysicalName, true); 
		// lock the arbiter before getting DriveInfo
		int lockArbiterRes = socketService.lockArbiter();
		outLog("doGetSetTierInfo lockArbiter res = " + lockArbiterRes, false);
		try {
            driveInfo = EnmService.getInstance().getDriveInfo(chosenPhysicalName);

			pageSize = driveInfo.getPageSize();
			multiDisk = driveInfo.getMultiDisk();
			// Only multiDisk values 2 and 31 set tierType to 3. Otherwise tierType keeps its
			// previous value.
			if ((multiDisk == 2) || (multiDisk == 31)) {
				// this is multi-tier
				tierType = 3;
				outLog("doGetSetTierInfo for tierType to MULTITIER", false);
			}
			promoteRate = driveInfo.getPromoteRate();
			policy = driveInfo.getPolicy();
			promoteOnOff = driveInfo.getPromoteGlobal();
			initMode = driveInfo.getInitMode();

			outLog("Drive " + driveInfo.getDriveNum() + " " + "vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName(), false);
			outLog("initMode " + initMode + " promoteRate " + promoteRate + " policy " + policy, false);  
			outLog("promoteOnOff " + promoteOnOff + " multiDisk " + multiDisk + " pageSize " + pageSize, false);
			outLog("boot drive " + driveInfo.getBootDrive(), false);
			outLog("sector size drive " + driveInfo.getSectorSize(), false);

			// for a transformed drive, force the init mode to 0
			if (initMode == 5) {
				initMode = 0;
				outLog("Initmode forced to 0 for a transformed drive", false);
			 }
		}
		catch (Exception e) {
			outLog("Exception doGetSetTierInfo driveName = " + driveName, false);
			// Returns 0 on failure and 1 on success. On failure, fields set before the exception
			// keep their new values.
			return 0;
		}
		// unlock the arbiter after DriveInfo retrieval
		int unlockArbiterRes = socketService.unlockArbiter();
		outLog("doGetSetTierInfo unlockArbiter res = " + unlockArbiterRes, false);

		// get tier mode
		tierMode = doGetTiermode(driveName);
		outLog("doGetSetTierInfo tierMode = " + tierMode, false);
		return 1;
	}


	private int doGetTiermode(String drv) {
		try { 
			Runtime rt = Runtime.getRuntime();   
			String etest51 = "ecmd --etest ";
			etest51 += "51 " + drv;
			etest51 += " --suppress";
			
			outLog(etest51, false);
			Process proc = rt.exec(etest51);
			
			proc.waitFor();
			int returnVal = proc.exitValue();
			outLog("init ecmd.exe --etest 51 return mode ran with exitVal = " + returnVal, false);
			proc.destroy();   
			// An exit of -1 and an exception both give tier mode 0.
			if (returnVal != -1) {
				return returnVal;
			} else {
				return 0;
			}
		}
		catch (Exception ce) {
			outLog("init ecmd.exe --etest 51 return mode failed execution", true);
			return 0;
		}
	}

	private boolean doGetLegacy(String drv) {
		try {
			Runtime rt = Runtime.getRuntime();   
			String etest77 = "ecmd --etest ";
			etest77 += "77 " + drv;
			etest77 += " --suppress";
			
			outLog(etest77, false);
			Process proc = rt.exec(etest77);
			
			proc.waitFor();
			int returnVal = proc.exitValue();
			outLog("init ecmd.exe --etest 77 return legacy ran with exitVal = " + returnVal, false);
			proc.destroy();      
			// returnVal = 1, means legacy is supported
			if (returnVal != -1) {
				if (returnVal == 1) {
					// legacy is supported
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		catch (Exception ce) {
			outLog("init ecmd.exe --etest 77 return legacy failed execution", true);
			return false;
		}
	}
}

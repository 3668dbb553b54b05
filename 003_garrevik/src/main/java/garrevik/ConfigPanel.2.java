package garrevik;

import com.quadano.services.EnmService;
import com.quadano.services.OperationException;
import com.quadano.services.model.DriveInfo;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Main configuration panel: scans the drives, reads the license, then builds one row per allowed
 * action, each with a button and a label, and sizes the main window to fit. All of this happens in
 * the constructor, so the panel is built once.
 */
public class ConfigPanel extends JPanel implements ActionListener
{
    //Keep a reference to the main window to pass into dialog boxes
    private final JFrame mainWindow;
	
	//globals for GUI implementation
    private JButton morphButton, bootableButton, createTierButton, transformDataButton, removeButton, changeSetButton, helpButton;
    private JLabel statusLabel, morphLabel, removeLabel, bootableLabel, bootableLabel1, createTierLabel, transformDataLabel;
    private JPanel myPanel, topPanel, statusPanel, buttonPanel, morphLabelPanel, removeLabelPanel, bootableLabelPanel, createTierLabelPanel, transformDataLabelPanel;
    
    //globals for ConfigPanel
	private int numCfgFile;
	private int tdiskCount = 0, vdiskCount = 0, vdriveCnt = 0;

	private boolean bootDriveIsHdd = false;
	private boolean bootDriveIsSsd = false;
	private boolean testBuild;
	private int cntSystemAvailHdds = 0, cntSystemAvailSsds = 0, cntSystemUnavail = 0, cntSystemHddPartitions = 0, cntSystemSsdPartitions = 0;
	private int cntSystemInTier = 0, cntSystemHddInTier = 0, cntSystemSsdInTier = 0;
	private int cntBootEfiPartitions = 0;
	private boolean bootDriveIsSmt = false, bootDriveIsDmt = false;
	private boolean tieredDriveIsSmt = false, tieredDriveIsDmt = false; 	// is SMT/DMT drive in tier
	private boolean systemHasCache = false;
	private boolean enableRemoveButton = false;
	private int osType = 1;
	private String intierHddQuickDrive = "";
	private String intierSsdQuickDrive = "";
	private String defaultPath = "";

	private String quadanoVendor = "QUADANO";
	private String fuzeDriveName = "FuzeDrive";
	private String fuzeDriveNamePlural  = "FuzeDrives";
	private String eConfigName = "eConfig";
	private String quadanoProduct = "FuzeDrive";
	private int promoteRate = 1;
	private int initMode = 0;
	// globals for license
	private boolean allowMorph, allowBoot, allowTwoDrive, allowMultiDrive, allowTransformData;
	private boolean enableMorphButton = true;
	private boolean enableTransformButton = true;
	private boolean enableCreateTierButton = true;
	private byte licApplication;
	private byte licVendor;
	private byte licEnLicScope;
	private byte licMaxTdisks;
	private byte licMaxPdisks;
	private String[] driveList;
	private int tiersInSystem = 0; 		// count of existing fuzedrives

	private SocketService socketService;

	private boolean calledAtInstall;
	private int[] driveOfflineBitmap;
	private int[] drivePartBitmap;
	
    //panel constructor
    public ConfigPanel(JFrame mainWindow) {
        super(new GridLayout(0, 1));
        this.mainWindow = mainWindow;
        // 0x1e is 30 drives per bitmap group; five groups give 150 drive numbers in all.
        final int ETIER_OFFLINED_DRIVES_PER_GROUP = 0x1e;
        final int ETIER_OFFLINED_DRIVE_GROUPS = 5 ;
        int i, group = 0, tierStatus = 0;

		defaultPath = EnmService.getInstance().getDefaultPath();
		outLog("Default path = " + defaultPath, false);
		String libVersion = EnmService.getInstance().getLibVersion();
		testBuild = libVersion.contains("TEST");
		outLog("Version = " + libVersion + " testBuild = " + testBuild, false);

		calledAtInstall = installTime();
		calledAtInstall = false;
		
		// lock the etier_arbiter when quadano_config starts
		socketService = new SocketService();
		// A result of -1 ends the program before any scanning, so no other code below runs without
		// the arbiter lock.
		tierStatus = socketService.lockArbiter();
		outLog("lockArbiter res = " + tierStatus, false);
		if (tierStatus == -1) {
			// QuadanoLoader.free() is called before each message dialog in this constructor.
			QuadanoLoader.free();
			JOptionPane.showMessageDialog(mainWindow, "Unable to run " + eConfigName + " because EnTier Service busy or not running");
			System.exit(0);
		}
	
		boolean scanOk = true;
		
		try {
			driveList = EnmService.getInstance().scanInit();

		} catch (OperationException e) {
			outLog("scanInit exception " + e.getOperationResultText(), false);
			scanOk = false;
 		}
		// This only logs; the loop below still iterates driveList whenever scanInit did not throw.
		if (driveList == null) outLog("drivelist is null", false);

		if (scanOk) {

			Object readDriveBufAddr = null;
			try {
				outLog("Hard code drive0", false);
				DriveInfo driveInfo = EnmService.getInstance().getDriveInfo("systemdrive:Physicaldrive0");
				outLog ("Drive " + driveInfo.getDriveNum() + " vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName() , false);
			}catch (Exception e) {
				outLog("Exception hardcode Drive0 ", false);
			}

			// system has at most 5 groups of 30 drives or 150 drives
			int[] groupBitmaps = new int [ETIER_OFFLINED_DRIVE_GROUPS];
			driveOfflineBitmap = new int [ETIER_OFFLINED_DRIVE_GROUPS];
			drivePartBitmap = new int [ETIER_OFFLINED_DRIVE_GROUPS];
						
			int cntDrives = 0;
			DriveInfo driveInfo = null;
			for (String driveName : driveList) {
				try {
					driveInfo = EnmService.getInstance().getDriveInfo(driveName);
				}catch (Exception e) {
					outLog("Exception Drive " + driveName, false);
					continue;
				}
				outLog ("Drive " + driveName , false);
				// Entries of class swvsp are logged only. They are not counted and set no bit, so
				// the group queries below never see them.
				if (driveInfo.getDeviceClass().equals("swvsp")) {
					outLog("Swvsp = " + driveInfo.getDeviceName(), false);;
					String devName = driveInfo.getDeviceName();
				} else {
				
					cntDrives ++;
					int driveNumint = driveInfo.getDriveNum();
					// Example: drive number 47 gives group 1 (47 / 30) and driveInx 17 (47 % 30),
					// setting bit 0x20000 in groupBitmaps[1]. driveInx is at most 29, so the shift
					// always fits in an int.
					group = driveNumint / ETIER_OFFLINED_DRIVES_PER_GROUP ;
					int driveInx = driveNumint % ETIER_OFFLINED_DRIVES_PER_GROUP;
					groupBitmaps[group] |= 1 << driveInx;
					outLog("Drive " + driveNumint + " group " + group + " driveInx " + driveInx + " driveBitmap " + Integer.toHexString(groupBitmaps[group]) + " bootdrive " + driveInfo.getBootDrive() , false);
					outLog ("Drive " + driveNumint + " vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName() , false);
					outLog ("Drive " + driveNumint + " rev " + driveInfo.getRev() + " sector size " + driveInfo.getSectorSize(), false);
					if (driveInfo.getVendorName().equals(quadanoVendor)) {
						outLog(" pageSize " + driveInfo.getPageSize() + " promote " + driveInfo.getPromoteGlobal()
						+ " promRate " + driveInfo.getPromoteRate(), false);
					}

				}

			}

			// The arbiter is released once every drive's info has been read, before the per-group
			// queries below.
			tierStatus = socketService.unlockArbiter();
			outLog("unlockArbiter res = " + tierStatus, false);
			
			outLog("cntDrives = " + cntDrives + " group = " + group , false);
			for (i = 0; i < ETIER_OFFLINED_DRIVE_GROUPS; i++) {
				// Group 0 is always queried. Group i is queried only when cntDrives reaches i *
				// 30; other entries keep the zero they were created with.
				if (cntDrives >= (i * ETIER_OFFLINED_DRIVES_PER_GROUP)) {
					// The second argument is the first drive number of the group (0, 30, 60, ...),
					// so the callee can map bit n back to drive i * 30 + n.
					driveOfflineBitmap[i] = doBitmapEtest(38, i * ETIER_OFFLINED_DRIVES_PER_GROUP, groupBitmaps[i]);
					drivePartBitmap[i] = doBitmapEtest(39, i * ETIER_OFFLINED_DRIVES_PER_GROUP, groupBitmaps[i]);
					
					outLog("etest driveOfflineBitmap[" + i + "] = 0x" + Integer.toHexString(driveOfflineBitmap[i]) , false);
					outLog("etest drivePartBitmap[" + i + "] = 0x" + Integer.toHexString(drivePartBitmap[i]) , false);
				}
			}
			osType = doGetOsType();

			getOemDat();

			// License values must be loaded here, because initMode on the next line and the vendor
			// and scope checks further down read the lic fields.
			doGetLicenseValues(true);

			initMode = licApplication == 2 ? 0 : 7;
			outLog("After doGetLicenseValues initMode = " + initMode, false);
			// The counters and drive flags used by the status text and by every button rule below
			// are read after this call. Skipping the scan leaves them all at their initial values.
			parseConfigFile();		// get information about the configuration files system
		}
		
		//Create and set up the content pane.
        myPanel = new JPanel();
        myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));

		String statusText;
		// Example: 0 gives "No FuzeDrives", 1 gives "1 FuzeDrive", and 3 gives "3 FuzeDrives".
		if (tiersInSystem < 1) 
			statusText = "     Status: No " + fuzeDriveNamePlural;
		else if (tiersInSystem == 1)
			statusText = "     Status: 1 " + fuzeDriveName;
		else
			statusText = "     Status: " + tiersInSystem + " " + fuzeDriveNamePlural;

		if (bootDriveIsSmt || bootDriveIsDmt) statusText+= " (1 bootable)";

		outLog(statusText, false);

		statusLabel = new JLabel(statusText, JLabel.CENTER);
        topPanel = new JPanel();       // set up top panel and add status label
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
        statusPanel = new JPanel(new GridLayout(0,1));
        statusPanel.setBorder(UIManager.getBorder("TitledBorder.border"));
        statusPanel.add(statusLabel);
        topPanel.add(Box.createRigidArea(new Dimension(20,0)));
        topPanel.add(statusPanel);
        topPanel.add(Box.createRigidArea(new Dimension(20,0)));

        // promoteRate depends on licVendor, so this must stay after doGetLicenseValues.
        if (licVendor == 2) { // toshiba promote rate value ability
        	promoteRate = 10;
        } else {
        	promoteRate = 1;
        }

		// Scope 0 or 1 is treated as a trial unless the vendor is 3. The license is re-read after
		// the dialog, so the switch below sees the values in effect after it closes.
		if ((licEnLicScope == 1 || licEnLicScope == 0) && licVendor != 3) {
			QuadanoLoader.free();
			setVisible(true);
			outLog("Temporary license found.", false);
			new LicenseInvDialog(mainWindow, true, "Trial License");
			doGetLicenseValues(false);
		}

		// This sets all five allow flags for each application code. Any code not listed turns
		// every feature off.
		switch (licApplication) {
        	case 3:
				outLog("Workstation Pro called",false);
				allowTwoDrive  = true;
				allowMorph = false;
				allowBoot = false;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	case 4:
				outLog("Workstation AHCI called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = true;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	case 5: 	// SSD Virtualization
				outLog("Virtual SSD called",false);
				allowTwoDrive  = true;
				allowMultiDrive = true;
				allowTransformData = true;
				allowMorph = false;
				allowBoot = false;
        		break;
        	case 1: 	// allow everything except morph and boot
				outLog("Enterprise/server called",false);
				allowTwoDrive  = true; 
				allowMultiDrive = true;
				allowTransformData = true;
				allowMorph = false;
				allowBoot = false;
        		break;
        	case 2:
				outLog("Client called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = false;
				allowMultiDrive = false;
				allowTransformData = true;
        		break;
        	case 127: 	// allow everything
				outLog("All features called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = true;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	default:
				allowTwoDrive  = false;
				allowMorph = false;
				allowBoot = false;
				allowMultiDrive = false;
				allowTransformData = false;
				outLog("Invalid licApplication from license file", false);
				break;
        }

		// This runs after the switch so it can override license-granted features.
		// allowTransformData is not changed here.
		if (!checkVendorDrivesIncluded()) {
			outLog("vendor  = 2 and no Toshiba drives in system", false);
			allowTwoDrive = false;
			allowMorph = false;
			allowBoot = false;
			allowMultiDrive = false;
			QuadanoLoader.free();
			JOptionPane.showMessageDialog(mainWindow, eConfigName + " commands limited without a Toshiba SSD in the system");
		}

		// This comes after both the switch and the check above, so vendor 2 never gets the
		// transform row, whatever the license says.
		if (licVendor == 2) allowTransformData = false;		// toshiba can't transform data

		outLog("tdiskCount = " + tdiskCount + " licMaxTdisks = " + licMaxTdisks + " licMaxPdisks = " + licMaxPdisks , false);

		// This runs before any button rule, all of which read the tier and boot-drive state.
		checkIfAlreadyMorphed();
		
// manage buttons and labels
		
		// Accelerate my boot drive button, label, panel setup
		if (allowMorph) {
			// Every branch currently yields the same label text, so the button label does not
			// depend on the drive counts tested here.
			String morphString = "";
			if (bootDriveIsSmt) {
				if (cntSystemHddInTier == 1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemSsdInTier == 1) {
					if ((cntSystemAvailHdds + cntSystemAvailSsds) == 0) {
						morphString = "Create Bootable " + quadanoProduct;
					} else if (cntSystemAvailSsds >= 1) {
						morphString = "Create Bootable " + quadanoProduct;
					} else if (cntSystemAvailHdds >= 1) {
						morphString = "Create Bootable " + quadanoProduct;
					} else {
						morphString = "Create Bootable " + quadanoProduct;
					}
				} else {
					outLog("Accelerate My Boot Drive should not get here, so transform", false);
					morphString = "Create Bootable " + quadanoProduct;
				}
			} else if (bootDriveIsDmt) {
				if (doGetLegacy(intierHddQuickDrive)) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (doGetLegacy(intierSsdQuickDrive)) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					outLog("Neither drive in tier has legacy", false);
					morphString = "Create Bootable " + quadanoProduct;
				}
			} else if (bootDriveIsHdd) {
				if (cntSystemAvailHdds <= 1 && cntSystemAvailSsds >=1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemAvailHdds >= 1 && cntSystemAvailSsds == 0) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					morphString = "Create Bootable " + quadanoProduct;
				}
				
			} else {			// boot drive is not HDD
				if (cntSystemAvailSsds <= 1 && cntSystemAvailHdds >=1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemAvailSsds >= 1 && cntSystemAvailHdds == 0) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					morphString = "Create Bootable " + quadanoProduct;
				}
				
			}
			outLog("allowMorph " + morphString, false);
			morphButton = new JButton(morphString);
			morphLabel = new JLabel("Boot Drive");
			morphLabelPanel = new JPanel(new GridLayout(0,1));
			morphLabelPanel.add(morphLabel);
			
			// Morph is disabled only when both limits are reached: for example, licMaxTdisks 1
			// with 1 tier, and licMaxPdisks 2 with 2 drives in tiers.
			if (tdiskCount >= licMaxTdisks && ((cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks)) {
				outLog("allowMorph A morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			if (tdiskCount >= licMaxTdisks && (tieredDriveIsSmt || tieredDriveIsDmt)) {
				outLog("allowMorph B morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}

			// The disabling checks below are independent. The last one that matches sets the
			// tooltip.
			if (bootDriveIsDmt && systemHasCache) {
				outLog("allowMorph C morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(fuzeDriveName + "already consists of two drives and has cache");
			}

			if ((bootDriveIsHdd || bootDriveIsSsd) && (cntSystemAvailSsds + cntSystemAvailHdds) == 0 && cntBootEfiPartitions > 0) {
				outLog("allowMorph D morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText("Not enough available drives");
			}

			if (enableMorphButton) outLog("allowMorph morphButton enabled", false);
			
			// remove FuzeDrive button and label setup
			removeButton = new JButton("Remove " + quadanoProduct);
			removeLabel = new JLabel("Retain Drive Contents");
			// enableRemoveButton starts false, so the button stays disabled unless something
			// before this point set it true.
			if (enableRemoveButton == false) {
				removeButton.setEnabled(false);
				removeLabel.setEnabled(false);
				removeButton.setToolTipText("No two drive tier or no single drive tier with cache!");
			}
		}

		// accelerate a new system
		if (allowBoot) {
			String bootableString = "Create Bootable " + quadanoProduct;
			bootableButton = new JButton(bootableString);
			bootableLabel = new JLabel("Make a new bootable SSD-HDD tier ");
			bootableLabel1 = new JLabel("(ready for cloning an OS)");
			bootableLabelPanel = new JPanel(new GridLayout(0,1));
			bootableLabelPanel.add(bootableLabel);
			bootableLabelPanel.add(bootableLabel1);
		}
		
		
		// transform an existing drive setup - uses values from above
	
		if (allowTransformData) {
			transformDataButton = new JButton("Create Non-Bootable " + quadanoProduct);
			transformDataLabel = new JLabel("Existing Data Drive");
			transformDataLabelPanel = new JPanel(new GridLayout(0,1));
			transformDataLabelPanel.add(transformDataLabel);
			
			// This check alone already covers the next one, which adds a second condition to the
			// same tier limit.
			if (tdiskCount >= licMaxTdisks) {
				outLog("allowTransformData A transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}

			if (tdiskCount >= licMaxTdisks && ((cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks )) {
				outLog("allowTransformData transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			// Transform needs at least one partitioned available drive, HDD or SSD.
			if ((cntSystemSsdPartitions + cntSystemHddPartitions) == 0) {
				enableTransformButton = false;
				outLog("allowTransformData C transformDataButton disabled", false);
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText("No available drives have data on them!");
			}
			
			if (tdiskCount >= licMaxTdisks && (bootDriveIsSmt || bootDriveIsDmt)) {
				outLog("allowTransformData B transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			if (enableTransformButton) outLog("allowMorph enableTransformButton enabled", false);
		}
		
		
		if (allowTwoDrive) {
			String twoButtonString = "New Non-Bootable " + quadanoProduct;
			createTierButton = new JButton(twoButtonString);
			createTierLabel = new JLabel("Two Blank Drives");
			createTierLabelPanel = new JPanel(new GridLayout(0,1));
			createTierLabelPanel.add(createTierLabel);

			// Unlike morph, this uses "or": reaching either the tier limit or the drive limit
			// disables the button.
			if (tdiskCount >= licMaxTdisks || (cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks) {
				outLog("allowTwoDrive createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			// The tooltip treats the one config entry not counted here as the boot drive. When
			// every other entry is in a tier, unavailable, or virtual, no drive is left to tier.
			if ((numCfgFile - 1) == (cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt)) {
				outLog("cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt = " + (cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt), false);
				outLog("allowTwoDrive A createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText("All available drives except boot drive are in use!");
			}
			if ((cntSystemAvailSsds + cntSystemAvailHdds) < 1) {
				outLog("cntSystemAvailSsds + cntSystemAvailHdds) = " + (cntSystemAvailSsds + cntSystemAvailHdds) + " < 1 ", false);
				outLog("allowTwoDrive A createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText("All available drives are in use!");
			}
			if (enableCreateTierButton) outLog("allowMorph enableCreateTierButton enabled", false);

		}
  		
		// removeLabel only exists when allowMorph is set, so its panel is built under the same
		// condition.
		if (allowMorph) {
			removeLabelPanel = new JPanel(new GridLayout(0,1));
			removeLabelPanel.add(removeLabel);
		}

    	changeSetButton = new JButton("Change Settings");

		// Change Settings is disabled only for vendor 3 with no tiers and no virtual disks. Other
		// vendors always get it enabled.
		if (tdiskCount == 0 && vdiskCount == 0 && licVendor == 3) {
			outLog("allowChangeSet changeSetButton disabled", false);
			changeSetButton.setEnabled(false);
			changeSetButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
		}
		Dimension size = changeSetButton.getPreferredSize();
		// Every button is given this same size, with a height of at least 21, so the rows line up
		// in the two-column grid.
		if (size.height < 21) size.height = 21;
		
		helpButton = new JButton();
		helpButton.setText("<HTML><FONT color=\"#000099\"><U>Quick Help</U></FONT></HTML>");
		helpButton.setHorizontalAlignment(SwingConstants.RIGHT);
		helpButton.setBorderPainted(false);
		helpButton.setOpaque(false);
		helpButton.setBackground(new Color(0, 0, 0, 0));		

		// The help file is looked for one directory above defaultPath, using a Windows path
		// separator.
		final File helpLink = new File(defaultPath + "..\\QuickHelp.html");

        // Add buttons
        if (allowMorph) {
			morphButton.setPreferredSize(size);
			morphButton.addActionListener(this);
			removeButton.setPreferredSize(size);
			removeButton.addActionListener(this);
        }
        if (allowBoot) {
			bootableButton.setPreferredSize(size);
			bootableButton.addActionListener(this);
        }
        if (allowTransformData) {
			transformDataButton.setPreferredSize(size);
			transformDataButton.addActionListener(this);
        }
        if (allowTwoDrive) {
			createTierButton.setPreferredSize(size);
			createTierButton.addActionListener(this);
        }
        changeSetButton.setPreferredSize(size);
        changeSetButton.addActionListener(this);
        helpButton.setPreferredSize(size);

        // opens the quick help file
        class OpenAction implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    open(helpLink);
                } catch (Exception ex) {
                    outLog("Exception: " + ex.getMessage(), false);
                }
            }
        }
        helpButton.addActionListener(new OpenAction());

        //Create the panel that contains the buttons.
        myPanel.add(topPanel);
        // prepare buttons
        buttonPanel = new JPanel(new GridLayout(0,2, 5,5));

        if (allowMorph) {
        	buttonPanel.add(morphButton);
       	 	buttonPanel.add(morphLabelPanel);
        }
        if (allowBoot) {
        	buttonPanel.add(bootableButton);
        	buttonPanel.add(bootableLabelPanel);
        }
        if (allowTransformData) {
        	buttonPanel.add(transformDataButton);
        	buttonPanel.add(transformDataLabelPanel);
        }
        if (allowTwoDrive) {
        	buttonPanel.add(createTierButton);
         	buttonPanel.add(createTierLabelPanel);
        }
        if (allowMorph) {
        	buttonPanel.add(removeButton);
        	buttonPanel.add(removeLabelPanel);
        }
        buttonPanel.add(changeSetButton);
        buttonPanel.add(helpButton);

        myPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        myPanel.add(buttonPanel);

        add(myPanel);

        //Create an empty border around the panel
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // These checks run in order and each one overwrites the size set before it, so the last
        // matching combination decides. Reordering them changes the final window size.
        int xWidth = 480;
        // cases for various resize possibilities
        if (allowTwoDrive && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}
        if (allowMorph && allowBoot && allowTwoDrive) {
       		mainWindow.setSize(new Dimension(xWidth,275));
       		mainWindow.setMinimumSize(new Dimension(xWidth,275));
       	}
        if (allowTwoDrive && allowMultiDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}
        if (allowMorph && allowBoot && allowTwoDrive && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,325));
       	}
        if (allowTwoDrive && allowMultiDrive && allowTransformData && allowMorph) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}

        if (allowMorph && allowBoot && allowTwoDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,325));
       	}
        if (allowMorph && allowTwoDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,255));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}

        if (allowMorph && allowBoot && allowTwoDrive && allowTransformData && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,355));
       	}

		// With nothing allowed, the window is shrunk to the status line and the fixed bottom row.
		if (!allowMorph && !allowBoot && !allowTwoDrive && !allowMultiDrive) {
			outLog("Invalid license, no allow values set, just allow delete", false);
       		mainWindow.setSize(new Dimension(xWidth,125));
       		mainWindow.setMinimumSize(new Dimension(xWidth,125));
		}

  	}		// end of constructor
    
}

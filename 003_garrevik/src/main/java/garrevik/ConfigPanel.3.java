package garrevik;

import com.quadano.services.EnmService;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfigPanel extends JPanel implements ActionListener {

    private final JFrame mainWindow;
    private JButton morphButton;
    private JButton bootableButton;
    private JButton createTierButton;
    private JButton transformDataButton;
    private JButton removeButton;
    private JButton changeSetButton;
    private JLabel morphLabel;
    private JLabel removeLabel;
    private JLabel bootableLabel;
    private JLabel createTierLabel;
    private JLabel transformDataLabel;
    private JPanel createTierLabelPanel;
    private int tdiskCount = 0;
    private int vdiskCount = 0;
    private boolean bootDriveIsHdd = false;
    private boolean bootDriveIsSsd = false;
    private boolean cacheEnabled = false;
    private int cntSystemAvailHdds = 0;
    private int cntSystemAvailSsds = 0;
    private int cntSystemHddPartitions = 0;
    private int cntSystemSsdPartitions = 0;
    private int cntSystemHddInTier = 0;
    private int cntSystemSsdInTier = 0;
    private int quickStatus = -1;
    private boolean bootDriveIsSmt = false;
    private boolean bootDriveIsDmt = false;
    private boolean tieredDriveIsSmt = false;
    private boolean systemHasCache = false;
    private boolean enableRemoveButton = false;
    private String defaultPath = "";
    private String fuzeDriveName = "FuzeDrive";
    private int saveTierMode;
    private int tierMode = 0;
    private boolean morphDrive = false;
    private String morphBootCmd;
    private boolean allowMorph;
    private boolean allowBoot;
    private boolean allowTwoDrive;
    private boolean allowTransformData;
    private boolean enableMorphButton = true;
	private boolean enableTransformButton = true;
	private boolean enableCreateTierButton = true;
    private byte licVendor;
	private byte licMaxTdisks;
	private byte licMaxPdisks;
	private boolean transformingBoot = false;

    /**
     * Failure to open the file is only logged. Nothing is shown to the user.
     */
    private void open(File file){
	    if(Desktop.isDesktopSupported()){
      		try {
        		Desktop.getDesktop().open(file);
      		} catch (IOException e) {
        		outLog("IOException: Can't open " + file.toString() + " | " + e.getMessage(), false);
      		}
	    } else {
			outLog("Desktop not supported, can't open " + file.toString(), false);
	    }
	}

	// Returns true if install.dat exists under defaultPath
	private boolean installTime() {
		String path = "";
      	try {
        	// defaultPath is concatenated without a separator, so it must be empty or end with
        	// one.
        	path = defaultPath + "install.dat";
			outLog("installTime Check if file " + path + " exists", false);
        	FileInputStream fis = new FileInputStream(path);
			outLog("installTime file " + path + " exists" , false);
			return true; 
      	} catch(Exception e){
			outLog("installTime file " + path + " does not exist" , false);
			return false;
		}
	}

    @Override
	public void actionPerformed(ActionEvent e) {
		outLog("!!!!! actionPerformed ConfigPanel called", false);
		// Each branch disables the buttons before opening its dialog. Every call passes false, so
		// the remove button stays enabled.
		if (morphButton == e.getSource()) {
			outLog("Fuze Existing pressed", false);
			disableButtons(false);
            int res = simpleDialog(0);
			if (res != 0) {
				if (bootDriveIsSmt ||  bootDriveIsDmt) {
					String title = "Modify " + fuzeDriveName + " Preserving Data";
					if (res == 2) 
						new DelModTierDialog(mainWindow, true, 10, 0, true);
					else
						new DelModTierDialog(mainWindow, true, 10, 0, false);
					// This runs after DelModTierDialog is constructed. With no cache on the system
					// and none selected, nothing changes, and tierMode is kept in saveTierMode.
					if (bootDriveIsDmt) {
						if (!systemHasCache && !cacheEnabled) {
							String panMsg = "Cache NOT selected so no action to be done";
							outLog(panMsg, false);
							JOptionPane.showMessageDialog(mainWindow, panMsg);
							saveTierMode = tierMode;
						}
					}
				} else {
					// Only a boot drive that is neither SMT nor DMT is transformed. It takes the
					// create path with action 0.
					morphDrive = true;
					morphBootCmd = "ecmd --transform ";
					String title = "Transform Existing Boot Drive";
					if (res == 2)
						new CreateTierDialog(mainWindow, true, 0, title, true);
					else
						new CreateTierDialog(mainWindow, true, 0, title, false);
				}
			}
		} else if (bootableButton == e.getSource()) {
			outLog("Create Bootable pressed", false);
			disableButtons(false);
			String title = "Create Bootable " + fuzeDriveName;
			new CreateTierDialog(mainWindow, true, 1, title, false);
        } else if (createTierButton == e.getSource()) {
			outLog("Create Basic pressed", false);
			disableButtons(false);
            int res  = simpleDialog(6);
			String title = "Create " + fuzeDriveName;
			if (res != 0) {
				outLog("res = " + res, false);
  		    	if (res == 2)
					new CreateTierDialog(mainWindow, true, 6, title, true);
				else
					new CreateTierDialog(mainWindow, true, 6, title, false);
			}
		} else if (transformDataButton == e.getSource()) {
			outLog("Transform Data pressed", false);
			disableButtons(false);
   	       	int res  = simpleDialog(4);
			String title = "Create " + fuzeDriveName + " Preserving Data"; 
			if (res != 0) {
				outLog("Transform res = " + res, false);
				// An existing SMT tiered drive is modified rather than created. The action code 4
				// is still passed as the second argument.
				if (tieredDriveIsSmt) { // modify 
					title = "Modify " + fuzeDriveName + " Preserving Data";
					if (res == 2)
						new DelModTierDialog(mainWindow, true, 10, 4, true);
					else
						new DelModTierDialog(mainWindow, true, 10, 4, false);
				} else {	// create
					if (res == 2)
						new CreateTierDialog(mainWindow, true, 4, title, true);
					else
						new CreateTierDialog(mainWindow, true, 4, title, false);
				}
			}
		} else if (removeButton == e.getSource()) {
			outLog("Remove acceleration pressed", false);
			disableButtons(false);
   	    	int res  = simpleDialog(7);
			String title = "Delete " + fuzeDriveName + " Preserving Data";
			outLog("res = " + res, false);
			if (res != 0) { // do remove
				outLog("res = " + res, false);
				if (res == 2)
					new DelModTierDialog(mainWindow, true, 8, 7, true);
				else
					new DelModTierDialog(mainWindow, true, 8, 7, false);
			}
		} else if (changeSetButton == e.getSource()) {
			outLog("Change Configuration pressed", false);
			disableButtons(false);
			String title = "Delete " + fuzeDriveName;
			// Change configuration skips simpleDialog and always opens the dialog without the
			// quick choice.
			new DelModTierDialog(mainWindow, true, 9, 9, false);
        }
	}

  	/**
  	 * Returns 0 for cancel, 1 for "no" or when no quick dialog is shown, and 2 for "yes". Callers
  	 * pass true to the follow-up dialog only on 2. tierAct uses the same codes that callers pass
  	 * as the dialog action: 0 accelerate, 4 transform data, 6 create, 7 remove.
  	 */
  	private int simpleDialog(int tierAct) {
		String title = "";
		boolean doQuickTier = false;

		outLog("simpleDialog tierAction = " + tierAct, false);
		if (tierAct == 0)   	{// ACCELERATE
			// do the simple dialogs
			if (bootDriveIsHdd) {
				title = "Accelerate Existing Boot Drive";
				outLog(title, false);
				if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 0 && cntSystemSsdPartitions == 0) 
					doQuickTier = true;
      			outLog("Accelerate doQuickTier = " + doQuickTier, false);
			}
			else if (bootDriveIsSsd) {
				title = "Expand Existing Boot Drive";
				outLog(title, false);
				if (cntSystemAvailHdds == 1 && cntSystemAvailSsds == 0 && cntSystemHddPartitions == 0)
					doQuickTier = true;
      			outLog("Expand doQuickTier = " + doQuickTier, false);
			}
			// The checks below only ever set doQuickTier, never clear it. Any one that matches
			// overrides the single-drive HDD/SSD tests above.
			if (bootDriveIsSmt && (cntSystemAvailHdds + cntSystemAvailSsds) == 1) {
				outLog("simpleDialog SMT and 1 drive available", false);
				doQuickTier = true;
			}
			if ((bootDriveIsSmt || bootDriveIsDmt) &&
					((cntSystemAvailHdds + cntSystemAvailSsds) <= 1) &&
                    (!systemHasCache)) {
				outLog("simpleDialog no cache", false);
				doQuickTier = true;
			}
			// check no hdds and no ssds available
			if ((cntSystemAvailHdds + cntSystemAvailSsds) == 0) {
				outLog("simpleDialog cntSystemAvailHdds + cntSystemAvailSsds) == 0", false);
				doQuickTier = true;
			}
			// check if this is disabled
      		outLog("simpleDialog MORPH enableMorphButton " + enableMorphButton + " doQuickTier " + doQuickTier, false);
			// The quick dialog is offered only while the matching top button is enabled. The same
			// masking is done for transform and create below.
			doQuickTier = doQuickTier && enableMorphButton;
      		outLog("after simpleDialog MORPH enableMorphButton " + enableMorphButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == 4) {  //TRANSFORMDATA
			// do the simple dialogs
			if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 1 && (cntSystemSsdPartitions + cntSystemHddPartitions) == 1) {
				title = "Transform Existing Drive";
				outLog(title, false);
				doQuickTier = true;
			}
			if (tieredDriveIsSmt && ((cntSystemAvailHdds + cntSystemAvailSsds) == 1)) 
				doQuickTier = true;
			// check if this is disabled
      		outLog("simpleDialog TRANSFORMDATA enableTransformButton " + enableTransformButton + " doQuickTier " + doQuickTier, false);
			doQuickTier = doQuickTier && enableTransformButton;
      		outLog("after simpleDialog TRANSFORMDATA enableTransformButton " + enableTransformButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == 6) {  //TWOMULTITIER create
			// do the simple dialogs
			if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 1 && (cntSystemSsdPartitions + cntSystemHddPartitions) == 0) {
				title = "Create New tier";
				outLog(title, false);
				doQuickTier = true;
			}
			// check if this is disabled
      		outLog("simpleDialog TWOMULTITIER enableCreateTierButton " + enableCreateTierButton + " doQuickTier " + doQuickTier, false);
			doQuickTier = doQuickTier && enableCreateTierButton;
      		outLog("after simpleDialog TWOMULTITIER enableCreateTierButton " + enableCreateTierButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == 7 && enableRemoveButton) { //Remove
			title = "Remove Existing Drive";
			outLog(title, false);
			// Returns cancel without calling enableTopButtons, so the top buttons stay disabled.
			if (transformingBoot) {
				disableButtons(false);
				outLog("transformingBoot so display cancel and disable buttons", false);
				return 0;
			}
			doQuickTier = true;
		}
		if (doQuickTier) {
			new QuickTierDialog(mainWindow, true, tierAct, title);
			// quickStatus is read right after the dialog is constructed. Any value other than 0, 1
			// or 2, including the initial -1, falls through to return 1.
			outLog("simpleDialog QuickTierDialog quickStatus = " + quickStatus, false);
			if (quickStatus == 0) { //cancel
				// Only a cancel re-enables the top buttons. On "no" or "yes" they stay disabled
				// for the follow-up dialog.
				enableTopButtons();
				return 0;
			} else if (quickStatus == 1) { //no
				return 1;
			} else if (quickStatus == 2) { //yes
				return 2;
			}
		} else {
			outLog("simpleDialog no need for QuickTierDialog", false);
		}
		return 1;
  	}

	private void disableButtons(boolean forceDisable) {
		outLog("disableButtons force = " + forceDisable, false);
		// Buttons whose allow flag is false are never touched here or in enableTopButtons.
		if (allowMorph) {
			morphButton.setEnabled(false);
			morphLabel.setEnabled(false);
		}
		if (allowBoot ) {
			bootableButton.setEnabled(false);
			bootableLabel.setEnabled(false);
		}
		if (allowTwoDrive) {
			createTierButton.setEnabled(false);
			createTierLabel.setEnabled(false);
			createTierLabelPanel.setEnabled(false);
		}
		if (allowTransformData) {
			transformDataButton.setEnabled(false);
			transformDataLabel.setEnabled(false);
		}
		// The remove button and its label are disabled only on request. changeSetButton is always
		// disabled.
		if (forceDisable) {
			removeButton.setEnabled(false);
			removeLabel.setEnabled(false);
		}
		changeSetButton.setEnabled(false);
	}

	private void enableTopButtons() {
		outLog("enableTopButtons", false);
		if (allowMorph) {
			if (enableMorphButton) {
				morphButton.setEnabled(true);
				morphLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons morphButton disabled", false);
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
			}
		}
		if (allowBoot ) {
            // Bootable stays available while either licence limit has room. For example, with 1
            // tdisk and licMaxTdisks 2 it is enabled even when the pdisk limit is reached. The
            // limits are signed bytes, so only 0 to 127 compare as expected.
            if (tdiskCount < licMaxTdisks  || (cntSystemHddInTier + cntSystemSsdInTier) < licMaxPdisks) {
                bootableButton.setEnabled(true);
                bootableLabel.setEnabled(true);
			} else {
                bootableButton.setEnabled(false);
                bootableLabel.setEnabled(false);
			}
		}
		if (allowTwoDrive) {
			if (enableCreateTierButton) {
				createTierButton.setEnabled(true);
				createTierLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons createTierButton disabled", false);
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
			}
		}
		if (allowTransformData) {
			if (enableTransformButton) {
				transformDataButton.setEnabled(true);
				transformDataLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons allowTransformData disabled", false);
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
			}
		}
        // Change configuration is disabled only when there are no tdisks and no vdisks and
        // licVendor is 3.
        if (tdiskCount == 0 && vdiskCount == 0 && licVendor == 3) { 
			outLog("enableTopButtons changeSetButton disabled", false);
			changeSetButton.setEnabled(false);
    	} else {
            changeSetButton.setEnabled(true);
        }
	}
    /**
     * Every message goes to the console stream and also to the service log, whichever stream is
     * chosen.
     */
    private void outLog(String instr, boolean toErr) {
        if (toErr) {
            System.err.println(instr);
        } else {
            System.out.println(instr);
        }
        EnmService.getInstance().writeLog(instr);
    }
}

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

public class ConfigPanel extends JPanel implements ActionListener {

private final JFrame mainWindow;
    private boolean rejectOp = false;
    private ProgressMonitor progressMonitorDelete;

    private int saveTierMode;
    private int tierMode = 0;
    
    private int numCfgFile;
    private String command;
    private int cntSelected = 0;
    private int bootDriveInx = -1;
    private String drive0Name = "";
    private String tddDrive = "";
    private String capDrive = "";
    private String unSelDrive = "";
    private String tDiskNum = "";
    private String deleteCommand = "ecmd --delete t=";
    private String deleteCaptureCommand = "ecmd --delete ";
    private int quadanoVendorLen = 7;
    private String eConfigName = "eConfig";
    private JCheckBox[] ckBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];
    private byte licApplication;
    private byte licEnLicScope;
    private int licDuration;

    private boolean allowCancel = false;
    
    class DelModTierDialog extends JDialog implements ItemListener,
    ActionListener, PropertyChangeListener {
    	
     private JButton deleteButton = null, modifyButton = null;
     private JButton licenseButton = null, cancelButton = null;
     private String outTmp;
     private Task task;
     private int bootDriveInx = -1;

     private boolean delTier = false;
     private boolean modTier = false;
     private boolean seeMorphedDrive = false;
     private boolean deletingATier = true;

        /**
         * Cancel and License return at once. Modify and Delete only set delTier or modTier and
         * pass their checks; the shared tail below then builds the progress monitor and starts the
         * Task. Any "No" answer returns before setVisible(false), so the dialog stays open with
         * delTier false.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            int ret, i, m, snRet;
            String dn="";
            String[] drive3;
            String[] cmds = new String[128];
        	int cmdCnt = 0;
            // Runs of spaces and colons count as one separator, so "a: b" splits into two tokens.
            // Token 0 is the drive name, token 1 the drive type and token 4 holds the tier disk
            // field.
            String pattern = "[ :]+";

        	if(cancelButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Cancel pressed",false);
        		onCancel();
        		return;
        	}
        	if(licenseButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog License pressed",false);
	    		outTmp = "licApplication "+ licApplication + " licEnLicScope " + licEnLicScope +
                    " licDuration " + licDuration;
				outLog(outTmp,false);
	    		// Scope 0 or 1 is shown as trial and 3 as term; any other value, 2 included, is
	    		// shown as perpetual.
	    		if(licEnLicScope == 1 || licEnLicScope == 0)
	    			outTmp = "Trial license";
	    		else if(licEnLicScope == 3)
    				outTmp = "Term license";
	    		else
    				outTmp = "Perpetual license";
	            new LicenseInvDialog(mainWindow, true, outTmp);
        		return;
        	}
        	if (modifyButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Modify pressed",false);
                modTier = true;
                delTier = false;
                // Modify needs exactly one selected drive; both zero and several are refused with
                // a message.
                if (cntSelected != 1) {
                    if (cntSelected == 0)
                    	outTmp = "At least one drive must be selected for Modify, not "+cntSelected;
                    else
                    	outTmp = "Only one drive may be selected for Modify, not "+cntSelected;
	    			outLog(outTmp, true);
                	JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return;
                }
                if(seeMorphedDrive)
                    new AdvancedDialog(mainWindow, true, 1, 0, "Modify Tier");
                else
                    new AdvancedDialog(mainWindow, true, 1, 1, "Modify Tier");

                // Checked after the AdvancedDialog call returns. It is reset before returning so
                // it does not also reject the next action.
                if(rejectOp) {
                	outLog("CreateTierDialog modify rejectOp true",false);
                	rejectOp = false;
    				return;
               	}
                setVisible(false);
            }
        	if (deleteButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Delete pressed",false);

        		if(seeMorphedDrive) {
                    ckBoxes[bootDriveInx].setEnabled(false);
            		outTmp = "Cannot delete bootdrive tier inx ="+bootDriveInx;
	    			outLog(outTmp,false);
                }
                
                if(cntSelected <= 0) {
                	outTmp = "Select at least one drive to delete";
	    			outLog(outTmp,true);
                	JOptionPane.showMessageDialog(mainWindow, outTmp);
                	delTier = false;
                	return;
                }

                delTier = true;
                modTier = false;
                // Cleared before the scan so drive names from an earlier press do not carry into
                // this one.
                capDrive = "";
                tddDrive = "";
                unSelDrive = "";
            	// ckBoxes and tmpDrives are parallel arrays of 128 entries indexed by config row,
            	// so numCfgFile must not exceed 128.
            	for(i=0;i<numCfgFile;i++) {
                	drive3 = tmpDrives[i].split(pattern);
                	// Records the last unselected row that is Captured or InVdisk. Here it is only
                	// logged.
                	if(!ckBoxes[i].isSelected() && (findString(i, "Captured") ||
                			findString(i, "InVdisk"))) {
                		unSelDrive = drive3[0];
                		outTmp = "unSelDrive "+unSelDrive+" seen";
	                    outLog(outTmp,false);
                    }
                	if(ckBoxes[i].isSelected()) {
                        if(drive3[1].equals("SSD") || drive3[1].equals("HYD") ||
                           	drive3[1].equals("HDD")) {
                    		// deletingATier ends up reflecting the last selected row's type. It
                    		// only picks the wording of the prompts and the progress text.
                    		deletingATier = false;
                    		if(findString(i, "Captured") || findString(i, "InVdisk")) {
                    			capDrive = drive3[0];
                    		}
                    		else {
                        		outTmp = "##### unknown option tokens[5] = "+drive3[5];
        	        			outLog(outTmp,false);
                    		}
	        			    // This is rebuilt for every selected row, so with several selections
	        			    // only the last row's command remains.
	        			    command = deleteCaptureCommand+capDrive+" --suppress";
                        }
                        else if(drive3[1].equals("TDD")) {
                    		deletingATier = true;
                    		tddDrive = drive3[0];
                    		outTmp = "tddDrive now "+tddDrive;
	                		outLog(outTmp,false);
	                		// the tier disk number is the character following the vendor prefix
		                    tDiskNum = drive3[4].substring(quadanoVendorLen+2,quadanoVendorLen+2+1);
                        	outTmp = "tDiskNum now "+tDiskNum;
	                		outLog(outTmp,false);
	        			    command = deleteCommand+tDiskNum+" --suppress";
                        }
                        else {
                    		outTmp = "##### unknown drivetype tokens[1] = "+drive3[1];
                   			outLog(outTmp,false);
                        }
        			}
            	}
		
            	if (cntSelected == 1)
                {
                	if(!("".equals(tddDrive))) {
                    	int carveOutDrive;
                    	boolean doCarveOut = doGetCarveOut(-1, tddDrive);
                    	if(doCarveOut) {
			            	carveOutDrive = doGetCarveOutDrive();
			            	// -1 means the shared drive's number is unknown, so the warning names
			            	// no drive.
			            	if(carveOutDrive == -1) {
              			    	outTmp = "This tier, "+tddDrive+", to be deleted was"+
              			    	" created using a drive that is shared between\n"+
        			           	"this tier, "+tddDrive+" and another drive in the system. "+
        			           	"Deleting this tier will also delete another drive\n"+
        			           	"that could have data on it. Use Device Manager and Disk Manager to see this drive.\n"+
							    "Delete tier "+tddDrive+" and the other drive?";
			            	}
			            	else {
              			    	outTmp = "This tier, "+tddDrive+", to be deleted was"+
              			    	" created using a drive that is shared between\n"+
        			           	"this tier, "+tddDrive+" and Drive"+carveOutDrive+" in the system. "+
        			           	"Deleting this tier will also delete Drive"+carveOutDrive+"\n"+
        			           	"that could have data on it. Use Device Manager and Disk Manager to see Drive"+carveOutDrive+".\n"+
							    "Delete tier "+tddDrive+" and Drive"+carveOutDrive+"?";
        			        }
	                        outLog(outTmp,false);
                            ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                                "Delete a Tier", JOptionPane.YES_NO_OPTION);
				            if(ret != JOptionPane.YES_OPTION) {
                                delTier = false;
	                            outLog("Tier not deleted.",false);
                                JOptionPane.showMessageDialog(mainWindow, "Tier not deleted.");
				            	return;
                            }
                	    }
                	    else {
                	    	outTmp = "You are about to delete tier "+tddDrive+". Are you sure?";
	                        outLog(outTmp,false);
                            ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                                "Delete a Tier", JOptionPane.YES_NO_OPTION);
				            if(ret != JOptionPane.YES_OPTION) {
                                delTier = false;
	                            outLog("Tier not deleted.",false);
                                JOptionPane.showMessageDialog(mainWindow, "Tier not deleted.");
				            	return;
                            }
                	    }
                	}
                    else if(!("".equals(capDrive))) {
                    	outTmp = "You are about to delete a drive. Are you sure?";
	                     outLog(outTmp,false);
                         ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                             "Delete a Drive", JOptionPane.YES_NO_OPTION);
				         if(ret != JOptionPane.YES_OPTION) {
                             delTier = false;
	                         outLog("Drive not deleted.",false);
                             JOptionPane.showMessageDialog(mainWindow, "Drive not deleted.");
				             return;
                         }
                    }
        	        // cmds gets an entry only when this count is positive. Otherwise doCleanCmd
        	        // receives cmdCnt 0.
        	        snRet = doCheckPartition(null,tDiskNum);
        	        if(snRet > 0) {
                        outTmp = "Drive has one or more partitions. Delete the partitions anyway?";
	                    outLog(outTmp,false);
                        ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                            "Delete a Partition", JOptionPane.YES_NO_OPTION);
				        if(ret != JOptionPane.YES_OPTION) {
                            delTier = false;
                            outTmp = "Partition(s) not deleted.";
	                        outLog(outTmp,false);
                            JOptionPane.showMessageDialog(mainWindow, outTmp);
				            return;
                        }
                        outLog("Delete 1 drive increment deleteDriveCnt",false);
						// A single selection queues "t=" plus the disk number. The multi-selection
						// path queues the bare drive name instead.
						cmds[cmdCnt++] = "t="+tDiskNum;
        	        }
                } 
            	else if(cntSelected >= 2) {
                	int fnd = 0, ctr = 0;
                	String prts = null;
                    if(deletingATier)
                		outTmp = "You are about to delete tiers. Are you sure?";
                    else
                    	outTmp = "You are about to delete drives. Are you sure?";
                    outLog(outTmp,false);
                    ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                    	"Delete Tiers", JOptionPane.YES_NO_OPTION);
				    if(ret != JOptionPane.YES_OPTION) {
                        delTier = false;
                        if(deletingATier)
                            outTmp = "Tiers not deleted.";
	                    else
                        	outTmp = "Drives not deleted.";
	                    outLog(outTmp,false);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
				        return;
                    }
	                outTmp = "numCfgFile = "+numCfgFile;
	                outLog(outTmp,false);
                    // Second pass: only selected TDD rows are checked for partitions, and each one
                    // with partitions is queued.
                    for ( m = 0; m < numCfgFile; m++)
                    {
                    	if(ckBoxes[m].isSelected()) {
        			        drive3 = tmpDrives[m].split(pattern);
        			        dn = drive3[0];
                        	if(drive3[1].equals("TDD")) {
                    	        String diskNum = drive3[4].substring(quadanoVendorLen+2,quadanoVendorLen+2+1);
        	        	        snRet = doCheckPartition(null,diskNum);
        	        	        if(snRet > 0) {
        	        	        	fnd  = 1;
                	                outLog("Delete drive increment deleteDriveCnt",false);
		            			    cmds[cmdCnt++] = dn;
        	        	        	ctr++;
        	        	        	// prts collects the names with a trailing space each, for one
        	        	        	// combined prompt.
        	        	        	if(prts == null)
        	        	        		prts = dn + " ";
        	        	        	else
        	        	        		prts = prts+dn + " ";
        	        	        }
        	                }
                    	}
                    }
    	        	// A single Yes or No covers every partitioned drive found. No queues nothing
    	        	// and keeps the dialog open.
    	        	if(fnd != 0) {
                    	if(ctr == 1)
                            outTmp = prts+" has partition data. Delete the partition anyway?";
                        else
                        	outTmp = prts+" have partition data. Delete the partitions anyway?";
	                    outLog(outTmp,false);
                        ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                            "Delete a Partition", JOptionPane.YES_NO_OPTION);
				        if(ret != JOptionPane.YES_OPTION) {
                            delTier = false;
                            if(ctr == 1)
                            	outTmp = "Partition not deleted.";
                            else
                            	outTmp = "Partitions not deleted.";
	                        outLog(outTmp,false);
                            JOptionPane.showMessageDialog(mainWindow, outTmp);
				            return;
                        }
                	}
                }
                // Hidden only once every confirmation has been answered Yes.
                this.setVisible(false);
            }
            outLog("DelMod before ProgressMonitor",false);
	        outTmp = "delTier = "+delTier+" modTier = "+modTier;
	        outLog(outTmp,false);
            String progressMessage = "";
            if(delTier) {
            	if(cntSelected == 1) {
                    if (deletingATier)
                        progressMessage = "Deleting a Tier";
                    else
                    	progressMessage = "Deleting a Drive";
                }
                else {
                    if (deletingATier)
                        progressMessage = "Deleting Tiers";
                    else
                    	progressMessage = "Deleting Drives";
                }
            	outLog("DelMod about to new ProgressMonitor",false);
            	doCleanCmd(cmdCnt, cmds);
            }

        	if(modTier) {
	    		progressMessage = "Modifying a Tier";
	    		outLog("Modifying a tier",false);
                // Only a change from mode 15 to 32 or 48 opens the add-drive dialog. Any other
                // mode change goes straight to the monitor and task.
                if((saveTierMode == 15 && tierMode == 32) ||
                   (saveTierMode == 15 && tierMode == 48)) {
	            	if(saveTierMode == 15 && tierMode == 32)
	        			outLog("Modifying single -> tiered",false);
	            	else
	        			outLog("Modifying single -> copy_tier",false);
                    new CreateTierDialog(mainWindow, true, 5, "Add Drive To Single", false);
                    if(saveTierMode == 15 && tierMode == 32)
	        			outLog("after Modifying single -> tiered",false);
	            	else
	        			outLog("after Modifying single -> copy_tier",false);
	                // Returning here skips the progress monitor and the Task. The flag is reset
	                // for the next operation.
	                if(rejectOp) {
	                	outLog("CreateTierDialog cancel button rejectOp true",false);
	                	rejectOp = false;
	    				return;
	               	}
                }
        	}
        	// The monitor is built only for a delete or a modify that changes the mode.
        	// propertyChange calls setProgress on progressMonitorDelete for every progress event.
        	if(delTier || (modTier && saveTierMode != tierMode)) {
        		progressMonitorDelete = new ProgressMonitor(mainWindow,
        				progressMessage,"", 0, 100);

        		// Both delays are zero, so the monitor appears at once instead of waiting to
        		// estimate the duration.
        		progressMonitorDelete.setMillisToDecideToPopup(0);
        		progressMonitorDelete.setMillisToPopup(0);
        		progressMonitorDelete.setProgress(0);
	        	outLog("ProgressMonitor called",false);
        	}
        	// The Task starts for every path that reaches here, including a modify that leaves the
        	// mode unchanged.
        	task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        	outLog("!!!!! DelModTierDialog start delmod propertyChange",false);
            // SwingWorker also fires "state" changes. Only "progress" drives the monitor, and
            // everything else is just logged.
            if ("progress".equals(evt.getPropertyName())) {
                // SwingWorker progress runs 0 to 100, the same range the monitor was built with.
                int progress =  (Integer) evt.getNewValue();
	    		String msg = "propertyChange "+progress;
	    		outLog(msg,false);
                progressMonitorDelete.setProgress(progress);
                if (progressMonitorDelete.isCanceled() || task.isDone()) {
                    Toolkit.getDefaultToolkit().beep();
                    if (progressMonitorDelete.isCanceled()) {
                    	// When allowCancel is false, pressing Cancel is only logged and the task
                    	// keeps running.
                    	if(allowCancel) {
	                        msg = "Stopped convert of "+drive0Name+".\n"+
	                        "Restart "+eConfigName+" and repeat the command to continue convert to single";
	         				outLog(msg,false);
                            JOptionPane.showMessageDialog(mainWindow, msg);
	                    	int snRet = doStopConvert(drive0Name);
	                    	if(snRet != 0) {
	                    		msg = "##### Failed to cancel convert of "+drive0Name;
		         				outLog(msg,false);
	                    		msg = "Failed to cancel convert of "+drive0Name+".";
	                    		JOptionPane.showMessageDialog(mainWindow, msg);
	                    	}
	                        task.cancel(true);
	                        // The application exits whether or not doStopConvert succeeded, which
	                        // is why the user is told to restart first.
	                        System.exit(0);
                    	}
                    	else
                    		outLog("Progress monitor cancel pressed don't cancel",false);
                    }
                    if(task.isDone())
                    	outLog("DelModTierDialog is done",false);
                    
                    // The Delete button is re-enabled once the task is done or cancelled.
                    if(delTier) {
                        deleteButton.setEnabled(true);
                        deleteButton.setToolTipText("");
            		}
                }
            }
            else {
	    		String msg = "delmod propertyChange "+evt.getPropertyName();
	    		outLog(msg,false);
            }
        }
    } // DelModTierDialog
    
}

package garrevik;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class ConfigPanel extends JPanel
implements ActionListener
{
	private final JFrame  mainWindow;
	private int tdiskCount = 0;
	private int numCfgFile;
	private int completionFileResult;
	private boolean twoStepToSingle = false;
	private boolean twoStepToFull = false;
	private int cntSelected = 0;
	private int tddSelCnt = 0;
	private int cacheSize = -1;
	private int gKillerTime;
	private int gSleepInterval = 0;
	private String drive0Name = "";
	private String drive1Name = "";
	private String vdriveName = "";
	private String modTierName = "";
	private String convertTierName = "";
	private String tddDrive = "";
	private String capDrive = "";
	private String unSelDrive = "";
	private String tDiskNum="";
	private int quadanoVendorLen=7;
	private String fuzeDriveName = "FuzeDrive";
	private boolean makeBootable = false;
	/**
	 * Indexed by config row from 0 to numCfgFile - 1, so numCfgFile must not exceed 128.
	 */
	private JCheckBox[] ckBoxes = new JCheckBox[128];
	private String[] tmpDrives = new String[128];
	private int promoteRate = 1;
	private byte promoteOnOff = 1;
	private byte policy = 0;
	private int driveType = 0;
	private int saveDriveType;
	private int savePromoteRate;
	private byte savePolicy;
	private byte savePromoteOnOff;
	private int saveInitMode;
	private int saveTierMode;
	private int initMode = 0;
	private int tierMode = 0;
	private String cacheSizeSel = "";
	private boolean updateOk = false;
	private boolean completedCompletion = false;
	private boolean completedTimeout = false;
	private String command;
	/**
	 * The tier number is appended directly after "t=".
	 */
	private String deleteCommand = "ecmd --delete t=";
	private String deleteCaptureCommand = "ecmd --delete ";
	private String deleteAllCommand = "ecmd --delete_all --force --suppress";
	private long licTotCapacity;
	private long licMaxSsdCapacity;
	private String licDescription = "license";	
	private boolean allowCancel = false;
	private boolean inBadState = false;
	private boolean driverReset = false;
	
	/**
	 * Kills the child process when its scheduled delay passes. Callers cancel the task once they
	 * no longer need the kill.
	 */
	public class TimeoutProcessKiller extends TimerTask {
	    private Process p;
	    public TimeoutProcessKiller(Process p) {
	    	outLog("TimeoutProcessKiller constructor called", false);
	        this.p = p;
	    }
	    public void run() {
	    	outLog("TimeoutProcessKiller run called due to timeout", false);
	        p.destroy();
	    }
	}
	
	/**
	 * One dialog serves both deletion (delTier) and modification (modTier). Task runs exactly the
	 * one that is set.
	 */
	class DelModTierDialog
	extends JDialog
	implements ItemListener, ActionListener, PropertyChangeListener
	{
		private int i;
		private int exitVal;
		/**
		 * These fields shadow the ConfigPanel fields of the same names, so Task reads and writes
		 * these, not the outer ones.
		 */
		boolean completedCompletion = false;
		boolean completedTimeout = false;
		private Task task;
		private boolean delTier = false;
		private boolean modTier = false;
		private boolean deletingATier = true;
		private boolean hasCache;
		
		class Task extends SwingWorker<Void, Void>
		{
			/**
			 * Both the delete and the modify paths end in System.exit(0), so the null return is
			 * reached only when neither flag is set.
			 */
			public Void doInBackground()
			{
				Random random = new Random();
				int progress = 0;
				
				if(delTier){
					
					int i;
					int sleepInterval=1000;
					Boolean firstPass = true;	
						
				  outLog("start DelModTierDialog doInBackground delTier", false);
				  try {
					// Delete-all is used only when every tier is selected and no captured or
					// unselected drive is pending. Otherwise each selected row is deleted with its
					// own command.
					if(tdiskCount == tddSelCnt &&("".equals(capDrive)) && ("".equals(unSelDrive))){
						outLog("start DelModApp delete_all Task",false);
						deleteCompletionFile();
						setProgress(0);

						command = deleteAllCommand;
						outLog(command,false);
						Process p = Runtime.getRuntime().exec(command);
						Timer timer = new Timer();			        
						TimerTask killerTask = new TimeoutProcessKiller(p);
						// The killer destroys the process after 120 s unless it is cancelled
						// first. Its Timer thread is never cancelled.
						timer.schedule(killerTask,1000*120);
												
						while (progress < 100 && !isCancelled()) {
							// The step is capped so progress stops at 90. Because the loop test is
							// progress < 100, the loop ends only through a break or a cancel,
							// never by reaching the limit.
							progress += Math.min(random.nextInt(10), 90-progress);
							if(progress>=90) {
								progress=90;
							}
							setProgress(progress);
							Thread.sleep(random.nextInt(sleepInterval));
							
							if (firstPass){
								firstPass = false;
								sleepInterval = 3000;
							}
							
							String progLogStr = "del loop progress = "+progress;
							outLog(progLogStr, false);
						
							// The completion file is checked before the process exit. When it
							// appears, its result becomes exitVal and takes precedence over the
							// process exit code.
							if( completionFileExists() )
							{
								completedCompletion = true;
								String loopExit="Completed in middle of progress loop result "+completionFileResult;
								outLog(loopExit, false);
								break;
							}
							
							// p.exitValue() throws while the process is still running. Any exit
							// seen here, whether from the killer or on its own, sets
							// completedTimeout, which later maps to exitVal -1.
							try {
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;  						
							} catch (Exception e) {
							}
						}
							

						// In this loop the fall-through only happens on cancel. The code then
						// waits for the process, and an existing completion file still overrides
						// its exit code.
						if (!completedCompletion && !completedTimeout) { 					   

						outLog("del before p.waitFor ", false);					  					
						int returnVal = p.waitFor();
						    String retMsg = command+" ran with returnVal = "+returnVal;
						    outLog(retMsg, false);
							killerTask.cancel();
							exitVal = p.exitValue();
						    outLog("--delete after p.waitFor", false);	
						    
							retMsg = command+" ran with exitVal = "+exitVal;
						    outLog(retMsg, false);

						    if( completionFileExists() )
						    {
						    	exitVal = completionFileResult;
							    retMsg = "--delete_all completion file exists exitVal = "+exitVal;
							    outLog(retMsg, false);
						    }	
						} else {
							if (completedCompletion) { exitVal = completionFileResult; killerTask.cancel();}
							if (completedTimeout) exitVal = -1;
						}
						

						 setProgress(100);							  				
						 DelModTierDialog.this.setVisible(false);
						 outLog("-- delete near end of try", false);
						 p.destroy();	
					
					}
					else{
 						
						String sep = "[ :]+";
						int progressStep=0;
						int iiter=0;
				
		 	  			// Each selected row gets an equal share of 90%. For example, 4 selected
		 	  			// gives a step of 22 and targets 22, 44, 66 and 88 before the final 100. A
		 	  			// cntSelected of 0 throws here and lands in the error dialog.
		 	  			progressStep = 90/cntSelected;
		 	  			
						String progressStr = cntSelected+" delete commands progressInc = "+progressStep;
						outLog(progressStr, false);
					
						progress = 0;
					    setProgress(0);
					    
					for(i = 0; i < numCfgFile; i++){	
							
						String iStr = "del for loop start i = "+i;
						outLog(iStr, false);						
						
					if(ckBoxes[i].isSelected() == true) {					
						
						// Fields are split on runs of spaces or colons. tokens[0] is the drive,
						// tokens[1] the drive type and tokens[4] holds the tier number.
						String[] tokens = tmpDrives[i].split(sep);
					    String taskLogStr = "DelMod task progress i = "+i+" tokens[1] = "+tokens[1];
					    outLog(taskLogStr, false);
					    
				    if (tokens[1].equals("SSD") || tokens[1].equals("HDD") || tokens[1].equals("HYD")) 		    	
					{   deletingATier=false;
			    		    
			    		    if (findString(i,"Captured") || findString(i,"InVdisk")){
			    			capDrive = tokens[0];
			    		    }			    		    
			    		    else{
			    			String warnLogStr = "##### unknown option tokens[5] = "+tokens[5];
					    	  outLog(warnLogStr, false);
			    		    }   
			    		
			    		 command = deleteCaptureCommand+capDrive+" --suppress";
						 outLog(command,false);    
					}
					
							
				     else if (tokens[1].equals("TDD")){								
						// deletingATier is overwritten for every selected row, so with several
						// rows the last one decides between the "Tiers" and "Drives" wording.
						deletingATier=true;
						// With quadanoVendorLen 7 this is substring(9, 10), a single character.
						// Only one-digit tier numbers are taken, and a field shorter than 10
						// characters throws into the error path.
						tDiskNum = tokens[4].substring((quadanoVendorLen+2),quadanoVendorLen+3);
														
						command = deleteCommand+tDiskNum+" --suppress";
						outLog(command,false);
						
						// Get CarveOut value for each selected tier
						if(doGetCarveOut(-1,tDiskNum))
					    {
					    	String CarOut;
					    	int CarveOutDrive;
					    	CarveOutDrive = doGetCarveOutDrive();
					    	
							if(CarveOutDrive == -1)
								CarOut = "This tier t="+tDiskNum+" to be deleted was"+
										" created using a drive that is shared between\n"+
										"this tier and a drive in the system.\n"+
										"Deleting this tier will also delete a drive";
							else
								CarOut = "This tier t="+tDiskNum+" to be deleted was"+
										" created using Drive"+CarveOutDrive+" that is shared between\n"+
										"tier t="+tDiskNum+" and Drive"+CarveOutDrive+" in the system.\n"+
										"Deleting tier t="+tDiskNum+" will also delete Drive"+CarveOutDrive;
							outLog(CarOut,false);
							JOptionPane.showMessageDialog(mainWindow,CarOut);
					    }
											
					}						
			    else{
					String errLogStr = "##### unknown drivetype tokens[1] = "+tokens[1];
					outLog(errLogStr, false);
					
			    }

				    String taskStr = "start DelModApp 1 or more delete Task";
				    outLog(taskStr, false);
				    deleteCompletionFile();
				    completedCompletion = false;
					Random randomd = new Random();
					    					outLog("--delete start", false);
					    					outLog(command, false);
											Process p = Runtime.getRuntime().exec(command);
												
											Timer timer = new Timer();			        
											TimerTask killerTask = new TimeoutProcessKiller(p);
											timer.schedule(killerTask,1000*120);
											
											// Each command advances progress to its own slice. For
											// example, with a step of 22 the third command (iiter
											// 2) targets 66.
											int progressTarget = (iiter+1)*progressStep;
											iStr = "iter = "+iiter+" progressStep = "+progressTarget;
											outLog(iStr, false);
											
											
											while (progress < progressTarget && !isCancelled()) {
												progress += randomd.nextInt(4);
												progressStr = "progress = "+progress;
												outLog(progressStr, false);
												// progress may overshoot the target because steps of
												// 0 to 3 are added, so the reported value is clamped
												// to the target.
												setProgress(Math.min(progress, progressTarget));
												Thread.sleep(randomd.nextInt(sleepInterval));
												
												if (firstPass){
													firstPass = false;
													sleepInterval = 3000;
												}
												
												String progLogStr = "del loop progress = "+progress;
												outLog(progLogStr, false);
											
												if( completionFileExists() )
												{
													completedCompletion = true;
													String loopExit="Completed in middle of progress loop result "+completionFileResult;
													outLog(loopExit, false);
													break;
												}
											
					        			}
								    						    
								    if (completedCompletion) {
								    	exitVal = completionFileResult;
								    	killerTask.cancel();
								    	
								    }
								    else
								    {
						    			
							    outLog("del before p.waitFor ", false);						    
							    int returnVal = p.waitFor();
							    progressStr = command+" ran with returnVal = "+returnVal;
							    killerTask.cancel();
							    exitVal = p.exitValue();
							    outLog("--delete after p.waitFor", false);	
							    
								progressStr = command+" ran with exitVal = "+exitVal;
							    outLog(progressStr, false);

							    if( completionFileExists() )
							    {
							    	exitVal = completionFileResult;
								    progressStr = "--delete completion file exists exitVal = "+exitVal;
								    outLog(progressStr, false);
							    }
								    }
							    
							    setProgress(progressTarget);							  								  
							    p.destroy();
								iiter += 1;
					} 
					
				}

				    setProgress(100);				  				
				    DelModTierDialog.this.setVisible(false);
					outLog("-- delete at end of try", false);
				
					}	
				  	}		  			
					
					catch(Exception e)
					{
						outLog("ecmd.exe failed execution", true);						
						if(cntSelected == 1){
							String errOut = "Error deleting tier";
							outLog(errOut, true);
							JOptionPane.showMessageDialog(mainWindow, errOut);
						}
						else{
							String errOut = "Error deleting tiers";
							outLog(errOut, true);
							JOptionPane.showMessageDialog(mainWindow, errOut); 
						}
					}
					
					if(cntSelected == 1) {
						// A non-negative exitVal counts as success. -64 and -101 get specific
						// messages, and anything else gets a generic error.
						if (exitVal >=0) {
							if(!"".equals(tddDrive)){ 
							     String msg = "Tier successfully deleted";
							    outLog(msg, true);
							    JOptionPane.showMessageDialog(mainWindow, msg);										       
							}												
							else if (!"".equals(capDrive)){ 
							    String msg = "Drive successfully deleted";
							    outLog(msg, true);
							    JOptionPane.showMessageDialog(mainWindow, msg);										       
							}
						} else if (exitVal == -64){
							  String msg = "Error deleting tier, partition exists, please delete partition first";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						} else if (exitVal == -101){
							  String msg = "Metadata timeout deleting tier. Please retry the command";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						} else {
							  String msg = "Error deleting tier";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						}						
					}
					else if (cntSelected >= 2){
							if (exitVal >=0) {	
								String msg;
								if (deletingATier){
							         msg = "Tiers successfully deleted";		
								}
										
								else
								{
									msg = "Drives successfully deleted";
								}
								outLog(msg, false);										       
								JOptionPane.showMessageDialog(mainWindow, msg);
							}	
							 else if (exitVal == -64){
							    String msg = "Error deleting tiers, partition exists on a tier, please delete partition first";
							    outLog(msg, true);
								 JOptionPane.showMessageDialog(mainWindow, msg);         		
							 } else if (exitVal == -101){
								  String msg = "Metadata timeout deleting tiers. Please retry the command";
								  outLog(msg, true);
								 JOptionPane.showMessageDialog(mainWindow, msg);
							} else {
							  String msg = "Error deleting tier";
							  outLog(msg, true);
							  JOptionPane.showMessageDialog(mainWindow, msg);
							}		
					}					
					else{
						String outTmp = "Unknown cntSelected option";
						outLog(outTmp, false);
					}				

					// The killer Timers are non-daemon threads that are never cancelled, and the
					// JVM ends here after the result dialog. done() is therefore not reached on
					// this path.
					System.exit(0);
					
					
				}
				else if(modTier)
				{
					String outTmp;
					int changed = 0;
					int convertOk = 0;
					int changeInitModeLater = 0;

					// Promote settings are touched only when the rate or the on/off flag differs
					// from the saved values.
					if( !((savePromoteRate == promoteRate) && (savePromoteOnOff == promoteOnOff)) )
					{
						boolean doPromoteRateSet = true;
						
						// Turning promotes off skips any rate change in the same pass.
						if((savePromoteOnOff != promoteOnOff) && (savePromoteOnOff == 1))
						{
							outTmp = " promoteOnOff was "+savePromoteOnOff+" promoteOnOff is "+promoteOnOff+" start --promote";
							outLog(outTmp, false);
							changed = 1;
							if( doPromote(promoteOnOff, false) )
							{
								String disableStr = "Promotes have been successfully disabled.";
								outLog(disableStr, false);
						    	JOptionPane.showMessageDialog(mainWindow, disableStr);									
							}
						}
						else
						{
							if((savePromoteOnOff != promoteOnOff) && (savePromoteOnOff == 0))
							{
								if( doPromote(promoteOnOff, false) )
								{
									outLog("Promotes have been successfully enabled.", false);
								}
							}
							
							// Rates from 2 to 10 count as one setting and rates above 10 as
							// another. For example, 3 to 7 sends nothing, while 1 to 5 or 5 to 12
							// sends --promoterate.
							if((promoteRate > 1) && (promoteRate <= 10) && (savePromoteRate > 1) && (savePromoteRate <= 10))
							{
								outTmp = " savePromoteRate  "+savePromoteRate+" promoteRate  "+promoteRate+" don't do --promoterate";
								outLog(outTmp, false);
								doPromoteRateSet = false;
							}

							if((promoteRate > 10) && (savePromoteRate > 10))
							{
								outTmp = " savePromoteRate  "+savePromoteRate+" promoteRate  "+promoteRate+" don't do --promoterate";
								outLog(outTmp, false);
								doPromoteRateSet = false;
							}
							
							if(doPromoteRateSet)
							{
								outTmp = " promoteRate was "+savePromoteRate+" promoteRate is "+promoteRate+" start --promoterate";
								outLog(outTmp, false);
								changed = 1;
								if( doPromoteRate(promoteRate, false) )
								{
									String successStr = "Promote Rate successfully modified.";
									outLog(successStr, false);
							    	JOptionPane.showMessageDialog(mainWindow, successStr);									
								}
							}
						}
					}
					
					if(savePolicy != policy)
					{			
						outTmp = " policy was "+savePolicy+" policy is "+policy+" start --policy";
						outLog(outTmp, false);
						
						changed = 1;
						if( doPolicy(policy, false) )
						{
							outTmp = "Policy successfully modified.";
							outLog(outTmp, false);
					    	JOptionPane.showMessageDialog(mainWindow, outTmp);							
						}
					}	
					
					if(saveDriveType != driveType){
						outTmp = " driveType was "+saveDriveType+" driveType is "+driveType+" start --drivetype";
						outLog(outTmp, false);
						
						int doDriveTypeRes = -1;
						String driveTypeStr = "something else";
						changed = 1;
						
						// Only 0 and 1 map to distinct types; any other value is sent as HDD.
						switch (driveType)
						{
							case 0:    driveTypeStr = "HDD";
									 break;
							case 1:	   driveTypeStr = "SSD";
									 break;
							default:   outTmp = "modify constructor unrecognized tier set to HDD driveType = "+driveType;
									   driveTypeStr = "HDD";
									   break;							
						}
						doDriveTypeRes = doDriveType(modTierName, driveTypeStr);
						
						if( doDriveTypeRes != -1 )
						{
							outTmp = "Drive Type successfully changed to "+driveTypeStr;
							outLog(outTmp, false);
					    	JOptionPane.showMessageDialog(mainWindow, outTmp);							
						}
					}
										
					// Per the checks below, 0 means done, -2 means no change, -1 means failure,
					// -17 means creation was refused for memory impact and -12 means not enough
					// memory.
					int cacheRes = doCacheCreateDel(false, hasCache, cacheSizeSel,null);
					outTmp = "cacheRes = "+cacheRes;
					outLog(outTmp, false);

					if(cacheRes == 0){
						changed = 1;
						if(hasCache)
						{
							outTmp = cacheSize+"G Cache for "+fuzeDriveName+" "+tddDrive+" deleted";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							outTmp = cacheSizeSel+" Cache for "+fuzeDriveName+" "+tddDrive+" created";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
					}
					else if(cacheRes != -2)	//no change in cache
					{
						changed = 1;
						
						if(hasCache)
						{
							if(cacheRes == -1)
							{
								outTmp =  "Failed to delete Cache for "+fuzeDriveName+" "+tddDrive;
								JOptionPane.showMessageDialog(mainWindow, outTmp);
								outLog(outTmp, false);
							}
						}
						else //don't have cache
						{
							if(cacheRes == -1)
							{
								outTmp =  "Failed to create Cache for "+fuzeDriveName+" "+tddDrive;
								JOptionPane.showMessageDialog(mainWindow, outTmp);
								outLog(outTmp, false);
							}
							else if(cacheRes == -17)
								{
									outTmp = "Failed to create Cache for "+fuzeDriveName+" "+tddDrive+
											". However, there may be \n"+
			                                "enough memory to create the cache, "+
											"but other applications could\n"+
			                                "be impacted. To create a cache anyway,"+
											" in a command window "+
		                                    "with admin privileges, do \n"+
		                                    "ecmd --create cache "+tddDrive+" "+cacheSizeSel+" --force ";
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
								else if(cacheRes == -12)
								{
									outTmp = "Failed to create Cache for "+fuzeDriveName+" "+tddDrive+
		                                    ". Not enough memory in the system to create the "+
		                                    cacheSizeSel+" cache.";
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
								else
								{
									outTmp = "Cache delete failed for "+fuzeDriveName+" "+tddDrive;
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
						}
					}

					if(makeBootable)
					{
						outTmp = "start --update";
						outLog(outTmp, false);
						changed = 1;
						
						if(cntSelected == 2)
							updateOk = doUpdate(drive0Name,drive1Name);
						else
							updateOk = doUpdate(drive0Name,null);

						outTmp = "complete --update";
						outLog(outTmp, false);
					}
																										
					// Init mode is converted here only when the saved tier mode is 32, the mode
					// this code marks as tiered.
					if((saveInitMode != initMode) && (saveTierMode == 32))	//tiered
					{
						outTmp = " initMode was "+saveInitMode+" initMode to be "+initMode+" start --convert";
						outLog(outTmp, false);
						
						// Changes where both the old and new init mode are 6 or above are skipped
						// entirely.
						if( !((saveInitMode>=6) && (initMode>=6)))
						{
						changed = 1;
						convertOk = doConvertInitMode(initMode, modTierName);
						
						if(convertOk == 1)
							outTmp = "Convert successfully done.";
						else if(convertOk == -1)
							outTmp = "Failed to convert tier to Initmode "+initMode;
						else if(convertOk == -5)
							outTmp = "Failed to convert tier to Initmode "+initMode+": Not supported with this "+licDescription;
						else if(convertOk == -62)
							outTmp = "Failed to convert tier because "+fuzeDriveName+" will exceed maximum "+
								"fast tier capacity supported with this "+licDescription;
						else if(convertOk == -34)
							outTmp = "Failed to convert tier because "+fuzeDriveName+" will exceed maximum "+
									"total tier capacity supported with this "+licDescription;
						else if(convertOk == -3)
							outTmp = "Failed to convert tier because a volume failed to shrink";
						else if(convertOk == -35)
					      	  outTmp ="Could not shrink highest volume of data drive to fast license capacity "+(licMaxSsdCapacity>>30)+" GiB"+
					      		  " greater than license SSD size is not supported.\n"+
					      		  "Suggest :\n"+
					      		  "1. Upgrade to Acme FuzeDrive Plus version which can support "+
					      		  "larger SSDs at www.vendor.example/upgrade.\n"+
					      		"2. Use Disk Manager to shrink the size of the data volume "+
					      		  "by at least "+(licMaxSsdCapacity>>30)+" GiB"+
					      		  " and retry this command.";
						else if(convertOk == -11)
						{
							outLog("EN_ERROR_RECOVERYPART should not get here",false);
							
					      	  outTmp = "Remove acceleration cannot proceed."+
				         			"A reserve partition has been detected at the end of the boot drive "+modTierName+".\n"+
				                    "Please manually shrink the size of your C: and"+
				     				"manually move the reserve partition before attempting to "+
				     				"remove the fast tier capacity.";
						}	
						else if(convertOk == -43)
							
							outTmp = "Failed to convert tier because a volume failed to shrink\n"+
									"Recommend run chkdsk on this volume and try again"; 
						else if (convertOk < 0)
						{
							outLog("Convert convertOk = "+convertOk+" = 0x"+Integer.toHexString(convertOk),false);
							
							// the low 16 bits hold the error code
							int shiftErrVal = convertOk << 16;
							shiftErrVal = shiftErrVal >> 16;
							outLog("Convert shiftErrVal = "+shiftErrVal,false);
							
							if(shiftErrVal == 11)
							{
								// The left shift drops bit 31 and the arithmetic right shift by 17
								// keeps bits 16-30 as a 15-bit count. For example, 0x8005000B
								// gives 0x000A0016 >> 17 = 5 GiB, with 11 in the low half.
								int requiredGib = (convertOk << 1 ) >> 17;
								outLog("Convert saw EN_ERROR_RECOVERYPART requiredGib = "+requiredGib,false);
								
						      	  outTmp = "Remove acceleration cannot proceed.A Reserved Partition exists at the end of boot drive "+modTierName+".\n"+
				         			"Please manually shrink the size of your C: by at least "+requiredGib+" GiB and\n"+
				         			"manually move the Reserved Partition to create an unallocated "+
				         			" partition of \nat least "+requiredGib+" GIB before attempting to "+
				         			"remove acceleration.";							  							
							}
							else
							{
								outLog("Convert saw unrecognized convertOk = "+convertOk,false);
								outTmp = "Failed convert tier to Initmode "+initMode;
							}
						}
						else if(convertOk == 0){
							if(initMode == 0){
								if((saveInitMode == 6) || (saveInitMode == 7) || (saveInitMode == 8) || (saveInitMode == 9))
									outTmp = "User rejected convert tier to Initmode Full_Tier";
								else
									outTmp = "User rejected convert tier to Initmode Low";
							}
							else if(initMode == 2)
								outTmp = "User rejected convert tier to Initmode Fast_Split";						
							else if(initMode == 1)
								outTmp = "User rejected convert tier to Initmode Fast_Last";						
							else if(initMode == 6)
								outTmp = "User rejected convert tier to Initmode Reserve_Last";						
							else if(initMode == 7)
								outTmp = "User rejected convert tier to Initmode Reserve_First";						
							else if(initMode == 8)
								outTmp = "User rejected convert tier to Initmode Reserve_Adv_Last";						
							else if(initMode == 9)
								outTmp = "User rejected convert tier to Initmode Reserve_Adv_First";						
							else
								outTmp = "User rejected convert tier to Initmode "+initMode;						
						}
						else
								outTmp = "Failed converting tier to Initmode "+initMode;						

						outLog(outTmp, false);
						
						// After a successful init mode change, the dialog is held back if a tier
						// mode change follows in the same run.
						if( (convertOk == 1) && (saveTierMode != tierMode) )
							outLog("doConvertInitMode successfully done, but more to do don't show dialog box",false);						
						else
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
							outLog("Don't change initmode for RESERVE_FIRST RESERVE_LAST diff",false);
					}
					
					if(saveTierMode != tierMode)
					{
						boolean firstPass = true;
						int sleepInterval = 1000;
						String procIn = "";

						outTmp = "tierMode was "+saveTierMode+" tierMode to be "+tierMode+" start --convert";
						outLog(outTmp, false);
						changed = 1;
						
				   	  	if(cntSelected <= 0){
				   	  		outTmp = "Select at least one drive to convert";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
				   	  		System.exit(0);
				   	  		
				   	  	}
				   	  	else{	
				   	  		
							// Going from 32 to 15 with init mode 0-2 first runs the prep step,
							// then moves drive0Name to init mode 7. The prep step is therefore not
							// repeated below.
							if( (saveTierMode == 32)  &&   (tierMode == 15)   && ((initMode == 0)  ||  (initMode == 1)     ||   (initMode == 2)))
							{
								  int cvRes;
								  twoStepToSingle = true;
								  outTmp = "twoStepToSingle set to true";
								  outLog(outTmp,false);
								  
							      // twoStepToSingle was just set to true, so the prep call always
							      // runs here.
							      if(twoStepToSingle)
			   	  					cvRes = doConvertTierModePrep(saveTierMode, tierMode, drive0Name);
							      else
							      {
							    	  outTmp = "Not two step so convert initmode";
							    	  outLog(outTmp,false);
							    	  cvRes = 1;
							      } 
			   	  				  if(cvRes == 1){
			   	  					outTmp = "doConvertInitMode place "+drive0Name+" into RESERVE";
									outLog(outTmp, false);
									
			   	  					cvRes = doConvertInitMode(7, drive0Name);

			   	  				  }
			   	  				  else
			   	  					cvRes = 0;
			   	  				if(cvRes == 1)
			   	  					convertOk = 1;
			   	  				else
			   	  				{
			   	  					convertOk = 0;
			   	  					if(cvRes == -3)
                                    {
                                    	outTmp = "Convert to reserve failed, unable to shrink volume";
										outLog(outTmp, false);
									    JOptionPane.showMessageDialog(mainWindow, outTmp);
                                    }
									else if(cvRes == 0 )
			   	  				  {
			   	  					  if(twoStepToSingle)
			   	  						outTmp = "Convert to single rejected by user";
			   	  					  else
			   	  						outTmp = "Convert to reserve rejected by user";

			   	  					outLog(outTmp, false);
								    JOptionPane.showMessageDialog(mainWindow, outTmp);
			   	  				  }
									else
			   	  				  {
			   	  					outTmp = "Convert to reserve failed";

			   	  					outLog(outTmp, false);
								    JOptionPane.showMessageDialog(mainWindow, outTmp);
			   	  				  }
			   	  				}
							}
							else if ((saveTierMode == 15) && (tierMode == 32) && ((initMode==0) || (initMode==1) || (initMode==2))){
								
								changeInitModeLater = 1;
								convertOk=1;
								twoStepToFull=true;
								
								outTmp = "doConvertTierModePrep later, keep in reserve until single > tiered";
								outLog(outTmp,false);
								
							}
							else
							{
								convertOk = 1;
								outTmp = "initMode = "+initMode+" about to change tierMode";
								outLog(outTmp,false);
								
							}
							
			   	  			// A convertOk of 1 is required before the prep step. Any other value
			   	  			// leaves convertOk as it is and skips the tier mode change.
			   	  			if( convertOk == 1){										// If the first convert succeeded
			   	  				if(twoStepToSingle){
			   	  					convertOk = 1;
			   	  					outLog("twoStepToSingle doConvertTierModePrep done earlier",false);
			   	  				}
			   	  				else
			   	  					convertOk = doConvertTierModePrep(saveTierMode, tierMode, drive0Name);
			   	  			}
						}
													
						if(convertOk == 1)
						{
							if(((saveTierMode == 32) && (tierMode == 15) ) || ((saveTierMode == 48) && (tierMode == 15) )){
								
	        					try {
									int migrateStatus = 1;
									Random randomt = new Random();
									int progresst = 0;
									int badStateRetryCnt = 0;
									boolean secondCallZero = false;
									setProgress(0);

									Runtime rt = Runtime.getRuntime();
									outLog("start tiered to single convert Task", false);
									deleteCompletionFile();

									completedCompletion = false;
									
									// A negative reading is retried once. The second result is
									// used either way.
									int bytesRemaining = doGetConvertMBLeft(drive0Name);
									if(bytesRemaining < 0)
									{
										outLog("Retrying doGetConvertMBLeft",false);
										bytesRemaining = doGetConvertMBLeft(drive0Name);
									}
									
									// low 28 bits hold the MB remaining, bits 29-30 the migrate state
									int origMbRemaining = bytesRemaining & 0x0FFFFFFF;
									// The mask clears bits 28 and 31, so the shift by 29 yields
									// only bits 29-30, a value from 0 to 3 that is never negative.
									// For example, 0x40000400 gives 1024 MB remaining and state 2.
									int migrateState = (bytesRemaining & 0x6FFFFFFF) >> 29;
									
									if(gSleepInterval != 0){
										sleepInterval = gSleepInterval;
										outLog("sleepInterval set to "+sleepInterval,false);
									}
									
									boolean ignoreCompletionFile;
									Process p;
									
									// If no MB are left or migrate state is not 1, a new --release
									// conversion is started. Otherwise a conversion is already
									// running, and only a status command is issued.
									if ((origMbRemaining == 0) || (migrateState != 1)){
										int loopCount = 0;
										boolean exitLoop = false;
										int maxLoops = 50;
										ignoreCompletionFile = true;
										outLog("force ignoreCompletionFile",false);
										
										if((saveTierMode == 32) && (tierMode == 32))
										{
											outTmp = "Note if you press cancel during the convert to single,\n it can take up to "+sleepInterval/1000+" seconds for the cancel to respond.";
											outLog(outTmp,false);
										}
										
										procIn = "ecmd --convert "+drive0Name+" single --release";
										procIn += " --suppress";
										outLog(procIn,false);
										
										p = rt.exec(procIn);
										
										// This polls at most 50 times at 500 ms, about 25 seconds,
										// and stops early once the process has exited.
										// p.exitValue() throws while the process is still running.
										do {
											int progressVal = progressFileValue();
											try {
												exitVal = p.exitValue();
												exitLoop = true;
												outTmp = "Conv got exitValue = "+exitVal;
												outLog(outTmp,false);
											} catch (Exception e) {
												outLog("conv process still running",false);
											}
											Thread.sleep(500);
											loopCount++;
											outTmp = "convert single loop loopCount = "+loopCount+" progressVal = "+progressVal;
											outLog(outTmp,false);
										} while ((loopCount < maxLoops) && !exitLoop);
										
										outLog("Loop exited",false);
										int bytesLeft = doGetConvertMBLeft(drive0Name);
										if(bytesLeft < 0)
										{
											outLog("See a possible driver problem, continue",false);
										}
										else
										{
											origMbRemaining = bytesLeft & 0x0FFFFFFF;
											migrateState = (bytesLeft & 0x6FFFFFFF) >> 29;
											// The non-short-circuit & is harmless here because
											// both operands are plain booleans. secondCallZero
											// lets the progress loop below finish at once.
											secondCallZero = (origMbRemaining == 0) & (migrateState == 2);
											outTmp = "convert origMbRemaining = "+origMbRemaining+" gbRemaining = "+(origMbRemaining >> 10)+" migrateState "+migrateState;
											outLog(outTmp,false);
										}
									}
									else
									{
										ignoreCompletionFile = true;
										
										procIn = "ecmd --convert "+drive0Name+" status";
										procIn += " --suppress";
										outLog(procIn,false);
										
										p = rt.exec(procIn);
										
										outTmp = "convert origMbRemaining = "+origMbRemaining+" convert to single already running for "+drive0Name;
										outLog(outTmp, false);
										
										outTmp = "Convert to single already running for "+drive0Name+". The conversion will continue.";
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									
									Timer timer = new Timer();			        
									TimerTask killerTask = new TimeoutProcessKiller(p);
									
									// A reading of no MB left without migrate state 1, or MB left
									// with state 0, gets a fixed 160 s killer. A normal migrate
									// uses gKillerTime instead.
									if(((origMbRemaining == 0) && (migrateState != 1)) || ((origMbRemaining != 0) && (migrateState == 0)))
									{
										if(secondCallZero)
										{
											migrateStatus = 1;
											outLog("##### Convert to single 0 MB remaining secondCallZero migrate complete",false);
										}
										else if((origMbRemaining == 0) && (migrateState == 0))
										{
											outLog("Automatic migrate complete probably done",false);
										}
										else
										{
											inBadState = true;
											badStateRetryCnt++;
											if((origMbRemaining == 0) && (migrateState != 1))
												outLog("Convert to single inBad State 0 MB remaining",false);
											else
												outLog("Convert to single inBadState not in migrate state",false);
										}
										outLog("killer schedule A",false);
										timer.schedule(killerTask,1000*160);
									}
									else
									{
										migrateStatus = 1;
										outLog("Normal migrate gKillerTime "+gKillerTime+" gSleepInterval "+gSleepInterval,false);
										timer.schedule(killerTask,gKillerTime);
										allowCancel = true;
									}
									
									while (progresst < 100 && !isCancelled()) {
										if(migrateStatus != 0)
										{
											if(secondCallZero)
											{
												exitVal = 0;
												progresst = 100;
												outTmp = "loop convert single secondCallZero = "+secondCallZero+" progress set to "+progresst+" now exit loop";
												outLog(outTmp,false);
											}
											else
											{
												Thread.sleep(randomt.nextInt(sleepInterval));
												
									    		int bytesLeft = doGetConvertMBLeft(drive0Name); 
									    		int mbRemaining = bytesLeft & 0x0FFFFFFF;
									    		int curMigrateState = (bytesLeft & 0x6FFFFFFF) >> 29;
									    		
									    		outLog("No deleteCompletionFile",false);
									    		
									    		// A -2 reading marks a driver restart. Any negative
									    		// reading stops the loop as a timeout with exitVal
									    		// -1.
									    		if(bytesLeft < 0)
									    		{
									    	    	if(bytesLeft == -2)
									    	    	{
									               		driverReset = true;
										               	outLog("Driver restart detected.\n"+
										               			"Re-enable the driver,run eConfig restart the convert, to single and migrate will continue\n",false);
									    	    	}
									    	    	else
									    	    	{
									    	    		outLog("killer cancel A",false);
									    	    		outLog("Convert error in middle make it a timeout",false);
									    	    	}
									    	    	exitVal = -1;
									    	    	completedTimeout = true;
									    	    	killerTask.cancel();
									    	    	break;
									    		}
									    		
									    		// A reading of 0 MB left whose state is not 2 counts
									    		// as a bad poll. If the start was already in a bad
									    		// state, the count begins at 1, so two more bad
									    		// polls reach the limit of 3.
									    		if((mbRemaining == 0) && (curMigrateState != 2))
									    		{
									    			badStateRetryCnt++;
									    			outTmp = "badStateRetryCnt incremented to "+badStateRetryCnt;
									    			outLog(outTmp,false);
									    		}
									    		
									    		// Setting progress to 100 ends the outer loop on its
									    		// next test, with exitVal -1 reported below.
									    		if(badStateRetryCnt == 3)
									    		{
									    			exitVal = -1;
									    			progresst = 100;
									    			outTmp = "Convert failed badStateRetryCnt = "+badStateRetryCnt+" exit with error";
									    			outLog(outTmp,false);
									    		}
									    		else
									    		{
													if((mbRemaining == 0) && (curMigrateState == 2))
													{
														progresst = 100;
														outTmp = "mbRemain == 0 and migrate complete set progress to 100";
													}
													else if(origMbRemaining == 0)
													{
														progresst++;
														outTmp = "origMbRemaining == 0, bad state";
													}
													else
													{
														// This is the percentage done relative to the first
														// reading. For example, origMbRemaining 2048 and
														// mbRemaining 512 give 100*1536/2048 = 75. The
														// origMbRemaining == 0 branch above keeps this from
														// dividing by zero.
														progresst = 100 * (origMbRemaining - mbRemaining) / origMbRemaining;
														outTmp = "loop convert single mbRemaining = "+mbRemaining+" migrateState "+curMigrateState+" progress = "+progresst;
													}
													outLog(outTmp, false);
									    		}
											}
											setProgress(progresst);
										}
										else
										{
											outLog("Should never get here",false);
											progresst += Math.min(randomt.nextInt(10), 90);
											if(progresst>=90) {progresst=90; }
											setProgress(progresst);
											Thread.sleep(randomt.nextInt(sleepInterval));
											if(firstPass)
												firstPass = false;
											outTmp = "convert single random loop progress = "+progresst;
											outLog(outTmp,false);
										}
										
										if (isCancelled()) {
											outTmp = procIn+ " was canceled by user in loop";
											outLog(outTmp, false);
											break;
										}

										if( completionFileExists() )
										{
											if( ignoreCompletionFile == false) {		
												completedCompletion = true;
												String loopExit="Completed convert single in middle of  progress loop result "+completionFileResult;
												outLog(loopExit, false);
												break;
											}
											outLog("Completed convert status in middle of  progress loop but ignore ",false);
										}	
										   
						        		try 
										{
							    			// In the bad state the process exit code is not read,
							    			// so completionFileResult takes whatever exitVal
							    			// already holds.
							    			if(inBadState == false)
							    				exitVal = p.exitValue();
											// ignoreCompletionFile is set to true on both paths
											// before this loop, so this always continues. The loop
											// therefore ends only at progress 100, on cancel, or
											// on the negative-reading break above.
											if(ignoreCompletionFile)
											{
												if(inBadState)
													completionFileResult = exitVal;
												
												outLog("Completed convert status at try  but ignore completion exitVal = "+exitVal,false);
												continue;
											}
											completedTimeout = true;
											outLog("Convert completed in middle due to a timeout",false);
										} 
						        		catch (Exception e)
						        		{
						        			continue;
										}
						        		break;
									}
									
								    // Reaching here after a cancel still falls through to waitFor
								    // below when neither completion flag is set.
								    if (isCancelled()) {
	                                    outTmp = procIn+ " was canceled by user";
	                                    outLog(outTmp, false);
									}
								    
								    if (!completedCompletion && !completedTimeout)
								    {
								    	outLog("create convert before p.waitFor ", false);
								    	int returnVal = p.waitFor();
								    	outLog("--convert after p.waitFor", false);
								    	outTmp = procIn+" ran with returnVal = "+returnVal;
								    	outLog(outTmp, false);
								    	outLog("killer cancel C",false);
								    	killerTask.cancel();
								    	exitVal = p.exitValue();
								    	outTmp = procIn+" ran with exitVal = "+exitVal;
								    	outLog(outTmp, false);
								    	if( completionFileExists() )
								    	{
								    		exitVal = completionFileResult;
								    		outTmp = "Convert single completion file exists exitVal "+exitVal;
								    		outLog(outTmp, false);
								    		if(inBadState)
								    		{
								    			exitVal = -1;
								    			outLog("In bad state exitVal set to -1",false);
								    		}
								    	}
								    }
								    else
								    {
								    	if (completedCompletion) {
								    		exitVal = completionFileResult;
								    		outLog("killer cancel B",false);
								    		killerTask.cancel();
								    	}
								    	if (completedTimeout)
								    		exitVal = -1;
								    }
								    
								    outLog("-- create single near end of try", false);
								    p.destroy();
				                }
				                catch( Exception ee)
				                {	               	  
				                	outTmp = "Error occurred: " + ee.getMessage();
				                	outLog(outTmp,false);
				                	outLog("ecmd.exe --convert single failed execution",true);
				                	exitVal = -1;
				                }
								
								// On a driver reset no error dialog is shown here, because the
								// restart message is shown further down.
								if(exitVal < 0)
								{
									if(inBadState)
										outLog("Error inBadState exitVal = "+exitVal,true);
									else if(!driverReset)
									{
										outLog("Error exitVal = "+exitVal,true);
										JOptionPane.showMessageDialog(mainWindow, "Error converting tier to single mode");
									}
									else
										outLog("Driver reset error exitVal = "+exitVal,true);
								}
								
								outLog("Convert completed migratecomplete now done here",false);
								
								int migrateRes;
								// Mode 48 to single skips migrate completion and is treated as
								// success with exitVal 0.
								if(saveTierMode == 48)
								{
									outLog("When converting from copy_tier to single, no need to do migrate complete",false);
									inBadState = false;
									exitVal = 0;
									migrateRes = 0;
								}
								else if(driverReset)
								{
									migrateRes = 1;
									outLog("Problem with tiering driver, no complete migrate",false);
								}
								else
									migrateRes = doCompleteMigrate(drive0Name);
								
								if(migrateRes == 0)
								{
									outTmp = procIn+" at end successful";
									outLog(outTmp,false);
									if(exitVal == 0)
									{
										outTmp = "Tier converted to single mode";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									else if(inBadState)
									{
										outLog("Error converting tier to single mode inBadState",false);
										JOptionPane.showMessageDialog(mainWindow, "Error converting tier to single mode, please retry the command");
									}
									else
									{
										outTmp = "Error converting tier to single mode";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
								}
								else
								{
									if(driverReset)
									{
										outTmp = "Driver restart detected.\n"+
												"Re-enable the driver, run eConfig restart the convert, to single and migrate will continue\n";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									else
									{
										outTmp = procIn+" at end failed inBadState = "+inBadState+"probably auto migrate complete";
										outLog(outTmp,false);
										if(inBadState)
											outLog("Error converting tier to single mode inBadState probably auto migrate complete",false);
										else
											outLog("Error converting tier to single mode A",false);
									}
									setProgress(100);
								}
					        }
						else
						{
							if(((saveTierMode == 15) && (tierMode == 32)) | ((saveTierMode == 15) && (tierMode == 48)) ){
								if(doCheckPerformance(drive0Name,convertTierName,false) != 1){
									outTmp = "Adding a slower drive to a single media tier is not supported.";
									outLog(outTmp,false);
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									System.exit(0);
								}
								outLog("cntSelected = "+cntSelected,false);
								
								// With more than one drive, a vDrive is created first with the
								// pending command. Its number from the completion file or the exit
								// code names the convert target "vdrive"+vdriveRes.
								if(cntSelected > 1){
								
								int vdriveRes = -1;
									 try {
									String taskStr = "start Vdrive Create Task no carve out";
									outLog(taskStr, false);
									deleteCompletionFile();
									completedCompletion = false;									    
                                    	    Random randomt = new Random();
											int progresst = 0;
									
	        	                	    	setProgress(0);
										outLog(command, false);
										Process p;
										int returnVal;
										String progLogStr;

										p = Runtime.getRuntime().exec(command);
										Timer timer = new Timer();			        
										TimerTask killerTask = new TimeoutProcessKiller(p);
										timer.schedule(killerTask,1000*160);
										while (progresst < 50 && !isCancelled()) { // vdisk create goes to 50% only			                        	
											progresst += Math.min(randomt.nextInt(10), 49-progresst);
											if(progresst>=49) {progresst=49; }
											setProgress(progresst);
											Thread.sleep(randomt.nextInt(sleepInterval));
											
											if (firstPass){
												firstPass = false;
												sleepInterval = 5000;
											}
								
											progLogStr = "vdrive create loop progress = "+progresst;
											outLog(progLogStr, false);		
										
										    if( completionFileExists() )
										    {
										    	completedCompletion = true;
												String loopExit="Completed vdrive in middle of progress loop result "+completionFileResult;
												outLog(loopExit, false);
												vdriveRes = completionFileResult;
												String vExit = "Vdrive create Completed in middle of progress loop vdrive = "+vdriveRes;
												outLog(vExit,false);
												break;
										    }						                        	
						            	try {
						                        		exitVal = p.exitValue();
														vdriveRes = exitVal;
														String vExit = "Vdrive create Completed exitVal vdrive = "+vdriveRes;
														outLog(vExit,false);
						            		                completedTimeout = true;
						            		                outLog("Vdrive create completed in middle due to a timeout",false);
						            		                break;
						            	            } catch (Exception e) {
														
						            	            }
						                        	}
							                        
												    if (completedCompletion || completedTimeout)
												    {
												    	if (completedCompletion) {
												    		exitVal = completionFileResult;
												    		killerTask.cancel();
												    	}
												    	if (completedTimeout)
												    		exitVal = -1;
												    }
												    else{
										    outLog("create vdrive before p.waitFor ", false);
										    returnVal = p.waitFor();
														outLog("--create vdrive adv after before p.waitFor", false);
														progLogStr = command+" ran with returnVal = "+returnVal;
										    outLog(progLogStr, false);
														killerTask.cancel();
														exitVal = p.exitValue();
														progLogStr = command+" ran with exitVal = "+exitVal;
										    outLog(progLogStr, false);
												 		if( completionFileExists() )
														{
															exitVal = completionFileResult;
															progLogStr = "create vdrive completion file exists exitVal "+exitVal;
														outLog(progLogStr, false);
														}	
											    }
									 
										    // The vDrive step covers progress 0-49. 51 marks its
										    // end before the convert restarts progress at 0.
										    setProgress(50+1);					             						    

				                			outLog("-- create vdrive near end of try", false);

				                			p.destroy();


			                				if(exitVal < 0){
			                					setProgress(100);
												outTmp = "vDrive creation failed";
												outLog(outTmp, true);
												JOptionPane.showMessageDialog(mainWindow, outTmp);
												throw new Exception();
			                				}
										    
										    deleteCompletionFile();
										    completedCompletion = false;
										    if((saveTierMode == 15) && (tierMode == 32))
										    {
		                                        procIn = "ecmd --convert "+convertTierName+" tiered "+"vdrive"+vdriveRes;
										    }
										    else
										    {
		                                        procIn = "ecmd --convert "+convertTierName+" copy_tier "+"vdrive"+vdriveRes;
										    }

		                                    outLog(procIn,false);           	
									}
									catch(Exception e)
									{
										String progLogStr = "Error occurred: " + e.getMessage();
										outLog(progLogStr, false);
										outLog("ecmd.exe --create vdrive failed execution", true);																			
										
										exitVal = -1;
									} 
								}
													
								try {
									String taskStr = "Start convert from single process";
									outLog(taskStr, false);
                            	    deleteCompletionFile();
								    completedCompletion = false;
                                	    Random randomt = new Random();
									int progresst = 0;
									int returnVal;
									String progLogStr;
                      	  	
	        	                	    	setProgress(0);
						// With one drive the convert targets drive0Name. With more, procIn already
						// holds the vDrive target built above.
						if((saveTierMode == 15) && (tierMode == 32))
						{
							if(cntSelected == 1)
								procIn = "ecmd --convert "+convertTierName+" tiered "+drive0Name;
						}
						else
						{
							if(cntSelected == 1)							
								procIn = "ecmd --convert "+convertTierName+" copy_tier "+drive0Name;
						}
						
						String convertCmd = procIn+ " --suppress";
						
						outLog(convertCmd,false);
						
						Process p = Runtime.getRuntime().exec(convertCmd);
						
						Timer timer = new Timer();			        
						TimerTask killerTask = new TimeoutProcessKiller(p);
						timer.schedule(killerTask,1000*150);
						
                        while (progresst < 100 && !isCancelled()) { 			                        	
                        		progresst += Math.min(randomt.nextInt(10), 90-progresst);
								if(progresst>=90) {progresst=90; }
                        		setProgress(progresst);
						Thread.sleep(randomt.nextInt(1000));

						progLogStr = "convert loop progress = "+progresst;
						outLog(progLogStr, false);		
					
						    if( completionFileExists() )
						    {
						    	completedCompletion = true;
								String loopExit="Completed convert in middle of progress loop result "+completionFileResult;
								outLog(loopExit, false);
								break;
						    }
				        	try {
				        		exitVal = p.exitValue();
                                completedTimeout = true;
                                String loopExit="Convert completed in middle due to a timeout exitVal = "+exitVal;
								outLog(loopExit, false);
                                break;
            	            } catch (Exception e) {
								
            	            }
                        }
                        
					    if (completedCompletion || completedTimeout)
					    {
					    	if (completedCompletion) {
					    		exitVal = completionFileResult;
					    		killerTask.cancel();
					    		
					    	}
					    	if (completedTimeout)
					    		exitVal = -1;
					    }
					    else{
						    	outLog("create vdrive before p.waitFor ", false);
						    	returnVal = p.waitFor();
								progLogStr = convertCmd+" ran with returnVal = "+returnVal;
						    	outLog(progLogStr, false);
								killerTask.cancel();
								exitVal = p.exitValue();
								progLogStr = convertCmd+"create convert ran with exitVal = "+exitVal;
						    	outLog(progLogStr, false);
						 		if( completionFileExists() )
								{
									exitVal = completionFileResult;
									progLogStr = "convertCmd completion file exists exitVal = "+exitVal;
									outLog(progLogStr, false);
								}	
					    }
			 
						    setProgress(95);				  
						    outLog("-- create convert near end of try", false);
							p.destroy();	
							
						    // When the init mode change is deferred, progress stays at 95 until
						    // that change completes below.
						    if(changeInitModeLater == 0)		
							 setProgress(100);

						  DelModTierDialog.this.setVisible(false);
								    						    
                                    }
					catch(Exception e){
						outLog("-- create vdrive, convert start of catch", true);
                                        		
                                        	if(cntSelected == 1){
							outTmp = "Error creating vDrive, convert";
                    					outLog(outTmp, true);
               				        	JOptionPane.showMessageDialog(mainWindow, "Error creating vDrive");
                                        		System.exit(0);                                     			
                                        	}
                                        	else{
							 outTmp = "Error creating vDrive, convert";
                    					 outLog(outTmp, true);
							 JOptionPane.showMessageDialog(mainWindow, "Error creating vDrive");
							 System.exit(0);
                                        	}
					}
					
				    // Negative codes map to messages: -62 fast tier license limit, -34 total tier
				    // limit, -14 copy_tier refused, -57 sector size mismatch.
				    if (exitVal < 0) {
					if (exitVal == -62){
					    String msg = "Tier convert failed because it will exceed the maximum "+(licMaxSsdCapacity>>30)+" GiB"+
                                			" of fast tier capacity supported with this "+licDescription;
					     outLog(msg, false);
            		                  	JOptionPane.showMessageDialog(mainWindow, msg);
                		    		
                		    	} else if (exitVal == -34){
					    	        String msg = "Tier convert failed because it will exceed the maximum "+(licTotCapacity>>30)+" GiB"+
                				" of total tier capacity supported with this "+licDescription;
						    outLog(msg, false);
                				JOptionPane.showMessageDialog(mainWindow, msg);
                		    		
                		    	} else if (exitVal == -14) {
							    String msg = "Tier convert to copy_tier failed because this tiered drive has \npreviously been operated in full or reserve tier mode";
                			                    outLog(msg, false);
                					    JOptionPane.showMessageDialog(mainWindow, msg);
                		    	} else if (exitVal == -57) {
							    String msg = "Tier convert failed because the sector size of the tier, probably 512\n"+
									 "does not support adding drives that have a sector size of 4096.\n"+
									 "To do this, either add a drive with a sector size of 512 or (1) Delete the tier\n"+
									 "(2)Do ecmd --sectorsize 4096"+
									 "(3) Create a new tier and repeat this command again.";
			 		                    
							    outLog(msg, false);
                					    JOptionPane.showMessageDialog(mainWindow, msg);
						    } else {
							    String msg = "Error converting tier";
							    outLog(msg, false);
                    					    JOptionPane.showMessageDialog(mainWindow, msg);
                                        	}
				    }				    
				    else{
					String[] argsGib = new String[2];	            			   	
 					// This runs the init mode change postponed by the 15 to 32 branch, now that
 					// the tier is no longer single.
 					if(changeInitModeLater != 0)
 					{
 						outLog("Now that single -> tiered done, change to full tier mode",false);
						doConvertInitMode(initMode, convertTierName);
						setProgress(100);
 					}
 					
                    argsGib[0] = vdriveName;
                    int bsSize = doGetGib(argsGib);
                    
	              // Shift binds tighter than >, so this compares GiB with GiB. For example,
	              // 137438953472 bytes >> 30 = 128 GiB.
	              if( bsSize > licMaxSsdCapacity>>30 )
	              {
		                String msg;
					int driveNum = doGetCarveOutDrive();
					if(driveNum == -1)
					{
						msg = "Because this "+licDescription+" only allows "+(licMaxSsdCapacity>>30)+" GiB \n"+
		                        "of fast tier capacity and the fast tier drive was larger, \n"+
		                        "a vDrive was created with the remainder. This drive can be \n"+
		                        "seen in Disk Manager and Device Manager and can be \n"+
		                        "used as a normal drive.";
					}
					else
					{
		                msg = "Because this "+licDescription+" only allows "+(licMaxSsdCapacity>>30)+" GiB \n"+
		                        "of fast tier capacity and the fast tier drive was larger, \n"+
		                        "Drive"+driveNum+" was created with the remainder. This drive can be \n"+
		                        "seen in Disk Manager and Device Manager and can be \n"+
		                        "used as a normal drive.";
					}
					
					outLog(msg, false);
		                	JOptionPane.showMessageDialog(mainWindow, msg);
	              } 					  
				  
				  if((saveTierMode == 15) && (tierMode == 32))
				  {
					  if((initMode == 6) || (initMode == 7) || (initMode == 8) || (initMode == 9))
						  outTmp = "Tier converted to reserve successfully";
					  else
						  outTmp = "Tier converted to full_tier successfully";
				  }
				  else
			          outTmp = "Tier converted to copy_tier successfully";

			      outLog(outTmp, false);
			      JOptionPane.showMessageDialog(mainWindow, outTmp);
				    }	
				}
				else
				{
					outTmp = "Going from mode "+saveTierMode+" to mode "+tierMode+" is NOT supported";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, outTmp);																		
				}
			
				}													
				}
					}

				if( (saveInitMode != initMode) && (saveTierMode == 15))
				{
				}

				if(changed == 0)
				{
					outTmp =  "No values changed for "+fuzeDriveName+" "+tddDrive+". Nothing modified.";		
					JOptionPane.showMessageDialog(mainWindow, outTmp);
					outLog(outTmp, false);
				}
				else
				{
					outLog("All operations completed, exit",false);
				}
				System.exit(0);
				}
				
				return null;
			}
			
			public void done(){
				
				outLog("task DelModTierDialog done", false);
				
			}
			
		}
	}
	
	class CreateTierDialog
	extends JDialog
	implements ItemListener, ActionListener, PropertyChangeListener
	{
		private JPanel myPanel = null;
		private JLabel driveSelect = null;
		private JLabel blankLine = null;
		private JLabel morphDesc = null;
		private JLabel morphDesc1 = null;
		private JLabel fastSlow = null;
		private JPanel headerPanel = null;
		private JPanel fastSlowPanel = null;
		private JPanel checkPanel = null;
		private JPanel checkFastPanel = null;
		private JPanel checkSlowPanel = null;
		private JPanel trailerPanel = null;
		private JPanel morphPanel = null;
		private JPanel middlePanel = null;
		private JPanel helpPanel = null;
		private JButton createButton = null;
		private JButton createOptButton = null;
		private JButton cancelButton = null;
		private JButton whyButton = null;
		private String outTmp;
		private int i;
		private int origTierType;
		private int tierType;
		
		private int bootDriveInx = -1;
		private int bootDriveType = -1;
		private String bootDriveStr = "";
		private String nonBootDriveStr = "";
		private int exitVal;
		private int returnVal;
		private Task task;
		private boolean cancelCreate = false;
		private boolean firstTime = true;
		private boolean switchVdiskOrder = false;
		
	}
}

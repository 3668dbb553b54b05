package garrevik;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class ConfigPanel extends JPanel implements ActionListener {
	private final JFrame mainWindow;
	private JPanel myPanel;
	private int tdiskCount = 0;
	private int pageSize = 0;
	private int cntSelected = 0;
	private int cntFastSel = 0;
	private int cntSlowSel = 0;
	/**
	 * -1 marks that no cache exists; the modify dialog then offers to create a cache instead of
	 * deleting one.
	 */
	private int cacheSize = -1;
	private int osType = 1;
	private String drive0Name = "";
    private String convertTierName = "";
	private String tDiskNum = "";
	private String fuzeDriveName = "FuzeDrive";
	private String fuzeDriveCache = "DRAM cache";
	private boolean tierAllHdds = true;
	private int promoteRate = 1;
	private byte promoteOnOff = 1;
	private byte policy = 0;
	private int driveType = 0;
	/**
	 * These save fields are filled only when the modify dialog opens, from the values read for the
	 * tier at that point.
	 */
	private int saveDriveType;
	private int savePromoteRate;
	private byte savePolicy;
	private byte savePromoteOnOff;
	private int saveInitMode;
	private int saveTierMode;
	private int initMode = 0;
	private int tierMode = 0;
	private int initPageSelIndex;
	private String initPageSizeSel = "";
	private int initDriveTypeSelIndex;
	private String longInitDriveTypeSel = "";
	private String initDriveTypeSel = "";
	private byte licApplication;
	private byte licVendor;
	private short licProductLvl;
	private int licCacheGb;
	private String licDescription = "license";
    
	/**
	 * This dialog builds the create or modify options for a tier. Each combo box's contents depend
	 * on opType, the fast/slow selection counts, osType, the license fields and, when modifying,
	 * the tier's current tierMode and initMode.
	 */
	class AdvancedDialog extends JDialog implements ActionListener, ItemListener {
		
		private JPanel myPanel = null;
		private JComboBox tierModeBox, tierInitBox, policyBox, pageSizeBox, 
						  driveTypeBox, cacheBox, vdiskFastBox, vdiskSlowBox;
		private JComboBox promoteRateBox;
		private JButton createModButton = null;
		private JButton cancelButton = null;
		private JPanel selWrapPanel = null;
		private JPanel picWrapPanel = null;	
		private JPanel picTitlePanel = null;
		private JPanel picPanel = null;
		private JPanel hintPanel = null;
		private JPanel trailerPanel = null;
		private Box cacheLabelPanel = null;
		private JLabel picTitleLab, picDescLab, initModePic, initModeKey, hintLab1, hintLab2, hintLab3;
		private JLabel promoteRateLab, tierInitLab, tierModeLab, policyLab, pageSizeLab, 
			  		   driveTypeLab, cacheHelpIcon, cacheLab, vdiskSlowLab, vdiskFastLab;
		private int lTierType, opType, tDisk;
		private boolean modeIsFull, modeIsCopy;
		

		private String outTmp, title;
		private String previousEntry = ""; 
		private String cacheLabString = "";
		private String[] promRateStr =        {"Aggressive", "Normal", "Slow", "Off"};
		private String[] tierToshibaStr =		{"Fast_First", "Fast_Last"};
		private String[] tierModeModCopyTierStr = { "Tier_Copy", "Single"};
		private String[] tierModeModEnTierStr = {"Tier_Full", "Tier_Rsvd", "Single"};
		private String[] tierModeModEnTierAmdStr = {"Tier_Full", "Single" };
		private String[] tierModeModSingleStr = {"Tier_Full", "Tier_Rsvd", 
													   "Tier_Copy", "Single"};
		private String[] tierModeModSingleAmdStr = {"Tier_Full", "Tier_Copy", "Single"};
		private String[] tierModeCreStrMini = {"Tier_Full", "Tier_Rsvd", "Tier_Copy"};
		private String[] tierModeCreStr = {"Tier_Full", "Tier_Rsvd"};
		private String[] tierModeSingleStr = {"Single"};

		private String[] tierInitStr = {"Fast_First", "Fast_Last", "Fast_Split"};
		private String[] tierInitResStr = {"Reserve_First", "Reserve_Last"};
		private String[] tierInitModStr = {" "};
		private String[] policyStr =          {"Read IO",
				                                 	 "Read & Write IO",
				                                 	 "Read Blocks",
				                                 	 "Read & Write Blocks"};
		private String[] vdiskTypeStr = {"Linear", "Stripe"};
		private String[] vdiskTypeStrAmd = {"Linear" };
		private String[] vdiskTypeSingleStr = {"Single"};
		private String[] entPageSizeStr = {"4M", "2M", "1M", "512K", "256K", "128K", "Custom"};
		
		private String[] clientPageSizeStr = {"4M" };
		
		private String[] modDriveTypeStr = {"Virtual SSD", "Virtual HDD"};
		private String[] driveTypeStrSsd = {"Autodetect [SSD]", "Virtual SSD", "Virtual HDD"};
		private String[] driveTypeStrHdd = {"Autodetect [HDD]", "Virtual SSD", "Virtual HDD"};
		
		private String[] createCacheNoLicStr = {"Disabled" };
		
		private String[] createCache2GLicStr = {"Disabled", "2G Cache"  };
		
		private Dimension dPanelSpacer;
		
		// opType: 0 creates a tier, 1 modifies an existing one
		public AdvancedDialog(JFrame parent, boolean modal, int config, int tType, String tmpDrive) {
			super(parent, modal);
			opType = config;
			lTierType = tType;
			setupIcon();
			// licApplication and the other license fields are read here and throughout
			// construction, so they must be set before the dialog is built.
			if (licApplication == 2) {
				modeIsFull = true;
			} else {
				modeIsFull = false;
			}
			modeIsCopy = false;
			outLog("modeIsFull = " + modeIsFull + " modeIsCopy = " + modeIsCopy, false);
			if (opType == 0) {
				outTmp = "AdvancedDialog constructor CREATETIER tDiskNum " + tDiskNum;
				outLog(outTmp, false);
				title = "Create Tier Options t=" + tdiskCount;
			} else {
				// In modify mode tDiskNum must hold a decimal number. An empty or non-numeric
				// string makes parseInt throw NumberFormatException.
				tDisk = Integer.parseInt(tDiskNum);
				outTmp = "AdvancedDialog constructor MODIFYTIER tDiskNum " + tDiskNum;
				outLog(outTmp, false);
				title = "Modify Tier Options t=" + tDisk;
			}
			setTitle(title);
			setResizable(true);
			
			if (opType == 1) {
				outTmp = "Modify tdisk drive " + drive0Name;
				outLog(outTmp, true);
				doGetSetTierInfo(drive0Name);
			}
			
			myPanel = new JPanel();
			myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
			
			getContentPane().add(myPanel);
			
			selWrapPanel = new JPanel(new GridBagLayout());
			
			picWrapPanel = new JPanel();
			picWrapPanel.setLayout(new BoxLayout(picWrapPanel, BoxLayout.PAGE_AXIS));
				
			initModePic = new JLabel("", SwingConstants.CENTER);
			initModeKey = new JLabel("", SwingConstants.CENTER);
			
			// A missing resource makes getResource return null and the ImageIcon constructor
			// throw. The exception is caught so the dialog still opens without the key image.
			try {
				initModeKey.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/key.png")));
			} catch (Exception iconError) {
				outLog("Unable to find picture file resources/key.png", false);
				initModeKey.setText("");
			}
				
			picDescLab = new JLabel("", SwingConstants.CENTER);
			
			hintPanel = new JPanel(new GridLayout(0,1,0,0));
			
			hintLab1 = new JLabel("");
			hintLab2 = new JLabel("");
			hintLab3 = new JLabel("");
				
			tierModeLab = new JLabel("Mode: ", SwingConstants.RIGHT);
						
			// A tierMode of 0 ends the whole application through System.exit, not just this
			// dialog.
			if (opType == 1) {
				convertTierName = drive0Name; 
				tierMode = doGetTiermode(convertTierName);
				outTmp = "etest tierMode = " + tierMode; 
				if (tierMode == 0) {
					JOptionPane.showMessageDialog(mainWindow, "Tier has invalid mode, internal error");
					outLog("Error modifying tier, invalid tierMode", false);
					System.exit(0);
				}
				outLog(outTmp, false);
				driveType = doDriveType(convertTierName, "");
				outTmp = convertTierName + " has driveType = " + driveType;
				outLog(outTmp, false);
			}
			
			// In create mode, a missing fast or slow tier or a single selected drive fixes the
			// mode to Single. osType 0 adds Tier_Copy to the multi-drive list.
			if (opType == 0) {
				if (cntFastSel == 0 || cntSlowSel == 0) {
					tierModeLab.setEnabled(false);
					tierModeBox = new JComboBox(tierModeSingleStr);
					tierModeBox.setEnabled(false);
				} else {
					if (cntSelected == 1) {
						tierModeLab.setEnabled(false);
						tierModeBox = new JComboBox(tierModeSingleStr);
						tierModeBox.setEnabled(false);
					} else {
						if (osType == 0) {
							tierModeBox = new JComboBox(tierModeCreStrMini);
						} else {
							tierModeBox = new JComboBox(tierModeCreStr);
						}
					}
				}
			} else {
				// In modify mode the offered list depends on the tier's current tierMode: 48 gets
				// the Tier_Copy list, 32 gets the Tier_Full/Tier_Rsvd list, and 15 gets a list
				// ending in Single. The indices chosen near 553-604 are positions in these arrays.
				// For example, tierMode 15 with a non-zero osType and licApplication other than 2
				// gives tierModeModEnTierStr, where index 2 is "Single". Reordering any of these
				// arrays changes which mode is preselected.
				if (tierMode == 48) { 
					tierModeBox = new JComboBox(tierModeModCopyTierStr);
				} else if (tierMode == 32) {
					if (licApplication == 2) {
						tierModeBox = new JComboBox(tierModeModEnTierAmdStr);
					} else {
						tierModeBox = new JComboBox(tierModeModEnTierStr);
					}
				} else if (tierMode == 15) {
					if (osType == 0) {
						if (licApplication == 2) {
							tierModeBox = new JComboBox(tierModeModSingleAmdStr);
						} else {
							tierModeBox = new JComboBox(tierModeModSingleStr);
						}
					} else {
						if (licApplication == 2) {
							tierModeBox = new JComboBox(tierModeModEnTierAmdStr);
						} else {
							tierModeBox = new JComboBox(tierModeModEnTierStr);
						}
					}
				} else {	
					outTmp = "AdvancedDialog tierMode = " + tierMode + " should not get here";
					outLog(outTmp, true);
					tierModeBox = new JComboBox(tierModeModEnTierStr); 
				}
			}
			// gridx is left at its RELATIVE default, so each add in a row places the label and
			// then its box in the next column.
			GridBagConstraints grid = new GridBagConstraints();
			grid.fill = GridBagConstraints.BOTH;
			grid.insets = new Insets(3, 3, 3, 3);
			grid.gridy = 0;
			
			selWrapPanel.add(tierModeLab, grid);
			tierModeLab.setLabelFor(tierModeBox);
			selWrapPanel.add(tierModeBox, grid);
			
			tierInitLab = new JLabel("Initial Map: ", SwingConstants.RIGHT);
			
			// licApplication 127 always gets the two-entry Fast_First/Fast_Last list, whatever
			// opType is.
			if (licApplication == 127) {
				tierInitBox = new JComboBox(tierToshibaStr);
			} else if (opType == 0) {
				if (cntSelected == 1 || cntFastSel == 0 || cntSlowSel == 0) {
					tierInitLab.setEnabled(false);
					tierInitBox = new JComboBox(tierInitModStr);
					tierInitBox.setSelectedIndex(0);
					tierInitBox.setEnabled(false);
					showSinglePic();
				} else {
					if (osType == 0) {
						if (licApplication == 2) {   
							tierInitBox = new JComboBox(tierInitStr);
							tierInitBox.setSelectedIndex(0);
							showFastFirstPic();
						} else {
							tierInitBox = new JComboBox(tierInitResStr);
							tierInitBox.setSelectedIndex(0);
							showReserveFirstPic();
						}
					} else {
						if (licApplication == 2) {   
							tierInitBox = new JComboBox(tierInitStr);
							tierInitBox.setSelectedIndex(0);
							showFastFirstPic();
						} else {
							tierInitBox = new JComboBox(tierInitResStr);
							tierInitBox.setSelectedIndex(0);
							showReserveFirstPic();
						}
					}
				}
			} else {
				if (tierMode == 15) { 
					tierInitBox = new JComboBox(tierInitModStr);
					showSinglePic();
				} else if (tierMode == 32)  {
					// initMode values 0, 1 and 2 index tierInitStr directly. Values 6 to 9 use
					// tierInitResStr. 6 and 8 both select Reserve_Last, and 7 and 9 both select
					// Reserve_First; they differ only in the picture shown.
					switch (initMode) {
					case 0:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(0);
						showFastFirstPic();
						break;
					case 1:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(1);
						showFastLastPic();
						break;
					case 2:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(2);
						showFastSplitPic();
						break;
					case 6:			
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(1);
						showReserveLastPic();
						break;
					case 7:			
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(0);
						showReserveFirstPic();
						break;
					case 8:		
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(1);
						showReserveNewLastPic();
						break;
					case 9:		
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(0);
						showReserveNewFirstPic();
						break;
					default:
						tierInitBox = new JComboBox(tierInitModStr);
						tierInitBox.setSelectedIndex(0);
						showNoPic();
						outLog("Unexpected initMode", false);
						break;
					}
				} else if (tierMode == 48) { 

					// For a Tier_Copy tier only initMode 8 and 9 are told apart. Any other value
					// shows the copy-last picture.
					switch (initMode) {
					case 8:		
						tierInitBox = new JComboBox(tierInitModStr);
						showCopyLastPic();
						break;
					case 9:		
						tierInitBox = new JComboBox(tierInitModStr);
						showCopyFirstPic();
						break;
					default:
						tierInitBox = new JComboBox(tierInitModStr);
						showCopyLastPic();
						break;
					}
				} else {	
					tierInitBox = new JComboBox(tierInitModStr);
					tierInitBox.setSelectedIndex(0);
					showNoPic();
					outLog("Unexpected tierMode", false);
				}
				// In modify mode the initial map is shown for reference only and is always
				// disabled.
				tierInitBox.setToolTipText("Initial Map cannot be changed after a tier has been created.");
				tierInitLab.setEnabled(false);
				tierInitBox.setEnabled(false);
				
			}
			// lTierType 0 disables the initial map in both create and modify mode.
			if (lTierType == 0) {
				tierInitLab.setEnabled(false);
				tierInitBox.setEnabled(false);
			}
			grid.gridy = 1;
			selWrapPanel.add(tierInitLab, grid);
			tierInitLab.setLabelFor(tierInitBox);
			
			if (licApplication == 2) { 
				tierInitBox.setToolTipText("Initial Map cannot be changed with this " + licDescription);
				tierInitBox.setEnabled(false);
			}
			selWrapPanel.add(tierInitBox, grid);
			
			picTitlePanel = new JPanel(new GridLayout(0,1,0,0));
			
			picTitleLab = new JLabel("Mode + Initial Map layout:", SwingConstants.CENTER);
			
			picTitlePanel.add(picTitleLab);
			picTitlePanel.add(picDescLab);
			picWrapPanel.add(picTitlePanel);
			
			picPanel = new JPanel(new GridLayout(0,1,0,0));
			
			picPanel.add(initModePic);
			picPanel.add(initModeKey);
			picWrapPanel.add(picPanel);
			
			hintPanel.add(hintLab1);
			hintPanel.add(hintLab2);
			hintPanel.add(hintLab3);
			picWrapPanel.add(hintPanel);
			
			promoteRateLab = new JLabel("Promote Rate: ", SwingConstants.RIGHT);
			promoteRateBox = new JComboBox(promRateStr);
			
			grid.gridy = 2;
			selWrapPanel.add(promoteRateLab, grid);
			promoteRateLab.setLabelFor(promoteRateBox);
			selWrapPanel.add(promoteRateBox, grid);
			
			policyLab = new JLabel("Promote Policy: ", SwingConstants.RIGHT);
			policyBox = new JComboBox(policyStr);
			
			grid.gridy = 3;
			selWrapPanel.add(policyLab, grid);
			policyLab.setLabelFor(policyBox);
			selWrapPanel.add(policyBox, grid);
			
			if (licApplication == 2) { 
				promoteRateLab.setEnabled(false);
				promoteRateBox.setToolTipText("Promote Rate cannot be changed with this " + licDescription);
				promoteRateBox.setEnabled(false);
				policyLab.setEnabled(false);
				policyBox.setToolTipText("Promote Policy cannot be changed with this " + licDescription);
				policyBox.setEnabled(false);
			}
			
			pageSizeLab = new JLabel("Page Size: ", SwingConstants.RIGHT);
			
			// Licenses 1, 3, 4 and 5 may choose a page size only when creating. When modifying,
			// the current size is shown as the only entry. The modify branch near 632 disables the
			// box whatever list it received.
			switch (licApplication) {
			case 1:
			case 3:
			case 4:	  
			case 5:
				if (opType == 0) {
					if (licApplication == 1) {
						outLog("AdvDialog licApplication Enterprise/Server", false);
					} else {
						outLog("AdvDialog licApplication Workstation", false);
					}
					pageSizeBox = new JComboBox(entPageSizeStr);
				} else {
					String[] tmpPage = {pagesizeToK(pageSize) + ""};
					pageSizeLab.setEnabled(false);
					pageSizeBox = new JComboBox(tmpPage);
					pageSizeBox.setToolTipText("Page Size cannot be changed after a tier has been created.");
					pageSizeBox.setEnabled(false);
				}
				break;
			case 2: 
				outLog("AdvDialog licApplication Client", false);
				pageSizeLab.setEnabled(false);
				pageSizeBox = new JComboBox(clientPageSizeStr);
				pageSizeBox.setToolTipText("Page Size cannot be changed with this " + licDescription);
				pageSizeBox.setEnabled(false);
				break;
			case 127:    
				outLog("AdvDialog licApplication All Features", false);
				pageSizeBox = new JComboBox(entPageSizeStr);
				break;
			default:
				pageSizeBox = new JComboBox(entPageSizeStr);
				outLog("AdvDialog Unknown licApplication from license file", false);
				break;
			}
			
			if (opType == 0) {
				outLog("Create tdisk", true);
				
				outLog("AdvDialog CREATETIER start --pagesize", false);
				pageSize = doPageSize(null);
				
				// Every licApplication value reaches the same block, so the default selections
				// here do not depend on the license type.
				switch (licApplication) {
				case 1:
				case 3:
				case 4:	 
				case 5:
				case 2: 
				case 127:   
				default:
					// pageSize is in bytes and is mapped to a position in entPageSizeStr. For
					// example, 0x80000 = 524288 bytes selects "512K" at index 3. -1 falls back to
					// 4M. Any other size selects Custom, with previousEntry holding the size in K;
					// 0x10000 gives "64K".
					switch (pageSize) {
					case -1:
						initPageSizeSel = "4M";
						initPageSelIndex = 0;
						break;
					case 0x400000:
						initPageSizeSel = "4M";
						initPageSelIndex = 0;
						break;
					case 0x200000:
						initPageSizeSel = "2M";
						initPageSelIndex = 1;
						break;
					case 0x100000:
						initPageSizeSel = "1M";
						initPageSelIndex = 2;
						break;
					case 0x80000:
						initPageSizeSel = "512K";
						initPageSelIndex = 3;
						break;
					case 0x40000:
						initPageSizeSel = "256K";
						initPageSelIndex = 4;
						break;
					case 0x20000:
						initPageSizeSel = "128K";
						initPageSelIndex = 5;
						break;
					default:
						previousEntry =  Integer.toString(pageSize / 1024) + "K";
						initPageSizeSel = "Custom";
						initPageSelIndex = 6;
						break;
					}
					// For the multi-drive create list tierModeCreStr, index 1 is Tier_Rsvd, so
					// that becomes the default. The single-drive list has only index 0.
					if (licApplication == 2) {
						tierModeBox.setSelectedIndex(0);
					} else {
						if (opType == 0 && (cntFastSel == 0 || cntSlowSel == 0 || cntSelected == 1)) {
							tierModeBox.setSelectedIndex(0);
						} else {	
							tierModeBox.setSelectedIndex(1);
						}
					}
					pageSizeBox.setSelectedIndex(initPageSelIndex);
					
					outTmp = "AdvDialog CREATETIER initPageSizeSel = " + initPageSizeSel;
					outLog(outTmp, false);
										
					// licVendor 2 defaults to Normal promotion; every other vendor defaults to
					// Aggressive.
					if (licVendor == 2) { 
						promoteRateBox.setSelectedIndex(1);
					} else {
						promoteRateBox.setSelectedIndex(0);
					}
					break;
				}    

			} else {	
				outTmp = "Save policy = " + policy + " promoteRate = " + promoteRate + " promoteOnOff = " + promoteOnOff; 
				outLog(outTmp, false);
		
				// This is a snapshot of the tier's settings taken before any combo box can change
				// them. The save fields keep these opening values.
				savePolicy = policy;
				savePromoteRate = promoteRate;
				savePromoteOnOff = promoteOnOff;
				saveDriveType = driveType;
				saveInitMode = initMode;
				saveTierMode = tierMode;

				outTmp = "tierMode = " + tierMode + " initMode = " + initMode;
				outLog(outTmp, false);
				// Only initMode values 6 to 9 select from tierInitResStr (see the switch near
				// 315), so this range is treated as the Reserve_ maps. Every other value takes the
				// first branch.
				if (initMode < 6 || initMode > 9 ) {
					outLog("initMode == " + initMode + " not RESERVE_ ", false);
					if (tierMode == 15) { 
						if (osType == 0) {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(1);
							} else {
								tierModeBox.setSelectedIndex(3);
							}
						} else {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(1);
							} else {
								tierModeBox.setSelectedIndex(2);
							}
						}
						tierInitBox = new JComboBox(tierInitModStr);
					} else if (tierMode == 32)  {
						tierModeBox.setSelectedIndex(0);
					} else if (tierMode == 48) { 
						tierModeBox.setSelectedIndex(0);
					} else {
						outLog("##### Unexpected tierMode", false);
						tierModeBox.setSelectedIndex(0);
					}
				} else {	
					
					if (tierMode == 15) {
						outLog("initMode == RESERVE_ tierMode single so Single", false);
						if (osType == 0) {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(1);
							} else {
								tierModeBox.setSelectedIndex(3);
							}
						} else {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(1);
							} else {
								tierModeBox.setSelectedIndex(2);
							}
						}
					} else if (tierMode == 32) {
						outLog("initMode == RESERVE_ so Tier_Rsvd", false);
						if (osType == 0) {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(0);
							} else {
								tierModeBox.setSelectedIndex(1);
							}
						} else {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(0);
							} else {
								tierModeBox.setSelectedIndex(1);
							}
						}
					} else {
						
						outLog("###### initMode == RESERVE_ so Tier_Copy more to do", false);
						tierModeBox.setSelectedIndex(0);
					}
					tierInitBox = new JComboBox(tierInitModStr);
				}
				tierInitBox.setToolTipText("Initial Map cannot be changed after a tier has been created.");
				tierInitLab.setEnabled(false);
				tierInitBox.setEnabled(false);
				// When promoteOnOff is 0, "Off" (index 3) wins whatever promoteRate holds.
				// Otherwise the rate is bucketed: 1 or less is Aggressive, 2 to 10 is Normal, and
				// above 10 is Slow. For example, a rate of 5 selects index 1.
				if (promoteOnOff == 0) {
					promoteRateBox.setSelectedIndex(3);
				} else {
					if (promoteRate <= 1) {
						promoteRateBox.setSelectedIndex(0);
					} else if (promoteRate > 1 && promoteRate <= 10) {
						promoteRateBox.setSelectedIndex(1);
					} else {
						promoteRateBox.setSelectedIndex(2);
					}
				}
				// policy is used directly as an index into policyStr. It must be 0 to 3, or
				// setSelectedIndex throws IllegalArgumentException.
				policyBox.setSelectedIndex(policy);
				
				outTmp = "AdvDialog MODIFYTIER no pagesize license app";
				outLog(outTmp, false);
				pageSizeBox.setToolTipText("Page Size cannot be changed after a tier has been created.");
				pageSizeLab.setEnabled(false);
				pageSizeBox.setEnabled(false);
				
						
			}
				
			grid.gridy = 4;
			selWrapPanel.add(pageSizeLab, grid);
			pageSizeLab.setLabelFor(pageSizeBox);
			
			selWrapPanel.add(pageSizeBox, grid);
				
			if (lTierType == 3) {
				
				if (licVendor != 2) { 
					outLog("AdvancedDialog MULTITIER called", false);
				} else {
					outLog("AdvancedDialog Toshiba MULTITIER called", false);	
				}
			} else {
				
				switch (lTierType) {
				case 0:   
					outLog("AdvancedDialog M,B,TWO MORPH", false);
					break;
				case 1:    
					outLog("AdvancedDialog M,B,TWO BOOTABLE", false);
					break;
				case 2:    
					outLog("AdvancedDialog M,B,TWO TWODRTIER", false);
					break;
				default:
					break;
				}
			}

			driveTypeLab = new JLabel("Drive Type: ", SwingConstants.RIGHT);
						
			// Entry 0 of the list reflects whether every selected drive is an HDD. driveType
			// values 0 to 2 map straight to indices 0 to 2, and anything else selects 0.
			if (opType == 0) {
				if (tierAllHdds) {
					driveTypeBox = new JComboBox(driveTypeStrHdd);
					outLog("All HDDs in the tier", false);
				} else {
					driveTypeBox = new JComboBox(driveTypeStrSsd);
					outLog("Tier has at least one SSD", false);
				}
				driveType = doDriveType("","");
				switch (driveType) {
				case 0:             
					initDriveTypeSelIndex = 0;
					break;
				case 1:             
					initDriveTypeSelIndex = 1;
					break;
				case 2:             
					initDriveTypeSelIndex = 2;
					break;
				default:
					initDriveTypeSelIndex = 0;
					outTmp = "Unknown driveType " + driveType + " force to default";
					outLog(outTmp, false);
					break;
				}
				driveTypeBox.setSelectedIndex(initDriveTypeSelIndex);
				
				longInitDriveTypeSel = (String) driveTypeBox.getSelectedItem();
				
				// Both Autodetect entries fall through to the "PDD" tag.
				if (longInitDriveTypeSel.equals("Virtual SSD")) {
					initDriveTypeSel = "SSD";
				} else if (longInitDriveTypeSel.equals("Virtual HDD")) {
					initDriveTypeSel = "HDD"; 
				} else {
					initDriveTypeSel = "PDD";
				}	
				outTmp = "AdvDialog CREATETIER longInitDriveTypeSel = " + longInitDriveTypeSel + " initDriveTypeSel = " + initDriveTypeSel;
				outLog(outTmp, false);
			} else {	
				int modDriveTypeSel;
				// The mapping is reversed because modDriveTypeStr lists SSD first: driveType 0
				// selects index 1 ("Virtual HDD") and driveType 1 selects index 0 ("Virtual SSD").
				// Any other value is coerced to 0, so the tier is shown as HDD.
				switch (driveType) {
				case 0:     
					modDriveTypeSel = 1;
					break;
				case 1:     
					modDriveTypeSel = 0;
					break;
				default:
					driveType = 0;
					modDriveTypeSel = 1;
					outTmp = "modify constructor unrecognized tier set to HDD driveType = " + driveType;
					break;
				}
				driveTypeBox = new JComboBox(modDriveTypeStr);
				driveTypeBox.setSelectedIndex(modDriveTypeSel);
				
				outTmp = "AdvDialog MODIFYTIER modDriveTypeSel = " + modDriveTypeSel + " driveType is " + driveType;
				outLog(outTmp, false);
			}	
			grid.gridy = 5;
			selWrapPanel.add(driveTypeLab, grid);
			driveTypeLab.setLabelFor(driveTypeBox);
			selWrapPanel.add(driveTypeBox, grid);
			
			cacheHelpIcon = new JLabel("", SwingConstants.RIGHT);
			cacheLab = new JLabel("", SwingConstants.RIGHT);
			
			// Cache choices scale with licCacheGb: 8 or more, then 4 or more, then 2 or more,
			// otherwise disabled. For example, licCacheGb 5 gets the 4G list. A cache is offered
			// only when tdiskCount is 0, meaning the first tier.
			if (opType == 0) {
				cacheLabString = fuzeDriveCache + ": ";	
				if (licCacheGb >= 8 ) {
					cacheBox = new JComboBox(createCache8GLicStr);
				} else if (licCacheGb >= 4 ) {
					cacheBox = new JComboBox(createCache4GLicStr);
				} else if (licCacheGb >= 2 ) {
					cacheBox = new JComboBox(createCache2GLicStr);
				} else {
					cacheBox = new JComboBox(createCacheNoLicStr);
					cacheBox.setToolTipText("Cache is not supported with this " + licDescription);
					cacheLab.setEnabled(false);
					cacheBox.setEnabled(false);
				}
				cacheBox.setSelectedIndex(0);
				outTmp = "cacheBox CREATETIER tdiskCount " + tdiskCount;
				outLog(outTmp, false);
				if (tdiskCount != 0) { 
					cacheLab.setEnabled(false);
					cacheBox.setSelectedIndex(0);
					cacheBox.setEnabled(false);
				}
				// licProductLvl is a short, so 0xFF here compares against 255.
				if (licProductLvl == 0x00 || licProductLvl == 0xFF) { 
					cacheLab.setEnabled(false);
					cacheBox.setSelectedIndex(0);
					cacheBox.setEnabled(false);
				}
			} else {
				
				// A cacheSize of -1 means no cache exists, so create options are offered. Any
				// other value offers deletion with index 1 preselected. A cacheSize of 0 gives the
				// label "Delete Cache: " with no size.
				if (cacheSize == -1) {
					cacheLabString = fuzeDriveCache + ": ";	
					if (tDisk == 0) {
						if (licCacheGb >= 8 ) {
							cacheBox = new JComboBox(createCache8GLicStr);
						} else if (licCacheGb >= 4 ) {
							cacheBox = new JComboBox(createCache4GLicStr);
						} else if (licCacheGb >= 2 ) {
							cacheBox = new JComboBox(createCache2GLicStr);
						} else {
							cacheBox = new JComboBox(createCacheNoLicStr);
							cacheBox.setToolTipText("Cache is not supported with this " + licDescription);
							cacheLab.setEnabled(false);
							cacheBox.setEnabled(false);
						}
						cacheBox.setSelectedIndex(0);
					} else {
						cacheBox = new JComboBox(createCacheNoLicStr);
						cacheBox.setSelectedIndex(0);
						cacheBox.setToolTipText("Cache only supported for first " + fuzeDriveName + "!");
						cacheLab.setEnabled(false);
						cacheBox.setEnabled(false);
					}
				} else {
					if (tDisk == 0) {
						cacheBox = new JComboBox(deleteCacheStr);
						if (cacheSize > 0) {
							cacheLabString = "Delete " + cacheSize + "G Cache: ";
						} else {
							cacheLabString = "Delete Cache: ";
						}
						cacheBox.setSelectedIndex(1);			
					} else {
						cacheLabString = fuzeDriveCache + ": ";	
						cacheBox = new JComboBox(createCacheNoLicStr);
						cacheBox.setSelectedIndex(0);
						cacheBox.setToolTipText("Cache only supported for first " + fuzeDriveName + "!");
						cacheLab.setEnabled(false);
						cacheBox.setEnabled(false);
					}
								
				}
			    outTmp = "cacheBox MODIFYTIER tDiskNum " + tDisk;
				outLog(outTmp, false);
				if (tDisk != 0) { 
					cacheLab.setEnabled(false);
					
					cacheBox.setSelectedIndex(0);
					cacheBox.setToolTipText("Cache only supported for first " + fuzeDriveName + "!");
					cacheBox.setEnabled(false);
				}
				// In modify mode the product-level check disables the box only when no cache
				// exists, so an existing cache can still be deleted.
				if (licProductLvl == 0x00 || licProductLvl == 0xFF) { 
					if (cacheSize == -1) {
						cacheLab.setEnabled(false);
						cacheBox.setSelectedIndex(0);
						cacheBox.setEnabled(false);
					}
				}
			}
			cacheLabelPanel = Box.createHorizontalBox();
			// The help icon and tooltips are added only while the cache label is enabled. If the
			// icon cannot be loaded, the label text is set without the leading space.
			if (cacheLab.isEnabled() == true) {
				try {
					cacheHelpIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/help-mini.png")));
					cacheLab.setText(" " + cacheLabString);
				} catch (Exception iconError) {
					outLog("Unable to find picture file resources/help-mini.png", false);
					cacheLab.setText(cacheLabString);
				}
				cacheLabelPanel.add(cacheHelpIcon);
				cacheLabelPanel.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
				cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
			} else {
				cacheLab.setText(cacheLabString);
			}
			grid.gridy = 6;
			cacheLabelPanel.add(cacheLab);
			selWrapPanel.add(cacheLabelPanel, grid);
			selWrapPanel.add(cacheBox, grid); 
			
				
			outTmp = "lTierType == " + lTierType;
			outLog(outTmp, false);
			// The pooling column is added only for lTierType 3 and licVendor other than 2.
			if (lTierType == 3 && licVendor != 2) { 
				vdiskFastLab = new JLabel("Fast Tier Pooling: ", SwingConstants.RIGHT);
				if (opType == 0) {
					
				    outLog("opType == CREATETIER", false);
				    switch(cntFastSel) {
				    case 0:
				    	String[] tmpFast = {"No Fast Tier"};
						vdiskFastBox = new JComboBox(tmpFast);
						vdiskFastLab.setEnabled(false);
						vdiskFastBox.setEnabled(false);
						break;
				    case 1:			    	
				    	vdiskFastBox = new JComboBox(vdiskTypeSingleStr);
						vdiskFastLab.setEnabled(false);
						vdiskFastBox.setEnabled(false);
						if (licVendor == 3 || licVendor == 6) { 
							vdiskFastBox.setToolTipText("Striping is not supported with this " + licDescription);
						}
						break;
				    default:
				    	if (licVendor == 3 || licVendor == 6) { 
				    		vdiskFastBox = new JComboBox(vdiskTypeStrAmd);
				    		vdiskFastBox.setToolTipText("Striping is not supported with this " + licDescription);
				    		vdiskFastLab.setEnabled(false);
							vdiskFastBox.setEnabled(false);
				    	} else {
				    		vdiskFastBox = new JComboBox(vdiskTypeStr);
				    	}		    	
					}
				} else {	
					String[] tmpFast = new String[1];
					int vdiskConfig = doVdiskConfig(convertTierName);
					outTmp = "vdiskConfig == 0x" + Integer.toHexString(vdiskConfig);
					outLog(outTmp, false);
					if (vdiskConfig == -1) {
						tmpFast[0] = "";
					} else {
						// fast tier pooling is kept in the low 16 bits
						int vFastConfig = vdiskConfig & 0xFFFF; 
						outTmp = "vdiskFastConfig == 0x" + Integer.toHexString(vFastConfig);	
						outLog(outTmp, false);
	
						switch (vFastConfig) {
						case 0x0f:	 
							tmpFast[0] = "Single";
							break;
						case 0x1f:	 
							tmpFast[0] = "Linear";
							break;
						case 0x00:  
							tmpFast[0] = "Stripe";
							break;
						case 0x01:	
							tmpFast[0] = "Mirror";
							break;
						case 0xff:	 
						default:
							tmpFast[0] = "";
							break;
						}
					}
					outLog("opType == MODIFYTIER", false);
					vdiskFastBox = new JComboBox(tmpFast);
					vdiskFastLab.setEnabled(false);
					vdiskFastBox.setEnabled(false);
					vdiskFastBox.setSelectedIndex(0);
					if (licVendor == 3 || licVendor == 6) { 
						vdiskFastBox.setToolTipText("Striping is not supported with this " + licDescription);
					}
				}
				
				// The pooling controls form a second column group at gridx 3 and 4, with a
				// 10-pixel spacer at gridx 2. They share rows 0 and 1 with the mode and initial
				// map rows.
				grid.gridx = 2;
				dPanelSpacer = new Dimension(10,0);
				selWrapPanel.add(Box.createRigidArea(dPanelSpacer), grid);
				
				grid.gridx = 3;
				grid.gridy = 0;
				selWrapPanel.add(vdiskFastLab, grid);
				vdiskFastLab.setLabelFor(vdiskFastBox);
				grid.gridx = 4;
				selWrapPanel.add(vdiskFastBox, grid);
								
				vdiskSlowLab = new JLabel("Slow Tier Pooling: ", SwingConstants.RIGHT);
				if (opType == 0) {
					
				    outLog("opType == CREATETIER", false);
				    switch(cntSlowSel) {
				    case 0:
				    	String[] tmpSlow = {"No Slow Tier"};
						vdiskSlowBox = new JComboBox(tmpSlow);
						vdiskSlowLab.setEnabled(false);
						vdiskSlowBox.setEnabled(false);
						break;
				    case 1:			    	
				    	vdiskSlowBox = new JComboBox(vdiskTypeSingleStr);
						vdiskSlowLab.setEnabled(false);
						vdiskSlowBox.setEnabled(false);
						if (licVendor == 3 || licVendor == 6) { 
							vdiskSlowBox.setToolTipText("Striping is not supported with this " + licDescription);
						}
						break;
				    default:
				    	if (licVendor == 3 || licVendor == 6) { 
				    		vdiskSlowBox = new JComboBox(vdiskTypeStrAmd);
				    		vdiskSlowBox.setToolTipText("Striping is not supported with this " + licDescription);
				    		vdiskSlowLab.setEnabled(false);
							vdiskSlowBox.setEnabled(false);
				    	} else {
				    		vdiskSlowBox = new JComboBox(vdiskTypeStr);
				    	}		    	
					}
				} else {	
					String[] tmpSlow = new String[1];
					int vdiskConfig = doVdiskConfig(convertTierName);
					outTmp = "vdiskConfig == 0x" + Integer.toHexString(vdiskConfig);
					outLog(outTmp, false);
					if (vdiskConfig == -1) {
						tmpSlow[0] = "";
					} else {
						// slow tier pooling is kept in the high 16 bits
						int vSlowConfig = vdiskConfig >> 16; 
						outTmp = "vdiskSlowConfig == 0x" + Integer.toHexString(vSlowConfig);	
						outLog(outTmp, false);

						switch (vSlowConfig) {
						case 0x0f:	 
							tmpSlow[0] = "Single";
							break;
						case 0x1f:	 
							tmpSlow[0] = "Linear";
							break;
						case 0x00:  
							tmpSlow[0] = "Stripe";
							break;
						case 0x01:	
							tmpSlow[0] = "Mirror";
							break;
						case 0xff:	 
						default:
							tmpSlow[0] = "";
							break;
						}
					}
					outLog("opType == MODIFYTIER", false);
					vdiskSlowBox = new JComboBox(tmpSlow);
					vdiskSlowLab.setEnabled(false);
					vdiskSlowBox.setEnabled(false);
					vdiskSlowBox.setSelectedIndex(0);
					if (licVendor == 3 || licVendor == 6) { 
						vdiskSlowBox.setToolTipText("Striping is not supported with this " + licDescription);
					}
				}
				
				grid.gridx = 3;
				grid.gridy = 1;
				selWrapPanel.add(vdiskSlowLab, grid);
				vdiskSlowLab.setLabelFor(vdiskSlowBox);
				grid.gridx = 4;
				selWrapPanel.add(vdiskSlowBox, grid);
				
				// Only the fast pooling box is given the policy box's preferred size.
				Dimension fastDim = policyBox.getPreferredSize();
				vdiskFastBox.setPreferredSize(fastDim);

			}
			
			picWrapPanel.setBorder(UIManager.getBorder("TitledBorder.border"));

			trailerPanel = new JPanel(new GridLayout(1,2,15,0));

			if (opType == 0) {
				createModButton = new JButton("Create Tier");
			} else {
				createModButton = new JButton("Modify Tier");
			}
			cancelButton = new JButton("Cancel");
            trailerPanel.add(cancelButton);
			trailerPanel.add(createModButton);
			
			trailerPanel.getPreferredSize();
			
			// Both buttons share this Dimension object, with a minimum height of 21, so Cancel
			// always matches the Create/Modify button.
			Dimension prefSize = createModButton.getPreferredSize();
			if (prefSize.height < 21) {
				prefSize.height = 21;
			}
			createModButton.setPreferredSize(prefSize);
			createModButton.addActionListener(this);
			cancelButton.setPreferredSize(prefSize);
			cancelButton.addActionListener(this);
			
			myPanel.add(selWrapPanel);
			myPanel.add(Box.createRigidArea(new Dimension(0,10)));
			myPanel.add(picWrapPanel);
			myPanel.add(Box.createRigidArea(new Dimension(0,10)));
			myPanel.add(trailerPanel);
			myPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			// Listeners are attached only after every initial setSelectedIndex call above.
			// Registering them earlier would make those programmatic selections fire
			// actionPerformed and itemStateChanged while the dialog is still half built.
			tierInitBox.addActionListener(this);

			pageSizeBox.addItemListener(this);
			tierModeBox.addItemListener(this);
							
			setMinimumSize(new Dimension(550,390));
			// Closing the window does nothing by itself and is routed to onCancel, so the close
			// button takes the same path as Cancel.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					AdvancedDialog.this.onCancel();
				}
			});
			
			myPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			// pack runs before setLocationRelativeTo so centering uses the final size. For a modal
			// dialog, setVisible does not return until the dialog closes.
			pack();
			setLocationRelativeTo(parent);
			setVisible(true);
		}

		
	}
}

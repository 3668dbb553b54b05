package garrevik;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Holds the tier create and modify settings that AdvancedDialog fills in, and whether the last
 * dialog was cancelled.
 */
public class ConfigPanel extends JPanel implements ActionListener
{
	private final JFrame mainWindow;

	/**
	 * Set by onCancel so the caller can tell a cancelled dialog from an accepted one.
	 */
	private boolean rejectOp = false;

	private boolean pageSizeOk     = false;

	/**
	 * Custom page size text. It is used in place of a "Custom" choice and in the 64K error
	 * message.
	 */
	private String pageSizeK = "";

	private String defaultPath = "";
	
	private String fuzeDriveUnfuze   = "unfuze";
	private String fuzeDriveCache    = "DRAM cache";
	private String quadanoProductName = "FuzeDrive";	

	private int  promoteRate = 1;         // case 1 "Aggressive"
	private byte promoteOnOff = 1;        // case 0 OFF
	private byte policy = 0;
	private int  driveType = 0;

	private int saveDriveType;
	private int saveInitMode;
	private int saveTierMode;  

	private int  initMode  = 0;   // fast first full tier
	private int  tierMode  = 0;

	private String initPageSizeSel    = "";
	private String pageSizeSel        = "";
	private String initDriveTypeSel         = "";
	private String longDriveTypeSel         = "";
	private String driveTypeSel             = "";
	private String vdiskSlowStr       = "";
	private String vdiskFastStr       = "";
	private String cacheSizeSel       = "";
	
	private byte  licVendor;


	/**
	 * Modal settings dialog that writes its choices straight into the enclosing ConfigPanel
	 * fields, so those fields hold the result after it closes.
	 */
	class AdvancedDialog extends JDialog implements ActionListener, ItemListener 
	{
		private JComboBox promoteRateBox;
		private JComboBox tierModeBox;
		private JComboBox tierInitBox;
		private JComboBox policyBox;
		private JComboBox pageSizeBox;
		private JComboBox driveTypeBox;
		private JComboBox cacheBox;
		private JComboBox vdiskSlowBox;
		private JComboBox vdiskFastBox;

		private JButton createModButton = null;
		private JButton cancelButton = null;
		private JLabel picDescLab;
		private JLabel initModePic;
		private JLabel hintLab1;
		private JLabel hintLab2;
		private JLabel hintLab3;

		private int lTierType;
		private int opType ;
		private boolean modeIsFull = false;  // fast first or last

		private boolean modeIsCopy = false;  // copy tiering
		
		private void showSinglePic()
		{
			picDescLab.setText("Single Mode");
			hintLab1.setText(" * No read/write acceleration (except optional " + fuzeDriveCache + " read acceleration)");
			hintLab2.setText(" * Can later convert to tiered mode by adding a fast tier");
			hintLab3.setText(" * Can later " + fuzeDriveUnfuze + " and remove " + quadanoProductName + " software, if never tiered");
			// If loading the picture throws, it is logged and the label text cleared. The
			// description and hints set above stay shown.
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/SingleSlow.png")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/SingleSlow.png", false);
				initModePic.setText("");
			}
			return;
		}
		private void showCopyLastPic()
		{
			picDescLab.setText("Fast Last Copy Tier");
			hintLab1.setText(" * Only uses capacity of slow tier, but data copied to both tiers so it is safe if fast tier fails");
			hintLab2.setText(" * Full read acceleration, but no write acceleration");
			hintLab3.setText(" * Can later " + fuzeDriveUnfuze + " and remove " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/CopyLast.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/CopyLast.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		private void showCopyFirstPic()
		{
			picDescLab.setText("Fast First Copy Tier");
			hintLab1.setText(" * Only uses capacity of slow tier, but data copied to both tiers so it is safe if fast tier fails");
			hintLab2.setText(" * Full read acceleration, but no write acceleration");
			hintLab3.setText(" * Can later " + fuzeDriveUnfuze + " and remove " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/CopyFirst.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/CopyFirst.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		
		private void showFastFirstPic()
		{
			picDescLab.setText("Fast First Full Tier");
			hintLab1.setText(" * Initially, data tends to be copied to FAST tier (pre-promoted)");
			hintLab2.setText(" * Uses full capacity of both tiers");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/FastFirst.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/FastFirst.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		private void showFastLastPic()
		{
			picDescLab.setText("Fast Last Full Tier");
			hintLab1.setText(" * Initially, data tends to be copied to SLOW tier (unpromoted)");
			hintLab2.setText(" * Uses full capacity of both tiers");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/FastLast.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/FastLast.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		private void showFastSplitPic()
		{
			picDescLab.setText("Fast Split Full Tier");
			hintLab1.setText(" * Initially, first 20% of data capacity is copied to FAST tier (pre-promoted)");
			hintLab2.setText(" * Uses full capacity of both tiers");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/FastSplit.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/FastSplit.gif", false);
				initModePic.setText("");
			}
			return;
		}

		private void showReserveFirstPic()
		{
			picDescLab.setText("Fast First Reserve");
			hintLab1.setText(" * Initially, data tends to be copied to FAST tier (pre-promoted)");
			hintLab2.setText(" * Only uses capacity of slow tier, but easier to convert to single");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/ReserveFirst.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/ReserveFirst.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		private void showReserveLastPic()
		{
			picDescLab.setText("Fast Last Reserve");
			hintLab1.setText(" * Initially, data tends to be copied to SLOW tier (unpromoted)");
			hintLab2.setText(" * Only uses capacity of slow tier, but easier to convert to single");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/ReserveLast.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/ReserveLast.gif", false);
				initModePic.setText("");
			}
			return;
		}

		/**
		 * Same as showReserveFirstPic except the third hint says the software can later be
		 * removed.
		 */
		private void showReserveNewFirstPic()
		{
			picDescLab.setText("Fast First Reserve");
			hintLab1.setText(" * Initially, data tends to be copied to FAST tier (pre-promoted)");
			hintLab2.setText(" * Only uses capacity of slow tier, but easier to convert to single");
			hintLab3.setText(" * Can later " + fuzeDriveUnfuze + " and remove " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/ReserveFirst.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/ReserveFirst.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		private void showReserveNewLastPic()
		{
			picDescLab.setText("Fast Last Reserve");
			hintLab1.setText(" * Initially, data tends to be copied to SLOW tier (unpromoted)");
			hintLab2.setText(" * Only uses capacity of slow tier, but easier to convert to single");
			hintLab3.setText(" * Can NOT later " + fuzeDriveUnfuze + " and access data without " + quadanoProductName + " software");
			try
			{
				initModePic.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/ReserveLast.gif")));
			}
			catch(Exception exStr)
			{
				outLog("Unable to find picture file resources/ReserveLast.gif", false);
				initModePic.setText("");
			}
			return;
		}
		
		/**
		 * Clears the description, hints and label text for an init choice that has no picture.
		 */
		private void showNoPic()
		{
			picDescLab.setText("");
			initModePic.setText("");
			hintLab1.setText("");
			hintLab2.setText("");
			hintLab3.setText("");
			return;
		}

		/**
		 * Sets the dialog's window icon. It tries eConfig.png inside oem.rsc next to defaultPath,
		 * then falls back to the bundled resource. Every error is logged, never thrown.
		 */
		private void setupIcon() 
		{
			try 
			{
				BufferedImage img = null;

				if( defaultPath != null)
				{
					// Drops the last four characters of defaultPath before adding the lib folder,
					// so a 20-character path keeps its first 16. A path shorter than four
					// characters throws, and the catch below logs it.
					ZipFile zf = new ZipFile( (defaultPath.substring(0, defaultPath.length()-4) + "ECmd\\EApps\\lib\\") + "oem.rsc");
					img = ImageIO.read(zf.getInputStream(zf.getEntry("eConfig.png")));
					if(img != null)
						setIconImage(img);
				}
				else
					outLog("defaultPath is null", false);

				if( img != null && defaultPath != null )
				{
					outLog("oemIcon is null", false);
				}
				else
				{
					// fall back to the bundled icon
					URL iconURL = ClassLoader.getSystemResource("resources/eConfig.png");
					ImageIcon icon = new ImageIcon(iconURL);
					Image iconImg = icon.getImage();
					if(iconImg != null)
						setIconImage(iconImg);
					else
						outLog("Icon is null", false);
				} 
			} 
			catch (Exception e) 
			{
				outLog("setupIcon Error occurred: " + e.getMessage(), false);
			}
		}	

		/**
		 * Marks the operation as rejected and hides the dialog. Used both by the Cancel button and
		 * by the page size refusal.
		 */
		public void onCancel()
		{
			outLog("onCancel rejectOp set to true", false);
			rejectOp = true;
			setVisible(false);
		}

		// Advanced dialog action
		public void actionPerformed(ActionEvent e) 
		{
			if (cancelButton == e.getSource()) 
			{
				outLog("!!!!! AdvancedDialog Cancel pressed", false);
				onCancel();
				return;
			}

			if ( tierInitBox == e.getSource() )
			{
				// The preview picture changes only while creating. In modify mode, changing the
				// init box shows nothing new.
				if( opType == 0 )    // create
				{
					String tierModeSel  = (String) tierModeBox.getSelectedItem();
					String tierInitSel = (String) tierInitBox.getSelectedItem();
					String initStr = "tierModeSel = " + tierModeSel + " \n" + "tierInitSel = " + tierInitSel;
					outLog(initStr, false);
					
					if( "Single".equals(tierModeSel) )
					{
						showSinglePic();
					}
					else if( "Tier_Copy".equals(tierModeSel) )
					{
						if( "Reserve_First".equals(tierInitSel) )
							showCopyFirstPic();
						else if( "Reserve_Last".equals(tierInitSel) )
							showCopyLastPic();
						else if( "Copy_Last".equals(tierInitSel) )
							showCopyLastPic();
						else if( "Copy_First".equals(tierInitSel) )
							showCopyFirstPic();
						else if( "Copy_Tier".equals(tierInitSel) )
							showCopyLastPic();
						else if( "Reserve_Last".equals(tierInitSel) )
							showCopyLastPic();
						else if( "Reserve_Adv_First".equals(tierInitSel) )
							showCopyFirstPic();
						else if( "Reserve_Adv_Last".equals(tierInitSel) )
							showCopyLastPic();
						else
							showNoPic();
					}
					else
					{
						// Full, reserve and any unknown tier mode share this mapping from the init
						// name to a picture.
						if( "Fast_First".equals(tierInitSel) )
							showFastFirstPic();
						else if( "Fast_Last".equals(tierInitSel) )
							showFastLastPic();
						else if( "Fast_Split".equals(tierInitSel) )
							showFastSplitPic();
						else if( "Reserve_First".equals(tierInitSel) )
							showReserveFirstPic();
						else if( "Reserve_Last".equals(tierInitSel) )
							showReserveLastPic();
						else if( "Reserve_Adv_First".equals(tierInitSel) )
							showReserveFirstPic();
						else if( "Reserve_Adv_Last".equals(tierInitSel) )
							showReserveLastPic();
						else if( "Reserve_Last".equals(tierInitSel) )
							showReserveLastPic();
						else
							showNoPic();
					}
				}
			}
			else if (createModButton == e.getSource()) 
			{
				outLog("!!!!! AdvancedDialog createMod pressed", false);
				// A create with a page size that is not a multiple of 64K is refused here, before
				// any field is written, and ends as a cancel. Modify skips this check.
				if( opType == 0 && (pageSizeOk == false) )
				{  // just create
					outLog("AdvancedDialog !pageSizeOk no tier change", false);
					String pszMsg =  "Page Size " + pageSizeK + " not a multiple of 64K. Tier not created";
					JOptionPane.showMessageDialog(mainWindow,  pszMsg);
					onCancel();
					return;
				}

				String promRateSel = (String) promoteRateBox.getSelectedItem();
				if ( "Aggressive".equals(promRateSel) ) 
				{
					promoteRate = 1;
					promoteOnOff = 1;
				} 
				else if ( "Normal".equals(promRateSel) ) 
				{
					promoteRate = 10;
					promoteOnOff = 1;
				} 
				else if ( "Slow".equals(promRateSel) ) 
				{
					promoteRate = 11;
					promoteOnOff = 1;
				}
				else if ( "Off".equals(promRateSel) ) 
				{
					// "Off" clears only promoteOnOff and leaves promoteRate at its last value,
					// which the log line below still shows.
					promoteOnOff = 0;
				}
				else
				{
					
					String promSelStr =  "Promote rate item selected not understood " + promRateSel;
					outLog(promSelStr, true);
				}

				String promSelStr =  "promRateSel = " + promRateSel + " Now promoteRate = " + promoteRate + 
					" promoteOnOff = " + promoteOnOff;
				outLog(promSelStr, false);

				String tierModeSel = (String) tierModeBox.getSelectedItem();
				String modeSelStr = "tierModeSel = " + tierModeSel;
				outLog(modeSelStr, false);
				// Tier mode codes: Single 0x0F, full 0x20, copy 0x30. An unknown choice leaves
				// tierMode unchanged.
				if( "Single".equals(tierModeSel) )
				{
					tierMode = 0x0F;
				}
				else if( "Tier_Full".equals(tierModeSel) )
				{
				  tierMode = 0x20;
				}
				else if( "Tier_Copy".equals(tierModeSel) )
				{
				  tierMode = 0x30;
				}
				else if( "Tier_Rsvd".equals(tierModeSel) )
				{
				  String modeRsvdStr =  "tiermodeSel Tier_Rsvd saveInitMode = " + saveInitMode + " saveTierMode = " + saveTierMode;
				  outLog(modeRsvdStr, false);

				  // A reserve tier uses the same tierMode as a full tier and differs only by
				  // initMode 7. In create mode the initMode block below overwrites this 7. In
				  // modify mode it stays 7.
				  tierMode = 0x20;
				  initMode = 0x07;
				}
				else
				{
					String modeStr =  "Mode selected not understood " + tierModeSel;
					outLog(modeStr, true);
				}

				String fmtStr =  "tierMode = " + tierMode;
				outLog(fmtStr, true);

				if( opType == 0 )    // create
				{
					String initTierSel = (String) tierInitBox.getSelectedItem();
					// When neither modeIsFull nor modeIsCopy is set, the selection is treated as
					// reserve, and 7 is the fallback.
					if( modeIsFull == true )
					{
						if( "Fast_First".equals(initTierSel) )
							initMode = 0;
						else if( "Fast_Last".equals(initTierSel) )
							initMode = 1;
						else if( "Fast_Split".equals(initTierSel) )
							initMode = 2;
						else
							initMode = 0;  // fast first default
						fmtStr = "CREATETIER action full tier initMode set to " + initMode;
						outLog(fmtStr, false);
					}
					else if( modeIsCopy == true )
					{
						if( "Copy_First".equals(initTierSel) )
							initMode = 9;
						else if( "Copy_Last".equals(initTierSel) )
							initMode = 8;
						else
							initMode = 8; // copy last default
						fmtStr = "CREATETIER action copy tier initMode set to " + initMode;
						outLog(fmtStr, false);
					}
					else
					{
						if( "Reserve_First".equals(initTierSel) )
							initMode = 7;
						else if( "Reserve_Last".equals(initTierSel) )
							initMode = 6;
						else
							initMode = 7; // reserve fastfirst default
						fmtStr = "CREATETIER action reserve initMode set to " + initMode;
						outLog(fmtStr, false);
					}
					fmtStr = "initMode set to " + initMode;
					outLog(fmtStr, true);
				}

				String policySel = (String) policyBox.getSelectedItem();
				String polStr =  "policySel = " + policySel;
				outLog(polStr, false);
				// Policy codes 0 to 3 follow the item order. An unknown item leaves policy
				// unchanged.
				if( "Read IO".equals(policySel) )
				{
					policy = 0;      
				}
				else if( "Read & Write IO".equals(policySel) )
				{
					policy = 1;      
				}
				else if( "Read Blocks".equals(policySel) )
				{
					policy = 2;      
				}
				else if( "Read & Write Blocks".equals(policySel) )
				{
					policy = 3;      
				}
				else
				{
					String polMsg =  "Policy select item selected not understood " + policySel;
					outLog(polMsg, true);
				}
				polStr = "Policy now " + policy;
				outLog(polStr, true);

				pageSizeSel = (String) pageSizeBox.getSelectedItem();
				// "Custom" is not a size, so the custom value held in pageSizeK is used in its
				// place.
				if( "Custom".equals(pageSizeSel) )
				{
					pageSizeSel = pageSizeK;
				}
				String pszStr =  "advanced dialog pageSizeSel = " + pageSizeSel;
				outLog(pszStr, false);

				// remember selection
				longDriveTypeSel = (String) driveTypeBox.getSelectedItem();
				
				// Create stores a short drive string ("SSD", "HDD", otherwise "PDD"). Modify
				// stores a number, where only "Virtual SSD" gives 1.
				if( opType == 0 )    // create
				{
					if( longDriveTypeSel.equals("Virtual SSD") )
						driveTypeSel = "SSD";
					else if(longDriveTypeSel.equals("Virtual HDD") )
						driveTypeSel = "HDD";
					else
						driveTypeSel = "PDD";

					String driveStr =  "advanced dialog longDriveTypeSel = " + longDriveTypeSel + " driveTypeSel " + driveTypeSel;
					outLog(driveStr, false);
				}
				else                   // modify
				{
					if( longDriveTypeSel.equals("Virtual SSD") )
						driveType = 1;
					else if(longDriveTypeSel.equals("Virtual HDD") )
						driveType = 0;
					else                      // other types treated as HDD
						driveType = 0;

					String driveStr =  "modify tier driveType set to " + driveType + " was " + saveDriveType;
					outLog(driveStr, false);
				}

				cacheSizeSel = (String) cacheBox.getSelectedItem();
				// Keeps only the first two characters of the chosen cache item, so every item in
				// cacheBox must be at least two characters long or substring throws.
				cacheSizeSel = cacheSizeSel.substring(0, 2);
				String cStr =  "advanced dialog cacheSizeSel = " + cacheSizeSel;
				outLog(cStr, false);


				// The vdisk strings are read only for tier type 3 when licVendor is not 2.
				// Otherwise they keep their earlier values.
				if( lTierType == 3 && licVendor != 2 ) 
				{
					vdiskFastStr = (String) vdiskFastBox.getSelectedItem();
					cStr =  "vdiskFastStr = " + vdiskFastStr;
					outLog(cStr, false);

					vdiskSlowStr = (String) vdiskSlowBox.getSelectedItem();
					cStr =  "vdiskSlowStr = " + vdiskSlowStr;
					outLog(cStr, false);
				}

				String pageMsg = "Before tier create pageSizeSel = " + pageSizeSel + " initPageSizeSel " + initPageSizeSel;
				outLog(pageMsg, false);

				// Applied only when the chosen page size differs from the one the dialog opened
				// with. A "Custom" choice has already been replaced by pageSizeK above.
				if( initPageSizeSel != pageSizeSel )
				{ 
					pageMsg = "Advanced action performed --pagesize " + pageSizeSel;
					outLog(pageMsg, false);
					doPageSize(pageSizeSel);		
				}

				pageMsg = "Before tier create driveTypeSel = " + driveTypeSel + " initdriveTypeSel " + initDriveTypeSel;
				outLog(pageMsg, false);

				// In modify mode driveTypeSel is not set from the box above, so this compares and
				// passes the value it held before the dialog opened.
				if( initDriveTypeSel != driveTypeSel )
				{ 
					pageMsg = "Advanced action performed --drivetype " + driveTypeSel;
					outLog(pageMsg, false);
					doDriveType("", driveTypeSel);		
				}

				// Hiding without setting rejectOp is what tells the caller the settings were
				// accepted. onCancel sets rejectOp before hiding.
				setVisible(false);
			}
		}
	}

}

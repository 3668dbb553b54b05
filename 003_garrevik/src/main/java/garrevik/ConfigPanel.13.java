package garrevik;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

@SuppressWarnings("ucd")
public class ConfigPanel extends JPanel implements ActionListener {

	private boolean onlyTddInSystem;
	private boolean onlySsdHddInSystem;

	private JCheckBox[] ckBoxes = new JCheckBox[128];

	private String[] tmpDrives = new String[128];
	private int cntSelected = 0;
	private int createSelCnt = 0; // count selected SSD/HDD
	private int captureSelCnt = 0;// count selected CAPTURED/InVdisk drives
	private int tddSelCnt = 0; //count selected TDD drives
	private int hydSelCnt = 0; // count selected HYD drives

	private String drive0Name = "";
	private String drive1Name = "";

	private String drive0Type = "";
	private String drive1Type = "";

	private String modTierName = "";

	private long drive0Size = 0L;
	private long drive1Size = 0L;

	private int numCfgFile;

	private String hddDrive = "";
	private String ssdDrive = "";
	private String tddDrive = "";
	private String hydDrive = "";
	private String capDrive = "";
	private String tDiskNum = "";

	private int quadanoVendorLen = 7; // length of the vendor name at the start of a disk path

	class DelModTierDialog extends JDialog
	    implements ItemListener, ActionListener, PropertyChangeListener
	{

		private JButton deleteButton = null;
		private JButton modifyButton = null;
		private boolean  hasCache;


		public void itemStateChanged(ItemEvent paramItemEvent) {
			// Fields are split on any run of spaces or colons, so field 0 is the name, 1 the type
			// and 2 the size.
			String str1 = "[ :]+";
			ItemSelectable localItemSelectable = paramItemEvent.getItemSelectable();
			// This is local, so it is reset on every event.
			boolean morphedBootDrive = false;

			outLog("!!!!! itemStateChanged DelModTierDialog called", false);
			// All counters are rebuilt from scratch on every event by rescanning every checkbox.
			cntSelected = 0;
			createSelCnt = 0;
			captureSelCnt = 0;
			tddSelCnt = 0;
			hydSelCnt=0;
			// numCfgFile must be at most 128, and ckBoxes and tmpDrives must be filled for every
			// index below it.
			for (int i = 0; i < numCfgFile; i++)
			{
				//Check deselected checkboxes first
				if ((localItemSelectable == ckBoxes[i]) && !ckBoxes[i].isSelected()) {
					String[] tmpStrArr = tmpDrives[i].split(str1);
					String msg ="delmod index "+ i + " has been unselected ";
					outLog(msg, false);
					/*
					 * Keep track of the drives that were deselected
					 */
					if (tmpStrArr[1].equals("SSD")) {
						ssdDrive = "";
						if (findString(i, "Captured") || findString(i, "InVdisk")){
							capDrive = tmpStrArr[0];
						}
					} else if (tmpStrArr[1].equals("HDD")) {
						hddDrive = "";
						if (findString(i, "Captured") || findString(i, "InVdisk")){
							capDrive = tmpStrArr[0];
						}
					} else if (tmpStrArr[1].equals("TDD")) {
						outLog("tddDrive NOT set to ''", false);
					} else if (tmpStrArr[1].equals("HYD")) {
						hydDrive = "";
						if (findString(i, "Captured") || findString(i,"InVdisk")){
							capDrive = tmpStrArr[0];
						}
					} else {
						String msg1="itemStateChanged unselect Unknown drive type " + tmpStrArr[1];
						outLog(msg1, true);
					}
				} // if Deselected

				// Selected boxes are visited in index order. drive0 is the lowest selected index
				// and drive1 the next; any further ones are only counted.
				if (ckBoxes[i].isSelected()) {
					String msg = "itemStateChanged index " + i + " is selected";
					outLog(msg, false);
					String[] tmpStrArr = tmpDrives[i].split(str1);

					// set drive info based on how many drives
						if (cntSelected == 0) {
							drive0Name = tmpStrArr[0];
							modTierName = tmpStrArr[0]; // for SSD,HDD,TDD tiers
							drive0Type = tmpStrArr[1];
							// Throws NumberFormatException if field 2 is not a plain integer.
							drive0Size = Long.parseLong(tmpStrArr[2]);
							String msg0 = "itemStateChanged drive0 name " + drive0Name + " type " + drive0Type + " size " + drive0Size;
							outLog(msg0, false);
						} else if (cntSelected == 1) {
							drive1Name = tmpStrArr[0];
							drive1Type = tmpStrArr[1];
							drive1Size = Long.parseLong(tmpStrArr[2]);
							String msg1 = "itemStateChanged drive1 name " + drive1Name + " type " + drive1Type + " size " + drive1Size;
							outLog(msg1, false);
						}
						cntSelected++;
						// keep counts by drive type
						if (tmpStrArr[1].equals("SSD")) {
							// When several of one type are selected, the highest index wins.
							ssdDrive = tmpStrArr[0];
							if (findString(i, "Captured") || findString(i, "InVdisk")) {
								capDrive = tmpStrArr[0];
								String msg2 = "itemStateChanged captured drive " + capDrive;
								outLog(msg2, false);
								captureSelCnt++;
							} else {
								createSelCnt++;
							}
						} else if (tmpStrArr[1].equals("HDD")) {
							hddDrive = tmpStrArr[0];
							if (findString(i, "Captured") || findString(i, "InVdisk")) {
								capDrive = tmpStrArr[0];
								String msg2 = "itemStateChanged captured drive " + capDrive;
								outLog(msg2, false);
								captureSelCnt++;
							} else {
								createSelCnt++;
							}
						} else if (tmpStrArr[1].equals("TDD")) {
							tddSelCnt++;
							tddDrive = tmpStrArr[0];
							String msg1 = "tddDrive = " + tddDrive;
							outLog(msg1, false);
							//tmpStrArr[4] holds the disk path: vendor name followed by colon-separated numbers
							tDiskNum = tmpStrArr[4].substring(quadanoVendorLen + 2, quadanoVendorLen + 3);
							if(findString(i, "BootDrive")){
								outLog("morphedBootDrive set true", true);
								morphedBootDrive = true;
							}
							// hasCache is a field and ends up reflecting the last selected TDD
							// drive.
							if(findString(i, "HasCache")){
								outLog("hasCache set true", true);
								hasCache = true;
							}
							else{
								outLog("hasCache set false", true);
								hasCache = false;
							}
						} else if (tmpStrArr[1].equals("HYD")) {
							hydDrive = tmpStrArr[0];
							if (findString(i, "Captured") || findString(i,"InVdisk")) {
								captureSelCnt++;
							} else {
								hydSelCnt++;
							}
						} else {
							String msg2 = "itemStateChanged Unknown drive type " + tmpStrArr[1];
							outLog(msg2, true);
						}
					} // end if SELECTED
			} // for
			String msg = "itemStateChanged cntSelected = " + cntSelected
					+ " tddSelCnt = " + tddSelCnt
					+ " captureSelCnt = " + captureSelCnt;
			outLog(msg, false);
			outLog("        ", false);
			if(cntSelected == 0){
			}
			if(onlyTddInSystem || onlySsdHddInSystem) {
			}

			// Mixing SSD/HDD creates with TDD returns early and leaves both buttons as the
			// previous event set them.
			if(createSelCnt > 0 && tddSelCnt > 0 ){
				outLog("Former Create and Delete Tier may not be done at same time", true);
				return;
			}else if (captureSelCnt > 0 ) {
				modifyButton.setEnabled(false);
			} else {
				modifyButton.setEnabled(true);
			}
			// This method only ever disables delete and never re-enables it.
			if (createSelCnt > 0) {
				deleteButton.setEnabled(false);
			}
			if (morphedBootDrive) {
				deleteButton.setEnabled(false);
			}

			if(createSelCnt > 0 && createSelCnt <= 2){
			}
			if(createSelCnt > 2 ){
			}
			if (tddSelCnt > 0) {
			}

		} // end itemStateChanged

}

}

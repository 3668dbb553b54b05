package garrevik;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * ConfigPanel - this class defines the Tier Configuration Panel/Dialog
 
 */
public class ConfigPanel extends JPanel  implements ActionListener
{
    private int numCfgFile;
    private int tierType;
    private int cntSelected = 0;
    private int cntFastSel = 0;
    private int cntSlowSel = 0;
    private int createSelCnt = 0;
    private int captureSelCnt = 0;
    private int tddSelCnt = 0;
    private int hydSelCnt = 0;
    private String defaultPath = "";
    private String drive0Name = "";
    private String drive1Name = "";
    private String drive0Type = "";
    private String drive1Type = "";
    private long drive0Size = 0;
    private long drive1Size = 0;
    private String hddDrive = "";
    private String ssdDrive = "";
    private String tddDrive = "";
    private String hydDrive = "";
    private String tDiskNum = "";
    private int quadanoVendorLen = 7;
    private boolean tierAllHdds = true;
    private JCheckBox[]	ckBoxes = new JCheckBox[128];
    private JCheckBox[]	slowCkBoxes = new JCheckBox[128];
    private JCheckBox[]	fastCkBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];

    class CreateTierDialog extends JDialog implements ItemListener, ActionListener,PropertyChangeListener
    {
        private JButton createButton = null;
        private String outTmp;
        private int	tierType;

        //*************************************************
        /**
         * setupICon sets the icon image for the eConfig
         */

        private void setupIcon() {
            try{
                BufferedImage img = null;
                ZipFile z;
                // Code to overwrite the icon
                if (defaultPath != null) {
                    // The last four characters of defaultPath are dropped before the relative path
                    // is appended: a 20-character path keeps its first 16. A path shorter than
                    // four characters throws and ends in the catch below.
                    z = new ZipFile(defaultPath.substring(0, defaultPath.length()-4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    // A missing "eConfig.png" entry gives a null entry, and that failure is caught
                    // below like any other.
                    img = ImageIO.read(z.getInputStream(z.getEntry("eConfig.png")));
                    if (img != null) {
                        this.setIconImage(img);
                    }
                } else {
                    outLog("defaultPath is null", false);
                }
                // If the zipped icon was read, the bundled icon is not used. With no path, or an
                // image that could not be decoded, the bundled icon is tried.
                if ((img != null) && (defaultPath != null)) {
                    outLog("oemIcon is null", false);
                } else {
                    // Fall back to the bundled icon
                    URL url = ClassLoader.getSystemResource("resources/eConfig.png");
                    Image oemImage = new ImageIcon(url).getImage();
                    if (oemImage != null) {
                        this.setIconImage(oemImage);
                    } else {
                        outLog("Icon is null", false);
                    }
                }
            } catch(Exception e){
                // Any failure is only logged, and the dialog keeps the default window icon.
                outLog("setupIcon Error occurred: "+e.getMessage(), false);
            }
        }

        /*
         * Recount the selected check boxes and record the selected drives.
         * If both the fast and the slow box of one row are selected,
         * the box that was not just clicked is turned off again.
         */
        public void itemStateChanged(ItemEvent e) {
            int j = -1;
            ItemSelectable is = e.getItemSelectable();
            String reg = "[ :]+";
            String[] dataString;
            boolean foundFlag = false;
            int i;

            // Zero check boxes selected count here (this one gets called for all selections).
            cntSelected = 0;
            cntFastSel = 0;
            cntSlowSel = 0;
            createSelCnt = 0;
            captureSelCnt = 0;
            tddSelCnt = 0;
            hydSelCnt = 0;

            outLog("!!!!! itemStateChanged CreateTierDialog ", false);
            // Types 4 and 0 take the MMT/T branch below. Type 5 uses the single ckBoxes column,
            // and other types use the fast and slow columns.
            if (tierType != 4 && tierType != 0) { // virtual drive or tier mode (4 and 0 are MMT and T test modes)
                // Step one: determine the check box selected and its given name and mark it.
                int fastSelected = -1;
                int slowSelected = -1;
                // Only the SSD and HDD names are cleared here. tddDrive, hydDrive and tDiskNum
                // keep the values from earlier events when no such row is selected now.
                ssdDrive = "";
                hddDrive = "";
                tierAllHdds = true;
                // Rows 0 to numCfgFile-1 must have a filled tmpDrives entry and the boxes for the
                // current mode, and numCfgFile must not exceed 128.
                for (i = 0; i < numCfgFile; i++) {
                    if (tierType == 5) { // virtual drive
                        if (ckBoxes[i] == is) {
                            j = i;
                        }
                    } else if (fastCkBoxes[i] == is) {
                        outTmp = "Fast box index " + i + " selected";
                        outLog(outTmp, false);
                        fastSelected = i;
                        j = i;
                    } else if (slowCkBoxes[i] == is) {
                        outTmp = "Slow box index " + i + " selected";
                        outLog(outTmp, false);
                        slowSelected = i;
                        j = i;
                    }
                    // Runs of spaces and colons count as one separator, so "Disk1: SSD  512" gives
                    // ["Disk1", "SSD", "512"]. Field 0 is the name, 1 the type, 2 the size; TDD
                    // rows also need a fifth field. A leading space or colon would make field 0
                    // empty.
                    dataString = tmpDrives[i].split(reg);//split drive name and information
                    foundFlag = false;
                    if (tierType == 5) {
                        if (ckBoxes[i].isSelected()) {
                            foundFlag = true;
                            // drive0 (fast) and drive1 (slow) end up holding the last selected row
                            // of their kind, because later rows overwrite earlier ones.
                            drive0Name = dataString[0];
                            drive0Type = dataString[1];
                            // The size field must be a plain integer, or parseLong throws
                            // NumberFormatException out of this listener.
                            drive0Size = Long.parseLong(dataString[2]);
                            outTmp = "itemStateChanged vdrive drive0Name " + drive0Name + " type " + drive0Type + " size " + drive0Size;
                            outLog(outTmp, false);
                            cntSelected++;
                            // The create button is only ever enabled here, never disabled, so it
                            // stays enabled after every box is cleared again.
                            createButton.setEnabled(true);
                            createButton.setToolTipText("");
                        }
                    } else {    // Fast tier and slow tier
                        if (fastCkBoxes[i].isSelected() || slowCkBoxes[i].isSelected()) {
                            foundFlag = true;
                            // If both boxes of a row are on, the row counts once and only as fast.
                            // The MMT branch below counts it as both fast and slow.
                            if (fastCkBoxes[i].isSelected()) {
                                drive0Name = dataString[0];
                                drive0Type = dataString[1];
                                drive0Size = Long.parseLong(dataString[2]);
                                outTmp = "itemStateChanged drive0Name " + drive0Name + " type " + drive0Type + " size " + drive0Size;
                                outLog(outTmp, false);
                                if (drive0Type.equals("SSD")) {
                                    // Any selected SSD row, fast or slow, clears tierAllHdds. It
                                    // stays true only when no selected row is an SSD.
                                    tierAllHdds = false;
                                }
                                cntFastSel++;
                                cntSelected++;
                            } else if (slowCkBoxes[i].isSelected()) {
                                drive1Name = dataString[0];
                                drive1Type = dataString[1];
                                drive1Size = Long.parseLong(dataString[2]);
                                outTmp = "itemStateChanged drive1Name " + drive1Name + " type " + drive1Type + " size " + drive1Size;
                                outLog(outTmp, false);
                                if (drive1Type.equals("SSD")) {
                                    tierAllHdds = false;
                                }
                                cntSlowSel++;
                                cntSelected++;
                            }
                        }
                    }
                    if (foundFlag) {
                        foundFlag = false;
                        if (dataString[1].equals("SSD")) {
                            // createSelCnt counts only SSD and HDD rows. captureSelCnt also takes
                            // HYD rows, but only those where findString(i, "Captured") holds.
                            createSelCnt++;
                            ssdDrive = dataString[0];
                            outTmp = "TB ssdDrive = " + ssdDrive;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else if (dataString[1].equals("HDD")) {
                            createSelCnt++;
                            hddDrive = dataString[0];
                            outTmp = "TB hddDrive = " + hddDrive;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else if (dataString[1].equals("TDD")) {
                            tddSelCnt++;
                            tddDrive = dataString[0];
                            outTmp = "TB tddDrive setup = " + tddDrive;
                            outLog(outTmp, false);
                            // This takes the single character at index quadanoVendorLen+2 of the
                            // fifth field: with 7 that is substring(9, 10), so the field needs at
                            // least 10 characters.
                            tDiskNum = dataString[4].substring(quadanoVendorLen+2, quadanoVendorLen+3);
                        } else if (dataString[1].equals("HYD")) {
                            hydSelCnt++;
                            hydDrive = dataString[0];
                            outTmp = "TB hydDrive = " + hydDrive + " hydSelCnt " + hydSelCnt;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else {
                            outTmp = "itemStateChanged Unknown drive type " + dataString[1];
                            outLog(outTmp, true);
                        }
                    }
                }
                foundFlag = false;
                for (i = 0; i < numCfgFile; i++) {
                    // This check runs after the counting above, so totals from this event still
                    // include a row with both boxes on until the follow-up event recounts.
                    if ((tierType != 5) && fastCkBoxes[i].isSelected() && slowCkBoxes[i].isSelected()) {
                        foundFlag = true;
                        outLog("Only fast or slow can be selected per row, not both", true);
                    }
                }
                outTmp = "A drive indexSelected = " + j + " cntSelected = " + cntSelected;
                outLog(outTmp, false);
                if (!foundFlag)
                    return;
                if (fastSelected != -1) {
                    outTmp = "Fast index " + fastSelected + " selected so off slowCkBox";
                    outLog(outTmp, false);
                    // setSelected fires a new ItemEvent on this listener, so the counts and drive
                    // names are rebuilt from scratch before this call returns. Only the clicked
                    // row's other box is cleared; the clicked box keeps its state.
                    slowCkBoxes[fastSelected].setSelected(false);
                } else if (slowSelected != -1) {
                    outTmp = "Slow index " + slowSelected + " selected so off fastCkBox";
                    outLog(outTmp, false);
                    fastCkBoxes[slowSelected].setSelected(false);
                }
            }else { // testing in MMT or T mode
                // Step one: determine the check box selected and its given name and mark it.
                int fastSelected = -1;
                int slowSelected = -1;
                ssdDrive = "";
                hddDrive = "";
                tierAllHdds=true;
                for (i = 0; i < numCfgFile; i++) {
                    dataString = tmpDrives[i].split(reg);//split drive name and information
                    if (fastCkBoxes[i] == is){
                        outTmp = "Fast box index " + i + " selected";
                        outLog(outTmp, false);
                        fastSelected = i;
                        j = i;
                    } else if (slowCkBoxes[i] == is) {
                        outTmp = "Slow box index " + i + " selected";
                        outLog(outTmp, false);
                        slowSelected = i;
                        j = i;
                    }
                    if (fastCkBoxes[i].isSelected() || slowCkBoxes[i].isSelected()) {
                        cntSelected++;
                        // These are separate ifs, so a row with both boxes on adds to both
                        // cntFastSel and cntSlowSel.
                        if (fastCkBoxes[i].isSelected()) {
                            drive0Name = dataString[0];
                            cntFastSel++;
                        }
                        if (slowCkBoxes[i].isSelected()) {
                            drive1Name = dataString[0];
                            cntSlowSel++;
                        }
                        // Must do assignments for MMT in this loop
                        if (dataString[1].equals("SSD")) {
                            createSelCnt++;
                            ssdDrive = dataString[0];
                            tierAllHdds = false;
                            outTmp = "MMT ssdDrive = " + ssdDrive;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else if (dataString[1].equals("HDD")) {
                            createSelCnt++;
                            hddDrive = dataString[0];
                            outTmp = "MMT hddDrive = " + hddDrive;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else if (dataString[1].equals("TDD")) {
                            tddSelCnt++;
                            tddDrive = dataString[0];
                            outTmp = "MMT tddDrive setup = " + tddDrive;
                            outLog(outTmp, false);
                            tDiskNum = dataString[4].substring(quadanoVendorLen+2, quadanoVendorLen+3);
                        } else if (dataString[1].equals("HYD")) {
                            hydSelCnt++;
                            hydDrive = dataString[0];
                            outTmp = "MMT hydDrive = " + hydDrive + " hydSelCnt " + hydSelCnt;
                            outLog(outTmp, false);
                            if (findString(i, "Captured")) {
                                captureSelCnt++;
                            }
                        } else {
                            outTmp = "MMT itemStateChanged Unknown drive type " + dataString[1];
                            outLog(outTmp, true);
                        }
                    }
                }
                outTmp = "MMT indexSelected = " + j + " cntSelected " + cntSelected;
                outLog(outTmp, false);

                foundFlag = false;
                for (i = 0; i < numCfgFile; i++) {
                    if (fastCkBoxes[i].isSelected() && slowCkBoxes[i].isSelected()) {
                        foundFlag = true;
                        outLog("Only fast or slow can be selected per row, not both", true);
                    }
                }
                outTmp = "T drive indexSelected = " + j + " cntSelected = " + cntSelected;
                outLog(outTmp, false);
                if (!foundFlag)
                    return;
                if (fastSelected != -1) {
                    outTmp = "Fast index " + fastSelected + " selected so off slowCkBox";
                    outLog(outTmp, false);
                    slowCkBoxes[fastSelected].setSelected(false);
                } else if (slowSelected != -1) {
                    outTmp = "Slow index " + slowSelected + " selected so off fastCkBox";
                    outLog(outTmp, false);
                    fastCkBoxes[slowSelected].setSelected(false);
                }
            }
        }
    }
}

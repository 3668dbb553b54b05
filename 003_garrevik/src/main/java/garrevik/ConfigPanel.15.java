package garrevik;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Main configuration panel that owns the drive list and selection counters shared by the tier
 * creation dialog. The drive arrays are sized 128, so numCfgFile must never exceed 128.
 */
public class ConfigPanel extends JPanel implements ActionListener {

    /**
     * Number of valid entries at the start of tmpDrives; each entry gets one row of checkboxes in
     * the dialog.
     */
    private int numCfgFile;
    private int tdiskCount = 0;
    private boolean onlyTddInSystem;
    private boolean noTierableDrives;
    private final JFrame mainWindow;
    private boolean bootDriveSeen = false;
    private boolean bootVolumeSeen = false;
    private boolean partitionSeen = false;
    private boolean cacheEnabled = false;
    private int tierType;
    private int cntPdisks = 0;
    private int cntSelected = 0;
    private int createSelCnt = 0;
    private int captureSelCnt = 0;
    private int tddSelCnt = 0;
    private int hydSelCnt = 0;
    /**
     * The dialog declares its own bootDriveInx, which hides this field, so the constructor never
     * updates this one.
     */
    private int bootDriveInx = -1;
    private String defaultPath = "";
    private String fuzeDriveName = "FuzeDrive";
    private String fuzeDriveIndefArticle = "a";
    private boolean makeBootable = false;
    private JCheckBox[] ckBoxes = new JCheckBox[128];
    private JCheckBox[] slowCkBoxes = new JCheckBox[128];
    private JCheckBox[] fastCkBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];
    private String cacheSizeSel = "";
    private String licDescription = "license";
    private JPanel myPanel;

    /**
     * Modal or modeless dialog for choosing drives. tierType selects the operation: 0 transform
     * the boot drive, 1 make bootable, 4 preserve data, 5 single vDrive, 6 create tier.
     */
    class CreateTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {

        private int origTierType;
        private int tierType;
        private int bootDriveInx = -1;
        private int bootDriveType = -1;
        private String bootDriveStr = "";

        private String outTmp;
        /**
         * Loop index is a field, not a local, so its value stays after the row loop finishes.
         */
        private int i;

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
        private JPanel middlePanel = null;
        private JPanel helpPanel = null;

        private JButton createButton = null;
        private JButton createOptButton = null;
        private JButton cancelButton = null;
        private JButton whyButton = null;

        /**
         * With noGuiSetup set, no widgets are built and the constructor returns early. A modal
         * dialog that is shown does not return from setVisible, and so not from this constructor,
         * until it is closed.
         */
        public CreateTierDialog(JFrame frame, boolean modal, int tierType, String tmpTierStr, boolean noGuiSetup) {

            super(frame, modal);
            this.tierType = tierType;
            this.origTierType = tierType;

            // Only types 6, 4 and 0 do anything without a GUI; types 1 and 5 just log and return.
            if (noGuiSetup) {
                outLog("NoGui CreateTierDialog called tierType = " + tierType, false);
                // An empty cache size defaults to "2G". This writes the outer field, so the value
                // persists for later dialogs.
                if (cacheEnabled) {
                    if ("".equals(cacheSizeSel)) {
                        cacheSizeSel = "2G";
                    }
                    outLog("NoGui CreateTierDialog cacheSizeSel "+cacheSizeSel,false);
                }
                // Tier create passes 2 to noGuiTwoDriveTier instead of its own type value.
                if (tierType == 6) {
                    boolean noGuiSetupOk = noGuiTwoDriveTier(2);
                    if (noGuiSetupOk) {
                        createTwoDriveTier();
                    } else {
                        outLog("noGuiSetupOk = " + noGuiSetupOk + " return", false);
                    }
                } else if (tierType == 4) {
                    boolean noGuiSetupOk = noGuiTwoDriveTier(tierType);
                    if (noGuiSetupOk) {
                        createPreserveDataTier();
                    } else {
                        outLog("noGuiSetupOk = " + noGuiSetupOk + " return", false);
                    }
                } else if (tierType == 0) {
                    boolean noGuiSetupOk = noGuiTwoDriveTier(tierType);
                    if (noGuiSetupOk) {
                        morphBootDrive();
                    } else {
                        outLog("noGuiSetupOk = " + noGuiSetupOk + " return", false);
                    }
                }
                return;
            }

            setupIcon();
            outTmp = "CreateTierDialog constructor tierType = " + tierType;
            outLog(outTmp, false);
            switch (tierType) {
                case 0:
                case 4:
                    setTitle("Transform Tier");
                    break;
                case 5:
                    setTitle("Create Drive");
                    break;
                default:
                    setTitle("Create Tier");
                    break;
            }
            setResizable(true);

            // Selection counters live in the outer panel, so they are zeroed each time a dialog is
            // built.
            cntSelected = 0;
            createSelCnt = 0;
            captureSelCnt = 0;
            tddSelCnt = 0;
            hydSelCnt = 0;

            myPanel = new JPanel();
            myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
            getContentPane().add(myPanel);

            switch (tierType) {
                case 0:
                    outTmp = "Number of tdisks before morph = " + tdiskCount;
                    break;
                case 1:
                    outTmp = "Number of tdisks before make bootable = " + tdiskCount;
                    break;
                case 4:
                    outTmp = "Number of tdisks before preserve data tier = " + tdiskCount;
                    break;
                case 5:
                    outTmp = "Number of tdisks before vdrive = " + tdiskCount;
                    break;
                case 6:
                    outTmp = "Number of tdisks before tier create = " + tdiskCount;
                    break;
                default:
                    outTmp = "Number of tdisks before invalid option = " + tdiskCount;
                    break;
            }
            outLog(outTmp, false);
            // Splits a drive line on runs of spaces and colons, e.g. "D1: SSD  x" gives ["D1",
            // "SSD", "x"]. Every line must yield at least five fields, and field 4 must be at
            // least seven characters long.
            final String regExp = "[ :]+";
            boolean isBootDrive, inTier, orphan, inVdisk, inaccessible, notSata, offline;

            if (tierType != 5) {
                // One grid row per drive. Types other than 5 get parallel fast and slow columns;
                // type 5 gets a single column.
                checkFastPanel = new JPanel(new GridLayout(numCfgFile, 1));
                checkSlowPanel = new JPanel(new GridLayout(numCfgFile, 1));
            } else {
                checkPanel = new JPanel(new GridLayout(numCfgFile, 1));
            }

            cntPdisks = 0;
            String[] array;

            for (i = 0; i < numCfgFile; i++) {

                array = tmpDrives[i].split(regExp);

                isBootDrive = findString(i, "BootDrive");
                inTier = findString(i, "InTier");
                findString(i, "Captured");
                orphan = findString(i, "Orphan");
                inVdisk = findString(i, "InVdisk");
                inaccessible = findString(i, "Inaccessible");
                notSata = findString(i, "non-SATA");
                boolean usb = findString(i, "USB");
                offline = findString(i, "Offline");
                outTmp = "CreateTierDialog notSata= " + notSata;
                outLog(outTmp, false);

                // Counts drives that are already part of a tier.
                if (inTier) {
                    cntPdisks++;
                }

                if (tierType != 5) {
                    fastCkBoxes[i] = new JCheckBox(" ");
                    slowCkBoxes[i] = new JCheckBox(tmpDrives[i]);
                    fastCkBoxes[i].addItemListener(this);
                    slowCkBoxes[i].addItemListener(this);
                    checkFastPanel.add(fastCkBoxes[i]);
                    checkSlowPanel.add(slowCkBoxes[i]);

                    // Only the first matching reason sets the tooltip. The TDD, boot drive,
                    // partition and dot checks below run afterwards and can override this state.
                    if (isBootDrive || inaccessible || notSata || usb) {
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + (inaccessible ? "inaccessible " : "")
                                + (notSata ? ("non-SATA (not supported with this " + licDescription + ") ") : "") + (isBootDrive ? "boot drive " : "");

                        fastCkBoxes[i].setEnabled(false);
                        slowCkBoxes[i].setEnabled(false);

                        fastCkBoxes[i].setToolTipText(outTmp);
                        slowCkBoxes[i].setToolTipText(outTmp);
                    } else if (inTier || orphan || inVdisk) {
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + (orphan ? "in a broken tier" : "") + (inTier ? "already in a tier" : "") + (inVdisk ? "already in a vDrive" : "") + "!";

                        fastCkBoxes[i].setEnabled(false);
                        fastCkBoxes[i].setToolTipText(outTmp);
                        slowCkBoxes[i].setEnabled(false);
                        slowCkBoxes[i].setToolTipText(outTmp);
                    } else if (offline) {
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is offline!";

                        fastCkBoxes[i].setEnabled(false);
                        fastCkBoxes[i].setToolTipText(outTmp);
                        slowCkBoxes[i].setEnabled(false);
                        slowCkBoxes[i].setToolTipText(outTmp);
                    }

                    // A drive whose type field is TDD is always disabled, replacing any earlier
                    // tooltip.
                    if ("TDD".equals(array[1])) {
                        fastCkBoxes[i].setEnabled(false);
                        fastCkBoxes[i].setToolTipText("Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + fuzeDriveIndefArticle + " " + fuzeDriveName + "!");
                        slowCkBoxes[i].setEnabled(false);
                        slowCkBoxes[i].setToolTipText("Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + fuzeDriveIndefArticle + " " + fuzeDriveName + "!");
                    }
                } else { // Make VDrive
                    ckBoxes[i] = new JCheckBox(tmpDrives[i]);
                    ckBoxes[i].addItemListener(this);
                    checkPanel.add(ckBoxes[i]);

                    if (isBootDrive || inaccessible || notSata || usb) {
                        ckBoxes[i].setEnabled(false);
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + (inaccessible ? "inaccessible " : "") + (isBootDrive ? "boot drive " : "")
                                + (notSata ? ("non-SATA (not supported with this " + licDescription + ") ") : "");
                        ckBoxes[i].setToolTipText(outTmp);
                    } else if (inTier || orphan || inVdisk) {
                        ckBoxes[i].setEnabled(false);
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + (orphan ? "in a broken tier" : "") + (inTier ? "already in a tier" : "") + (inVdisk ? "already in a vDrive" : "") + "!";
                        ckBoxes[i].setToolTipText(outTmp);
                    } else if (offline) {
                        ckBoxes[i].setEnabled(false);
                        outTmp = "Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is offline!";
                        ckBoxes[i].setToolTipText(outTmp);
                    }

                    if ("TDD".equals(array[1])) {
                        ckBoxes[i].setEnabled(false);
                        ckBoxes[i].setToolTipText("Can't add this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is " + fuzeDriveIndefArticle + " " + fuzeDriveName + "!");
                    }
                }

                // In transform mode the boot drive is re-enabled with its tooltip cleared. It is
                // disabled again after the loop, once it has been preselected, so it ends up
                // disabled with no tooltip.
                if (tierType != 5 && tierType == 0 && isBootDrive) {
                    // allow the Boot Drive checkboxes to be enabled
                    fastCkBoxes[i].setEnabled(true);
                    fastCkBoxes[i].setToolTipText("");
                    slowCkBoxes[i].setEnabled(true);
                    slowCkBoxes[i].setToolTipText("");
                }
                // With no partition seen, preserve-data mode disables every drive row, not just
                // one.
                if (tierType == 4 && !partitionSeen) {
                    fastCkBoxes[i].setEnabled(false);
                    fastCkBoxes[i].setToolTipText("Can't transform this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is has no partitions!");
                    slowCkBoxes[i].setEnabled(false);
                    slowCkBoxes[i].setToolTipText("Can't transform this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is has no partitions!");
                }

                // A fifth field beginning with seven dots disables both boxes without setting a
                // tooltip.
                if (array[4].substring(0, 7).equals(".......")) {
                    fastCkBoxes[i].setEnabled(false);
                    slowCkBoxes[i].setEnabled(false);
                    outTmp = "ckBoxFS enable false = " + i;
                    outLog(outTmp, false);
                }
                // Records the boot drive; if several rows are flagged, the last one wins. The type
                // is 2 for SSD, 1 for HDD, and stays -1 otherwise.
                if (isBootDrive) {
                    bootDriveInx = i;
                    bootDriveStr = array[0];
                    if (array[1].equals("SSD")) {
                        bootDriveType = 2;
                    } else if (array[1].equals("HDD")) {
                        bootDriveType = 1;
                    }
                    outTmp = "CreateTierDialog Boot drive index = " + bootDriveInx;
                    outLog(outTmp, false);
                }
                outTmp = "After add " + tmpDrives[i];
                outLog(outTmp, false);
            } // end of for

            // makeBootable is set on the outer panel and is never cleared in this constructor.
            if (tierType == 1) {
                outLog("makeBootable set true", false);
                makeBootable = true;
            }

            // Transform adds five header rows: two description lines, the prompt, a blank line and
            // the Fast/Slow caption. With rows fixed and columns 0, GridLayout adds columns as
            // needed, so three components in two rows take two columns.
            if (tierType == 0) {
                headerPanel = new JPanel(new GridLayout(5, 0));
            } else {
                headerPanel = new JPanel(new GridLayout(2, 0));
            }

            if (tierType != 5) {
                fastSlow = new JLabel(" Fast   Slow");
                fastSlowPanel = new JPanel(new GridLayout(1, 1));
                fastSlowPanel.add(fastSlow);
            }

            // Link-styled button with no border and a transparent background.
            whyButton = new JButton();
            whyButton.setText("<HTML><FONT color=\"#000099\"><U>"
                    + "Help! Why can't I select a drive?</U></FONT></HTML>");
            whyButton.setHorizontalAlignment(SwingConstants.CENTER);

            whyButton.setBorderPainted(false);
            whyButton.setOpaque(false);
            whyButton.setBackground(new Color(0, 0, 0, 0));

            // Windows-style relative path, resolved against defaultPath.
            final File helpLink = new File(defaultPath + "..\\BootableHelp.html");

            // Each early return hides the dialog and calls enableTopButtons before leaving the
            // constructor. Keep that pairing on any new exit.
            if (tierType == 0) {
                if (bootDriveSeen && bootVolumeSeen) {
                    JOptionPane.showMessageDialog(mainWindow, "Boot device split between two drives"
                            + "\n Tiering with this configuration is not supported.\nPlease re-install or migrate Windows so it only resides on one drive.");
                    setVisible(false);
                    enableTopButtons();
                    return;
                }

                outLog("Transform command warnings reboot?", false);
                int choice = JOptionPane.showConfirmDialog(mainWindow, ("IMPORTANT: During this process the system will REBOOT.\n"
                        + "\nPrior to Start of transforming the Boot Drive.\n"
                        + "It is strongly recommended that chkdsk be run on the boot volume before transform.\n"
                        + "It is recommended that you also backup the boot drive\nand any important data before proceeding.\n"
                        + "Ensure that there are no pending Windows updates.\n"
                        + "Do not run any applications or change the system\n"
                        + "configuration once the process has begun.\n"
                        + "Note: While it is not necessary to modify the\n"
                        + "system BIOS, the system may operate faster if\n"
                        + "the boot disk is changed to the SSD in the BIOS.\n"
                        + "During the Transform process, the system will reboot.\n"
                        + "Transform and REBOOT?"),
                        "Transform Boot Drive", JOptionPane.YES_NO_OPTION);
                // Anything other than Yes, including closing the prompt, abandons the transform.
                if (choice != JOptionPane.YES_OPTION) {
                    setVisible(false);
                    enableTopButtons();
                    return;
                }
                outLog("User chose to morph", false);

                morphDesc = new JLabel("This operation will transform the existing boot");
                outTmp = " drive in the system into a tiered " + fuzeDriveName + " device.";
                morphDesc1 = new JLabel(outTmp);
                driveSelect = new JLabel("Please select the Drive to Transform with the Boot drive");
                blankLine = new JLabel("");
                headerPanel.add(morphDesc);
                headerPanel.add(morphDesc1);
                headerPanel.add(driveSelect);
                headerPanel.add(blankLine);
                headerPanel.add(fastSlowPanel);
                // The boot drive cannot be toggled. It is preselected in the fast column if it is
                // an SSD and in the slow column if it is an HDD; an unknown type leaves both
                // unselected. setSelected fires itemStateChanged on this dialog just as a click
                // would.
                if (bootDriveInx != -1) {
                    outLog("bootDriveInx = " + bootDriveInx, false);
                    fastCkBoxes[bootDriveInx].setEnabled(false);
                    slowCkBoxes[bootDriveInx].setEnabled(false);
                    if (bootDriveType != -1) {
                        if (bootDriveType == 2) {
                            fastCkBoxes[bootDriveInx].setSelected(true);
                            slowCkBoxes[bootDriveInx].setSelected(false);
                        } else if (bootDriveType == 1) {
                            slowCkBoxes[bootDriveInx].setSelected(true);
                            fastCkBoxes[bootDriveInx].setSelected(false);
                        }
                    }
                }
            } else {
                if (tierType == 5) {
                    driveSelect = new JLabel(" Please select drives for a fast tier to add to the single device");
                    headerPanel.add(driveSelect);
                } else {
                    driveSelect = new JLabel(" Please select drives to tier");
                    headerPanel.add(driveSelect);
                    blankLine = new JLabel("");
                    headerPanel.add(blankLine);
                    headerPanel.add(fastSlowPanel);
                }
            }
            myPanel.add(headerPanel);

            middlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

            if (tierType != 5) {
                middlePanel.add(checkFastPanel);
                middlePanel.add(checkSlowPanel);
            } else {
                middlePanel.add(checkPanel);
            }
            // Rows scroll vertically only; long drive lines are not scrolled horizontally.
            final JScrollPane scrollPane1 = new JScrollPane(middlePanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            myPanel.add(scrollPane1);
            myPanel.add(Box.createHorizontalGlue());

            scrollPane1.setBorder(UIManager.getBorder("TitledBorder.border"));
            myPanel.add(Box.createRigidArea(new Dimension(0, 5)));

            trailerPanel = new JPanel(new GridLayout(1, 0, 5, 0));

            // The label depends on the type: Transform for 0, Apply for 5, Create otherwise.
            if (tierType != 0) {
                if (tierType == 5) {
                    createButton = new JButton("Apply");
                    outLog("new createButton Apply", false);
                } else {
                    createButton = new JButton("Create");
                    outLog("new createButton Create", false);
                    createButton.setToolTipText("");
                }
            } else {
                outLog("new createButton Transform", false);
                createButton = new JButton("Transform");
            }
            // createOptButton is never created for type 5, so every later use must be guarded
            // against type 5.
            if (tierType != 5) {
                outLog("new createOptButton Create Options", false);
                createOptButton = new JButton("Create Options");
                createOptButton.setToolTipText("");
            }

            cancelButton = new JButton("Cancel");
            // Transform keeps its button enabled even when only TDD drives exist or no drive can
            // be tiered.
            if (onlyTddInSystem) {
                if (tierType != 0) {
                    createButton.setEnabled(false);
                    createButton.setToolTipText("");
                }

                if (tierType != 5) {
                    createOptButton.setToolTipText("");
                }
            }
            if (noTierableDrives) {
                if (tierType != 0) {
                    createButton.setEnabled(false);
                    createButton.setToolTipText("");
                }

                if (tierType != 0 && tierType != 5) {
                    createOptButton.setEnabled(false);
                    createOptButton.setToolTipText("");
                }
            }

            helpPanel = new JPanel();
            helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.LINE_AXIS));

            trailerPanel.add(cancelButton);

            if (tierType != 0 && tierType != 5) {
                trailerPanel.add(createOptButton);
            }
            trailerPanel.add(createButton);

            // All buttons share this one Dimension object, with a minimum height of 21, so they
            // render at the same size.
            Dimension expectedSize = createButton.getPreferredSize();
            if (expectedSize.height < 21) {
                expectedSize.height = 21;
            }
            createButton.setPreferredSize(expectedSize);
            createButton.addActionListener(this);

            if (tierType != 0 && tierType != 5) {
                createOptButton.setPreferredSize(expectedSize);
                createOptButton.addActionListener(this);
            }
            cancelButton.setPreferredSize(expectedSize);
            cancelButton.addActionListener(this);
            int finalSize = 0;
            int ySize;
            int totalYSize;

            // Height grows with the drive count, capped at 11 rows. For example, 8 drives for a
            // tier create give 210 + 80 + 40 = 330. Twenty drives for a transform give 210 + 110 +
            // 110 = 430 at width 480. At four drives or fewer the width is always 460.
            if (numCfgFile <= 4) {
                ySize = 210;
                if (tierType == 0) // Transform
                {
                    ySize += 110;    // add more y size for 5 text lines
                } else if (tierType == 4) {
                    ySize += 40;      // add more y size for 2 text lines
                } else {
                    ySize += 40;
                }
                outTmp = "CreateTierDialog ySize " + ySize;
                outLog(outTmp, false);

                setPreferredSize(new Dimension(460, ySize));
                setMinimumSize(new Dimension(460, ySize));
            } else {
                if (numCfgFile > 11) {
                    finalSize = 11;
                } else {
                    finalSize = numCfgFile;
                }

                totalYSize = 210 + 10 * finalSize;

                if (tierType == 0) { // Transform
                    totalYSize += 110;
                } else if (tierType == 4) {   // Preserve Data
                    totalYSize += 40;
                } else {
                    totalYSize += 40;
                }
                outTmp = "CreateTierDialog ySize " + totalYSize + " finalSize " + finalSize;
                outLog(outTmp, false);

                if (tierType == 4 || tierType == 0) {
                    setPreferredSize(new Dimension(480, totalYSize));
                    setMinimumSize(new Dimension(480, totalYSize));
                } else {
                    setPreferredSize(new Dimension(460, totalYSize));
                    setMinimumSize(new Dimension(460, totalYSize));
                }
            }

            // Closing the window goes through onCancel instead of the default close handling.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent we) {
                    onCancel();
                }
            });

            // Errors opening the help page are only logged; the user sees nothing.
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

            // The help link is only placed in the transform dialog. For other types whyButton is
            // built but never added.
            if (tierType == 0) {
                helpPanel.add(Box.createHorizontalStrut(10));

                whyButton.addActionListener(new OpenAction());
                helpPanel.add(whyButton);

                helpPanel.add(Box.createHorizontalStrut(10));

            }
            helpPanel.add(Box.createVerticalStrut(10));
            myPanel.add(helpPanel);
            myPanel.add(trailerPanel);

            myPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // Pack before centering so the location uses the final size.
            pack();
            setLocationRelativeTo(frame);
            setVisible(true);
        }
    } // end of class CreateTierDialog
} // end of class ConfigPanel

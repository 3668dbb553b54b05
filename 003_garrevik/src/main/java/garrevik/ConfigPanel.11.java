package garrevik;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ProgressMonitor;
import javax.swing.UIManager;

public class ConfigPanel extends JPanel implements ActionListener{

    private int numCfgFile;
    private final JFrame mainWindow;
    private ProgressMonitor progressMonitorDelete;
    private JPanel myPanel;
    private boolean tddSeen; // set true if a TDD or Fuzedrive found
    private boolean captDriveSeen; // set true if a captured drive found
    private boolean cacheEnabled = false;
    private int cntPdisks = 0;
    private int cntSelected = 0;
    private int createSelCnt = 0;
    private int captureSelCnt = 0;
    private int tddSelCnt = 0;
    private int hydSelCnt = 0;
    private int cacheSize = -1;
    private int cntSystemAvailHdds = 0;
    private int cntSystemAvailSsds = 0;
    private int bootDriveInx = -1;
    private boolean bootDriveIsDmt = false; // true if FuzeDrive boot drive, i.e. initMode is not changed
    private boolean systemHasCache = false; // System has cache
    private String hddQuickDrive = ""; // selected HDD
    private String ssdQuickDrive = ""; // selected SSD
    private String tddQuickDrive = ""; // selected for tiering
    private String defaultPath = "";
    private String drive0Name = "";
    private String convertTierName = "";
    private String hddDrive = "";
    private String ssdDrive = "";
    private String tddDrive = "";
    private String fuzeDriveName = "FuzeDrive";
    private String fuzeDriveNamePlural = "FuzeDrives";
    private String fuzeDriveIndefArticle = "a";
    /**
     * Both arrays hold at most 128 entries. The dialog loop indexes them up to numCfgFile with no
     * bound check.
     */
    private JCheckBox[] ckBoxes = new JCheckBox[128];
    private String[] tmpDrives = new String[128];
    private int promoteRate = 1;
    private byte promoteOnOff = 1;
    private byte policy = 0;
    private int driveType = 0;
    private int saveDriveType, savePromoteRate;
    private byte savePolicy, savePromoteOnOff;
    private int saveInitMode, saveTierMode;
    private int initMode = 0;
    private int tierMode = 0;
    private String cacheSizeSel = "";
    private byte licApplication, licVendor;
    private String licDescription = "license";

    /**
     * As an inner class, the dialog reads and writes ConfigPanel's fields directly. Opening or
     * running it changes panel state.
     */
    class DelModTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {

        private JPanel myPanel = null;
        private JLabel driveSelect = null;
        private JPanel headerPanel = null;
        private JPanel checkPanel = null;
        private JPanel middlePanel = null;
        private JPanel trailerPanel = null;
        private JButton deleteButton = null;
        private JButton modifyButton = null;
        private JButton licenseButton = null;
        private JButton cancelButton = null;
        private String outTmp;
        private int i;
        private int deleteItemCnt = 0;
        private Task task;
        private int bootDriveInx = -1;
        private boolean delTier = false;
        private boolean modTier = false;
        private boolean seeMorphedDrive = false;
        private boolean hasCache;

        public DelModTierDialog(JFrame parent, boolean modal, int tieredAction, int buttonMode, boolean batchMode) {
            super(parent, modal);
            setupIcon();

            // In batch mode no components are built and the dialog is never shown. The component
            // fields stay null.
            if (batchMode) {
                // No GUI interaction
                outLog("NoGui DelModTierDialog called ", false);
                noGuiDelMod(tieredAction, buttonMode);

            } else {

                setTitle("Delete or Modify Tier");
                setResizable(true);

                myPanel = new JPanel();
                myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
                getContentPane().add(myPanel);

                // These are ConfigPanel fields, reset each time a dialog is built. Counts left
                // over from an earlier dialog would otherwise carry over.
                cntSelected = 0;
                createSelCnt = 0;
                captureSelCnt = 0;
                tddSelCnt = 0;
                hydSelCnt = 0;

                String delim = "[ :]+";

                // One row per config entry. With one column, a count of zero still forms a valid
                // grid.
                checkPanel = new JPanel(new GridLayout(numCfgFile, 1));

                outTmp = "DelModTierDialog constructor numCfgFile = " + numCfgFile;
                outLog(outTmp, false);

                cntPdisks = 0; // count of drives already in a tier

                // Loop thru all the config file entries and look for deletable candidates
                for (i = 0; i < numCfgFile; i++) {
                    String[] tokens = tmpDrives[i].split(delim);
                    boolean isBootDrive = findString(i, "BootDrive");
                    boolean inTier = findString(i, "InTier");
                    boolean isCaptured = findString(i, "Captured");
                    boolean isOrphan = findString(i, "Orphan");
                    boolean inVdisk = findString(i, "InVdisk");
                    boolean inaccessible = findString(i, "Inaccessible");
                    findString(i, "HasCache");
                    boolean notSata = findString(i, "non-SATA");
                    boolean isUsb = findString(i, "USB");
                    // Each entry must split into at least two tokens. Splitting on runs of spaces
                    // and colons, an entry that starts with a space or colon yields an empty first
                    // token, which shifts this index.
                    boolean isTdd = tokens[1].equals("TDD");
                    outTmp = "DelModTierDialog notSata= " + notSata;
                    outLog(outTmp, false);

                    if (inTier) {
                        cntPdisks++;
                    }
                    ckBoxes[i] = new JCheckBox(tmpDrives[i]);
                    ckBoxes[i].addItemListener(this);
                    checkPanel.add(ckBoxes[i]);
                    // Any one of these flags locks the checkbox. The checks that follow can still
                    // change that.
                    if (isBootDrive || inTier || inaccessible || notSata || isUsb) {
                        ckBoxes[i].setEnabled(false);
                        ckBoxes[i].setToolTipText("Can't modify this drive because it is "
                                + (inaccessible ? "[inaccessible] " : "")
                                + (isBootDrive ? "[boot drive] " : "")
                                + (inTier ? "[already in a tier] " : "")
                                + (notSata ? "[non-SATA (not supported with this " + licDescription + ")] " : ""));
                        // Except for a transformed boot drive
                        if (isBootDrive && isTdd) {
                            ckBoxes[i].setEnabled(true);
                            ckBoxes[i].setToolTipText("");
                            seeMorphedDrive = true;
                            outLog("A transformed boot drive can be modified but not deleted", false);
                        }
                        if (isBootDrive) {
                            // This assigns the dialog's own bootDriveInx, which hides
                            // ConfigPanel's field of the same name. The outer field is left
                            // unchanged.
                            bootDriveInx = i;
                            outTmp = "Boot drive index = " + bootDriveInx;
                            outLog(outTmp, false);
                        }
                    }
                    // The row's fifth field must exist and be at least seven characters long, or
                    // this throws out of the constructor. Because this runs after the boot-drive
                    // exception above, it can disable even a transformed boot drive again.
                    if (tokens[4].substring(0, 7).equals(".......")) {
                        ckBoxes[i].setEnabled(false);
                        outTmp = "ckBox enable false = " + i;
                        outLog(outTmp, false);
                    }
                    // Pick any TDDs we see
                    if (isTdd || isCaptured || isOrphan || inVdisk) {
                        deleteItemCnt++;
                        outTmp = "Delete Item cnt " + deleteItemCnt;
                        outLog(outTmp, false);
                    } else {
                        ckBoxes[i].setEnabled(false);
                        ckBoxes[i].setToolTipText("Can't modify this drive because it is not "
                                + (fuzeDriveIndefArticle + " " + fuzeDriveName + " or member of a virtual drive"));
                        outTmp = "ckBox tdd enable false = " + i;
                        outLog(outTmp, false);
                    }

                    outTmp = "DelMod " + tmpDrives[i];
                    outLog(outTmp, false);

                }

                headerPanel = new JPanel(new GridLayout(0, 1));
                // licVendor 3 needs no license maintenance
                if (licVendor == 3) {
                    driveSelect = new JLabel("Select tier to delete or modify");
                } else {
                    driveSelect = new JLabel("Select tier to delete or modify, or License to perform license maintenance");
                }
                headerPanel.add(driveSelect);
                myPanel.add(headerPanel);

                middlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                middlePanel.add(checkPanel);

                JScrollPane jScrollPane = new JScrollPane(middlePanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                myPanel.add(jScrollPane);

                myPanel.add(Box.createHorizontalGlue());
                jScrollPane.setBorder(UIManager.getBorder("TitledBorder.border"));

                myPanel.add(Box.createRigidArea(new Dimension(0, 5)));

                trailerPanel = new JPanel(new GridLayout(1, 0, 5, 0));
                deleteButton = new JButton("Delete");
                modifyButton = new JButton("Modify");
                licenseButton = new JButton("License");
                if (licVendor == 3) {
                    licenseButton.setEnabled(false);
                    licenseButton.setToolTipText("No license necessary for this version!");
                }
                cancelButton = new JButton("Cancel");
                trailerPanel.add(deleteButton);
                trailerPanel.add(modifyButton);
                trailerPanel.add(licenseButton);
                trailerPanel.add(cancelButton);

                // All four buttons share the Delete button's preferred size, with the height
                // raised to at least 21, so they match.
                Dimension buttonPs = deleteButton.getPreferredSize();
                if (buttonPs.height < 21) {
                    buttonPs.height = 21;
                }
                deleteButton.setPreferredSize(buttonPs);
                deleteButton.addActionListener(this);
                modifyButton.setPreferredSize(buttonPs);
                modifyButton.addActionListener(this);
                licenseButton.setPreferredSize(buttonPs);
                licenseButton.addActionListener(this);
                cancelButton.setPreferredSize(buttonPs);
                cancelButton.addActionListener(this);

                myPanel.add(trailerPanel);
                myPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                // Either condition is enough to disable Delete and Modify. tddSeen and
                // captDriveSeen come from outside this dialog.
                if (deleteItemCnt == 0) {
                    // disable buttons
                    deleteButton.setEnabled(false);
                    deleteButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
                    modifyButton.setEnabled(false);
                    modifyButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
                }
                if (tddSeen == false && captDriveSeen == false) {
                    deleteButton.setEnabled(false);
                    deleteButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
                    modifyButton.setEnabled(false);
                    modifyButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
                }

                // A transformed boot drive can't be deleted, so disable Delete
                // when it is the only candidate.
                if (seeMorphedDrive && deleteItemCnt == 1) {
                    deleteButton.setEnabled(false);
                }
                // Up to four entries gives a fixed 480x213. Beyond that the height is 203 + 10 per
                // entry, capped at 11 entries: 8 entries gives 283, and 20 or more gives 313.
                if (numCfgFile <= 4) {
                    int xSize = 480;
                    int ySize = 213;
                    setPreferredSize(new Dimension(xSize, ySize));
                    setMinimumSize(new Dimension(xSize, ySize));
                } else {
                    int finalSize = numCfgFile;
                    if (numCfgFile > 11) {
                        finalSize = 11;
                    }
                    int ySize = 203 + (10 * finalSize);
                    int xSize = 480;
                    outTmp = "DelModTierDialog ySize " + ySize + " finalSize " + finalSize;
                    outLog(outTmp, false);
                    setPreferredSize(new Dimension(xSize, ySize));
                    setMinimumSize(new Dimension(xSize, ySize));

                }

                // disable (X) so default close operation doesn't execute. Must disable.
                setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

                addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent we) {
                        onCancel();
                    }
                });
                myPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                pack();
                setLocationRelativeTo(parent);
                // When modal, the constructor does not return until the dialog is hidden, so
                // everything above must be set before this call.
                setVisible(true); // blocks until closed when modal
            }
        }

        private void setupIcon() {
            try {
                // Icon setup
                BufferedImage oemIcon = null;
                ImageIcon imageIcon;
                Image icon;

                if (defaultPath != null) {
                    ZipFile rezFile = null;
                    // The last four characters of defaultPath are dropped before the path is
                    // appended. With the default empty string, substring throws, the catch is
                    // taken, and neither icon is set.
                    rezFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    ZipEntry rezEntry = rezFile.getEntry("eConfig.png");
                    InputStream oemStream = rezFile.getInputStream(rezEntry);
                    oemIcon = ImageIO.read(oemStream);
                    if (oemIcon != null) {
                        setIconImage(oemIcon);
                    }
                } else {
                    outLog("defaultPath is null", false);
                }
                if (oemIcon != null && defaultPath != null) {
                    outLog("oemIcon is null", false);
                } else {
                    // This falls back to the system classpath resource. Any exception here also
                    // ends in the catch below.
                    URL url = ClassLoader.getSystemResource("resources/eConfig.png");
                    imageIcon = new ImageIcon(url);
                    icon = imageIcon.getImage();
                    if (icon != null) {
                        setIconImage(icon);
                    } else {
                        outLog("Icon is null", false);

                    }
                }

            } catch (Exception e) {
                outLog("setupIcon Error occurred: " + e.getMessage(), false);
            }

        }

        /**
         * Clears both action flags so that closing counts as no delete and no modify.
         */
        public void onCancel() {
            delTier = false;
            modTier = false;
            enableTopButtons();
            DelModTierDialog.this.setVisible(false);
        }

        public int noGuiDelMod(int tieredAction, int buttonMode) {
            String progressTitle = "Modifying a Tier";
            outLog("noGuiDelMod start tieredAction " + tieredAction + " buttonMode " + buttonMode, false);
            doGetSetTierInfo(tddQuickDrive);

            // Only 10 is taken as a move to tiered. Every other value takes the single-drive
            // branch. buttonMode is only logged.
            if (tieredAction == 10) {
                outLog("noGuiDelMod ProgressMonitor called tieredAction TOTIERED", false);

                modTier = true;
                // Current settings are copied to the save fields before any of them change, so the
                // values from before the change stay available.
                saveTierMode = tierMode;
                savePolicy = policy;
                savePromoteRate = promoteRate;
                savePromoteOnOff = promoteOnOff;
                saveDriveType = driveType;
                saveInitMode = initMode;
                // initMode becomes 1 or 6 depending on licApplication. It is left alone when the
                // boot drive is a FuzeDrive.
                if (bootDriveIsDmt) {
                    // Don't mess with initMode
                    outLog("bootDriveIsDmt so do not change initMode", false);
                } else if (licApplication == 2) {
                    initMode = 1;
                } else {
                    initMode = 6;
                }

                // tierMode becomes 32 only when at least one spare SSD or HDD is available.
                // Otherwise it keeps its current value.
                if (cntSystemAvailSsds + cntSystemAvailHdds == 0) {
                    outLog("cntSystemAvailSsds + Hdds = 0 so do not change tierMode", false);
                } else {
                    tierMode = 32;
                }
                outLog("saveTierMode " + saveTierMode + " tierMode " + tierMode, false);
                outLog("saveInitMode " + saveInitMode + " initMode " + initMode, false);

                cntSelected = 1;
                // An empty SSD name picks the HDD, and an empty HDD name picks the SSD. When both
                // are set, drive0Name is cleared. When both are empty, the first branch also
                // leaves it empty.
                if ("".equals(ssdQuickDrive)) {
                    drive0Name = hddQuickDrive;
                    hddDrive = hddQuickDrive;
                    ssdDrive = "";
                } else if ("".equals(hddQuickDrive)) {
                    drive0Name = ssdQuickDrive;
                    ssdDrive = ssdQuickDrive;
                    hddDrive = "";
                } else {
                    outLog("noGuiDelMod should not get here", false);
                    drive0Name = "";
                }
                convertTierName = tddQuickDrive;
                tddDrive = tddQuickDrive;
                // cacheEnabled with system cache gives "No". cacheEnabled without it gives "2G"
                // when nothing was chosen. System cache alone gives "Yes". Neither gives "No". In
                // the "No" cases hasCache keeps its earlier value.
                if (cacheEnabled) {
                    if (systemHasCache) {
                        cacheSizeSel = "No";
                    } else {
                        hasCache = false;
                        // default cache size when none was specified
                        if ("".equals(cacheSizeSel)) {
                            cacheSizeSel = "2G";
                        }
                    }
                } else {
                    if (systemHasCache) {
                        hasCache = true;
                        cacheSizeSel = "Yes";
                    } else {
                        cacheSizeSel = "No";
                    }
                }
                outLog("cacheEnabled " + cacheEnabled + " cacheSizeSel " + cacheSizeSel + " hasCache " + hasCache, false);
            } else {
                outLog("noGuiDelMod ProgressMonitor called tieredAction TOSINGLE", false);
                modTier = true;
                saveTierMode = tierMode;
                tierMode = 15;
                savePolicy = policy;
                savePromoteRate = promoteRate;
                savePromoteOnOff = promoteOnOff;
                saveDriveType = driveType;
                saveInitMode = initMode;
                outLog("saveTierMode " + saveTierMode + " tierMode " + tierMode, false);
                outLog("saveInitMode " + saveInitMode + " initMode " + initMode, false);

                cntSelected = 1;
                drive0Name = tddQuickDrive;
                tddDrive = tddQuickDrive;
                // hasCache is only ever set true here, never cleared. The default cacheSize of -1
                // leaves it as it was.
                if (cacheSize > 0) {
                    hasCache = true;
                }
            }
            // The monitor pops up at once with a range of 0 to 100, and the same title is used for
            // both branches. Progress reaches this dialog through the property-change listener.
            progressMonitorDelete = new ProgressMonitor(mainWindow,
                    progressTitle,
                    "", 0, 100);
            progressMonitorDelete.setMillisToDecideToPopup(0);
            progressMonitorDelete.setMillisToPopup(0);
            progressMonitorDelete.setProgress(0);
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
            // Always returns 0, whatever the task later reports.
            return 0;

        }

    }

}

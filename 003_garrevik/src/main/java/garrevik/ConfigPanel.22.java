package garrevik;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * Holds the drive and license state that the inner dialogs read. The dialogs report back through
 * quickStatus, cacheEnabled and cacheSizeSel.
 */
public class ConfigPanel extends javax.swing.JPanel implements ActionListener {

    private boolean cacheEnabled = false;
    private int cacheSize = -1;
    private int cntSystemAvailHdds = 0;
    private int cntSystemAvailSsds = 0;
    private int bootDriveInx = -1;      // Boot Disk index
    private int tieredDriveInx = -1;
    private int tddInx = -1;
    private int hddDriveInx = -1;
    private int ssdDriveInx = -1;
    private int quickStatus = -1;       // no button clicked yet.
    private boolean bootDriveIsSmt = false;
    private boolean bootDriveIsDmt = false;
    private boolean tieredDriveIsSmt = false;
    private boolean systemHasCache = false;
    private String defaultPath = "";
    private String fuzeDriveName = "FuzeDrive";
    private String fuzeDriveIndefArticle = "a";
    private String fuzeDriveCache = "DRAM cache";
    private String quadanoProduct = "FuzeDrive";
    /**
     * The drive indices below point into this array, so each must lie between 0 and 127 before a
     * dialog uses it.
     */
    private String[] tmpDrives = new String[128];
    private String cacheSizeSel = "";

    private short licProductLvl;
    private int licCacheGb;
    private String licDescription = "license";

    class CreateTierDialog extends JDialog implements ItemListener, ActionListener, PropertyChangeListener {

        class Task extends SwingWorker<Void, Void> {

            @Override
            public void done() {
                outLog("task CreateTierDialog done", false);
            }
        }
    }  // end Create extends JDialog

    /**
     * Modal summary dialog for the quick create, recreate or remove path. Its constructor builds
     * the dialog, shows it and waits for a choice.
     */
    class QuickTierDialog extends JDialog implements ActionListener {

        private JPanel myPanel = null;
        private JButton cancelButton = null;
        private JButton customizeButton = null;
        private JButton continueButton = null;
        private JPanel buttonPanel = null;
        private JPanel titlePanel = null;
        private JPanel drivePanel = null;
        private JPanel notesPanel = null;
        private JPanel cachePanel = null;
        private JPanel bottomPanel = null;
        private Box cacheLabelPanel = null;
        private JLabel titleLabel, drive1Label, drive2Label, notesLabel;
        private JLabel cacheHelpIcon, cacheLabel;
        private JComboBox cacheBox;       // cache size choices
        private JRadioButton cacheEnButton, cacheDisButton;
        private Dimension dPanelSpacerW;
        private Dimension dPanelSpacerHSm;
        private Dimension dPanelSpacerHLg;
        private String cacheLabelString = "";
        /**
         * Index 0 must stay "Disabled", since preselection and the else branch of actionPerformed
         * depend on it.
         */
        private String[] createCache4GLicStr = {"Disabled", "2G Cache", "4G Cache"};
        private String[] createCache8GLicStr = {"Disabled", "2G Cache", "4G Cache", "8G Cache"};

        String outTmp = "";

        // action: 0 = create boot, 4 = create data, 6 = recreate data, 7 = remove
        public QuickTierDialog(JFrame aFrame, boolean aModal, int action, String cacheAlert) {
            super(aFrame, aModal);
            // The icon is set first, from the archive next to defaultPath, with the bundled image
            // as the fallback.
            setupIcon();
            dPanelSpacerW = new Dimension(210, 0);
            dPanelSpacerHSm = new Dimension(0, 25);
            dPanelSpacerHLg = new Dimension(0, 50);
            outLog("QuickTierDialog constructor tierAction = " + action, false);

            // Any action other than 0, 4 and 6 gets the remove title and label. The notes panel
            // and the "Remove" button appear only for exactly 7.
            if (action == 0) {
                setTitle("Create Bootable " + quadanoProduct);
            } else if (action == 4) {
                setTitle("Create Non-Bootable " + quadanoProduct);
            } else if (action == 6) {
                setTitle("New Non-Bootable " + quadanoProduct);
            } else {
                setTitle("Remove " + quadanoProduct);
            }

            setResizable(true);
            myPanel = new JPanel();
            myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
            getContentPane().add(myPanel);

            // Title Panel:
            titlePanel = new JPanel(new GridLayout(1, 1));
            if (action == 0) {
                if (bootDriveIsDmt && !systemHasCache) {
                    titleLabel = new JLabel("Preparing to modify Cache for " + fuzeDriveName);
                } else {
                    titleLabel = new JLabel("Preparing to create a Bootable " + fuzeDriveName + " (Boot Drive contents retained, SYSTEM WILL REBOOT)");
                }
            } else if (action == 4) {
                titleLabel = new JLabel("Preparing to create a Data " + fuzeDriveName + " (partition contents retained):");
            } else if (action == 6) {
                titleLabel = new JLabel("Preparing to create a Data " + fuzeDriveName + ":");
            } else {
                titleLabel = new JLabel("Preparing to remove " + fuzeDriveIndefArticle + " " + fuzeDriveName + ":");
            }
            outLog("QuickTierDialog titleLabel |" + titleLabel.getText() + "|", false);
            titlePanel.add(titleLabel);

            myPanel.add(Box.createRigidArea(dPanelSpacerHSm));
            myPanel.add(titlePanel);

            // Drive listing panel, usually 1 row:
            if (action == 0) {
                // bootDriveInx must already index a filled tmpDrives slot. At its initial -1 this
                // line throws.
                drive1Label = new JLabel(tmpDrives[bootDriveInx], JLabel.LEFT);
                if ((cntSystemAvailSsds == 0) && (cntSystemAvailHdds == 0)) {
                    drive2Label = new JLabel("");
                } else if ((cntSystemAvailSsds == 1) && (cntSystemAvailHdds == 0)) {
                    drive2Label = new JLabel(tmpDrives[ssdDriveInx], JLabel.LEFT);
                } else if ((cntSystemAvailSsds == 0) && (cntSystemAvailHdds == 1)) {
                    drive2Label = new JLabel(tmpDrives[hddDriveInx], JLabel.LEFT);
                } else {
                    drive2Label = new JLabel("");
                }
            } else if ((action == 4) || (action == 6)) {
                // Actions 4 and 6 need either exactly one spare HDD and one spare SSD, or
                // tieredDriveIsSmt. No other case sets drive1Label, which is read right after this
                // block.
                if ((cntSystemAvailSsds == 1) && (cntSystemAvailHdds == 1)) {
                    drive1Label = new JLabel(tmpDrives[hddDriveInx], JLabel.LEFT);
                    drive2Label = new JLabel(tmpDrives[ssdDriveInx], JLabel.LEFT);
                } else if (tieredDriveIsSmt) {
                    drive1Label = new JLabel(tmpDrives[tieredDriveInx], JLabel.LEFT);
                    if ((cntSystemAvailSsds == 0) && (cntSystemAvailHdds == 0)) {
                        drive2Label = new JLabel("");
                    } else if ((cntSystemAvailSsds == 1) && (cntSystemAvailHdds == 0)) {
                        drive2Label = new JLabel(tmpDrives[ssdDriveInx], JLabel.LEFT);
                    } else if ((cntSystemAvailSsds == 0) && (cntSystemAvailHdds == 1)) {
                        drive2Label = new JLabel(tmpDrives[hddDriveInx], JLabel.LEFT);
                    } else {
                        drive2Label = new JLabel("");
                    }
                }
            } else {
                // Every action other than 0, 4 and 6 lists the drive at tddInx and needs that
                // index set.
                drive1Label = new JLabel(tmpDrives[tddInx], JLabel.LEFT);
                drive2Label = new JLabel("");
            }
            outLog("QuickTierDialog drive1Label |" + drive1Label.getText() + "|", false);
            outLog("QuickTierDialog drive2Label |" + drive2Label.getText() + "|", false);

            // The panel uses one row when there is no second drive and two rows when there is.
            if (drive2Label.getText().equals("")) {
                drivePanel = new JPanel(new GridLayout(1, 1, 5, 0));
                drivePanel.add(drive1Label);
            } else {
                drivePanel = new JPanel(new GridLayout(2, 1, 5, 0));
                drivePanel.add(drive1Label);
                drivePanel.add(drive2Label);
            }
            drivePanel.setBorder(UIManager.getBorder("TitledBorder.border"));

            Dimension drivePanelSize = drivePanel.getPreferredSize();
            // Width is fixed at 420 so the dialog doesn't shrink to short drive names; the height
            // still follows the rows.
            drivePanelSize.width = 420;
            drivePanel.setPreferredSize(drivePanelSize);
            myPanel.add(drivePanel);
            myPanel.add(Box.createRigidArea(new Dimension(0, 5)));

            // Notes, bottom panel:  -----------------------------------------------------------  
            if (action == 7) {
                notesPanel = new JPanel(new GridLayout(1, 1));
                notesLabel = new JLabel("(drive contents retained)");
                notesPanel.add(notesLabel);
                myPanel.add(notesPanel);
            }

            // Bottom panels
            bottomPanel = new JPanel(new GridLayout(1, 2, 0, 0));

            //----------------------- Setup cache box --------------------------------------
            cachePanel = new JPanel(new GridLayout(3, 1, 5, 0));
            cacheLabelPanel = Box.createHorizontalBox();
            cacheLabel = new JLabel("");
            cacheHelpIcon = new JLabel("");
            cacheLabelPanel.add(cacheHelpIcon);
            cacheLabelPanel.add(cacheLabel);
            cachePanel.add(cacheLabelPanel);

            // Check for no cache and/or limit
            if (action == 7) {
                outLog("QuickTierDialog REMOVE cacheSize = " + cacheSize, false);
                // cacheSize is -1 until set, and every value of zero or less counts as no cache.
                if (cacheSize > 0) {
                    cacheLabelString = "Delete " + cacheSize + " GB cache";
                } else {
                    cacheLabel.setEnabled(false);
                    cacheLabelString = "No cache on this " + fuzeDriveName;
                }
            } else if (licProductLvl == 0 || licProductLvl == 255) {  // 0 or 255 cache is not supported
                cacheLabel.setEnabled(false);
                cacheLabelString = "Cache is not supported with this " + licDescription;
            } else if (action == 0 && bootDriveIsSmt && cntSystemAvailHdds + cntSystemAvailSsds == 0) {
                if (licCacheGb >= 8) {
                    cacheLabelString = fuzeDriveCache;
                    cacheBox = new JComboBox(createCache8GLicStr);
                    // Adding cacheLabel here moves it out of cacheLabelPanel, because a Swing
                    // component has one parent. The help icon then sits alone on the first row and
                    // the label takes the second.
                    cachePanel.add(cacheLabel);         // add cache label
                    cacheLabel.setLabelFor(cacheBox);
                    cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                    cachePanel.add(cacheBox);
                    // The listener is added after the preselection, so showing "2G Cache" here
                    // does not set cacheEnabled or cacheSizeSel. They keep their current values
                    // until the user picks an entry.
                    cacheBox.setSelectedIndex(1);
                    cacheBox.addActionListener(this);
                } else if (licCacheGb >= 4) {
                    cacheLabelString = fuzeDriveCache;
                    cacheBox = new JComboBox(createCache4GLicStr);
                    cachePanel.add(cacheLabel);         // add cache label
                    cacheLabel.setLabelFor(cacheBox);
                    cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                    cachePanel.add(cacheBox);
                    cacheBox.setSelectedIndex(1);
                    cacheBox.addActionListener(this);
                } else if (licCacheGb >= 2) {
                    cacheLabelString = "2 GB " + fuzeDriveCache;
                    cacheEnButton = new JRadioButton("Enabled", true);
                    cacheDisButton = new JRadioButton("Disabled");
                    cacheEnButton.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                    cacheDisButton.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                    cachePanel.add(cacheEnButton);
                    cachePanel.add(cacheDisButton);
                    ButtonGroup bG = new ButtonGroup();
                    bG.add(cacheEnButton);
                    bG.add(cacheDisButton);
                    cacheEnButton.addActionListener(this);
                    cacheDisButton.addActionListener(this);
                    // These controls are shown but locked. cacheEnabled is not changed by the
                    // preselected "Enabled" button, because no action fires.
                    cacheLabel.setEnabled(false);
                    cacheEnButton.setEnabled(false);
                    cacheDisButton.setEnabled(false);
                    outLog("Cache create for morph does not work now", false);
                }
            } else if (licCacheGb >= 8) {
                cacheLabelString = fuzeDriveCache;
                cacheBox = new JComboBox(createCache8GLicStr);
                cacheLabel.setLabelFor(cacheBox);
                cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                cachePanel.add(cacheBox);
                // "Disabled" is preselected before the listener exists, so no action fires.
                // cacheEnabled and cacheSizeSel keep whatever value they had.
                cacheBox.setSelectedIndex(0);
                cacheBox.addActionListener(this);
            } else if (licCacheGb >= 4) {
                cacheLabelString = fuzeDriveCache;
                cacheBox = new JComboBox(createCache4GLicStr);
                cacheLabel.setLabelFor(cacheBox);
                cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                cachePanel.add(cacheBox);
                cacheBox.setSelectedIndex(0);
                cacheBox.addActionListener(this);
            } else if (licCacheGb >= 2) {   // 2G cache OR NONE
                cacheLabelString = "2 GB " + fuzeDriveCache;
                cacheEnButton = new JRadioButton("Enabled");
                cacheDisButton = new JRadioButton("Disabled", true);
                cacheEnButton.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                cacheDisButton.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                cachePanel.add(cacheEnButton);
                cachePanel.add(cacheDisButton);
                ButtonGroup bG = new ButtonGroup();
                bG.add(cacheEnButton);
                bG.add(cacheDisButton);
                cacheEnButton.addActionListener(this);
                cacheDisButton.addActionListener(this);
                // A boot create locks the 2 GB choice at "Disabled"; the other actions let the
                // user toggle it.
                if (action == 0) {
                    cacheLabel.setEnabled(false);
                    cacheEnButton.setEnabled(false);
                    cacheDisButton.setEnabled(false);
                    outLog("Cache create for morph does not work now", false);
                }
            } else {
                cacheLabel.setEnabled(false);
                cacheLabelString = "No cache available for this " + fuzeDriveName;
            }

            // The enabled state of cacheLabel tells whether a cache choice is offered. Only
            // branches that leave it enabled get the help icon and tooltip.
            if (cacheLabel.isEnabled()) {
                cachePanel.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                try {
                    // The leading space separates the text from the icon. If the icon can't be
                    // loaded, the catch shows the text without it.
                    cacheHelpIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("resources/help-mini.png")));
                    cacheLabel.setText(" " + cacheLabelString);
                } catch (Exception ex) {
                    outLog("Unable to find picture file resources/help-mini.png", false);
                    cacheLabel.setText(cacheLabelString);
                }
            } else {
                cacheLabel.setText(cacheLabelString);
            }
            bottomPanel.add(cachePanel);
            bottomPanel.add(Box.createRigidArea(dPanelSpacerW));
            // End bottom

            myPanel.add(Box.createRigidArea(dPanelSpacerHLg));
            myPanel.add(bottomPanel);

            //----------------------- Setup Button panel --------------------------------------
            buttonPanel = new JPanel(new GridLayout(1, 3, 5, 0));
            cancelButton = new JButton("Cancel");
            customizeButton = new JButton("Customize");

            if (action == 7) {
                continueButton = new JButton("Remove");
            } else {
                continueButton = new JButton("Create");
            }
            // All three buttons share the cancel button's preferred size, raised to at least 100 x
            // 21, so the row is uniform. For example, 75 x 19 becomes 100 x 21.
            Dimension buttonSize1 = cancelButton.getPreferredSize();
            if (buttonSize1.height < 21) {
                buttonSize1.height = 21;
            }
            if (buttonSize1.width < 100) {
                buttonSize1.width = 100;
            }
            cancelButton.setPreferredSize(buttonSize1);
            customizeButton.setPreferredSize(buttonSize1);
            continueButton.setPreferredSize(buttonSize1);

            buttonPanel.add(cancelButton);
            buttonPanel.add(customizeButton);
            buttonPanel.add(continueButton);
            cancelButton.addActionListener(this);
            customizeButton.addActionListener(this);
            continueButton.addActionListener(this);
            myPanel.add(Box.createRigidArea(dPanelSpacerHSm));
            myPanel.add(buttonPanel);
            //--------------------------------------------------------------------------------------------

            myPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // Closing the window runs onCancel, so it sets quickStatus to 0 like the Cancel button
            // instead of leaving it at -1.
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    onCancel();
                }
            });
            pack();
            setLocationRelativeTo(aFrame);
            // The dialog is modal, so this call blocks until a button or the window close hides
            // it. The caller reads quickStatus, cacheEnabled and cacheSizeSel only after the
            // constructor returns.
            setVisible(true);

        }  // end constructor

        // Functions -----------------------------------------------------------------------------------
        public void onCancel() {
            outLog("onCancel QUICK_CANCEL", false);
            // quickStatus codes: -1 no button yet, 0 cancel, 1 customize, 2 continue.
            quickStatus = 0;   // cancelled
            setVisible(false);
        }

        private void setupIcon() {
            try {
                BufferedImage oemIcon = null;
                if (defaultPath != null) {
                    // The last four characters of defaultPath are dropped before the archive path
                    // is appended. A path shorter than four characters throws. Any exception in
                    // this block, including an archive that can't be opened or a missing entry,
                    // jumps to the catch and skips the bundled-icon fallback.
                    ZipFile imageFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    ZipEntry icoEntry = imageFile.getEntry("eConfig.png");
                    oemIcon = ImageIO.read(imageFile.getInputStream(icoEntry));

                    if (oemIcon != null) {
                        this.setIconImage(oemIcon);
                    }
                } else {
                    outLog("defaultPath is null", false);
                }

                // This also covers an archive that opened but held no decodable image, when
                // ImageIO.read returns null.
                if (oemIcon == null || defaultPath == null) {
                    outLog("oemIcon is null", false);
                    // Fall back to the bundled icon:
                    URL imageURL = ClassLoader.getSystemResource("resources/eConfig.png");
                    Image image = new ImageIcon(imageURL).getImage();
                    if (image != null) {
                        this.setIconImage(image);
                    } else {
                        outLog("Icon is null", false);
                    }
                }

            } catch (Exception ex) {
                outLog("setupIcon Error occurred: " + ex.getMessage(), false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            outLog("!!!!! QuickTierDialog", false);

            if (cancelButton == e.getSource()) {
                outLog("Quick Cancel button pressed", false);
                onCancel();
            } else if (customizeButton == e.getSource()) {
                outLog("Quick Customize button pressed", false);
                quickStatus = 1;   // customize
                setVisible(false);
            } else if (continueButton == e.getSource()) {
                outLog("Quick Continue button pressed", false);
                quickStatus = 2;   // continue
                setVisible(false);
            } else if (cacheEnButton == e.getSource()) {
                outLog("Quick cacheEnButton button pressed", false);
                cacheEnabled = true;
            } else if (cacheDisButton == e.getSource()) {
                outLog("Quick cacheDisButton button pressed", false);
                cacheEnabled = false;

            } else if (cacheBox == e.getSource()) {
                cacheSizeSel = (String) cacheBox.getSelectedItem();
                // Every choice except "Disabled" starts with a two-character size code, for
                // example "4G Cache" gives "4G". "Disabled" gives "Di", which falls to the else
                // branch. Any new entry needs at least two characters and a matching code below,
                // or it throws or counts as disabled.
                cacheSizeSel = cacheSizeSel.substring(0, 2);  // Get 2G, 4G or 8G
                if ("2G".equals(cacheSizeSel)) {
                    cacheEnabled = true;
                    outLog("Quick cacheSizeSel " + cacheSizeSel, false);
                } else if ("4G".equals(cacheSizeSel)) {
                    cacheEnabled = true;
                    outLog("Quick cacheSizeSel " + cacheSizeSel, false);
                } else if ("8G".equals(cacheSizeSel)) {
                    cacheEnabled = true;
                    outLog("Quick cacheSizeSel " + cacheSizeSel, false);
                } else {
                    // An empty cacheSizeSel together with cacheEnabled false means no cache was
                    // chosen.
                    cacheSizeSel = "";
                    cacheEnabled = false;
                    outLog("Quick cacheBox Disabled", false);
                }
            }
        }    // action performed
    }        // end private class

    // -------------------- Advanced Dialog --------------------------------
    class AdvancedDialog extends JDialog implements ActionListener, ItemListener {

        private JPanel myPanel = null;
        private JComboBox promoteRateBox, tierModeBox, tierInitBox, policyBox, pageSizeBox;
        private JComboBox driveTypeBox, cacheBox, vdiskSlowBox, vdiskFastBox;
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
        private JLabel promoteRateLab, tierInitLab, tierModeLab, policyLab, pageSizeLab;
        private JLabel driveTypeLab, cacheHelpIcon, cacheLab, vdiskSlowLab, vdiskFastLab;
        private int lTierType, opType;
        private int tDisk;
        private int customInx = 0;
        private boolean itemAlreadyCalled = false;
        private boolean modeIsFull, modeIsCopy;
        private boolean initModeOverride = false;
        private String outTmp, title, previousEntry = "";
        private String cacheLabString = "";
        private String[] promRateStr = {"Aggressive", "Normal", "Slow", "Off"};
        private String[] tierToshibaStr = {"Fast_First", "Fast_Last"};

        private String[] tierModeModCopyTierStr = {"Tier_Copy", "Single"};

    }
}

package garrevik;

import com.quadano.services.EnmService;
import java.awt.Color;
import java.awt.Container;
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
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ConfigPanel extends JPanel implements ActionListener
{
    private final JFrame mainWindow;

    private String defaultPath = "";
    private String quadanoEmail = "support@vendor.example";
    private String fuzeDriveNamePlural = "FuzeDrives";
    private String eConfigName = "eConfig";
    private String quadanoProductName = "FuzeDrive";

    private byte    licApplication=0;                           // From EnLicense: 2=Client, 3/4=Workstation, 5=VirtualSSD
    private byte    licVendor=0;                                // From EnLicense: 1/5=Quadano, 2=Toshiba, 3/6=AMD, 4=RStor
    private byte    licEnLicScope = 0;                          // From EnLicense: 1 = EnLicScopeTrial, 2 = EnLicScopePerpetual
    private byte    licMaxTdisks = 0 ;                          // From EnLicense
    private byte    licMaxPdisks = 0 ;                          // From EnLicense
    private int     licDuration = 0 ;                           // From EnLicense days left of evaluation license
    private int     licMaintDuration = 0 ;                      // From EnLicense days left of maint license
    private int     licCacheGb = 0 ;                            // From EnLicense >0 for max cache size allowed, 0 for no caching
    private long    licTotCapacity = 0;                         // From EnLicense
    private long    licMaxSsdCapacity=0;                        // From EnLicense
    private String  licDeviceName;                              // From EnLicense

    private SocketService socketService;
    private boolean calledAtInstall = false;

    private Color errorColor = ERROR_COLOR_DEFAULT;
    private boolean testBuild;

    class LicenseInvDialog extends JDialog implements ActionListener
    {
        private JPanel myPanel = null;
        private JPanel topPanel = null;
        private JPanel innerPanel = null;
        private JPanel bottomPanel = null;
        private JLabel trialPermVersion = null;
        private JLabel clientServeMode = null;
        private JLabel cpuName = null;
        private JLabel trialDuration=null;
        private JLabel  maintDuration=null;
        private JLabel capacityLab=null;
        private JLabel ssdCapacityLab=null;
        private JLabel maxTdrivesLab=null;
        private JLabel maxPdrivesLab=null;
        private JLabel maxPdrivesPerTierLab=null;
        private JLabel maxCacheLab=null;
        private JLabel  licenseNameLab=null;
        private JPanel buttonPanel=null;
        private JButton continueButton=null;
        private JButton enterLicButton=null;
        private String enVersion="";
        private String licVersion="";
        private String licExpire="";
        private String maintExpire="";
        private String hostNameStr="";
        private String outTmp;
        private int LIC_EVAL_DAYS_WARNING=8;
        private int LIC_MAINT_DAYS_WARNING=31;
        private int innerPanelRows = 7;
        private int duration;
        
        public LicenseInvDialog(JFrame owner, boolean modal, String title)
        {
            super(owner, modal);
            setupIcon();
            setResizable(false);
            outLog("LicenseInvDialog start", false);

            // The per-tier note added further down needs its own grid row, so the row count must
            // grow under the same licMaxPdisks > 16 test.
            if (licMaxPdisks > 16)
            {
                innerPanelRows = innerPanelRows + 1;
            }

            myPanel = new JPanel();
            myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));
            topPanel = new JPanel(new GridLayout(2, 1, 0, 0));
            innerPanel = new JPanel(new GridLayout(innerPanelRows, 1, 0, 0));
            bottomPanel = new JPanel(new GridLayout(2, 1, 0, 0));
            Container c = this.getContentPane();

            c.add(myPanel);

            licVersion = EnmService.getInstance().getLibVersion();
            // Only strings longer than 12 chars that end in "PR" are cut by their last 8 chars; a
            // 20-char version ending in "PR" is shown as its first 12 chars.
            if ((licVersion != null) && ((licVersion.length() > 12) && ("PR".equals(licVersion.substring(licVersion.length() - 2)))))
            {
                // Strip off the last 8 chars if this is a PR Version
                licVersion = licVersion.substring(0, licVersion.length() - 8);
            }
            trialPermVersion = new JLabel("", SwingConstants.LEFT);

            // Default falls through into case 0, so any vendor code not listed is shown as an
            // invalid license.
            switch (licVendor)
            {
                default:
                case 0:
                    enVersion = eConfigName + " " + licVersion;
                    outTmp = "Invalid License";
                    trialPermVersion.setForeground(errorColor);
                    break;

                case 1:
                case 5:
                    enVersion = "Quadano " + quadanoProductName + " " + licVersion;
                    if (licApplication == 2)
                    {
                        if (licEnLicScope == 2)
                        {
                            outTmp = "Standard Version Perpetual License";
                        }
                        else if ((licEnLicScope != 1) || (testBuild))
                        {
                            outTmp = "Standard Version Trial License";
                        }
                        else
                        {

                            outTmp = "Standard Version";
                        }
                    }
                    else
                    {
                        outTmp = (licEnLicScope == 2) ? "Perpetual License" : "Trial License";
                    }
                    break;

                case 2:
                    enVersion = "Toshiba " + quadanoProductName + " " + licVersion;
                    if (licEnLicScope == 2)
                    {
                        outTmp = "Perpetual License";
                    }
                    else
                    {
                        outTmp = "Invalid License";
                        trialPermVersion.setForeground(errorColor);
                    }
                    break;

                case 3:
                    enVersion = "AMD " + quadanoProductName + " " + licVersion;
                    if (licEnLicScope == 2)
                    {
                        outTmp = "Perpetual License";
                    }
                    else
                    {
                        outTmp = "Invalid License";
                        trialPermVersion.setForeground(errorColor);
                    }
                    break;

                case 4:
                    enVersion = "RStor " + quadanoProductName + " " + licVersion;
                    outTmp = (licEnLicScope == 2) ? "Perpetual License" : "Trial License";
                    break;

                // Same scope rules as the client branch of vendors 1 and 5, but applied whatever
                // licApplication is.
                case 6:
                    enVersion = "AMD " + quadanoProductName + " " + licVersion;
                    if (licEnLicScope == 2)
                    {
                        outTmp = "Standard Version Perpetual License";
                    }
                    else if ((licEnLicScope == 1) && (!testBuild))
                    {
                        outTmp = "Standard Version";
                    }
                    else
                    {
                        outTmp = "Standard Version Trial License";
                    }
                    break;
            }
            setTitle(enVersion);
            trialPermVersion.setText(outTmp);
            topPanel.add(trialPermVersion);

            switch (licApplication)
            {
                case 1:
                    if (licVendor == 4)
                    {
                        outTmp = quadanoProductName;
                    }
                    else
                    {
                        outTmp = quadanoProductName+" VirtualSSD";

                    }

                    break;
                case 2:
                    outTmp = quadanoProductName+" Client";
                    break;
                case 3:
                case 4:
                    outTmp = quadanoProductName+" Workstation";
                    break;

                case 5:
                    outTmp = quadanoProductName+" VirtualSSD";
                    break;

                default:
                    outTmp = "";
                    break;
            }
            // topPanel has two rows; when outTmp is empty the second row is left unused.
            if (! "".equals(outTmp))
            {
                clientServeMode = new JLabel(outTmp, SwingConstants.LEFT);
                topPanel.add(clientServeMode);
            }
            myPanel.add(topPanel);
            if (licMaxTdisks > 0)
            {
                maxTdrivesLab = new JLabel("  Max " + fuzeDriveNamePlural + ": " + licMaxTdisks);
                maxTdrivesLab.setForeground(Color.gray);
                innerPanel.add(maxTdrivesLab);
            }
            // The loop counts base-1024 digits in dl and keeps the last nonzero quotient in te.
            // For 2199023255552 it runs 5 times giving "2 TiB"; 1649267441664 also gives dl 5 but
            // te 1, so the value is truncated to "1 TiB".
            if (licTotCapacity > 0)
            {
                // Determine powers of 1024
                int   dl = 0;
                long  dt = licTotCapacity;
                long  te = 0L;

                while (dt > 0)
                {
                    te = dt;
                    dt = dt / 1024L;
                    dl = dl + 1;
                }
                outTmp = "  Max capacity for all "+fuzeDriveNamePlural+": ";
                if (dl < 4)
                {
                    outTmp = outTmp + te + " MiB";
                }
                if (dl == 4)
                {
                    outTmp = outTmp + te + " GiB";
                }
                else if (dl == 5)
                {
                    outTmp = outTmp + te + " TiB";
                }
                else if (dl >= 6)
                {
                    outTmp = outTmp + te + " PiB";
                }
                capacityLab = new JLabel(outTmp);
                capacityLab.setForeground(Color.gray);
                innerPanel.add(capacityLab);

                // Determine powers of 1024
                dl = 0;
                // This label is only built when the total capacity is positive; a
                // licMaxSsdCapacity of 0 skips the loop and shows "0 MiB".
                dt = licMaxSsdCapacity;
                te = 0L;

                while (dt > 0)
                {
                    te = dt;
                    dt = dt / 1024L;
                    dl = dl + 1;
                }
                outTmp = "  Max capacity for all fast tiers: ";
                if (dl < 4)
                {
                    outTmp = outTmp + te + " MiB";
                }
                if (dl == 4)
                {
                    outTmp = outTmp + te + " GiB";
                }
                else if (dl == 5)
                {
                    outTmp = outTmp + te + " TiB";
                }
                else if (dl >= 6)
                {
                    outTmp = outTmp + te + " PiB";
                }
                ssdCapacityLab = new JLabel(outTmp);
                ssdCapacityLab.setForeground(Color.gray);
                innerPanel.add(ssdCapacityLab);
            }
            if (licMaxPdisks > 0)
            {
                maxPdrivesLab = new JLabel("  Max drives within all " + fuzeDriveNamePlural + ": " + licMaxPdisks);
                maxPdrivesLab.setForeground(Color.gray);
                innerPanel.add(maxPdrivesLab);

                // This is the extra row reserved when innerPanelRows was raised in the
                // constructor's first check.
                if (licMaxPdisks > 16)
                {
                    maxPdrivesPerTierLab = new JLabel("  Note: Max drives per fast or slow tier is 16");
                    maxPdrivesPerTierLab.setForeground(Color.gray);
                    innerPanel.add(maxPdrivesPerTierLab);
                }
            }       
            licenseNameLab = new JLabel();
            // A null device name is treated as a failed license check; vendor 3 is told to
            // reinstall instead.
            if (licDeviceName != null)
            {
                // A negative licCacheGb still adds an empty label, so it takes up a grid row.
                if ((licEnLicScope == 1) || (licEnLicScope == 2))
                {
                    if (licCacheGb > 0)
                    {
                        maxCacheLab = new JLabel("  Caching feature enabled up to " + licCacheGb + " GB");
                    }
                    else if (licCacheGb == 0)
                    {
                        maxCacheLab = new JLabel("  Caching feature disabled");
                    }
                    else
                    {
                        maxCacheLab = new JLabel("");
                    }
                    maxCacheLab.setForeground(Color.gray);
                    innerPanel.add(maxCacheLab);
                }
                outTmp = "  License Device ID: " + licDeviceName;
                licenseNameLab.setForeground(Color.gray);
            }
            else
            {
                if (licVendor != 3)
                {
                    outTmp = "  License check failed!";
                }
                else
                {
                    outTmp = "  Please reinstall " + quadanoProductName+"!";
                }
                licenseNameLab.setForeground(errorColor);
            }

            licenseNameLab.setText(outTmp);
            innerPanel.add(licenseNameLab);

            // At install the remaining days are read again and written back to licDuration, which
            // the evaluation text below uses.
            if (calledAtInstall)
            {
                duration = doLicenseOp(null);
                licDuration = duration;
            }

            socketService = new SocketService();
            String hostName = socketService.getHostName();
            hostNameStr = "  Computer name: " + hostName;
            outLog(hostNameStr, false);
            cpuName = new JLabel(hostNameStr);
            cpuName.setForeground(Color.gray);
            innerPanel.add(cpuName);

            myPanel.add(innerPanel); 
            innerPanel.setBorder(UIManager.getBorder("TitledBorder.border"));
            // The order of these branches matters: a non-test client trial always gets the
            // "license key required" line and never the days remaining.
            if ((licApplication == 2) && (licEnLicScope == 1) && (!testBuild))
            {
                maintExpire = " A valid license key is required to continue.";
                outLog(maintExpire, false);
                maintDuration = new JLabel(maintExpire, SwingConstants.LEFT);
                bottomPanel.add(maintDuration);
                if (licMaintDuration < LIC_MAINT_DAYS_WARNING)
                {
                    maintDuration.setForeground(errorColor);
                }
            }
            else if ((licEnLicScope == 1) && (licVendor != 3))
            {
                maintExpire = "Evaluation time remaining: " + licDuration + " days";
                outLog(maintExpire, false);
                maintDuration = new JLabel(maintExpire, SwingConstants.LEFT);
                bottomPanel.add(maintDuration);

                licExpire = "Without a valid activation code, this software will expire in " + licDuration + " days.";
                outLog(licExpire, false);
                trialDuration = new JLabel(licExpire, SwingConstants.LEFT);

                // The second expiry line is only added when fewer than LIC_EVAL_DAYS_WARNING days
                // are left; bottomPanel has room for two rows.
                if (licDuration < LIC_EVAL_DAYS_WARNING)
                {
                    maintDuration.setForeground(errorColor);
                    trialDuration.setForeground(errorColor);
                    bottomPanel.add(trialDuration);
                }
            }
            else if ((licEnLicScope == 2) && (licApplication != 2))
            {
                maintExpire = "Maintenance time remaining: " + licMaintDuration + " days";
                outLog(maintExpire, false);
                maintDuration = new JLabel(maintExpire, SwingConstants.LEFT);
                bottomPanel.add(maintDuration);
                if (licMaintDuration < LIC_MAINT_DAYS_WARNING)
                {
                    maintDuration.setForeground(errorColor);
                }
            }
            myPanel.add(bottomPanel);
            myPanel.add(Box.createRigidArea(new Dimension(0,10)));
            buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

            if (calledAtInstall)
            {
                enterLicButton = new JButton("Enter License");
                continueButton = new JButton("Continue Trial Install");
            }
            else
            {
                if (licEnLicScope == 2)
                {
                    enterLicButton = new JButton("Update License");
                }
                else
                {
                    enterLicButton = new JButton("Enter License");
                }
                continueButton = new JButton("Continue");
            }
            buttonPanel.add(enterLicButton);
            buttonPanel.add(continueButton);

            // Both buttons share this one size, at least 120 by 21, so they match the width of the
            // Continue button.
            Dimension bSize = continueButton.getPreferredSize();

            if (bSize.height < 21)
            {
                bSize.height=21;
            }
            if (bSize.width < 120)
            {
                bSize.width=120;
            }
            continueButton.setPreferredSize(bSize);
            continueButton.addActionListener(this);
            // Here the vendor 3 check is included, unlike in onCancel, so a vendor 3 client trial
            // keeps Continue enabled.
            if ((licApplication == 2) && (licVendor != 3) && (licEnLicScope == 1) && (!testBuild))
            {
                //disable "Continue" button
                continueButton.setEnabled(false);
                outTmp = "This software needs to be licensed to create a tier. Contact " + quadanoEmail;
                continueButton.setToolTipText(outTmp);
                outLog(outTmp, false);
            }
            enterLicButton.setPreferredSize(bSize);
            enterLicButton.addActionListener(this);
            myPanel.add(buttonPanel);

            myPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // The content pane is kept at least 420 by 100 before pack().
            Dimension pnlSize = c.getPreferredSize();
            if (pnlSize.width < 420)
            {
                pnlSize.width=420;
            }
            if (pnlSize.height < 100)
            {
                pnlSize.height=100;
            }
            c.setPreferredSize(pnlSize);
            // Closing the window must go through onCancel, which may end the process instead of
            // just hiding the dialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    onCancel();
                }
            });
            pack();
            setLocationRelativeTo(owner);

            // When modal is true this call blocks, so the constructor does not return until the
            // dialog is hidden.
            setVisible(true);
        }

        /**
         * Closing a non-test client trial ends the whole process; otherwise the dialog is only
         * hidden.
         */
        private void onCancel()
        {
            outLog("Exit LicenseInvDialog called", false);
            if ((licApplication == 2) && (licEnLicScope == 1) && (!testBuild))
            {
                outLog("Exit LicenseInvDialog because trial license and client and PR/RC", false);
                System.exit(0);
            }       
            setVisible(false);
        }

        private void setupIcon()
        {
            try
            { 
                BufferedImage oemIcon = null;
                if (defaultPath != null)
                {
                    // The last 4 chars of defaultPath are replaced by a relative path to the icon
                    // archive. A path shorter than 4 chars, or any other exception here, goes
                    // straight to the catch and the fallback icon below is never tried.
                    ZipFile zipFile = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    oemIcon = ImageIO.read(zipFile.getInputStream(zipFile.getEntry("eConfig.png")));
                    if (oemIcon != null)
                    {
                        setIconImage(oemIcon);
                    }
                }
                else
                {
                    outLog("defaultPath is null", false);
                }

                // The classpath icon is used when the archive gave no image or there is no
                // defaultPath.
                if ((oemIcon == null) || (defaultPath == null))
                {
                    outLog("oemIcon is null", false);
                    URL defIconURL = ClassLoader.getSystemResource("resources/eConfig.png");
                    Image deficon = new ImageIcon(defIconURL).getImage();
                    if (deficon != null)
                    {
                        setIconImage(deficon);
                    }
                    else
                    {
                        outLog("Icon is null", false);
                    }
                }
            }
            catch (Exception exception)
            {
                outLog("setupIcon Error occurred: " + exception.getMessage(), false);
            } 
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // During install, Continue ends the process; otherwise it only hides this dialog.
            if (continueButton == e.getSource())
            {
                if (!calledAtInstall)
                {
                    setVisible(false);
                }
                else

                { 
                    System.exit(0);
                }
            }
            if (enterLicButton == e.getSource())
            {
                if (licEnLicScope == 2)
                {
                    outTmp = "Upgrade Existing License";
                }
                else
                {
                    outTmp = "Enter New License";
                }
                // The new dialog is owned by mainWindow, not by this one, and its flag is true for
                // every application code other than 1.
                new LicenseEnterDialog(mainWindow, true, outTmp, (licApplication != 1));
                setVisible(false);
            }
        }
    }

    class DelModTierDialog extends JDialog implements ItemListener, ActionListener , PropertyChangeListener
    {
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
        private int exitVal;
        boolean completedCompletion = false;
        boolean completedTimeout = false;
        private Task task;
        private int bootDriveInx = -1;
        private boolean delTier = false;
        private boolean modTier = false;
        private boolean seeMorphedDrive = false;
        private boolean deletingATier = true;
        private boolean hasCache;

    }
}

package garrevik;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigPanel extends JPanel implements ActionListener {

    private final JFrame mainWindow;

    private boolean testBuild;
    private String defaultPath = "";
    private String quadanoEmail = "support@vendor.example";
    private String quadanoProductName = "FuzeDrive";
    private byte licApplication;
    private byte licEnLicScope;
    private boolean calledAtInstall;
    
    class LicenseEnterDialog extends JDialog implements ActionListener, PropertyChangeListener
    {

        private JPanel myPanel = null;
        private JLabel enterLicense = null;
        private JPanel licensePanel = null;
        private JLabel activationMethodLabel = null;
        private JPanel activationMethodPanel = null;
        private JTextField license1 = null;
        private JTextField license2 = null;
        private JTextField license3 = null;
        private JTextField license4 = null;
        private JButton applyButton = null;
        private JButton exitButton = null;
        private JPanel buttonPanel = null;
        private String outTmp = null;
        private JComboBox activationMethodBox;
        /**
         * These labels are also the keys compared in actionPerformed. Renaming one without
         * updating those comparisons sends that choice to the unrecognised-method branch.
         */
        private final String[] activationMethodStr = {"Online Activation", "Offline Activation","Local Server"};

        private boolean clientLic;

        /**
         * The suppression covers passing this to listeners before construction finishes; those
         * listeners must be registered before setVisible below.
         */
        @SuppressWarnings("LeakingThisInConstructor")
        public LicenseEnterDialog(final JFrame frame, boolean modal,
                                  String lic1,boolean clientLic)
        {
            super(frame, modal);

            setupIcon();
            setResizable(false);

            outLog("LicenseEnterDialog start", false);
            this.clientLic = clientLic;
            setTitle("Activation Code Entry");
            myPanel = new JPanel(new GridLayout(0, 1, 0, 5));
            getContentPane().add(myPanel);

            enterLicense = new JLabel("Please Enter Activation Code:");
            myPanel.add(enterLicense);
            licensePanel = new JPanel(new GridLayout(1, 4, 5, 0));
            int colMax = 22;
            license1 = new JTextField(colMax);
            license1.addPropertyChangeListener("value", this);
            licensePanel.add(license1);

            myPanel.add(licensePanel);

           // The activation-method row exists only for non-client licenses. actionPerformed reads
           // activationMethodBox under the same condition, which keeps it non-null there.
           if (clientLic == false) {
                activationMethodPanel = new JPanel(new GridLayout(1, 2, 5, 0));

                activationMethodLabel = new JLabel("Select Activation Method:");
                activationMethodBox = new JComboBox(activationMethodStr);
                activationMethodPanel.add(activationMethodLabel);
                activationMethodPanel.add(activationMethodBox);
                myPanel.add(activationMethodPanel);
            }

            buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

            applyButton = new JButton("Apply");
            exitButton = new JButton("Cancel");

            buttonPanel.add(applyButton);
            buttonPanel.add(exitButton);

            // Both buttons share this one Dimension, so Cancel takes Apply's preferred size, with
            // its height raised to at least 21 pixels.
            Dimension tmpSize = applyButton.getPreferredSize();
            if (tmpSize.height < 21)
            {
                tmpSize.height = 21;
            }
            applyButton.setPreferredSize(tmpSize);
            applyButton.addActionListener(this);
            exitButton.setPreferredSize(tmpSize);
            exitButton.addActionListener(this);
            myPanel.add(buttonPanel);
            // myPanel was already added to the content pane, so it has a root pane here, and Enter
            // triggers Apply.
            myPanel.getRootPane().setDefaultButton(applyButton);
            myPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

            // Listen to window action events
            setDefaultCloseOperation
            (
                    JDialog.DO_NOTHING_ON_CLOSE
            );

            // Closing from the title bar is routed through onCancel. Together with
            // DO_NOTHING_ON_CLOSE, this keeps a window close from bypassing the exit rule.
            addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    LicenseEnterDialog.this.onCancel();
                }
            });

            pack();
            setLocationRelativeTo(frame);
            // For a modal dialog this call blocks until the dialog is hidden, so the constructor
            // returns only after the user has finished. Everything the handlers use must be set up
            // above it.
            setVisible(true);

        }

        public void onCancel()
        {
            outLog("Exit LicenseEnterDialog called", false);
            // With licApplication 2, licEnLicScope 1 and a non-test build, closing the dialog ends
            // the whole process instead of just hiding it. The Cancel button and a failed
            // activation apply the same rule, so keep all three in step.
            if (licApplication == 2 && licEnLicScope == 1 && testBuild == false)
            {
                outLog("Exit LicenseEnterDialog because trial license and client and PR/RC", false);
                System.exit(0);
            }
            else
            {
                // Close dialog
                setVisible(false);
            }
        }

        private void setupIcon() {

            try {
                BufferedImage oemIcon = null;
                if (defaultPath != null) {
                    // The OEM resource path drops the last four characters of defaultPath and
                    // appends a Windows-style relative path. For example, "C:\App\tool.jar"
                    // becomes "C:\App\tool" followed by "ECmd\EApps\lib\oem.rsc". Any failure
                    // here, including a short path or a missing entry, lands in the catch below
                    // and is only logged, so the dialog still opens.
                    final ZipFile rscZip = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    final ZipEntry idEntry = rscZip.getEntry("eConfig.png");

                    oemIcon = ImageIO.read(rscZip.getInputStream(idEntry));
                    if (oemIcon != null) {
                        setIconImage(oemIcon);
                    }
                } else {
                    outLog("defaultPath is null", false);
                }

                // The bundled icon on the classpath is used whenever no OEM image was read or no
                // path was set.
                if (oemIcon == null || defaultPath == null) {
                    URL imgUrl = ClassLoader.getSystemResource("resources/eConfig.png");
                    Image icon = new ImageIcon(imgUrl).getImage();

                    if (icon != null) {
                        setIconImage(icon);
                    } else {
                        outLog("Icon is null", false); 
                    }
                } else {
                    outLog("oemIcon is null", false);
                }
            } catch (Exception ie) {
                outLog("setupIcon Error occurred: " + ie.getMessage(), false);

            }
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            String lic1Text;
            {
                // Applying entries?
                if (exitButton == e.getSource())
                {
                    setVisible(false);
                    // During install, Cancel always exits the process. Otherwise only the
                    // trial/client/non-test case exits, and the dialog simply stays hidden.
                    if (calledAtInstall)
                    {
                        System.exit(0);
                    }
                    else
                    {
                        if (licApplication == 2 && licEnLicScope == 1 && testBuild == false)
                        {
                            outLog("Exit because trial license and client and PR/RC", false);
                            System.exit(0);
                        }
                    }
                }
                if (applyButton == e.getSource())
                {

                    outLog("!!!!! Activate pressed", false);
                    outLog("before try", false);
                    // The field starts as empty text so that the length and keyword comparisons
                    // below still work if getText throws.
                    lic1Text = "";
                    try
                    {
                        lic1Text = license1.getText();
                        this.outTmp = "after lic1Text = " + lic1Text;
                        outLog(this.outTmp, false);
                    }
                    catch (Exception e2)
                    {
                        outLog("getText exception", false);
                    }
                    this.outTmp = "actionPerformed after try" + " lic1Text.length() "
                            + lic1Text.length();
                    outLog(this.outTmp, false);
                    this.outTmp = "af lic1Text = " + lic1Text;
                    outLog(this.outTmp, false);

                    if (clientLic == false)
                    {
                        String activationMethodSel = (String) activationMethodBox.getSelectedItem();
                        this.outTmp = "activationMethodSel = " + activationMethodSel;
                        outLog(this.outTmp, false);

                        // Online Activation and Local Server both fall through to doLicenseOp with
                        // the entered code. Offline Activation leaves before it.
                        if ("Online Activation".equals(activationMethodSel))
                        {
                            this.outTmp = lic1Text;
                            outLog(this.outTmp, false);
                        }
                        else
                        {
                            if ("Offline Activation".equals(activationMethodSel))
                            {
                                outLog("Offline Activation", false);
                                outLog(this.outTmp, false);
                                this.outTmp = lic1Text;
                                outLog(this.outTmp, false);
                                // Offline activation hands the code to FileFlowDialog, hides this
                                // dialog and returns, so no license operation or result message
                                // happens here.
                                new FileFlowDialog(mainWindow, true, this.outTmp);
                                setVisible(false);
                                return;
                            }
                            else 
                            {
                                if ("Local Server".equals(activationMethodSel))
                                {
                                    JOptionPane.showMessageDialog(mainWindow,
                                        "Local Server flow now uses standard license server");
                                    this.outTmp = lic1Text;
                                    outLog(this.outTmp, false);
                                }
                                else
                                {
                                    // An unrecognised selection is logged with the true flag and
                                    // then handled like online activation.
                                    this.outTmp = "Activation Method item selected not understood, user online " + activationMethodSel;
                                    outLog(this.outTmp, true);
                                    this.outTmp = lic1Text;
                                    outLog(this.outTmp, false);
                                }

                            }
                        }
                    } 
                    else
                    {
                        outLog("Client mode only --license <actCode>",false);
                        this.outTmp = lic1Text;
                        outLog(this.outTmp, false);
                    }
                    // During install no license operation runs at all. Apply only announces that
                    // installation continues and exits the process.
                    if (!calledAtInstall)
                    {
                        // A result of 0 is success. Any other value selects one of the messages
                        // below, and after the message the trial/client/non-test exit rule is
                        // applied.
                        int retVal = doLicenseOp(lic1Text);
                        if (retVal != 0)
                        {
                            // The words "return", "reset" and "refresh" are matched without regard
                            // to case and get their own messages instead of the activation-code
                            // messages. Code -13 is reported only for "return".
                            if (lic1Text.toLowerCase().equals("return") || lic1Text.toLowerCase().equals("reset") || lic1Text.toLowerCase().equals("refresh"))
                            {
                                if (lic1Text.toLowerCase().equals("return")) {
                                    if (retVal == -13) {
                                        this.outTmp = "Operation not allowed for trial license";
                                    } else {
                                        this.outTmp = "Unable to return license";
                                    }
                                } else {
                                    if (lic1Text.toLowerCase().equals("reset")) {
                                        this.outTmp = "Unable to reset license";
                                    } else {
                                        if (lic1Text.toLowerCase().equals("refresh")) {
                                            this.outTmp = "Unable to refresh license";
                                        }
                                    }
                                }
                                outLog(this.outTmp, false);
                                JOptionPane.showMessageDialog(mainWindow,
                                    this.outTmp);

                            }
                            else
                            {
                                if (retVal == -2)
                                {
                                    // Code -2 means the entered text was not in the four-group
                                    // dashed form shown in the message.
                                    this.outTmp = "License must be in form 1234-5888-AABB-CDE8\nRe-enter data using License button";

                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                                else if (retVal == -3)
                                {
                                    this.outTmp = "Error updating license, syslock too much change, contact " + quadanoEmail;

                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                                else if (retVal == -5)
                                {
                                    this.outTmp = "Error updating license, problem with date, contact " + quadanoEmail;
                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                                else if (retVal == -3)
                                {
                                    this.outTmp = "Error updating license, network error. Please try again later.";

                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                                else if (retVal == -13)
                                {
                                    this.outTmp = "Operation not allowed for trial license";
                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                                else
                                {
                                    // Any code not matched above gets this generic message, which
                                    // echoes the entered text back to the user.
                                    this.outTmp = "Error updating license, problem with activation code " + lic1Text + " , contact " + quadanoEmail;

                                    outLog(this.outTmp, false);
                                    JOptionPane.showMessageDialog(mainWindow,
                                        this.outTmp);
                                }
                            }
                            // After any failed operation, including the keyword ones, this case
                            // ends the process instead of returning to the main window.
                            if (licApplication == 2 && licEnLicScope == 1 
                                                    && testBuild == false)
                            {
                                System.exit(0);
                            }
                        }
                        else
                        {
                            if (lic1Text.toLowerCase().equals("return") || lic1Text.toLowerCase().equals("reset") || lic1Text.toLowerCase().equals("refresh"))
                               {
                                if (lic1Text.toLowerCase().equals("return")) {
                                    this.outTmp = "License successfully returned";
                                } else {
                                    if (lic1Text.toLowerCase().equals("reset")) {
                                        this.outTmp = "License successfully reset";
                                    } else {
                                        if (lic1Text.toLowerCase().equals("refresh")) {
                                            this.outTmp = "License successfully refreshed";
                                        }
                                    }
                                }
                                outLog(this.outTmp, false);
                                JOptionPane.showMessageDialog(mainWindow,
                                    this.outTmp);

                            }
                            else {
                                this.outTmp = "License successfully activated";
                                outLog(this.outTmp, false);
                                JOptionPane.showMessageDialog(mainWindow,
                                    this.outTmp);
                            }
                        }
                        // The dialog is hidden after every handled result, whether it succeeded or
                        // failed.
                        setVisible(false);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(mainWindow,
                            "Continuing with " + quadanoProductName + " installation");

                        System.exit(0);
                    }
                }
            }
        }

        /**
         * This only logs the current text of whichever field fired the "value" change. It never
         * changes dialog state.
         */
        @Override
        public void propertyChange(PropertyChangeEvent e)
        {
            Object source = e.getSource();
            outLog("!!!!! LicenseEnterDialog propertyChange", false);
            if (source == license1)
            {
                this.outTmp = "lic1 gettext " + license1.getText();
                outLog(this.outTmp, false);
            }
            else
            {
                if (source == license2)
                {
                    this.outTmp = "lic2 gettext " + license2.getText();
                    outLog(this.outTmp, false);
                    this.outTmp = "lic2 lic1 gettext " + license1.getText();
                    outLog(this.outTmp, false);
                }
                else
                {
                    if (source == license3)
                    {
                        this.outTmp = "lic3 gettext " + license3.getText();
                        outLog(this.outTmp, false);
                    }
                    else
                    {
                        if (source == license4)
                        {
                            this.outTmp = "lic4 gettext " + license4.getText();
                            outLog(this.outTmp, false);
                        }
                        else
                        {
                            outLog("lic unknown source", false);
                        }
                    }
                }
            }
        }
    }
}

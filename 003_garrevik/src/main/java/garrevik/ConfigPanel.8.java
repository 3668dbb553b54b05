package garrevik;

import com.quadano.services.EnmService;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigPanel extends JPanel implements ActionListener {
    private boolean customDialogCancel = false;
    private boolean pageSizeOk = false;
    private boolean pageSizeEntryFailure = false;
    /**
     * Holds the page size last entered in the custom dialog. After Apply it is normalized to a K
     * form where it can be, so "2M" is stored as "2048K" and "384" as "384K". On a rejected entry
     * it may still hold partial or raw text.
     */
    private String pageSizeK = "";    
    private String defaultPath = "";
    private String quadanoVendor = "VENDORCO";
    private String quadanoEmail = "support@vendorco.example";
    private final JFrame mainWindow;
/**
 * Collects a custom page size and leaves the result in the outer fields. pageSizeOk is true only
 * for an accepted size. pageSizeEntryFailure marks a rejected entry. customDialogCancel marks
 * Cancel, which leaves pageSizeOk as it was.
 */
class CustomPageSizeDialog extends JDialog implements ActionListener{
        
        private JPanel myPanel = null;
        private JLabel enterPageSize = null;
        private JLabel enterPageSize1 = null;
        private JButton applyButton = null;
        private JButton exitButton = null;
        private JPanel buttonPanel = null;
        private JTextField pageSizeTxt = null;
        private String outTmp = null;
        public CustomPageSizeDialog(JFrame parent, boolean modalTF, String initialSize){
            /*construct the dialog*/
            super(parent, modalTF);
            setupIcon();
            setResizable(false);
            setTitle("Custom Page Size Entry");
            myPanel = new JPanel(new GridLayout(0,1,0,5));
            getContentPane().add(myPanel);
            enterPageSize = new JLabel("Please Enter Page Size:");
            myPanel.add(enterPageSize);
            enterPageSize1 = new JLabel("Must be between 128K and 4M, and a multiple of 64K (e.g. 384K, 2304K, 3072K)");
            myPanel.add(enterPageSize1);
            if ("".equals(initialSize)) {
            	pageSizeTxt = new JTextField(12);  
            	pageSizeTxt.requestFocus();
            }
            else {
            	// A non-empty initialSize only selects this branch; the text comes from the outer
            	// pageSizeK. Selecting it all lets typing replace the previous value.
            	pageSizeTxt = new JTextField(pageSizeK);
            	pageSizeTxt.requestFocus();
            	pageSizeTxt.selectAll();
            }
            myPanel.add(pageSizeTxt);
            /*setup the buttons*/
            buttonPanel = new JPanel(new GridLayout(1,2,5,0));
            applyButton = new JButton("Apply");
            exitButton = new JButton("Cancel");
            buttonPanel.add(applyButton);
            buttonPanel.add(exitButton);
            /*try to make the buttons the same size*/
            Dimension temp = applyButton.getPreferredSize();
            if (temp.height < 21){
                    temp.height = 21;
            }
            applyButton.setPreferredSize(temp);
            applyButton.addActionListener(this);
            exitButton.setPreferredSize(temp);
            exitButton.addActionListener(this);
            myPanel.add(buttonPanel);
            // Pressing Enter in the text field triggers Apply.
            myPanel.getRootPane().setDefaultButton(applyButton);
            myPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            pack();
            setLocationRelativeTo(parent);
            // When modalTF is true this call blocks until actionPerformed hides the dialog, so the
            // outer fields are already set when the constructor returns.
            setVisible(true);
        }
        private void setupIcon(){
            try{
                /*Add the frame icon*/
                BufferedImage oemIcon = null;
                if (null != defaultPath) {
                	// Drops the last four characters of defaultPath and opens the OEM resource
                	// archive under that directory. A path shorter than four characters, a missing
                	// archive or a missing entry throws. The catch below then skips the bundled
                	// fallback, so the dialog keeps the default icon.
                	ZipFile zf = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                    InputStream in;
                    in = zf.getInputStream(zf.getEntry("eConfig.png"));
                    oemIcon = ImageIO.read(in);
                    if (oemIcon != null) {
                    	setIconImage(oemIcon);
                    }
                } else {
                	outLog("defaultPath is null", false);
                }
                // Falls back to the bundled icon when the archive held no readable image.
                if ( (null == oemIcon) || (null == defaultPath) ) {
                	URL response = ClassLoader.getSystemResource("resources/eConfig.png");
                	Image icon = new ImageIcon(response).getImage();
                	if( icon != null ) {
                		setIconImage(icon);
                	} else
                		outLog("Icon is null", false);
                } else {
                	outLog("oemIcon is null", false);
                }
            }catch(Exception e){
                outLog("setupIcon Error occurred: " + e.getMessage(), false);
            }        	
        }
        public void actionPerformed(ActionEvent event) {
            /*Closes the dialog if cancelButton is pressed else -- condition executed*/
            if(exitButton == event.getSource()){
                setVisible(false);
                outLog("!!!!! CustomPageSizeDialog cancel button pressed", false);
                customDialogCancel = true;
            } else if (applyButton == event.getSource()){
            	String pageSizeNoK = "";
            	// Empty input reaches charAt(0) below and throws. The outer catch then sets
            	// pageSizeOk false and the dialog still closes.
            	Character lastChar = ' ';
            	int clen = 1;
            	outLog("!!!!! CustomPageSizeDialog before try", false);
            	pageSizeEntryFailure = false;
                try {
                	pageSizeK = pageSizeTxt.getText();
                	int len = pageSizeK.length();
                	// Splits the number from a one-letter unit. If the last character is a digit,
                	// pageSizeNoK is rebuilt from the whole text further down.
                	if (len > 1) { // If have more than 1 char, should strip trailing K or M that should follow digits
                		pageSizeNoK = pageSizeK.substring(0, len - 1);
                		lastChar = Character.toUpperCase(pageSizeK.charAt(len - 1));
                		if (Character.isDigit(lastChar) || lastChar.equals('K') || lastChar.equals('M')) {                	 		
                		} else if ( lastChar.equals('B')) {
                			// accept KB/MB and KiB/MiB suffixes
                			len = len - 1;
                			lastChar = Character.toUpperCase(pageSizeK.charAt(len - 1));
                			// len > 1 keeps at least one character before the i. For "KiB" the
                			// number part is left empty and parseInt fails further down, giving
                			// the "not a valid page size" message.
                			if ( (len > 1) && lastChar.equals('I') ) {
                    			len = len - 1;
                    			lastChar = Character.toUpperCase(pageSizeK.charAt(len - 1));
                				if (Character.isDigit(lastChar) || (!lastChar.equals('K') && !lastChar.equals('M')) ) {
                					pageSizeEntryFailure = true;
                				} else {
        	                		pageSizeK = pageSizeK.substring(0, len);
        	                		pageSizeNoK = pageSizeK.substring(0, len - 1);
                				}
                			} else if (Character.isDigit(lastChar) || (!lastChar.equals('K') && !lastChar.equals('M')) ) {
                				pageSizeEntryFailure = true;
        	                } else {
        	                	pageSizeK = pageSizeK.substring(0, len);
        	                	pageSizeNoK = pageSizeK.substring(0, len - 1);
        	                }	
            		} else { // Neither K/k, M/m nor digit
            			pageSizeEntryFailure = true;
            		}
            	} else {
            		// A single character is not upper-cased here. A lone 'k' therefore reaches the
            		// K path with "k" as the number and fails parseInt.
            		pageSizeNoK = pageSizeK;
            		lastChar = pageSizeK.charAt(0);
            	}
            	if (lastChar.equals('k')) {
            		lastChar = 'K';
            	} else if (lastChar.equals('M') || lastChar.equals('m')) {
            		try {
            			// Converts M to K, e.g. "2M" becomes "2048" and pageSizeK "2048K". A
            			// non-numeric part such as "xM" marks the entry as failed.
            			pageSizeNoK = Integer.toString(Integer.parseInt(pageSizeNoK) * 1024);
            			pageSizeK = pageSizeNoK + "K";
            			lastChar = 'K';
            		} catch (Exception e) {
                		pageSizeEntryFailure = true;	
            		}
            	} else {
	                // A bare number is taken as K, e.g. "384" becomes "384K".
	                if (Character.isDigit(lastChar) ) { // if last char is a digit.. add "K" to size
	            		pageSizeNoK = pageSizeK;
	            		pageSizeK += "K";
	            		lastChar = 'K';
	                }
            	}
                // Only a clean entry that ended in K, after the conversions above, gets a range
                // check. Anything else gets the usage message.
                if (     !pageSizeEntryFailure && lastChar.equals('K') ) {
	                	outTmp = "CustomPageSizeDialog pageSizeK |" + pageSizeK + "| pageSizeNoK |" + pageSizeNoK + "|";
	                	outLog(outTmp, false);
                    try {
                    	int pageSizeIntK = Integer.parseInt(pageSizeNoK);
	                	outTmp = "CustomPageSizeDialog pageSizeIntK = " + pageSizeIntK;
	                	outLog(outTmp,  false);
	                	// The accepted range is 128 to 4096 K inclusive in steps of 64 K. For
	                	// example 2304 = 36 × 64 passes, while 200 fails with remainder 8.
	                	if (pageSizeIntK < 128) {
	                		outTmp = "Page size " + pageSizeK + " is not at least 128K";			
	                		outLog(outTmp,  false);
	                		JOptionPane.showMessageDialog(mainWindow, outTmp);
	                		pageSizeEntryFailure = true;
	                		pageSizeOk = false;
	                	} else if (pageSizeIntK > 4096) {
	                		outTmp = "Page size " + pageSizeK + " is greater than 4M";			
	                		outLog(outTmp,  false);
	                		JOptionPane.showMessageDialog(mainWindow, outTmp);
	                		pageSizeEntryFailure = true;
	                		pageSizeOk = false;
                		} else if ((pageSizeIntK % 64) != 0) {
                			outTmp = "pageSizeIntK % 64) = " + (pageSizeIntK%64);
                			outLog(outTmp,  false);
	                		outTmp = "Page size " + pageSizeK + " is not a multiple of 64K";
	                		outLog(outTmp,  false);
	                		JOptionPane.showMessageDialog(mainWindow, outTmp);
	                		pageSizeEntryFailure = true;
	                		pageSizeOk = false;
	                	} else {
	                		outTmp = "Tier will have page size " + pageSizeNoK + "K";
	                		outLog(outTmp,  false);
		                    JOptionPane.showMessageDialog(mainWindow, outTmp);
		                    pageSizeOk = true;
	                	}
                    } catch (Exception e) {
                		outTmp =  pageSizeK + " is not a valid page size!";			
                		outLog(outTmp,  false);
                		JOptionPane.showMessageDialog( mainWindow, outTmp);
                		pageSizeEntryFailure = true;
                		pageSizeOk = false;
                    }
                        
                } else {
                	outTmp = "CustomPageSizeDialog pageSizeK |" + pageSizeK + "| pageSizeNoK |" + pageSizeNoK + "|";
                	outLog(outTmp, false);
                	outTmp = "Usage: Page size must be in K or M, not " + pageSizeK;			
                    outLog(outTmp, false);
                    JOptionPane.showMessageDialog( mainWindow, outTmp);
                    pageSizeOk = false;
                }
                } catch (Exception e) {
                	outLog("CustomPageSizeDialog getText custom exception pageSizeOk = false", false);
                	pageSizeOk = false;
                }
                outTmp = "CustomPageSizeDialog pageSizeK = " + pageSizeK;
                outLog(outTmp, false);
                // The dialog closes after every Apply, accepted or not. Callers must read
                // pageSizeOk rather than rely on the dialog staying open.
                setVisible(false);
            }    
        }
    }

/**
 * Two-step offline licensing. Generate File runs the product code with --offline; Browse passes a
 * chosen license file with --activate. A nonzero result from doLicenseOp counts as failure. Every
 * button closes the dialog.
 */
class FileFlowDialog extends JDialog implements ActionListener{
        
    private JPanel myPanel = null;
    private JLabel offlineRequest = null;
    private JButton genFileButton = null;
    private JLabel fileReceived = null;
    private JPanel buttonPanel = null;
    private JButton browseButton = null;
    private JButton cancelButton = null;
    private String outTmp = null;
    private String fileCommand = null;
    private String licensePath;
    private String licenseFile;
    private JFileChooser fc;    
    
    public FileFlowDialog(JFrame parent, boolean modalTF, String productCode){
        /*construct the dialog*/
        super(parent, modalTF);
        setupIcon();
        setResizable(false);
        fileCommand = productCode;
        setTitle("License Request File");
        myPanel = new JPanel(new GridLayout(0,1,0,5));
        getContentPane().add(myPanel);
        licensePath = EnmService.getInstance().getDefaultPath();
        outTmp = "defpath = " + licensePath;
        outLog(outTmp, false);
        // Drops the last four characters of the service's default path and appends "License\\". A
        // null or shorter path throws here, before the dialog is shown.
        licensePath = licensePath.substring(0,licensePath.length() - 4);
        outTmp = "licpath = " + licensePath;
        outLog(outTmp, false);
		licensePath = licensePath + "License\\";
        outTmp = "licpath = " + licensePath;
        outLog(outTmp, false);
		// Used only in the message telling the user which file to email. The generate command does
		// not pass this path.
		licenseFile = licensePath + "requestlicense.bin";
        outTmp = "licpath = " + licensePath;
        outLog(outTmp, false);
        offlineRequest = new JLabel("Step 1: Generate an Offline License Request File");
        myPanel.add(offlineRequest);
        genFileButton = new JButton("Generate File");        
        myPanel.add(genFileButton);
        genFileButton.addActionListener(this);
        fileReceived = new JLabel("Step 2: Activate Using License File Received");
        myPanel.add(fileReceived);
        /*setup the buttons*/
        buttonPanel = new JPanel(new GridLayout(1,2,5,0));
        browseButton = new JButton("Browse");
        cancelButton = new JButton("Cancel");
        buttonPanel.add(browseButton);
        buttonPanel.add(cancelButton);
        /*try to make the buttons the same size*/
        Dimension temp = browseButton.getPreferredSize();
        if (temp.height < 21){
                temp.height = 21;
        }
        browseButton.setPreferredSize(temp);
        browseButton.addActionListener(this);
        cancelButton.setPreferredSize(temp);
        cancelButton.addActionListener(this);
        myPanel.add(buttonPanel);
        outLog("FileFlowDialog constructor called", false);
        myPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        pack();
        setLocationRelativeTo(parent);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {        
    	outLog("!!!!! FileFlowDialog",false);
        /*Closes the dialog if cancelButton is pressed else -- condition executed*/
        if(cancelButton == event.getSource()){
            setVisible(false);
        } else if(genFileButton == event.getSource()) {
        	String retFile;
        	String command;
            outLog("--license <actCode> --offline", false);
            command = fileCommand +" --offline";
            outLog(command, false);
            if(doLicenseOp(command) != 0) {  
        	       JOptionPane.showMessageDialog(mainWindow, 	"License activate failed, re-enter activation code");
            } else { 
            	retFile = "Offline License activation generated file,\n" + licenseFile + "\nPlease email this file to " + quadanoEmail + " to receive a license activation file";
            	JOptionPane.showMessageDialog(mainWindow, retFile);      	
            }                	
        	setVisible(false);   
        } else if(browseButton == event.getSource()){
        	// Starts browsing in the License directory computed in the constructor.
        	JFileChooser fc = new JFileChooser(licensePath);
            int cmdVal = fc.showOpenDialog(this);
            String selectedFile;
            String command;
            String retFile;
            if (cmdVal == JFileChooser.APPROVE_OPTION) {
            	File file = fc.getSelectedFile();
            	selectedFile = file.getName();
            	// Quotes the full path so a directory or file name with spaces stays one argument.
            	// The separator is a backslash, matching the Windows-style paths above.
            	command = "\"" + fc.getCurrentDirectory() + "\\" + selectedFile + "\"" + " --activate";
            	outLog(command, false);
                if(doLicenseOp(command) != 0) {  
                	       retFile = "License activate failed, please contact " + quadanoVendor;
                	       JOptionPane.showMessageDialog(mainWindow, retFile);
                } else { 
                	JOptionPane.showMessageDialog(mainWindow, "License successfully activated");      	
                }
            } else {
            	outLog("Open command canceled by user.", false);
            }
            // Also closes when the file chooser was cancelled, so the user must reopen the dialog
            // to try again.
            setVisible(false);
        }    
    }
    private void setupIcon(){
        try{
            /*Add the frame icon*/
            BufferedImage oemIcon = null;
            // Reads the icon from the outer defaultPath, not licensePath. Otherwise it follows the
            // same fallback and exception rules as the custom page size dialog's setupIcon.
            if (null != defaultPath) {
            	ZipFile zf = new ZipFile(defaultPath.substring(0, defaultPath.length() - 4) + "ECmd\\EApps\\lib\\" + "oem.rsc");
                InputStream in = zf.getInputStream(zf.getEntry("eConfig.png"));
                oemIcon = ImageIO.read(in);
                if (oemIcon != null) {
                	setIconImage(oemIcon);
                }
            } else {
            	outLog("defaultPath is null", false);
            }
            if ( (null == oemIcon) || (null == defaultPath) ) {
            	URL response = ClassLoader.getSystemResource("resources/eConfig.png");
            	Image icon = new ImageIcon(response).getImage();
            	if( icon != null ) {
            		setIconImage(icon);
            	} else
            		outLog("Icon is null", false);
            } else {
            	outLog("oemIcon is null", false);
            }
        }catch(Exception e){
            outLog("setupIcon Error occurred: " + e.getMessage(), false);
        }
        
    }
  }
}

package garrevik;
import com.quadano.services.EnmService;
import com.quadano.services.OperationException;
import com.quadano.services.model.DriveInfo;
import com.quadano.services.model.LicenseConfig;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A Swing panel that serves as its own ActionListener. Its fields carry the drive counts,
 * selections, tier settings and license values the panel works with.
 */
public class ConfigPanel extends JPanel implements ActionListener {

	/**
	 * This is the fixed size of every per-drive array below, so drive indices must stay in 0..127.
	 * Slots stay null until they are filled.
	 */
	private static final int MAX_CHECKBOX = 128;
	private static final int INVALID_FILTER = 4096;

	private static final Color ERROR_COLOR_DEFAULT = Color.red;
	private static final Color ERROR_COLOR_AMD = new Color(255, 165, 0);

	static final int MAX_DISKS_PER_TIER = 16;

	// Tier init modes
	static final int FAST_FIRST = 0;
	static final int FAST_LAST = 1;
	static final int FAST_SPLIT = 2;
	static final int TRANS_TIER = 5;
	/**
	 * The reserve modes are not in name order: RESERVE_FIRST is 7 and RESERVE_LAST is 6, and 3 and
	 * 4 are unused in this group.
	 */
	static final int RESERVE_FIRST = 7;
	static final int RESERVE_LAST = 6;
	static final int RESERVE_ADV_LAST = 8;
	/**
	 * COPY_LAST shares 8 with RESERVE_ADV_LAST and COPY_FIRST shares 9 with RESERVE_ADV_FIRST, so
	 * an init mode value alone cannot tell a pair apart, and one switch cannot list both names of
	 * a pair as separate case labels.
	 */
	static final int COPY_LAST = 8;
	static final int RESERVE_ADV_FIRST = 9;
	static final int COPY_FIRST = 9;

	// Tier types
	static final int EN_SINGLE = 15;
	static final int EN_TIERED = 32;
	static final int EN_COPY_TIER = 48;
	static final int EN_TIERED_RSVD = 49;
	static final int EN_STRIPE = 0;
	static final int EN_MIRROR = 1;
	static final int EN_CONCAT = 31;
	/**
	 * 255 is above Byte.MAX_VALUE, so a byte holding it reads back as -1. Compare tier types as
	 * ints.
	 */
	static final int EN_UNCONF = 255;

	// Promotion settings
	static final int NOP = 0;
	static final int NORMAL = 10;
	/**
	 * Values overlap across the promotion groups: 0 is NOP, GLOBALOFF and RDIO, and 1 is
	 * AGGRESSIVE, GLOBALON and RWIO, so a value only has meaning together with the field that
	 * holds it.
	 */
	static final int AGGRESSIVE = 1;
	static final int SLOW = 11;
	static final int GLOBALON = 1;
	static final int GLOBALOFF = 0;
	static final int RDIO = 0;
	static final int RWIO = 1;
	static final int RDBLOCK = 2;
	static final int RWBLOCK = 3;

	// Operations
	static final int MORPH = 0;
	static final int BOOTABLE = 1;
	static final int TWODRTIER = 2;
	static final int MULTITIER = 3;
	static final int TRANSFORMDATA = 4;
	static final int VDRIVE = 5;
	static final int TWOMULTITIER = 6;
	static final int REMOVE = 7;
	static final int TOSINGLE = 8;
	static final int CHANGE = 9;
	static final int TOTIERED = 10;

	static final int QUICK_CANCEL = 0;
	static final int QUICK_CUSTOM = 1;
	static final int QUICK_CONTINUE = 2;

	static final int CREATETIER = 0;
	static final int MODIFYTIER = 1;
	/**
	 * 2 and 3 are unused, so DELETETIER is 4, not 2.
	 */
	static final int DELETETIER = 4;

	static final int PDDGLOBAL = 0;
	static final int SSDGLOBAL = 1;
	static final int HDDGLOBAL = 2;
	static final int HDDTIER = 0;
	static final int SSDTIER = 1;
	static final int VIRTMINI = 0;
	static final int VIRTAHCI = 1;
	static final int CREATEDATA = 1;

	// License scope, application and vendor codes
	static final int EN_LIC_SCOPE_UNKNOWN = 0;
	static final int EN_LIC_SCOPE_TEMP = 1;
	static final int EN_LIC_SCOPE_PERM = 2;
	static final int EN_LIC_SCOPE_TIMED = 3;
	static final int EN_LIC_UNKNOWN = 0;
	static final int EN_LIC_SERVER = 1;
	static final int EN_LIC_CLIENT = 2;
	static final int EN_LIC_WORKST = 3;
	static final int EN_LIC_WORKST_AHCI = 4;
	static final int EN_LIC_VIRTUAL_SSD = 5;
	/**
	 * 127 is Byte.MAX_VALUE, the largest application code that licApplication can hold.
	 */
	static final int EN_LIC_DEBUG = 127;
	static final int EN_LIC_VENDOR_QUADANO = 1;
	static final int EN_LIC_VENDOR_TOSHIBA = 2;
	static final int EN_LIC_VENDOR_AMD = 3;
	static final int EN_LIC_VENDOR_RSTOR = 4;
	static final int EN_LIC_VENDOR_DELL = 5;
	static final int EN_LIC_VENDOR_AMDFLEX = 6;
	static final int AMD_PRODUCT_BASIC = 99;
	static final int AMD_PRODUCT_PLUS = 1;

	/**
	 * Drive kinds here are 1 and 2, unlike HDDTIER 0 and SSDTIER 1 above, so the two encodings
	 * must not be mixed.
	 */
	static final int HDD = 1;
	static final int SSD = 2;
	static final int driveListMax = 11;

	static final int EN_NOMIGRATE = 0;
	static final int EN_MIGRATING = 1;
	static final int EN_MIGRATECOMPLETE = 2;

	// Driver error codes
	static final int EN_ERROR_DISMOUNT = 2;
	/**
	 * EN_CACHENOOP has the same value 2 as EN_ERROR_DISMOUNT, and EN_ERROR_SSDTOCOPYTIER repeats 8
	 * from EN_ERROR_EFIPART, so a returned 2 or 8 matches both names.
	 */
	static final int EN_CACHENOOP = 2;
	static final int EN_ERROR_SHRINK = 3;
	static final int EN_ERROR_SHRINKCHKDSK = 43;
	static final int EN_ERROR_SHRINKRETRY = 35;
	static final int EN_ERROR_READONLY = 4;
	static final int EN_INITMODEERR = 5;
	static final int EN_ERROR_OUTOFRANGE = 7;
	static final int EN_ERROR_EFIPART = 8;
	static final int EN_ERROR_SSDTOCOPYTIER = 8;
	static final int EN_ERROR_NVMENOTALLOWED = 10;
	static final int EN_ERROR_RECOVERYPART = 11;
	static final int EN_ERROR_DRIVE_READ = 13;
	static final int EN_ERROR_NOTVMAPLINEAR = 14;
	static final int EN_ERROR_MULT_PARTITIONS = 16;
	static final int EN_ERROR_CACHE_CLOSE = 17;
	static final int EN_ERROR_MULTI_COPY = 18;
	static final int EN_ERROR_NOSSDDATACARVE = 20;
	static final int EN_ERROR_NOMEM = 12;
	static final int EN_ERROR_MAXTOTADDR = 34;
	static final int EN_ERROR_SPLITUEFI = 44;
	static final int EN_ERROR_4KDRIVE = 45;
	static final int EN_ERROR_EFISMT = 46;
	static final int EN_ERROR_TDISK_MAXLIMIT = 53;
	static final int EN_ERROR_BADSIZE = 57;
	static final int EN_ERROR_MAXADDR = 62;
	static final int EN_ERROR_PDISK_MAXLIMIT = 63;
	static final int EN_ERROR_PARTITION = 64;
	static final int EN_ERROR_META_TIMEOUT = 101;

	// License file creation status
	static final int ENFL_CRSTAT_OK = 0;
	/**
	 * Zero is success and every failure is negative. -8 through -12 are unused.
	 */
	static final int ENFL_CRSTAT_LICOBJ = -1;
	static final int ENFL_CRSTAT_FILEOP = -2;
	static final int ENFL_CRSTAT_NETERR = -3;
	static final int ENFL_CRSTAT_RSPERR = -4;
	static final int ENFL_CRSTAT_DTERR = -5;
	static final int ENFL_CRSTAT_CONFREQ = -6;
	static final int ENFL_CRSTAT_EMPTY = -7;
	static final int ENFL_CRSTAT_TRIALRD = -13;

	/**
	 * This flag is inverted: true means no GUI setup.
	 */
	static final boolean NOGUISETUP = true;
	static final boolean GUISETUP = false;

	private final JFrame mainWindow;

	private ProgressMonitor progressMonitorCreate;
	private ProgressMonitor progressMonitorDelete;

	private JButton morphButton;
	private JButton bootableButton;
	private JButton createTierButton;
	private JButton transformDataButton;
	private JButton removeButton;
	private JButton changeSetButton;
	private JButton helpButton;

	private JLabel statusLabel;
	private JLabel morphLabel;
	private JLabel removeLabel;
	private JLabel bootableLabel;
	private JLabel bootableLabel1;
	private JLabel bootableLabel2;
	private JLabel createTierLabel;
	private JLabel transformDataLabel;
	private JLabel multiLabel;
	private JLabel multiLabel1;
	private JLabel multiLabel2;

	private JPanel myPanel;
	private JPanel topPanel;
	private JPanel statusPanel;
	private JPanel buttonPanel;

	private JPanel morphLabelPanel;
	private JPanel removeLabelPanel;
	private JPanel bootableLabelPanel;
	private JPanel createTierLabelPanel;
	private JPanel transformDataLabelPanel;

	private int numCfgFile;
	private int tdiskCount = 0;
	private int vdiskCount = 0;
	private int vdriveCnt = 0;
	private int completionFileResult;

	private boolean onlyTddInSystem;
	private boolean onlySsdHddInSystem;
	private boolean noTierableDrives;
	private boolean bootDriveSeen = false;
	private boolean bootDriveIsHdd = false;
	private boolean bootDriveIsSsd = false;
	private boolean bootVolumeSeen = false;
	private boolean tddSeen;
	private boolean partitionSeen = false;	// Partitioned drive seen
	private boolean captDriveSeen;
	private boolean sawMultiErr = false;
	private boolean rejectOp = false;
	private boolean customDialogCancel = false;
	private boolean pageSizeOk = false;
	private boolean pageSizeEntryFailure = false;
	private boolean cacheEnabled = false;
	private boolean twoStepToSingle = false;
	private boolean twoStepToFull = false;
	private boolean testBuild;

	private String pageSizeK = "";
	private int tierType;
	private int pageSize = 0;
	private int cntPdisks = 0;
	private int cntSelected = 0;
	private int cntFastSel = 0;
	private int cntSlowSel = 0;
	private int createSelCnt = 0;
	private int captureSelCnt = 0;
	private int tddSelCnt = 0;
	private int hydSelCnt = 0;
	/**
	 * -1 marks a cache size that has not been set yet.
	 */
	private int cacheSize = -1;
	private int cntSystemAvailHdds = 0;
	private int cntSystemAvailSsds = 0;
	private int cntSystemUnavail = 0;
	private int cntSystemHddPartitions = 0;
	private int cntSystemSsdPartitions = 0;
	private int cntSystemInTier = 0;
	private int cntSystemHddInTier = 0;
	private int cntSystemSsdInTier = 0;
	/**
	 * -1 means no such drive has been found yet. Any valid index is at least 0.
	 */
	private int bootDriveInx = -1;
	private int tieredDriveInx = -1;
	private int tddInx = -1;
	private int hddDriveInx = -1;
	private int ssdDriveInx = -1;
	/**
	 * Stays -1 until one of QUICK_CANCEL, QUICK_CUSTOM or QUICK_CONTINUE (0 to 2) is recorded.
	 */
	private int quickStatus = -1;
	private int gKillerTime;
	private int gSleepInterval = 0;
	private int cntBootEfiPartitions = 0;

	private boolean tieredDriveIsBootDrive = false;
	private boolean tieredDriveIsNotBootDrive = false;
	private boolean bootDriveIsSmt = false;
	private boolean bootDriveIsDmt = false;
	private boolean tieredDriveIsSmt = false;
	private boolean tieredDriveIsDmt = false;
	private boolean systemHasCache = false;
	private boolean enableRemoveButton = false;
	private boolean userWarned = false;

	private int osType = 1;
	private long bootDriveSizeGib;

	private String hddQuickDrive = "";
	private String ssdQuickDrive = "";
	private String bootQuickDrive = "";
	private String tddQuickDrive = "";
	private String intierHddQuickDrive = "";
	private String intierSsdQuickDrive = "";
	private String defaultPath = "";
	private String drive0Name = "";
	private String drive1Name = "";
	private String drive0Type = "";
	private String drive1Type = "";
	private String driveHasPart = "";
	private String driveNoPart = "";
	private String vdriveName = "";
	private String modTierName = "";
	private String convertTierName = "";
	private long drive0Size = 0;
	private long drive1Size = 0;
	private String hddDrive = "";
	private String ssdDrive = "";
	private String tddDrive = "";
	private String hydDrive = "";
	private String capDrive = "";
	private String unSelDrive = "";
	private String tDiskNum = "";

	private static final String ICON_FILENAME = "eConfig.png";

	private static final String OEM_FILENAME = "oem.rsc";
	private static final String LICENSE_DESCRIPTION = "license";
	private static final String LICENSE_DESCRIPTION_AMD = "version";
	private static final String INIT_MODE_FILENAME_FF = "resources/FastFirst.gif";
	private static final String INIT_MODE_FILENAME_FL = "resources/FastLast.gif";
	private static final String INIT_MODE_FILENAME_FS = "resources/FastSplit.gif";
	private static final String INIT_MODE_FILENAME_RF = "resources/ReserveFirst.gif";
	private static final String INIT_MODE_FILENAME_RL = "resources/ReserveLast.gif";
	private static final String INIT_MODE_FILENAME_CL = "resources/CopyLast.gif";
	private static final String INIT_MODE_FILENAME_CF = "resources/CopyFirst.gif";
	private static final String INIT_MODE_FILENAME_SS = "resources/SingleSlow.png";
	private static final String INIT_MODE_FILENAME_KEY = "resources/key.png";
	private static final String HELP_ICON_FILENAME = "resources/help-mini.png";

	//Tool tips
	private static final String CACHE_TOOLTIP = "Enabling cache will permanently use part of your system memory for storage acceleration!";

	//Product
	private String quadanoVendor = "QUADANO";
	/**
	 * 7 is the length of the initial quadanoVendor value. Nothing here derives it, so change both
	 * together.
	 */
	private int quadanoVendorLen = 7;
	private String quadanoEmail = "support@vendor.example";
	private String fuzeDriveName = "FuzeDrive";
	/**
	 * 9 is the length of the initial fuzeDriveName and quadanoProductName values, kept in step by
	 * hand like quadanoVendorLen.
	 */
	private int quadanoProductNameLen = 9;
	private String fuzeDriveNamePlural = "FuzeDrives";
	private String fuzeDriveIndefArticle = "a";
	private String fuzeDriveFuze = "fuze";
	private String fuzeDriveUnfuze = "unfuze";
	private String fuzeDriveCache = "DRAM cache";
	private String eConfigName = "eConfig";
	private String quadanoProduct = "FuzeDrive";
	private String quadanoProductName = "FuzeDrive";
	private boolean makeBootable = false;
	private boolean tierAllHdds = true;

	private JCheckBox[] ckBoxes = new JCheckBox[MAX_CHECKBOX];
	private JCheckBox[] slowCkBoxes = new JCheckBox[MAX_CHECKBOX];
	private JCheckBox[] fastCkBoxes = new JCheckBox[MAX_CHECKBOX];
	private String[] tmpDrives = new String[MAX_CHECKBOX];
	private String[] altDrives = new String[MAX_CHECKBOX];

	/**
	 * Starting settings are promoteRate 1 (AGGRESSIVE), promoteOnOff 1 (GLOBALON) and policy 0
	 * (RDIO). promoteOnOff and policy are bytes, so their constants must stay within -128..127.
	 */
	private int promoteRate = 1;
	private byte promoteOnOff = 1;
	private byte policy = 0;

	private int multiDisk = -1;

	private int driveType = 0;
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
	private String pageSizeSel = "";
	private int initDriveTypeIndex;
	private int initDriveTypeSelIndex;
	private String longInitDriveTypeSel = "";
	private String initDriveTypeSel = "";
	private String longDriveTypeSel = "";
	private String driveTypeSel = "";
	private String vdiskSlowStr = "";
	private String vdiskFastStr = "";
	private String vdiskStr = "";
	private String cacheSizeSel = "";
	private boolean updateOk = false;
	private boolean removeDrive = false;
	private boolean morphDrive = false;

	private boolean completedCompletion = false;	// true = done getting completion file
	private boolean completedTimeout = false;	// true = got timeout without completion file

	private String command;
	private String multiCmdVdrive0;
	private String multiCmdVdrive1;
	private String multiCmdCreate;
	private String morphBootCmd;

	private String createCommand = "ecmd --create ";
	/**
	 * The tier number goes directly after "t=", while createCommand and deleteCaptureCommand end
	 * in a space before their arguments.
	 */
	private String deleteCommand = "ecmd --delete t=";
	private String deleteCaptureCommand = "ecmd --delete ";
	private String deleteAllCommand = "ecmd --delete_all --force --suppress";

	private boolean allowMorph;
	private boolean allowBoot;
	private boolean allowTwoDrive;
	private boolean allowMultiDrive;
	private boolean allowTransformData;
	private boolean enableMorphButton = true;
	private boolean enableTransformButton = true;
	private boolean enableCreateTierButton = true;

	private byte licApplication;
	private byte licVendor;
	private byte licEnLicScope;
	private int licEnLicVersion;
	private byte licMaxTdisks;
	private byte licMaxPdisks;
	private short licProductLvl;
	private int licProductId;
	private int licDuration;
	private int licMaintDuration;
	private int licCacheGb;
	private long licTotCapacity;
	private long licMaxSsdCapacity;
	private String licDeviceName;
	private String licDescription = LICENSE_DESCRIPTION;
	private String[] driveList;
	/**
	 * Sized like the check box arrays, so it holds at most 128 entries. driveList has no size
	 * until it is assigned.
	 */
	private String[] tierDriveList = new String[MAX_CHECKBOX];
	private int tierDriveCnt;

	private int tiersInSystem = 0;

	private SocketService socketService;
	private boolean calledAtInstall;

	private int[] driveOfflineBitmap;
	private int[] drivePartBitmap;

	private boolean allowCancel = false;
	private boolean inBadState = false;
	private boolean driverReset = false;
	private boolean transformingBoot = false;

	/**
	 * Starts as the red default. The other error color constant is orange (255, 165, 0).
	 */
	private Color errorColor = ERROR_COLOR_DEFAULT;
	
    //panel constructor
    public ConfigPanel(JFrame mainWindow) {
        super(new GridLayout(0, 1));
        this.mainWindow = mainWindow;
        // 0x1e is 30 drives per bitmap group; five groups give 150 drive numbers in all.
        final int ETIER_OFFLINED_DRIVES_PER_GROUP = 0x1e;
        final int ETIER_OFFLINED_DRIVE_GROUPS = 5 ;
        int i, group = 0, arbiterRes = 0;

		defaultPath = EnmService.getInstance().getDefaultPath();
		outLog("Default path = " + defaultPath, false);
		String libVersion = EnmService.getInstance().getLibVersion();
		testBuild = libVersion.contains("TEST");
		outLog("Version = " + libVersion + " testBuild = " + testBuild, false);

		calledAtInstall = installTime();
		calledAtInstall = false;
		
		// lock the etier_arbiter when quadano_config starts
		socketService = new SocketService();
		// A result of -1 ends the program before any scanning, so no other code below runs without
		// the arbiter lock.
		arbiterRes = socketService.lockArbiter();
		outLog("lockArbiter res = " + arbiterRes, false);
		if (arbiterRes == -1) {
			// QuadanoLoader.free() is called before each message dialog in this constructor.
			QuadanoLoader.free();
			JOptionPane.showMessageDialog(mainWindow, "Unable to run " + eConfigName + " because EnTier Service busy or not running");
			System.exit(0);
		}
	
		boolean scanOk = true;
		
		try {
			driveList = EnmService.getInstance().scanInit();

		} catch (OperationException e) {
			outLog("scanInit exception " + e.getOperationResultText(), false);
			scanOk = false;
 		}
		// This only logs; the loop below still iterates driveList whenever scanInit did not throw.
		if (driveList == null) outLog("drivelist is null", false);

		if (scanOk) {

			try {
				outLog("Hard code drive0", false);
				DriveInfo driveInfo = EnmService.getInstance().getDriveInfo("systemdrive:Physicaldrive0");
				outLog ("Drive " + driveInfo.getDriveNum() + " vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName() , false);
			}catch (Exception e) {
				outLog("Exception hardcode Drive0 ", false);
			}

			// system has at most 5 groups of 30 drives or 150 drives
			int[] groupBitmaps = new int [ETIER_OFFLINED_DRIVE_GROUPS];
			driveOfflineBitmap = new int [ETIER_OFFLINED_DRIVE_GROUPS];
			drivePartBitmap = new int [ETIER_OFFLINED_DRIVE_GROUPS];
						
			int cntDrives = 0;
			DriveInfo driveInfo = null;
			for (String driveName : driveList) {
				try {
					driveInfo = EnmService.getInstance().getDriveInfo(driveName);
				}catch (Exception e) {
					outLog("Exception Drive " + driveName, false);
					continue;
				}
				outLog ("Drive " + driveName , false);
				// Entries of class swvsp are logged only. They are not counted and set no bit, so
				// the group queries below never see them.
				if (driveInfo.getDeviceClass().equals("swvsp")) {
					outLog("Swvsp = " + driveInfo.getDeviceName(), false);;
				} else {
				
					cntDrives ++;
					int driveNumint = driveInfo.getDriveNum();
					// Example: drive number 47 gives group 1 (47 / 30) and driveInx 17 (47 % 30),
					// setting bit 0x20000 in groupBitmaps[1]. driveInx is at most 29, so the shift
					// always fits in an int.
					group = driveNumint / ETIER_OFFLINED_DRIVES_PER_GROUP ;
					int driveInx = driveNumint % ETIER_OFFLINED_DRIVES_PER_GROUP;
					groupBitmaps[group] |= 1 << driveInx;
					outLog("Drive " + driveNumint + " group " + group + " driveInx " + driveInx + " driveBitmap " + Integer.toHexString(groupBitmaps[group]) + " bootdrive " + driveInfo.getBootDrive() , false);
					outLog ("Drive " + driveNumint + " vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName() , false);
					outLog ("Drive " + driveNumint + " rev " + driveInfo.getRev() + " sector size " + driveInfo.getSectorSize(), false);
					if (driveInfo.getVendorName().equals(quadanoVendor)) {
						outLog(" pageSize " + driveInfo.getPageSize() + " promote " + driveInfo.getPromoteGlobal()
						+ " promRate " + driveInfo.getPromoteRate(), false);
					}

				}

			}

			// The arbiter is released once every drive's info has been read, before the per-group
			// queries below.
			arbiterRes = socketService.unlockArbiter();
			outLog("unlockArbiter res = " + arbiterRes, false);
			
			outLog("cntDrives = " + cntDrives + " group = " + group , false);
			for (i = 0; i < ETIER_OFFLINED_DRIVE_GROUPS; i++) {
				// Group 0 is always queried. Group i is queried only when cntDrives reaches i *
				// 30; other entries keep the zero they were created with.
				if (cntDrives >= (i * ETIER_OFFLINED_DRIVES_PER_GROUP)) {
					// The second argument is the first drive number of the group (0, 30, 60, ...),
					// so the callee can map bit n back to drive i * 30 + n.
					driveOfflineBitmap[i] = doBitmapEtest(38, i * ETIER_OFFLINED_DRIVES_PER_GROUP, groupBitmaps[i]);
					drivePartBitmap[i] = doBitmapEtest(39, i * ETIER_OFFLINED_DRIVES_PER_GROUP, groupBitmaps[i]);
					
					outLog("etest driveOfflineBitmap[" + i + "] = 0x" + Integer.toHexString(driveOfflineBitmap[i]) , false);
					outLog("etest drivePartBitmap[" + i + "] = 0x" + Integer.toHexString(drivePartBitmap[i]) , false);
				}
			}
			osType = doGetOsType();

			getOemDat();

			// License values must be loaded here, because initMode on the next line and the vendor
			// and scope checks further down read the lic fields.
			doGetLicenseValues(true);

			initMode = licApplication == 2 ? 0 : 7;
			outLog("After doGetLicenseValues initMode = " + initMode, false);
			// The counters and drive flags used by the status text and by every button rule below
			// are read after this call. Skipping the scan leaves them all at their initial values.
			parseConfigFile();		// get information about the configuration files system
		}
		
		//Create and set up the content pane.
        myPanel = new JPanel();
        myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.PAGE_AXIS));

		String statusText;
		// Example: 0 gives "No FuzeDrives", 1 gives "1 FuzeDrive", and 3 gives "3 FuzeDrives".
		if (tiersInSystem < 1) 
			statusText = "     Status: No " + fuzeDriveNamePlural;
		else if (tiersInSystem == 1)
			statusText = "     Status: 1 " + fuzeDriveName;
		else
			statusText = "     Status: " + tiersInSystem + " " + fuzeDriveNamePlural;

		if (bootDriveIsSmt || bootDriveIsDmt) statusText+= " (1 bootable)";

		outLog(statusText, false);

		statusLabel = new JLabel(statusText, JLabel.CENTER);
        topPanel = new JPanel();       // set up top panel and add status label
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.LINE_AXIS));
        statusPanel = new JPanel(new GridLayout(0,1));
        statusPanel.setBorder(UIManager.getBorder("TitledBorder.border"));
        statusPanel.add(statusLabel);
        topPanel.add(Box.createRigidArea(new Dimension(20,0)));
        topPanel.add(statusPanel);
        topPanel.add(Box.createRigidArea(new Dimension(20,0)));

        // promoteRate depends on licVendor, so this must stay after doGetLicenseValues.
        if (licVendor == 2) { // toshiba promote rate value ability
        	promoteRate = 10;
        } else {
        	promoteRate = 1;
        }

		// Scope 0 or 1 is treated as a trial unless the vendor is 3. The license is re-read after
		// the dialog, so the switch below sees the values in effect after it closes.
		if ((licEnLicScope == 1 || licEnLicScope == 0) && licVendor != 3) {
			QuadanoLoader.free();
			setVisible(true);
			outLog("Temporary license found.", false);
			new LicenseInvDialog(mainWindow, true, "Trial License");
			doGetLicenseValues(false);
		}

		// This sets all five allow flags for each application code. Any code not listed turns
		// every feature off.
		switch (licApplication) {
        	case 3:
				outLog("Workstation Pro called",false);
				allowTwoDrive  = true;
				allowMorph = false;
				allowBoot = false;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	case 4:
				outLog("Workstation AHCI called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = true;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	case 5: 	// SSD Virtualization
				outLog("Virtual SSD called",false);
				allowTwoDrive  = true;
				allowMultiDrive = true;
				allowTransformData = true;
				allowMorph = false;
				allowBoot = false;
        		break;
        	case 1: 	// allow everything except morph and boot
				outLog("Enterprise/server called",false);
				allowTwoDrive  = true; 
				allowMultiDrive = true;
				allowTransformData = true;
				allowMorph = false;
				allowBoot = false;
        		break;
        	case 2:
				outLog("Client called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = false;
				allowMultiDrive = false;
				allowTransformData = true;
        		break;
        	case 127: 	// allow everything
				outLog("All features called",false);
				allowTwoDrive  = true;
				allowMorph = true;
				allowBoot = true;
				allowMultiDrive = true;
				allowTransformData = true;
        		break;
        	default:
				allowTwoDrive  = false;
				allowMorph = false;
				allowBoot = false;
				allowMultiDrive = false;
				allowTransformData = false;
				outLog("Invalid licApplication from license file", false);
				break;
        }

		// This runs after the switch so it can override license-granted features.
		// allowTransformData is not changed here.
		if (!checkVendorDrivesIncluded()) {
			outLog("vendor  = 2 and no Toshiba drives in system", false);
			allowTwoDrive = false;
			allowMorph = false;
			allowBoot = false;
			allowMultiDrive = false;
			QuadanoLoader.free();
			JOptionPane.showMessageDialog(mainWindow, eConfigName + " commands limited without a Toshiba SSD in the system");
		}

		// This comes after both the switch and the check above, so vendor 2 never gets the
		// transform row, whatever the license says.
		if (licVendor == 2) allowTransformData = false;		// toshiba can't transform data

		outLog("tdiskCount = " + tdiskCount + " licMaxTdisks = " + licMaxTdisks + " licMaxPdisks = " + licMaxPdisks , false);

		// This runs before any button rule, all of which read the tier and boot-drive state.
		checkIfAlreadyMorphed();
		
// manage buttons and labels
		
		// Accelerate my boot drive button, label, panel setup
		if (allowMorph) {
			// Every branch currently yields the same label text, so the button label does not
			// depend on the drive counts tested here.
			String morphString = "";
			if (bootDriveIsSmt) {
				if (cntSystemHddInTier == 1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemSsdInTier == 1) {
					if ((cntSystemAvailHdds + cntSystemAvailSsds) == 0) {
						morphString = "Create Bootable " + quadanoProduct;
					} else if (cntSystemAvailSsds >= 1) {
						morphString = "Create Bootable " + quadanoProduct;
					} else if (cntSystemAvailHdds >= 1) {
						morphString = "Create Bootable " + quadanoProduct;
					} else {
						morphString = "Create Bootable " + quadanoProduct;
					}
				} else {
					outLog("Accelerate My Boot Drive should not get here, so transform", false);
					morphString = "Create Bootable " + quadanoProduct;
				}
			} else if (bootDriveIsDmt) {
				if (doGetLegacy(intierHddQuickDrive)) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (doGetLegacy(intierSsdQuickDrive)) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					outLog("Neither drive in tier has legacy", false);
					morphString = "Create Bootable " + quadanoProduct;
				}
			} else if (bootDriveIsHdd) {
				if (cntSystemAvailHdds <= 1 && cntSystemAvailSsds >=1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemAvailHdds >= 1 && cntSystemAvailSsds == 0) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					morphString = "Create Bootable " + quadanoProduct;
				}
				
			} else {			// boot drive is not HDD
				if (cntSystemAvailSsds <= 1 && cntSystemAvailHdds >=1) {
					morphString = "Create Bootable " + quadanoProduct;
				} else if (cntSystemAvailSsds >= 1 && cntSystemAvailHdds == 0) {
					morphString = "Create Bootable " + quadanoProduct;
				} else {
					morphString = "Create Bootable " + quadanoProduct;
				}
				
			}
			outLog("allowMorph " + morphString, false);
			morphButton = new JButton(morphString);
			morphLabel = new JLabel("Boot Drive");
			morphLabelPanel = new JPanel(new GridLayout(0,1));
			morphLabelPanel.add(morphLabel);
			
			// Morph is disabled only when both limits are reached: for example, licMaxTdisks 1
			// with 1 tier, and licMaxPdisks 2 with 2 drives in tiers.
			if (tdiskCount >= licMaxTdisks && ((cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks)) {
				outLog("allowMorph A morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			if (tdiskCount >= licMaxTdisks && (tieredDriveIsSmt || tieredDriveIsDmt)) {
				outLog("allowMorph B morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}

			// The disabling checks below are independent. The last one that matches sets the
			// tooltip.
			if (bootDriveIsDmt && systemHasCache) {
				outLog("allowMorph C morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText(fuzeDriveName + "already consists of two drives and has cache");
			}

			if ((bootDriveIsHdd || bootDriveIsSsd) && (cntSystemAvailSsds + cntSystemAvailHdds) == 0 && cntBootEfiPartitions > 0) {
				outLog("allowMorph D morphButton disabled", false);
				enableMorphButton = false;
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
				morphButton.setToolTipText("Not enough available drives");
			}

			if (enableMorphButton) outLog("allowMorph morphButton enabled", false);
			
			// remove FuzeDrive button and label setup
			removeButton = new JButton("Remove " + quadanoProduct);
			removeLabel = new JLabel("Retain Drive Contents");
			// enableRemoveButton starts false, so the button stays disabled unless something
			// before this point set it true.
			if (enableRemoveButton == false) {
				removeButton.setEnabled(false);
				removeLabel.setEnabled(false);
				removeButton.setToolTipText("No two drive tier or no single drive tier with cache!");
			}
		}

		// accelerate a new system
		if (allowBoot) {
			String bootableString = "Create Bootable " + quadanoProduct;
			bootableButton = new JButton(bootableString);
			bootableLabel = new JLabel("Make a new bootable SSD-HDD tier ");
			bootableLabel1 = new JLabel("(ready for cloning an OS)");
			bootableLabelPanel = new JPanel(new GridLayout(0,1));
			bootableLabelPanel.add(bootableLabel);
			bootableLabelPanel.add(bootableLabel1);
		}
		
		
		// transform an existing drive setup - uses values from above
	
		if (allowTransformData) {
			transformDataButton = new JButton("Create Non-Bootable " + quadanoProduct);
			transformDataLabel = new JLabel("Existing Data Drive");
			transformDataLabelPanel = new JPanel(new GridLayout(0,1));
			transformDataLabelPanel.add(transformDataLabel);
			
			// This check alone already covers the next one, which adds a second condition to the
			// same tier limit.
			if (tdiskCount >= licMaxTdisks) {
				outLog("allowTransformData A transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}

			if (tdiskCount >= licMaxTdisks && ((cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks )) {
				outLog("allowTransformData transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			// Transform needs at least one partitioned available drive, HDD or SSD.
			if ((cntSystemSsdPartitions + cntSystemHddPartitions) == 0) {
				enableTransformButton = false;
				outLog("allowTransformData C transformDataButton disabled", false);
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText("No available drives have data on them!");
			}
			
			if (tdiskCount >= licMaxTdisks && (bootDriveIsSmt || bootDriveIsDmt)) {
				outLog("allowTransformData B transformDataButton disabled", false);
				enableTransformButton = false;
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
				transformDataButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			
			if (enableTransformButton) outLog("allowMorph enableTransformButton enabled", false);
		}
		
		
		if (allowTwoDrive) {
			String twoButtonString = "New Non-Bootable " + quadanoProduct;
			createTierButton = new JButton(twoButtonString);
			createTierLabel = new JLabel("Two Blank Drives");
			createTierLabelPanel = new JPanel(new GridLayout(0,1));
			createTierLabelPanel.add(createTierLabel);

			// Unlike morph, this uses "or": reaching either the tier limit or the drive limit
			// disables the button.
			if (tdiskCount >= licMaxTdisks || (cntSystemHddInTier + cntSystemSsdInTier) >= licMaxPdisks) {
				outLog("allowTwoDrive createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText(licMaxTdisks + " " + fuzeDriveNamePlural + " created - is the maximum allowed!");
			}
			// The tooltip treats the one config entry not counted here as the boot drive. When
			// every other entry is in a tier, unavailable, or virtual, no drive is left to tier.
			if ((numCfgFile - 1) == (cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt)) {
				outLog("cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt = " + (cntSystemInTier + tdiskCount + cntSystemUnavail + vdriveCnt), false);
				outLog("allowTwoDrive A createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText("All available drives except boot drive are in use!");
			}
			if ((cntSystemAvailSsds + cntSystemAvailHdds) < 1) {
				outLog("cntSystemAvailSsds + cntSystemAvailHdds) = " + (cntSystemAvailSsds + cntSystemAvailHdds) + " < 1 ", false);
				outLog("allowTwoDrive A createTierButton disabled", false);
				enableCreateTierButton = false;
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
				createTierLabelPanel.setEnabled(false);
				createTierButton.setToolTipText("All available drives are in use!");
			}
			if (enableCreateTierButton) outLog("allowMorph enableCreateTierButton enabled", false);

		}
  		
		// removeLabel only exists when allowMorph is set, so its panel is built under the same
		// condition.
		if (allowMorph) {
			removeLabelPanel = new JPanel(new GridLayout(0,1));
			removeLabelPanel.add(removeLabel);
		}

    	changeSetButton = new JButton("Change Settings");

		// Change Settings is disabled only for vendor 3 with no tiers and no virtual disks. Other
		// vendors always get it enabled.
		if (tdiskCount == 0 && vdiskCount == 0 && licVendor == 3) {
			outLog("allowChangeSet changeSetButton disabled", false);
			changeSetButton.setEnabled(false);
			changeSetButton.setToolTipText("No " + fuzeDriveNamePlural + " created yet!");
		}
		Dimension size = changeSetButton.getPreferredSize();
		// Every button is given this same size, with a height of at least 21, so the rows line up
		// in the two-column grid.
		if (size.height < 21) size.height = 21;
		
		helpButton = new JButton();
		helpButton.setText("<HTML><FONT color=\"#000099\"><U>Quick Help</U></FONT></HTML>");
		helpButton.setHorizontalAlignment(SwingConstants.RIGHT);
		helpButton.setBorderPainted(false);
		helpButton.setOpaque(false);
		helpButton.setBackground(new Color(0, 0, 0, 0));		

		// The help file is looked for one directory above defaultPath, using a Windows path
		// separator.
		final File helpLink = new File(defaultPath + "..\\QuickHelp.html");

        // Add buttons
        if (allowMorph) {
			morphButton.setPreferredSize(size);
			morphButton.addActionListener(this);
			removeButton.setPreferredSize(size);
			removeButton.addActionListener(this);
        }
        if (allowBoot) {
			bootableButton.setPreferredSize(size);
			bootableButton.addActionListener(this);
        }
        if (allowTransformData) {
			transformDataButton.setPreferredSize(size);
			transformDataButton.addActionListener(this);
        }
        if (allowTwoDrive) {
			createTierButton.setPreferredSize(size);
			createTierButton.addActionListener(this);
        }
        changeSetButton.setPreferredSize(size);
        changeSetButton.addActionListener(this);
        helpButton.setPreferredSize(size);

        // opens the quick help file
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
        helpButton.addActionListener(new OpenAction());

        //Create the panel that contains the buttons.
        myPanel.add(topPanel);
        // prepare buttons
        buttonPanel = new JPanel(new GridLayout(0,2, 5,5));

        if (allowMorph) {
        	buttonPanel.add(morphButton);
       	 	buttonPanel.add(morphLabelPanel);
        }
        if (allowBoot) {
        	buttonPanel.add(bootableButton);
        	buttonPanel.add(bootableLabelPanel);
        }
        if (allowTransformData) {
        	buttonPanel.add(transformDataButton);
        	buttonPanel.add(transformDataLabelPanel);
        }
        if (allowTwoDrive) {
        	buttonPanel.add(createTierButton);
         	buttonPanel.add(createTierLabelPanel);
        }
        if (allowMorph) {
        	buttonPanel.add(removeButton);
        	buttonPanel.add(removeLabelPanel);
        }
        buttonPanel.add(changeSetButton);
        buttonPanel.add(helpButton);

        myPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        myPanel.add(buttonPanel);

        add(myPanel);

        //Create an empty border around the panel
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // These checks run in order and each one overwrites the size set before it, so the last
        // matching combination decides. Reordering them changes the final window size.
        int xWidth = 480;
        // cases for various resize possibilities
        if (allowTwoDrive && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}
        if (allowMorph && allowBoot && allowTwoDrive) {
       		mainWindow.setSize(new Dimension(xWidth,275));
       		mainWindow.setMinimumSize(new Dimension(xWidth,275));
       	}
        if (allowTwoDrive && allowMultiDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}
        if (allowMorph && allowBoot && allowTwoDrive && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,325));
       	}
        if (allowTwoDrive && allowMultiDrive && allowTransformData && allowMorph) {
       		mainWindow.setSize(new Dimension(xWidth,225));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}

        if (allowMorph && allowBoot && allowTwoDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,325));
       	}
        if (allowMorph && allowTwoDrive && allowTransformData) {
       		mainWindow.setSize(new Dimension(xWidth,255));
       		mainWindow.setMinimumSize(new Dimension(xWidth,225));
       	}

        if (allowMorph && allowBoot && allowTwoDrive && allowTransformData && allowMultiDrive) {
       		mainWindow.setSize(new Dimension(xWidth,325));
       		mainWindow.setMinimumSize(new Dimension(xWidth,355));
       	}

		// With nothing allowed, the window is shrunk to the status line and the fixed bottom row.
		if (!allowMorph && !allowBoot && !allowTwoDrive && !allowMultiDrive) {
			outLog("Invalid license, no allow values set, just allow delete", false);
       		mainWindow.setSize(new Dimension(xWidth,125));
       		mainWindow.setMinimumSize(new Dimension(xWidth,125));
		}

  	}		// end of constructor

    /**
     * Failure to open the file is only logged. Nothing is shown to the user.
     */
    private void open(File file){
	    if(Desktop.isDesktopSupported()){
      		try {
        		Desktop.getDesktop().open(file);
      		} catch (IOException e) {
        		outLog("IOException: Can't open " + file.toString() + " | " + e.getMessage(), false);
      		}
	    } else {
			outLog("Desktop not supported, can't open " + file.toString(), false);
	    }
	}

	// Returns true if install.dat exists under defaultPath
	private boolean installTime() {
		String path = "";
      	try {
        	// defaultPath is concatenated without a separator, so it must be empty or end with
        	// one.
        	path = defaultPath + "install.dat";
			outLog("installTime Check if file " + path + " exists", false);
        	FileInputStream fis = new FileInputStream(path);
			outLog("installTime file " + path + " exists" , false);
			return true; 
      	} catch(Exception e){
			outLog("installTime file " + path + " does not exist" , false);
			return false;
		}
	}

    @Override
	public void actionPerformed(ActionEvent e) {
		outLog("!!!!! actionPerformed ConfigPanel called", false);
		// Each branch disables the buttons before opening its dialog. Every call passes false, so
		// the remove button stays enabled.
		if (morphButton == e.getSource()) {
			outLog("Fuze Existing pressed", false);
			disableButtons(false);
            int res = simpleDialog(MORPH);
			if (res != 0) {
				if (bootDriveIsSmt ||  bootDriveIsDmt) {
					if (res == 2) 
						new DelModTierDialog(mainWindow, true, TOTIERED, MORPH, true);
					else
						new DelModTierDialog(mainWindow, true, TOTIERED, MORPH, false);
					// This runs after DelModTierDialog is constructed. With no cache on the system
					// and none selected, nothing changes, and tierMode is kept in saveTierMode.
					if (bootDriveIsDmt) {
						if (!systemHasCache && !cacheEnabled) {
							String panMsg = "Cache NOT selected so no action to be done";
							outLog(panMsg, false);
							JOptionPane.showMessageDialog(mainWindow, panMsg);
							saveTierMode = tierMode;
						}
					}
				} else {
					// Only a boot drive that is neither SMT nor DMT is transformed. It takes the
					// create path with action 0.
					morphDrive = true;
					morphBootCmd = "ecmd --transform ";
					String title = "Transform Existing Boot Drive";
					if (res == 2)
						new CreateTierDialog(mainWindow, true, MORPH, title, true);
					else
						new CreateTierDialog(mainWindow, true, MORPH, title, false);
				}
			}
		} else if (bootableButton == e.getSource()) {
			outLog("Create Bootable pressed", false);
			disableButtons(false);
			String title = "Create Bootable " + fuzeDriveName;
			new CreateTierDialog(mainWindow, true, BOOTABLE, title, false);
        } else if (createTierButton == e.getSource()) {
			outLog("Create Basic pressed", false);
			disableButtons(false);
            int res  = simpleDialog(TWOMULTITIER);
			String title = "Create " + fuzeDriveName;
			if (res != 0) {
				outLog("res = " + res, false);
  		    	if (res == 2)
					new CreateTierDialog(mainWindow, true, TWOMULTITIER, title, true);
				else
					new CreateTierDialog(mainWindow, true, TWOMULTITIER, title, false);
			}
		} else if (transformDataButton == e.getSource()) {
			outLog("Transform Data pressed", false);
			disableButtons(false);
   	       	int res  = simpleDialog(TRANSFORMDATA);
			String title = "Create " + fuzeDriveName + " Preserving Data"; 
			if (res != 0) {
				outLog("Transform res = " + res, false);
				// An existing SMT tiered drive is modified rather than created. The action code 4
				// is still passed as the second argument.
				if (tieredDriveIsSmt) { // modify 
					if (res == 2)
						new DelModTierDialog(mainWindow, true, TOTIERED, TRANSFORMDATA, true);
					else
						new DelModTierDialog(mainWindow, true, TOTIERED, TRANSFORMDATA, false);
				} else {	// create
					if (res == 2)
						new CreateTierDialog(mainWindow, true, TRANSFORMDATA, title, true);
					else
						new CreateTierDialog(mainWindow, true, TRANSFORMDATA, title, false);
				}
			}
		} else if (removeButton == e.getSource()) {
			outLog("Remove acceleration pressed", false);
			disableButtons(false);
   	    	int res  = simpleDialog(REMOVE);
			outLog("res = " + res, false);
			if (res != 0) { // do remove
				outLog("res = " + res, false);
				if (res == 2)
					new DelModTierDialog(mainWindow, true, TOSINGLE, REMOVE, true);
				else
					new DelModTierDialog(mainWindow, true, TOSINGLE, REMOVE, false);
			}
		} else if (changeSetButton == e.getSource()) {
			outLog("Change Configuration pressed", false);
			disableButtons(false);
			// Change configuration skips simpleDialog and always opens the dialog without the
			// quick choice.
			new DelModTierDialog(mainWindow, true, CHANGE, CHANGE, false);
        }
	}

  	/**
  	 * Returns 0 for cancel, 1 for "no" or when no quick dialog is shown, and 2 for "yes". Callers
  	 * pass true to the follow-up dialog only on 2. tierAct uses the same codes that callers pass
  	 * as the dialog action: 0 accelerate, 4 transform data, 6 create, 7 remove.
  	 */
  	private int simpleDialog(int tierAct) {
		String title = "";
		boolean doQuickTier = false;

		outLog("simpleDialog tierAction = " + tierAct, false);
		if (tierAct == MORPH)   	{// ACCELERATE
			// do the simple dialogs
			if (bootDriveIsHdd) {
				title = "Accelerate Existing Boot Drive";
				outLog(title, false);
				if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 0 && cntSystemSsdPartitions == 0) 
					doQuickTier = true;
      			outLog("Accelerate doQuickTier = " + doQuickTier, false);
			}
			else if (bootDriveIsSsd) {
				title = "Expand Existing Boot Drive";
				outLog(title, false);
				if (cntSystemAvailHdds == 1 && cntSystemAvailSsds == 0 && cntSystemHddPartitions == 0)
					doQuickTier = true;
      			outLog("Expand doQuickTier = " + doQuickTier, false);
			}
			// The checks below only ever set doQuickTier, never clear it. Any one that matches
			// overrides the single-drive HDD/SSD tests above.
			if (bootDriveIsSmt && (cntSystemAvailHdds + cntSystemAvailSsds) == 1) {
				outLog("simpleDialog SMT and 1 drive available", false);
				doQuickTier = true;
			}
			if ((bootDriveIsSmt || bootDriveIsDmt) &&
					((cntSystemAvailHdds + cntSystemAvailSsds) <= 1) &&
                    (!systemHasCache)) {
				outLog("simpleDialog no cache", false);
				doQuickTier = true;
			}
			// check no hdds and no ssds available
			if ((cntSystemAvailHdds + cntSystemAvailSsds) == 0) {
				outLog("simpleDialog cntSystemAvailHdds + cntSystemAvailSsds) == 0", false);
				doQuickTier = true;
			}
			// check if this is disabled
      		outLog("simpleDialog MORPH enableMorphButton " + enableMorphButton + " doQuickTier " + doQuickTier, false);
			// The quick dialog is offered only while the matching top button is enabled. The same
			// masking is done for transform and create below.
			doQuickTier = doQuickTier && enableMorphButton;
      		outLog("after simpleDialog MORPH enableMorphButton " + enableMorphButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == TRANSFORMDATA) {  //TRANSFORMDATA
			// do the simple dialogs
			if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 1 && (cntSystemSsdPartitions + cntSystemHddPartitions) == 1) {
				title = "Transform Existing Drive";
				outLog(title, false);
				doQuickTier = true;
			}
			if (tieredDriveIsSmt && ((cntSystemAvailHdds + cntSystemAvailSsds) == 1)) 
				doQuickTier = true;
			// check if this is disabled
      		outLog("simpleDialog TRANSFORMDATA enableTransformButton " + enableTransformButton + " doQuickTier " + doQuickTier, false);
			doQuickTier = doQuickTier && enableTransformButton;
      		outLog("after simpleDialog TRANSFORMDATA enableTransformButton " + enableTransformButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == TWOMULTITIER) {  //TWOMULTITIER create
			// do the simple dialogs
			if (cntSystemAvailSsds == 1 && cntSystemAvailHdds == 1 && (cntSystemSsdPartitions + cntSystemHddPartitions) == 0) {
				title = "Create New tier";
				outLog(title, false);
				doQuickTier = true;
			}
			// check if this is disabled
      		outLog("simpleDialog TWOMULTITIER enableCreateTierButton " + enableCreateTierButton + " doQuickTier " + doQuickTier, false);
			doQuickTier = doQuickTier && enableCreateTierButton;
      		outLog("after simpleDialog TWOMULTITIER enableCreateTierButton " + enableCreateTierButton + " doQuickTier " + doQuickTier, false);
		} else if (tierAct == REMOVE && enableRemoveButton) { //Remove
			title = "Remove Existing Drive";
			outLog(title, false);
			// Returns cancel without calling enableTopButtons, so the top buttons stay disabled.
			if (transformingBoot) {
				disableButtons(false);
				outLog("transformingBoot so display cancel and disable buttons", false);
				return 0;
			}
			doQuickTier = true;
		}
		if (doQuickTier) {
			new QuickTierDialog(mainWindow, true, tierAct, title);
			// quickStatus is read right after the dialog is constructed. Any value other than 0, 1
			// or 2, including the initial -1, falls through to return 1.
			outLog("simpleDialog QuickTierDialog quickStatus = " + quickStatus, false);
			if (quickStatus == QUICK_CANCEL) { //cancel
				// Only a cancel re-enables the top buttons. On "no" or "yes" they stay disabled
				// for the follow-up dialog.
				enableTopButtons();
				return 0;
			} else if (quickStatus == QUICK_CUSTOM) { //no
				return 1;
			} else if (quickStatus == QUICK_CONTINUE) { //yes
				return 2;
			}
		} else {
			outLog("simpleDialog no need for QuickTierDialog", false);
		}
		return 1;
  	}

	private void disableButtons(boolean forceDisable) {
		outLog("disableButtons force = " + forceDisable, false);
		// Buttons whose allow flag is false are never touched here or in enableTopButtons.
		if (allowMorph) {
			morphButton.setEnabled(false);
			morphLabel.setEnabled(false);
		}
		if (allowBoot ) {
			bootableButton.setEnabled(false);
			bootableLabel.setEnabled(false);
		}
		if (allowTwoDrive) {
			createTierButton.setEnabled(false);
			createTierLabel.setEnabled(false);
			createTierLabelPanel.setEnabled(false);
		}
		if (allowTransformData) {
			transformDataButton.setEnabled(false);
			transformDataLabel.setEnabled(false);
		}
		// The remove button and its label are disabled only on request. changeSetButton is always
		// disabled.
		if (forceDisable && allowMorph) {
			removeButton.setEnabled(false);
			removeLabel.setEnabled(false);
		}
		changeSetButton.setEnabled(false);
	}

	private void enableTopButtons() {
		outLog("enableTopButtons", false);
		if (allowMorph) {
			if (enableMorphButton) {
				morphButton.setEnabled(true);
				morphLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons morphButton disabled", false);
				morphButton.setEnabled(false);
				morphLabel.setEnabled(false);
			}
		}
		if (allowBoot ) {
            // Bootable stays available while either licence limit has room. For example, with 1
            // tdisk and licMaxTdisks 2 it is enabled even when the pdisk limit is reached. The
            // limits are signed bytes, so only 0 to 127 compare as expected.
            if (tdiskCount < licMaxTdisks  || (cntSystemHddInTier + cntSystemSsdInTier) < licMaxPdisks) {
                bootableButton.setEnabled(true);
                bootableLabel.setEnabled(true);
			} else {
                bootableButton.setEnabled(false);
                bootableLabel.setEnabled(false);
			}
		}
		if (allowTwoDrive) {
			if (enableCreateTierButton) {
				createTierButton.setEnabled(true);
				createTierLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons createTierButton disabled", false);
				createTierButton.setEnabled(false);
				createTierLabel.setEnabled(false);
			}
		}
		if (allowTransformData) {
			if (enableTransformButton) {
				transformDataButton.setEnabled(true);
				transformDataLabel.setEnabled(true);
			} else {
				outLog("enableTopButtons allowTransformData disabled", false);
				transformDataButton.setEnabled(false);
				transformDataLabel.setEnabled(false);
			}
		}
        // Change configuration is disabled only when there are no tdisks and no vdisks and
        // licVendor is 3.
        if (tdiskCount == 0 && vdiskCount == 0 && licVendor == 3) { 
			outLog("enableTopButtons changeSetButton disabled", false);
			changeSetButton.setEnabled(false);
    	} else {
            changeSetButton.setEnabled(true);
        }
	}
    /**
     * Every message goes to the console stream and also to the service log, whichever stream is
     * chosen.
     */
    private void outLog(String instr, boolean toErr) {
        if (toErr) {
            System.err.println(instr);
        } else {
            System.out.println(instr);
        }
        EnmService.getInstance().writeLog(instr);
    }

    /**
     * Reads ecmd.cfg and builds one descriptive string per drive.
     */
    private String[] parseConfigFile() {
		
        int index = 0;
        boolean nonBootDriveHddSsdSeen = false;
        boolean inaccessibleSeen = false;
        boolean wdFlag, hydraFlag, bootLblFlag, captLblFlag, hiddenLblFlag;
        boolean orphanLblFlag, vdiskLblFlag, isHydra;
        boolean amdRaid;
        boolean nonSata;
        boolean isUsb;

        String driveModel;
        String driveType;
        String[] tokens;
        String detach;
        int sectSize;
        int proto;
        int prod;
        long driveSize;
        int partNum = 0;
        int numTiers = -1;
        int drNum = 0;
        int drivesPerWord = 30;
        int drive = -1;
        int shift = -1;

        String line;
        String fileName;
        outLog("start parseConfigFile", false);
        // Only these four counters are reset on each call. The other counts and flags are fields
        // and carry over into a later call.
        tddSeen = false;
        tdiskCount = 0;
        vdiskCount = 0;
        vdriveCnt = 0;
        try {

			/*
			 * Read the config file and build the verbose drive strings;
			 * altDrives keeps a simple drive/status list.
			 */
            fileName = defaultPath + "ecmd.cfg";
            outLog("Config file at " + fileName, false);
            FileInputStream fstream = new FileInputStream(fileName);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

// process this file
            index = 0;
            // Runs of spaces and colons count as one separator. A line that starts with a
            // separator yields an empty tokens[0].
            String regEx = "[ :]+";
            
            while ((line = br.readLine()) != null) {
                outLog(line, false);
                tokens = line.split(regEx);

                // Uses the non-short-circuit &, so both comparisons always run. VDRIVE products
                // from the vendor are excluded from TDD handling.
                hydraFlag	= (tokens[2].equals(quadanoVendor) & !tokens[3].equals("VDRIVE"));

                sectSize = Integer.parseInt(tokens[8]);

                outLog("tokens[CCAPT] = " + tokens[14], false);
                outLog("tokens[CDRIVE] = " + tokens[1], false);

               if (hydraFlag == true) {
                   // The tier count is the single character at position 2 of the product field.
                   // For example, "xx2..." gives 2. Offline and failed lines reuse the value from
                   // the last TDD line, or -1 if none has been seen yet.
                   numTiers = Integer.parseInt(tokens[3].substring(2, 3));
                   tiersInSystem++;
               }

               if (!tokens[1].equals("offline") && !tokens[1].equals("tdiskfailed")) {
                   detach = "";
                   driveModel = tokens[1].substring(8,tokens[1].length());
                   // The drive number is read from character 13 of tokens[1] to its end. Offline
                   // and failed lines skip this, so drive, drNum and shift keep the previous
                   // line's values.
                   drive = Integer.parseInt(tokens[1].substring(13,tokens[1].length()));
                   // This splits the drive number into a word and a bit for driveOfflineBitmap and
                   // drivePartBitmap, which hold 30 drives per int.
                   drNum = drive / drivesPerWord;
                   shift = drive % drivesPerWord;
               } else {
                   outLog("tokens[CPRODUCT].substring(2,3)" +
                           tokens[3].substring(2,3) + "tdisk" + numTiers, false);
                   if (tokens[1].equals("offline")) {
                       detach = " Offline";
                   } else if (tokens[1].equals("tdiskfailed")) {
                       detach = " Failed";
                   } else {
                       detach = "";
                   }
                   driveModel = "t=" + Integer.toString(numTiers) + "      ";
               }

            outLog("driveOnly = " + driveModel + " driveNum = " + drive, false);

            captLblFlag	= tokens[14].equals("C");
            hiddenLblFlag = tokens[14].equals("H");
            orphanLblFlag = tokens[14].equals("O");
            vdiskLblFlag =  tokens[14].equals("V");

            // shown as HYD, takes precedence over TDD
            isHydra = tokens[3].equals("S12X-55JTET0")  | tokens[3].equals("WD10S12X-55JTET0") |
                    tokens[3].equals("01X06X-00SJVT0")| tokens[3].equals("01X06X-00SJV") |
                    tokens[3].equals("WD1001X06X-00SJV") |tokens[3].equals("J11X-21JK0T0") |
                    tokens[3].equals("WD10J11X-21JK0T0");

            if (vdiskLblFlag == true) {
                vdiskCount++;
            }

            if (hydraFlag == true) {
                tddSeen = true;
                tddInx = index;
                tddQuickDrive = driveModel;
                outLog("tddQuickDrive = " + tddQuickDrive, false);
                tdiskCount++;
            }
					

            if (hiddenLblFlag == true | orphanLblFlag == true | vdiskLblFlag == true ) {
                // This is a field and is never cleared here. Once a hidden, orphan or vdisk drive
                // is seen, every later line fails the availability test below.
                captDriveSeen	= true;
            }

            proto = Integer.parseInt(tokens[11]);
            // The order matters: the listed HYD models win over TDD, and TDD wins over protocol.
            // Protocol 2 is SSD, and any other value is shown as HDD.
            if (isHydra == true) {
                driveType = "HYD";
            } else if (hydraFlag == true) {
                driveType = "TDD";
            } else if (proto == 2) {
                driveType = "SSD";
            } else {
                driveType = "HDD";
            }

            prod  = Integer.parseInt(tokens[7]);
            // Multiplication binds tighter than the shift, so this is tokens[6] times tokens[7],
            // then divided by 2^30 and truncated to whole GiB. For example, 1953525168 * 512 =
            // 1000204886016, and shifting that right by 30 gives 931.
            driveSize = Long.parseLong(tokens[6]) * prod >> 30;

            wdFlag = tokens[12].equals("V") ? true : false;
            bootLblFlag = tokens[12].equals("B") | tokens[12].equals("V") ? true : false;

            if (captLblFlag == true) {
                if (proto == 1) {
                    cntSystemHddInTier++;
                    intierHddQuickDrive = driveModel;
                    outLog("intierHddQuickDrive = " + intierHddQuickDrive, false);
                 } else {
                    cntSystemSsdInTier++;
                    intierSsdQuickDrive = driveModel;
                    outLog("intierSsdQuickDrive = " + intierSsdQuickDrive, false);
                }
                cntSystemInTier++;
            }

            if (bootLblFlag == true)	{
                bootDriveSeen	= true;
                bootDriveIsHdd = (proto == 1) ? true : false;
                bootDriveIsSsd = (proto == 2) ? true : false;
                bootDriveInx = index;
                bootQuickDrive	= driveModel;
                bootDriveSizeGib = driveSize;

                outLog("bootQuickDrive = " + bootQuickDrive + " " + bootDriveSizeGib + " = bootDriveSizeGib", false);
                if (hydraFlag == false)  { // Not a TDD
                    cntBootEfiPartitions = doCntUefiPartitions(bootQuickDrive, null);
                }
            }

            if (hydraFlag == true && bootLblFlag == true) {
                tieredDriveIsBootDrive = true;	
            }

            if (hydraFlag == true && bootLblFlag == false) {
                tieredDriveIsNotBootDrive = true;	
                tieredDriveInx = index;
            }

            if (wdFlag == true) {
                bootVolumeSeen = true;
            }

            if (hydraFlag == false && bootLblFlag == false && captLblFlag == false && sectSize != 4096) {
                nonBootDriveHddSsdSeen = true;	// includes both hidden & orphaned
            }

            String bootLbl;
            if (bootLblFlag == true) {
                bootLbl = " BootDrive";
            } else {
                bootLbl = "";
            }

            String captLbl;
            if (captLblFlag == true) {
                captLbl = " InTier";
            } else if (hiddenLblFlag == true) {
                captLbl = " Captured";
            } else if (orphanLblFlag == true){
                captLbl = " Orphan";
            } else if (vdiskLblFlag == true){
                captLbl = " InVdisk";
            } else {
                captLbl = "";
            }

            String inaccessibleLbl;
            // Non-TDD drives with 4096-byte sectors are labelled Inaccessible. They are also kept
            // out of nonBootDriveHddSsdSeen above.
            if (sectSize == 4096 && hydraFlag == false) {
                inaccessibleLbl = " Inaccessible";
            } else {
                inaccessibleLbl = "";
            }

            // This needs protocol SCSI, a non-TDD drive, and licVendor 3 or 6. The vendor-field
            // check below then narrows it further.
            amdRaid =(tokens[13].equals("SCSI") && hydraFlag == false && (licVendor == 3 || licVendor == 6 )) ? true : false;
            if (amdRaid == true) {
                if (!tokens[2].equals("AMD-RAID")) {
                    amdRaid = false;
                }
            }
					
            // disallow all protocol other than SATA and PCIE for now
            nonSata = (!tokens[13].equals("SATA") && !tokens[13].equals("PCIE") && hydraFlag == false && licApplication == 2) ? true : false;

            isUsb = (tokens[13].equals("SCSIUSB") || tokens[13].equals("SATAUSB")) ? true : false;

            outLog("amdRaid = " + amdRaid + " nonSata = " + nonSata, false);

            String nonSataLbl;
            if (amdRaid == false && nonSata == true && licVendor == 3) {
                nonSataLbl = " non-SATA";
            } else {
                nonSataLbl = "";
            }
					
            String usbLbl;
            if (isUsb == true) {
                usbLbl = " USB";
            } else {
                usbLbl = "";
            }

            outLog("tokens[CPROTOCOL] = " + tokens[13] + " isUsb = " + isUsb, false);


            if (sectSize == 4096 && hydraFlag == false) {
                // A drive whose vendor field is "USB" does not raise inaccessibleSeen, unless that
                // field also equals the OEM vendor name.
                if( !tokens[2].equals("USB") || tokens[2].equals(quadanoVendor) ) {
                    inaccessibleSeen = true;
                    outLog("Inaccessible devices seen for this device.", false);
                }
            } 

            // VDRIVE lines are only counted. They get no display entry and do not advance index,
            // so index and numCfgFile count listed drives only.
            if ((tokens[2].equals(quadanoVendor) && tokens[3].equals("VDRIVE"))) {
                    vdriveCnt++;
                    outLog("tokens[CPRODUCT] is VDRIVE" + "  = " + tokens[3] + " vdriveCnt " + vdriveCnt, false);
            } else {
                if (tokens[2].equals(quadanoVendor) && !tokens[3].equals("VDRIVE")) {
                    // This keeps the product field to the product-name length plus 3 characters,
                    // which is 12 with the defaults. getOemDat updates quadanoProductNameLen, so a
                    // longer OEM name widens this cut.
                    tokens[3] = tokens[3].substring(0, quadanoProductNameLen + 3 );
                    outLog("tokens[CPRODUCT] now " + tokens[3], false);
                }

                int tmp, res;

                String partLbl;
                if (bootLblFlag == false && wdFlag == false && captLblFlag == false
                    && hydraFlag == false) { // not boot, captured or TDD
                    tmp = drivePartBitmap[drNum] & (1 << shift);
                    partNum = tmp >> shift;
                    outLog("drivePartBitmap[" + drNum + "] 0x" +
                            Integer.toHexString(drivePartBitmap[drNum]) +
                            " tmp " + tmp + " numPartition = "+ partNum, false);

                    if (hiddenLblFlag == true) {
                        outLog("parseConfigFile captured drive with partition, don't display", false);
                        partLbl = "";
                    } else if (partNum > 1) {
                        partLbl = " Partitions";
                        partitionSeen = true;
                    } else if (partNum > 0) {
                        partLbl = " Partition";
                        partitionSeen = true;
                    } else {
                        partLbl = "";
                    }
                } else {
                    partLbl = "";
                }

                if (hydraFlag == false) {	// non TDD
                    // Only plain drives count as available. Boot, USB, non-SATA and in-tier drives
                    // are excluded, and so is everything after the first captured drive. If a
                    // partitioned drive is found, the last one seen is recorded in driveHasPart.
                    if (bootLblFlag == false && isUsb == false &&
                            nonSata == false && captDriveSeen == false &&
                            captLblFlag == false ) {
                        if (proto == 1) {
                            cntSystemAvailHdds++;
                            outLog("cntSystemAvailHdds incremented to " + cntSystemAvailHdds, false);
                            hddDriveInx = index;
                            hddQuickDrive = driveModel;
                            outLog("hddQuickDrive = " + hddQuickDrive, false);
                            if (partNum > 0) {
                                cntSystemHddPartitions++;
                                driveHasPart = hddQuickDrive;
                            }
                        } else {
                            cntSystemAvailSsds++;
                            outLog("cntSystemAvailSsds incremented to " + cntSystemAvailSsds, false);
                            ssdDriveInx = index;
                            ssdQuickDrive = driveModel;
                            outLog("ssdQuickDrive = " + ssdQuickDrive, false);
                            if (partNum > 0) {
                                cntSystemSsdPartitions++;
                                driveHasPart = ssdQuickDrive;
                            }
                        }
                    }

                    if (isUsb == true || nonSata == true) {
                        cntSystemUnavail++;
                        outLog("cntSystemUnavail incremented to " + cntSystemUnavail, false);
                    }
                }

                String status;

                // Drives already marked Offline or Failed skip the bitmap. Otherwise a set bit
                // turns an online line into Offline, and that also adds the label.
                if (detach.equals("")) {
                    tmp = driveOfflineBitmap[drNum] & (1 << shift);
                    res = tmp >> shift;

                    outLog("driveOfflineBitmap[" + drNum + "] " +
                            Integer.toHexString(driveOfflineBitmap[drNum]) +
                            " tmp " + tmp + " res = " + res, false);
                    if (res == 0) {
                        status = "online";
                    } else {
                        status = "offline";
                        detach = " Offline";
                    }
                } else {
                    outLog("detach = " + detach, false);
                    status = "offline";
                }

                String cacheLbl;
                if (hydraFlag == true && numTiers == 0) {
                    cacheSize = doCheckCache();
                    if (cacheSize == -1) {
                        cacheLbl = "";
                    } else {
                        cacheLbl = " HasCache";
                    }
                } else {
                    cacheLbl = "";
                }

                // Vendor and product are joined with no space. The labels follow in a fixed order:
                // boot, capture, inaccessible, partition, offline, cache, non-SATA, USB.
                tmpDrives[index] = driveModel + "   " + driveType + "  " + driveSize + " GiB  " + tokens[2] +
                        tokens[3] + bootLbl + captLbl + inaccessibleLbl + partLbl + detach + cacheLbl +
                        nonSataLbl + usbLbl;
                outLog("tmpDr |" + tmpDrives[index] +"|", false);
                // Parallel to tmpDrives at the same index, holding just "<model>
                // online|offline".
                altDrives[index] = driveModel + "   " + status;
                index++;
            }
        }
			
        //Close the input stream
        in.close();
        } catch (Exception e) {
            outLog("Error reading probably EOF", true);
        }

        numCfgFile=  index;
	
        outLog("numCfgFile = " + numCfgFile +
                " cntSystemAvailSsds = " + cntSystemAvailSsds +
                " cntSystemAvailHdds = " + cntSystemAvailHdds +
                " bootDriveIsHdd " + bootDriveIsHdd, false);
        outLog("bootDriveIsSsd " + bootDriveIsSsd +
                " cntBootEfiPartitions " + cntBootEfiPartitions, false);
        outLog( " numSsdPartitions = " + cntSystemSsdPartitions +
                " numHddPartitions = " + cntSystemHddPartitions, false);
        outLog("cntSystemInTier = " + cntSystemInTier + " cntSystemHddInTier = " +
                cntSystemHddInTier + " cntSystemSsdInTier = " + cntSystemSsdInTier, false);
        outLog("tieredDriveIsBootDrive " + tieredDriveIsBootDrive +
                " tieredDriveIsNotBootDrive = " + tieredDriveIsNotBootDrive, false);

        // A drive counts as non-boot here only if it is not a TDD, not boot-labelled, not in tier,
        // and not 4096-byte sectored.
        noTierableDrives = (nonBootDriveHddSsdSeen == false) ? true : false;
        onlyTddInSystem  = (tddSeen & nonBootDriveHddSsdSeen == false) ? true : false;     // TDD exists but no normal/orphan drive left
        onlySsdHddInSystem = (tddSeen == false & nonBootDriveHddSsdSeen) ? true : false;

        // One drive in tier makes the tier SMT, and two or more make it DMT. The same rule applies
        // whether the tiered drive is the boot drive or not.
        bootDriveIsSmt =  (tieredDriveIsBootDrive == true && cntSystemInTier == 1) ? true : false;
        bootDriveIsDmt = (tieredDriveIsBootDrive == true && cntSystemInTier >= 2) ? true : false;
        tieredDriveIsSmt = (tieredDriveIsNotBootDrive == true && cntSystemInTier == 1) ? true : false;
        tieredDriveIsDmt = (tieredDriveIsNotBootDrive == true && cntSystemInTier >= 2) ? true : false;
        // This reflects the last doCheckCache result. That call is only made for a TDD line with a
        // tier count of 0.
        systemHasCache = (cacheSize == -1) ? false : true;
        // Remove is offered for any DMT tier, or for an SMT tier only when a cache exists.
        enableRemoveButton = (bootDriveIsDmt == true || (bootDriveIsSmt == true && systemHasCache == true) || tieredDriveIsDmt == true ||
                (tieredDriveIsSmt == true && systemHasCache)) ? true : false;

        outLog("tiersInSystem = " + tiersInSystem, false);
        outLog( "bootDriveIsSmt = " + bootDriveIsSmt + " bootDriveIsDmt = " + bootDriveIsDmt + " systemHasCache " + systemHasCache, false);
        outLog("tieredDriveIsSmt = " + tieredDriveIsSmt +
                " tieredDriveIsDmt = " + tieredDriveIsDmt, false);
        outLog( "cntSystemUnavail " + cntSystemUnavail + " vdriveCnt " + vdriveCnt + " enableRemoveButton " + enableRemoveButton, false);

        if (inaccessibleSeen == true) {
            outLog("Inaccessible devices discovered.", false);
        }
			
        outLog("tddSeen " +tddSeen +
                " nonBootDriveHddSddSeen " +nonBootDriveHddSsdSeen +
                " tdiskCount " + tdiskCount + " vdiskCount " + vdiskCount, false);
        outLog("partitionSeen " + partitionSeen  + " onlyTddInSystem " + onlyTddInSystem + " noTierableDrives " + noTierableDrives, false);
		
// copy to final string
        String[] mdrives = new String[index];
        // Only the first index entries of tmpDrives are returned. Slots beyond that may still hold
        // text from an earlier parse.
        System.arraycopy(tmpDrives, 0, mdrives, 0, index);
	
        return mdrives;
    }
	
	


    /**
     *  This routine is called to read the OEM.DAT configuration file.
     * it knows:
     * quadanoVendor is in line 1
     * fuzeDriveName is in line 2
     * quadanoProduct is in line 3
     * quadanoEmail email contact for support is in line 4
     * quadanoProductName is in line 5
     * eConfigName is in line 9
     * fuzeDriveNamePlural is in line 17
     * fuzeDriveIndefArticle is in line 18
     * fuzeDriveFuze is in line 20
     * fuzeDriveUnfuze is in line 21
     * fuzeDriveCache is in line 24
     */
    private int getOemDat() {
        FileInputStream in;
        String expr = "";
        // Counting starts at 0, so the first line of oem.dat is never used, and "line 1" is the
        // second line of the file.
        int line = 0;

        String path = EnmService.getInstance().getDefaultPath();
        outLog("getOemDat Default path " + path, false);
        path += "oem.dat";
        outLog("getOemDat OEMDAT path " + path, false);
// read oemdat file
        try {

            in = new FileInputStream(path);
            DataInputStream inData = new DataInputStream(in);
            BufferedReader br = new BufferedReader(new InputStreamReader(inData));
            while ((expr = br.readLine()) != null) {
                outLog("OEM.dat line " + line + " contains |" + expr + "|", false);
                if (1 == line) {
                    quadanoVendor = expr;
                    quadanoVendorLen = quadanoVendor.length();
                    outLog("line 1 quadanoVendor |" + quadanoVendor +
                            "| length = " + quadanoVendorLen, false);
                } else if (2 == line) {
                    fuzeDriveName = expr;
                    // The plural defaults to the name plus "s". Line 17, if present, replaces it
                    // because it is read later.
                    fuzeDriveNamePlural = expr + "s";
                } else if (3 == line) {
                    quadanoProduct = expr;
                    // This length drives the product-field cut in parseConfigFile, so it must
                    // change together with the name.
                    quadanoProductNameLen = quadanoProduct.length();
                    outLog("line 2 quadanoProduct |" + quadanoProduct + "| length = " + quadanoProductNameLen, false);
                } else if (4 == line) {
                    quadanoEmail = expr;
                } else if (5 == line) {
                    quadanoProductName = expr;
                } else if (9 == line) {
                    eConfigName = expr;
                } else if (17 == line) {
                    fuzeDriveNamePlural = expr;
                } else if (18 == line) {
                    fuzeDriveIndefArticle = expr;
                } else if (20 == line) {
                    fuzeDriveFuze = expr;
                } else if (21 == line) {
                    fuzeDriveUnfuze = expr;
                } else if (24 == line) {
                    fuzeDriveCache = expr;
                }

                line++;
            }
            inData.close();
        } catch (Exception e) {
            outLog("getOemDat oem.dat does not exist", false);
            // -1 means the file is missing or a read failed. Fields already set from earlier lines
            // keep their new values, and the rest keep their defaults.
            return -1;
        }
        return 0;
    }


    /*
     * Method name checkVendorDrivesIncluded
     * @return true if there is no vendor restriction or a drive of the licensed vendor (Toshiba) is present
    */
    private boolean checkVendorDrivesIncluded() {

        int index;
        String regEx;
        boolean vendorDriveFound = false;

        regEx = "[ :]+";

// check to see if we have the correct vendor drives
        if ( licVendor == 2) {    // Toshiba
            // driveList is only checked for null. The scan itself walks tmpDrives up to
            // numCfgFile, so it depends on parseConfigFile having run first.
            if (driveList == null) {
                outLog("checkVendorDrivesIncluded drivelist is null", false);
                return false;
            }
            for (index = 0; index < numCfgFile; index++) {
                tmpDrives[index].split(regEx);
                outLog("checkVendorDrivesIncluded tmp " +  tmpDrives[index], false);
                            // This returns on the first entry that matches.
                            if (containsString(index, "TOSHIBA")) {
                                vendorDriveFound = true;
                            }
                            if (vendorDriveFound ==  true)  {
                                return true;
                            }
            }
            outLog("checkVendorDrivesIncluded no vendor = " + licVendor + " drives found", false);
            return false;
        }	
        else {
            outLog("checkVendorDrivesIncluded no vendor restrictions", false);
            return true;
        }
    }

    /**
     * 
     * Runs ecmd --list.
     */
    private void doList() {
        Runtime rt = null;

        try {
            rt = Runtime.getRuntime();

            String listCmd =  "ecmd --list";
            Process proc = rt.exec(listCmd);
            // waitFor blocks the calling thread until ecmd exits. The exit value is only logged.
            proc.waitFor();

            int exitVal = proc.exitValue();
            outLog("ecmd.exe --list ran with exitVal = " + exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd.exe --list failed execution", true);
        }
    }
	

    /**
     * 
     * Invoke Quadano tools to perform license ops.
     */
    private int doLicenseOp(String pattern) {
        Runtime rt = null;
        boolean oldLicense = false;     // old licensing software found, ask the user
        int exitVal = 0;
        outLog("doLicenseOp start pattern = " + pattern, false);
        if (pattern != null) {
            try {
                rt = Runtime.getRuntime();
                String cmd =  "ecmd64 --license --null --suppress" ;
                outLog(cmd, false);
                Process proc = rt.exec(cmd);
                proc.waitFor();

                exitVal = proc.exitValue();

                // An exit value of 0 or less from the probe is treated as old licensing software,
                // and the license version is set to 254. If the probe cannot be run, oldLicense
                // stays false and the update goes ahead without asking.
                oldLicense = (exitVal <= 0) ? true : false;
                if (oldLicense == true) {
                    licEnLicVersion = 254;
                }
                outLog("ecmd64 --license --null ran with exitVal = " + exitVal, false);
                proc.destroy();
            } catch (Exception e) {
                outLog("ecmd64 --license --null failed execution", true);
            }

            if (oldLicense == true) {
                int n = JOptionPane.showConfirmDialog(
                    null, "Old version of Quadano licensing software found." +
                    "\nYou may need a new one from " + quadanoEmail + "\n" +
                    "Would you like continue with the license update?",
                    "License Status", JOptionPane.YES_NO_OPTION);
                // YES_OPTION is 0, so No or closing the dialog aborts with -1.
                if (n != 0) {
                    outLog("User chose to abort update license", false);
                    return -1;
                }
                outLog("User chose to update license", false);
            }
        }
        if (pattern != null) {
            int keyLen = pattern.length();
            outLog("pattern.length = " + keyLen, false);
            // The keywords return, reset and refresh match in any case and skip the key-format
            // check.
            if (pattern.toLowerCase().equals("return") || pattern.toLowerCase().equals("reset") || pattern.toLowerCase().equals("refresh")) {
                outLog("activation code valid for " +  pattern, false);
            } else if (keyLen != 19)	{
                outLog("activation code length not 19 must be form 1234-5678-ABCD-EF22", false);
                return -2;
            } else if (!pattern.substring(4,5).equals("-") ||
                       !pattern.substring(9,10).equals("-") ||
                       !pattern.substring(14,15).equals("-")) {
                outLog("activation code not in form 1234-5678-ABCD-EF22", false);
                return -2;
            }
        }
        try {
            rt = Runtime.getRuntime();
            String cmd;
            String[] cmdArray;
            // A null pattern skips the probe and validation, and just runs the plain license
            // command.
            if (pattern == null) {
                cmd =  "ecmd --license --suppress";
                cmdArray = new String[] {"ecmd", "--license", "--suppress"};
            } else {
                cmd =  "ecmd --license " + pattern +" --suppress";
                // the key is passed as one argument
                cmdArray = new String[] {"ecmd", "--license", pattern, "--suppress"};
            }
            outLog(cmd, false);

            // The array form of exec does no whitespace splitting, so the key reaches ecmd as one
            // argument. The cmd string is only for the log.
            Process proc = rt.exec(cmdArray);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd --license: ran with exitVal = " + exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd --license: failed execution", true);
            exitVal = -1;
        }
        // Returns -1 if the user aborts or the process cannot be started, and -2 for a malformed
        // key. Otherwise it returns ecmd's own exit value.
        return exitVal;
    }

    /**
     * Loads the license limits into the lic* fields. It returns 0 for a valid license. It also
     * returns 0 when sendLicenseConfig throws while licEnLicVersion is 254; doLicenseOp(null) then
     * runs and no field here changes. Any other failure returns -1 after zeroing the limits.
     * licProductId, licDeviceName, licCacheGb, licDescription and errorColor keep their values.
     * firstTime only affects logging.
     */
    private int doGetLicenseValues(boolean firstTime) {
        outLog("start doGetLicenseValues firstTime = " + firstTime, false);

        // Get all size and values that the license file allows
        licCacheGb = doGetCacheSizeAllowed();
        LicenseConfig license;
        try {
            outLog("before doGetLicenseValues", false);
            license = EnmService.getInstance().sendLicenseConfig();
            outLog("after doGetLicenseValues", false);
        } catch (OperationException e) {
            outLog("exception result " + e.getOperationResult(), false);
            outLog("exception doGetLicenseValues", false);
            if (licEnLicVersion == 254) {
                outLog("exception doGetLicenseValues call doLicenseOp", false);
                doLicenseOp(null);
                outLog("exception doGetLicenseValues after call doLicenseOp", false);
                return 0;
            }
            outLog("exception doGetLicenseValues before firstTime", false);
            if (firstTime) {
                outLog("Invalid or expired license file", false);
            }
            outLog("exception doGetLicenseValues after firstTime", false);
            //Clean up the licensing info
            licVendor = 0;
            licApplication = 0;
            licEnLicScope = 0;
            licProductLvl = 0;
            licDuration = 0;
            licMaintDuration = 0;

            licMaxTdisks = 0;
            licMaxPdisks = 0;
            licTotCapacity = 0L;
            licMaxSsdCapacity = 0L;
            outLog("exception doGetLicenseValues  before return",false);
            return -1;
        }

        // Process results for valid license
        outLog("doGetLicenseValues sendLicenseConfig sees valid license", false);
        licVendor = license.getVendor();
        outLog("licVendor = " + licVendor, false);
        licApplication = license.getApplication();
        licEnLicScope = license.getEnlicscope();
        licProductLvl = license.getProductLvl();
        licProductId = license.getProductid();
        licDuration = license.getDuration();
        licMaintDuration = license.getMaintDuration();
        licDeviceName = license.getDeviceName();
        licMaxTdisks = license.getMaxtdisks();
        licMaxPdisks = license.getMaxpdisks();
        licTotCapacity = license.getMaxCapacity();
        licMaxSsdCapacity = license.getMaxTierCapacity();
        outLog("licApplication 1 Enterprise 2 Client | licEnLicScope 1 trial 2 Perpetual", false);
        outLog("licApplication " + licApplication + " licEnLicScope " + licEnLicScope + " licDuration " + licDuration + " licProductId " + licProductId, false);
        outLog("licMaintDuration " + licMaintDuration + " licDeviceName " + licDeviceName, false);
        outLog("licMaxTdisks = " + licMaxTdisks + " licMaxPdisks = " + licMaxPdisks, false);
        outLog("licMaxSsdCapacity = " + licMaxSsdCapacity + " licTotCapacity = " + licTotCapacity, false);

        // vendors 3 and 6 get the "version" wording and the alternate error colour
        if (licVendor == 3 || licVendor == 6)
        {
            licDescription = "version";
            errorColor = ERROR_COLOR_AMD;
        }
        return 0;
    }

    /**
     * Turns a page size in bytes into a short label, "64K" by default.
     */
    private String pagesizeToK(int pagesize) {
        String result = "64K";
        switch (pagesize) {
            case 131072:
                result = "128K";
                break;
            case 262144:
                result = "256K";
                break;
            case 524288:
                result = "512K";
                break;
            case 1048576:
                result = "1M";
                break;
            case 2097152:
                result = "2M";
                break;
            case 4194304:
                result = "4M";
                break;
            default:
                result = "64K";

                if ((pagesize % 65536) == 0) {
                    // Any multiple of 64 KiB not listed above is printed in K: 196,608 gives 3 *
                    // 64 = "192K", and 0 gives "0K". Sizes of 1 MiB and up are listed because this
                    // formula would print "1024K" for 1,048,576.
                    int multiplier = (pagesize / 65536) * 64;
                    result = multiplier + "K";
                } else {
                    // A size that is not a multiple of 65,536 keeps the "64K" set above.
                    outLog("pagesizeToK return 4M pageSize % 65536) != 0 = " + pagesize, false);
                }
        }

        outLog("pagesizeToK return pageSizeStr = " + result, false);
        return result;
    }

    /**
     * Sets the promote rate: mode 10 is normal, 1 is aggressive and 11 is slow. With bComplete the
     * target is t=completionFileResult, otherwise tddDrive. It returns true only when ecmd exits
     * with 0, and false on any exception.
     */
    private boolean doPromoteRate(int mode, boolean bComplete) {
        // returns true if it was successful
        // returns false if it was unsuccessful.
        String promoteRateStr = "";
        int exitVal;
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            // 10 = normal, 1 = aggressive, 11 = slow
            if (mode == NORMAL) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote normal t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote normal " + tddDrive;
                }
            } else if (mode == AGGRESSIVE) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote aggressive t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote aggressive " + tddDrive;
                }
            } else if (mode == SLOW) {
                if (bComplete) {
                    promoteRateStr = "ecmd --promote slow t=" + completionFileResult;
                } else {
                    promoteRateStr = "ecmd --promote slow " + tddDrive;
                }
            } else {
                outLog("doPromoteRate rate = " + mode + " unknown value", false);
            }

            promoteRateStr = promoteRateStr + " --suppress";
            outLog(promoteRateStr, false);

            // Runtime.exec(String) splits the command on whitespace, so a drive name with spaces
            // becomes several arguments.
            proc = rt.exec(promoteRateStr);

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("ecmd.exe --promoterate ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                return false;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --promoterate failed execution", true);
            return false;
        }

        return true;
    }    

    /**
     * Turns promotion on (mode 1) or off (mode 0) for the completion target or for tddDrive. It
     * returns true only on exit code 0.
     */
    private boolean doPromote(int mode, boolean bComplete) {
        // returns true if it was successful
        // returns false if it was unsuccessful.
        String promoteStr = "";
        int exitVal;
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            // ecmd --promote off t=2
            if (mode == GLOBALON || mode == GLOBALOFF) {
                if (mode == GLOBALON) {
                    if (bComplete) {
                        promoteStr = "ecmd --promote on t=" + completionFileResult;
                    } else {
                        // The double space is harmless because exec treats a run of whitespace as
                        // one separator.
                        promoteStr = "ecmd --promote on  " + tddDrive;
                    }
                } else {
                    if (bComplete) {
                        promoteStr = "ecmd --promote off t=" + completionFileResult;
                    } else {
                        promoteStr = "ecmd --promote off " + tddDrive;
                    }

                }

                promoteStr = promoteStr + " --suppress";
                outLog(promoteStr, false);

                proc = rt.exec(promoteStr);
            }

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("ecmd.exe --promote ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                return false;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --promote failed execution", true);
            return false;
        }

        return true;
    }

    // tier modes: 32 = en_tier, 48 = copy_tier, 15 = single
    private int doConvertTierModePrep(int saveTierMode, int tierMode, String vdriveName) {
        // Confirms a tier mode change with the user. It returns 1 to go ahead and 0 when the user
        // declines or doCheckPerformance returns 0. An unsupported pair of modes returns -1. The
        // parameters hide the fields of the same names; only the 15→32 and 15→48 paths copy
        // vdriveName into the field.
        outLog("Start doConvertTierModePrep for " + vdriveName, false);

        // The time estimate is asked first. Declining it returns before the carve-out and
        // conversion dialogs in the block below.
        if (saveTierMode == EN_TIERED && tierMode == EN_SINGLE) {

            int hoursMin = 0;
            int hoursMax = 0;
            String convertUnit = "";
            int convertMB = doGetConvertMBToDo(vdriveName);
            // Shifting right by 10 is floor division by 1024, so 1,023 MB gives 0 GB and takes the
            // first "minutes" branch.
            int convertCapacityGB = convertMB >> 10;
            if (convertCapacityGB == 0) {
                // less than a GB minutes
                hoursMin = 1;
                hoursMax = 2;
                convertUnit = "minutes";
                gSleepInterval = 20000;
                gKillerTime = 300000;
            } else if (convertCapacityGB == 1) {
                hoursMin = 1;
                hoursMax = 3;
                convertUnit = "minutes";
                gSleepInterval = 30000;
                gKillerTime = 360000;
            } else if (convertCapacityGB < 60) {
                // convert capacity to minutes
                hoursMin = convertCapacityGB /2;
                hoursMax = convertCapacityGB * 2;
                convertUnit = "minutes";
                gSleepInterval = 60000;
                // For example, 30 GB gives 15–60 minutes and gKillerTime = 60 * 2 * 60,000 =
                // 7,200,000 ms, twice the upper estimate.
                gKillerTime = (hoursMax * 2 * (60 * 1000));
            } else {
                // convert capacity to hours
                hoursMin = (convertCapacityGB/60);
                hoursMax = hoursMin * 2;
                convertUnit = "hours";
                gSleepInterval = 120000;
                // For example, 150 GB gives 2–4 hours and 4 * 2 * 3,600,000 = 28,800,000 ms. The
                // product fits in an int only while hoursMax is 298 or less, i.e. below 9,000 GB.
                // From 9,000 GB up it wraps around.
                gKillerTime = hoursMax * 2 * 60 * 60 * 1000; // killer time in ms
            }

            outLog("timeRemainingLow = " + hoursMin + " timeRemainingHigh = " + hoursMax + " timeUnit = " + convertUnit, false);
            outLog("gSleepInterval = " + gSleepInterval + " gKillerTime = " + gKillerTime, false);

            // The cancel delay quoted is gSleepInterval / 1000 seconds: 20, 30, 60 or 120.
            String messageStr = "To convert " + vdriveName + " to single, " + convertMB
                    + " MB will need to be migrated to the slow tier drive.\n"
                    + "For this amount of data, the migration will take " + hoursMin
                    + " - " + hoursMax + " " + convertUnit + ".\n"
                    + "Note if you press cancel during the convert to single,\n"
                    + " it can take up to " + (gSleepInterval / 1000) + " seconds for the cancel to respond.\n"
                                                                                                                 +
                    "Convert to single?"
                            ;

            outLog(messageStr, false);

            // YES_OPTION and OK_OPTION are both 0, so comparing a YES_NO result with OK_OPTION
            // goes ahead only on Yes. No, or closing the dialog, returns 0.
            if (JOptionPane.showConfirmDialog(mainWindow,
                                               messageStr,
                                               "Convert To Single?",
                                               JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                outLog("User chose to NOT to convert to single" + vdriveName, false);
                return 0;
            }
            outLog("User chose to convert to single " + vdriveName, false);

        }

        if (saveTierMode == EN_TIERED && tierMode == EN_SINGLE) {

            if (doGetCarveOut(-1, vdriveName)) {
                String messageStr;
                // Shifting right by 30 turns bytes into GiB: 137,438,953,472 >> 30 = 128. After a
                // failed license read this shows 0. A drive of -1 gets the wording without a drive
                // number.
                int drive = doGetCarveOutDrive();
                if (drive == -1) {
                    messageStr =
                            "Because this " + licDescription + " only allows " + (licMaxSsdCapacity >> 30)
                             + " GiB fast tier \ncapacity and the " +
                            "fast tier drive, was larger, a vDrive was created\n" +
                            "with the remainder. However, this modification will delete\n" +
                            "this drive. Are you sure you want to modify " + vdriveName + "\n and at the same time delete this extra drive ?\n";
                }
                else {
                    messageStr =
                            "Because this " + licDescription + " only allows " + (licMaxSsdCapacity >> 30)
                             + " GiB fast tier \n" +
                            "capacity and the fast tier drive " +
                            " was larger, Drive" + drive + " was created\n" +
                            "with the remainder. However, this modification will delete\n" +
                            "Drive" + drive + ". Are you sure you want to modify " + vdriveName + "\n" +
                            " and at the same time delete Drive" + drive + " ?\n";
                }
                
                outLog(messageStr, false);
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   messageStr,
                                                   "Convert and Remove vDrive?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT remove carved out drive", false);
                    return 0;
                }
                outLog("User chose to remove carved out drive", false);

            }
            // Going from EN_TIER (en_tier) to single disk
            if (twoStepToSingle) {
                outLog("twoStepToSingle no dialog full to single", false);
            } else {
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   "This will convert your tiered volume to single disk mode by\n" +
                                                           "removing the fast tier device.\n\n" +
                                                           "All user data will be first migrated off the\n" +
                                                           "fast tier device and may take some time.\n" +
                                                           "Convert tier to Single Disk Mode?\n",
                                                   "Convert to Single Disk Mode?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT convert tier en_tier mode", false);
                    return 0;
                }
                outLog("User chose to convert tier en_tier mode", false);
            }
        } else if (saveTierMode == EN_COPY_TIER && tierMode == EN_SINGLE) {

            // Going from copy_tier to single disk
            if (twoStepToSingle) {
                outLog("twoStepToSingle no dialog copy_tier to single", false);
            } else {
                if (JOptionPane.showConfirmDialog(mainWindow,
                                                   "This will convert your copy_tier volume to single disk mode by\n" +
                                                           "removing the fast tier device.\n\n" +
                                                           "Convert tier to Single Disk Mode?\n",
                                                   "Convert to Single Disk Mode?",
                                                   JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                    outLog("User chose to NOT convert tier copy_tier mode", false);
                    return 0;
                }
                outLog("User chose to convert tier copy_tier mode", false);
            }
        } else if (saveTierMode == EN_SINGLE && tierMode == EN_TIERED) {

            int result;
            // If ssdDrive is empty the slow drive is checked; else, if hddDrive is empty, the fast
            // one is. With both set, result is forced to 1 and the check is skipped. With both
            // empty the first branch runs with an empty hddDrive.
            if ("".equals(ssdDrive)) {
                result = doCheckPerformance(hddDrive, convertTierName, false);
            } else if ("".equals(hddDrive)) {
                result = doCheckPerformance(ssdDrive, convertTierName, false);
            } else {
                outLog("##### doConvertTierModePrep both ssdDrive and hddDrive not set", false);
                result = 1;
            }
            // Only 0 blocks the conversion; any other result goes on.
            if (result == 0) {
                String messageStr = "Expanding a Single Media Tier is not supported.\n"
                                     + "Please migrate boot drive to slow media and Accelerate with fast media.";

                outLog(messageStr, false);
                JOptionPane.showMessageDialog(mainWindow, messageStr);
                return 0;
            }

            // Going from single disk to EN_TIER (en_tier)
            if (licApplication == 2) {
                if (convertTierName.equals(bootQuickDrive)) {
                    // initMode 2 or below is a full_tier value in doConvertInitMode, so the boot
                    // drive grows and needs a reboot.
                    if (initMode <= 2) {
                        // boot drive needs message
                        // go ahead and warn about size change and reboot to change boot drive
                        userWarned = true;
                        outLog("warn about size change to boot drive, " + vdriveName + " single to full reboot required", false);
                        getDriveSize(drive0Name);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will increase the size of your bootable tier, " + convertTierName + " .\n"
                                                            + "This requires the system to be rebooted.\n",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);
                            return 0;
                        }
                        outLog("User chose to reboot the system single to full.", false);
                        JOptionPane.showMessageDialog(mainWindow, "System will now convert which will take a while and REBOOT...");
                    }
                    else if (twoStepToFull) {
                        outLog("No confirm dialog when drive going single to FULL", false); 
                    } else {
                        // boot drive going from single to RESERVE
                        outLog("dialog to confirm when drive going single to RESERVE", false);
                        if (JOptionPane.showConfirmDialog(mainWindow,
                                                           "This will convert your Single Mode " + fuzeDriveName + " to Reserve Tiered \n" +
                                                                   "Mode by adding a fast tier device.\n\n" +
                                                                   "In Reserve Tiered Mode, the fast media portion of the tiered volume\n" +
                                                                   "capacity will not be added to the overall size.\n" +
                                                                   "This allows the fast tier to be easily removed at a later time.\n" +
                                                                   "Convert " + fuzeDriveName + " to tiered mode?",
                                                           "Convert to Tiered Mode?",
                                                           JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT convert tier from single to tiered", false);
                            return 0;
                        }
                        outLog("User chose to convert tier from single to tiered", false);
                    }
                } else {
                    // no dialog needed
                    outLog("No Dialog needed when going single to full_tier for non_boot", false); 
                }

            } else {
                if (twoStepToFull) {
                    outLog("No dialog to confirm when drive going single to RESERVE", false);
                } else {
                    //Dialog to confirm or warn needed
                    outLog("Dialog to confirm single to reserve", false);
                    if (JOptionPane.showConfirmDialog(mainWindow,
                                                       "This will convert your Single Mode " + fuzeDriveName + " to Reserve Tiered \n" +
                                                               "Mode by adding a fast tier device.\n\n" +
                                                               "In Reserve Tiered Mode, the fast media portion of the tiered volume\n" +
                                                               "capacity will not be added to the overall size.\n" +
                                                               "This allows the fast tier to be easily removed at a later time.\n" +
                                                               "Convert " + fuzeDriveName + " to tiered mode?",
                                                       "Convert to Tiered Mode?",
                                                       JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT convert tier from single to tiered", false);
                        return 0;
                    }
                    outLog("User chose to convert tier from single to tiered", false);
                }
            }

            // remember the name of the tdisk
            this.vdriveName = vdriveName;
            outLog("Before tiered drive create vdriveName = " + this.vdriveName, false);

        } else if (saveTierMode == EN_SINGLE && tierMode == EN_COPY_TIER) {

            if ("".equals(ssdDrive)) {
                String slowDrive = hddDrive;
            } else if ("".equals(hddDrive)) {
                String fastDrive = ssdDrive;
            } else {
                outLog("##### doConvertTierModePrep both ssdDrive and hddDrive not set", false);
            }

            // Going from single disk to copy_tier
            // remember the name of the tdisk
            this.vdriveName = vdriveName;
            outLog("Before copy_tier drive create vdriveName = " + this.vdriveName, false);

        } else {
            // Any other pair, including a mode to itself, is refused.
            String messageStr =
                    "doConvertTierModePrep Going from mode " + saveTierMode + " to mode " + tierMode + " is not supported";

            outLog(messageStr, false);
            JOptionPane.showMessageDialog(mainWindow, messageStr);

            return -1;
        }

        // user said to do operation, possibly reboot operation if boot
        return 1;
    }

    /**
     * Runs ecmd --convert on inDriveName. initMode 0, 1, 2 and 5 give full_tier, 6 and 7 give
     * reserve, and 8 and 9 give reserve_adv. Any other value returns -1 without running ecmd. It
     * returns 0 if the user declines and the exit code if ecmd fails. Success returns 1. Any
     * exception, including a null inDriveName, returns -1.
     */
    private int doConvertInitMode(int initMode, String inDriveName) {
        outLog("Start doConvertInitMode initMode " + initMode + " drive " + inDriveName, false);
        int exitVal;
        String initModeStr = "";
        try {

            Runtime rt = Runtime.getRuntime();
            Process proc = null;
            if (initMode == FAST_FIRST || initMode == FAST_LAST || initMode == FAST_SPLIT || initMode == TRANS_TIER) {
                initModeStr = " full_tier";
            } else if (initMode == RESERVE_LAST || initMode == RESERVE_FIRST) {
                initModeStr = " reserve";
            } else if (initMode == RESERVE_ADV_LAST || initMode == RESERVE_ADV_FIRST) {
                initModeStr = " reserve_adv";
            } else {
                outLog("doConvertInitMode initMode = " + initMode + " unknown", false);
                return -1;
            }

            // The boot drive gets no mode dialog here and always gets the reboot handling below.
            // Nothing in these methods clears transformingBoot.
            if (inDriveName.equals(bootQuickDrive)) {
                outLog("doConvertInitMode transform boot drive, don't tell user", false);
                transformingBoot = true;
                // twoStepToSingle replaces the mode string for the boot drive, whatever initMode
                // is.
                if (twoStepToSingle) {
                    initModeStr = " full_single";
                }
            } else {
                int ok = 0;
                // reserve modes
                if (initMode == RESERVE_LAST || initMode == RESERVE_FIRST || initMode == RESERVE_ADV_LAST || initMode == RESERVE_ADV_FIRST) {
                    if (twoStepToSingle) {
                        initModeStr = " full_single";
                        outLog("doConvertInitMode No dialog convert tier to single mode initModeStr " + initModeStr, false); 
                        // 0 equals OK_OPTION, so this value means go ahead.
                        ok = 0;
                    } else {
                        outLog("doConvertInitMode convert tier to reserve", false);
                        ok = JOptionPane.showConfirmDialog(mainWindow,
                                                            "This will convert your tiered volume to Reserve Mode.\n\n" +
                                                                    "In Reserve Mode, the fast media portion of the tiered\n" +
                                                                    "volume is still used for read and write acceleration but its\n"
                                                                    + "capacity is no longer added to the overall tiered disk size.\n"
                                                                    + "This allows the fast tier device to be removed later \n"
                                                                    + "without having to migrate data off the volume.\n" +
                                                                    "Convert " + fuzeDriveName + " to Reserve?\n",
                                                            "Change to Reserve Mode",
                                                            JOptionPane.YES_NO_OPTION);

                    }
                } else {
                    // convert to full
                    if (twoStepToFull) {
                        ok = 0;
                        outLog("doConvertInitMode No dialog convert tier to full tier mode", false);
                    } else {
                        outLog("doConvertInitMode convert tier to full tier mode", false);
                        ok = JOptionPane.showConfirmDialog(mainWindow,
                                                            "This will convert your tiered volume to Full Tiered Mode.\n\n" +
                                                                    "In Full Tiered Mode, the fast media portion of the tiered\n" +
                                                                    "volume is added to the overall tiered disk size and\n" +
                                                                    "your volume will increase in size.\n" +
                                                                    "The fast media may no longer be removed without\n" +
                                                                    "converting back to Reserved Mode.\n" +
                                                                    "Convert " + fuzeDriveName + " to Full_Tier?\n",
                                                            "Change to Full Tiered Mode",
                                                            JOptionPane.YES_NO_OPTION);
                    }
                }
                // ok is checked only when both twoStep flags are false. With either flag set, the
                // conversion goes ahead whatever a dialog above returned.
                if (twoStepToFull || twoStepToSingle) {
                    outLog("doConvertInitMode No dialog convert for converting taking seconds", false);
                } else {
                    // full or reserve
                    if (ok != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT convert tier initmode", false);
                        return 0;
                    }
                    outLog("User chose to convert tier initmode " + "will take 30 seconds to a minute", false);
                    JOptionPane.showMessageDialog(mainWindow, "Converting tier, this will take 30 seconds to a minute");
                }

            }

            // boot drive: reboot confirmation required
            if (inDriveName.equals(bootQuickDrive)) {
                // These are the fields saveTierMode and tierMode, as this method has no such
                // parameters. Both enableRemoveButton branches show the same dialog and differ
                // only in what they log.
                if (saveTierMode == EN_TIERED && tierMode == EN_SINGLE) {
                    if (enableRemoveButton) {
                        outLog("doConvertInitMode warn about reboot to change size of boot drive, "
                                       + inDriveName + " then remove button needed", false);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                            + "This requires the system to be rebooted.\n"
                                                            + "Reboot the system?",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);
                            return 0;
                        }

                        outLog("User chose to reboot the system to single.", false);
                        JOptionPane.showMessageDialog(mainWindow,
                                                       "System will now convert which will take a few seconds and REBOOT...");
                    }
                    else {
                        outLog("doConvertInitMode warn about reboot to change size of boot drive, "
                                  + inDriveName + " then change settings modify needed", false);
                        if (JOptionPane
                                .showConfirmDialog(mainWindow,
                                                    "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                            + "This requires the system to be rebooted.\n"
                                                            + "Reboot the system?",
                                                    "Reboot the system?\n",
                                                    JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                            outLog("User chose to NOT reboot the system.", false);

                            return 0;
                        }

                        outLog("User chose to reboot the system to single.", false);
                        JOptionPane.showMessageDialog(mainWindow,
                                                       "System will now convert which will take a few seconds and REBOOT...");
                    }
                } else if (userWarned) {
                    outLog("doConvertInitMode user already warned about reboot to change size of boot drive, "
                                   + inDriveName, false);
                } else {
                    outLog("User chose to reboot the system initMode = " + initMode, false);
                    outLog("doConvertInitMode warn about reboot to change size of boot drive, " + inDriveName, false);
                    if (JOptionPane
                            .showConfirmDialog(mainWindow,
                                                "This convert will change the size of your bootable tier, " + inDriveName + " .\n"
                                                        + "This requires the system to be rebooted.\n",
                                                "Reboot the system?\n",
                                                JOptionPane.YES_NO_OPTION) != JOptionPane.OK_OPTION) {
                        outLog("User chose to NOT reboot the system.", false);

                        return 0;
                    }

                    outLog("User chose to reboot the system single -> full.", false);
                    JOptionPane.showMessageDialog(mainWindow,
                                                   "System will now convert which will take a few seconds and REBOOT...");
                }
                // Buttons are disabled only for the boot drive. This happens after the reboot was
                // accepted or already warned about, and before ecmd runs.
                disableButtons(true);
            }

            // initModeStr carries its own leading space, so initMode 6 gives "ecmd --convert
            // <name> reserve --suppress".
            String convertStr = "ecmd --convert " + inDriveName + initModeStr;
            convertStr = convertStr + " --suppress";
            outLog(convertStr, false);
            proc = rt.exec(convertStr);

            //wait for finish
            proc.waitFor();

            //Store the rc
            exitVal = proc.exitValue();
            outLog("doConvertInitMode ecmd.exe --convert ran with exitVal = " + exitVal, false);
            proc.destroy();
            //did we work
            if (exitVal != 0) {
                // A non-zero exit code is returned unchanged instead of 1.
                return exitVal;
            }
        } catch (Exception e) {
            outLog("ecmd.exe --convert intMode = " + initMode + " failed execution", true);
            return -1;
        }

        return 1;
    }

    /**
     * Policies 0, 1 and 2 map to rdio, rwio and rdblocks. Any other value, negative ones included,
     * maps to rwblocks. rawDevice targets the tier number instead of tddDrive.
     */
    private boolean doPolicy(int policy, boolean rawDevice) {
        try {
        	// generate the cmd with the drive letter (e.g. M:), if not composed drive
    		Runtime rt = Runtime.getRuntime();
    		String policyCmd = "";
    		if (policy == RDIO) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rdio t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rdio " + tddDrive; }
    		} else if (policy == RWIO) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rwio t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rwio " + tddDrive; }
    		} else if (policy == RDBLOCK) {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rdblocks t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rdblocks " + tddDrive; }
    		} else {
    			if (rawDevice) {
            		policyCmd = "ecmd --policy rwblocks t=" + completionFileResult; }
    			else {
            		policyCmd = "ecmd --policy rwblocks " + tddDrive; }
    		}
    		policyCmd += " --suppress";
    		outLog(policyCmd, false);

	        // Runtime.exec(String) splits the command on whitespace, so a drive or size argument
	        // containing a space becomes separate arguments.
	        Process proc = rt.exec(policyCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --policy ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		// An exception during exec or wait also yields false, so the caller cannot tell a
    		// failed launch from a nonzero exit.
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --policy failed execution", true);
            return false;
        }
    }

    /**
     * Return codes: -2 means the size string asks for no action, -1 means an exception or the
     * refused delete below, and any other value is ecmd's exit code.
     */
    private int doCacheCreateDel(boolean tDel, boolean show, String size, String format) {
    	// "No Cache" and "No" are sentinel size strings that skip the cache operation entirely.
    	if (size.equals("No Cache")) {
    		outLog("doCacheCreateDel cache size " + size + " means cache not to be created", false);
    		return -2; 
    	}

    	if (size.equals("No")) {
    		outLog("doCacheCreateDel cache size " + size + " means cache not to be deleted", false);
    		return -2; 
    	}

    	outLog("doCacheCreateDel cmdCreate " + tDel + " cacheExists " + show + " cacheSize " + size, false);
    	// A cache is present, so only a delete is attempted. Buttons are disabled here and this
    	// method never re-enables them.
    	if (show) { 
    		disableButtons(true);
        	JOptionPane.showMessageDialog(mainWindow, "Cache delete can take 30 seconds to a minute");
    		// cache already exists, so delete it
            try {
        		Runtime rt = Runtime.getRuntime();
        		String cacheCmd;
        		// With tDel set and a cache present, no command runs and -1 is returned.
        		if (tDel) {
                	cacheCmd = "ecmd --delete cache t=" + completionFileResult + " --suppress";
                	outLog("#### Should not get here creating a tier where cache already exists", false);
                	return -1; 
        		} else {
                	cacheCmd = "ecmd --delete cache " + tddDrive + " --suppress";
                	outLog(cacheCmd, false);
                	Process proc = rt.exec(cacheCmd);
            		proc.waitFor();
            		int exitVal = proc.exitValue();
            		outLog("ecmd.exe --delete cache ran with exitVal = " + exitVal, false);
            		proc.destroy();
            		return exitVal;
        		}
            } 
            catch (Exception ce) {
            	outLog("ecmd.exe --delete cache failed execution", true);
            	return -1; 
            }
    	} else {
			// if cache doesn't already exist, generate cache cmd
			if (size.equals("2G") || size.equals("4G") || size.equals("8G") ) {
				try {
		    		Runtime rt = Runtime.getRuntime();
		    		String cacheCmd;
		    		if (tDel) {
	                	// The tier form adds a cache mode and --force that the drive form does not
	                	// pass.
	                	cacheCmd = "ecmd --create cache t=" + completionFileResult + " " + size + " readloadwritethrough --force --suppress";
		    		} else {
	                	cacheCmd = "ecmd --create cache " + tddDrive + " " + size + " --suppress";
	    			}
	                
	                outLog(cacheCmd, false);
	
			        Process proc = rt.exec(cacheCmd);
		    		proc.waitFor();
		    		int exitVal = proc.exitValue();
		    		outLog("ecmd.exe --create cache ran with exitVal = " + exitVal, false);
		    		proc.destroy();
		    		return exitVal;  	
		        } 
		        catch (Exception ce) {
		    		outLog("ecmd.exe --create cache failed execution", true);
		        	return -1; 
		        }
			} else {
	    		outLog("doCacheCreateDel cache size " + size + " means cache not to be created", false);
	    		return -2; 
			}
    	}
    }
    
    private int doPageSize(String pSize) {
        try {
    		Runtime rt = Runtime.getRuntime();
    		
    		String pageSizeCmd;
    		// A null size queries the page size without setting one.
    		if (pSize == null) {
        		pageSizeCmd = "ecmd --pagesize --suppress";
    		}
            else { 
            	pageSizeCmd = "ecmd --pagesize " + pSize + " --suppress";
            }
    		
    		outLog(pageSizeCmd, false);

	        Process proc = rt.exec(pageSizeCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --pagesize ran with exitVal = " + exitVal, false);
    		// pageSizeOk is set for every exit code except -1. An exception leaves it unchanged
    		// and returns -1.
    		if (exitVal != -1) {
    			pageSizeOk = true;
    		}
    		proc.destroy();
    		return exitVal;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --pagesize failed execution", true);
            return -1; 
        }
    	
	}
	
    private int doDriveType(String drv, String kind) {
        try {
    		Runtime rt = Runtime.getRuntime();
    		
    		String driveTypeCmd;
    		// An empty drv or kind drops that argument. Both empty gives a bare --drivetype query.
    		if ("".equals(drv)) {
    			if ("".equals(kind)) {
    				driveTypeCmd = "ecmd --drivetype --suppress";
    			} else {
    				driveTypeCmd = "ecmd --drivetype " + kind + " --suppress";
    			}
    		}
            else if ("".equals(kind)) {
            	driveTypeCmd = "ecmd --drivetype " + drv + " --suppress";
            }
    		else {
            	driveTypeCmd = "ecmd --drivetype " + kind + " " + drv + " --suppress";
            }
    		 
    		outLog(driveTypeCmd, false);

	        Process proc = rt.exec(driveTypeCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --drivetype ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		return exitVal;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --drivetype failed execution", true);
            return -1; 
        }
    	
	}

    private boolean undoGarreVik() {
        try {
    		Runtime rt = Runtime.getRuntime();
    		Process proc = null;
			
			// generate the tier delete cmd for the tier number
    		String undoTierCmd = "ecmd --delete t=" + completionFileResult;
  	    		
    		undoTierCmd += " --suppress";
    		
    		outLog(undoTierCmd, false);

	        proc = rt.exec(undoTierCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --delete ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --delete failed execution", true);
            return false;
        }
    }

    private boolean undoMorphCreate(int tierType) {
        String undoMorphCmd = "";
    	try {
    		Runtime rt = Runtime.getRuntime();
    		Process proc = null;
			
        	// generate the uncapmbr/unpreserve cmd
			if (tierType == MORPH) {
        		undoMorphCmd = "ecmd --untransform " + driveHasPart + " "+ driveNoPart + " t=" + completionFileResult + " boot";
			} else {
				if (tierType == TRANSFORMDATA) {
            		undoMorphCmd = "ecmd --untransform " + driveHasPart + " "+ driveNoPart + " t=" + completionFileResult + " preserve";
	    		} else {
					outLog("undoMorphCreate unknown tierType = " + tierType, false);
	    		}
			}
    		undoMorphCmd += " --suppress";

    		outLog(undoMorphCmd, false);

	        proc = rt.exec(undoMorphCmd);
    		proc.waitFor();
    		int exitVal = proc.exitValue();
    		outLog("ecmd.exe --untransform ran with exitVal = " + exitVal, false);
    		proc.destroy();
    		if (exitVal != 0) { // return value of zero means cmdErrNone
                return false;
            }
    		return true;  	
        } 
        catch (Exception ce) {
    		outLog("ecmd.exe --untransform failed execution", true);
            return false;
        }
    }
    
    /**
     * driveCnt must not exceed the list length. A failed clean is logged and the loop moves to the
     * next drive, so this always returns true.
     */
    private boolean doCleanCmd(int driveCnt, String [] cleanDriveList) {
    	for (int i = 0; i < driveCnt; i++) { 
    		try {
        		Runtime rt = Runtime.getRuntime();
    	        
        		String cleanCmd = "ecmd --clean " + cleanDriveList[i] + " --suppress";
        		outLog(cleanCmd, false);
        		
		        Process proc = rt.exec(cleanCmd);
        		proc.waitFor();
        		int exitVal = proc.exitValue();
        		outLog("ecmd.exe --clean ran with exitVal = " + exitVal, false);
        		proc.destroy();
            } 
            catch (Exception ce) {
            	outLog("ecmd.exe --clean failed execution", true);
            }
    	}
    	return true;
	}

	/**
	 * The result reflects only the last update attempted. For the first update, success is true
	 * whenever the process runs, whatever its exit code. For oldLetter, success needs exit 0. With
	 * both arguments null nothing runs and false is returned.
	 */
	private boolean doUpdate(String letter, String oldLetter) {    
		int exitVal = 0;
		boolean success = false;

		if (letter != null) {
			// update the actual tier
			try {   
				Runtime rt = Runtime.getRuntime();   	
				outLog("ecmd --update " + letter + " --suppress", false);
				Process proc = rt.exec("ecmd --update " + letter + " --suppress");
				proc.waitFor();
				exitVal = proc.exitValue();
				success = true;
				proc.destroy();
			}   	
			catch (Exception ce) {
				outLog("ecmd --update " + letter + " --suppress failed", true);
				success = false;
			}
		}
		
		if (oldLetter == null) {
			// no boot drive so we're good
		} else {
			// now update the old boot drive letter
			try {   
				Runtime rt = Runtime.getRuntime();   	
				outLog("ecmd --update " + oldLetter + " --suppress", false);
				Process proc = rt.exec("ecmd --update " + oldLetter + " --suppress");
				proc.waitFor();
				exitVal = proc.exitValue();
				if (exitVal == 0) {
				    success = true;
				} else {
					success = false;
					outLog("Making tier bootable failed", true);
					JOptionPane.showMessageDialog(mainWindow, "Making tier bootable failed");
				}
				proc.destroy();
			}   	
			catch (Exception ce) {
				outLog("ecmd --update " + oldLetter + " --suppress failed", true);
				success = false;
			}
		}
		return success;
	}
	
	private void doReboot() {
		outLog("About to reboot", false);
		try {   
			Runtime rt = Runtime.getRuntime();   
			String rebootCmd = "ecmd --reboot";
			outLog(rebootCmd, false);
			Process proc = rt.exec(rebootCmd); 
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --reboot ran with exitVal = " + exitVal, false);
			// Falls back to the Windows shutdown command only when ecmd reports a nonzero exit.
			// The destroy below then applies to the shutdown process.
			if (exitVal != 0) {
				// ecmd reboot doesn't work
				outLog("ecmd --reboot failed, try shutdown /r /t 0 ", false);
				rebootCmd = "shutdown /r /t 0";
				outLog(rebootCmd, false);
				proc = rt.exec(rebootCmd); 
				proc.waitFor();
				exitVal = proc.exitValue();
				outLog("shutdown /r /t 0 ran with exitVal = " + exitVal, false);
			}
			proc.destroy();
		}   	
		catch (Exception ce) {
			outLog("ecmd.exe --reboot failed execution", true);
		}
	}
	 
	private int doCheckPartition(String drv, String tierNum) {
		outLog("About to CheckPartition", false);
		try { 
				Runtime rt = Runtime.getRuntime();   
				String partitionCmd = "ecmd --partitions ";
				// A null tierNum targets the drive. Otherwise the tier number is used and drv is
				// ignored.
				if (tierNum == null) {
					partitionCmd += drv + " --suppress";
				} else {
					partitionCmd += "t=" + tierNum + " --suppress";
				}
				outLog(partitionCmd, false);
				Process proc = rt.exec(partitionCmd);
				proc.waitFor();
				int exitVal = proc.exitValue();
				outLog("ecmd.exe --partitions ran with exitVal = " + exitVal, false);
				proc.destroy();
				return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --partitions failed execution", true);
			// An exception returns 0, the same value as a zero exit code.
			return 0;
		}
	}

	private int doCntUefiPartitions(String tDrv, String num) {
		outLog("About to doCntUefiPartitions", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String eTest100Cmd = "ecmd --etest ";
			eTest100Cmd += "100";
			// A null num targets tDrv. Otherwise the tier number is used and tDrv is ignored.
			if (num == null) {
				eTest100Cmd += " " + tDrv + " --suppress";
			} else {
				eTest100Cmd += " t=" + num + " --suppress";
			}
			outLog(eTest100Cmd, false);
			Process proc = rt.exec(eTest100Cmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --etest 100 ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --etest 100 failed execution", true);
			// An exception returns 0, the same value as a zero exit code.
			return 0;
		}
	}
	
	
	private boolean doCheckSecureBoot() {
		outLog("About to doCheckSecureBoot", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String eTestCmd = "ecmd --etest ";

			eTestCmd += "102";

			eTestCmd += " --suppress";

			outLog(eTestCmd, false);

			Process proc = rt.exec(eTestCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --etest 102 ran with exitVal = " + exitVal, false);
			proc.destroy();
			// A nonzero exit is read as secure boot being on. An exception returns false, the same
			// as secure boot off.
			if (exitVal != 0) {
				return true;
			} else {
				return false;
			}
		}
		catch (Exception ce) {
			outLog("ecmd.exe --etest 102 failed execution", true);
			return false;
		}
	}

	/**
	 * Secure boot on and allowed leads to a choice: Yes returns true, No shows a second confirm
	 * that can also return true, and Cancel or closing the dialog (answer -1) returns false.
	 * Secure boot on but not allowed always returns false. Secure boot off returns true.
	 */
	private boolean secureBootDialog() {
		boolean secureBootOn = false;
		boolean secureBootAllowed = false;
		secureBootOn = doCheckSecureBoot();
		secureBootAllowed = doGetSecureBootAllowed();
		if (secureBootOn == true && secureBootAllowed == true) {
			// ask whether the secure boot driver is embedded in the BIOS, so a capmbr can be done
			int answer = -1;
			String message = "Warning: Secure Boot Mode is currently turned ON in the BIOS.\n"
					+ "Transform requires a BIOS with an embedded " 
					+ quadanoProductName + " Secure Boot driver.\n"
					+ "Press Yes to continue if your BIOS supports the " + quadanoProductName + " Secure Boot driver, otherwise\n"
					+ "Press No (default) to proceed with installing with the non-secure " + quadanoProductName + " bootloader.\n"
					+ "Press Cancel to make no changes to your system. ";
			Object[] options = {"Yes", "No", "Cancel"};
			answer = JOptionPane.showOptionDialog(mainWindow, message, "EFI integrated into BIOS?", 
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
			if (answer == 0) {
				outLog("Because " + quadanoProductName + " EFI driver integrated into the BIOS, do capmbr", true);
				return true;
			} else if (answer == 1) {
				// confirm that user knows that they must disable secure mode in the bios
				// and choose the fuze tier that has the drive on it
				String installDir = defaultPath.substring(0, defaultPath.length()  - 4);

				outLog("Because " + quadanoProductName + " EFI driver NOT integrated into the BIOS, do ebootgpt", true);

				message = " You have elected to install the " + quadanoProductName + "boot loader with secure boot mode turned ON in the BIOS.\n" 
					+ "The system will NOT reboot after a transform operation until the " 
					+ "following additional steps have been completed.\n\n" 
					+ "Once the system reboots, enter the BIOS and make the following changes:\n" 
					+ "1. Turn secure boot OFF.\n" 
					+ "2. Select the " + fuzeDriveName + " disk with an EFI partition on it as "
					+ "the default boot drive, or\n"
					+ "3. If no drives or EFI partitions are visible, add the following "
					+ "EFI file as a trusted boot file:\n"
					+ "      \\EFI\\Boot\\bootx64.efi\n"
					+ "4. Save the BIOS settings and reboot.\n\n"
					+ "Please print or make note of the above instructions before proceeding\n"
					+ "(also in found in " + installDir + "secureboot.txt).\n\n"
					+ "Proceed with transform?"; 
				answer = JOptionPane.showConfirmDialog(mainWindow, message, 
					"Installing " + quadanoProductName + " Bootloader if Secure Boot is ON", JOptionPane.YES_NO_OPTION);
				if (answer == 0) {
					message = "Transform integrated in BIOS acknowledged by user.";
					outLog(message, true);
					return true;
				} else {
					message = "Transform NOT supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
					outLog(message, true);
					JOptionPane.showMessageDialog(mainWindow, message);
					return false;
				}
			} else {
				message = "Transform canceled by user.";
				outLog(message, true);
				JOptionPane.showMessageDialog(mainWindow, message);
				return false;
			}
		} else if (secureBootOn == true) { 
			String message = "Transform not supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
			outLog(message, true);
			JOptionPane.showMessageDialog(mainWindow, message);
			return false;
		} else { 
			outLog("No secure boot on this system, proceed.", true);
			return true;
		}
	}


	private int doCheckOffline(String drv, String tierNum) {
		outLog("About to CheckOffline", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			String offlineCmd = "ecmd --offline ";
			if (tierNum == null) {
				offlineCmd += drv + " --suppress";
			} else {
				offlineCmd += "t=" + tierNum + " --suppress";
			}
			outLog(offlineCmd, false);
			Process proc = rt.exec(offlineCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --offline ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --offline failed execution", true);
			// An exception returns -1, so callers must not treat -1 as an ecmd result.
			return -1;
		}
	}

	private int doCheckCache() {
		outLog("doCheckCache check if cache exists", false);
		try { 
			Runtime rt = Runtime.getRuntime();   
			// Always queries tier 0, whatever tier this panel is working on.
			String statsCacheCmd = "ecmd --stats cache t=0 --suppress";
	
			outLog(statsCacheCmd, false);
			Process proc = rt.exec(statsCacheCmd);
			proc.waitFor();
			int exitVal = proc.exitValue();
			outLog("ecmd.exe --stats cache ran with exitVal = " + exitVal, false);
			proc.destroy();
			return exitVal;
		}
		catch (Exception ce) {
			outLog("ecmd.exe --stats cache failed execution", true);
			return -1;
		}
	}
	
	/**
	 * Compares each drive with the next one only, so n drives give n-1 checks. Returns 0 if the
	 * user chooses to abort and 1 otherwise, including when fewer than 2 drives are given.
	 */
	private int doCheckMultiTierPerformance(String[] tDriveList, int tDriveCnt, boolean fast) {
		int abortCreateMultiTier = 0;
		int dialogAnswer = 0;
		String message = null;
        outLog("doCheckMultiTierPerformance tDriveCnt = " + tDriveCnt, false);
        if (tDriveCnt >= 2) {
	        for (int i=0; i < (tDriveCnt - 1); i++) {
	        	outLog("doCheckMultiTierPerformance tDriveList[i] = " + tDriveList[i], false);
	        	outLog("doCheckMultiTierPerformance tDriveList[i+1] = " + tDriveList[i+1], false);
	        	int result = doCheckPerformance(tDriveList[i], tDriveList[i+1], true);
	        	// Any result other than 1 is treated as a performance mismatch and prompts the
	        	// user.
	        	if (result != 1 ) {
	    			if (fast) {
	                	message = tDriveList[i] + " in fast tier has different performance than " + tDriveList[i+1] + ".";
	                	message += " Recommend all fast drives have similar performance,";
	                	message += " i.e. all SSD's.";
	                	message += " Abort create?";
	    			} else {
	    				// one in the slow tier has different performance
	    				message = tDriveList[i] + " in slow tier has different performance than " + tDriveList[i+1] + ".";
	                	message += " Recommend all slow drives have similar performance,";
	                	message += " i.e. all HDD's.";
	                	message += " Abort create?";
	    			}
	    			outLog(message, true);
		            dialogAnswer = JOptionPane.showConfirmDialog(mainWindow, message, "Create Multi-disk Tier", 
		            		JOptionPane.YES_NO_OPTION);
		            // Yes means abort, so the user confirms cancelling, not continuing.
		            if (dialogAnswer == JOptionPane.YES_OPTION) { //yes
		            	JOptionPane.showMessageDialog(mainWindow, "Create will be aborted.");
		            	abortCreateMultiTier = 1;
		            	return 0;
		            }
		            JOptionPane.showMessageDialog(mainWindow, "Mult-disk tier create continued: this may cause performance issues.");
	        	} else {
	                message = tDriveList[i] + " has similar performance to " + tDriveList[i+1];
	                outLog(message, true);
	        	}
	        }
	        if (abortCreateMultiTier != 0) {
            	outLog("User continued with multidisk create even though drives have different performance", true);
	        }
        } else {
        	outLog("doCheckMultiTierPerformance tDriveCnt = " + tDriveCnt + " not >= 1", true);
        }
		return 1;
	}

	/**
	 * Always reports 0 and ignores the list.
	 */
	private int doCheckTierSpace(String[] tDriveList) {
		outLog("CheckTierSpace always return OK", false);
		return 0;
	}

	private int doGetSetTierInfo(String driveName) {
		DriveInfo driveInfo = null;

		outLog("doGetSetTierInfo start driveName = " + driveName, false); 

		// set the device name
		String chosenPhysicalName = "systemdrive:Physical" + driveName;
		outLog(chosenPhysicalName, true); 
		// lock the arbiter before getting DriveInfo
		int lockArbiterRes = socketService.lockArbiter();
		outLog("doGetSetTierInfo lockArbiter res = " + lockArbiterRes, false);
		try {
            driveInfo = EnmService.getInstance().getDriveInfo(chosenPhysicalName);

			pageSize = driveInfo.getPageSize();
			multiDisk = driveInfo.getMultiDisk();
			// Only multiDisk values 2 and 31 set tierType to 3. Otherwise tierType keeps its
			// previous value.
			if ((multiDisk == 2) || (multiDisk == 31)) {
				// this is multi-tier
				tierType = MULTITIER;
				outLog("doGetSetTierInfo for tierType to MULTITIER", false);
			}
			promoteRate = driveInfo.getPromoteRate();
			policy = driveInfo.getPolicy();
			promoteOnOff = driveInfo.getPromoteGlobal();
			initMode = driveInfo.getInitMode();

			outLog("Drive " + driveInfo.getDriveNum() + " " + "vendor " + driveInfo.getVendorName() + " model " + driveInfo.getModelName(), false);
			outLog("initMode " + initMode + " promoteRate " + promoteRate + " policy " + policy, false);  
			outLog("promoteOnOff " + promoteOnOff + " multiDisk " + multiDisk + " pageSize " + pageSize, false);
			outLog("boot drive " + driveInfo.getBootDrive(), false);
			outLog("sector size drive " + driveInfo.getSectorSize(), false);

			// for a transformed drive, force the init mode to 0
			if (initMode == TRANS_TIER) {
				initMode = FAST_FIRST;
				outLog("Initmode forced to 0 for a transformed drive", false);
			 }
		}
		catch (Exception e) {
			outLog("Exception doGetSetTierInfo driveName = " + driveName, false);
			socketService.unlockArbiter();
			// Returns 0 on failure and 1 on success. On failure, fields set before the exception
			// keep their new values.
			return 0;
		}
		// unlock the arbiter after DriveInfo retrieval
		int unlockArbiterRes = socketService.unlockArbiter();
		outLog("doGetSetTierInfo unlockArbiter res = " + unlockArbiterRes, false);

		// get tier mode
		tierMode = doGetTiermode(driveName);
		outLog("doGetSetTierInfo tierMode = " + tierMode, false);
		return 1;
	}


	private int doGetTiermode(String drv) {
		try { 
			Runtime rt = Runtime.getRuntime();   
			String etest51 = "ecmd --etest ";
			etest51 += "51 " + drv;
			etest51 += " --suppress";
			
			outLog(etest51, false);
			Process proc = rt.exec(etest51);
			
			proc.waitFor();
			int returnVal = proc.exitValue();
			outLog("init ecmd.exe --etest 51 return mode ran with exitVal = " + returnVal, false);
			proc.destroy();   
			// An exit of -1 and an exception both give tier mode 0.
			if (returnVal != -1) {
				return returnVal;
			} else {
				return 0;
			}
		}
		catch (Exception ce) {
			outLog("init ecmd.exe --etest 51 return mode failed execution", true);
			return 0;
		}
	}

	private boolean doGetLegacy(String drv) {
		try {
			Runtime rt = Runtime.getRuntime();   
			String etest77 = "ecmd --etest ";
			etest77 += "77 " + drv;
			etest77 += " --suppress";
			
			outLog(etest77, false);
			Process proc = rt.exec(etest77);
			
			proc.waitFor();
			int returnVal = proc.exitValue();
			outLog("init ecmd.exe --etest 77 return legacy ran with exitVal = " + returnVal, false);
			proc.destroy();      
			// returnVal = 1, means legacy is supported
			if (returnVal != -1) {
				if (returnVal == 1) {
					// legacy is supported
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		catch (Exception ce) {
			outLog("init ecmd.exe --etest 77 return legacy failed execution", true);
			return false;
		}
	}

    public class TimeoutProcessKiller extends TimerTask {
        private Process p;

        public TimeoutProcessKiller(Process p) {
            outLog("TimeoutProcessKiller constructor called", false);//debug
            this.p = p;
        }

        @Override
        public void run() {
            outLog("TimeoutProcessKiller run called due to timeout", false);
            // This runs on the Timer thread. Destroying the process ends any waitFor on it, so a
            // hung ecmd does not block the waiting thread forever.
            p.destroy();
        }
    }

    class ExitApp implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event){
            new ExitPanel();
            // This ends the JVM at once, and nothing after it in the handler runs.
            System.exit(0);
        }

        class ExitPanel extends JPanel {

            public ExitPanel(){
                super(new BorderLayout());
            }
        }
    }

    private boolean doGetCarveOut(int tIndex, String driveName) {
        String errMsg = "";
        if (driveName.equals(""))
            errMsg = "ecmd doGetCarveOut for t=" + tIndex;
        else
            errMsg = "ecmd doGetCarveOut for " + driveName;
        outLog(errMsg, false);
        int exitVal = 0;
        boolean carveOut = false;
        //run ecmd to check for a carve out
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "";
            // When driveName is empty the target is given in the t= index form. Otherwise driveName is
            // passed as it stands.
            if (driveName.equals(""))
                cmdArgs = "ecmd --etest 84 t=" + tIndex;
            else
                cmdArgs = "ecmd --etest 84 " + driveName;
            cmdArgs += " --suppress";
            outLog(cmdArgs, false);
            // Runtime.exec(String) splits the command on whitespace, so driveName, params and args must
            // not hold a value with spaces meant as one argument.
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd.exe --etest 84 return carve out ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
            // An exit of -1 is read as no carve out, the same as 0. Any other non-zero exit means
            // a carve out. A failed launch also gives false.
            if (exitVal == -1) {
                carveOut = false;
            } else if (exitVal != 0)
                carveOut = true;
            else
                carveOut = false;
        } catch (Exception e) {
            outLog("ecmd.exe --etest 84 carve out failed execution", true);
            carveOut = false;
        }
        return carveOut;
    }

    private int doGetCarveOutDrive() {
        outLog("ecmd doGetCarveOutDrive start", false);
        int exitVal = 0;
        //run ecmd to get the carve out drive
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 85 --suppress";
            outLog(cmdArgs, false);

            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "ecmd.exe --etest 85 return carve out drive ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd.exe --etest 85 carve out drive failed execution", true);
            // An exception also yields -1, so callers can't tell it apart from the tool itself
            // returning -1.
            exitVal = -1;
        }
        return exitVal;
    }

    private int getDriveSize(String driveName) {
        int retVal = 0;
        String delims = "[ :]+";
        String[] tokens;
        boolean gotMatch = false;
        outLog("ecmd getDriveSize start driveName = " + driveName, false);
        // Only the first entry that has driveName as a whole token is used. The result is -1 when no
        // entry matched.
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            outLog("getDriveSize tmp " + tmpDrives[x], false);
            if (findString(x, driveName)) {
                // The third token is taken as GiB. An entry with fewer than three tokens or a
                // non-numeric third token throws, and nothing here catches it.
                retVal = Integer.parseInt(tokens[2]);
                gotMatch = true;
                outLog("getDriveSize " + driveName + " matches contains " + retVal + " GiB",
                        false);
                break;
            }
        }
        if (gotMatch == false) {
            outLog("getDriveSize no matching drive found for " + driveName, false);
            retVal = -1;
        }
        return retVal;
    }

    private int getSsdDriveSize(String driveName) {
        int retVal = 0;
        String delims = "[ :]+";
        String[] tokens;
        boolean gotMatch = false;
        outLog("ecmd getSsdDriveSize start driveName = " + driveName, false);
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            outLog("getSsdDriveSize tmp " + tmpDrives[x], false);
            if (findString(x, driveName)) {
                // The name and "SSD" must both be tokens of the same entry. A non-SSD entry with
                // the same name is skipped and the search goes on.
                if (findString(x, "SSD")) {
                    retVal = Integer.parseInt(tokens[2]);
                    gotMatch = true;
                    outLog("getSsdDriveSize " + driveName +
                            " matches contains " + retVal + " GiB", false);
                    break;
                }
            }
        }
        if (gotMatch == false) {
            outLog("getSsdDriveSize no matching drive found for " + driveName, false);
            retVal = -1;
        }
        return retVal;
    }

    private int doGetGib(String[] args) {
        String errMsg = null;
        String cmdArgs = "ecmd --etest 83 ";
        // Arguments stop at the first null, so later entries are dropped even if set. The trailing
        // space plus " --suppress" gives a double space, which the whitespace split of exec
        // ignores.
        for (String arg : args) {
            if (arg != null)
                cmdArgs = cmdArgs + arg + " ";
            else
                break;
        }
        cmdArgs += " --suppress";
        errMsg = "doGetGib |" + cmdArgs + "|";
        outLog(errMsg, false);
        int exitVal = 0;
        //run ecmd to get the GiB for the given drives
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("init ecmd.exe --etest 83 return GiB ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 83 failed execution", true);
            // A failed launch returns -1, the same value the tool's own -1 exit gives.
            exitVal = -1;
        }
        return exitVal;
    }

    private int doGetOsType() {
        int exitVal;
        //run ecmd to get the os type
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 81 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("init ecmd.exe --etest 81 return osType ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 81 failed execution", true);
            // A failed launch returns -1, the same value the tool's own -1 exit gives.
            exitVal = -1;
        }
        return exitVal;
    }

    private boolean doGetSecureBootAllowed() {
        int exitVal;
        boolean secureBootEnabled = false;
        //run ecmd to get the value of the current secure boot set
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 113 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "init ecmd.exe --etest 113 doGetSecureBootAllowed ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
            //1 is enabled
            if (exitVal == 1)
                secureBootEnabled = true;
            else
                secureBootEnabled = false;

        } catch (Exception e) {
            outLog("init ecmd.exe --etest 113 return doGetSecureBootAllowed failed execution",
                    true);
            secureBootEnabled = false;
        }
        return secureBootEnabled;
    }

    private int doGetCacheSizeAllowed() {
        int cacheSize = 0;
        int exitVal;
        //run ecmd to get the allowed cache size
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 82 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "init ecmd.exe --etest 82 return cache size allowed ran with exitVal = " + exitVal,
                    false);
            // The exit code itself is the size. A failed launch gives 0, the same as a zero size.
            cacheSize = exitVal;
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 82 return cache size failed execution", true);
            cacheSize = 0;
        }
        return cacheSize;
    }

    private int doVdiskConfig(String args) {
        int cfg = 0;
        //run ecmd to get the vdisk config
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 55 " + args + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            cfg = proc.exitValue();
            outLog("init ecmd.exe --etest 55 return mode ran with exitVal = 0x"
                    + Integer.toHexString(cfg), false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 55 failed execution", true);
            cfg = 0;
        }
        // A -1 result is folded into 0, so a failure and a zero config look the same to callers.
        if (cfg == -1)
            cfg = 0;
        return cfg;
    }

    private int doGetConvertMBLeft(String params) {
        int mbToMove = 0;
        outLog("doGetConvertMBLeft " + params + " get migrate MB", false);
        int exitVal = 0;
        //run ecmd to get the MB left to migrate and the migrate state
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 57 " + params + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            if (exitVal >= 0) {
                // The low 28 bits hold the MB still to move. For example, 0x40000064 gives 100 MB
                // here and state 2 below.
                mbToMove = exitVal & 0x0fffffff;
                // Bits 29 and 30 hold the state, 0 to 3. The mask clears bit 28, so that bit lands
                // in neither value. The sign bit is already zero inside this branch.
                int migrateState = (exitVal & 0x6fffffff) >> 29;
                outLog("init ecmd.exe --etest 57 return MB to migrate = " +
                        mbToMove + " migrate state " + migrateState, false);
            }
            else if (exitVal == -1)
                outLog("doGetConvertMBLeft error in tdisk correlation", false);
            else if (exitVal == -2)
                outLog("doGetConvertMBLeft error in readlog, maybe tiering engine driver problem", false);
            else
                outLog("doGetConvertMBLeft error unknown value exitVal " + exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 57 failed execution", true);
            exitVal = 0;
        }
        // The caller gets the raw exit code, not the masked MB count, so it must apply the mask
        // itself. An exception returns 0.
        return exitVal;
    }

    private int doGetConvertMBToDo(String params) {
        int mbToMove = 0;
        outLog("doGetConvertMBToDo " + params + " get migrate MB", false);
        int exitVal;
        //run ecmd to get the MB to migrate
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 91 " + params + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            mbToMove = exitVal;
            outLog("init ecmd.exe --etest 91 return MB to migrate = " +
                    mbToMove, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 91 failed execution", true);
            mbToMove = 0;
        }
        // Both a -1 exit and a failed launch come back as 0 MB.
        if (mbToMove == -1) {
            mbToMove = 0;
        }
        return mbToMove;
    }

    private int doCompleteMigrate(String params) {
        int exitVal = 0;
        outLog("doCompleteMigrate for " + params, false);
        //run ecmd to complete the migration
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs =
                    "ecmd --convert " + params + " migratecomplete --release --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd --convert " + params + " migratecomplete -- release ran with exitVal = " +
                    exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd --convert " + params + " migratecomplete -- release ran with exception",
                    true);
            // An exception returns 0, the same value a zero exit gives, so callers can't tell the
            // two apart.
            exitVal = 0;
        }
        return exitVal;
    }

    private int doStopConvert(String params) {
        int exitVal = 0;
        outLog("doStopConvert for " + params, false);
        //run ecmd to stop the convert
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --convert " + params + " stop";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd --convert " + params + " stop ran with exitVal = " +
                    exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd --convert " + params + " stop ran with exception", true);
            // An exception returns 0, the same value a zero exit gives, so callers can't tell the
            // two apart.
            exitVal = 0;
        }
        return exitVal;
    }

    private int doBitmapEtest(int testNum, int firstDrive, int theBitmap) {
        // The result is -1 when the launch failed. Otherwise the exit code is returned unchanged,
        // so a tool exit of -1 looks the same.
        int resultBitmap = -1;
        String errMsg = "doBitmapEtest " + testNum + " " + firstDrive +
                " 0x" + Integer.toHexString(theBitmap);
        outLog(errMsg, false);
        int exitVal;
        //run the given ecmd bitmap etest
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest " + testNum + " " + firstDrive +
                    " 0x" + Integer.toHexString(theBitmap) + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            resultBitmap = exitVal;
            outLog("init ecmd.exe --etest " + testNum + " ran with exitVal = 0x"
                    + Integer.toHexString(exitVal), false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 21 failed execution", true);
            resultBitmap = -1;
        }
        return resultBitmap;
    }

    /**
     * Splitting on runs of spaces and colons turns "a: b  c" into a, b, c. A line that starts with
     * a space also yields an empty first token. Matching is on whole tokens and is case-sensitive.
     */
    boolean findString(int index, String searchString) {
        String[] tokens = tmpDrives[index].split("[ :]+");
        for (int t = 0; t < tokens.length; t++) {
            if (tokens[t].equals(searchString))
                return true;    //found it
        }
        return false;    //false not found
    }

    /**
     * This uses the same split as findString, but any token that contains searchString as a
     * substring counts.
     */
    boolean containsString(int index, String searchString) {
        String[] tokens = tmpDrives[index].split("[ :]+");
        for (int t = 0; t < tokens.length; t++) {
            if (tokens[t].contains(searchString))
                return true;    //found it
        }
        return false;    //false not found
    }

    boolean checkIfAlreadyMorphed() {
        boolean bootDrivefound = false;
        boolean tddFound = false;
        String delims = "[ :]+";
        String[] tokens;
        for (int x = 0; x < numCfgFile; x++) {
            bootDrivefound = false;
            tddFound = false;
            tokens = tmpDrives[x].split(delims);
            outLog("checkIfAlreadyMorphed tmp " + tmpDrives[x], false);
            if (findString(x, "BootDrive"))
                bootDrivefound = true;
            if (findString(x, "TDD"))
                tddFound = true;
            // Both markers must sit on the same entry. The flags reset for each entry, so markers
            // on different lines never combine.
            if (bootDrivefound && tddFound) {
                return true; //yes it is a tiered boot drive so already morphed
            }
        }
        outLog("checkIfAlreadyMorphed a tiered boot drive not found", false);
        return false;    //did not find a tiered boot drive
    }

    int countPartitions(String driveName) {
        int drivePartCnt = 0;
        String delims = "[ :]+";
        String[] tokens;
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            // Only the first entry whose first token is the drive name is examined. The break
            // stops after it even when it has no partition token, which gives 0.
            if (tokens[0].equals(driveName)) {
                // This is checked first, so an entry carrying both tokens reports 2.
                if (findString(x, "Partitions")) {
                    drivePartCnt = 2;    //more than 1 partition
                    return drivePartCnt;
                } else if (findString(x, "Partition")) {
                    drivePartCnt = 1;    //single partition
                    return drivePartCnt;
                }
                break;
            }
        }
        return drivePartCnt;
    }

    boolean findOffline(String driveName) {
        String delims = "[ :]+";
        String[] tokens;
        int res = -1;
        String errMsg = "findOffline driveName " + driveName;
        outLog(errMsg, false);
        for (int x = 0; x < numCfgFile; x++) {
            tokens = altDrives[x].split(delims);
            outLog("findOffline alt " + altDrives[x], false);
            if (tokens[0].equals(driveName)) {
                // tokens[1] is read whenever the name matches, so a matching entry with no second
                // token throws ArrayIndexOutOfBoundsException.
                if (tokens[1].equals("online")) {
                    res = 0;
                    break;    //online
                } else if (tokens[1].equals("offline")) {
                    res = 1;
                    break;    //offline
                } //end else if offline
            }    //found matching drive
        }
        outLog("findOffline "+driveName+" res = "+res, false);
        // Only an "offline" second token sets res above zero, so only that case shows the dialog
        // and returns false. A drive missing from altDrives or marked online returns true.
        if (res > 0) {
            errMsg = driveName;
            switch(res) {
                case 1:
                    errMsg = errMsg+" is read-only and ";
                    break;
                case 2:
                    errMsg = errMsg+" is offline and ";
                    break;
                case 3:
                    errMsg = errMsg+" is offline and read-only and ";

            }
            errMsg = errMsg+ " may not be placed in a tier.";
            outLog(errMsg , true);
            JOptionPane.showMessageDialog(mainWindow, errMsg);
            return false;
        }
        return true;
    }

    int doCheckPerformance(String temp, String temp2, boolean driveType) {
        String errMsg = null;
        String cmdArgs = "";
        // A true driveType selects etest 35 and false selects etest 34. Both return -1 on a failed
        // launch.
        if (driveType == true)
            cmdArgs = "ecmd --etest 35 " + temp + " " + temp2 + " --suppress";
        else
            cmdArgs = "ecmd --etest 34 " + temp + " " + temp2 + " --suppress";
        outLog(cmdArgs, false);
        int exitVal;
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            if (driveType == true)
                errMsg = "doCheckPerformance ecmd.exe --etest 35 ran with exitVal = " + exitVal;
            else
                errMsg = "doCheckPerformance ecmd.exe --etest 34 ran with exitVal = " + exitVal;
            outLog(errMsg, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 3x failed execution", true);
            exitVal = -1;
        }
        return exitVal;
    }

    private boolean uatFileExists() {
        // defaultPath is joined to the file name without a separator, so it must end with one.
        String uatFilePath = defaultPath + "tiertool.cfg";
        String errMsg = "";
        boolean retVal = false;
        errMsg = "uatFileExists uatFilePath = " + uatFilePath;
        FileInputStream inputStream = null;
        /*treat failure to get the UAT file as its not an UAT release*/
        /*try opening the UAT file to see if it exists*/
        try {
            inputStream = new FileInputStream(uatFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = null;
            if ((strLine = br.readLine()) != null) {
                outLog(strLine, false);
                errMsg = "uatFileExists tiertool.cfg contains |" + strLine + "|";
                outLog(errMsg, false);
            }
            in.close();
            // Only the first line counts, and it must be exactly "uat", case and spaces included.
            // A missing or unreadable file gives false.
            if ("uat".equals(strLine))    //keyword in the config file
                retVal = true;    //yes it is a uat
        }    //catch if the file does not exist
        catch (Exception e) {
            retVal = false;
            errMsg = "uatFileExists does not exist";
            outLog(errMsg, true);
        }
        return retVal;
    }

    private int progressFileValue() {
        int progressResult;
        FileInputStream inputStream;
        String tmpRes;
        String progressFilePath = defaultPath + "ecmd.prg";
        String errMsg = "progressFileValue progressFilePath = " + progressFilePath;
        outLog(errMsg, false);
        progressResult = 0;
        try {
            inputStream = new FileInputStream(progressFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            if ((tmpRes = br.readLine()) != null) {
                outLog(tmpRes, false);
                // A non-integer first line throws into the catch and gives -1, the same result as
                // a missing file. An empty file gives 0.
                progressResult = Integer.parseInt(tmpRes);
                errMsg = "progressFileValue progressResult = " + progressResult;
                outLog(errMsg, false);
            }
            in.close();
        }
        //catch if the file does not exist
        catch (Exception e) {
            errMsg = "progress file does not exist";
            outLog(errMsg, true);
            progressResult = -1;
        }
        return progressResult;
    }

    private boolean completionFileExists() {
        boolean retVal;
        FileInputStream inputStream = null;
        String tmpRes, errMsg;
        String completionFilePath = defaultPath + "ecmd.cmp";
        errMsg = "completionFileExists completionFilePath = " + completionFilePath;
        try {
            inputStream = new FileInputStream(completionFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // This sets completionFileResult as a side effect. An empty file returns true but
            // leaves the previous completionFileResult in place.
            if ((tmpRes = br.readLine()) != null) {
                outLog(tmpRes, false);
                completionFileResult = Integer.parseInt(tmpRes);
                errMsg = "completionFileExists completionFileResult = " + completionFileResult;
                outLog(errMsg, false);
            }
            in.close();
            retVal = true;    //we found the file
        }
        //catch if the file does not exist
        catch (Exception e) {
            // A non-integer first line also lands here, so an existing but malformed file reports
            // false.
            retVal = false;    //assume not exist
        }
        return retVal;
    }

    private void deleteCompletionFile() {
        String completionFilePath = defaultPath + "ecmd.cmp";
        String errMsg = "deleteCompletionFile completionFilePath = " + completionFilePath;
        outLog(errMsg, false);
        // A File object to represent the filename
        File f = new File(completionFilePath);
        // Make sure the file exists
        if (!f.exists()) {
            errMsg = f.getName() + " does not exist, so deleteCompletionFile is OK";
            outLog(errMsg, false);
            return;    //return ok
        }
        // Attempt to delete it
        try {
            // A failed delete is only logged. The method never reports failure to its caller.
            boolean success = f.delete();
            if (success)
                outLog("deleted " + f.getName(), false);
            else
                outLog("Delete file " + f.getName() + " failed, may not matter", false);
        } catch (Exception e) {
            e.printStackTrace();
            outLog("Delete file " + f.getName() + " exception.", true);
        }
    }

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
            if (tieredAction == TOTIERED) {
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
                    tierMode = EN_TIERED;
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
                tierMode = EN_SINGLE;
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

        /**
         * Cancel and License return at once. Modify and Delete only set delTier or modTier and
         * pass their checks; the shared tail below then builds the progress monitor and starts the
         * Task. Any "No" answer returns before setVisible(false), so the dialog stays open with
         * delTier false.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            int ret, i, m, snRet;
            String dn="";
            String[] drive3;
            String[] cmds = new String[128];
        	int cmdCnt = 0;
            // Runs of spaces and colons count as one separator, so "a: b" splits into two tokens.
            // Token 0 is the drive name, token 1 the drive type and token 4 holds the tier disk
            // field.
            String pattern = "[ :]+";

        	if(cancelButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Cancel pressed",false);
        		onCancel();
        		return;
        	}
        	if(licenseButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog License pressed",false);
	    		outTmp = "licApplication "+ licApplication + " licEnLicScope " + licEnLicScope +
                    " licDuration " + licDuration;
				outLog(outTmp,false);
	    		// Scope 0 or 1 is shown as trial and 3 as term; any other value, 2 included, is
	    		// shown as perpetual.
	    		if(licEnLicScope == 1 || licEnLicScope == 0)
	    			outTmp = "Trial license";
	    		else if(licEnLicScope == 3)
    				outTmp = "Term license";
	    		else
    				outTmp = "Perpetual license";
	            new LicenseInvDialog(mainWindow, true, outTmp);
        		return;
        	}
        	if (modifyButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Modify pressed",false);
                modTier = true;
                delTier = false;
                // Modify needs exactly one selected drive; both zero and several are refused with
                // a message.
                if (cntSelected != 1) {
                    if (cntSelected == 0)
                    	outTmp = "At least one drive must be selected for Modify, not "+cntSelected;
                    else
                    	outTmp = "Only one drive may be selected for Modify, not "+cntSelected;
	    			outLog(outTmp, true);
                	JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return;
                }
                if(seeMorphedDrive)
                    new AdvancedDialog(mainWindow, true, MODIFYTIER, MORPH, "Modify Tier");
                else
                    new AdvancedDialog(mainWindow, true, MODIFYTIER, 1, "Modify Tier");

                // Checked after the AdvancedDialog call returns. It is reset before returning so
                // it does not also reject the next action.
                if(rejectOp) {
                	outLog("CreateTierDialog modify rejectOp true",false);
                	rejectOp = false;
    				return;
               	}
                setVisible(false);
            }
        	if (deleteButton == e.getSource()) {
        		outLog("!!!!! DelModTierDialog Delete pressed",false);

        		if(seeMorphedDrive) {
                    ckBoxes[bootDriveInx].setEnabled(false);
            		outTmp = "Cannot delete bootdrive tier inx ="+bootDriveInx;
	    			outLog(outTmp,false);
                }
                
                if(cntSelected <= 0) {
                	outTmp = "Select at least one drive to delete";
	    			outLog(outTmp,true);
                	JOptionPane.showMessageDialog(mainWindow, outTmp);
                	delTier = false;
                	return;
                }

                delTier = true;
                modTier = false;
                // Cleared before the scan so drive names from an earlier press do not carry into
                // this one.
                capDrive = "";
                tddDrive = "";
                unSelDrive = "";
            	// ckBoxes and tmpDrives are parallel arrays of 128 entries indexed by config row,
            	// so numCfgFile must not exceed 128.
            	for(i=0;i<numCfgFile;i++) {
                	drive3 = tmpDrives[i].split(pattern);
                	// Records the last unselected row that is Captured or InVdisk. Here it is only
                	// logged.
                	if(!ckBoxes[i].isSelected() && (findString(i, "Captured") ||
                			findString(i, "InVdisk"))) {
                		unSelDrive = drive3[0];
                		outTmp = "unSelDrive "+unSelDrive+" seen";
	                    outLog(outTmp,false);
                    }
                	if(ckBoxes[i].isSelected()) {
                        if(drive3[1].equals("SSD") || drive3[1].equals("HYD") ||
                           	drive3[1].equals("HDD")) {
                    		// deletingATier ends up reflecting the last selected row's type. It
                    		// only picks the wording of the prompts and the progress text.
                    		deletingATier = false;
                    		if(findString(i, "Captured") || findString(i, "InVdisk")) {
                    			capDrive = drive3[0];
                    		}
                    		else {
                        		outTmp = "##### unknown option tokens[5] = "+drive3[5];
        	        			outLog(outTmp,false);
                    		}
	        			    // This is rebuilt for every selected row, so with several selections
	        			    // only the last row's command remains.
	        			    command = deleteCaptureCommand+capDrive+" --suppress";
                        }
                        else if(drive3[1].equals("TDD")) {
                    		deletingATier = true;
                    		tddDrive = drive3[0];
                    		outTmp = "tddDrive now "+tddDrive;
	                		outLog(outTmp,false);
	                		// the tier disk number is the character following the vendor prefix
		                    tDiskNum = drive3[4].substring(quadanoVendorLen+2,quadanoVendorLen+2+1);
                        	outTmp = "tDiskNum now "+tDiskNum;
	                		outLog(outTmp,false);
	        			    command = deleteCommand+tDiskNum+" --suppress";
                        }
                        else {
                    		outTmp = "##### unknown drivetype tokens[1] = "+drive3[1];
                   			outLog(outTmp,false);
                        }
        			}
            	}
		
            	if (cntSelected == 1)
                {
                	if(!("".equals(tddDrive))) {
                    	int carveOutDrive;
                    	boolean doCarveOut = doGetCarveOut(-1, tddDrive);
                    	if(doCarveOut) {
			            	carveOutDrive = doGetCarveOutDrive();
			            	// -1 means the shared drive's number is unknown, so the warning names
			            	// no drive.
			            	if(carveOutDrive == -1) {
              			    	outTmp = "This tier, "+tddDrive+", to be deleted was"+
              			    	" created using a drive that is shared between\n"+
        			           	"this tier, "+tddDrive+" and another drive in the system. "+
        			           	"Deleting this tier will also delete another drive\n"+
        			           	"that could have data on it. Use Device Manager and Disk Manager to see this drive.\n"+
							    "Delete tier "+tddDrive+" and the other drive?";
			            	}
			            	else {
              			    	outTmp = "This tier, "+tddDrive+", to be deleted was"+
              			    	" created using a drive that is shared between\n"+
        			           	"this tier, "+tddDrive+" and Drive"+carveOutDrive+" in the system. "+
        			           	"Deleting this tier will also delete Drive"+carveOutDrive+"\n"+
        			           	"that could have data on it. Use Device Manager and Disk Manager to see Drive"+carveOutDrive+".\n"+
							    "Delete tier "+tddDrive+" and Drive"+carveOutDrive+"?";
        			        }
	                        outLog(outTmp,false);
                            ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                                "Delete a Tier", JOptionPane.YES_NO_OPTION);
				            if(ret != JOptionPane.YES_OPTION) {
                                delTier = false;
	                            outLog("Tier not deleted.",false);
                                JOptionPane.showMessageDialog(mainWindow, "Tier not deleted.");
				            	return;
                            }
                	    }
                	    else {
                	    	outTmp = "You are about to delete tier "+tddDrive+". Are you sure?";
	                        outLog(outTmp,false);
                            ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                                "Delete a Tier", JOptionPane.YES_NO_OPTION);
				            if(ret != JOptionPane.YES_OPTION) {
                                delTier = false;
	                            outLog("Tier not deleted.",false);
                                JOptionPane.showMessageDialog(mainWindow, "Tier not deleted.");
				            	return;
                            }
                	    }
                	}
                    else if(!("".equals(capDrive))) {
                    	outTmp = "You are about to delete a drive. Are you sure?";
	                     outLog(outTmp,false);
                         ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                             "Delete a Drive", JOptionPane.YES_NO_OPTION);
				         if(ret != JOptionPane.YES_OPTION) {
                             delTier = false;
	                         outLog("Drive not deleted.",false);
                             JOptionPane.showMessageDialog(mainWindow, "Drive not deleted.");
				             return;
                         }
                    }
        	        // Only a tier is checked. cmds gets an entry only when this count is positive.
        	        // Otherwise doCleanCmd receives cmdCnt 0.
        	        snRet = "".equals(tddDrive) ? 0 : doCheckPartition(null,tDiskNum);
        	        if(snRet > 0) {
                        outTmp = "Drive has one or more partitions. Delete the partitions anyway?";
	                    outLog(outTmp,false);
                        ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                            "Delete a Partition", JOptionPane.YES_NO_OPTION);
				        if(ret != JOptionPane.YES_OPTION) {
                            delTier = false;
                            outTmp = "Partition(s) not deleted.";
	                        outLog(outTmp,false);
                            JOptionPane.showMessageDialog(mainWindow, outTmp);
				            return;
                        }
                        outLog("Delete 1 drive increment deleteDriveCnt",false);
						// A single selection queues "t=" plus the disk number. The multi-selection
						// path queues the bare drive name instead.
						cmds[cmdCnt++] = "t="+tDiskNum;
        	        }
                } 
            	else if(cntSelected >= 2) {
                	int fnd = 0, ctr = 0;
                	String prts = null;
                    if(deletingATier)
                		outTmp = "You are about to delete tiers. Are you sure?";
                    else
                    	outTmp = "You are about to delete drives. Are you sure?";
                    outLog(outTmp,false);
                    ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                    	"Delete Tiers", JOptionPane.YES_NO_OPTION);
				    if(ret != JOptionPane.YES_OPTION) {
                        delTier = false;
                        if(deletingATier)
                            outTmp = "Tiers not deleted.";
	                    else
                        	outTmp = "Drives not deleted.";
	                    outLog(outTmp,false);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
				        return;
                    }
	                outTmp = "numCfgFile = "+numCfgFile;
	                outLog(outTmp,false);
                    // Second pass: only selected TDD rows are checked for partitions, and each one
                    // with partitions is queued.
                    for ( m = 0; m < numCfgFile; m++)
                    {
                    	if(ckBoxes[m].isSelected()) {
        			        drive3 = tmpDrives[m].split(pattern);
        			        dn = drive3[0];
                        	if(drive3[1].equals("TDD")) {
                    	        String diskNum = drive3[4].substring(quadanoVendorLen+2,quadanoVendorLen+2+1);
        	        	        snRet = doCheckPartition(null,diskNum);
        	        	        if(snRet > 0) {
        	        	        	fnd  = 1;
                	                outLog("Delete drive increment deleteDriveCnt",false);
		            			    cmds[cmdCnt++] = dn;
        	        	        	ctr++;
        	        	        	// prts collects the names with a trailing space each, for one
        	        	        	// combined prompt.
        	        	        	if(prts == null)
        	        	        		prts = dn + " ";
        	        	        	else
        	        	        		prts = prts+dn + " ";
        	        	        }
        	                }
                    	}
                    }
    	        	// A single Yes or No covers every partitioned drive found. No queues nothing
    	        	// and keeps the dialog open.
    	        	if(fnd != 0) {
                    	if(ctr == 1)
                            outTmp = prts+" has partition data. Delete the partition anyway?";
                        else
                        	outTmp = prts+" have partition data. Delete the partitions anyway?";
	                    outLog(outTmp,false);
                        ret = JOptionPane.showConfirmDialog(mainWindow, outTmp,
                            "Delete a Partition", JOptionPane.YES_NO_OPTION);
				        if(ret != JOptionPane.YES_OPTION) {
                            delTier = false;
                            if(ctr == 1)
                            	outTmp = "Partition not deleted.";
                            else
                            	outTmp = "Partitions not deleted.";
	                        outLog(outTmp,false);
                            JOptionPane.showMessageDialog(mainWindow, outTmp);
				            return;
                        }
                	}
                }
                // Hidden only once every confirmation has been answered Yes.
                this.setVisible(false);
            }
            outLog("DelMod before ProgressMonitor",false);
	        outTmp = "delTier = "+delTier+" modTier = "+modTier;
	        outLog(outTmp,false);
            String progressMessage = "";
            if(delTier) {
            	if(cntSelected == 1) {
                    if (deletingATier)
                        progressMessage = "Deleting a Tier";
                    else
                    	progressMessage = "Deleting a Drive";
                }
                else {
                    if (deletingATier)
                        progressMessage = "Deleting Tiers";
                    else
                    	progressMessage = "Deleting Drives";
                }
            	outLog("DelMod about to new ProgressMonitor",false);
            	doCleanCmd(cmdCnt, cmds);
            }

        	if(modTier) {
	    		progressMessage = "Modifying a Tier";
	    		outLog("Modifying a tier",false);
                // Only a change from mode 15 to 32 or 48 opens the add-drive dialog. Any other
                // mode change goes straight to the monitor and task.
                if((saveTierMode == EN_SINGLE && tierMode == EN_TIERED) ||
                   (saveTierMode == EN_SINGLE && tierMode == EN_COPY_TIER)) {
	            	if(saveTierMode == EN_SINGLE && tierMode == EN_TIERED)
	        			outLog("Modifying single -> tiered",false);
	            	else
	        			outLog("Modifying single -> copy_tier",false);
                    new CreateTierDialog(mainWindow, true, VDRIVE, "Add Drive To Single", false);
                    if(saveTierMode == EN_SINGLE && tierMode == EN_TIERED)
	        			outLog("after Modifying single -> tiered",false);
	            	else
	        			outLog("after Modifying single -> copy_tier",false);
	                // Returning here skips the progress monitor and the Task. The flag is reset
	                // for the next operation.
	                if(rejectOp) {
	                	outLog("CreateTierDialog cancel button rejectOp true",false);
	                	rejectOp = false;
	    				return;
	               	}
                }
        	}
        	// The monitor is built only for a delete or a modify that changes the mode.
        	// propertyChange calls setProgress on progressMonitorDelete for every progress event.
        	if(delTier || (modTier && saveTierMode != tierMode)) {
        		progressMonitorDelete = new ProgressMonitor(mainWindow,
        				progressMessage,"", 0, 100);

        		// Both delays are zero, so the monitor appears at once instead of waiting to
        		// estimate the duration.
        		progressMonitorDelete.setMillisToDecideToPopup(0);
        		progressMonitorDelete.setMillisToPopup(0);
        		progressMonitorDelete.setProgress(0);
	        	outLog("ProgressMonitor called",false);
        	}
        	// The Task starts for every path that reaches here, including a modify that leaves the
        	// mode unchanged.
        	task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
        	outLog("!!!!! DelModTierDialog start delmod propertyChange",false);
            // SwingWorker also fires "state" changes. Only "progress" drives the monitor, and
            // everything else is just logged.
            if ("progress".equals(evt.getPropertyName())) {
                // SwingWorker progress runs 0 to 100, the same range the monitor was built with.
                int progress =  (Integer) evt.getNewValue();
	    		String msg = "propertyChange "+progress;
	    		outLog(msg,false);
                progressMonitorDelete.setProgress(progress);
                if (progressMonitorDelete.isCanceled() || task.isDone()) {
                    Toolkit.getDefaultToolkit().beep();
                    if (progressMonitorDelete.isCanceled()) {
                    	// When allowCancel is false, pressing Cancel is only logged and the task
                    	// keeps running.
                    	if(allowCancel) {
	                        msg = "Stopped convert of "+drive0Name+".\n"+
	                        "Restart "+eConfigName+" and repeat the command to continue convert to single";
	         				outLog(msg,false);
                            JOptionPane.showMessageDialog(mainWindow, msg);
	                    	int snRet = doStopConvert(drive0Name);
	                    	if(snRet != 0) {
	                    		msg = "##### Failed to cancel convert of "+drive0Name;
		         				outLog(msg,false);
	                    		msg = "Failed to cancel convert of "+drive0Name+".";
	                    		JOptionPane.showMessageDialog(mainWindow, msg);
	                    	}
	                        task.cancel(true);
	                        // The application exits whether or not doStopConvert succeeded, which
	                        // is why the user is told to restart first.
	                        System.exit(0);
                    	}
                    	else
                    		outLog("Progress monitor cancel pressed don't cancel",false);
                    }
                    if(task.isDone())
                    	outLog("DelModTierDialog is done",false);
                    
                    // The Delete button is re-enabled once the task is done or cancelled.
                    if(delTier) {
                        deleteButton.setEnabled(true);
                        deleteButton.setToolTipText("");
            		}
                }
            }
            else {
	    		String msg = "delmod propertyChange "+evt.getPropertyName();
	    		outLog(msg,false);
            }
        }


		public void itemStateChanged(ItemEvent e) {
			// Fields are split on any run of spaces or colons, so field 0 is the name, 1 the type
			// and 2 the size.
			String delim = "[ :]+";
			ItemSelectable source = e.getItemSelectable();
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
				if ((source == ckBoxes[i]) && !ckBoxes[i].isSelected()) {
					String[] tmpStrArr = tmpDrives[i].split(delim);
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
					String[] tmpStrArr = tmpDrives[i].split(delim);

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
							// tmpStrArr[4] holds vendor and product joined; the tier digit follows the vendor and "T0"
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
			// Delete is off while a drive to create from or the transformed boot drive is selected.
			deleteButton.setEnabled(createSelCnt == 0);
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
		
		class Task extends SwingWorker<Void, Void>
		{
			/**
			 * Both the delete and the modify paths end in System.exit(0), so the null return is
			 * reached only when neither flag is set.
			 */
			public Void doInBackground()
			{
				Random random = new Random();
				int progress = 0;
				
				if(delTier){
					
					int i;
					int sleepInterval=1000;
					boolean firstPass = true;	
						
				  outLog("start DelModTierDialog doInBackground delTier", false);
				  try {
					// Delete-all is used only when every tier is selected and no captured or
					// unselected drive is pending. Otherwise each selected row is deleted with its
					// own command.
					if(tdiskCount == tddSelCnt &&("".equals(capDrive)) && ("".equals(unSelDrive))){
						outLog("start DelModApp delete_all Task",false);
						deleteCompletionFile();
						setProgress(0);

						command = deleteAllCommand;
						outLog(command,false);
						Process p = Runtime.getRuntime().exec(command);
						Timer timer = new Timer();			        
						TimerTask killerTask = new TimeoutProcessKiller(p);
						// The killer destroys the process after 120 s unless it is cancelled
						// first. Its Timer thread is never cancelled.
						timer.schedule(killerTask,1000*120);
												
						while (progress < 100 && !isCancelled()) {
							// The step is capped so progress stops at 90. Because the loop test is
							// progress < 100, the loop ends only through a break or a cancel,
							// never by reaching the limit.
							progress += Math.min(random.nextInt(10), 90-progress);
							if(progress>=90) {
								progress=90;
							}
							setProgress(progress);
							Thread.sleep(random.nextInt(sleepInterval));
							
							if (firstPass){
								firstPass = false;
								sleepInterval = 3000;
							}
							
							String progLogStr = "del loop progress = "+progress;
							outLog(progLogStr, false);
						
							// The completion file is checked before the process exit. When it
							// appears, its result becomes exitVal and takes precedence over the
							// process exit code.
							if( completionFileExists() )
							{
								completedCompletion = true;
								String loopExit="Completed in middle of progress loop result "+completionFileResult;
								outLog(loopExit, false);
								break;
							}
							
							// p.exitValue() throws while the process is still running. Any exit
							// seen here, whether from the killer or on its own, sets
							// completedTimeout, which later maps to exitVal -1.
							try {
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;  						
							} catch (Exception e) {
							}
						}
							

						// In this loop the fall-through only happens on cancel. The code then
						// waits for the process, and an existing completion file still overrides
						// its exit code.
						if (!completedCompletion && !completedTimeout) { 					   

						outLog("del before p.waitFor ", false);					  					
						int returnVal = p.waitFor();
						    String retMsg = command+" ran with returnVal = "+returnVal;
						    outLog(retMsg, false);
							killerTask.cancel();
							exitVal = p.exitValue();
						    outLog("--delete after p.waitFor", false);	
						    
							retMsg = command+" ran with exitVal = "+exitVal;
						    outLog(retMsg, false);

						    if( completionFileExists() )
						    {
						    	exitVal = completionFileResult;
							    retMsg = "--delete_all completion file exists exitVal = "+exitVal;
							    outLog(retMsg, false);
						    }	
						} else {
							if (completedCompletion) { exitVal = completionFileResult; killerTask.cancel();}
							if (completedTimeout) exitVal = -1;
						}
						

						 setProgress(100);							  				
						 DelModTierDialog.this.setVisible(false);
						 outLog("-- delete near end of try", false);
						 p.destroy();	
					
					}
					else{
 						
						String sep = "[ :]+";
						int progressStep=0;
						int iiter=0;
						int failVal=0;  // the first failed command's result
				
		 	  			// Each selected row gets an equal share of 90%. For example, 4 selected
		 	  			// gives a step of 22 and targets 22, 44, 66 and 88 before the final 100. A
		 	  			// cntSelected of 0 throws here and lands in the error dialog.
		 	  			progressStep = 90/cntSelected;
		 	  			
						String progressStr = cntSelected+" delete commands progressInc = "+progressStep;
						outLog(progressStr, false);
					
						progress = 0;
					    setProgress(0);
					    
					for(i = 0; i < numCfgFile; i++){	
							
						String iStr = "del for loop start i = "+i;
						outLog(iStr, false);						
						
					if(ckBoxes[i].isSelected() == true) {					
						
						// Fields are split on runs of spaces or colons. tokens[0] is the drive,
						// tokens[1] the drive type and tokens[4] holds the tier number.
						String[] tokens = tmpDrives[i].split(sep);
					    String taskLogStr = "DelMod task progress i = "+i+" tokens[1] = "+tokens[1];
					    outLog(taskLogStr, false);
					    
				    if (tokens[1].equals("SSD") || tokens[1].equals("HDD") || tokens[1].equals("HYD")) 		    	
					{   deletingATier=false;
			    		    
			    		    if (findString(i,"Captured") || findString(i,"InVdisk")){
			    			capDrive = tokens[0];
			    		    }			    		    
			    		    else{
			    			String warnLogStr = "##### unknown option tokens[5] = "+tokens[5];
					    	  outLog(warnLogStr, false);
			    		    }   
			    		
			    		 command = deleteCaptureCommand+capDrive+" --suppress";
						 outLog(command,false);    
					}
					
							
				     else if (tokens[1].equals("TDD")){								
						// deletingATier is overwritten for every selected row, so with several
						// rows the last one decides between the "Tiers" and "Drives" wording.
						deletingATier=true;
						// With quadanoVendorLen 7 this is substring(9, 10), a single character.
						// Only one-digit tier numbers are taken, and a field shorter than 10
						// characters throws into the error path.
						tDiskNum = tokens[4].substring((quadanoVendorLen+2),quadanoVendorLen+3);
														
						command = deleteCommand+tDiskNum+" --suppress";
						outLog(command,false);
						
						// Get CarveOut value for each selected tier
						if(doGetCarveOut(-1,tDiskNum))
					    {
					    	String carveOutMsg;
					    	int carveOutDrive;
					    	carveOutDrive = doGetCarveOutDrive();
					    	
							if(carveOutDrive == -1)
								carveOutMsg = "This tier t="+tDiskNum+" to be deleted was"+
										" created using a drive that is shared between\n"+
										"this tier and a drive in the system.\n"+
										"Deleting this tier will also delete a drive";
							else
								carveOutMsg = "This tier t="+tDiskNum+" to be deleted was"+
										" created using Drive"+carveOutDrive+" that is shared between\n"+
										"tier t="+tDiskNum+" and Drive"+carveOutDrive+" in the system.\n"+
										"Deleting tier t="+tDiskNum+" will also delete Drive"+carveOutDrive;
							outLog(carveOutMsg,false);
							JOptionPane.showMessageDialog(mainWindow,carveOutMsg);
					    }
											
					}						
			    else{
					String errLogStr = "##### unknown drivetype tokens[1] = "+tokens[1];
					outLog(errLogStr, false);
					
			    }

				    String taskStr = "start DelModApp 1 or more delete Task";
				    outLog(taskStr, false);
				    deleteCompletionFile();
				    completedCompletion = false;
					Random randomd = new Random();
					    					outLog("--delete start", false);
					    					outLog(command, false);
											Process p = Runtime.getRuntime().exec(command);
												
											Timer timer = new Timer();			        
											TimerTask killerTask = new TimeoutProcessKiller(p);
											timer.schedule(killerTask,1000*120);
											
											// Each command advances progress to its own slice. For
											// example, with a step of 22 the third command (iiter
											// 2) targets 66.
											int progressTarget = (iiter+1)*progressStep;
											iStr = "iter = "+iiter+" progressStep = "+progressTarget;
											outLog(iStr, false);
											
											
											while (progress < progressTarget && !isCancelled()) {
												progress += randomd.nextInt(4);
												progressStr = "progress = "+progress;
												outLog(progressStr, false);
												// progress may overshoot the target because steps of
												// 0 to 3 are added, so the reported value is clamped
												// to the target.
												setProgress(Math.min(progress, progressTarget));
												Thread.sleep(randomd.nextInt(sleepInterval));
												
												if (firstPass){
													firstPass = false;
													sleepInterval = 3000;
												}
												
												String progLogStr = "del loop progress = "+progress;
												outLog(progLogStr, false);
											
												if( completionFileExists() )
												{
													completedCompletion = true;
													String loopExit="Completed in middle of progress loop result "+completionFileResult;
													outLog(loopExit, false);
													break;
												}
											
					        			}
								    						    
								    if (completedCompletion) {
								    	exitVal = completionFileResult;
								    	killerTask.cancel();
								    	
								    }
								    else
								    {
						    			
							    outLog("del before p.waitFor ", false);						    
							    int returnVal = p.waitFor();
							    progressStr = command+" ran with returnVal = "+returnVal;
							    killerTask.cancel();
							    exitVal = p.exitValue();
							    outLog("--delete after p.waitFor", false);	
							    
								progressStr = command+" ran with exitVal = "+exitVal;
							    outLog(progressStr, false);

							    if( completionFileExists() )
							    {
							    	exitVal = completionFileResult;
								    progressStr = "--delete completion file exists exitVal = "+exitVal;
								    outLog(progressStr, false);
							    }
								    }
							    
							    setProgress(progressTarget);							  								  
							    p.destroy();
							    if (failVal == 0 && exitVal < 0) failVal = exitVal;
								iiter += 1;
					} 
					
				}
				    if (failVal < 0) exitVal = failVal;

				    setProgress(100);				  				
				    DelModTierDialog.this.setVisible(false);
					outLog("-- delete at end of try", false);
				
					}	
				  	}		  			
					
					catch(Exception e)
					{
						outLog("ecmd.exe failed execution", true);						
						if(cntSelected == 1){
							String errOut = "Error deleting tier";
							outLog(errOut, true);
							JOptionPane.showMessageDialog(mainWindow, errOut);
						}
						else{
							String errOut = "Error deleting tiers";
							outLog(errOut, true);
							JOptionPane.showMessageDialog(mainWindow, errOut); 
						}
					}
					
					if(cntSelected == 1) {
						// A non-negative exitVal counts as success. -64 and -101 get specific
						// messages, and anything else gets a generic error.
						if (exitVal >=0) {
							if(!"".equals(tddDrive)){ 
							     String msg = "Tier successfully deleted";
							    outLog(msg, true);
							    JOptionPane.showMessageDialog(mainWindow, msg);										       
							}												
							else if (!"".equals(capDrive)){ 
							    String msg = "Drive successfully deleted";
							    outLog(msg, true);
							    JOptionPane.showMessageDialog(mainWindow, msg);										       
							}
						} else if (exitVal == -64){
							  String msg = "Error deleting tier, partition exists, please delete partition first";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						} else if (exitVal == -101){
							  String msg = "Metadata timeout deleting tier. Please retry the command";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						} else {
							  String msg = "Error deleting tier";
							  outLog(msg, true);
							 JOptionPane.showMessageDialog(mainWindow, msg);
						}						
					}
					else if (cntSelected >= 2){
							if (exitVal >=0) {	
								String msg;
								if (deletingATier){
							         msg = "Tiers successfully deleted";		
								}
										
								else
								{
									msg = "Drives successfully deleted";
								}
								outLog(msg, false);										       
								JOptionPane.showMessageDialog(mainWindow, msg);
							}	
							 else if (exitVal == -64){
							    String msg = "Error deleting tiers, partition exists on a tier, please delete partition first";
							    outLog(msg, true);
								 JOptionPane.showMessageDialog(mainWindow, msg);         		
							 } else if (exitVal == -101){
								  String msg = "Metadata timeout deleting tiers. Please retry the command";
								  outLog(msg, true);
								 JOptionPane.showMessageDialog(mainWindow, msg);
							} else {
							  String msg = "Error deleting tier";
							  outLog(msg, true);
							  JOptionPane.showMessageDialog(mainWindow, msg);
							}		
					}					
					else{
						String outTmp = "Unknown cntSelected option";
						outLog(outTmp, false);
					}				

					// The killer Timers are non-daemon threads that are never cancelled, and the
					// JVM ends here after the result dialog. done() is therefore not reached on
					// this path.
					System.exit(0);
					
					
				}
				else if(modTier)
				{
					String outTmp;
					int changed = 0;
					int convertOk = 0;
					int changeInitModeLater = 0;

					// Promote settings are touched only when the rate or the on/off flag differs
					// from the saved values.
					if( !((savePromoteRate == promoteRate) && (savePromoteOnOff == promoteOnOff)) )
					{
						boolean doPromoteRateSet = true;
						
						// Turning promotes off skips any rate change in the same pass.
						if((savePromoteOnOff != promoteOnOff) && (savePromoteOnOff == GLOBALON))
						{
							outTmp = " promoteOnOff was "+savePromoteOnOff+" promoteOnOff is "+promoteOnOff+" start --promote";
							outLog(outTmp, false);
							changed = 1;
							if( doPromote(promoteOnOff, false) )
							{
								String disableStr = "Promotes have been successfully disabled.";
								outLog(disableStr, false);
						    	JOptionPane.showMessageDialog(mainWindow, disableStr);									
							}
						}
						else
						{
							if((savePromoteOnOff != promoteOnOff) && (savePromoteOnOff == GLOBALOFF))
							{
								if( doPromote(promoteOnOff, false) )
								{
									outLog("Promotes have been successfully enabled.", false);
								}
							}
							
							// Rates from 2 to 10 count as one setting and rates above 10 as
							// another. For example, 3 to 7 sends nothing, while 1 to 5 or 5 to 12
							// sends --promoterate.
							if((promoteRate > AGGRESSIVE) && (promoteRate <= NORMAL) && (savePromoteRate > AGGRESSIVE) && (savePromoteRate <= NORMAL))
							{
								outTmp = " savePromoteRate  "+savePromoteRate+" promoteRate  "+promoteRate+" don't do --promoterate";
								outLog(outTmp, false);
								doPromoteRateSet = false;
							}

							if((promoteRate > NORMAL) && (savePromoteRate > NORMAL))
							{
								outTmp = " savePromoteRate  "+savePromoteRate+" promoteRate  "+promoteRate+" don't do --promoterate";
								outLog(outTmp, false);
								doPromoteRateSet = false;
							}
							
							if(doPromoteRateSet)
							{
								outTmp = " promoteRate was "+savePromoteRate+" promoteRate is "+promoteRate+" start --promoterate";
								outLog(outTmp, false);
								changed = 1;
								if( doPromoteRate(promoteRate, false) )
								{
									String successStr = "Promote Rate successfully modified.";
									outLog(successStr, false);
							    	JOptionPane.showMessageDialog(mainWindow, successStr);									
								}
							}
						}
					}
					
					if(savePolicy != policy)
					{			
						outTmp = " policy was "+savePolicy+" policy is "+policy+" start --policy";
						outLog(outTmp, false);
						
						changed = 1;
						if( doPolicy(policy, false) )
						{
							outTmp = "Policy successfully modified.";
							outLog(outTmp, false);
					    	JOptionPane.showMessageDialog(mainWindow, outTmp);							
						}
					}	
					
					if(saveDriveType != driveType){
						outTmp = " driveType was "+saveDriveType+" driveType is "+driveType+" start --drivetype";
						outLog(outTmp, false);
						
						int doDriveTypeRes = -1;
						String driveTypeStr = "something else";
						changed = 1;
						
						// Only 0 and 1 map to distinct types; any other value is sent as HDD.
						switch (driveType)
						{
							case HDDTIER:    driveTypeStr = "HDD";
									 break;
							case SSDTIER:	   driveTypeStr = "SSD";
									 break;
							default:   outTmp = "modify constructor unrecognized tier set to HDD driveType = "+driveType;
									   driveTypeStr = "HDD";
									   break;							
						}
						doDriveTypeRes = doDriveType(modTierName, driveTypeStr);
						
						if( doDriveTypeRes != -1 )
						{
							outTmp = "Drive Type successfully changed to "+driveTypeStr;
							outLog(outTmp, false);
					    	JOptionPane.showMessageDialog(mainWindow, outTmp);							
						}
					}
										
					// Per the checks below, 0 means done, -2 means no change, -1 means failure,
					// -17 means creation was refused for memory impact and -12 means not enough
					// memory.
					int cacheRes = doCacheCreateDel(false, hasCache, cacheSizeSel,null);
					outTmp = "cacheRes = "+cacheRes;
					outLog(outTmp, false);

					if(cacheRes == 0){
						changed = 1;
						if(hasCache)
						{
							outTmp = cacheSize+"G Cache for "+fuzeDriveName+" "+tddDrive+" deleted";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							outTmp = cacheSizeSel+" Cache for "+fuzeDriveName+" "+tddDrive+" created";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
					}
					else if(cacheRes != -2)	//no change in cache
					{
						changed = 1;
						
						if(hasCache)
						{
							if(cacheRes == -1)
							{
								outTmp =  "Failed to delete Cache for "+fuzeDriveName+" "+tddDrive;
								JOptionPane.showMessageDialog(mainWindow, outTmp);
								outLog(outTmp, false);
							}
						}
						else //don't have cache
						{
							if(cacheRes == -1)
							{
								outTmp =  "Failed to create Cache for "+fuzeDriveName+" "+tddDrive;
								JOptionPane.showMessageDialog(mainWindow, outTmp);
								outLog(outTmp, false);
							}
							else if(cacheRes == -17)
								{
									outTmp = "Failed to create Cache for "+fuzeDriveName+" "+tddDrive+
											". However, there may be \n"+
			                                "enough memory to create the cache, "+
											"but other applications could\n"+
			                                "be impacted. To create a cache anyway,"+
											" in a command window "+
		                                    "with admin privileges, do \n"+
		                                    "ecmd --create cache "+tddDrive+" "+cacheSizeSel+" --force ";
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
								else if(cacheRes == -12)
								{
									outTmp = "Failed to create Cache for "+fuzeDriveName+" "+tddDrive+
		                                    ". Not enough memory in the system to create the "+
		                                    cacheSizeSel+" cache.";
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
								else
								{
									outTmp = "Cache delete failed for "+fuzeDriveName+" "+tddDrive;
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									outLog(outTmp, false);
								}
						}
					}

					if(makeBootable)
					{
						outTmp = "start --update";
						outLog(outTmp, false);
						changed = 1;
						
						if(cntSelected == 2)
							updateOk = doUpdate(drive0Name,drive1Name);
						else
							updateOk = doUpdate(drive0Name,null);

						outTmp = "complete --update";
						outLog(outTmp, false);
					}
																										
					// Init mode is converted here only when the saved tier mode is 32, the mode
					// this code marks as tiered.
					if((saveInitMode != initMode) && (saveTierMode == EN_TIERED))	//tiered
					{
						outTmp = " initMode was "+saveInitMode+" initMode to be "+initMode+" start --convert";
						outLog(outTmp, false);
						
						// Changes where both the old and new init mode are 6 or above are skipped
						// entirely.
						if( !((saveInitMode>=6) && (initMode>=6)))
						{
						changed = 1;
						convertOk = doConvertInitMode(initMode, modTierName);
						
						if(convertOk == 1)
							outTmp = "Convert successfully done.";
						else if(convertOk == -1)
							outTmp = "Failed to convert tier to Initmode "+initMode;
						else if(convertOk == -5)
							outTmp = "Failed to convert tier to Initmode "+initMode+": Not supported with this "+licDescription;
						else if(convertOk == -62)
							outTmp = "Failed to convert tier because "+fuzeDriveName+" will exceed maximum "+
								"fast tier capacity supported with this "+licDescription;
						else if(convertOk == -34)
							outTmp = "Failed to convert tier because "+fuzeDriveName+" will exceed maximum "+
									"total tier capacity supported with this "+licDescription;
						else if(convertOk == -3)
							outTmp = "Failed to convert tier because a volume failed to shrink";
						else if(convertOk == -35)
					      	  outTmp ="Could not shrink highest volume of data drive to fast license capacity "+(licMaxSsdCapacity>>30)+" GiB"+
					      		  " greater than license SSD size is not supported.\n"+
					      		  "Suggest :\n"+
					      		  "1. Upgrade to Acme FuzeDrive Plus version which can support "+
					      		  "larger SSDs at www.vendor.example/upgrade.\n"+
					      		"2. Use Disk Manager to shrink the size of the data volume "+
					      		  "by at least "+(licMaxSsdCapacity>>30)+" GiB"+
					      		  " and retry this command.";
						else if(convertOk == -11)
						{
							outLog("EN_ERROR_RECOVERYPART should not get here",false);
							
					      	  outTmp = "Remove acceleration cannot proceed."+
				         			"A reserve partition has been detected at the end of the boot drive "+modTierName+".\n"+
				                    "Please manually shrink the size of your C: and"+
				     				"manually move the reserve partition before attempting to "+
				     				"remove the fast tier capacity.";
						}	
						else if(convertOk == -43)
							
							outTmp = "Failed to convert tier because a volume failed to shrink\n"+
									"Recommend run chkdsk on this volume and try again"; 
						else if (convertOk < 0)
						{
							outLog("Convert convertOk = "+convertOk+" = 0x"+Integer.toHexString(convertOk),false);
							
							// the low 16 bits hold the error code
							int shiftErrVal = convertOk << 16;
							shiftErrVal = shiftErrVal >> 16;
							outLog("Convert shiftErrVal = "+shiftErrVal,false);
							
							if(shiftErrVal == 11)
							{
								// The left shift drops bit 31 and the arithmetic right shift by 17
								// keeps bits 16-30 as a 15-bit count. For example, 0x8005000B
								// gives 0x000A0016 >> 17 = 5 GiB, with 11 in the low half.
								int requiredGib = (convertOk << 1 ) >> 17;
								outLog("Convert saw EN_ERROR_RECOVERYPART requiredGib = "+requiredGib,false);
								
						      	  outTmp = "Remove acceleration cannot proceed.A Reserved Partition exists at the end of boot drive "+modTierName+".\n"+
				         			"Please manually shrink the size of your C: by at least "+requiredGib+" GiB and\n"+
				         			"manually move the Reserved Partition to create an unallocated "+
				         			" partition of \nat least "+requiredGib+" GIB before attempting to "+
				         			"remove acceleration.";							  							
							}
							else
							{
								outLog("Convert saw unrecognized convertOk = "+convertOk,false);
								outTmp = "Failed convert tier to Initmode "+initMode;
							}
						}
						else if(convertOk == 0){
							if(initMode == FAST_FIRST){
								if((saveInitMode == RESERVE_LAST) || (saveInitMode == RESERVE_FIRST) || (saveInitMode == RESERVE_ADV_LAST) || (saveInitMode == RESERVE_ADV_FIRST))
									outTmp = "User rejected convert tier to Initmode Full_Tier";
								else
									outTmp = "User rejected convert tier to Initmode Low";
							}
							else if(initMode == FAST_SPLIT)
								outTmp = "User rejected convert tier to Initmode Fast_Split";						
							else if(initMode == FAST_LAST)
								outTmp = "User rejected convert tier to Initmode Fast_Last";						
							else if(initMode == RESERVE_LAST)
								outTmp = "User rejected convert tier to Initmode Reserve_Last";						
							else if(initMode == RESERVE_FIRST)
								outTmp = "User rejected convert tier to Initmode Reserve_First";						
							else if(initMode == RESERVE_ADV_LAST)
								outTmp = "User rejected convert tier to Initmode Reserve_Adv_Last";						
							else if(initMode == RESERVE_ADV_FIRST)
								outTmp = "User rejected convert tier to Initmode Reserve_Adv_First";						
							else
								outTmp = "User rejected convert tier to Initmode "+initMode;						
						}
						else
								outTmp = "Failed converting tier to Initmode "+initMode;						

						outLog(outTmp, false);
						
						// After a successful init mode change, the dialog is held back if a tier
						// mode change follows in the same run.
						if( (convertOk == 1) && (saveTierMode != tierMode) )
							outLog("doConvertInitMode successfully done, but more to do don't show dialog box",false);						
						else
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
							outLog("Don't change initmode for RESERVE_FIRST RESERVE_LAST diff",false);
					}
					
					if(saveTierMode != tierMode)
					{
						boolean firstPass = true;
						int sleepInterval = 1000;
						String procIn = "";

						outTmp = "tierMode was "+saveTierMode+" tierMode to be "+tierMode+" start --convert";
						outLog(outTmp, false);
						changed = 1;
						
				   	  	if(cntSelected <= 0){
				   	  		outTmp = "Select at least one drive to convert";
							outLog(outTmp, false);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
				   	  		System.exit(0);
				   	  		
				   	  	}
				   	  	else{	
				   	  		
							// Going from 32 to 15 with init mode 0-2 first runs the prep step,
							// then moves drive0Name to init mode 7. The prep step is therefore not
							// repeated below.
							if( (saveTierMode == EN_TIERED)  &&   (tierMode == EN_SINGLE)   && ((initMode == FAST_FIRST)  ||  (initMode == FAST_LAST)     ||   (initMode == FAST_SPLIT)))
							{
								  int cvRes;
								  twoStepToSingle = true;
								  outTmp = "twoStepToSingle set to true";
								  outLog(outTmp,false);
								  
							      // twoStepToSingle was just set to true, so the prep call always
							      // runs here.
							      if(twoStepToSingle)
			   	  					cvRes = doConvertTierModePrep(saveTierMode, tierMode, drive0Name);
							      else
							      {
							    	  outTmp = "Not two step so convert initmode";
							    	  outLog(outTmp,false);
							    	  cvRes = 1;
							      } 
			   	  				  if(cvRes == 1){
			   	  					outTmp = "doConvertInitMode place "+drive0Name+" into RESERVE";
									outLog(outTmp, false);
									
			   	  					cvRes = doConvertInitMode(RESERVE_FIRST, drive0Name);

			   	  				  }
			   	  				  else
			   	  					cvRes = 0;
			   	  				if(cvRes == 1)
			   	  					convertOk = 1;
			   	  				else
			   	  				{
			   	  					convertOk = 0;
			   	  					if(cvRes == -3)
                                    {
                                    	outTmp = "Convert to reserve failed, unable to shrink volume";
										outLog(outTmp, false);
									    JOptionPane.showMessageDialog(mainWindow, outTmp);
                                    }
									else if(cvRes == 0 )
			   	  				  {
			   	  					  if(twoStepToSingle)
			   	  						outTmp = "Convert to single rejected by user";
			   	  					  else
			   	  						outTmp = "Convert to reserve rejected by user";

			   	  					outLog(outTmp, false);
								    JOptionPane.showMessageDialog(mainWindow, outTmp);
			   	  				  }
									else
			   	  				  {
			   	  					outTmp = "Convert to reserve failed";

			   	  					outLog(outTmp, false);
								    JOptionPane.showMessageDialog(mainWindow, outTmp);
			   	  				  }
			   	  				}
							}
							else if ((saveTierMode == EN_SINGLE) && (tierMode == EN_TIERED) && ((initMode==FAST_FIRST) || (initMode==FAST_LAST) || (initMode==FAST_SPLIT))){
								
								changeInitModeLater = 1;
								convertOk=1;
								twoStepToFull=true;
								
								outTmp = "doConvertTierModePrep later, keep in reserve until single > tiered";
								outLog(outTmp,false);
								
							}
							else
							{
								convertOk = 1;
								outTmp = "initMode = "+initMode+" about to change tierMode";
								outLog(outTmp,false);
								
							}
							
			   	  			// A convertOk of 1 is required before the prep step. Any other value
			   	  			// leaves convertOk as it is and skips the tier mode change.
			   	  			if( convertOk == 1){										// If the first convert succeeded
			   	  				if(twoStepToSingle){
			   	  					convertOk = 1;
			   	  					outLog("twoStepToSingle doConvertTierModePrep done earlier",false);
			   	  				}
			   	  				else
			   	  					convertOk = doConvertTierModePrep(saveTierMode, tierMode, drive0Name);
			   	  			}
						}
													
						if(convertOk == 1)
						{
							if(((saveTierMode == EN_TIERED) && (tierMode == EN_SINGLE) ) || ((saveTierMode == EN_COPY_TIER) && (tierMode == EN_SINGLE) )){
								
	        					try {
									int migrateStatus = 1;
									Random randomt = new Random();
									int progresst = 0;
									int badStateRetryCnt = 0;
									boolean secondCallZero = false;
									setProgress(0);

									Runtime rt = Runtime.getRuntime();
									outLog("start tiered to single convert Task", false);
									deleteCompletionFile();

									completedCompletion = false;
									
									// A negative reading is retried once. The second result is
									// used either way.
									int bytesRemaining = doGetConvertMBLeft(drive0Name);
									if(bytesRemaining < 0)
									{
										outLog("Retrying doGetConvertMBLeft",false);
										bytesRemaining = doGetConvertMBLeft(drive0Name);
									}
									
									// low 28 bits hold the MB remaining, bits 29-30 the migrate state
									int origMbRemaining = bytesRemaining & 0x0FFFFFFF;
									// The mask clears bits 28 and 31, so the shift by 29 yields
									// only bits 29-30, a value from 0 to 3 that is never negative.
									// For example, 0x40000400 gives 1024 MB remaining and state 2.
									int migrateState = (bytesRemaining & 0x6FFFFFFF) >> 29;
									
									if(gSleepInterval != 0){
										sleepInterval = gSleepInterval;
										outLog("sleepInterval set to "+sleepInterval,false);
									}
									
									boolean ignoreCompletionFile;
									Process p;
									
									// If no MB are left or migrate state is not 1, a new --release
									// conversion is started. Otherwise a conversion is already
									// running, and only a status command is issued.
									if ((origMbRemaining == 0) || (migrateState != 1)){
										int loopCount = 0;
										boolean exitLoop = false;
										int maxLoops = 50;
										ignoreCompletionFile = true;
										outLog("force ignoreCompletionFile",false);
										
										if((saveTierMode == EN_TIERED) && (tierMode == EN_TIERED))
										{
											outTmp = "Note if you press cancel during the convert to single,\n it can take up to "+sleepInterval/1000+" seconds for the cancel to respond.";
											outLog(outTmp,false);
										}
										
										procIn = "ecmd --convert "+drive0Name+" single --release";
										procIn += " --suppress";
										outLog(procIn,false);
										
										p = rt.exec(procIn);
										
										// This polls at most 50 times at 500 ms, about 25 seconds,
										// and stops early once the process has exited.
										// p.exitValue() throws while the process is still running.
										do {
											int progressVal = progressFileValue();
											try {
												exitVal = p.exitValue();
												exitLoop = true;
												outTmp = "Conv got exitValue = "+exitVal;
												outLog(outTmp,false);
											} catch (Exception e) {
												outLog("conv process still running",false);
											}
											Thread.sleep(500);
											loopCount++;
											outTmp = "convert single loop loopCount = "+loopCount+" progressVal = "+progressVal;
											outLog(outTmp,false);
										} while ((loopCount < maxLoops) && !exitLoop);
										
										outLog("Loop exited",false);
										int bytesLeft = doGetConvertMBLeft(drive0Name);
										if(bytesLeft < 0)
										{
											outLog("See a possible driver problem, continue",false);
										}
										else
										{
											origMbRemaining = bytesLeft & 0x0FFFFFFF;
											migrateState = (bytesLeft & 0x6FFFFFFF) >> 29;
											// The non-short-circuit & is harmless here because
											// both operands are plain booleans. secondCallZero
											// lets the progress loop below finish at once.
											secondCallZero = (origMbRemaining == 0) & (migrateState == 2);
											outTmp = "convert origMbRemaining = "+origMbRemaining+" gbRemaining = "+(origMbRemaining >> 10)+" migrateState "+migrateState;
											outLog(outTmp,false);
										}
									}
									else
									{
										ignoreCompletionFile = true;
										
										procIn = "ecmd --convert "+drive0Name+" status";
										procIn += " --suppress";
										outLog(procIn,false);
										
										p = rt.exec(procIn);
										
										outTmp = "convert origMbRemaining = "+origMbRemaining+" convert to single already running for "+drive0Name;
										outLog(outTmp, false);
										
										outTmp = "Convert to single already running for "+drive0Name+". The conversion will continue.";
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									
									Timer timer = new Timer();			        
									TimerTask killerTask = new TimeoutProcessKiller(p);
									
									// A reading of no MB left without migrate state 1, or MB left
									// with state 0, gets a fixed 160 s killer. A normal migrate
									// uses gKillerTime instead.
									if(((origMbRemaining == 0) && (migrateState != 1)) || ((origMbRemaining != 0) && (migrateState == 0)))
									{
										if(secondCallZero)
										{
											migrateStatus = 1;
											outLog("##### Convert to single 0 MB remaining secondCallZero migrate complete",false);
										}
										else if((origMbRemaining == 0) && (migrateState == 0))
										{
											outLog("Automatic migrate complete probably done",false);
										}
										else
										{
											inBadState = true;
											badStateRetryCnt++;
											if((origMbRemaining == 0) && (migrateState != 1))
												outLog("Convert to single inBad State 0 MB remaining",false);
											else
												outLog("Convert to single inBadState not in migrate state",false);
										}
										outLog("killer schedule A",false);
										timer.schedule(killerTask,1000*160);
									}
									else
									{
										migrateStatus = 1;
										outLog("Normal migrate gKillerTime "+gKillerTime+" gSleepInterval "+gSleepInterval,false);
										timer.schedule(killerTask,gKillerTime);
										allowCancel = true;
									}
									
									while (progresst < 100 && !isCancelled()) {
										if(migrateStatus != 0)
										{
											if(secondCallZero)
											{
												exitVal = 0;
												progresst = 100;
												outTmp = "loop convert single secondCallZero = "+secondCallZero+" progress set to "+progresst+" now exit loop";
												outLog(outTmp,false);
											}
											else
											{
												Thread.sleep(randomt.nextInt(sleepInterval));
												
									    		int bytesLeft = doGetConvertMBLeft(drive0Name); 
									    		int mbRemaining = bytesLeft & 0x0FFFFFFF;
									    		int curMigrateState = (bytesLeft & 0x6FFFFFFF) >> 29;
									    		
									    		outLog("No deleteCompletionFile",false);
									    		
									    		// A -2 reading marks a driver restart. Any negative
									    		// reading stops the loop as a timeout with exitVal
									    		// -1.
									    		if(bytesLeft < 0)
									    		{
									    	    	if(bytesLeft == -2)
									    	    	{
									               		driverReset = true;
										               	outLog("Driver restart detected.\n"+
										               			"Re-enable the driver,run eConfig restart the convert, to single and migrate will continue\n",false);
									    	    	}
									    	    	else
									    	    	{
									    	    		outLog("killer cancel A",false);
									    	    		outLog("Convert error in middle make it a timeout",false);
									    	    	}
									    	    	exitVal = -1;
									    	    	completedTimeout = true;
									    	    	killerTask.cancel();
									    	    	break;
									    		}
									    		
									    		// A reading of 0 MB left whose state is not 2 counts
									    		// as a bad poll. If the start was already in a bad
									    		// state, the count begins at 1, so two more bad
									    		// polls reach the limit of 3.
									    		if((mbRemaining == 0) && (curMigrateState != 2))
									    		{
									    			badStateRetryCnt++;
									    			outTmp = "badStateRetryCnt incremented to "+badStateRetryCnt;
									    			outLog(outTmp,false);
									    		}
									    		
									    		// Setting progress to 100 ends the outer loop on its
									    		// next test, with exitVal -1 reported below.
									    		if(badStateRetryCnt == 3)
									    		{
									    			exitVal = -1;
									    			progresst = 100;
									    			outTmp = "Convert failed badStateRetryCnt = "+badStateRetryCnt+" exit with error";
									    			outLog(outTmp,false);
									    		}
									    		else
									    		{
													if((mbRemaining == 0) && (curMigrateState == 2))
													{
														progresst = 100;
														outTmp = "mbRemain == 0 and migrate complete set progress to 100";
													}
													else if(origMbRemaining == 0)
													{
														progresst++;
														outTmp = "origMbRemaining == 0, bad state";
													}
													else
													{
														// This is the percentage done relative to the first
														// reading. For example, origMbRemaining 2048 and
														// mbRemaining 512 give 100*1536/2048 = 75. The
														// origMbRemaining == 0 branch above keeps this from
														// dividing by zero.
														progresst = 100 * (origMbRemaining - mbRemaining) / origMbRemaining;
														outTmp = "loop convert single mbRemaining = "+mbRemaining+" migrateState "+curMigrateState+" progress = "+progresst;
													}
													outLog(outTmp, false);
									    		}
											}
											setProgress(progresst);
										}
										else
										{
											outLog("Should never get here",false);
											progresst += Math.min(randomt.nextInt(10), 90);
											if(progresst>=90) {progresst=90; }
											setProgress(progresst);
											Thread.sleep(randomt.nextInt(sleepInterval));
											if(firstPass)
												firstPass = false;
											outTmp = "convert single random loop progress = "+progresst;
											outLog(outTmp,false);
										}
										
										if (isCancelled()) {
											outTmp = procIn+ " was canceled by user in loop";
											outLog(outTmp, false);
											break;
										}

										if( completionFileExists() )
										{
											if( ignoreCompletionFile == false) {		
												completedCompletion = true;
												String loopExit="Completed convert single in middle of  progress loop result "+completionFileResult;
												outLog(loopExit, false);
												break;
											}
											outLog("Completed convert status in middle of  progress loop but ignore ",false);
										}	
										   
						        		try 
										{
							    			// In the bad state the process exit code is not read,
							    			// so completionFileResult takes whatever exitVal
							    			// already holds.
							    			if(inBadState == false)
							    				exitVal = p.exitValue();
											// ignoreCompletionFile is set to true on both paths
											// before this loop, so this always continues. The loop
											// therefore ends only at progress 100, on cancel, or
											// on the negative-reading break above.
											if(ignoreCompletionFile)
											{
												if(inBadState)
													completionFileResult = exitVal;
												
												outLog("Completed convert status at try  but ignore completion exitVal = "+exitVal,false);
												continue;
											}
											completedTimeout = true;
											outLog("Convert completed in middle due to a timeout",false);
										} 
						        		catch (Exception e)
						        		{
						        			continue;
										}
						        		break;
									}
									
								    // Reaching here after a cancel still falls through to waitFor
								    // below when neither completion flag is set.
								    if (isCancelled()) {
	                                    outTmp = procIn+ " was canceled by user";
	                                    outLog(outTmp, false);
									}
								    
								    if (!completedCompletion && !completedTimeout)
								    {
								    	outLog("create convert before p.waitFor ", false);
								    	int returnVal = p.waitFor();
								    	outLog("--convert after p.waitFor", false);
								    	outTmp = procIn+" ran with returnVal = "+returnVal;
								    	outLog(outTmp, false);
								    	outLog("killer cancel C",false);
								    	killerTask.cancel();
								    	exitVal = p.exitValue();
								    	outTmp = procIn+" ran with exitVal = "+exitVal;
								    	outLog(outTmp, false);
								    	if( completionFileExists() )
								    	{
								    		exitVal = completionFileResult;
								    		outTmp = "Convert single completion file exists exitVal "+exitVal;
								    		outLog(outTmp, false);
								    		if(inBadState)
								    		{
								    			exitVal = -1;
								    			outLog("In bad state exitVal set to -1",false);
								    		}
								    	}
								    }
								    else
								    {
								    	if (completedCompletion) {
								    		exitVal = completionFileResult;
								    		outLog("killer cancel B",false);
								    		killerTask.cancel();
								    	}
								    	if (completedTimeout)
								    		exitVal = -1;
								    }
								    
								    outLog("-- create single near end of try", false);
								    p.destroy();
				                }
				                catch( Exception ee)
				                {	               	  
				                	outTmp = "Error occurred: " + ee.getMessage();
				                	outLog(outTmp,false);
				                	outLog("ecmd.exe --convert single failed execution",true);
				                	exitVal = -1;
				                }
								
								// On a driver reset no error dialog is shown here, because the
								// restart message is shown further down.
								if(exitVal < 0)
								{
									if(inBadState)
										outLog("Error inBadState exitVal = "+exitVal,true);
									else if(!driverReset)
									{
										outLog("Error exitVal = "+exitVal,true);
										JOptionPane.showMessageDialog(mainWindow, "Error converting tier to single mode");
									}
									else
										outLog("Driver reset error exitVal = "+exitVal,true);
								}
								
								outLog("Convert completed migratecomplete now done here",false);
								
								int migrateRes;
								// Mode 48 to single skips migrate completion and is treated as
								// success with exitVal 0.
								if(saveTierMode == EN_COPY_TIER)
								{
									outLog("When converting from copy_tier to single, no need to do migrate complete",false);
									inBadState = false;
									exitVal = 0;
									migrateRes = 0;
								}
								else if(driverReset)
								{
									migrateRes = 1;
									outLog("Problem with tiering driver, no complete migrate",false);
								}
								else
									migrateRes = doCompleteMigrate(drive0Name);
								
								if(migrateRes == 0)
								{
									outTmp = procIn+" at end successful";
									outLog(outTmp,false);
									if(exitVal == 0)
									{
										outTmp = "Tier converted to single mode";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									else if(inBadState)
									{
										outLog("Error converting tier to single mode inBadState",false);
										JOptionPane.showMessageDialog(mainWindow, "Error converting tier to single mode, please retry the command");
									}
									else
									{
										outTmp = "Error converting tier to single mode";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
								}
								else
								{
									if(driverReset)
									{
										outTmp = "Driver restart detected.\n"+
												"Re-enable the driver, run eConfig restart the convert, to single and migrate will continue\n";
										outLog(outTmp,false);
										JOptionPane.showMessageDialog(mainWindow, outTmp);
									}
									else
									{
										outTmp = procIn+" at end failed inBadState = "+inBadState+"probably auto migrate complete";
										outLog(outTmp,false);
										if(inBadState)
											outLog("Error converting tier to single mode inBadState probably auto migrate complete",false);
										else
											outLog("Error converting tier to single mode A",false);
									}
									setProgress(100);
								}
					        }
						else
						{
							if(((saveTierMode == EN_SINGLE) && (tierMode == EN_TIERED)) | ((saveTierMode == EN_SINGLE) && (tierMode == EN_COPY_TIER)) ){
								if(doCheckPerformance(drive0Name,convertTierName,false) != 1){
									outTmp = "Adding a slower drive to a single media tier is not supported.";
									outLog(outTmp,false);
									JOptionPane.showMessageDialog(mainWindow, outTmp);
									System.exit(0);
								}
								outLog("cntSelected = "+cntSelected,false);
								
								// With more than one drive, a vDrive is created first with the
								// pending command. Its number from the completion file or the exit
								// code names the convert target "vdrive"+vdriveRes.
								if(cntSelected > 1){
								
								int vdriveRes = -1;
									 try {
									String taskStr = "start Vdrive Create Task no carve out";
									outLog(taskStr, false);
									deleteCompletionFile();
									completedCompletion = false;									    
                                    	    Random randomt = new Random();
											int progresst = 0;
									
	        	                	    	setProgress(0);
										outLog(command, false);
										Process p;
										int returnVal;
										String progLogStr;

										p = Runtime.getRuntime().exec(command);
										Timer timer = new Timer();			        
										TimerTask killerTask = new TimeoutProcessKiller(p);
										timer.schedule(killerTask,1000*160);
										while (progresst < 50 && !isCancelled()) { // vdisk create goes to 50% only			                        	
											progresst += Math.min(randomt.nextInt(10), 49-progresst);
											if(progresst>=49) {progresst=49; }
											setProgress(progresst);
											Thread.sleep(randomt.nextInt(sleepInterval));
											
											if (firstPass){
												firstPass = false;
												sleepInterval = 5000;
											}
								
											progLogStr = "vdrive create loop progress = "+progresst;
											outLog(progLogStr, false);		
										
										    if( completionFileExists() )
										    {
										    	completedCompletion = true;
												String loopExit="Completed vdrive in middle of progress loop result "+completionFileResult;
												outLog(loopExit, false);
												vdriveRes = completionFileResult;
												String vExit = "Vdrive create Completed in middle of progress loop vdrive = "+vdriveRes;
												outLog(vExit,false);
												break;
										    }						                        	
						            	try {
						                        		exitVal = p.exitValue();
														vdriveRes = exitVal;
														String vExit = "Vdrive create Completed exitVal vdrive = "+vdriveRes;
														outLog(vExit,false);
						            		                completedTimeout = true;
						            		                outLog("Vdrive create completed in middle due to a timeout",false);
						            		                break;
						            	            } catch (Exception e) {
														
						            	            }
						                        	}
							                        
												    if (completedCompletion || completedTimeout)
												    {
												    	if (completedCompletion) {
												    		exitVal = completionFileResult;
												    		killerTask.cancel();
												    	}
												    	if (completedTimeout)
												    		exitVal = -1;
												    }
												    else{
										    outLog("create vdrive before p.waitFor ", false);
										    returnVal = p.waitFor();
														outLog("--create vdrive adv after before p.waitFor", false);
														progLogStr = command+" ran with returnVal = "+returnVal;
										    outLog(progLogStr, false);
														killerTask.cancel();
														exitVal = p.exitValue();
														progLogStr = command+" ran with exitVal = "+exitVal;
										    outLog(progLogStr, false);
												 		if( completionFileExists() )
														{
															exitVal = completionFileResult;
															progLogStr = "create vdrive completion file exists exitVal "+exitVal;
														outLog(progLogStr, false);
														}	
											    }
									 
										    // The vDrive step covers progress 0-49. 51 marks its
										    // end before the convert restarts progress at 0.
										    setProgress(50+1);					             						    

				                			outLog("-- create vdrive near end of try", false);

				                			p.destroy();


			                				if(exitVal < 0){
			                					setProgress(100);
												outTmp = "vDrive creation failed";
												outLog(outTmp, true);
												JOptionPane.showMessageDialog(mainWindow, outTmp);
												throw new Exception();
			                				}
										    
										    deleteCompletionFile();
										    completedCompletion = false;
										    if((saveTierMode == EN_SINGLE) && (tierMode == EN_TIERED))
										    {
		                                        procIn = "ecmd --convert "+convertTierName+" tiered "+"vdrive"+vdriveRes;
										    }
										    else
										    {
		                                        procIn = "ecmd --convert "+convertTierName+" copy_tier "+"vdrive"+vdriveRes;
										    }

		                                    outLog(procIn,false);           	
									}
									catch(Exception e)
									{
										String progLogStr = "Error occurred: " + e.getMessage();
										outLog(progLogStr, false);
										outLog("ecmd.exe --create vdrive failed execution", true);																			
										
										exitVal = -1;
									} 
								}
													
								try {
									String taskStr = "Start convert from single process";
									outLog(taskStr, false);
                            	    deleteCompletionFile();
								    completedCompletion = false;
                                	    Random randomt = new Random();
									int progresst = 0;
									int returnVal;
									String progLogStr;
                      	  	
	        	                	    	setProgress(0);
						// With one drive the convert targets drive0Name. With more, procIn already
						// holds the vDrive target built above.
						if((saveTierMode == EN_SINGLE) && (tierMode == EN_TIERED))
						{
							if(cntSelected == 1)
								procIn = "ecmd --convert "+convertTierName+" tiered "+drive0Name;
						}
						else
						{
							if(cntSelected == 1)							
								procIn = "ecmd --convert "+convertTierName+" copy_tier "+drive0Name;
						}
						
						String convertCmd = procIn+ " --suppress";
						
						outLog(convertCmd,false);
						
						Process p = Runtime.getRuntime().exec(convertCmd);
						
						Timer timer = new Timer();			        
						TimerTask killerTask = new TimeoutProcessKiller(p);
						timer.schedule(killerTask,1000*150);
						
                        while (progresst < 100 && !isCancelled()) { 			                        	
                        		progresst += Math.min(randomt.nextInt(10), 90-progresst);
								if(progresst>=90) {progresst=90; }
                        		setProgress(progresst);
						Thread.sleep(randomt.nextInt(1000));

						progLogStr = "convert loop progress = "+progresst;
						outLog(progLogStr, false);		
					
						    if( completionFileExists() )
						    {
						    	completedCompletion = true;
								String loopExit="Completed convert in middle of progress loop result "+completionFileResult;
								outLog(loopExit, false);
								break;
						    }
				        	try {
				        		exitVal = p.exitValue();
                                completedTimeout = true;
                                String loopExit="Convert completed in middle due to a timeout exitVal = "+exitVal;
								outLog(loopExit, false);
                                break;
            	            } catch (Exception e) {
								
            	            }
                        }
                        
					    if (completedCompletion || completedTimeout)
					    {
					    	if (completedCompletion) {
					    		exitVal = completionFileResult;
					    		killerTask.cancel();
					    		
					    	}
					    	if (completedTimeout)
					    		exitVal = -1;
					    }
					    else{
						    	outLog("create vdrive before p.waitFor ", false);
						    	returnVal = p.waitFor();
								progLogStr = convertCmd+" ran with returnVal = "+returnVal;
						    	outLog(progLogStr, false);
								killerTask.cancel();
								exitVal = p.exitValue();
								progLogStr = convertCmd+"create convert ran with exitVal = "+exitVal;
						    	outLog(progLogStr, false);
						 		if( completionFileExists() )
								{
									exitVal = completionFileResult;
									progLogStr = "convertCmd completion file exists exitVal = "+exitVal;
									outLog(progLogStr, false);
								}	
					    }
			 
						    setProgress(95);				  
						    outLog("-- create convert near end of try", false);
							p.destroy();	
							
						    // When the init mode change is deferred, progress stays at 95 until
						    // that change completes below.
						    if(changeInitModeLater == 0)		
							 setProgress(100);

						  DelModTierDialog.this.setVisible(false);
								    						    
                                    }
					catch(Exception e){
						outLog("-- create vdrive, convert start of catch", true);
                                        		
                                        	if(cntSelected == 1){
							outTmp = "Error creating vDrive, convert";
                    					outLog(outTmp, true);
               				        	JOptionPane.showMessageDialog(mainWindow, "Error creating vDrive");
                                        		System.exit(0);                                     			
                                        	}
                                        	else{
							 outTmp = "Error creating vDrive, convert";
                    					 outLog(outTmp, true);
							 JOptionPane.showMessageDialog(mainWindow, "Error creating vDrive");
							 System.exit(0);
                                        	}
					}
					
				    // Negative codes map to messages: -62 fast tier license limit, -34 total tier
				    // limit, -14 copy_tier refused, -57 sector size mismatch.
				    if (exitVal < 0) {
					if (exitVal == -62){
					    String msg = "Tier convert failed because it will exceed the maximum "+(licMaxSsdCapacity>>30)+" GiB"+
                                			" of fast tier capacity supported with this "+licDescription;
					     outLog(msg, false);
            		                  	JOptionPane.showMessageDialog(mainWindow, msg);
                		    		
                		    	} else if (exitVal == -34){
					    	        String msg = "Tier convert failed because it will exceed the maximum "+(licTotCapacity>>30)+" GiB"+
                				" of total tier capacity supported with this "+licDescription;
						    outLog(msg, false);
                				JOptionPane.showMessageDialog(mainWindow, msg);
                		    		
                		    	} else if (exitVal == -14) {
							    String msg = "Tier convert to copy_tier failed because this tiered drive has \npreviously been operated in full or reserve tier mode";
                			                    outLog(msg, false);
                					    JOptionPane.showMessageDialog(mainWindow, msg);
                		    	} else if (exitVal == -57) {
							    String msg = "Tier convert failed because the sector size of the tier, probably 512\n"+
									 "does not support adding drives that have a sector size of 4096.\n"+
									 "To do this, either add a drive with a sector size of 512 or (1) Delete the tier\n"+
									 "(2)Do ecmd --sectorsize 4096"+
									 "(3) Create a new tier and repeat this command again.";
			 		                    
							    outLog(msg, false);
                					    JOptionPane.showMessageDialog(mainWindow, msg);
						    } else {
							    String msg = "Error converting tier";
							    outLog(msg, false);
                    					    JOptionPane.showMessageDialog(mainWindow, msg);
                                        	}
				    }				    
				    else{
					String[] argsGib = new String[2];	            			   	
 					// This runs the init mode change postponed by the 15 to 32 branch, now that
 					// the tier is no longer single.
 					if(changeInitModeLater != 0)
 					{
 						outLog("Now that single -> tiered done, change to full tier mode",false);
						doConvertInitMode(initMode, convertTierName);
						setProgress(100);
 					}
 					
                    argsGib[0] = vdriveName;
                    int bsSize = doGetGib(argsGib);
                    
	              // Shift binds tighter than >, so this compares GiB with GiB. For example,
	              // 137438953472 bytes >> 30 = 128 GiB.
	              if( bsSize > licMaxSsdCapacity>>30 )
	              {
		                String msg;
					int driveNum = doGetCarveOutDrive();
					if(driveNum == -1)
					{
						msg = "Because this "+licDescription+" only allows "+(licMaxSsdCapacity>>30)+" GiB \n"+
		                        "of fast tier capacity and the fast tier drive was larger, \n"+
		                        "a vDrive was created with the remainder. This drive can be \n"+
		                        "seen in Disk Manager and Device Manager and can be \n"+
		                        "used as a normal drive.";
					}
					else
					{
		                msg = "Because this "+licDescription+" only allows "+(licMaxSsdCapacity>>30)+" GiB \n"+
		                        "of fast tier capacity and the fast tier drive was larger, \n"+
		                        "Drive"+driveNum+" was created with the remainder. This drive can be \n"+
		                        "seen in Disk Manager and Device Manager and can be \n"+
		                        "used as a normal drive.";
					}
					
					outLog(msg, false);
		                	JOptionPane.showMessageDialog(mainWindow, msg);
	              } 					  
				  
				  if((saveTierMode == EN_SINGLE) && (tierMode == EN_TIERED))
				  {
					  if((initMode == RESERVE_LAST) || (initMode == RESERVE_FIRST) || (initMode == RESERVE_ADV_LAST) || (initMode == RESERVE_ADV_FIRST))
						  outTmp = "Tier converted to reserve successfully";
					  else
						  outTmp = "Tier converted to full_tier successfully";
				  }
				  else
			          outTmp = "Tier converted to copy_tier successfully";

			      outLog(outTmp, false);
			      JOptionPane.showMessageDialog(mainWindow, outTmp);
				    }	
				}
				else
				{
					outTmp = "Going from mode "+saveTierMode+" to mode "+tierMode+" is NOT supported";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, outTmp);																		
				}
			
				}													
				}
					}

				if( (saveInitMode != initMode) && (saveTierMode == EN_SINGLE))
				{
				}

				if(changed == 0)
				{
					outTmp =  "No values changed for "+fuzeDriveName+" "+tddDrive+". Nothing modified.";		
					JOptionPane.showMessageDialog(mainWindow, outTmp);
					outLog(outTmp, false);
				}
				else
				{
					outLog("All operations completed, exit",false);
				}
				System.exit(0);
				}
				
				return null;
			}
			
			public void done(){
				
				outLog("task DelModTierDialog done", false);
				
			}
		}
    }
	
	class CreateTierDialog
	extends JDialog
	implements ItemListener, ActionListener, PropertyChangeListener
	{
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
		private JPanel morphPanel = null;
		private JPanel middlePanel = null;
		private JPanel helpPanel = null;
		private JButton createButton = null;
		private JButton createOptButton = null;
		private JButton cancelButton = null;
		private JButton whyButton = null;
		private String outTmp;
		private int i;
		private int origTierType;
		private int tierType;
		
		private int bootDriveInx = -1;
		private int bootDriveType = -1;
		private String bootDriveStr = "";
		private String nonBootDriveStr = "";
		private int exitVal;
		private int returnVal;
		private Task task;
		private boolean cancelCreate = false;
		private boolean firstTime = true;
		private boolean switchVdiskOrder = false;

        /**
         * With noGuiSetup set, no widgets are built and the constructor returns early. A modal
         * dialog that is shown does not return from setVisible, and so not from this constructor,
         * until it is closed.
         */
        public CreateTierDialog(JFrame frame, boolean modal, int tierType, String title, boolean noGuiSetup) {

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
                if (tierType == TWOMULTITIER) {
                    boolean noGuiSetupOk = noGuiTwoDriveTier(TWODRTIER);
                    if (noGuiSetupOk) {
                        createTwoDriveTier();
                    } else {
                        outLog("noGuiSetupOk = " + noGuiSetupOk + " return", false);
                    }
                } else if (tierType == TRANSFORMDATA) {
                    boolean noGuiSetupOk = noGuiTwoDriveTier(tierType);
                    if (noGuiSetupOk) {
                        createPreserveDataTier();
                    } else {
                        outLog("noGuiSetupOk = " + noGuiSetupOk + " return", false);
                    }
                } else if (tierType == MORPH) {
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
                case MORPH:
                case TRANSFORMDATA:
                    setTitle("Transform Tier");
                    break;
                case VDRIVE:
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
                case MORPH:
                    outTmp = "Number of tdisks before morph = " + tdiskCount;
                    break;
                case BOOTABLE:
                    outTmp = "Number of tdisks before make bootable = " + tdiskCount;
                    break;
                case TRANSFORMDATA:
                    outTmp = "Number of tdisks before preserve data tier = " + tdiskCount;
                    break;
                case VDRIVE:
                    outTmp = "Number of tdisks before vdrive = " + tdiskCount;
                    break;
                case TWOMULTITIER:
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

            if (tierType != VDRIVE) {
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

                if (tierType != VDRIVE) {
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
                if (tierType != VDRIVE && tierType == MORPH && isBootDrive) {
                    // allow the Boot Drive checkboxes to be enabled
                    fastCkBoxes[i].setEnabled(true);
                    fastCkBoxes[i].setToolTipText("");
                    slowCkBoxes[i].setEnabled(true);
                    slowCkBoxes[i].setToolTipText("");
                }
                // With no partition seen, preserve-data mode disables every drive row, not just
                // one.
                if (tierType == TRANSFORMDATA && !partitionSeen) {
                    fastCkBoxes[i].setEnabled(false);
                    fastCkBoxes[i].setToolTipText("Can't transform this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is has no partitions!");
                    slowCkBoxes[i].setEnabled(false);
                    slowCkBoxes[i].setToolTipText("Can't transform this drive to " + fuzeDriveIndefArticle + " " + fuzeDriveName + " because it is has no partitions!");
                }

                // A fifth field beginning with seven dots disables the row's boxes (the one box of
                // a vdrive) without setting a tooltip.
                if (array[4].substring(0, 7).equals(".......")) {
                    if (tierType == VDRIVE) {
                        ckBoxes[i].setEnabled(false);
                    } else {
                        fastCkBoxes[i].setEnabled(false);
                        slowCkBoxes[i].setEnabled(false);
                    }
                    outTmp = "ckBoxFS enable false = " + i;
                    outLog(outTmp, false);
                }
                // Records the boot drive; if several rows are flagged, the last one wins. The type
                // is 2 for SSD, 1 for HDD, and stays -1 otherwise.
                if (isBootDrive) {
                    bootDriveInx = i;
                    bootDriveStr = array[0];
                    if (array[1].equals("SSD")) {
                        bootDriveType = SSD;
                    } else if (array[1].equals("HDD")) {
                        bootDriveType = HDD;
                    }
                    outTmp = "CreateTierDialog Boot drive index = " + bootDriveInx;
                    outLog(outTmp, false);
                }
                outTmp = "After add " + tmpDrives[i];
                outLog(outTmp, false);
            } // end of for

            // makeBootable is set on the outer panel and is never cleared in this constructor.
            if (tierType == BOOTABLE) {
                outLog("makeBootable set true", false);
                makeBootable = true;
            }

            // Transform adds five header rows: two description lines, the prompt, a blank line and
            // the Fast/Slow caption. With rows fixed and columns 0, GridLayout adds columns as
            // needed, so three components in two rows take two columns.
            if (tierType == MORPH) {
                headerPanel = new JPanel(new GridLayout(5, 0));
            } else {
                headerPanel = new JPanel(new GridLayout(2, 0));
            }

            if (tierType != VDRIVE) {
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
            if (tierType == MORPH) {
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
                        if (bootDriveType == SSD) {
                            fastCkBoxes[bootDriveInx].setSelected(true);
                            slowCkBoxes[bootDriveInx].setSelected(false);
                        } else if (bootDriveType == HDD) {
                            slowCkBoxes[bootDriveInx].setSelected(true);
                            fastCkBoxes[bootDriveInx].setSelected(false);
                        }
                    }
                }
            } else {
                if (tierType == VDRIVE) {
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

            if (tierType != VDRIVE) {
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
            if (tierType != MORPH) {
                if (tierType == VDRIVE) {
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
            if (tierType != VDRIVE) {
                outLog("new createOptButton Create Options", false);
                createOptButton = new JButton("Create Options");
                createOptButton.setToolTipText("");
            }

            cancelButton = new JButton("Cancel");
            // Transform keeps its button enabled even when only TDD drives exist or no drive can
            // be tiered.
            if (onlyTddInSystem) {
                if (tierType != MORPH) {
                    createButton.setEnabled(false);
                    createButton.setToolTipText("");
                }

                if (tierType != VDRIVE) {
                    createOptButton.setToolTipText("");
                }
            }
            if (noTierableDrives) {
                if (tierType != MORPH) {
                    createButton.setEnabled(false);
                    createButton.setToolTipText("");
                }

                if (tierType != MORPH && tierType != VDRIVE) {
                    createOptButton.setEnabled(false);
                    createOptButton.setToolTipText("");
                }
            }

            helpPanel = new JPanel();
            helpPanel.setLayout(new BoxLayout(helpPanel, BoxLayout.LINE_AXIS));

            trailerPanel.add(cancelButton);

            if (tierType != MORPH && tierType != VDRIVE) {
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

            if (tierType != MORPH && tierType != VDRIVE) {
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
                if (tierType == MORPH) // Transform
                {
                    ySize += 110;    // add more y size for 5 text lines
                } else if (tierType == TRANSFORMDATA) {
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

                if (tierType == MORPH) { // Transform
                    totalYSize += 110;
                } else if (tierType == TRANSFORMDATA) {   // Preserve Data
                    totalYSize += 40;
                } else {
                    totalYSize += 40;
                }
                outTmp = "CreateTierDialog ySize " + totalYSize + " finalSize " + finalSize;
                outLog(outTmp, false);

                if (tierType == TRANSFORMDATA || tierType == MORPH) {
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
            if (tierType == MORPH) {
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
            if (tierType != TRANSFORMDATA && tierType != MORPH) { // virtual drive or tier mode (4 and 0 are MMT and T test modes)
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
                    if (tierType == VDRIVE) { // virtual drive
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
                    if (tierType == VDRIVE) {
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
                    if ((tierType != VDRIVE) && fastCkBoxes[i].isSelected() && slowCkBoxes[i].isSelected()) {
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
        
        /**
         * Validates the selection, resolves the drive names, and gets the user's consent to delete
         * partitions. Fills tierDriveList, tierDriveCnt and command. Every rejection shows a
         * message and returns false. When create is false, the single-drive confirmation is
         * skipped and treated as yes.
         */
        private boolean checkTwoDriveTier(boolean create) {
            String outmsg;
            boolean chkOK;
            
            int answer = 0;

            boolean cont;
            
            outmsg = "checkTwoDriveTier cntSelected = " + cntSelected;
            outLog(outmsg, true);

            // Zero or fewer selected drives, or more than two, is rejected before any drive is
            // inspected.
            if (cntSelected <= 0) {
                outmsg = "Select at least one drive for create";
                outLog(outmsg, true);
                JOptionPane.showMessageDialog(mainWindow, outmsg);
                return false;
            } else 
                if (cntSelected > 2) {
                outmsg = "One or two drives must be selected for create, not " + cntSelected;
                    outLog(outmsg, true);
                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                    return false;
                } else {
                // A drive that is already tiered can never be part of a new tier.
                if (tddSelCnt != 0) {
                    outmsg = "A tiered drive may NOT be selected for create";
                        outLog(outmsg, true);
                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                        return false;
                } else {
                            if (cntSelected == 2) {                             
                                // Two drives: one fast and one slow, or a HYD drive
                                if ((cntFastSel != 1 || cntSlowSel != 1) && hydSelCnt != 1) {
                                    outmsg = "One drive must be in the fast tier and the other in the slow tier";
                                    outLog(outmsg, true);
                                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                                    return false;
                                }

                                // drive0Name and drive1Name are overwritten only when both
                                // ssdDrive and hddDrive are set. Otherwise the names already held
                                // are used.
                                if ( (!"".equals(ssdDrive)) && (!"".equals(hddDrive)) ) {
                                    // set the drives from the ssd and hdd selections
                                    drive0Name = ssdDrive;
                                    drive1Name = hddDrive;
                                    drive0Size = 0; 
                                    drive1Size = 1;
                                    drive0Type = "SSD";
                                    drive1Type = "SSD";
                                    outLog("Drives set from ssdDrive and hddDrive", false);
                                }

                                // Both drives must pass findOffline before any partition is
                                // deleted, so a failure here leaves both disks untouched.
                                cont = findOffline(drive0Name);
                                    if (!cont) {return false;} 
                                cont = findOffline(drive1Name);
                                    if (!cont) {return false;} 
                                    
                                    // Check for existing partitions before attempt to create tier
                                    int cntPartitions;
                                    // Drive0 is cleaned before drive1 is inspected. If the user
                                    // then declines for drive1, drive0's partitions are already
                                    // gone.
                                    cntPartitions = countPartitions(drive0Name);
                                    if (cntPartitions > 0) {
                                        outmsg = drive0Name + " has one or more partitions. Delete the partitions?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Tier",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                            // run clean for this disk before create, since it has a partition
                                                String[] target = new String[2]; 
                                                target[0] = drive0Name;

                                                chkOK = doCleanCmd(1,target);
                                        } else {
                                            outmsg = "Tier will not be created, unless the partition(s) are deleted.\nUse the Transform Data Drive button to preserve partitions.";
                                            outLog(outmsg, false); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }
                                        
                                    // chkOK is only read inside this branch, and it is always
                                    // assigned there because the decline path returns first.
                                    if ( !chkOK ) {
                                    outmsg = "Delete of partition failed";
                                        outLog(outmsg, true); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                    }                                   
                                    
                                    cntPartitions = countPartitions(drive1Name);
                                    if (cntPartitions > 0) {
                                        outmsg = drive1Name + " has one or more partitions. Delete the partitions?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Tier",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                            // run clean for this disk before create, since it has a partition
                                                String[] target = new String[2]; 
                                                target[0] = drive1Name;

                                                chkOK = doCleanCmd(1,target);
                                        } else {
                                            outmsg = "Tier will not be created, unless the partition(s) are deleted.\nUse the Transform Data Drive button to preserve partitions.";
                                            outLog(outmsg, false); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }

                                    if ( !chkOK ) {
                                    outmsg = "Delete of partition failed";
                                        outLog(outmsg, true); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                    }
                                    
                                    // The tier list keeps the selection order even when the
                                    // command order is swapped below.
                                    tierDriveList[0] = drive0Name;
                                    tierDriveList[1] = drive1Name;
                                    tierDriveCnt = 2;

                                    int checkTcPerf;
                                    // 1 keeps drive0 as the fast drive. 0 means drive1 measured
                                    // faster. Any other value means the measurement failed and the
                                    // user's order is kept.
                                    checkTcPerf = doCheckPerformance(drive0Name, drive1Name, false); 

                                    if (checkTcPerf == 1) {
                                    // The create command lists the fast drive first, then the slow
                                    // drive.
                                    command = createCommand + drive0Name + " " + drive1Name; //fast to slow
                                    } else if (checkTcPerf == 0) {
                                        outmsg = drive1Name + " is faster than "+ drive0Name +
                                                " make "+ drive1Name +" the fast drive?";
                                    outLog(outmsg, false); 
                                    answer = JOptionPane.showConfirmDialog(mainWindow, outmsg,"Switch the drive order to optimize performance?",JOptionPane.YES_NO_OPTION);
                                        if (answer == JOptionPane.YES_OPTION) {
                                        JOptionPane.showMessageDialog(mainWindow, "Drive order now correct for best performance");
                                            command = createCommand + drive1Name + " " + drive0Name; // correct order
                                        } else {
                                            JOptionPane.showMessageDialog(mainWindow, "Drive order retained: this will cause performance issues.");
                                            command = createCommand + drive0Name + " " + drive1Name; // user order
                                        }
                                    } else {
                                        outLog("measurePerformance failed, keep user order", true); 

                                        command = createCommand + drive0Name + " " + drive1Name; // user order
                                    }
                            } else if (cntSelected == 1) {
                                // One drive: single drive tdrive, or a HYD drive
                                if ("".equals(hydDrive)) {
                                    if (create) {
                                    outmsg = "Create a single drive tier?";
                                        outLog(outmsg, false); 
                                        answer = JOptionPane.showConfirmDialog(mainWindow, outmsg, outmsg ,JOptionPane.YES_NO_OPTION);
                                    } else { answer = JOptionPane.YES_OPTION;}
                                    if (answer == JOptionPane.YES_OPTION) {
                                        // set the drive from the ssd or hdd selection
                                        if ( !"".equals(ssdDrive)) {
                                            drive0Name = ssdDrive;
                                            drive0Size = 0;
                                            drive0Type = "SSD";
                                            outLog("Single Drive set from ssdDrive", false);
                                        } else if ( !"".equals(hddDrive)) {
                                            drive0Name = hddDrive;
                                            drive0Size = 0;
                                            drive0Type = "HDD";
                                            outLog("Single Drive set from hddDrive", false);
                                        } else { 
                                            outLog(" ##### Single drive tier setup should not get here", false);
                                        }
                                        cont = findOffline(drive0Name);
                                            if (!cont) {return false;}  
                                    // Check for existing partitions before attempt to create tier
                                        int cntPartitions;
                                        cntPartitions = countPartitions(drive0Name);
                                        if (cntPartitions > 0) {
                                            outmsg = drive0Name + " has one or more partitions. Delete the partitions?";
                                            outLog(outmsg, false); 
                                            answer = JOptionPane.showConfirmDialog(mainWindow,outmsg,"Create a Single Drive Tier",JOptionPane.YES_NO_OPTION);
                                            if (answer == JOptionPane.YES_OPTION) {
                                                // run clean for this disk before create, since it has a partition
                                                    String[] target = new String[2]; 
                                                    target[0] = drive0Name;

                                                    chkOK = doCleanCmd(1,target);
                                            } else {
                                                outmsg = "Tier will not be created.";
                                                outLog(outmsg, false); 
                                                JOptionPane.showMessageDialog(mainWindow, outmsg);
                                                return false;
                                            }

                                        if ( !chkOK ) {
                                        outmsg = "Delete of partition failed";
                                            outLog(outmsg, true); 
                                            JOptionPane.showMessageDialog(mainWindow, outmsg);
                                            return false;
                                        }
                                        }
                                        tierDriveList[0] = drive0Name;
                                        tierDriveCnt = 1;   
                                        // Example: for drive X the command becomes createCommand
                                        // followed by " tdrive X".
                                        command = createCommand + " tdrive " + drive0Name;
                                        return true;
                                    } else {
                                        outmsg = "Tier creation canceled";
                                        outLog(outmsg, false); 
                                        JOptionPane.showMessageDialog(mainWindow, outmsg);
                                        return false;
                                    }
                                } else {
                                    // Single drive tier on the HYD drive
                                    cont = findOffline(hydDrive);
                                    if (!cont) {return false;} 
                                    tierDriveList[0] = hydDrive;
                                    tierDriveCnt = 1;                                    
                                    command = createCommand + hydDrive;
                                    return true;
                                }
                            }
                    }        
                }
            // Only the two-drive path reaches here, after command has been set. Every rejection
            // has already returned false.
            return true;
        }
        
        /**
         * Builds the command without a GUI selection. For MORPH it sets morphBootCmd to
         * transform the boot drive. Otherwise it sets command to create a tier from the quick SSD
         * and HDD drives. It returns false only when the secure boot dialog is refused.
         */
        private boolean noGuiTwoDriveTier(int operation) {
            if (operation == MORPH) {
                // Transform the boot drive without GUI selection
                if (cntBootEfiPartitions>0) {
                    // Secure boot is only asked about when the boot drive has EFI partitions. A
                    // refusal re-enables the top buttons and hides this dialog.
                    if (!secureBootDialog()) {
                        outLog("noGuiTwoDriveTier secure boot not allowed", false);
                        enableTopButtons();
                        this.setVisible(false);
                        return false;
                    }
                }
                    tierDriveCnt = 2;            
                    bootDriveStr = bootQuickDrive; // boot drive      
                    // one available HDD without partitions: transform the boot drive together with it       
                    if (cntSystemAvailHdds==1 && cntSystemHddPartitions==0) {
                    nonBootDriveStr = hddQuickDrive; 
                        if (cntBootEfiPartitions>0) {
                            // boot drive has an EFI partition: force full_tier
                            outLog("noGuiTwoDriveTier hdd force full_tier because EFI", false); 
                            // An EFI partition on the boot drive forces full_tier ahead of
                            // --suppress.
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + hddQuickDrive + " full_tier --suppress";
                        } else {
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + hddQuickDrive + " --suppress";
                        }
                    } else if (cntSystemAvailSsds==1 && cntSystemSsdPartitions==0) {
                        nonBootDriveStr = ssdQuickDrive;
                        if (cntBootEfiPartitions>0) {
                            // boot drive has an EFI partition: force full_tier
                            outLog("noGuiTwoDriveTier ssd force full_tier because EFI", false); 
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + ssdQuickDrive + " full_tier --suppress";
                        } else {
                            morphBootCmd = "ecmd --transform " + bootQuickDrive + " " + ssdQuickDrive + " --suppress";
                        }
                } else {
                    // Transform the boot drive in place as a tdrive
                    morphBootCmd = "ecmd --transform tdrive " + bootQuickDrive + " --suppress";       
                }
                // tierType is 0 for a boot transform and 2 for a plain create.
                tierType = MORPH;
                // License application 2 gets fast_first (0). All others get reserve_first (7).
                // These codes match the option mapping in createTwoDriveTier.
                if (licApplication == 2) {
                    initMode = 0; // 0 fast_first
                } else {
                    initMode = 7; // 7 reserve_first
                }
                outLog("noGuiTwoDriveTier morphBootCmd = |" +morphBootCmd+ "|", false);
            } else { 
                tierDriveCnt = 2;
                // create a tier from the ssd and hdd drives
                command = createCommand + ssdQuickDrive + " " + hddQuickDrive;
                tierType = TWODRTIER;
                outLog("noGuiTwoDriveTier command = |" +command+ "|", false);
            }   
            // tierMode 32 makes createTwoDriveTier choose the fast_ or reserve_ options rather
            // than the copy_ options.
            tierMode = EN_TIERED;
            if (licApplication == 2) {
                initMode = 0; // 0 fast_first
            } else {
                initMode = 7; // 7 reserve_first
            } 
            outLog("noGuiTwoDriveTier command = |" +command+ "|", false);
            return true;
        }
    
        /**
         * Finishes the command and starts the create task behind a progress monitor. A non-HYD
         * single drive tier only gets --suppress, with no space check and no init option. It
         * returns false only when the space check fails.
         */
        private boolean createTwoDriveTier() {
        String outmsg;
            int commandCode;

            if  (tierDriveCnt == 1 & "".equals(hydDrive)) {
                // Single Drive Tier: no check for memory size
                command = command + " --suppress";
            
                outLog(command, false);
                
                String msgString = "Single Drive Tier About to new ProgressMonitor";
                outLog(msgString, false);           
            } else {
                // Two Drive Tier, or Single Drive Tier on hyd drive: check for memory size
                commandCode = doCheckTierSpace(tierDriveList);  // takes a drive list
                // A negative code from doCheckTierSpace means there is too little memory for the
                // tier.
                if (commandCode < 0) { 
                    outmsg = "Not enough memory to create tier. Recommend increasing page size.";
                    outLog(outmsg, true);
                    JOptionPane.showMessageDialog(mainWindow, outmsg);
                    return false;
                }
        String msgString;
                msgString = "createTwoDriveTier tierMode = " + tierMode + " initMode = " + initMode;
                outLog(msgString, true);  

                // append the init mode option to the create command
                if (tierMode == EN_COPY_TIER) { 
                    if (initMode == COPY_LAST) {
                        command = command + " copy_last";
                    } else if (initMode == COPY_FIRST) {
                        command = command + " copy_first";
                    } else
                    command = command + " copy_tier";
                } else if (initMode == FAST_LAST) {
                    command = command + " fast_last"; //1-fast_last
                } else if (initMode == FAST_FIRST) {
                    command = command + " fast_first"; //0-fast_first
                } else if (initMode == FAST_SPLIT) {
                    command = command + " fast_split"; //2-fast_split
                } else if (initMode == RESERVE_LAST) {
                    command = command + " reserve_last"; //6-reserve_last
                } else if (initMode == RESERVE_FIRST) {
                    command = command + " reserve_first"; //7-reserve_first
                 } else if (initMode == RESERVE_ADV_LAST) {
                    command = command + " reserve_adv_last";
                 } else if (initMode == RESERVE_ADV_FIRST) {
                    command = command + " reserve_adv_first";
                } 

                // --suppress is always the last argument.
                command = command + " --suppress";

                outLog(command, false);
                
                msgString = "Two Drive Tier About to new ProgressMonitor";
                outLog(msgString, false);             
            }    
            // Circuit for both single and two device tiers        
            progressMonitorCreate = new ProgressMonitor(getParent(), "Creating a Tier", "", 0, 100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);

            progressMonitorCreate.setProgress(0);                   
            outLog("Two Drive ProgressMonitor called", false);
            
            task = new Task();
            // The listener is registered before execute so no progress event is missed.
            task.addPropertyChangeListener(this);
            task.execute();
    
            return true;
        }

        /**
         * Validates the selection for a data-preserving create or transform, then sets the drive
         * names and command. Every false return has already shown the user why, so callers only
         * need to stop.
         */
        private boolean checkPreserveDataTier() {
            String partSplit = "[ :]+"; // config has partNum: label
            outTmp = "checkPreserveDataTier cntSelected = " + cntSelected;
            outLog(outTmp, false);
            if (cntSelected <= 0) {
                outTmp = "Select at least one drive for create";
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }
            if (cntSelected > 2) {
                outTmp = "One or two drives must be selected for create, not " + cntSelected;
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }
            if (cntSelected == 2) {
                // Two drives pass if exactly one is fast and one is slow, or if exactly one of
                // them is hybrid.
                if ((cntFastSel != 1 || cntSlowSel != 1) && hydSelCnt != 1) {
                    outTmp = "One drive must be in the fast tier and the other in the slow tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
                // Known SSD and HDD names take precedence over the checkboxes. The SSD always
                // becomes drive0, the fast side.
                if (!("".equals(ssdDrive)) && !("".equals(hddDrive))) {
                    drive0Name = ssdDrive;
                    drive1Name = hddDrive;
                    outTmp = "checkPreserveDataTier drive type known SSD " + drive0Name + " HDD " + drive1Name;
                    outLog(outTmp, false);
                } else {
                    // Without known drive types, the checkboxes decide, so exactly one fast and
                    // one slow box must be ticked.
                    if (cntFastSel != 1 || cntSlowSel != 1) {
                        outTmp = "One drive must be an SSD and the other an HDD (or specify fast and slow)";
                        outLog(outTmp, true);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
                        return false;
                    }
                    for (int i = 0; i < numCfgFile; i++) { // set drive names from cfg file info
                        // Row i of tmpDrives matches checkbox row i. For a line like "sdb1: data",
                        // splitting on spaces and colons leaves the parent device "sdb1" in
                        // toks[0]. numCfgFile must not exceed the 128 rows.
                        String[] toks = tmpDrives[i].split(partSplit);
                        if (fastCkBoxes[i].isSelected()) {
                            drive0Name = toks[0]; // Parent device e.g. sdb
                        }
                        if (slowCkBoxes[i].isSelected()) {
                            drive1Name = toks[0];
                        }
                    }
                    outTmp = "checkPreserveDataTier fast " + drive0Name + " slow " + drive1Name;
                    outLog(outTmp, false);
                }
                // The tiered-drive check runs only after the names are resolved, and before any
                // drive is looked up for offline.
                if (tddSelCnt != 0) {
                    outTmp = "A tiered drive may NOT be selected for create";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
                if (!findOffline(drive0Name)) {
                    return false;
                }
                if (!findOffline(drive1Name)) {
                    return false;
                }

            } else if (cntSelected == 1) {                
                if ("".equals(hydDrive)) { // selected drive is NOT hybrid
                    outTmp = "Create a single drive tier";
                    outLog(outTmp, false);
                    if (JOptionPane.showConfirmDialog(mainWindow,
                            outTmp, "Create a Single Drive Tier", JOptionPane.YES_NO_OPTION)
                            != JOptionPane.YES_OPTION) {
                        outTmp = "Tier creation canceled";
                        outLog(outTmp, false);
                        JOptionPane.showMessageDialog(mainWindow, outTmp);
                        return false;
                    }
                    if (!("".equals(ssdDrive))) {
                        drive0Name = ssdDrive;
                        driveHasPart = ssdDrive;
                        drive0Size = 0; // do not check size
                        drive0Type = "SSD";
                        outLog("Single Drive set from ssdDrive", false);
                    } else if (!("".equals(hddDrive))) {
                        drive0Name = hddDrive;
                        driveHasPart = hddDrive;
                        drive0Size = 0; // do not check size
                        drive0Type = "HDD";
                        outLog("Single Drive set from hddDrive", false);
                    } else {
                        outLog(" ##### Single drive tier setup should not get here", false);
                    }
                    if (!findOffline(drive0Name)) {
                        return false;
                    }
                    // A single non-hybrid drive returns here. It never reaches the partition
                    // check, so driveNoPart keeps whatever it held before.
                    tierDriveList[0] = drive0Name;
                    tierDriveCnt = 1;
                    command = createCommand + " tdrive " + drive0Name; // single drive created not transformed
                    return true;
                } else { // hybrid drive
                    if (!findOffline(hydDrive)) {
                        return false;
                    }
                    command = "ecmd --transform " + hydDrive;
                    outLog(command, false);
                    return true;
                }
            }

            int p0Cnt = countPartitions(drive0Name);
            int p1Cnt = countPartitions(drive1Name);
            // Exactly one of the two drives may carry partitions. For example, counts 2 and 0
            // pass, while 0 and 0 or 1 and 3 are rejected.
            if ((p0Cnt == 0 && p1Cnt > 0)
                    || (p1Cnt == 0 && p0Cnt > 0)) {
                if (p0Cnt > 0) {
                    driveHasPart = drive0Name;
                    driveNoPart = drive1Name;
                    outTmp = "checkPreserveDataTier driveHasPart = "
                            + driveHasPart
                            + " driveNoPart "
                            + driveNoPart;
                    outLog(outTmp, true);
                } else if (p1Cnt > 0) {
                    driveHasPart = drive1Name;
                    driveNoPart = drive0Name;
                    outTmp = "checkPreserveDataTier 1 driveHasPart = "
                            + driveHasPart
                            + " driveNoPart "
                            + driveNoPart;
                    outLog(outTmp, true);
                }
                command = "ecmd --create " + drive0Name + " " + drive1Name;
                return true;
            }
            outTmp = "For transform data, only one drive may have a partition";
            outLog(outTmp, true);
            JOptionPane.showMessageDialog(mainWindow, outTmp);
            return false;
        }

        /**
         * Builds the final command from the tier and init modes, warns the user, then starts the
         * background task with a progress monitor.
         */
        private boolean createPreserveDataTier() {

            int ret;
            String msg;
            // A single non-hybrid drive skips the space check and the mode keyword, and only gets
            // --suppress.
            if ((tierDriveCnt == 1) & ("".equals(hydDrive))) {
                command += " --suppress";
                outLog(command, false);
                outLog("Transform Single Drive Tier About to new ProgressMonitor", false);
            } else {                
                // A negative result stops creation before any mode text is added to the command.
                ret = doCheckTierSpace(tierDriveList);
                if (ret < 0) {
                    msg = "Not enough memory to create tier. Recommend increasing page size.";
                    outLog(msg, true);
                    JOptionPane.showMessageDialog(mainWindow, msg);
                    return false;
                }                
                
                msg = "createPreserveDataTier tierMode = "
                        + tierMode
                        + " initMode = "
                        + initMode;
                outLog(msg, true); // display as a debugging tool

                // tierMode 48 selects one of the copy variants. Any other value selects a
                // placement keyword from initMode.
                if (tierMode == EN_COPY_TIER) {
                    if (initMode == COPY_LAST) {
                        command += " copy_last";
                    } else if (initMode == COPY_FIRST) {
                        command += " copy_first";
                    } else {
                        command += " copy_tier";
                    }
                } else {
                    // An initMode with no branch here, such as 3 to 5, adds no keyword, and the
                    // command goes out without one.
                    if (initMode == FAST_LAST) {
                        command += " fast_last";
                    } else if (initMode == FAST_FIRST) {
                        command += " fast_first";
                    } else if (initMode == FAST_SPLIT) {
                        command += " fast_split";
                    } else if (initMode == RESERVE_LAST) {
                        command += " reserve_last";
                    } else if (initMode == RESERVE_FIRST) {
                        command += " reserve_first";
                    } else if (initMode == RESERVE_ADV_LAST) {
                        command += " reserve_adv_last";
                    } else if (initMode == RESERVE_ADV_FIRST) {
                        command += " reserve_adv_first";
                    }

                }
                // --suppress always comes last on the command line.
                command += " --suppress";
                outLog(command, false);
                outLog("Transform Drive Tier About to new ProgressMonitor", false);
            }
            // This modal message blocks until it is acknowledged, so the drive can be stopped
            // before the transform starts.
            msg = driveHasPart + " will be placed offline during transform,\nso please stop "
                    + "all applications using this drive";
            outLog(msg, false);
            JOptionPane.showMessageDialog(mainWindow, msg);

            progressMonitorCreate = new ProgressMonitor(getParent(),
                    "Transform Data Tier",
                    "", 0, 100);

            // A zero delay shows the monitor at once instead of waiting for Swing's default
            // decision and popup times. Progress runs from 0 to 100.
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Transform ProgressMonitor called", false);

            // Work continues after this method returns true. Progress reaches this dialog as
            // property change events.
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Validates a multi-drive tier. It needs at least two drives, no row ticked both fast and
         * slow, and at most 16 drives per tier.
         */
        private boolean checkMultiTier() {
            outTmp = "checkMultiTier cntSelected = " + cntSelected;
            outLog(outTmp, false);
            if (cntSelected < 2) {
                outTmp = "At least two drives must be selected for create, not " + cntSelected;
                outLog(outTmp, true);
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                return false;
            }
            for (int i = 0; i < numCfgFile; i++) {
                if (fastCkBoxes[i].isSelected()
                        && (slowCkBoxes[i].isSelected())) {
                    outTmp = "Only fast or slow can be selected per row, not both";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                }
            }
            // The counts are rebuilt from the checkboxes, replacing any values kept from earlier
            // selection events.
            cntFastSel = 0; // init to 0 for increment
            cntSlowSel = 0;
            for (int i = 0; i < numCfgFile; i++) {
                if (fastCkBoxes[i].isSelected()) {
                    cntFastSel++;
                }
                if (slowCkBoxes[i].isSelected()) {
                    cntSlowSel++;
                }
            }
            outTmp = "checkMultiTier cntFastSel = " + cntFastSel + " cntSlowSel = " + cntSlowSel;
            outLog(outTmp, false);

            // One tier may be empty only if the other holds at least two drives. For example, 0
            // fast and 3 slow builds a single vdrive slow tier, but 0 fast and 1 slow is rejected.
            if (cntFastSel < 1) {
                if (cntSlowSel < 2) {
                    outTmp = "At least one drive must be selected for the fast tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                } else {
                    outTmp = "Creating single vdrive multidisk tier slow";
                    outLog(outTmp, true);
                }
            }
            if (cntSlowSel < 1) {
                if (cntFastSel < 2) {
                    outTmp = "At least one drive must be selected for the slow tier";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow, outTmp);
                    return false;
                } else {
                    outTmp = "Creating single vdrive multidisk tier fast";
                    outLog(outTmp, true);
                }
            }
            // The limit applies to each tier on its own, so 16 fast and 16 slow (32 drives) still
            // passes.
            if ((cntFastSel > 16) || (cntSlowSel > 16)) {
                outTmp = "No more than 16 drives may be selected for the fast or slow tier";
                outLog(outTmp, true);
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                return false;
            }
            outLog("Multi Create Tier pressed", true);
            return true;
        }

        // newTierMode EN_COPY_TIER selects the copy variants; otherwise newInitMode picks the create option
        private boolean createMultiTier(int newInitMode, int newTierMode) {
            int ret = 0;

            // Splits on runs of spaces and colons, so a line like "sdb: 100 GiB" gives "sdb" as
            // part 0. A line that starts with a separator gives an empty part 0.
            String separator = "[ :]+";
            int multiCnt = 0;
            int slowCnt = 0;
            String[] multiSlowTiers = new String[128];
            String[] multiFastTiers = new String[128];
            String[] moduleParts;
            String logCmd;

            multiCmdVdrive0 = createCommand + " vdrive ";
            multiCmdVdrive1 = createCommand + " vdrive ";
            // The copy tier mode takes priority over the init mode. 8 and 9 then mean copy_last and
            // copy_first rather than the reserve_adv variants.
            if (newTierMode == EN_COPY_TIER) {
                if (newInitMode == COPY_LAST) {
                    multiCmdCreate = createCommand + " copy_last";
                } else if (newInitMode == COPY_FIRST) {
                    multiCmdCreate = createCommand + " copy_first";
                } else {
                    multiCmdCreate = createCommand + " copy_tier";
                }
            } else if (newInitMode == FAST_FIRST) {
                multiCmdCreate = createCommand;
            } else if (newInitMode == FAST_LAST) {
                multiCmdCreate = createCommand + " fast_last";
            } else if (newInitMode == RESERVE_LAST) {
                multiCmdCreate = createCommand + " reserve_last";
            } else if (newInitMode == RESERVE_FIRST) {
                multiCmdCreate = createCommand + " reserve_first";
            } else if (newInitMode == RESERVE_ADV_LAST) {
                multiCmdCreate = createCommand + " reserve_adv_last";
            } else if (newInitMode == RESERVE_ADV_FIRST) {
                multiCmdCreate = createCommand + " reserve_adv_first";
            } else if (newInitMode == FAST_SPLIT) {
                multiCmdCreate = createCommand + " fast_split";
            }
            // With only one tier populated, the plain create command is used whatever init mode was
            // chosen.
            if ((cntFastSel == 0) || (cntSlowSel == 0)) {
                multiCmdCreate = createCommand;
            }

            logCmd = "createMultiTier multiCmdCreate = |" + multiCmdCreate + "|";
            outLog(logCmd, true);
            tierDriveCnt = 0;
            for (int i = 0; i < numCfgFile; i++) {
                int partitionCnt = 0;
                moduleParts = tmpDrives[i].split(separator);

                // A drive ticked in both fast and slow is added to both tiers and appears twice in
                // tierDriveList.
                if (fastCkBoxes[i].isSelected()) {
                    tierDriveList[tierDriveCnt] = moduleParts[0];
                    tierDriveCnt++;
                    multiFastTiers[multiCnt] = moduleParts[0];
                    multiCnt++;

                    // One drive failing this check aborts the whole create. Names already appended
                    // to the command strings are never run.
                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    partitionCnt = countPartitions(moduleParts[0]);
                    multiCmdVdrive0 += moduleParts[0] + " ";
                }
                if (slowCkBoxes[i].isSelected()) {
                    tierDriveList[tierDriveCnt] = moduleParts[0];
                    tierDriveCnt++;
                    multiSlowTiers[slowCnt] = moduleParts[0];
                    slowCnt++;

                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    partitionCnt = countPartitions(moduleParts[0]);
                    multiCmdVdrive1 += moduleParts[0] + " ";
                }

                // Holds the partition count from the last tier test this drive matched. The user
                // is asked at most once per drive.
                if (partitionCnt > 0) {
                    logCmd = moduleParts[0] + " has one or more partitions. Delete the partitions anyway?";
                    outLog(logCmd, false);
                    int deleteDrive = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Delete a Drive Partition", javax.swing.JOptionPane.YES_NO_OPTION);
                    // showConfirmDialog returns 0 only for YES. No, or closing the dialog (-1),
                    // aborts.
                    if (deleteDrive != 0) {
                        logCmd = "Partition(s) not deleted.";
                        outLog(logCmd, false);
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        return false;
                    }
                }
            }
            ret = doCheckTierSpace(tierDriveList);
            // Any negative result from the space check aborts.
            if (ret < 0) {
                logCmd = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(logCmd, true);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            int retFast = 0;
            int retSlow = 0;
            if (multiCnt > 0) {
                retFast = doCheckMultiTierPerformance(multiFastTiers, multiCnt, true);
                // 1 means similar drives and 0 means the user rejected the mismatch. Any other
                // value is only logged, and creation continues.
                if (retFast == 1) {
                    outLog("All drives in fast tier list have similar performance", false);
                } else {
                    if (retFast == 0) {
                        outLog("All drives in fast tier list do NOT have similar performance user rejected", false);
                        return false;
                    } else {
                        outLog("All drives in fast tier should not get here", false);
                    }
                }
            }

            if (slowCnt > 0) {
                retSlow = doCheckMultiTierPerformance(multiSlowTiers, slowCnt, false);
                if (retSlow == 1) {
                    outLog("All drives in slow tier list have similar performance", false);
                } else {
                    if (retSlow == 0) {
                        outLog("All drives in slow tier list do NOT have similar performance user rejected", false);
                        return false;
                    } else {
                        outLog("All drives in slow tier should not get here", false);
                    }
                }
            }

            // Only the first drive of each tier is compared. The per-tier checks above have
            // already judged the drives in each list as similar.
            if (slowCnt > 0 && multiCnt > 0) {
                int retCmp = 0;
                // 1 means the order is right and 0 means the slow tier measured faster. Anything
                // else is treated as a measurement failure, and the user's order is kept.
                retCmp = doCheckPerformance(multiFastTiers[0], multiSlowTiers[0], false); // if fast drive is faster than slow drive retCmp = 1
                if (retCmp == 1) {
                    logCmd = "Relative drive performance and vdrive order correct.";
                    outLog(logCmd, false);
                } else if (retCmp == 0) {
                    logCmd = " Slow tier drives are faster than fast tier drives. Switch the drive order?";
                    outLog(logCmd, false);
                    int ok = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Create Multi-disk Tier", JOptionPane.YES_NO_OPTION);
                    if (ok == JOptionPane.YES_OPTION) {
                        logCmd = "Drive order now switched for best performance";
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        // The flag is only ever set to true, so it stays set for later creates on
                        // this dialog.
                        switchVdiskOrder = true;
                    } else {
                        logCmd = "Drive order retained: this will cause performance issues.";
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                    }
                } else {
                    logCmd = "measurePerformance failed, keep user order";
                    outLog(logCmd, true);
                }
            } else {
                logCmd = "Single vdrive tdrive no need to check each vdrive performance";
                outLog(logCmd, false);
            }

            // --suppress must come after the drive names and the vdisk options.
            multiCmdVdrive0 += vdiskFastStr + " --suppress";
            multiCmdVdrive1 += vdiskSlowStr + " --suppress";
            outLog("createMultiTier About to new ProgressMonitor", false);
            // The monitor runs on a 0 to 100 scale and pops up at once. Returning true means the
            // task was started, not that the tier exists.
            progressMonitorCreate = new ProgressMonitor(CreateTierDialog.this.getParent(),
                    "Creating a MultiDrive Tier",
                    "", 0, 100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Multitier ProgressMonitor called", false);
            task = new Task();
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Requires at least one selected drive before a vDrive create proceeds.
         */
        private boolean checkVdrive() {
            outTmp = "checkVdrive cntSelected = " + cntSelected;
            outLog(outTmp, false);

            if (cntSelected < 1) {
                outTmp = "Select at least one drive to create a vDrive";
                JOptionPane.showMessageDialog(mainWindow, outTmp);
                outLog(outTmp, true);
                return false;
            }

            outLog("vDrive Create pressed", true);

            return true;
        }

        /**
         * Builds a single vDrive command from ckBoxes. It applies the same offline, partition,
         * space and performance checks, plus the license capacity limit.
         */
        private boolean createVdrive() {
            String logCmd;
            String separator = "[ :]+";
            int multiCnt = 0;
            int i;

            String[] moduleParts;
            int partitionCnt;
            int ret = 0;

            int retFast;
            String[] tierList = new String[128];

            multiCmdVdrive0 = createCommand + " vdrive ";
            multiCmdCreate = createCommand;

            for (i = 0; i < numCfgFile; i++) {
                partitionCnt = 0;
                moduleParts = tmpDrives[i].split(separator);
                if (ckBoxes[i].isSelected()) {
                    tierList[multiCnt] = moduleParts[0];
                    multiCnt++;
                    if (!findOffline(moduleParts[0])) {
                        return false;
                    }

                    partitionCnt = countPartitions(moduleParts[0]);
                    multiCmdVdrive0 += moduleParts[0] + " ";
                }
                if (partitionCnt > 0) {
                    logCmd = moduleParts[0] + " has one or more partitions. Delete the partitions anyway?";
                    outLog(logCmd, false);
                    int deleteDrive = JOptionPane.showConfirmDialog(mainWindow, logCmd,
                            "Delete a Drive Partition", javax.swing.JOptionPane.YES_NO_OPTION);
                    if (deleteDrive != 0) {
                        logCmd = "Partition(s) not deleted.";
                        outLog(logCmd, false);
                        JOptionPane.showMessageDialog(mainWindow, logCmd);
                        return false;
                    }
                }
            }

            ret = doCheckTierSpace(tierList);
            if (ret < 0) {
                logCmd = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(logCmd, true);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // Only -1 is treated as failure. Other negative totals pass through to the license
            // check.
            int totalGiB = doGetGib(tierList);
            if (totalGiB == -1) {
                logCmd = "Unable to get GiB for drive list";
                outLog(logCmd, false);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // A total equal to the license maximum is allowed, and only a larger total is refused.
            if (totalGiB > licMaxSsdCapacity) {
                logCmd = "Cannot create tier: " + totalGiB + " GiB selected "
                        + "is greater than maximum " + licMaxSsdCapacity
                        + " GiB of fast tier capacity supported with this " + licDescription;
                outLog(logCmd, false);
                JOptionPane.showMessageDialog(mainWindow, logCmd);
                return false;
            }

            // Every selected drive is checked as a fast tier drive.
            retFast = doCheckMultiTierPerformance(tierList, multiCnt, true);
            if (retFast == 1) {
                outLog("All drives in fast tier list have similar performance", false);
            } else if (retFast == 0) {
                outLog("All drives in fast tier list do NOT have similar performance user rejected", false);
                return false;
            } else {
                outLog("All drives in fast tier should not get here", false);
            }

            logCmd = "multiCmdVdrive0 = |" + multiCmdVdrive0 + "|";
            outLog(logCmd, false);
            multiCmdVdrive0 += " --suppress";
            // command keeps this string after the method returns. A false return before this point
            // leaves any earlier value in place.
            command = multiCmdVdrive0;
            return true;
        }

        /**
         * Checks a boot-drive transform (tierType 0), orders the drives into tierDriveList and
         * builds morphBootCmd. It returns false once a message has been shown and the operation
         * should stop. It may also clean the non-boot drive, and declining that clean exits the
         * whole program.
         */
        private boolean checkMorphBootDrive() {
            String nonBootDrive = "";
            int nonBootDriveType = -1; // 1 = HDD, 2 = SSD
            int nonBootFastSel = -1;
            int i;
            String[] splitArray = {};
            // Runs of spaces and colons count as one separator. Field 0 is the drive name and
            // field 1 is compared with "SSD" or "HDD".
            String splitStr = "[ :]+";

            outLog("checkMorphBootDrive start", false);

            // The command is rebuilt from scratch on every call, so pressing Create again does not
            // append to an earlier command.
            morphBootCmd = "ecmd --transform ";
            outLog(morphBootCmd, false);

            // Both create buttons start disabled and are re-enabled only when a selected drive is
            // found in the loop below.
            createOptButton.setEnabled(false);
            createOptButton.setToolTipText("At least one slow drive must be selected");
            createButton.setEnabled(false);
            createButton.setToolTipText("At least one slow drive must be selected");

            // The counts are recomputed from the checkbox state on every call.
            cntSelected = 0;
            tierDriveCnt = 0;
            for (i = 0; i < numCfgFile; i++) {
                splitArray = tmpDrives[i].split(splitStr);
                if (fastCkBoxes[i].isSelected() || slowCkBoxes[i].isSelected()) {
                    if (!findOffline(splitArray[0])) { // drive offline, cannot transform it
                        return false;
                    }
                    // If several non-boot drives are selected, the last one wins here. Selections
                    // other than one or two drives are rejected further down.
                    if (!findString(i,"BootDrive")) { // not the boot Drive
                        nonBootDrive = splitArray[0];

                        if (splitArray[1].equals("SSD")) {
                            nonBootDriveType = SSD;
                        } else if (splitArray[1].equals("HDD")) {
                            nonBootDriveType = HDD;
                        }
                        if (fastCkBoxes[i].isSelected()) {
                            nonBootFastSel = 1;
                        } else if (slowCkBoxes[i].isSelected()) {
                            nonBootFastSel = 0;
                        }
                    }

                    cntSelected++;

                    createOptButton.setEnabled(true);
                    createOptButton.setToolTipText("");
                    createButton.setEnabled(true);
                    createButton.setToolTipText("");
                }
            }

            // When the types differ, including a non-boot type still -1, the boot drive always
            // goes into slot 0.
            if (bootDriveType != nonBootDriveType) {
                outTmp = "bootDriveType " + bootDriveType + " nonBootDriveType " + nonBootDriveType + " order does not matter";
                outLog(outTmp, false);
                tierDriveList[tierDriveCnt] = bootDriveStr;
                tierDriveCnt++;
                tierDriveList[tierDriveCnt] = nonBootDrive;
                nonBootDriveStr = nonBootDrive;
            } else if ((bootDriveType == SSD && nonBootDriveType == SSD) ||
                    (bootDriveType == HDD && nonBootDriveType == HDD)) {
                // With two drives of the same type, the Fast/Slow checkbox of the non-boot drive
                // decides the order: the fast tier goes into slot 0. driveHasPart and driveNoPart
                // are set only in this branch.
                outTmp = "nonBootFastSelected " + nonBootFastSel + "bootDriveStr " + bootDriveStr + " nonBootDrive " + nonBootDrive;
                outLog(outTmp, false);
                if (nonBootFastSel == 1) { // non boot drive is the fast tier
                    tierDriveList[tierDriveCnt] = nonBootDrive;
                    tierDriveCnt++;
                    tierDriveList[tierDriveCnt] = bootDriveStr;
                } else if (nonBootFastSel == 0) { // non boot drive is the slow tier
                    tierDriveList[tierDriveCnt] = bootDriveStr;
                    tierDriveCnt++;
                    tierDriveList[tierDriveCnt] = nonBootDrive;
                } else {
                    outTmp = "Either fast or slow must be selected";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                }
                driveHasPart = bootDriveStr;
                driveNoPart = nonBootDrive;
            }

            // EFI partitions on the boot drive force full_tier. Secure Boot state then picks the
            // boot option: bootmbr (Yes), bootgpt (No plus confirm) or none when Secure Boot is
            // off. Secure Boot set but not allowed refuses the transform.
            if (cntBootEfiPartitions > 0) {
                if (cntSelected == 1) { // cancel transform
                    outTmp = "Single drive transform with EFI partitions not supported";
                    outLog(outTmp, true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                }
                outTmp = bootDriveStr + " has one or more EFI partitions";
                outLog(outTmp,true);

                boolean winSecSet = doCheckSecureBoot();
                boolean winSecAllow = doGetSecureBootAllowed();
                if (winSecSet && winSecAllow) {
                    outTmp = "Warning: Secure Boot Mode is currently turned ON in the BIOS.\n" +
                           "Transform requires a BIOS with an embedded "+quadanoProductName+" Secure Boot driver.\n" +
                           "Press Yes to continue if your BIOS supports the "+quadanoProductName+" Secure Boot driver, otherwise\n" +
                           "Press No (default) to proceed with installing with the non-secure "+quadanoProductName+" bootloader.\n" +
                           "Press Cancel to make no changes to your system. ";
                    Object[] options = {"Yes", "No", "Cancel"};
                    // The initial selection is options[2], Cancel. Closing the dialog returns
                    // CLOSED_OPTION, which also lands in the cancel branch.
                    int n = JOptionPane.showOptionDialog(mainWindow, outTmp, "EFI integrated into BIOS?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
                    if (n ==  JOptionPane.YES_OPTION) {
                        outTmp = "Because "+quadanoProductName+" EFI driver integrated into the BIOS, do capmbr";
                        outLog(outTmp,true);
                        morphBootCmd = morphBootCmd +  tierDriveList[0]+" "+tierDriveList[1]+" full_tier bootmbr --suppress";
                    } else if (n ==  JOptionPane.NO_OPTION) {
                        // Drops the last four characters of defaultPath. The result is
                        // concatenated directly with "secureboot.txt", so it has to end with a
                        // separator. A defaultPath shorter than four characters throws
                        // StringIndexOutOfBoundsException.
                        String logDir = defaultPath.substring(0,defaultPath.length()- 4);
                        outTmp = "Because " + quadanoProductName + " EFI driver NOT integrated into the BIOS, do ebootgpt";
                        outLog(outTmp,true);
                        outTmp = " You have elected to install the "+quadanoProductName+"boot loader with secure boot mode turned ON in the BIOS.\n"+
                                "The system will NOT reboot after a transform operation until the following additional steps have been completed.\n\n"+
                                "Once the system reboots, enter the BIOS and make the following changes:\n"+
                                "1. Turn secure boot OFF.\n"+
                                "2. Select the "+fuzeDriveName+" disk with an EFI partition on it as the default boot drive, or\n"+
                                "3. If no drives or EFI partitions are visible, add the following EFI file as a trusted boot file:\n"+
                                "      \\EFI\\Boot\\bootx64.efi\n"+
                                "4. Save the BIOS settings and reboot.\n\n"+
                                "Please print or make note of the above instructions before proceeding\n"+
                                "(also in found in " + logDir +"secureboot.txt).\n\n"+
                                "Proceed with transform?";
                        if (JOptionPane.showConfirmDialog(mainWindow,outTmp,"Installing "+quadanoProductName+" Bootloader if Secure Boot is ON",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" full_tier bootgpt --suppress";
                        } else {
                            outTmp = "Transform NOT integrated in BIOS canceled by user.";
                            outLog(outTmp,true);
                            JOptionPane.showMessageDialog(mainWindow,outTmp);
                            return false;
                        }
                    } else {
                        outTmp = "Transform canceled by user.";
                        outLog(outTmp,true);
                        JOptionPane.showMessageDialog(mainWindow,outTmp);
                        return false;
                    }
                } else if (winSecSet) {
                    outTmp = "Transform not supported when secure boot is enabled.\nPlease turn off secure boot in the BIOS before proceeding.";
                    outLog(outTmp,true);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    return false;
                } else {
                    outLog("For EFI transform force full_tier",true);
                    morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" full_tier --suppress";
                }
            } else {
                // Without EFI partitions neither full_tier nor a boot option is added.
                morphBootCmd = morphBootCmd + tierDriveList[0]+" "+tierDriveList[1]+" --suppress";
            }

            outLog(morphBootCmd, false);

            // Existing partitions on the non-boot drive block the transform. The user must agree
            // to wipe them first, once the selection (the boot drive and one other) can go ahead.
            if (cntSelected == 2 && countPartitions(nonBootDrive) > 0) {
                // Only cleanArgv[0] is filled, matching the count of 1 passed to doCleanCmd.
                String[] cleanArgv = new String[2];
                outTmp = nonBootDrive + " has one or more partitions and must be cleaned before transform. Clean drive?";
                outLog(outTmp,true);
                if (JOptionPane.showConfirmDialog(mainWindow,outTmp,"Clean a Volume",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    cleanArgv[0] = nonBootDrive;
                    if (!doCleanCmd(1, cleanArgv)) {
                        outTmp = "Clean non boot drive failed";
                        outLog(outTmp,true);
                        JOptionPane.showMessageDialog(mainWindow,outTmp);
                        return false;
                    }
                } else {
                    outTmp = "Clean partition not chosen. Tranform will not be done";
                    outLog(outTmp,false);
                    JOptionPane.showMessageDialog(mainWindow,outTmp);
                    System.exit(0);
                }
            }
            // A single selected drive replaces the whole command with a tdrive transform of the
            // boot drive alone. The EFI case was already refused above.
            if (cntSelected == 1) {
                tierDriveList[0] = bootDriveStr;
                tierDriveCnt = 1;
                morphBootCmd = "ecmd --transform tdrive ";
                morphBootCmd = morphBootCmd + tierDriveList[0] + " --suppress";
            } else if (cntSelected != 2) {
                outTmp = "One drive other than the boot drive must be selected";
                outLog(outTmp,true);
                JOptionPane.showMessageDialog(mainWindow,outTmp);
                return false;
            }
            return true;
        }

        /**
         * Checks space, then starts Task behind a progress monitor. It returns true once the task
         * is started, not when it finishes, and that return hides the dialog.
         */
        private boolean morphBootDrive() {
            String fastDriveStr = "";

            if (tierDriveCnt == 1 & "".equals(hydDrive)) {
                outLog("Transform Single Boot Drive",false);
            }

            // A negative result from doCheckTierSpace means the tier does not fit; the message
            // blames memory and page size.
            if (doCheckTierSpace(tierDriveList) < 0) {
                outTmp = "Not enough memory to create tier. Recommend increasing page size.";
                outLog(outTmp,true);
                JOptionPane.showMessageDialog(mainWindow,outTmp);
                return false;
            }

            // getSsdDriveSize returns -1 for a drive that is not an SSD.
            if (getSsdDriveSize(bootDriveStr) == -1) { // Boot is HDD
                if (getSsdDriveSize(nonBootDriveStr) == -1) {
                    outTmp = "##### Neither "+bootDriveStr+" nor "+nonBootDriveStr+" is an SSD?";
                    outLog(outTmp,true);
                } else { // non-boot is SSD
                    fastDriveStr = nonBootDriveStr;
                }
            } else { // Boot is SSD
                    fastDriveStr = bootDriveStr;
            }
            outLog(morphBootCmd,false);

            outLog("Transform Boot Drive pressed", true);
            outLog("morphBootDrive About to new Morph ProgressMonitor", false);
            // Range 0 to 100 with no popup delay, so the monitor shows at once.
            progressMonitorCreate = new ProgressMonitor(this.getParent(),
                                        "Transform Boot Drive and Reboot",
                                        "",0,100);
            progressMonitorCreate.setMillisToDecideToPopup(0);
            progressMonitorCreate.setMillisToPopup(0);
            progressMonitorCreate.setProgress(0);
            outLog("Morph ProgressMonitor called", false);
            task = new Task();
            // The listener is registered before execute() so that no early progress event is
            // missed.
            task.addPropertyChangeListener(this);
            task.execute();
            return true;
        }

        /**
         * Clears the transform and bootable flags, re-enables the top buttons and hides the
         * dialog.
         */
        public void onCancel() {
              morphDrive = false;
              makeBootable = false;
              enableTopButtons();
              outLog("CreateTierDialog Cancel pressed",false);
              setVisible(false);
        }

        // listener for the create, create options and cancel buttons
        @Override
        public void actionPerformed(ActionEvent event) {
            boolean done = false;
            // Each press starts from the original type, because an earlier press may have resolved
            // 6 into 2 or 3.
            if (tierType != origTierType) {
                String logStr = "!!!!! CreateTierDialog tierType = " + tierType + " changed back to " + origTierType;
                outLog(logStr, false);
                tierType = origTierType;
            }
            if (cancelButton == event.getSource()) {
                outLog("!!!!! CreateTierDialog Cancel pressed", false);
                onCancel();
                rejectOp = true;
                return;
            }
            if (createButton == event.getSource()) {
                String logStr = "!!!!! CreateTierDialog Create pressed tierType = " + tierType + " cntSelected = "
                        + cntSelected;
                outLog(logStr, false);
                outLog("cntFastSel = " + cntFastSel + " cntSlowSel = " + cntSlowSel, false);
                // Existing pdisks plus the new selection must fit the license. For example, 4
                // existing + 2 selected = 6 is rejected when licMaxPdisks is 5.
                if (licMaxPdisks < cntSelected + cntPdisks) {
                    String licStr = "Selection exceeds the maximum " + licMaxPdisks
                            + " drives supported with this " + licDescription;
                    outLog(licStr, true);
                    JOptionPane.showMessageDialog(mainWindow, licStr);
                    rejectOp = true;
                    return;
                }
                // 6 = TWOMULTITIER, resolved to TWODRTIER (2) or MULTITIER (3) by the selection
                if (tierType == TWOMULTITIER) {
                    // Resolves to 2 for zero or one selected drive, or for two drives with one
                    // fast and one slow. Two fast, two slow, or more than two drives give 3.
                    if (cntSelected <= 2 && (cntSelected != 2 || cntFastSel != 0 && cntSlowSel != 0)) {
                        tierType = TWODRTIER;
                        outLog("tierType changed from TWOMULTITIER -> TWODRTIER", false);
                    } else {
                        tierType = MULTITIER;
                        outLog("tierType changed from TWOMULTITIER -> MULTITIER", false);
                    }
                }
                // Only the multi-tier path opens the options dialog on plain Create.
                if (tierType == MULTITIER) {
                    done = checkMultiTier();
                    if (done) {
                        new AdvancedDialog(mainWindow, true, CREATETIER, tierType, "Create Options");
                        // rejectOp is read right after AdvancedDialog is constructed. When it is
                        // set, the create is dropped and the flag cleared so the next press is not
                        // rejected.
                        if (rejectOp) {
                            outLog("CreateTierDialog create button rejectOp true", false);
                            rejectOp = false;
                            return;
                        }
                        done = createMultiTier(initMode, tierMode);
                    }
                } else if (tierType != TWODRTIER && tierType != BOOTABLE) {
                    if (tierType == TRANSFORMDATA) {
                        done = checkPreserveDataTier();
                        if (done) {
                            done = createPreserveDataTier();
                        }
                    } else if (tierType == MORPH) {
                        done = checkMorphBootDrive();
                        if (done) {
                            done = morphBootDrive();
                        }
                    } else if (tierType == VDRIVE) {
                        done = checkVdrive();
                        if (done) {
                            done = createVdrive();
                        }
                    } else {
                        outLog("Create tier invalid tierType selected", false);
                    }
                } else {
                    // Create passes true here, while Create Options passes false.
                    done = checkTwoDriveTier(true);
                    if (done) {
                        done = createTwoDriveTier();
                    }
                }
            } else if (createOptButton == event.getSource()) {
                String logStr = "!!!!! CreateTierDialog Create Options pressed tierType = " + tierType + " cntSelected = "
                        + cntSelected;
                outLog(logStr, false);
                if (licMaxPdisks < cntSelected + cntPdisks) {
                    String licStr = "Selection exceeds the maximum " + licMaxPdisks
                            + " drives supported with this " + licDescription;
                    outLog(licStr, true);
                    JOptionPane.showMessageDialog(mainWindow, licStr);
                    rejectOp = true;
                    return;
                }
                if (tierType == TWOMULTITIER) {
                    // Create Options uses its own rule: more than two drives, or two or more in
                    // either tier, gives 3; otherwise 2.
                    if (cntSelected > 2) {
                        tierType = MULTITIER;
                        outLog("tierType changed from TWOMULTITIER -> MULTITIER", false);
                    } else if (cntFastSel < 2 && cntSlowSel < 2) {
                        tierType = TWODRTIER;
                        outLog("tierType changed from TWOMULTITIER -> TWODRTIER", false);
                    } else {
                        tierType = MULTITIER;
                        outLog("tierType single vdrive tdrive changed from TWOMULTITIER -> MULTITIER", false);
                    }
                }
                if (tierType == MULTITIER) {
                    done = checkMultiTier();
                } else if (tierType != TWODRTIER && tierType != BOOTABLE) {
                    if (tierType == TRANSFORMDATA) {
                        done = checkPreserveDataTier();
                    } else if (tierType == MORPH) {
                        done = checkMorphBootDrive();
                    }
                } else {
                    done = checkTwoDriveTier(false);
                }
                if (done) {
                    new AdvancedDialog(mainWindow, true, CREATETIER, tierType, "Create Options");
                    if (rejectOp) {
                        outLog("CreateTierDialog rejectOp true", false);
                        rejectOp = false;
                        return;
                    }
                    if (tierType == MULTITIER) {
                        done = createMultiTier(initMode, tierMode);
                    } else if (tierType == TRANSFORMDATA) {
                        done = createPreserveDataTier();
                    } else if (tierType == TWODRTIER || tierType == BOOTABLE) {
                        done = createTwoDriveTier();
                    }
                }
            }
            // The dialog hides only on success. On failure it stays open for another attempt.
            if (done) {
                setVisible(false);
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            outLog("!!!!! CreateTierDialog start configure propertyChange",false);
            // Only "progress" events drive the monitor; any other property is just logged.
            if ("progress".equals(evt.getPropertyName())) {
                int progress = (Integer) evt.getNewValue();
                String logStr = "propertyChange "+ progress;
                outLog(logStr,false);
                progressMonitorCreate.setProgress(progress);
                // The beep repeats for every progress event that arrives after cancel or
                // completion.
                if (progressMonitorCreate.isCanceled() || task.isDone()) {
                    Toolkit.getDefaultToolkit().beep();
                    if (progressMonitorCreate.isCanceled() && firstTime) {
                        firstTime = false;
                        logStr = "Progress monitor cancel pressed for tierType "+tierType;
                        outLog(logStr, false);
                        logStr = "You are about to undo "+fuzeDriveIndefArticle+" "+fuzeDriveName+" create. Are you sure?";
                        outLog(logStr, false);
                        int selectedIndex = JOptionPane.showConfirmDialog(mainWindow, logStr,
                                                         "Undo Tier Create",
                                                         JOptionPane.YES_NO_OPTION);
                        // OK_OPTION and YES_OPTION share the same value, so Yes here means undo.
                        if (selectedIndex == JOptionPane.OK_OPTION) {
                            // This only records the choice; nothing in this method stops the task.
                            cancelCreate = true;
                            logStr = fuzeDriveName+" create to be undone. This can take minutes.";
                            outLog(logStr,false);
                            JOptionPane.showMessageDialog(mainWindow,"Undo tier create. This can take minutes");
                        } else {
                            cancelCreate = false;
                            logStr = fuzeDriveName+" create undo rejected by user.";
                            outLog(logStr, false);
                            JOptionPane.showMessageDialog(mainWindow,"Do not undo tier create.");
                        }
                    }
                    if (task.isDone()) {
                        outLog("CreateTierDialog is done",false);
                    }
                }
            } else {
                String logStr = "##### propertyChange else "+evt.getPropertyName();
                outLog(logStr, false);
            }
        }

		/**
		 * Runs on a worker thread. The progress bar moves in random steps and is not read from the
		 * command; the real result comes only from the completion file or the process exit.
		 */
		class Task extends SwingWorker<Void, Void>
		{

			/**
			 * Types 0 to 4 end the program on any failure before the common tail. The tail (undo
			 * on cancel, promote, policy, cache, bootable update, result messages, restoring
			 * settings) is therefore reached only after success for types 1 to 4, and always for
			 * type 5. Type 0 never reaches it.
			 */
			@Override
			public Void doInBackground()
			{

				// -3 matches none of the cache outcome branches at the end, so no cache message is
				// shown when the cache step is skipped (type 5).
				int cacheExitVal = -3;
				String cacheMsg = "";

				outLog("start CreateTierDialog doInBackground tierType = " + tierType, false);

				if ((tierType == TWODRTIER) || (tierType == BOOTABLE) || (tierType == TRANSFORMDATA))
				{
					int progress = 0;
					// Initialize progress property.
					setProgress(0);
					Random random = new Random();

					boolean first = true;
					// The first sleep is at most 1 s so the bar moves at once. Later sleeps are up
					// to 11 s for type 4 and up to 5 s otherwise.
					int firstMult = 1000;

					try
					{
						switch (tierType)
						{
						case TWODRTIER:
							outLog("start Basic Two Drive Tier Task", false);
							break;
						case TRANSFORMDATA:
							outLog("start Preserve Data Two Drive Tier Task", false);
							break;
						default:
							outLog("start Bootable Two Drive Tier Task", false);
							break;
						}

						// A file left by an earlier run would otherwise be read as this run's
						// result; completedCompletion is reset for the same reason.
						deleteCompletionFile(); // delete completion file
												// ahead of run
						completedCompletion = false;

						// log command running
						outLog(command, false);

						Runtime rt = Runtime.getRuntime();
						final Process p = rt.exec(command);

						// set timeout for process kill
						Timer timer = new Timer();
						TimerTask killerTask = new TimeoutProcessKiller(p);

						// 160 s, after which the killer destroys the process.
						int timeoutValue = 160000;
						timer.schedule(killerTask, timeoutValue);

						// Progress is capped at 90, so this loop ends only on cancel, on the
						// completion file or on the process exit. Each pass adds 0 to 9.
						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(10), 90);
							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(firstMult));
							if (first == true)
							{
								first = false;
								if (tierType == TRANSFORMDATA)
								{
									firstMult = 11000;
								}
								else
								{
									firstMult = 5000;
								}
							}

							outTmp = "create loop progress = " + progress;
							outLog(outTmp, false);

							// The completion file is checked before the exit status, so a result
							// written just before the process ended wins over the timeout path.
							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp = "Completed in middle of progress loop result "
										+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								// Any exit before the completion file appears, whether forced by
								// the killer or not, is counted as a timeout and later turned into
								// -1.
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;
							}

							catch (Exception e)
							{
								// still running
							}
						}
						// If neither flag is set the loop ended on cancel, so the process is
						// waited for and its exit code used.
						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								// Stops the pending kill. The process may still be running; it is
								// destroyed below.
								killerTask.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("create before p.waitFor ", false);
							returnVal = p.waitFor();
							outLog("--create adv after before p.waitFor", false);
							outTmp = command + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							killerTask.cancel();
							exitVal = p.exitValue();
							outTmp = command + " ran with exitVal = " + exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"create two drive tier completion file exists exitVal "
												+ exitVal;
								outLog(outTmp, false);
							}
						}
						// Stays at 95 until the result messages are shown.
						setProgress(95);

						outLog("-- create adv near end of try", false);
						// Ends the process if the completion file appeared while it was still
						// running.
						p.destroy();
					}
					catch (Exception e)
					{

						// do not process progress

						outLog("-- create adv start of catch", false);
						// Reached on an exec failure or an interrupted sleep or wait. Both
						// branches show one message and end the program.
						outLog("ecmd.exe failed execution", false);

						if (cntSelected == 1)
						{
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating tier");
							outLog("Error creating tier", false);
							System.exit(0);
						}
						else
						{
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating tier");
							outLog("Error creating tier", false);
							System.exit(0);
						}

					}

					// check exit code and display

					if (exitVal < 0)
					{
						// Every failure code ends the program after its message, so only a success
						// reaches the steps after this block.
						setProgress(100);

						// Codes come from the external command. Known ones get their own message
						// and any other negative value gets the generic one.
						if (exitVal == -12)
						{
							// not enough tiering engine memory
							outTmp = "Tier creation failed: Not enough tiering engine memory";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -53)
						{
							// too many tiered drives
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ licMaxTdisks + " " + fuzeDriveNamePlural
									+ " supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -63)
						{
							// too many pdisks in a TD
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ licMaxPdisks + " drives supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -4)
						{
							// drive readonly
							outTmp = "Tier creation failed: One of the drives is offline or read-only";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -8)
						{
							outTmp = "Tier creation failed: data on fast drive not allowed for copy_tier";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -3)
						{
							outTmp = "Tier creation failed: could not shrink volume";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -35)
						{
							// >> 30 turns bytes into whole GiB, truncating: for example
							// 137438953472 gives 128 and 150000000000 gives 139.
							outTmp =
									"Could not shrink highest volume of data drive to fast license capacity "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB"
											+ " greater than license SSD size is not supported.\n"
											+ "Suggest :\n"
											+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
											+ "larger SSDs at www.vendor.example/upgrade.\n"
											+ "2. Use Disk Manager to shrink the size of the data volume "
											+ "by at least "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB"
											+ " and retry this command.";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -20)
						{
							outTmp =
									"Transforming a fast data drive with capacity greater than"
											+ " license SSD size is not supported.\n"
											+ "Suggest one of the following:\n"
											+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
											+ "larger SSDs at www.vendor.example/upgrade.\n"
											+ "2. Use a third party image migration tool to clone your "
											+ "data drive\n"
											+ "to the slower, capacity device (e.g. HDD) first\n"
											+ "then use the Transform Data Drive button instead.";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -43)
						{
							outTmp = "Tier creation failed: could not shrink volume\nRecommend run chkdsk on this volume and retry";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -62)
						{
							// restricted to SSD size
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ (licMaxSsdCapacity >> 30) + " GiB"
									+ " of fast tier capacity supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -34)
						{
							// Max Capacity issue
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ (licTotCapacity >> 30) + " GiB"
									+ " of fast tier capacity supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -7)
						{
							outTmp = "Tier creation failed: individual drives in a tier must be > 2GB";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							outTmp = "Tier creation failed";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						// quit if failed
						System.exit(0);
					}
				}
				// multidrive tier
				else if (tierType == MULTITIER)
				{
					// Three stages run in turn: the fast vdrive, the slow vdrive, then the create
					// that joins them. The bar is split into bands of 0 to 31, 31 to 65 and 65 to
					// 95.
					int progress = 0;
					// Initialize progress property.
					setProgress(0);
					Random random = new Random();
					Process p;

					boolean first = true;
					int firstMult = 1000;

					try
					{
						Runtime rt = Runtime.getRuntime();

						outLog("start MultiCreateApp Task", false);

						// Skipped when no fast drive was chosen; progress then jumps straight to
						// 31.
						if (cntFastSel > 0)
						{
							// Multi Vdevive Fast create group, vdrive0
							deleteCompletionFile(); // delete completion file ahead
													// of run
							completedCompletion = false;

							// With switchVdiskOrder set, this stage runs the slow vdrive command.
							if (switchVdiskOrder == true)
							{
								outTmp = "Command = " + multiCmdVdrive1;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive1);
							}
							else
							{
								outTmp = "Command = " + multiCmdVdrive0;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive0);
							}

							Timer timer = new Timer();
							TimerTask killerTask = new TimeoutProcessKiller(p);
							// timeout grows with the number of drives, at least MIN_TIMEOUT
							int timeoutValueCalc = (20000 * cntFastSel);
							final int MIN_TIMEOUT = 120000;
							// For example, 4 drives give 80000 ms, which is raised to 120000; 8
							// drives give 160000.
							int timeoutValue = Math.max(timeoutValueCalc, MIN_TIMEOUT);
							outTmp =
									"timeoutValueCalc = " + timeoutValueCalc + " timeoutValue = "
											+ timeoutValue;
							outLog(outTmp, false);
							timer.schedule(killerTask, timeoutValue);

							// Capped at 29, so this loop ends only on cancel, on the completion
							// file or on the process exit.
							while ((progress < 30) && !isCancelled())
							{
								progress += Math.min(random.nextInt(5), 29);
								if (progress >= 29)
									progress = 29;
								// Make random progress.
								setProgress(progress);

								Thread.sleep(random.nextInt(firstMult));
								if (first == true)
								{
									first = false;
									// After the first pass, sleeps last up to 7 s.
									firstMult = 7000;
								}

								outTmp = "multi vdrive0 create loop progress = " + progress;
								outLog(outTmp, false);

								if (completionFileExists())
								{
									completedCompletion = true;
									outTmp =
											"Completed 1 in middle of progress loop result "
													+ completionFileResult;
									outLog(outTmp, false);
									break;
								}
								try
								{
									// exitValue throws while the process is still running
									exitVal = p.exitValue();
									completedTimeout = true;
									outLog("Completed in middle due to a timeout", false);
									break;
								}

								catch (Exception e)
								{
									// still running
								}

							}

							if (completedCompletion || completedTimeout)
							{
								if (completedCompletion)
								{
									exitVal = completionFileResult;
									killerTask.cancel();
								}
								if (completedTimeout)
								{
									exitVal = -1;
								}
							}
							else
							{
								outLog("create vdrive0 before p.waitFor ", false);
								returnVal = p.waitFor();
								outTmp =
										multiCmdVdrive0 + " ran with returnVal = " + returnVal;
								outLog(outTmp, false);
								killerTask.cancel();
								exitVal = p.exitValue();
								outTmp = multiCmdVdrive0 + "vdrive0 ran with exitVal = " + exitVal;
								outLog(outTmp, false);
								// completion file result takes precedence over the exit code
								if (completionFileExists() == true)
								{
									exitVal = completionFileResult;
									outTmp =
											"multiCmdVdrive0 completion file exists exitVal = "
													+ exitVal;
									outLog(outTmp, false);
								}
							}

							setProgress(31);

							p.destroy();

							// A negative result jumps to the catch below, which shows one generic
							// message. The coded messages further down apply only to the final
							// create stage.
							if (exitVal < 0)
							{
								outLog("Vdrive0 exitval < 0, throw exception", false);
								throw new Exception();
							}
						}
						else
						{
							// success because it was not needed
							outTmp = "multiCmdVdrive0 not done because cntFastSel == 0";
							outLog(outTmp, false);
							setProgress(31);
						}

						// Starts from the progress left by the fast stage, or from 0 if that stage
						// was skipped.
						if (cntSlowSel > 0)
						{
							// Multi Vdevive Slow create group, vdrive1
							deleteCompletionFile(); // delete completion file ahead
													// of run
							completedCompletion = false;

							if (switchVdiskOrder == true)
							{
								outTmp = "Command = " + multiCmdVdrive0;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive0);
							}
							else
							{
								outTmp = "Command = " + multiCmdVdrive1;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive1);
							}

							Timer timer = new Timer();
							TimerTask killerTask = new TimeoutProcessKiller(p);
							// timeout grows with the number of drives, at least MIN_TIMEOUT
							int timeoutValueCalc = (20000 * cntSlowSel);
							final int MIN_TIMEOUT = 120000;
							int timeoutValue = Math.max(timeoutValueCalc, MIN_TIMEOUT);
							outTmp =
									"timeoutValueCalc = " + timeoutValueCalc + " timeoutValue = "
											+ timeoutValue;
							outLog(outTmp, false);
							timer.schedule(killerTask, timeoutValue);

							// Capped at 59, so this loop ends the same three ways as the first
							// stage.
							while ((progress < 60) && !isCancelled())
							{
								progress += Math.min(random.nextInt(5), 59);
								if (progress >= 59)
									progress = 59;
								// Make random progress.
								setProgress(progress);

								Thread.sleep(random.nextInt(7000));

								outTmp = "multi vdrive1 create loop progress = " + progress;
								outLog(outTmp, false);

								if (completionFileExists())
								{
									completedCompletion = true;
									outTmp =
											"Completed in middle of progress loop result "
													+ completionFileResult;
									outLog(outTmp, false);
									break;
								}
								try
								{
									// exitValue throws while the process is still running
									exitVal = p.exitValue();
									completedTimeout = true;
									outLog("Completed 2 in middle due to a timeout", false);
									break;
								}

								catch (Exception e)
								{
									// still running
								}

							}
							if (completedCompletion || completedTimeout)
							{
								if (completedCompletion)
								{
									exitVal = completionFileResult;
									killerTask.cancel();
								}
								if (completedTimeout)
								{
									exitVal = -1;
								}
							}
							else
							{
								outLog("create vdrive1 before p.waitFor ", false);
								returnVal = p.waitFor();
								outTmp =
										multiCmdVdrive1 + " ran with returnVal = " + returnVal;
								outLog(outTmp, false);
								killerTask.cancel();
								exitVal = p.exitValue();
								outTmp = multiCmdVdrive1 + "vdrive1 ran with exitVal = " + exitVal;
								outLog(outTmp, false);
								// completion file result takes precedence over the exit code
								if (completionFileExists() == true)
								{
									exitVal = completionFileResult;
									outTmp =
											"multiCmdVdrive1 completion file exists exitVal = "
													+ exitVal;
									outLog(outTmp, false);
								}

							}

							setProgress(65);
							p.destroy();
							// As in the fast stage, a failure here reaches only the generic catch
							// message.
							if (exitVal < 0)
							{
								outLog("Vdrive0 exitval < 0, throw exception", false);
								throw new Exception();
							}
						}
						else
						{
							// success because it was not needed
							outTmp = "multiCmdVdrive1 not done because cntSlowSel == 0";
							outLog(outTmp, false);
							setProgress(65);
						}

						// With both groups present, the create command gets no vdrive argument.
						if ((cntFastSel > 0) && (cntSlowSel > 0))
						{
							multiCmdCreate = multiCmdCreate + " --suppress";
						}
						else
						{
							// single mode names the one vdrive that was created
							multiCmdCreate = multiCmdCreate + " tdrive vdrive" + exitVal;
							multiCmdCreate = multiCmdCreate + " --suppress";

						}

						outTmp = "Command = " + multiCmdCreate;

						// Multi Vdevive Create group
						deleteCompletionFile(); // delete completion file ahead of run
						completedCompletion = false;

						outLog(outTmp, false);
						p = rt.exec(multiCmdCreate);

						Timer timer = new Timer();
						TimerTask killerTask = new TimeoutProcessKiller(p);
						// 150 s, fixed whatever the number of drives.
						int timeoutValue = 150000;
						timer.schedule(killerTask, timeoutValue);

						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(5), 90);
							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(9000));

							outTmp = "multi create loop progress = " + progress;
							outLog(outTmp, false);

							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp =
										"Completed 3 in middle of progress loop result "
												+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;
							}

							catch (Exception e)
							{
								// still running
							}

						}

						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								killerTask.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("create multi before p.waitFor ", false);
							returnVal = p.waitFor();
							outTmp = multiCmdCreate + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							killerTask.cancel();
							exitVal = p.exitValue();
							outTmp =
									multiCmdCreate + "create multi ran with exitVal = "
											+ exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"multiCmdVdrive0 completion file exists exitVal = "
												+ exitVal;
								outLog(outTmp, false);
							}

						}

						setProgress(95);

						outLog("-- create multi near end of try", false);
						p.destroy();

					}

					catch (Exception e)
					{

						// do not process progress

						outLog("-- create multi start of catch", true);

						// Also reached by the exception thrown when a vdrive stage fails.
						if (cntSelected == 1)
						{

							outLog("Error creating multidrive tier", true);
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating multidrive tier");

							System.exit(0);
						}
						else
						{
							outLog("Error creating multidrive tier", true);
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating multidrive tier");
							System.exit(0);
						}

					}
					// check exit code and display
					if (exitVal < 0)
					{
						setProgress(100);

						if (exitVal == -12)
						{
							// not enough tiering engine memory
							outTmp = "MultiDrive tier creation failed: There is not enough"
									+ " tiering engine memory";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -53)
						{
							// too many tiered drives
							outTmp = "MultiDrive tier creation failed because it will exceed"
									+ " the maximum " + licMaxTdisks + " "
									+ fuzeDriveNamePlural + " supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -63)
						{
							// too many pdisks in a TD
							outTmp = "MultiDrive tier creation failed because it will exceed"
									+ " the maximum " + licMaxPdisks
									+ " drives supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -4)
						{
							// drive readonly
							outTmp = "MultiDrive tier creation failed: One of the drives is offline or read-only";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -62)
						{
							// restricted to SSD size
							outTmp = "MultiDrive tier creation failed because it will exceed "
									+ "the maximum " + (licMaxSsdCapacity >> 30) + " GiB of fast tier "
									+ "capacity supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -34)
						{
							// Max Capacity issue
							outTmp = "MultiDrive tier creation failed because it will exceed "
									+ "the maximum " + (licTotCapacity >> 30) + " GiB tier "
									+ "capacity supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -101)
						{
							outTmp = "MultiDrive tier creation failed: Meta data scan timeout";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -18)
						{
							outTmp =
									"MultiDrive tier creation failed: only 1 pdisk allowed "
											+ "in a vdrive for copy_tier";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							// no specific message for the exitVal
							outTmp = "MultiDrive tier creation failed";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}

						// quit if failed
						System.exit(0);
					}
				}

				else if (tierType == MORPH)
				{
					// Transform Boot Drive Task

					boolean first = true;
					int firstMult = 1000;

					// Boot drive transform. Every outcome of this branch ends the program; a
					// success first asks for a reboot.
					final Process p;
					try
					{
						outLog("start Transform bootDrive Task", false);

						deleteCompletionFile(); // delete completion file ahead of run

						int progress = 0;
						// Initialize progress property.
						Random random = new Random();
						setProgress(0);
						outLog("--transform bootDrive start", false);
						Runtime rt = Runtime.getRuntime();

						outLog(morphBootCmd, false);
						p = rt.exec(morphBootCmd);

						// set timeout for process kill
						Timer timer = new Timer();
						TimerTask killerTask = new TimeoutProcessKiller(p);
						// 300 s, the longest of the timeouts.
						int timeoutValue = 300000;
						timer.schedule(killerTask, timeoutValue);

						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(10), 90);

							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(firstMult));
							if (first == true)
							{
								first = false;
								// After the first pass, sleeps last up to 13 s.
								firstMult = 13000;
							}

							outTmp = "transform boot loop progress = " + progress;
							outLog(outTmp, false);

							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp =
										"Completed in middle of progress loop result "
												+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;

							}
							catch (Exception e)
							{
								// still running
							}

						}

						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								killerTask.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("transform boot before p.waitFor ", false);
							returnVal = p.waitFor();

							outTmp = morphBootCmd + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							killerTask.cancel();
							exitVal = p.exitValue();
							outTmp = morphBootCmd + " ran with exitVal = " + exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"transform boot create completion file exists exitVal = "
												+ exitVal;
								outLog(outTmp, false);
							}

						}
						// Goes straight to 100 here, while the tier paths stop at 95.
						setProgress(100);

						outLog("-- transform boot adv near end of try", false);
						p.destroy();

					}
					catch (Exception e)
					{

						// do not process progress

						outLog("-- transform boot adv start of catch", false);
						outLog("ecmd.exe failed execution", true);
						outLog("Error transforming boot drive", true);

						JOptionPane.showMessageDialog(mainWindow, "Error morph boot drive");

						System.exit(0);
					}

					// Zero or positive is success. doReboot is called before the program exits
					// after this chain.
					if (exitVal >= 0)
					{
						outLog("Boot Drive successfully transformed", false);
						JOptionPane.showMessageDialog(mainWindow,
								"Boot Drive successfully transformed. Click OK button to reboot now. Data could be lost if system not rebooted.");
						doReboot();
					}
					else if (exitVal == -8)
					{
						outLog("Transform Current Boot Drive failed: boot drive is EFI, not supported",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Current Boot Drive failed: boot drive is EFI, not supported");
						System.exit(0);
					}
					else if (exitVal == -16)
					{
						outLog("##### Transform failed: volume or partition not allowed on non boot drive",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: There are partitions on non-boot drive.\n Please remove partition(s) and try again");
						System.exit(0);
					}
					else if (exitVal == -13)
					{
						outLog("##### Transform failed: read error on boot drive", true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Read error on boot drive.\n Please run chkdsk or other disk tool and try again");
						System.exit(0);
					}
					else if (exitVal == -3)
					{
						outLog("##### Transform failed: could not shrink data on drive",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Failed to shrink volume.\n Please remove some data from the last volume and try again");
						System.exit(0);
					}
					else if (exitVal == -43)
					{
						outLog("##### Transform failed: could not shrink data on drive, chkdsk needed",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Failed to shrink volume.\n Recommend run chkdsk on this volume and try again");
						System.exit(0);
					}
					else if (exitVal == -35)
					{
						outTmp =
								"Could not shrink highest volume of boot drive to fast license capacity "
										+ (licMaxSsdCapacity >> 30)
										+ " GiB"
										+ " greater than license SSD size is not supported.\n"
										+ "Suggest :\n"
										+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
										+ "larger SSDs.\n"
										+ "2. Use Disk Manager to shrink the size of the data volume "
										+ "by at least "
										+ (licMaxSsdCapacity >> 30)
										+ " GiB"
										+ " and retry this command.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(null, outTmp);
						System.exit(0);
					}
					else if (exitVal == -20)
					{
						outTmp =
								"Transforming a fast boot drive with capacity greater than"
										+ " license SSD size is not supported.\n"
										+ "Suggest one of the following:\n"
										+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
										+ "larger SSDs at www.vendor.example/upgrade.\n"
										+ "2. Use a third party image migration tool to clone your "
										+ "current C:\n"
										+ "to the slower, capacity device (e.g. HDD) first, reboot"
										+ " from the HDD,\n then use the Accelerate My "
										+ "Boot Drive option instead.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(null, outTmp);
						System.exit(0);
					}
					else if (exitVal == -44)
					{
						outLog("##### Transform failed: boot volume split across two drives not supported",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Boot volume split across two drives not supported.\n Reinstall windows on a system that only has a single drive to prevent this");
						System.exit(0);
					}
					else if (exitVal == -8)
					{
						outLog("##### Transform failed: data on fast drive not allowed for copy_tier",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Data on fast drive not allowed for copy_tier");
						System.exit(0);
					}
					else if (exitVal == -11)
					{
						outLog("EN_ERROR_RECOVERYPART should not get here", false);
						outLog("##### Transform failed: A recovery partition after a data volume on the boot drive not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Remove acceleration cannot proceed. A reserve partition "
												+ "has been detected at the end of boot drive "
												+ bootDriveStr
												+ ".\n"
												+ "Please manually shrink the size of your C: and"
												+ "manually move the reserve partition before attempting to "
												+ "remove the fast tier capacity.");
						System.exit(0);
					}
					else if (exitVal == -10)
					{
						outLog("##### Transform failed: NVMe drives are not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: NVMe drives are not supported.");
						System.exit(0);
					}
					else if (exitVal == -46)
					{
						outLog("##### Transform failed: Single media tier with EFI not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Single media tier with EFI not supported.");
						System.exit(0);
					}
					else if (exitVal == -45)
					{
						outLog("##### Transform failed: 4K native sector size drives are not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: 4K native sector size drives are not supported.");
						System.exit(0);
					}
					else if (exitVal == -62)
					{
						// Only the wording differs; the message names EFI boot drives when there
						// are EFI boot partitions.
						if (cntBootEfiPartitions > 0)
						{
							outTmp =
									"Transform EFI Boot Drive failed with bootgpt because it will exceed"
											+ " the maximum " + (licMaxSsdCapacity >> 30)
											+ " GiB of fast tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
						else
						{
							outTmp =
									"Transform Boot Drive failed because it will exceed"
											+ " the maximum " + (licMaxSsdCapacity >> 30)
											+ " GiB of fast tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
					}
					else if (exitVal == -34)
					{
						if (cntBootEfiPartitions > 0)
						{
							outTmp =
									"Transform EFI Boot Drive failed with bootgpt because it will exceed"
											+ " the maximum " + (licTotCapacity >> 30)
											+ " GiB total tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
						else
						{
							outTmp =
									"Transform Boot Drive failed because it will exceed"
											+ " the maximum " + (licTotCapacity >> 30)
											+ " GiB " + "of total tier capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
					}
					else if (exitVal == -53)
					{
						outTmp =
								"Transform Boot Drive failed because it will exceed"
										+ " the maximum " + licMaxTdisks
										+ " " + fuzeDriveNamePlural
										+ " supported with this "
										+ licDescription;
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal == -45)
					{
						outTmp =
								"Transform Boot Drive failed: 4K native sector size drives are not supported.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal == -7)
					{
						outTmp = "Transform Boot Drive failed: individual drives in a tier must be > 2GB";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal < 0)
					{
						outLog("Transform exitVal = " + exitVal + " = 0x"
								+ Integer.toHexString(exitVal), false);
						// shift up and back to get the sign extended low 16 bits
						int shiftErrVal = exitVal << 16;
						shiftErrVal = shiftErrVal >> 16;
						outLog("Transform shiftErrVal = " + shiftErrVal, false);
						// A low part of 11 marks the recovery partition case. For example exitVal
						// 0x8014000B, whose bits 16 to 30 hold 20, gives 11 here.
						if (shiftErrVal == 11)
						{
							// required GiB is held in the bits above the error code
							int requiredGib = exitVal << 1;
							// << 1 drops the sign bit and >> 17 then keeps bits 16 to 30; for
							// 0x8014000B that is 20 GiB.
							requiredGib = requiredGib >> 17;
							outLog("Transform saw EN_ERROR_RECOVERYPART requiredGib = "
									+ requiredGib, false);

							outTmp =
									"Remove acceleration cannot proceed."
											+ "A Reserved Partition exists at the end of the boot drive "
											+ modTierName
											+ ".\n"
											+ "Please manually shrink the size of your C: by at least "
											+ requiredGib
											+ " GiB and\n"
											+ "manually move the Reserved Partition to create an unallocated "
											+ " partition of \n"
											+ "at least "
											+ requiredGib
											+ " GIB before attempting to "
											+ "remove acceleration.";
							outLog(outTmp, true);
							// No exit here; the exit after the chain ends the program.
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							// display message for failed command
							outLog("Transform saw unrecognized exitVal = " + exitVal,
									false);
							JOptionPane.showMessageDialog(mainWindow,
									"Transform Current Boot Drive failed");
							System.exit(0);
						}
					}
					else
					{
						outLog("Transform Current Boot Drive failed", true);
						JOptionPane.showMessageDialog(mainWindow,
								"Transform Current Boot Drive failed");
						System.exit(0);
					}
					// Every transform outcome stops here, so tier type 0 never reaches the code
					// below.
					System.exit(0);
				}

				// Reached only after a successful create of types 1 to 4, or by type 5.
				outLog("Near end CreateTierDialog task", false);

				// Set when the user cancelled; the created tier is removed again instead of being
				// configured.
				if (cancelCreate == true)
				{
					outTmp = "cancelCreate pressed back out of tier creation tierType " + tierType;
					outLog(outTmp, false);

					// Both undo paths report the outcome, put back the page size and drive type,
					// and then end the program.
					if (tierType == TWODRTIER || tierType == BOOTABLE || tierType == MULTITIER)
					{
						// creation cancelled undo the create
						if (undoGarreVik())
						{
							outTmp = fuzeDriveName + " create undone successfully.";
							outLog(outTmp, false);

							// give message
							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create successfully done.");
						}
						else
						{
							outTmp = fuzeDriveName + " create could not be undone.";
							outLog(outTmp, false);

							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create could not be undone.");
						}
						if (initPageSizeSel != pageSizeSel)
						{
							outTmp =
									"After tier create cancel --pagesize now " + pageSizeSel
											+ " return pagesize to " + initPageSizeSel;
							outLog(outTmp, false);
							doPageSize(initPageSizeSel);
						}
						if (initDriveTypeSel != driveTypeSel)
						{
							outTmp =
									"After tier create cancel --drivetype now " + driveTypeSel
											+ " return pagesize to " + initDriveTypeSel;
							outLog(outTmp, false);
							doDriveType("", initDriveTypeSel);
						}
						System.exit(0);
					}

					else if (tierType == TRANSFORMDATA || tierType == MORPH)
					{
						// creation cancelled undo the create
						if (undoMorphCreate(tierType) == true)
						{
							outTmp = fuzeDriveName + " create undone successfully.";
							outLog(outTmp, false);

							// give message
							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create successfully done.");
						}
						else
						{
							outTmp = fuzeDriveName + " create could not be undone.";
							outLog(outTmp, false);

							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create could not be undone.");
						}
						if (initPageSizeSel != pageSizeSel)
						{
							outTmp =
									"After tier create cancel --pagesize now " + pageSizeSel
											+ " return pagesize to " + initPageSizeSel;
							outLog(outTmp, false);
							doPageSize(initPageSizeSel);
						}
						if (initDriveTypeSel != driveTypeSel)
						{
							outTmp =
									"After tier create cancel --drivetype now " + driveTypeSel
											+ " return drivetype to " + initDriveTypeSel;
							outLog(outTmp, false);
							doDriveType("", initDriveTypeSel);
						}
						System.exit(0);

					}
					else if (tierType == VDRIVE)
					{
						// Type 5 has no undo and goes on to the result messages.
						outTmp = "Undo not supported for vDrive create";
						outLog(outTmp, false);

						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}

				}

				// Order applied: promote rate, then policy, then promote on or off, then cache,
				// then the bootable update.
				if (tierType != VDRIVE)
				{
					// apply the promote rate
					outTmp =
							"rate start --promote rate N = 10 AG = 1 promoteRate = "
									+ promoteRate;
					outLog(outTmp, false);
					doPromoteRate(promoteRate, true);

					outLog("start --policy", false);
					doPolicy(policy, true);

					// set promote based on selection
					outLog("global start --promote", false);
					doPromote(promoteOnOff, true);

					// do cache if requested
					cacheExitVal = doCacheCreateDel(true, false, cacheSizeSel, null);
					// Results handled: 0 created, -1 failed, -2 no cache needed, -17 refused but
					// can be forced, -12 not enough memory. Any other value gets a generic failure
					// message.
					if (cacheExitVal == 0)
					{
						cacheMsg = cacheSizeSel + " Cache for " + fuzeDriveName + " " + tddDrive
								+ " created";
					}
					else if (cacheExitVal == -1)
					{
						cacheMsg =
								"Failed to create Cache for " + fuzeDriveName + " " + tddDrive;
					}
					else if (cacheExitVal == -2)
					{
						cacheMsg =
								"No need to create Cache for " + fuzeDriveName + " " + tddDrive;
					}
					else if (cacheExitVal == -17)
					{

						// The suggested command uses completionFileResult as the tier number.
						cacheMsg =
								"Failed to create Cache for "
										+ fuzeDriveName
										+ " "
										+ tddDrive
										+ "However, there may be enough memory to create the cache, "
										+ "but other applications could\n"
										+ "be impacted. To create a cache anyway,"
										+ " in a command window "
										+ "with admin privileges, do \n" + "ecmd --create cache t="
										+ completionFileResult + " " + cacheSize + " --force ";
					}
					else if (cacheExitVal == -12)
					{
						cacheMsg =
								"Failed to create Cache for "
										+ fuzeDriveName
										+ " "
										+ tddDrive
										+ "Not enough memory in system to create the "
										+ cacheSize + " cache";
					}
					else
					{
						cacheMsg = "Cache create failed for " + fuzeDriveName + " " + tddDrive;
					}

					outLog(cacheMsg, false);

					if (makeBootable == true)
					{
						// do update
						outLog("start --update", false);
						// With two drives chosen, both names go to doUpdate; otherwise only the
						// first.
						if (cntSelected == 2)
						{
							updateOk = doUpdate(drive0Name, drive1Name);
						}
						else
						{
							updateOk = doUpdate(drive0Name, null);
						}
						outTmp = "complete --update updateOk = " + updateOk + " exitVal = " + exitVal;
						outLog(outTmp, false);
					}
				}

				setProgress(100);
				// Only a non-negative result counts as success; completionFileResult then holds
				// the tier number used below.
				if (exitVal >= 0)
				{
					// check for carveOut condition
					boolean carveOut = doGetCarveOut(completionFileResult, "");
					// A carve-out means the fast drive was larger than the licensed fast tier, and
					// its remainder was made into a separate drive.
					if (carveOut)
					{
						// check the type of carveOut
						int driveCarveOut = doGetCarveOutDrive();
						// -1 means the remainder became a vDrive; any other value is the number of
						// the drive that holds it.
						if (driveCarveOut == -1)
						{
							// The tier number is shown in two digits; for example 3 gives "T03".
							outTmp =
									"Tier T"
											+ String.format("%02d", completionFileResult)
											+ " "
											+ quadanoProduct
											+ " successfully created."
											+ "\nBecause this "
											+ licDescription
											+ " only allows "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB fast tier "
											+ "\ncapacity and the fast tier drive\n"
											+ "was larger, a vDrive was created\n"
											+ "with the remainder. This drive can be seen in Disk Manager\n"
											+ "and Device Manager and can be used as a normal drive";
						}
						else
						{
							outTmp =
									"Tier T"
											+ String.format("%02d", completionFileResult)
											+ " "
											+ quadanoProduct
											+ " successfully created."
											+ "\nBecause this "
											+ licDescription
											+ " only allows "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB fast tier "
											+ "\ncapacity and the fast tier drive"
											+ " was larger, Drive"
											+ driveCarveOut
											+ " was created\n"
											+ "with the remainder. This drive can be seen in Disk Manager\n"
											+ "and Device Manager and can be used as a normal drive";
						}
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}

					// Only one success message follows: bootable, multidrive, vDrive, or the
					// generic one when no carve-out message has already been shown.
					if ((makeBootable == true) && (updateOk == true))
					{
						outTmp =
								"Bootable " + fuzeDriveName + " successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow,
								"Tiered Disk Made Bootable\n" + "Please run your third"
										+ " party OS Clone utility and\nselect the T"
										+ String.format("%02d", completionFileResult) + " "
										+ quadanoProduct + " as the target disk.");
					}
					else if (tierType == MULTITIER)
					{
						outTmp = "MultiDrive Tier successfully created";
						// If either group is empty, only one vdrive was created, which is single
						// mode.
						if ((cntFastSel == 0) || (cntSlowSel == 0))
						{
							// show specific message for single mode case
							outTmp = "Single Mode MultiDrive Tier successfully created";
						}
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
					else if (tierType == VDRIVE)
					{
						outTmp = "vDrive successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
					else if (!carveOut)
					{
						outTmp = "Tier successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
				}

				else
				{
					setProgress(100);

					if (tierType == VDRIVE)
					{
						outLog("vDrive creation failed", false);
						JOptionPane.showMessageDialog(mainWindow, "vDrive creation failed");
					}
					else
					{
						outLog(fuzeDriveName + " creation failed", false);
						JOptionPane.showMessageDialog(mainWindow, fuzeDriveName + " creation failed");
					}
				}
				setVisible(false);

				// restore the original page size
				outTmp =
						"After tier create now pageSizeSel = " + pageSizeSel
								+ " original initPageSizeSel " + initPageSizeSel;
				outLog(outTmp, false);
				if (initPageSizeSel != pageSizeSel)
				{
					outTmp =
							"After tier create --pagesize now " + pageSizeSel
									+ " return pagesize to " + initPageSizeSel;
					outLog(outTmp, false);
					doPageSize(initPageSizeSel);
				}
				// restore the original drive type
				outTmp =
						"After tier create now driveTypeSel = " + driveTypeSel
								+ " original initdriveTypeSel " + initDriveTypeSel;
				outLog(outTmp, false);
				if (initDriveTypeSel != driveTypeSel)
				{
					outTmp =
							"After tier create --drivetype now " + driveTypeSel
									+ " return drivetype to " + initDriveTypeSel;
					outLog(outTmp, false);
					doDriveType("", initDriveTypeSel);
				}

				// -2 is only logged; -3 (cache step skipped) shows nothing.
				if (cacheExitVal >= 0)
				{
					outTmp = "Cache OK msg |" + cacheMsg + "|";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, cacheMsg);
				}
				else if (cacheExitVal == -1 || cacheExitVal == -17 || cacheExitVal == -12)
				{
					outTmp = "Cache fail msg |" + cacheMsg + "|";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, cacheMsg);
				}
				else if (cacheExitVal == -2)
				{
					outTmp = "No create cache requested |" + cacheMsg + "|";
					outLog(outTmp, false);

				}

				// Types 1 to 4 end the program here. Type 5 returns, so the caller keeps running.
				if (tierType != VDRIVE)
				{
					System.exit(0);
				}
				return null;

			}

            @Override
            public void done() {
                outLog("task CreateTierDialog done", false);
            }
		}
	}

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
        public QuickTierDialog(JFrame aFrame, boolean aModal, int action, String title) {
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
            if (action == MORPH) {
                setTitle("Create Bootable " + quadanoProduct);
            } else if (action == TRANSFORMDATA) {
                setTitle("Create Non-Bootable " + quadanoProduct);
            } else if (action == TWOMULTITIER) {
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
            if (action == MORPH) {
                if (bootDriveIsDmt && !systemHasCache) {
                    titleLabel = new JLabel("Preparing to modify Cache for " + fuzeDriveName);
                } else {
                    titleLabel = new JLabel("Preparing to create a Bootable " + fuzeDriveName + " (Boot Drive contents retained, SYSTEM WILL REBOOT)");
                }
            } else if (action == TRANSFORMDATA) {
                titleLabel = new JLabel("Preparing to create a Data " + fuzeDriveName + " (partition contents retained):");
            } else if (action == TWOMULTITIER) {
                titleLabel = new JLabel("Preparing to create a Data " + fuzeDriveName + ":");
            } else {
                titleLabel = new JLabel("Preparing to remove " + fuzeDriveIndefArticle + " " + fuzeDriveName + ":");
            }
            outLog("QuickTierDialog titleLabel |" + titleLabel.getText() + "|", false);
            titlePanel.add(titleLabel);

            myPanel.add(Box.createRigidArea(dPanelSpacerHSm));
            myPanel.add(titlePanel);

            // Drive listing panel, usually 1 row:
            if (action == MORPH) {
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
            } else if ((action == TRANSFORMDATA) || (action == TWOMULTITIER)) {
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
            if (action == REMOVE) {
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
            if (action == REMOVE) {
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
            } else if (action == MORPH && bootDriveIsSmt && cntSystemAvailHdds + cntSystemAvailSsds == 0) {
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
                    // The listener is added before the preselection, so showing "2G Cache" here
                    // also sets cacheEnabled and cacheSizeSel.
                    cacheBox.addActionListener(this);
                    cacheBox.setSelectedIndex(1);
                } else if (licCacheGb >= 4) {
                    cacheLabelString = fuzeDriveCache;
                    cacheBox = new JComboBox(createCache4GLicStr);
                    cachePanel.add(cacheLabel);         // add cache label
                    cacheLabel.setLabelFor(cacheBox);
                    cacheBox.setToolTipText("Enabling cache will permanently use part of your system memory for storage acceleration!");
                    cachePanel.add(cacheBox);
                    cacheBox.addActionListener(this);
                    cacheBox.setSelectedIndex(1);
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
                if (action == MORPH) {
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

            if (action == REMOVE) {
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
            quickStatus = QUICK_CANCEL;   // cancelled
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
                quickStatus = QUICK_CUSTOM;   // customize
                setVisible(false);
            } else if (continueButton == e.getSource()) {
                outLog("Quick Continue button pressed", false);
                quickStatus = QUICK_CONTINUE;   // continue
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
        private int tierType, opType;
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

		// String arrays consisting of options for various fields on the dialog.
		private String[] tierModeModEnTierUatStr = {
				"Tier_Full",
				"Tier_Rsvd_Adv",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		/**
		 * Compared with the Uat list above, this one drops "Tier_Rsvd_Adv" and "Tier_Copy". The
		 * Amd list below also drops "Tier_Rsvd".
		 */
		private String[] tierModeModEnTierStr = {
				"Tier_Full", 
				"Tier_Rsvd", 
				"Single"};

		private String[] tierModeModEnTierAmdStr = {
				"Tier_Full", 
				"Single"};

		private String[] tierModeModSingleStr = {
				"Tier_Full",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		private String[] tierModeModSingleAmdStr = {
				"Tier_Full",
				"Tier_Copy",
				"Single"};

		private String[] tierModeCreStrUat = {
				"Tier_Full",
				"Tier_Rsvd_Adv",
				"Tier_Rsvd",
				"Tier_Copy",
				"Single"};

		private String[] tierModeCreStrMini = {
				"Tier_Full", 
				"Tier_Rsvd", 
				"Tier_Copy"};

		private String[] tierModeCreStr = {
				"Tier_Full", 
				"Tier_Rsvd"};

		private String[] tierModeCreStrMiniAmd = {
				"Tier_Full", 
				"Tier_Copy"};

		private String[] tierModeCreStrAmd = {
				"Tier_Full"};

		private String[] tierModeSingleStr = {"Single"};

		private String[] tierInitStr = {
				"Fast_First", 
				"Fast_Last", 
				"Fast_Split"};
		private String[] tierInitResStr = {
				"Reserve_First",
				"Reserve_Last"};
		
		private String[] tierInitResAdvStrUat = {
				"Reserve_Adv_First",
				"Reserve_Adv_Last"};
		
		private String []tierInitSingleStr = {
				"Reserve_Last"};
		
		/**
		 * This holds one entry that is a single space, not an empty array, so anything built from
		 * it gets exactly one item.
		 */
		private String []tierInitModStr = {
				" "};
		
		private String[] policyStr = {
				"Read IO",
				"Read & Write IO", 
				"Read Blocks",
				"Read & Write Blocks"};

		private String[] vdiskTypeStr = {
				"Linear",
				"Stripe"};

		/**
		 * The trailing comma is legal in a Java array initializer and adds no element, so this
		 * array holds only "Linear". The same applies to the other lists that end in a comma.
		 */
		private String[] vdiskTypeStrAmd = {
				"Linear",};

		private String[] vdiskTypeSingleStr = {
				"Single"};

		private String[] entPageSizeStr = {
				"4M",
				"2M",
				"1M",
				"512K",
				"256K",
				"128K",
				"Custom"};

		private String[] clientPageSizeStr = {
				"4M",};

		private String[] modDriveTypeStr = {
				"Virtual SSD",
				"Virtual HDD"};

		private String[] driveTypeStrSsd = {
				"Autodetect [SSD]",
				"Virtual SSD",
				"Virtual HDD"};

		private String[] driveTypeStrHdd = {
				"Autodetect [HDD]",
				"Virtual SSD",
				"Virtual HDD"};

		private String[] createCacheNoLicStr = {
				"Disabled",};

		/**
		 * Each cache list repeats the one before it and adds the next larger size, so its last
		 * entry is the largest it offers.
		 */
		private String[] createCache2GLicStr = {
				"Disabled",
				"2G Cache",};

		private String[] createCache4GLicStr = {
				"Disabled",
				"2G Cache",
				"4G Cache",};

		private String[] createCache8GLicStr = {
				"Disabled",
				"2G Cache",
				"4G Cache",
				"8G Cache",};

		private String[] deleteCacheStr = {
				"Yes",
				"No"};

		private Dimension dPanelSpacer;
		
		// opType: 0 creates a tier, 1 modifies an existing one
		public AdvancedDialog(JFrame parent, boolean modal, int opType, int tierType, String caption) {
			super(parent, modal);
			this.opType = opType;
			this.tierType = tierType;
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
			if (opType == CREATETIER) {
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
			
			if (opType == MODIFYTIER) {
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
			if (opType == MODIFYTIER) {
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
			if (opType == CREATETIER) {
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
				if (tierMode == EN_COPY_TIER) { 
					tierModeBox = new JComboBox(tierModeModCopyTierStr);
				} else if (tierMode == EN_TIERED) {
					if (licApplication == 2) {
						tierModeBox = new JComboBox(tierModeModEnTierAmdStr);
					} else {
						tierModeBox = new JComboBox(tierModeModEnTierStr);
					}
				} else if (tierMode == EN_SINGLE) {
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
			} else if (opType == CREATETIER) {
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
				if (tierMode == EN_SINGLE) { 
					tierInitBox = new JComboBox(tierInitModStr);
					showSinglePic();
				} else if (tierMode == EN_TIERED)  {
					// initMode values 0, 1 and 2 index tierInitStr directly. Values 6 to 9 use
					// tierInitResStr. 6 and 8 both select Reserve_Last, and 7 and 9 both select
					// Reserve_First; they differ only in the picture shown.
					switch (initMode) {
					case FAST_FIRST:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(0);
						showFastFirstPic();
						break;
					case FAST_LAST:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(1);
						showFastLastPic();
						break;
					case FAST_SPLIT:			
						tierInitBox = new JComboBox(tierInitStr);
						tierInitBox.setSelectedIndex(2);
						showFastSplitPic();
						break;
					case RESERVE_LAST:			
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(1);
						showReserveLastPic();
						break;
					case RESERVE_FIRST:			
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(0);
						showReserveFirstPic();
						break;
					case RESERVE_ADV_LAST:		
						tierInitBox = new JComboBox(tierInitResStr);
						tierInitBox.setSelectedIndex(1);
						showReserveNewLastPic();
						break;
					case RESERVE_ADV_FIRST:		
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
				} else if (tierMode == EN_COPY_TIER) { 

					// For a Tier_Copy tier only initMode 8 and 9 are told apart. Any other value
					// shows the copy-last picture.
					switch (initMode) {
					case COPY_LAST:		
						tierInitBox = new JComboBox(tierInitModStr);
						showCopyLastPic();
						break;
					case COPY_FIRST:		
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
			// tierType MORPH disables the initial map in both create and modify mode.
			if (tierType == MORPH) {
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
				if (opType == CREATETIER) {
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
			customInx = java.util.Arrays.asList(entPageSizeStr).indexOf("Custom");
			
			if (opType == CREATETIER) {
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
						if (opType == CREATETIER && (cntFastSel == 0 || cntSlowSel == 0 || cntSelected == 1)) {
							tierModeBox.setSelectedIndex(0);
						} else {	
							tierModeBox.setSelectedIndex(1);
						}
					}
					pageSizeBox.setSelectedIndex(licApplication == 2 ? 0 : initPageSelIndex);  // the client list holds 4M alone
					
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
					if (tierMode == EN_SINGLE) { 
						if (osType == 0) {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(2);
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
					} else if (tierMode == EN_TIERED)  {
						tierModeBox.setSelectedIndex(0);
					} else if (tierMode == EN_COPY_TIER) { 
						tierModeBox.setSelectedIndex(0);
					} else {
						outLog("##### Unexpected tierMode", false);
						tierModeBox.setSelectedIndex(0);
					}
				} else {	
					
					if (tierMode == EN_SINGLE) {
						outLog("initMode == RESERVE_ tierMode single so Single", false);
						if (osType == 0) {
							if (licApplication == 2) {
								tierModeBox.setSelectedIndex(2);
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
					} else if (tierMode == EN_TIERED) {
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
				if (promoteOnOff == GLOBALOFF) {
					promoteRateBox.setSelectedIndex(3);
				} else {
					if (promoteRate <= AGGRESSIVE) {
						promoteRateBox.setSelectedIndex(0);
					} else if (promoteRate > AGGRESSIVE && promoteRate <= NORMAL) {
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
				
			if (tierType == MULTITIER) {
				
				if (licVendor != 2) { 
					outLog("AdvancedDialog MULTITIER called", false);
				} else {
					outLog("AdvancedDialog Toshiba MULTITIER called", false);	
				}
			} else {
				
				switch (tierType) {
				case MORPH:   
					outLog("AdvancedDialog M,B,TWO MORPH", false);
					break;
				case BOOTABLE:    
					outLog("AdvancedDialog M,B,TWO BOOTABLE", false);
					break;
				case TWODRTIER:    
					outLog("AdvancedDialog M,B,TWO TWODRTIER", false);
					break;
				default:
					break;
				}
			}

			driveTypeLab = new JLabel("Drive Type: ", SwingConstants.RIGHT);
						
			// Entry 0 of the list reflects whether every selected drive is an HDD. driveType
			// values 0 to 2 map straight to indices 0 to 2, and anything else selects 0.
			if (opType == CREATETIER) {
				if (tierAllHdds) {
					driveTypeBox = new JComboBox(driveTypeStrHdd);
					outLog("All HDDs in the tier", false);
				} else {
					driveTypeBox = new JComboBox(driveTypeStrSsd);
					outLog("Tier has at least one SSD", false);
				}
				driveType = doDriveType("","");
				switch (driveType) {
				case PDDGLOBAL:             
					initDriveTypeSelIndex = 0;
					break;
				case SSDGLOBAL:             
					initDriveTypeSelIndex = 1;
					break;
				case HDDGLOBAL:             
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
				case HDDTIER:     
					modDriveTypeSel = 1;
					break;
				case SSDTIER:     
					modDriveTypeSel = 0;
					break;
				default:
					driveType = HDDTIER;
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
			if (opType == CREATETIER) {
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
			
				
			outTmp = "lTierType == " + tierType;
			outLog(outTmp, false);
			// The pooling column is added only for tierType MULTITIER and licVendor other than 2.
			if (tierType == MULTITIER && licVendor != 2) { 
				vdiskFastLab = new JLabel("Fast Tier Pooling: ", SwingConstants.RIGHT);
				if (opType == CREATETIER) {
					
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
						case EN_SINGLE:	 
							tmpFast[0] = "Single";
							break;
						case EN_CONCAT:	 
							tmpFast[0] = "Linear";
							break;
						case EN_STRIPE:  
							tmpFast[0] = "Stripe";
							break;
						case EN_MIRROR:	
							tmpFast[0] = "Mirror";
							break;
						case EN_UNCONF:	 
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
				if (opType == CREATETIER) {
					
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
						case EN_SINGLE:	 
							tmpSlow[0] = "Single";
							break;
						case EN_CONCAT:	 
							tmpSlow[0] = "Linear";
							break;
						case EN_STRIPE:  
							tmpSlow[0] = "Stripe";
							break;
						case EN_MIRROR:	
							tmpSlow[0] = "Mirror";
							break;
						case EN_UNCONF:	 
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

			if (opType == CREATETIER) {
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
				if( opType == CREATETIER )    // create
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
				if( opType == CREATETIER && (pageSizeOk == false) )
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
					promoteRate = AGGRESSIVE;
					promoteOnOff = GLOBALON;
				} 
				else if ( "Normal".equals(promRateSel) ) 
				{
					promoteRate = NORMAL;
					promoteOnOff = GLOBALON;
				} 
				else if ( "Slow".equals(promRateSel) ) 
				{
					promoteRate = SLOW;
					promoteOnOff = GLOBALON;
				}
				else if ( "Off".equals(promRateSel) ) 
				{
					// "Off" clears only promoteOnOff and leaves promoteRate at its last value,
					// which the log line below still shows.
					promoteOnOff = GLOBALOFF;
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
					tierMode = EN_SINGLE;
				}
				else if( "Tier_Full".equals(tierModeSel) )
				{
				  tierMode = EN_TIERED;
				}
				else if( "Tier_Copy".equals(tierModeSel) )
				{
				  tierMode = EN_COPY_TIER;
				}
				else if( "Tier_Rsvd".equals(tierModeSel) )
				{
				  String modeRsvdStr =  "tiermodeSel Tier_Rsvd saveInitMode = " + saveInitMode + " saveTierMode = " + saveTierMode;
				  outLog(modeRsvdStr, false);

				  // A reserve tier uses the same tierMode as a full tier and differs only by
				  // initMode 7. In create mode the initMode block below overwrites this 7. In
				  // modify mode it stays 7.
				  tierMode = EN_TIERED;
				  initMode = RESERVE_FIRST;
				}
				else
				{
					String modeStr =  "Mode selected not understood " + tierModeSel;
					outLog(modeStr, true);
				}

				String fmtStr =  "tierMode = " + tierMode;
				outLog(fmtStr, true);

				if( opType == CREATETIER )    // create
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
					policy = RDIO;      
				}
				else if( "Read & Write IO".equals(policySel) )
				{
					policy = RWIO;      
				}
				else if( "Read Blocks".equals(policySel) )
				{
					policy = RDBLOCK;      
				}
				else if( "Read & Write Blocks".equals(policySel) )
				{
					policy = RWBLOCK;      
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
				if( opType == CREATETIER )    // create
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
						driveType = SSDTIER;
					else if(longDriveTypeSel.equals("Virtual HDD") )
						driveType = HDDTIER;
					else                      // other types treated as HDD
						driveType = HDDTIER;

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
				if( tierType == MULTITIER && licVendor != 2 ) 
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

        @Override
        public void itemStateChanged(ItemEvent e) {

            String tierModeSel;
            ItemSelectable source = e.getItemSelectable();

            if (source == tierModeBox) {
                // With opType 0, a mode change refills tierInitBox and derives initMode from its
                // first entry. Any other opType leaves the box as it is and shows a preview for
                // the pair already selected.
                if (opType == CREATETIER) {
                    tierModeSel = (String) tierModeBox.getSelectedItem();
                    outTmp = "!!!!! AdvancedDialog itemStateChanged tierModeSel = " + tierModeSel;
                    outLog(outTmp, false);

                    if ("Single".equals(tierModeSel)) {
                        outLog("CREATETIER initMode set to SINGLE", false);
                        tierInitBox.removeAllItems();
                        tierInitLab.setEnabled(false);
                        tierInitBox.setEnabled(false);

                    } else if ("Tier_Copy".equals(tierModeSel)) {
                        modeIsFull = false;
                        modeIsCopy = true;
                        outLog("CREATETIER initMode set to COPY_TIER", false);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Copy_Last");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);

                    } else if ("Tier_Full".equals(tierModeSel)) {
                        modeIsFull = true;
                        modeIsCopy = false;
                        outLog("CREATETIER initMode set to FULL_TIER", false);
                        tierInitLab.setEnabled(true);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Fast_First");
                        tierInitBox.addItem("Fast_Last");
                        tierInitBox.addItem("Fast_Split");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);
                        // initMode is logged before it is recomputed below, so this shows the
                        // value from the previous choice.
                        outTmp = "CREATETIER initMode set to " + initMode;
                        outLog(outTmp, false);

                    } else if ("Tier_Rsvd".equals(tierModeSel)) {
                        modeIsFull = false;
                        modeIsCopy = false;
                        outLog("CREATETIER initMode set to RESERVE", false);
                        tierInitLab.setEnabled(true);
                        tierInitBox.removeAllItems();
                        tierInitBox.addItem("Reserve_First");
                        tierInitBox.addItem("Reserve_Last");
                        tierInitBox.setSelectedIndex(0);
                        tierInitBox.setEnabled(true);
                        outTmp = "CREATETIER initMode set to " + initMode;
                        outLog(outTmp, false);
                    }
                    outLog("CREATETIER modeIsFull = " + modeIsFull + " " +
                            "CREATETIER modeIsCopy = " + modeIsCopy, false);

                    // This is read after the box is refilled, so it is the first entry just added,
                    // or null when "Single" emptied the box.
                    String tierInitSel = (String) tierInitBox.getSelectedItem();

                    if (modeIsFull) {
                        if (null != tierInitSel) {
                            if ("Fast_First".equals(tierInitSel)) {
                                initMode = 0;
                            } else if ("Fast_Last".equals(tierInitSel)) {
                                initMode = 1;
                            } else if ("Fast_Split".equals(tierInitSel)) {
                                initMode = 2;
                            } else {
                                // default to Fast_First
                                initMode = 0;
                            }
                        } else {
                            if ("Reserve_First".equals(tierInitSel)) {
                                initMode = 7;
                            } else if ("Reserve_Last".equals(tierInitSel)) {
                                initMode = 6;
                            } else {
                                // default to Reserve_First
                                initMode = 7;
                            }
                        }
                        outTmp = "CREATETIER itemstate full tier initMode set to " + initMode;
                        outLog(outTmp, false);
                    } else {
                        // reserve or copy tier mode
                        if ("Reserve_First".equals(tierInitSel)) {
                            initMode = 7;
                        } else if ("Reserve_Last".equals(tierInitSel)) {
                            initMode = 6;
                        } else if ("Copy_First".equals(tierInitSel)){
                            initMode = 9;
                        } else if ("Copy_Last".equals(tierInitSel)) {
                            initMode = 8;
                        } else {
                            // default to Reserve_First
                            initMode = 7;
                        }
                        outTmp = "CREATTIER itemstate reserve initMode set to " + initMode;
                        outLog(outTmp, false);
                    }
                } else {
                    // show a preview of the tiering that is selected (Picture)

                    tierModeSel = (String) tierModeBox.getSelectedItem();
                    String tierInitSel = (String) tierInitBox.getSelectedItem();

                    outTmp = "!!!!! AdvancedDialog itemStateChanged MOD tierModeSel = " + tierModeSel;
                    outLog(outTmp, false);

                    if (null != tierModeSel) {
                        if ("Single".equals(tierModeSel)) {
                            showSinglePic();
                        } else if ("Tier_Full".equals(tierModeSel)) {
                            // A blank entry counts as "Fast_Last". Anything else, null included,
                            // ends at Fast_First with initMode 0.
                            if ("Fast_Last".equals(tierInitSel) ||
                                    "Reserve_Last".equals(tierInitSel) ||
                                    " ".equals(tierInitSel)) {
                                showFastLastPic();
                                initMode = 1;
                                outLog("Tier_Full selected initMode to FAST_LAST", false);
                            } else if ("Fast_Split".equals(tierInitSel)) {
                                showFastSplitPic();
                                initMode = 2;
                                outLog("Tier_Full selected initMode to FAST_SPLIT", false);
                            } else {
                                showFastFirstPic();
                                initMode = 0;
                                outLog("Tier_Full selected initMode to FAST_FIRST == 0", false);
                            }
                        } else if ("Tier_Rsvd".equals(tierModeSel)) {
                            if ("Fast_First".equals(tierInitSel) ||
                                    "Reserve_First".equals(tierInitSel)) {
                                showReserveFirstPic();
                                initMode = 7;
                                outLog("Tier_Rsvd selected initMode to RESERVE_FIRST", false);
                            } else {
                                showReserveLastPic();
                                initMode = 6;
                                outLog("Tier_Rsvd selected initMode to RESERVE_LAST == 6", false);
                            }

                        } else if ("Tier_Rsvd_Adv".equals(tierModeSel)) {
                            // This mode reuses codes 9 and 8, the same values the copy modes set.
                            if ("Fast_First".equals(tierInitSel) ||
                                    "Reserve_First".equals(tierInitSel) ||
                                    "Reserve_Adv_First".equals(tierInitSel)) {
                                showReserveFirstPic();
                                initMode = 9;
                                outLog("Tier_Rsvd_Adv selected initMode to RESERVE_ADV_FIRST == 9", false);
                            } else {
                                showReserveLastPic();
                                initMode = 8;
                                outLog("Tier_Rsvd_Adv selected initMode to RESERVE_ADV_LAST == 8", false);
                            }

                        } else if ("Tier_Copy".equals(tierModeSel)) {
                            if ("Copy_First".equals(tierInitSel) ||
                                    "Copy_Tier".equals(tierInitSel)) {
                                showCopyFirstPic();
                                initMode = 9;
                                outLog("Copy_tier selected initMode to COPY_FIRST == 9", false);
                            } else {
                                showCopyLastPic();
                                initMode = 8;
                                outLog("Copy_last selected initMode to COPY_LAST == 8", false);
                            }

                        } else {
                            showNoPic();
                        }
                    } else {
                        showNoPic();
                    }
                }

            } else {
                // Events from any box other than tierModeBox land here. Only pageSizeBox events do
                // work, and others leave the loop on the first pass.
                outTmp = "!!!!! AdvancedDialog itemStateChanged pageSizeOk " + pageSizeOk;
                outLog(outTmp, false);

                if (!customDialogCancel) {
                    // The loop repeats only while the entry is rejected and not cancelled. Every
                    // accepted path, and every event not from pageSizeBox, leaves with break.
                    while (!customDialogCancel) {
                        if (source == pageSizeBox) {
                            outLog("AdvancedDialog itemStateChanged source == pageSizeBox", false);
                            String selPageSize = (String) pageSizeBox.getSelectedItem();
                            outTmp = "Advanced selected item " + selPageSize;
                            outLog(outTmp, false);
                            // After a successful custom entry, itemAlreadyCalled lets the next
                            // pageSizeBox event through once without reopening the dialog, then
                            // clears itself. Any choice other than "Custom" is accepted as it is.
                            if (itemAlreadyCalled || !"Custom".equals(selPageSize)) {
                                itemAlreadyCalled = false;
                                pageSizeOk = true;
                                break;
                            }
                        } else {
                            outLog("AdvancedDialog itemStateChanged source NOT pageSizeBox", false);
                            break;
                        }

                        outLog("AdvancedDialog Custom selected", false);
                        // let the custom page size dialog validate the entry
                        new CustomPageSizeDialog(mainWindow, true, previousEntry);

                        // pageSizeOk and pageSizeK are read as soon as the dialog constructor
                        // returns, so the entry must be settled by then. previousEntry is handed
                        // to the next dialog as its starting text.
                        if (pageSizeOk) {
                            outLog("AdvancedDialog CustomPageSizeDialog successful entry", false);
                            itemAlreadyCalled = true;
                            previousEntry = pageSizeK;
                            break;
                        } else {
                            outLog("AdvancedDialog CustomPageSizeDialog NOT successful entry", false);
                            previousEntry = "";
                            pageSizeBox.setSelectedIndex(0);
                            // Going to index 0 and then back to customInx makes the box fire fresh
                            // item events, and each one re-enters this method, so the pass for
                            // customInx opens the custom dialog again. Selecting the index already
                            // shown would fire no change.
                            pageSizeBox.setSelectedIndex(customInx);
                        }
                    }
                } else {
                    // A pending cancel is consumed here. The flag is cleared before index 0 is
                    // selected, so the nested event from that selection takes the normal path.
                    outLog("AdvancedDialog CustomPageSizeDialog cancel pressed", false);
                    customDialogCancel = false;
                    pageSizeBox.setSelectedIndex(0);
                }
            }
        }
    }
}

package garrevik;
import java.awt.Color;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;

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
}

package garrevik;

import com.quadano.services.EnmService;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ConfigPanel extends JPanel implements ActionListener 
{
    
    private int numCfgFile; 
    private int tdiskCount = 0;     // no matter if captured already
    private int vdiskCount = 0;
    private int vdriveCnt = 0;      // number of vdrives
    private boolean	onlyTddInSystem;	// boot, captured and tdisk logical index devs, no non tieralble drive
    private boolean	onlySsdHddInSystem;
    private boolean	noTierableDrives;
    private boolean	bootDriveSeen = false;
    private boolean	bootDriveIsHdd = false;
    private boolean	bootDriveIsSsd = false;
    private boolean	bootVolumeSeen = false;	// bootdrive resides inside a volume
    private boolean	tddSeen;
    private boolean	partitionSeen = false;	// non captured device has a partition
    private boolean	captDriveSeen;
    private int         cacheSize = -1;	        // -1 no cache

    private int		cntSystemAvailHdds = 0;
    private int		cntSystemAvailSsds = 0;
    private int		cntSystemUnavail = 0;   // number of unavailable drives usb or non-SATA
    private int		cntSystemHddPartitions = 0;  // available HDD with partitions
    private int		cntSystemSsdPartitions = 0;  // available SSD with partitions
    private int		cntSystemInTier = 0;	// number of captured drives
    private int		cntSystemHddInTier = 0;	// number of captured hdds
    private int		cntSystemSsdInTier = 0;	// number of captured ssds
    private int		bootDriveInx = -1;
    private int		tieredDriveInx = -1;
    private int		tddInx = -1;
    private int		hddDriveInx = -1;
    private int		ssdDriveInx = -1;

    private int         cntBootEfiPartitions = 0;       // UEFI partitions on the boot drive

    private boolean	tieredDriveIsBootDrive = false;
    private boolean	tieredDriveIsNotBootDrive = false;;
    private boolean	bootDriveIsSmt =  false;
    private boolean	bootDriveIsDmt = false;
    private boolean	tieredDriveIsSmt = false;
    private boolean	tieredDriveIsDmt = false;
    private boolean	systemHasCache =  false;
    private boolean	enableRemoveButton = false;
    private long	bootDriveSizeGib;
	
    private String hddQuickDrive = "";
    private String ssdQuickDrive = "";
    private String bootQuickDrive = "";
    private String tddQuickDrive = "";
    private String intierHddQuickDrive = "";
    private String intierSsdQuickDrive = "";

    private String defaultPath = "";    // directory holding ecmd.cfg
    private String driveHasPart = "";   // which available drive has a partition table

// gets read from oem.dat if it exists
    private String quadanoVendor = "QUADANO";
    private int quadanoVendorLen = 7;
    private String quadanoEmail = "support@vendor.example";    
    private String fuzeDriveName = "FuzeDrive";
    /**
     * Must equal the length of the default product name. It is used to cut the product field in
     * parseConfigFile.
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



    /**
     * Holds at most 128 drives per parse. Both arrays are indexed by the same display index.
     */
    private String[] tmpDrives = new String[128];
    private String[] altDrives = new String[128];

    private byte licApplication;
    private byte licVendor;	// 2 = Toshiba
    private int licEnLicVersion;
	
    private String[] driveList;
    private int 	tiersInSystem = 0;

    /**
     * Each int word holds 30 drives, with bit (drive % 30) in word (drive / 30). For example,
     * drive 65 is bit 5 of word 2. drivePartBitmap below uses the same layout.
     */
    private int[] driveOfflineBitmap; // bitmap of offline drives
    private int[] drivePartBitmap; // bitmap of drives with partitions

    /**
     * Reads ecmd.cfg and builds one descriptive string per drive.
     */
    private String[] parseConfigFile() {
		
        int index = 0;
        boolean nonBootDriveHddSsdSeen = false;
        boolean inaccessibleSeen = false;
        boolean wdFlag, hydraFlag, tieredLblFlag, captLblFlag, hiddenLblFlag;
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
                // is seen, every later line fails the availability test at 378.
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
            tieredLblFlag = tokens[12].equals("B") | tokens[12].equals("V") ? true : false;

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

            if (tieredLblFlag == true)	{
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

            if (hydraFlag == true && tieredLblFlag == true) {
                tieredDriveIsBootDrive = true;	
            }

            if (hydraFlag == true && tieredLblFlag == false) {
                tieredDriveIsNotBootDrive = true;	
                tieredDriveInx = index;
            }

            if (wdFlag == true) {
                bootVolumeSeen = true;
            }

            if (hydraFlag == false && tieredLblFlag == false && captLblFlag == false && sectSize != 4096) {
                nonBootDriveHddSsdSeen = true;	// includes both hidden & orphaned
            }

            String bootLbl;
            if (tieredLblFlag == true) {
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
            // out of nonBootDriveHddSsdSeen at 272.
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
                if (tieredLblFlag == false && wdFlag == false && captLblFlag == false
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
                    if (tieredLblFlag == false && isUsb == false &&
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


}

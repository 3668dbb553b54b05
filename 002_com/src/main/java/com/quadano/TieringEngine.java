package com.quadano;

import com.quadano.common.StringUtil;
import com.quadano.services.model.DriveInfo;

import belbeto.IEnmLibrary;
import belbeto.IEnmLibrary.CloseLogResult;
import belbeto.IEnmLibrary.GetDefaultPathResult;
import belbeto.IEnmLibrary.GetLBAMappingArgs;
import belbeto.IEnmLibrary.GetLBAMappingResult;
import belbeto.IEnmLibrary.OpenLogArgs;
import belbeto.IEnmLibrary.OpenLogResult;
import belbeto.IEnmLibrary.ScanInitResult;
import belbeto.IEnmLibrary.SendLicenseConfigResult;

import java.util.Arrays;

import service.Log;

public final class TieringEngine {
	private static IEnmLibrary library = null;
	private static boolean logIsOpen = false;
	private static final byte[] deviceReference = new byte[IEnmLibrary.Dev_Ref_Length];
	private static String error = null;

	private static final String DEVICE_STRING_SOFTWARE_VSP = "swvsp";
	private static final byte DRIVE_TYPE_SOFTWARE_VSP = 5;
    private static final byte DRIVE_TYPE_TIERED_DISK = 2;
    
	private static final IEnmLibrary.GetStatsPromoteQueueArgs getStatsPromoteQueueArgs = new IEnmLibrary.GetStatsPromoteQueueArgs();
	private static final IEnmLibrary.GetStatsPromoteQueueResult getStatsPromoteQueueResult = new IEnmLibrary.GetStatsPromoteQueueResult();
	private static final IEnmLibrary.GetStatsMegaBytesArgs getStatsMegaBytesArgs = new IEnmLibrary.GetStatsMegaBytesArgs();
	private static final IEnmLibrary.GetStatsMegaBytesResult getStatsMegaBytesResult = new IEnmLibrary.GetStatsMegaBytesResult();
	private static final IEnmLibrary.GetStatsCountersArgs getStatsCountersArgs = new IEnmLibrary.GetStatsCountersArgs();
	private static final IEnmLibrary.GetStatsCountersResult getStatsCountersResult = new IEnmLibrary.GetStatsCountersResult();
	private static final IEnmLibrary.GetStatsPromotesArgs getStatsPromotesArgs = new IEnmLibrary.GetStatsPromotesArgs();
	private static final IEnmLibrary.GetStatsPromotesResult getStatsPromotesResult = new IEnmLibrary.GetStatsPromotesResult();
	private static final IEnmLibrary.GetDriveInfoArgs getDriveInfoArgs = new IEnmLibrary.GetDriveInfoArgs();
	private static final IEnmLibrary.GetDriveInfoResult getDriveInfoResult = new IEnmLibrary.GetDriveInfoResult();
	private static final IEnmLibrary.LogMessageArgs logMessageArgs = new IEnmLibrary.LogMessageArgs();
	private static final IEnmLibrary.LogMessageResult logMessageResult = new IEnmLibrary.LogMessageResult();
	private static final IEnmLibrary.DoReadLogArgs doReadLogArgs = new IEnmLibrary.DoReadLogArgs();
	private static final IEnmLibrary.DoReadLogResult doReadLogResult = new IEnmLibrary.DoReadLogResult();
	private static final IEnmLibrary.ExecuteCommandArgs executeCommandArgs = new IEnmLibrary.ExecuteCommandArgs();
	private static final IEnmLibrary.ExecuteCommandResult executeCommandResult = new IEnmLibrary.ExecuteCommandResult();

    /** Initializes the Tiering Engine
     * <BR>This will attempt to load the library (if successful, the library will stay loaded until the jvm exits or
     * free() is called)
     * <BR>Any tiered disks found will be returned in an array of TieredDisk objects. 
     * @param quadanoLogFile A path to a file where the library should write (or create) a log file to.
     * @return Any tiered disks found will be returned in an array of TieredDisk objects. The method will return null if there was a problem 
     * or if no tiered disks were found */
	public synchronized static TieredDisk[] initialize(String quadanoLogFile) {
		// Once loaded, the library stays loaded across calls until free() clears it.
		if (library == null) {
			library = (IEnmLibrary) SmartLoader.loadLibrary("belbeto32", "belbeto64", IEnmLibrary.class);
			String osName = System.getProperty("os.name");
			error = "DLL not found: " + SmartLoader.getDllName("belbeto32", "belbeto64", osName);
		}
		if (library != null) {
			// The result of opening the log is not checked, so scanning goes ahead even when no
			// log could be opened.
			openQuadanoLog(quadanoLogFile);
			
			// Scan Init is required to establish connection to the Quadano Engine
			// We will obtain a list of devices and loop through these devices
			// Once we get to the Software VSP we keep it as the device reference
			// used by later requests
            ScanInitResult scanInitResult = new ScanInitResult();
			int tieredDiskIndex = 0;
            int resultCode = library.belbeToScanInit(null, scanInitResult);
            // A return of 1 means success. Any other value is reported using
            // scanInitResult.operationResult.
            if (resultCode == IEnmLibrary.OperationResult_Success) {
            	Log.log("enmScanInit - Device count: " + scanInitResult.devicesCount);
            	byte[] tDiskByDevice = new byte[scanInitResult.devicesCount];
            	for (int deviceNumber = 0; deviceNumber < scanInitResult.devicesCount; deviceNumber++) {
            		// 255 marks a device that is not a tiered disk. The second pass below skips
            		// every entry still holding it.
            		tDiskByDevice[deviceNumber] = (byte) 255;
            		// Scan results hold one 64-byte name per device, so device n starts at byte n
            		// * 64; device 2, for example, starts at byte 128.
            		System.arraycopy(scanInitResult.devices, deviceNumber * IEnmLibrary.Dev_Ref_Length, getDriveInfoArgs.target, 0, IEnmLibrary.Dev_Ref_Length);
            		resultCode = library.belbeToGetDriveInfo(getDriveInfoArgs, getDriveInfoResult);
            		if (resultCode != IEnmLibrary.OperationResult_Success) {
						onFailedOperation("initialize[getDriveInfo][" + new String(getDriveInfoArgs.target).trim() + "]", getDriveInfoResult.operationResult);
        				return null;        			
            		}
            		if (getDriveInfoResult.driveType == DRIVE_TYPE_SOFTWARE_VSP) {
            			// To send commands to Quadano, we must send it a device reference to the Quadano Software VSP
            			// The reference is the device name after its first 6 bytes
	        			Arrays.fill(deviceReference, (byte) 0);
	        			byte[] serverListEntry = getDriveInfoArgs.target;
	        			// Copying stops at the first zero byte or at the end of the entry,
	        			// whichever comes first.
	        			for (int index = 6; (index < serverListEntry.length) && (serverListEntry[index] != 0); index++) {
	        				deviceReference[index - 6] = serverListEntry[index];
	        			}
	        			Log.log("Tiering Engine found device reference: " + new String(deviceReference).trim());
            		}
            		else if (getDriveInfoResult.driveType == DRIVE_TYPE_TIERED_DISK) {
            			Log.log("Found tiered disk at index " + deviceNumber);
            			tieredDiskIndex++;
            			tDiskByDevice[deviceNumber] = (byte) getDriveInfoResult.tDiskNum;
            		}
            	}
            	
            	// tieredDiskIndex first counts the tiered disks to size the array. It is then reset
            	// below and reused as the fill position.
            	if (tieredDiskIndex > 0) {
            		// Found tiered disks, which will be returned as an array of TieredDisk items 
            		// Initialize the doReadLog args since we might use it to read information for the tiered disk above
	        		TieredDisk[] tieredDisks = new TieredDisk[tieredDiskIndex]; 
            		// The same deviceReference array is handed to every later request. The
            		// reference found above therefore applies to all calls until the next scan.
            		doReadLogArgs.target = deviceReference;
            		doReadLogArgs.numPages = 1; // only pull a single page, as it contains all of the information we want
            		doReadLogArgs.log = (byte) 0xa2;        		
            		doReadLogArgs.page = (byte) 0x00;
            		tieredDiskIndex = 0;
            		for (int deviceNumber = 0; deviceNumber < scanInitResult.devicesCount; deviceNumber++) {
            			if (tDiskByDevice[deviceNumber] != (byte) 255) {
            				// This is a tiered disk
	            			doReadLogArgs.tDisk = tDiskByDevice[deviceNumber];
	                        resultCode = library.belbeToDoReadLog(doReadLogArgs, doReadLogResult);
	                        if (resultCode != IEnmLibrary.OperationResult_Success) {
								onFailedOperation("initialize[doReadLog]", doReadLogResult.operationResult);
		        				return null;        			
	                        }
	
	                        /*
	                         * Offsets of interest are as follows:
	                         * [0]			==> tDisk Identifier
	                         * [3]			==> Unit designator
	                         * [6-7]		==> Page size
	                         * [32-47]		==> tDisk product name
	                         * [176]		==> slow tier
	                         * [177]		==> fast tier
	                         * [208-215]	==> fastPageCnt
	                         * [216-223]	==> slowPageCnt
	                         */
	                        byte[] data = doReadLogResult.logBuffer;
	                        String product = new String(data, 32, 16).trim();
	                        byte tDisk = data[0];
	                        byte unit = data[3];
	                        byte slowTier = data[176];
	                        byte fastTier = data[177];
	                        short pageSize = extractShort(data, 6);
	                        long fastPageCount = extractLong(data, 208);
	                        long slowPageCount = extractLong(data, 216);
	                        // Capacity is the total page count times the page size. For example,
	                        // 100 fast pages plus 900 slow pages with a page size of 4096 give
	                        // 1000 * 4096 = 4,096,000. The sum is a long, so the short page size
	                        // is widened before the multiply.
	                        long capacity = (fastPageCount + slowPageCount) * pageSize;
	                        tieredDisks[tieredDiskIndex++] = new TieredDisk(tDisk, product, capacity, slowTier, fastTier, unit, pageSize);
	                        // This stops once every counted tiered disk has an entry, so later
	                        // devices are not read.
	                        if (tieredDiskIndex == tieredDisks.length) {
	                        	break;
	                        }
            			}
            		}
            		return tieredDisks;
            	}
				Log.log("Did not find any tiered disks.");
            }
            else {
				onFailedOperation("initialize[scanInit]", scanInitResult.operationResult);
				return null;
            }
		}
		return null;
	}
	/**
	 * Scans like initialize, but returns drive information for every listed device. Returns null
	 * when the library cannot be loaded or any scan step fails. Unlike initialize, it records no
	 * message for getLastError.
	 */
	public synchronized static DriveInfo[] initialize2(String quadanoLogFile) {
		if (library == null) {
			library = (IEnmLibrary) SmartLoader.loadLibrary("belbeto32", "belbeto64", IEnmLibrary.class);
		}
		if (library != null) {
			openQuadanoLog(quadanoLogFile);
			
            ScanInitResult scanInitResult = new ScanInitResult();
            // The reference is cleared once before the scan, so one from an earlier call does not
            // carry over when no software VSP is listed this time.
            Arrays.fill(deviceReference, (byte) 0);
            int resultCode = library.belbeToScanInit(null, scanInitResult);
            if (resultCode == IEnmLibrary.OperationResult_Success) {
            	Log.log("enmScanInit - Device count: " + scanInitResult.devicesCount);
            	Log.log("enmScanInit - Devices: " + new String(scanInitResult.devices));
        		DriveInfo[] di = new DriveInfo[scanInitResult.devicesCount]; 
            	for (int deviceNumber = 0; deviceNumber < scanInitResult.devicesCount; deviceNumber++) {
            		System.arraycopy(scanInitResult.devices, deviceNumber * IEnmLibrary.Dev_Ref_Length, getDriveInfoArgs.target, 0, IEnmLibrary.Dev_Ref_Length);
            		Log.debug("Search target: " + new String(getDriveInfoArgs.target));
            		resultCode = library.belbeToGetDriveInfo(getDriveInfoArgs, getDriveInfoResult);
            		if (resultCode != IEnmLibrary.OperationResult_Success) {
						onFailedOperation("initialize[getDriveInfo][" + new String(getDriveInfoArgs.target).trim() + "]", getDriveInfoResult.operationResult);
        				return null;        			
            		}
            		if (getDriveInfoResult.driveType == DRIVE_TYPE_SOFTWARE_VSP) {
	        			byte[] serverListEntry = getDriveInfoArgs.target;
	        			for (int index = 6; (index < serverListEntry.length) && (serverListEntry[index] != 0); index++) {
	        				deviceReference[index - 6] = serverListEntry[index];
	        			}
	        			Log.log("Tiering Engine found device reference: " + new String(deviceReference).trim());
            		}
            		// Every listed device gets an entry, tiered or not, so the array length always
            		// equals devicesCount.
            		di[deviceNumber] = new DriveInfo(getDriveInfoResult, new String(getDriveInfoArgs.target));
            	}
            	return di;
            }
            else {
				onFailedOperation("initialize[scanInit]", scanInitResult.operationResult);
				return null;
            }
		}
		return null;
	}
	
	public synchronized static boolean isLicenseValid() {
		SendLicenseConfigResult result = new SendLicenseConfigResult();
		Log.log("isLicenseValid()");
		// The library must already be loaded. Only the call's return code is checked.
		if (library.belbeToSendLicenseConfig(null, result) != 1) {
			return false;
		}
		return true;
	}

    /** Closes the library log if open and releases the library reference */
	public synchronized static void free() {
		if (library != null) {
			if (logIsOpen) {
				CloseLogResult result = new CloseLogResult();
				library.belbeToCloseLog(null, result);
				// Clearing the flag makes the next openQuadanoLog open a log again instead of
				// assuming one is open.
				logIsOpen = false;
			}
			// After this, the next initialize or openQuadanoLog loads the library again.
			library = null;
		}
	}
	
	/** Returns whether or not this instance of the tiering engine has the library loaded*/
	public synchronized static boolean isLoaded() {
		return (library != null);
	}
	
	/** Opens a new log (or creates a new one if doesn't exist)
	 * @param logFile The path to the log file to open or create 
	 */
	public synchronized static void openLog(String logFile) {
		openQuadanoLog(logFile);
	}

	/** Logs a message 
	 * @param logMessage The message to log to the tiering engine library logs
	 * @return true if successful
	 */
	public synchronized static boolean log(String logMessage) {
		boolean result = false;
		if ((library != null) && logIsOpen) {
			// A null or empty message counts as success without calling the library.
			if ((logMessage != null) && (logMessage.length() > 0)) {
		        byte[] message = logMessage.getBytes();
		        if (message == null) {
		        	return result;
		        }
		        System.arraycopy(message, 0, logMessageArgs.message, 0, message.length);
		        // This appends the terminating zero. The message bytes, encoded in the platform
		        // default charset, must be shorter than the message buffer, or the copy throws.
		        logMessageArgs.message[message.length] = 0;
		        int returnCode = library.belbeToLogMessage(logMessageArgs, logMessageResult);
		        if (returnCode == IEnmLibrary.OperationResult_Success) {
		        	result = true;
		        }
			}
			else {
				result = true;
			}
		}
		return result;
	}
	
    /** Obtains the stats counters of the specified tiered disk
     * <BR>Note: The array must hold at least 128 entries, otherwise an exception will occur.
     * @param tDisk The tDisk number of interest
     * @param statsCounters The array that will be filled with the counters
     * @return true if successful, false otherwise 
     */
	public synchronized static boolean getStatsCounters(int tDisk, long[] statsCounters) {
		if (library != null) {
	        // The cast keeps only the low 8 bits, so a tDisk of 200 is sent as -56, which has the
	        // same bit pattern.
	        getStatsCountersArgs.tDisk = (byte) tDisk;
			getStatsCountersArgs.target = deviceReference;
			library.belbeToGetStatsCounters(getStatsCountersArgs, getStatsCountersResult);
			// Success is judged from operationResult here, not from the call's return value.
			if (getStatsCountersResult.operationResult != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getStatsCounters", getStatsCountersResult.operationResult);
				return false;
			}
	        System.arraycopy(getStatsCountersResult.statsCounters, 0, statsCounters, 0, 16 * 8);        
	        return true;
		}
		return false;
	}
	
    /** Obtains an array of the promotes that have occurred on the specified tiered disk
     * <BR>Note: The array must hold at least 128 entries, otherwise an exception will occur.
     * @param tDisk The tDisk number of interest
     * @param promotes The array that will be filled with the promote counts
     * @return true if successful, false otherwise 
     */
	public synchronized static boolean getStatsPromotes(int tDisk, int[] promotes) {
		if (library != null) {
			getStatsPromotesArgs.tDisk = (byte) tDisk;
			getStatsPromotesArgs.target = deviceReference;
			library.belbeToGetStatsPromotes(getStatsPromotesArgs, getStatsPromotesResult);
			if (getStatsPromotesResult.operationResult != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getStatsPromotes", getStatsPromotesResult.operationResult);
				return false;
			}
	        System.arraycopy(getStatsPromotesResult.statsPromotes, 0, promotes, 0, 16 * 8);        
	        return true;
		}		
		return false;
	}

    /** Obtains an array of the amount of data moved on the specified tiered disk
     * <BR>Note: The array must hold at least 128 entries, otherwise an exception will occur.
     * @param tDisk The tDisk number of interest
     * @param megaBytes The array that will be filled with the megabyte counts
     * @return true if successful, false otherwise 
     */
	public synchronized static boolean getStatsMegaBytes(int tDisk, long[] megaBytes) {
		if (library != null) {
			getStatsMegaBytesArgs.tDisk = (byte) tDisk;
			getStatsMegaBytesArgs.target = deviceReference;
			library.belbeToGetStatsMegaBytes(getStatsMegaBytesArgs, getStatsMegaBytesResult);
			if (getStatsMegaBytesResult.operationResult != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getStatsMegaBytes", getStatsMegaBytesResult.operationResult);
				return false;
			}
	        System.arraycopy(getStatsMegaBytesResult.statsMegaBytes, 0, megaBytes, 0, 16 * 8);        
	        return true;
		}		
		return false;
	}

    /** Obtains an array of the current promote queue depths for a specific tDisk
     * <BR>Note: The array must hold at least 256 entries, otherwise an exception will occur.
     * @param tDisk The specified tDisk
     * @param queueDepth The array to be filled
     * @return true if successful, false otherwise 
     */
	public synchronized static boolean getStatsPromoteQueue(int tDisk, int[] queueDepth) {
		if (library != null) {
			getStatsPromoteQueueArgs.tDisk = (byte) tDisk;
			getStatsPromoteQueueArgs.target = deviceReference;
			library.belbeToGetStatsPromoteQueue(getStatsPromoteQueueArgs, getStatsPromoteQueueResult);
			if (getStatsPromoteQueueResult.operationResult != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getStatsPromoteQueue", getStatsPromoteQueueResult.operationResult);
				return false;
			}
	        System.arraycopy(getStatsPromoteQueueResult.statsPromoteQueue, 0, queueDepth, 0, IEnmLibrary.Max_Promote_Queue);        
	        return true;
		}		
		return false;
	}
	
    /** Performs a mapping of the data at the specified lba range on the specified tDisk
     * @param tDisk The specified tDisk
     * @param startLBA Logical block number where the mapping should begin
     * @param endLBA Logical block number where the mapping should end
     * @return true if successful, false otherwise, and display of the results will be sent to standard out  
     */
	public synchronized static boolean getLBAMapping(int tDisk, long startLBA, long endLBA) {
		if (library != null) {
			GetLBAMappingArgs getLBAMappingArgs = new GetLBAMappingArgs();
			GetLBAMappingResult getLBAMappingResult = new GetLBAMappingResult();
			getLBAMappingArgs.target = deviceReference;
System.out.println("args.target = " + new String(getLBAMappingArgs.target));            
			getLBAMappingArgs.tDisk = (byte) tDisk;
			getLBAMappingArgs.startLBA = startLBA;
			getLBAMappingArgs.endLBA = endLBA;
			int result = library.belbeToGetLBAMapping(getLBAMappingArgs, getLBAMappingResult);
			if (result != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getLBAMapping", getLBAMappingResult.operationResult);
				return false;
			}
			System.out.println("Pages on vdisk0: " + getLBAMappingResult.pagesFast);
			System.out.println("Pages on vdisk1: " + getLBAMappingResult.pagesSlow);
	        return true;
		}		
		return false;
	}

	/**
	 * Returns the library's default path converted from a C string, or null when the library is
	 * not loaded or the call fails.
	 */
	public synchronized static String getQuadanoPath() {
		if (library != null) {
			GetDefaultPathResult result = new GetDefaultPathResult();
			library.belbeToGetDefaultPath(null, result);
			if (result.operationResult != IEnmLibrary.OperationResult_Success) {
				onFailedOperation("getQuadanoPath", result.operationResult);
				return null;
			}
			return StringUtil.cStringToJava(result.path);
		}
		return null;
	}
	
	/**
	 * Returns the tDisk number, or -1 when the library is not loaded or the lookup fails.
	 */
	public synchronized static int getTDiskNumberForDrive(String drive) {
		if (library != null) {
			byte[] name = StringUtil.javaToCString(drive);
			System.arraycopy(name, 0, getDriveInfoArgs.target, 0, name.length);
    		int resultCode = library.belbeToGetDriveInfo(getDriveInfoArgs, getDriveInfoResult);
    		if (resultCode == IEnmLibrary.OperationResult_Success) {
    			return getDriveInfoResult.tDiskNum;
    		}
			onFailedOperation("getTDiskNumberForDrive", getDriveInfoResult.operationResult);
			return -1;
		}
		return -1;
	}
	
	/**
	 * Returns the information for the named drive, or null when the library is not loaded or the
	 * lookup fails.
	 */
	public synchronized static DriveInfo getDriveInfo(String drive) {
		if (library != null) {
			byte[] name = StringUtil.javaToCString(drive);
			System.arraycopy(name, 0, getDriveInfoArgs.target, 0, name.length);
    		int resultCode = library.belbeToGetDriveInfo(getDriveInfoArgs, getDriveInfoResult);
    		if (resultCode == IEnmLibrary.OperationResult_Success) {
    			return new DriveInfo(getDriveInfoResult, drive);
    		}
			onFailedOperation("getDriveInfo", getDriveInfoResult.operationResult);
			return null;
		}
		return null;

	}
		
	/**
	 * Reads log pages for a tDisk into buffer. Exactly buffer.length bytes are copied, so buffer
	 * must be no longer than the library's log buffer.
	 */
	public synchronized static boolean doReadLog(byte tDisk, byte log, byte page, byte numPages, byte[] buffer) {
		if (library != null) {
			doReadLogArgs.target = deviceReference;
			doReadLogArgs.tDisk = tDisk;
			doReadLogArgs.log = log;
			doReadLogArgs.page = page;
			doReadLogArgs.numPages = numPages;
            int resultCode = library.belbeToDoReadLog(doReadLogArgs, doReadLogResult);
            if (resultCode == IEnmLibrary.OperationResult_Success) {
            	System.arraycopy(doReadLogResult.logBuffer, 0, buffer, 0, buffer.length);
            	return true;
            }
			onFailedOperation("doReadLog", doReadLogResult.operationResult);
		}
		return false;
	}

	/**
	 * Sends a text command addressed to the device reference found by the last scan. Returns false
	 * if the library is not loaded or the command fails.
	 */
	public synchronized static boolean executeCommand(String command, byte[] buffer, byte numPages) {
		if (library == null) {
			return false;
		}
		executeCommandArgs.target = deviceReference;
		executeCommandArgs.pageCount = numPages;
		// Zero-filling first clears the tail of any earlier, longer command. It also supplies the
		// terminator, as long as the command is shorter than the command buffer.
		Arrays.fill(executeCommandArgs.command, (byte) 0);
		byte[] data = command.getBytes();
		System.arraycopy(data, 0, executeCommandArgs.command, 0, data.length);
		int resultCode = library.belbeToExecuteCommand(executeCommandArgs, executeCommandResult);
        if (resultCode == IEnmLibrary.OperationResult_Success) {
        	if (buffer != null) {
	        	// Copies only as many bytes as both buffers hold. A null buffer means the caller
	        	// wants only the status.
	        	System.arraycopy(executeCommandResult.buffer, 0, buffer, 0, Math.min(executeCommandResult.buffer.length, buffer.length));
        	}
        	return true;
        }
		onFailedOperation("executeCommand[" + command + "]", executeCommandResult.operationResult);
		return false;
	}
	
	/** Returns the library load message recorded by initialize(), or null if none was recorded
	 * @return The recorded message or null*/
	public synchronized static String getLastError() {
		return error;
	}
	
	private TieringEngine() {
	}
	
	private static void onFailedOperation(String command, int operationResult) {
	    String result = null;
	    // Code 1 means success for every call in this class, so only failures reach here. Values
	    // outside 2 to 10 are reported with their raw number.
	    switch (operationResult) {
		    case IEnmLibrary.OperationResult_Pending:
		    	result = "<Operation Pending>";
		    	break;
		            
		    case IEnmLibrary.OperationResult_FailedBadDeviceReference:
		    	result = "<Bad Device Reference>";
		    	break;	    
		            
		    case IEnmLibrary.OperationResult_FailedUnsupportedOperation:
		    	result = "<Unsupported Operation>";
		    	break;	    
		            
		    case IEnmLibrary.OperationResult_FailedBadRequest:
		    	result = "<Bad Request>";
		    	break;	    
		            
		    case IEnmLibrary.OperationResult_FailedInRoute:
		    	result = "<Failed In Route>";
		    	break;
		            
		    case IEnmLibrary.OperationResult_FailedTimeout:
		    	result = "<Operation Timeout>";
		    	break;
		            
		    case IEnmLibrary.OperationResult_FailedOnDevice:
		    	result = "<Failed On Device>";
		    	break;
		            
		    case IEnmLibrary.OperationResult_FailedBadFile:
		    	result = "<Bad File>";
		    	break;
		            
		    case IEnmLibrary.OperationResult_FailedInsufficientResources:
		    	result = "<Insufficient Resources>";
		    	break;
		            
		    default:
		        result = "<Unknown> <Code: " + operationResult + ">";
		        break;
	    }
	    Log.warn("[Operation Failed] " + command + " failed with operation result: " + result);
	}
	
	/** Opens Quadano' log file, loading the library first if needed
	 * @param quadanoLogFile A path to a file where the library should write (or create) a log file to.
	 * @return If a log file could not be opened, false will be returned
	 */
	private static boolean openQuadanoLog(String quadanoLogFile) {
		// Once a log is open this does nothing and returns true. A failed open leaves logIsOpen
		// false, so the next call tries again.
		if (!logIsOpen) {
			if (library == null) {
				Log.log("Attempting to load library...");
				library = (IEnmLibrary) SmartLoader.loadLibrary("belbeto32", "belbeto64", IEnmLibrary.class);
			}
			if (library != null) {
				Log.log("Library loaded successfully!");
				OpenLogArgs openLogArgs = new OpenLogArgs();
				OpenLogResult result = new OpenLogResult();
				byte[] filename = StringUtil.javaToCString(quadanoLogFile);
				System.arraycopy(filename, 0, openLogArgs.filename, 0, filename.length);
	        	if (library.belbeToOpenLog(openLogArgs, result) == IEnmLibrary.OperationResult_Success) {
	        		logIsOpen = true;
	        	}
	        	else {
	        		logIsOpen = false;
	        	}
			}
			else {
				Log.error("Failed to load library: " + error);
			}
		}
		return logIsOpen;
	}

	
	/** Extracts a little-endian long value from the given buffer starting at the specified offset
	 * @param buffer The buffer to extract the value from
	 * @param offset the position to start extracting from
	 * @return The extracted long value*/
	public static long extractLong(byte[] buffer, int offset) {
		int b0 = buffer[offset] & 0xff;
		int b1 = buffer[offset + 1] & 0xff;
		int b2 = buffer[offset + 2] & 0xff;
		int b3 = buffer[offset + 3] & 0xff;
		int b4 = buffer[offset + 4] & 0xff;
		int b5 = buffer[offset + 5] & 0xff;
		int b6 = buffer[offset + 6] & 0xff;
		int b7 = buffer[offset + 7] & 0xff;
		// The byte order is little-endian, with b7 the most significant byte. For bytes 01 02 00
		// 00 00 00 00 00 the result is 0x0201 = 513. A b7 of 0x80 or more yields a negative long.
		// The buffer must hold at least offset + 8 bytes.
		long result = b7;
		result = (result << 8) + b6;
		result = (result << 8) + b5;
		result = (result << 8) + b4;
		result = (result << 8) + b3;
		result = (result << 8) + b2;
		result = (result << 8) + b1;
		result = (result << 8) + b0;
		return result;
	}

	/** Extracts a little-endian integer value from the given buffer starting at the specified offset
	 * @param buffer The buffer to extract the value from
	 * @param offset the position to start extracting from
	 * @return The extracted integer value*/
	public static int extractInteger(byte[] buffer, int offset) {
		int b0 = buffer[offset] & 0xff;
		int b1 = buffer[offset + 1] & 0xff;
		int b2 = buffer[offset + 2] & 0xff;
		int b3 = buffer[offset + 3] & 0xff;
		// This uses the same little-endian order as extractLong. A b3 of 0x80 or more wraps to a
		// negative int. The buffer must hold at least offset + 4 bytes.
		int result = b3;
		result = (result << 8) + b2;
		result = (result << 8) + b1;
		result = (result << 8) + b0;
		return result;
	}
	
	/** Extracts a little-endian short value from the given buffer starting at the specified offset
	 * @param buffer The buffer to extract the value from
	 * @param offset the position to start extracting from
	 * @return The extracted short value*/
	public static short extractShort(byte[] buffer, int offset) {
		// Only the low byte is masked. The high byte's sign extension is dropped by the cast to
		// short, so bytes 0x00, 0x10 at offset and offset+1 give 0x1000 = 4096. A high byte of
		// 0x80 or more gives a negative value.
		int b1 = buffer[offset + 1] << 8;
		int b0 = buffer[offset] & 0xFF;
		return (short) (b1 + b0);
	}


}

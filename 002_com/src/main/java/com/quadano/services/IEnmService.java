package com.quadano.services;

import com.quadano.services.model.DriveInfo;
import com.quadano.services.model.LicenseConfig;

/**
 * Interface to the services provided by the native belbeto library.
 * <p/>
 * Each method wraps one native API call of {@link belbeto.IEnmLibrary}.
 * <p/>
 * All wrappers raise an <b>OperationException</b> to indicate errors.
 *
 * @see com.quadano.services.OperationException
 * @see belbeto.IEnmLibrary
 */
public interface IEnmService {

    /**
     * Wrapper to NATIVE belbeToGetDefaultPath()
     */
    public String getDefaultPath() throws OperationException;

    /**
     * Wrapper to NATIVE belbeToOpenLog()
     *
     * @param fileLocation location of log file to be opened
     */
    public void startLog(String fileLocation) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToCloseLog()
     */
    public void stopLog() throws OperationException;

    /**
     * Calls NATIVE belbeToLogMessage() to log a message as-specified.
     *
     * @param message Text to log
     */
    public void writeLog(String message) throws OperationException;

    /**
     * Calls NATIVE belbeToGetVersion() to fetch the version of the library in use.
     *
     * @return version as string
     */
    public String getLibVersion() throws OperationException;

    /**
     * Calls NATIVE's belbeToScanInit()
     *
     * @return String array of device references returned
     */
    public String[] scanInit() throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetDriveInfo()
     *
     * @return drive information for the device
     */
    public DriveInfo getDriveInfo(String deviceReference) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetDriveInfo()
     *
     * @return tDisk number reported for the device
     */
    public int getTDiskNumberForDevice(String deviceReference) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToDoReadLog()
     *
     * @param logBuffer storage for returned log data
     * @return number of bytes returned in logBuffer
     */
    public int doReadLog(String deviceReference,
                         byte tDisk,
                         byte log,
                         byte page,
                         byte numPages,
                         byte[] logBuffer) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetStatsCounters()
     *
     * @return the first 128 stats counters
     */
    public long[] getStatsCounters(String deviceReference, byte tDisk) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetStatsCounters()
     *
     */
    public void getStatsCounters(String deviceReference, byte tDisk, long[] statsCounter) throws OperationException;
    
    /**
     * Wrapper to NATIVE belbeToGetStatsPromotes()
     *
     * @return the first 128 promote stats
     */
    public int[] getStatsPromotes(String deviceReference, byte tDisk) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetStatsPromotes()
     *
     */
    public void getStatsPromotes(String deviceReference, byte tDisk, int[] statsPromotes) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetStatsMegaBytes()
     *
     */
    public void getStatsMegaBytes(String deviceReference, byte tDisk, long[] megaBytes) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToGetStatsPromoteQueue()
     *
     */
    public void getStatsPromoteQueue(String deviceReference, byte tDisk, int[] promoteQueue) throws OperationException;
	
	/**
     * Wrapper to NATIVE belbeToKeepAliveCommand()
     *
     * @return Bytes returned from command
     */
    public int doKeepAlive(String deviceReference) throws OperationException;

    /**
     * Wrapper to NATIVE belbeToSendLicenseConfig()
     *
     * @return LicenseConfig instance based on the native result
     */
    public LicenseConfig sendLicenseConfig() throws OperationException;

    /**
     * Wrapper to NATIVE belbeToHighLevelCmd()
     *
     * @return extra results of the command
     */
    public int highLevelCmd(String deviceReference, String cmd) throws OperationException;


}

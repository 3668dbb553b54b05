/*
 * Exposes the native belbeto library as Java methods through one shared EnmService instance. Most
 * public methods create an anonymous CallAPI subclass that supplies the native arguments, a fresh
 * result structure and the native function to call; execute runs the call and turns any return
 * code other than the SUCCESS ordinal into an OperationException. After a successful call, the
 * method turns the C-style buffers in the result into Java strings, arrays or model objects, or
 * copies them into arrays the caller passes in. Every native call goes through getBelbetoLibrary,
 * so a library injected with getInstanceWithLibrary replaces the native one for all methods.
 */
package com.quadano.services;

import com.quadano.common.StringUtil;
import com.quadano.services.model.DriveInfo;
import com.quadano.services.model.LicenseConfig;
import com.quadano.services.model.OperationResult;

import belbeto.IEnmArgs;
import belbeto.IEnmLibrary;
import belbeto.IEnmLibrary.DoReadLogArgs;
import belbeto.IEnmLibrary.DoReadLogResult;
import belbeto.IEnmLibrary.GetDriveInfoArgs;
import belbeto.IEnmLibrary.GetDriveInfoResult;
import belbeto.IEnmLibrary.GetStatsCountersArgs;
import belbeto.IEnmLibrary.GetStatsCountersResult;
import belbeto.IEnmLibrary.GetStatsMegaBytesArgs;
import belbeto.IEnmLibrary.GetStatsMegaBytesResult;
import belbeto.IEnmLibrary.GetStatsPromoteQueueArgs;
import belbeto.IEnmLibrary.GetStatsPromoteQueueResult;
import belbeto.IEnmLibrary.GetStatsPromotesArgs;
import belbeto.IEnmLibrary.GetStatsPromotesResult;
import belbeto.IEnmLibrary.HighLevelCmdArgs;
import belbeto.IEnmLibrary.HighLevelCmdResult;
import belbeto.IEnmLibrary.KeepAliveCommandArgs;
import belbeto.IEnmLibrary.KeepAliveCommandResult;
import belbeto.IEnmLibrary.ScanInitArgs;
import belbeto.IEnmLibrary.ScanInitResult;
import belbeto.IEnmLibrary.SendLicenseConfigArgs;
import belbeto.IEnmLibrary.SendLicenseConfigResult;
import belbeto.IEnmNativeLibrary;
import belbeto.IEnmResult;

/**
 * Every method, including getTDiskNumberForDevice, which bypasses CallAPI, reports a non-success
 * native code by throwing the unchecked OperationException.
 */
public class EnmService implements IEnmService
{
    /**
     * This field is public and mutable, and getInstanceWithLibrary may replace it at any time.
     * While it is null, getBelbetoLibrary falls back to IEnmNativeLibrary.INSTANCE.
     */
    public IEnmLibrary library;

    /**
     * The first call to getInstance or getInstanceWithLibrary creates this instance, and every
     * caller then shares it.
     */
    private static EnmService INSTANCE = null;

    public static EnmService getInstance() {
        // Passing null keeps whatever library was injected earlier, so this call never resets an
        // injected library back to the native one.
        return getInstanceWithLibrary(null);
    }

    public static EnmService getInstanceWithLibrary(IEnmLibrary library)
    {
        if (INSTANCE == null)
        {
            INSTANCE = new EnmService(library);
        }
        // A different non-null library replaces the field on the existing shared instance, so
        // callers already holding INSTANCE switch libraries too. The equals check skips the write
        // when the same library is passed again.
        if (library != null && !library.equals(INSTANCE.library))
        {
            INSTANCE.library = library;
        }
        return INSTANCE;
    }

    protected IEnmLibrary getBelbetoLibrary()
    {
        // The library is resolved on every call rather than cached, so a library swapped in after
        // construction takes effect at the next native call.
        return library != null ? library : IEnmNativeLibrary.INSTANCE;
    }

    /**
     * The constructor is private, so instances come only from getInstanceWithLibrary, and library
     * may be null here.
     */
    private EnmService(IEnmLibrary library)
    {
        this.library = library;
    }

    /**
     * Wrapper around the call to the native library
     */
    protected abstract class CallAPI<A extends IEnmArgs, R extends IEnmResult>
    {
        /**
         * execute sets this before the native call, so apiCall fills the same object that execute
         * returns.
         */
        private R result;

        protected R execute()
        {
            // apiCall fills the result object in place, and the caller reads its fields only after
            // the return-code check below.
            result = buildResult();
            int ret = apiCall(buildArgs(), result);

            // Success is compared against the enum ordinal, so the native success code must equal
            // OperationResult.SUCCESS.ordinal(). Any other value goes to error, including codes
            // the enum does not know.
            if (ret != OperationResult.SUCCESS.ordinal())
            {
                // error is not final, so a subclass that overrides it without throwing makes
                // execute still return the result.
                error(ret);
            }
            return result;
        }

        protected void error(int error)
        {
            // The int constructor maps the raw code through OperationResult.fromCode, so the
            // message and getOperationResult reflect that mapping.
            throw new OperationException(error);
        }

        /**
         * This may return null when the native function takes no input, and that null is passed
         * straight to apiCall.
         */
        protected abstract A buildArgs();

        protected abstract R buildResult();

        /**
         * Receives the objects from buildArgs and buildResult and returns the raw native status
         * code.
         */
        protected abstract int apiCall(A args, R result);

    }

    @Override
    public String getDefaultPath() throws OperationException
    {
        // The anonymous subclass is created and executed in one expression and is used only for
        // this call.
        IEnmLibrary.GetDefaultPathResult result = new CallAPI<IEnmLibrary.GetDefaultPathArgs, IEnmLibrary.GetDefaultPathResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.GetDefaultPathArgs args, IEnmLibrary.GetDefaultPathResult result)
            {
                return getBelbetoLibrary().belbeToGetDefaultPath(args, result);
            }

            @Override
            protected IEnmLibrary.GetDefaultPathArgs buildArgs()
            {
                // No input is needed, so null args reach the native call.
                return null;
            }

            @Override
            protected IEnmLibrary.GetDefaultPathResult buildResult()
            {
                return new IEnmLibrary.GetDefaultPathResult();
            }
        }.execute();
        // result.path is a NUL-terminated buffer, so only the bytes before its first zero are
        // kept, or all of them when there is no zero.
        return StringUtil.cStringToJava(result.path);
    }

    /**
     * @see com.quadano.services.IEnmService#startLog(String)
     */
    @Override
    public void startLog(final String fileLocation) throws OperationException
    {
        new CallAPI<IEnmLibrary.OpenLogArgs, IEnmLibrary.OpenLogResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.OpenLogArgs args, IEnmLibrary.OpenLogResult result)
            {
                return getBelbetoLibrary().belbeToOpenLog(args, result);
            }

            @Override
            protected IEnmLibrary.OpenLogArgs buildArgs()
            {
                IEnmLibrary.OpenLogArgs args = new IEnmLibrary.OpenLogArgs();
                // The copy includes the terminator, so args.filename must hold the path's bytes
                // plus one, or arraycopy throws before any native call. A null fileLocation makes
                // javaToCString return null, and arraycopy then throws NullPointerException.
                byte[] filename = StringUtil.javaToCString(fileLocation);
                System.arraycopy(filename, 0, args.filename, 0, filename.length);
                return args;
            }

            @Override
            protected IEnmLibrary.OpenLogResult buildResult()
            {
                return new IEnmLibrary.OpenLogResult();
            }
        }.execute();

    }

    /**
     * @see com.quadano.services.IEnmService#stopLog()
     */
    @Override
    public void stopLog() throws OperationException
    {
        new CallAPI<IEnmLibrary.CloseLogArgs, IEnmLibrary.CloseLogResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.CloseLogArgs args, IEnmLibrary.CloseLogResult result)
            {
                return getBelbetoLibrary().belbeToCloseLog(args, result);
            }

            @Override
            protected IEnmLibrary.CloseLogArgs buildArgs()
            {
                return null;
            }

            @Override
            protected IEnmLibrary.CloseLogResult buildResult()
            {
                return new IEnmLibrary.CloseLogResult();
            }
        }.execute();

    }

    /**
     * @see com.quadano.services.IEnmService#writeLog(String)
     */
    @Override
    public void writeLog(final String message) throws OperationException
    {
        new CallAPI<IEnmLibrary.LogMessageArgs, IEnmLibrary.LogMessageResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.LogMessageArgs args, IEnmLibrary.LogMessageResult result)
            {
                return getBelbetoLibrary().belbeToLogMessage(args, result);
            }

            @Override
            protected IEnmLibrary.LogMessageArgs buildArgs()
            {
                IEnmLibrary.LogMessageArgs args = new IEnmLibrary.LogMessageArgs();
                // A null message throws NullPointerException in the copy below. For a short text
                // the bound is text.length including its zero byte, so "hi" copies 3 bytes, while
                // a 4-byte buffer takes only 3 bytes of any longer text.
                byte[] text = StringUtil.javaToCString(message);
                // a longer message is cut to the fixed buffer, its last byte kept as the terminator
                System.arraycopy(text, 0, args.message, 0, Math.min(text.length, args.message.length - 1));
                return args;
            }

            @Override
            protected IEnmLibrary.LogMessageResult buildResult()
            {
                return new IEnmLibrary.LogMessageResult();
            }
        }.execute();
    }

    /**
     * @see com.quadano.services.IEnmService#getLibVersion()
     */
    @Override
    public String getLibVersion() throws OperationException
    {
        IEnmLibrary.GetVersionResult result = new CallAPI<IEnmLibrary.GetVersionArgs, IEnmLibrary.GetVersionResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.GetVersionArgs args, IEnmLibrary.GetVersionResult result)
            {
                return getBelbetoLibrary().belbeToGetVersion(args, result);
            }

            @Override
            protected IEnmLibrary.GetVersionArgs buildArgs()
            {
                return null;
            }

            @Override
            protected IEnmLibrary.GetVersionResult buildResult()
            {
                return new IEnmLibrary.GetVersionResult();
            }
        }.execute();
        // The version buffer is decoded the same way as the default path: it is cut at its first
        // zero byte.
        return StringUtil.cStringToJava(result.version);
    }

    /**
     * @see com.quadano.services.IEnmService#scanInit()
     */
    @Override
    public String[] scanInit() throws OperationException
    {
        ScanInitResult scanInitResult = new CallAPI<IEnmLibrary.ScanInitArgs, IEnmLibrary.ScanInitResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.ScanInitArgs args, IEnmLibrary.ScanInitResult result)
            {
                return getBelbetoLibrary().belbeToScanInit(args, result);
            }

            @Override
            protected ScanInitArgs buildArgs()
            {
                return null;
            }

            @Override
            protected ScanInitResult buildResult()
            {
                return new IEnmLibrary.ScanInitResult();
            }
        }.execute();
        // devicesCount sets both the array size and how many slots are decoded, so a count of zero
        // gives an empty array. The devices buffer must hold devicesCount full slots, or arraycopy
        // throws.
        String[] devices = new String[scanInitResult.devicesCount];

        // each device reference occupies a fixed 64-byte slot
        for (int i = 0; i < scanInitResult.devicesCount; i++)
        {
            byte[] s = new byte[IEnmLibrary.Dev_Ref_Length];
            // Slot i starts at byte i * Dev_Ref_Length, so device 2 starts at 2 * Dev_Ref_Length,
            // and each slot is cut at its own first zero byte.
            System.arraycopy(scanInitResult.devices, i * IEnmLibrary.Dev_Ref_Length, s, 0, IEnmLibrary.Dev_Ref_Length);
            devices[i] =StringUtil.cStringToJava(s);
        }
        return devices;
    }

    /**
     * @see com.quadano.services.IEnmService#getDriveInfo(String)
     */
    @Override
    public DriveInfo getDriveInfo(final String deviceReference) throws OperationException
    {
        GetDriveInfoResult driveInfoResult = new CallAPI<IEnmLibrary.GetDriveInfoArgs, IEnmLibrary.GetDriveInfoResult>()
        {

            @Override
            protected int apiCall(IEnmLibrary.GetDriveInfoArgs args, IEnmLibrary.GetDriveInfoResult result)
            {
                return getBelbetoLibrary().belbeToGetDriveInfo(args, result);
            }

            @Override
            protected GetDriveInfoArgs buildArgs()
            {
                // deviceReference is sent as its default-charset bytes plus a trailing zero byte.
                return new GetDriveInfoArgs(StringUtil.javaToCString(deviceReference));
            }

            @Override
            protected GetDriveInfoResult buildResult()
            {
                return new IEnmLibrary.GetDriveInfoResult();
            }
        }.execute();

        // DriveInfo gets the raw native result together with the caller's original reference
        // string.
        return new DriveInfo(driveInfoResult, deviceReference);
    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#getTDiskNumberForDevice(java.lang.String)
     */
    @Override
    public int getTDiskNumberForDevice(String deviceReference) throws OperationException
    {
        // This method calls the library directly instead of going through CallAPI, but like the
        // others it uses getBelbetoLibrary, so an injected library is used here too.
        GetDriveInfoArgs args = new IEnmLibrary.GetDriveInfoArgs(StringUtil.javaToCString(deviceReference));
        GetDriveInfoResult result = new GetDriveInfoResult();
        // This is the same native call as getDriveInfo, but only tDiskNum is read. A failure
        // throws the same OperationException that CallAPI.error would.
        int operationResult = getBelbetoLibrary().belbeToGetDriveInfo(args, result);

        if (operationResult != OperationResult.SUCCESS.ordinal())
        {
            throw new OperationException(operationResult);
        }

        return result.tDiskNum;
    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#doReadLog(String, byte, byte, byte, byte, byte[])
     */
    @Override
    public int doReadLog(final String deviceReference,
            final byte tDisk,
            final byte log,
            final byte page,
            final byte numPages,
            byte[] logBuffer) throws OperationException
    {
        DoReadLogResult doReadLogResult = new CallAPI<IEnmLibrary.DoReadLogArgs, IEnmLibrary.DoReadLogResult>()
        {

            @Override
            protected int apiCall(DoReadLogArgs args, DoReadLogResult result)
            {
                return getBelbetoLibrary().belbeToDoReadLog(args, result);
            }

            @Override
            protected DoReadLogArgs buildArgs()
            {
                // The caller chooses log, page and numPages, and the native side reports in
                // readLogDataCount how many bytes it filled.
                DoReadLogArgs args = new DoReadLogArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                args.log = log;
                args.page = page;
                args.numPages = numPages;

                return args;
            }

            @Override
            protected DoReadLogResult buildResult()
            {
                return new IEnmLibrary.DoReadLogResult();
            }
        }.execute();

        // Copies exactly readLogDataCount bytes into the caller's buffer, which must be at least
        // that long or arraycopy throws. Bytes beyond the count keep their previous contents.
        System.arraycopy(doReadLogResult.logBuffer,
                0,
                logBuffer,
                0,
                doReadLogResult.readLogDataCount);
        // The same count is returned so the caller knows how much of logBuffer is valid.
        return doReadLogResult.readLogDataCount;
    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#getStatsCounters(String, byte)
     */
    @Override
    public long[] getStatsCounters(final String deviceReference, final byte tDisk) throws OperationException
    {
        // Both getStatsCounters overloads send the same arguments and differ only in where the 128
        // values end up.
        GetStatsCountersResult statsCountersResult = new CallAPI<IEnmLibrary.GetStatsCountersArgs, IEnmLibrary.GetStatsCountersResult>()
        {

            @Override
            protected int apiCall(GetStatsCountersArgs args, GetStatsCountersResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsCounters(args, result);
            }

            @Override
            protected GetStatsCountersArgs buildArgs()
            {
                GetStatsCountersArgs args = new GetStatsCountersArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsCountersResult buildResult()
            {
                return new IEnmLibrary.GetStatsCountersResult();
            }
        }.execute();

        // Returns a new array holding the first 128 counters, so the native result structure
        // itself is not handed out.
        return StringUtil.createLongArrayByCount(statsCountersResult.statsCounters, 128);
    }

    @Override
    public void getStatsCounters(final String deviceReference, final byte tDisk, long[] statsCounter) throws OperationException {

        GetStatsCountersResult statsCountersResult = new CallAPI<IEnmLibrary.GetStatsCountersArgs, IEnmLibrary.GetStatsCountersResult>()
        {

            @Override
            protected int apiCall(GetStatsCountersArgs args, GetStatsCountersResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsCounters(args, result);
            }

            @Override
            protected GetStatsCountersArgs buildArgs()
            {
                GetStatsCountersArgs args = new GetStatsCountersArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsCountersResult buildResult()
            {
                return new IEnmLibrary.GetStatsCountersResult();
            }
        }.execute();

        // Writes into the caller's array, which must have at least 128 slots. Nothing is allocated
        // here, so a caller can reuse one array across repeated calls.
        System.arraycopy(statsCountersResult.statsCounters, 0, statsCounter, 0,  128);

    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#getStatsPromotes(String, byte)
     */
    @Override
    public int[] getStatsPromotes(final String deviceReference, final byte tDisk) throws OperationException
    {
        GetStatsPromotesResult statsPromotesResult = new CallAPI<IEnmLibrary.GetStatsPromotesArgs, IEnmLibrary.GetStatsPromotesResult>()
        {

            @Override
            protected int apiCall(GetStatsPromotesArgs args, GetStatsPromotesResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsPromotes(args, result);
            }

            @Override
            protected GetStatsPromotesArgs buildArgs()
            {
                GetStatsPromotesArgs args = new GetStatsPromotesArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsPromotesResult buildResult()
            {
                return new GetStatsPromotesResult();
            }
        }.execute();

        // Unlike the overload below, each call allocates a fresh 128-element array.
        return StringUtil.createIntArrayByCount(statsPromotesResult.statsPromotes, 128);
    }
    @Override
	public void getStatsPromotes(final String deviceReference, final byte tDisk, int[] statPromotes) throws OperationException {
        GetStatsPromotesResult statsPromotesResult = new CallAPI<IEnmLibrary.GetStatsPromotesArgs, IEnmLibrary.GetStatsPromotesResult>()
        {

            @Override
            protected int apiCall(GetStatsPromotesArgs args, GetStatsPromotesResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsPromotes(args, result);
            }

            @Override
            protected GetStatsPromotesArgs buildArgs()
            {
                GetStatsPromotesArgs args = new GetStatsPromotesArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsPromotesResult buildResult()
            {
                return new GetStatsPromotesResult();
            }
        }.execute();

        // statPromotes must have at least 128 elements, and only the first 128 are overwritten.
        System.arraycopy(statsPromotesResult.statsPromotes, 0, statPromotes, 0,  128);

	}


    /* (non-Javadoc)
	 * @see com.quadano.services.IEnmService#getStatsMegaBytes(java.lang.String, byte, long[])
	 */
	@Override
	public void getStatsMegaBytes(final String deviceReference, final byte tDisk, long[] megaBytes)
			throws OperationException {
        GetStatsMegaBytesResult statsMegaBytesResult = new CallAPI<IEnmLibrary.GetStatsMegaBytesArgs, IEnmLibrary.GetStatsMegaBytesResult>()
        {

            @Override
            protected int apiCall(GetStatsMegaBytesArgs args, GetStatsMegaBytesResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsMegaBytes(args, result);
            }

            @Override
            protected GetStatsMegaBytesArgs buildArgs()
            {
                GetStatsMegaBytesArgs args = new GetStatsMegaBytesArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsMegaBytesResult buildResult()
            {
                return new GetStatsMegaBytesResult();
            }
        }.execute();

        // megaBytes must hold at least 128 values, and exactly 128 are overwritten.
        System.arraycopy(statsMegaBytesResult.statsMegaBytes, 0, megaBytes, 0,  128);
	}

	/* (non-Javadoc)
	 * @see com.quadano.services.IEnmService#getStatsPromoteQueue(java.lang.String, byte, int[])
	 */
	@Override
	public void getStatsPromoteQueue(final String deviceReference, final byte tDisk, int[] promoteQueue)
			throws OperationException {
        GetStatsPromoteQueueResult statsPromoteQueueResult = new CallAPI<IEnmLibrary.GetStatsPromoteQueueArgs, IEnmLibrary.GetStatsPromoteQueueResult>()
        {

            @Override
            protected int apiCall(GetStatsPromoteQueueArgs args, GetStatsPromoteQueueResult result)
            {
                return getBelbetoLibrary().belbeToGetStatsPromoteQueue(args, result);
            }

            @Override
            protected GetStatsPromoteQueueArgs buildArgs()
            {
                GetStatsPromoteQueueArgs args = new GetStatsPromoteQueueArgs(StringUtil.javaToCString(deviceReference));
                args.tDisk = tDisk;
                return args;
            }

            @Override
            protected GetStatsPromoteQueueResult buildResult()
            {
                return new GetStatsPromoteQueueResult();
            }
        }.execute();

        // This copy length is IEnmLibrary.Max_Promote_Queue rather than 128, so promoteQueue must
        // be sized from that constant.
        System.arraycopy(statsPromoteQueueResult.statsPromoteQueue, 0, promoteQueue, 0,  IEnmLibrary.Max_Promote_Queue);
	}

	/**
     * @see com.quadano.services.IEnmService#doKeepAlive(String)
     */
    @Override
    public int doKeepAlive(final String deviceReference)
            throws OperationException
    {
        KeepAliveCommandResult keepAliveResult = new CallAPI<IEnmLibrary.KeepAliveCommandArgs, IEnmLibrary.KeepAliveCommandResult>()
        {

            @Override
            protected int apiCall(KeepAliveCommandArgs args, KeepAliveCommandResult result)
            {
                return getBelbetoLibrary().belbeToKeepAliveCommand(args, result);
            }

            @Override
            protected KeepAliveCommandArgs buildArgs()
            {
                return new KeepAliveCommandArgs(StringUtil.javaToCString(deviceReference));
            }

            @Override
            protected KeepAliveCommandResult buildResult()
            {
                return new KeepAliveCommandResult();
            }
        }.execute();

        // execute has already checked the status, so bytesReturned is read only after a successful
        // call.
        return keepAliveResult.bytesReturned;
    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#sendLicenseConfig()
     */
    @Override
    public LicenseConfig sendLicenseConfig() throws OperationException
    {
        SendLicenseConfigResult sendLicenseConfigResult = new CallAPI<IEnmLibrary.SendLicenseConfigArgs, IEnmLibrary.SendLicenseConfigResult>()
        {

            @Override
            protected int apiCall(SendLicenseConfigArgs args, SendLicenseConfigResult result)
            {
                return getBelbetoLibrary().belbeToSendLicenseConfig(args, result);
            }

            @Override
            protected SendLicenseConfigArgs buildArgs()
            {
                return null;
            }

            @Override
            protected SendLicenseConfigResult buildResult()
            {
                return new SendLicenseConfigResult();
            }
        }.execute();

        // The caller gets a LicenseConfig built from the filled structure instead of the native
        // result type.
        return new LicenseConfig(sendLicenseConfigResult);
    }

    /* (non-Javadoc)
     * @see com.quadano.services.IEnmService#highLevelCmd(java.lang.String, java.lang.String)
     */
    @Override
    public int highLevelCmd(final String deviceReference, final String cmd) throws OperationException
    {
        // deviceReference and cmd are each converted to zero-terminated bytes, but only cmd is
        // copied into a fixed field here.
        HighLevelCmdResult highLevelCmdResult = new CallAPI<IEnmLibrary.HighLevelCmdArgs, IEnmLibrary.HighLevelCmdResult>()
        {

            @Override
            protected int apiCall(HighLevelCmdArgs args, HighLevelCmdResult result)
            {
                return getBelbetoLibrary().belbeToHighLevelCmd(args, result);
            }

            @Override
            protected HighLevelCmdArgs buildArgs()
            {
                HighLevelCmdArgs args = new HighLevelCmdArgs(StringUtil.javaToCString(deviceReference));
                byte[] command = StringUtil.javaToCString(cmd);
                // The command is copied with its terminator and without a length bound, so cmd's
                // bytes plus one must fit in args.cmd. Unlike writeLog, nothing is truncated.
                System.arraycopy(command, 0, args.cmd, 0, command.length);
                return args;
            }

            @Override
            protected HighLevelCmdResult buildResult()
            {
                return new HighLevelCmdResult();
            }
        }.execute();
        // Only extraResults is handed back to the caller.
        return highLevelCmdResult.extraResults;
    }

}

/*
 * Declares a JNA binding to a native library in which each function takes one input structure and
 * one output structure and returns an int. Each function pairs a nested Args class with a Result
 * class. JNA copies each structure argument's Java fields into native memory before the call and
 * reads that memory back into the fields afterwards. The size constants fix the lengths of the
 * arrays inside the structures, and each FieldOrder gives the native field sequence, so both must
 * match the native layout byte for byte.
 */
package belbeto;

import com.sun.jna.Library;
import com.sun.jna.Structure;

/**
 * Extending JNA's Library lets JNA build a proxy that forwards each method to the native function
 * of the same name.
 */
public interface IEnmLibrary extends Library {
    /**
     * Codes 0 through 10 for the int operationResult field that opens every Result structure here.
     * Success is 1, so a Result the native side leaves untouched still holds the zero JNA wrote
     * before the call, which reads as Unknown rather than Success.
     */
    public static final int OperationResult_Unknown = 0;
    public static final int OperationResult_Success = 1;
    public static final int OperationResult_Pending = 2;
    public static final int OperationResult_FailedBadDeviceReference = 3;
    public static final int OperationResult_FailedUnsupportedOperation = 4;
    public static final int OperationResult_FailedBadRequest = 5;
    public static final int OperationResult_FailedInRoute = 6;
    public static final int OperationResult_FailedTimeout = 7;
    public static final int OperationResult_FailedOnDevice = 8;
    public static final int OperationResult_FailedBadFile = 9;
    public static final int OperationResult_FailedInsufficientResources = 10;

    /**
     * Array lengths for the structure fields below. Changing one changes the structure's byte size
     * and shifts the offset of every field after that array, so each must follow the native
     * layout.
     */
    public static final int Path_Length = 256;
    public static final int Msg_Length = 256;
    public static final int Ver_Length = 256;
    public static final int Max_Scan_Dev = 256;
    public static final int Cmd_Length = 1024;
    public static final int Res_Length = 512;
    public static final int Max_Promote_Queue = 256;
    public static final int Dev_Ref_Length = 64;
    public static final int Sys_Cmd_Length = 90;
    /**
     * 16 * 1024 = 16384 bytes, the size of the log and command output buffers.
     */
    public static final int Read_Log_Buf_Size = 16 * 1024;

    /**
     * Both structures travel to the native side by pointer, and Result fields hold native data
     * only after the call has returned and JNA has read them back.
     */
    int belbeToGetDefaultPath(GetDefaultPathArgs inArgs, GetDefaultPathResult outResult);
    int belbeToOpenLog(OpenLogArgs inArgs, OpenLogResult outResult);
    int belbeToCloseLog(CloseLogArgs inArgs, CloseLogResult outResult);
    int belbeToLogMessage(LogMessageArgs inArgs, LogMessageResult outResult);
    int belbeToGetVersion(GetVersionArgs inArgs, GetVersionResult outResult);
    int belbeToScanInit(ScanInitArgs inArgs, ScanInitResult outResult);
    int belbeToGetDriveInfo(GetDriveInfoArgs inArgs, GetDriveInfoResult outResult);
    int belbeToGetLBAMapping(GetLBAMappingArgs inArgs, GetLBAMappingResult outResult);
    int belbeToDoReadLog(DoReadLogArgs inArgs, DoReadLogResult outResult);
    int belbeToGetStatsCounters(GetStatsCountersArgs inArgs, GetStatsCountersResult outResult);
    int belbeToGetStatsPromotes(GetStatsPromotesArgs inArgs, GetStatsPromotesResult outResult);
    int belbeToGetStatsMegaBytes(GetStatsMegaBytesArgs inArgs, GetStatsMegaBytesResult outResult);
    int belbeToGetStatsPromoteQueue(GetStatsPromoteQueueArgs inArgs, GetStatsPromoteQueueResult outResult);
    int belbeToExecuteCommand(ExecuteCommandArgs inArgs, ExecuteCommandResult outResult);
    int belbeToKeepAliveCommand(KeepAliveCommandArgs inArgs, KeepAliveCommandResult outResult);
    int belbeToSendLicenseConfig(SendLicenseConfigArgs inArgs, SendLicenseConfigResult outResult);
    int belbeToHighLevelCmd(HighLevelCmdArgs inArgs, HighLevelCmdResult outResult);

    /**
     * Input for belbeToHighLevelCmd: a 64-byte device reference followed by a 1024-byte command
     * area, 1088 bytes in all, since byte arrays need no padding.
     */
    @Structure.FieldOrder({"target", "cmd"})
    public static class HighLevelCmdArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        // The caller fills this after construction, because the constructors set only target.
        public byte[] cmd = new byte[Cmd_Length];

        // Same pattern in every Args class that has a target. An array of another length is copied
        // into the zeroed 64-byte field, so a 10-byte reference leaves bytes 10 to 63 as zero. An
        // array of exactly 64 bytes replaces the field, so the caller and the structure share one
        // array and later changes by the caller show up here.
        public  HighLevelCmdArgs (byte[] target)
        {
            // An array longer than 64 bytes also takes this branch, and arraycopy throws
            // IndexOutOfBoundsException because the destination holds only 64.
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        // Leaves target and cmd all zeros for the caller to fill.
        public HighLevelCmdArgs()
        {
        }
    }

    /**
     * Output of belbeToHighLevelCmd: status, an extra int and a 512-byte reply area, 520 bytes in
     * total.
     */
    @Structure.FieldOrder({"operationResult", "extraResults", "extendedResult"})
    public static class HighLevelCmdResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public int extraResults;
        public byte[] extendedResult = new byte[Res_Length];
    }

    public class SendLicenseConfigArgs extends Structure implements IEnmArgs
    {
    }

    /**
     * Output of belbeToSendLicenseConfig. With mixed field widths, JNA pads to each field's
     * alignment: operationResult takes offsets 0 to 3 and application and vendor take 4 and 5, so
     * two padding bytes put productid at 8. Reordering fields changes every offset.
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "application", "vendor", "productid", "productlvl", "maxtdisks", "maxpdisks", "enlicversion", "enlicscope", "rsvd3", "rsvd4", "rsvd5", "rsvd6", "maxcapacity", "maxtiercapacity", "duration", "startdt", "currentdt", "maintduration", "currentdtstr", "devicename"})
    public class SendLicenseConfigResult extends Structure implements IEnmResult {
        public int operationResult;
        public byte application;
        public byte vendor;
        public int productid;
        public short productlvl;
        public byte maxtdisks;
        public byte maxpdisks;
        public byte enlicversion;
        public byte enlicscope;
        public byte rsvd3;
        public byte rsvd4;
        public byte rsvd5;
        public byte rsvd6;
        // After rsvd6 the running offset is 22, so JNA pads before maxcapacity to the platform's
        // long alignment.
        public long maxcapacity;
        public long maxtiercapacity;
        public int duration;
        public int startdt;
        public int currentdt;
        public int maintduration;
        // Fixed 40-byte and 256-byte areas are read back as raw bytes, with no decoding here.
        public byte[] currentdtstr = new byte[40];
        public byte[] devicename = new byte[256];
    }

    /**
     * Input for belbeToKeepAliveCommand: only the 64-byte device reference.
     */
    @Structure.FieldOrder({"target"})
    public static class KeepAliveCommandArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];

        public  KeepAliveCommandArgs (byte[] target)
        {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public KeepAliveCommandArgs()
        {
        }
    }

    /**
     * Output of belbeToKeepAliveCommand: status, then a 16384-byte buffer, so bytesReturned sits
     * at offset 16388 and the structure takes 16392 bytes.
     */
    @Structure.FieldOrder({"operationResult", "buffer", "bytesReturned"})
    public static class KeepAliveCommandResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] buffer = new byte[Read_Log_Buf_Size];
        public int bytesReturned;
    }

    /**
     * Input for belbeToExecuteCommand: the reference, a 90-byte command and one pageCount byte,
     * 155 bytes with no padding because every field is byte-sized.
     */
    @Structure.FieldOrder({"target", "command", "pageCount"})
    public static class ExecuteCommandArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        public byte[] command = new byte[Sys_Cmd_Length];
        // A Java byte is signed, so a count above 127 must be stored in two's complement; for
        // example (byte) 200 is held as -56. The same applies to tDisk, log, page and numPages.
        public byte pageCount;

        public  ExecuteCommandArgs (byte[] target)
        {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public ExecuteCommandArgs()
        {
        }
    }

    /**
     * Same layout as KeepAliveCommandResult: status, a 16384-byte buffer, then bytesReturned at
     * offset 16388.
     */
    @Structure.FieldOrder({"operationResult", "buffer", "bytesReturned"})
    public static class ExecuteCommandResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] buffer = new byte[Read_Log_Buf_Size];
        public int bytesReturned;
    }

    /**
     * Input for belbeToGetStatsPromoteQueue; tDisk follows the reference directly at offset 64,
     * giving 65 bytes.
     */
    @Structure.FieldOrder({"target", "tDisk"})
    public static class GetStatsPromoteQueueArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        // Stays 0 unless set after construction, since no constructor takes it.
        public byte tDisk;

        public GetStatsPromoteQueueArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public GetStatsPromoteQueueArgs()
        {
        }
    }

    /**
     * Output: status plus 256 ints, 4 + 1024 = 1028 bytes.
     */
    @Structure.FieldOrder({"operationResult", "statsPromoteQueue"})
    public static class GetStatsPromoteQueueResult extends Structure implements IEnmResult {
        public int operationResult;
        public int[] statsPromoteQueue = new int[Max_Promote_Queue];
    }

    /**
     * Input for belbeToGetStatsMegaBytes, with the same 65-byte reference-plus-tDisk layout.
     */
    @Structure.FieldOrder({"target", "tDisk"})
    public static class GetStatsMegaBytesArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        public byte tDisk;
        public GetStatsMegaBytesArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public GetStatsMegaBytesArgs()
        {
        }
    }

    /**
     * Output of belbeToGetStatsMegaBytes: status followed by 128 longs (16 * 8). JNA inserts four
     * padding bytes after the int when the platform aligns longs to 8.
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "statsMegaBytes"})
    public static class GetStatsMegaBytesResult extends Structure implements IEnmResult {
        public int operationResult;
        public long[] statsMegaBytes = new long[16 * 8];
    }

    /**
     * Input for belbeToGetStatsPromotes, with the same 65-byte reference-plus-tDisk layout.
     */
    @Structure.FieldOrder({"target", "tDisk"})
    public static class GetStatsPromotesArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        public byte tDisk;

        public GetStatsPromotesArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public GetStatsPromotesArgs()
        {
        }

    }

    /**
     * Output: status plus 128 ints (16 * 8), 516 bytes with no padding.
     */
    @Structure.FieldOrder({"operationResult", "statsPromotes"})
    public static class GetStatsPromotesResult extends Structure implements IEnmResult {
        public int operationResult;
        public int[] statsPromotes = new int[16 * 8];
    }

    /**
     * Input for belbeToGetStatsCounters, with the same 65-byte reference-plus-tDisk layout.
     */
    @Structure.FieldOrder({"target", "tDisk"})
    public static class GetStatsCountersArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        public byte tDisk;
        public GetStatsCountersArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public GetStatsCountersArgs()
        {
        }
    }

    /**
     * Output: status then 128 longs, padded the same way as GetStatsMegaBytesResult.
     */
    @Structure.FieldOrder({"operationResult", "statsCounters"})
    public static class GetStatsCountersResult extends Structure implements IEnmResult {
        public int operationResult;
        public long[] statsCounters = new long[16 * 8];
    }

    /**
     * Input for belbeToDoReadLog: the reference, then log, page, numPages and tDisk as single
     * bytes at offsets 64, 65, 66 and 67, 68 bytes in all.
     */
    @Structure.FieldOrder({"target", "log", "page", "numPages", "tDisk"})
    public static class DoReadLogArgs extends Structure implements IEnmArgs {
        public byte[]target = new byte[Dev_Ref_Length];
        public byte log;
        public byte page;
        public byte numPages;
        public byte tDisk;
        public DoReadLogArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }

        public DoReadLogArgs()
        {
        }
    }

    /**
     * Output of belbeToDoReadLog: status, a 16384-byte buffer and readLogDataCount at offset
     * 16388.
     */
    @Structure.FieldOrder({"operationResult", "logBuffer", "readLogDataCount"})
    public static class DoReadLogResult extends Structure implements IEnmResult {
        public int operationResult;
        public byte[] logBuffer = new byte[Read_Log_Buf_Size];
        public int readLogDataCount;
    }

    /**
     * Output of belbeToGetLBAMapping: status and four int counts, 20 bytes with no padding.
     */
    @Structure.FieldOrder({"operationResult", "pagesFast", "pagesSlow", "pagesLocked", "pagesUnlocked"})
    public static class GetLBAMappingResult extends Structure implements IEnmResult {
        public int operationResult;
        public int pagesFast;
        public int pagesSlow;
        public int pagesLocked;
        public int pagesUnlocked;
    }

    /**
     * Input for belbeToGetLBAMapping: tDisk sits at offset 64, then JNA pads so that startLBA
     * lands on the platform's long alignment. For example, when longs align to 8 it lands at 72,
     * with endLBA 8 bytes later.
     */
    @Structure.FieldOrder({"target", "tDisk", "startLBA", "endLBA"})
    public static class GetLBAMappingArgs extends Structure implements IEnmArgs {
        public byte[] target = new byte[Dev_Ref_Length];
        public byte tDisk;
        public long startLBA;
        public long endLBA;
        public GetLBAMappingArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target, 0, this.target, 0, target.length);
            else
                this.target = target;
        }
        public GetLBAMappingArgs()
        {
        }
    }

    /**
     * Output of belbeToGetDriveInfo. The reference takes offsets 4 to 67 and seven ints run from
     * 68 to 95, so capacity starts at 96, which is already aligned for a long and needs no
     * padding.
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "target", "lunNum", "driveNum", "isCaptured", "bootDrive", "driveProtocol", "driveType", "tDiskNum", "capacity", "storeFilterInstance", "storeFilterDeviceId", "vendorName", "modelName", "rev", "serialNumber", "deviceName", "deviceClass", "wwn", "promoteRate", "pageSize", "initMode", "policy", "promoteGlobal", "multiDisk", "sectorSize"})
    public static class GetDriveInfoResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] target = new byte[Dev_Ref_Length];
        public int lunNum;
        public int driveNum;
        public int isCaptured;
        public int bootDrive;
        public int driveProtocol;
        public int driveType;
        public int tDiskNum;
        public long capacity;
        public int storeFilterInstance;
        public int storeFilterDeviceId;
        // Fixed-width byte areas of 10, 40, 10, 22, 32 and 32 bytes, read back raw without
        // decoding.
        public byte[] vendorName = new byte[10];
        public byte[] modelName = new byte[40];
        public byte[] rev = new byte[10];
        public byte[] serialNumber = new byte[22];
        public byte[] deviceName = new byte[32];
        public byte[] deviceClass = new byte[32];
        // 64 / 8 = 8 bytes, that is 64 bits.
        public byte[] wwn = new byte[64 / 8];
        // The byte arrays end at offset 266, so JNA adds two padding bytes and promoteRate starts
        // at 268. After pageSize, the four single bytes at 276 to 279 leave sectorSize at 280 with
        // no padding.
        public int promoteRate;
        public int pageSize;
        public byte initMode;
        public byte policy;
        public byte promoteGlobal;
        public byte multiDisk;
        public int sectorSize;
    }

    /**
     * Input for belbeToGetDriveInfo: only the 64-byte device reference.
     */
    @Structure.FieldOrder({"target"})
    public static class GetDriveInfoArgs extends Structure implements IEnmArgs
    {
        public byte[] target = new byte[Dev_Ref_Length];
        public GetDriveInfoArgs (byte[] target) {
            if (target.length != this.target.length)
                System.arraycopy(target,0,this.target,0,target.length);
            else
                this.target = target;
        }
        public GetDriveInfoArgs()
        {
        }
    }

    /**
     * Output of belbeToScanInit: status, a 16384-byte devices area, and devicesCount at offset
     * 16388.
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "devices", "devicesCount"})
    public static class ScanInitResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] devices = new byte[16 * 1024];
        public int devicesCount;
    }

    public static class ScanInitArgs extends Structure implements IEnmArgs
    {
    }

    /**
     * Output of belbeToGetVersion: status then 256 raw bytes.
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "version"})
    public static class GetVersionResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] version = new byte[Ver_Length];
    }

    public static class GetVersionArgs extends Structure implements IEnmArgs
    {
    }

    /**
     * Output of belbeToLogMessage: only the 4-byte status.
     */
    @Structure.FieldOrder({"operationResult"})
    public static class LogMessageResult extends Structure implements IEnmResult
    {
        public int operationResult;
    }

    /**
     * Input for belbeToLogMessage: the caller copies message bytes into the fixed 256-byte array,
     * and any unused tail stays zero.
     */
    @Structure.FieldOrder({"message"})
    public static class LogMessageArgs extends Structure implements IEnmArgs
    {
        public byte[]message = new byte[Msg_Length];
    }

    /**
     * Output of belbeToCloseLog: only the 4-byte status.
     */
    @Structure.FieldOrder({"operationResult"})
    public static class CloseLogResult extends Structure implements IEnmResult
    {
        public int operationResult;
    }

    public static class CloseLogArgs extends Structure implements IEnmArgs
    {
    }

    /**
     * Output of belbeToOpenLog: only the 4-byte status.
     */
    @Structure.FieldOrder({"operationResult"})
    public static class OpenLogResult extends Structure implements IEnmResult
    {
        public int operationResult;
    }

    /**
     * Input for belbeToOpenLog: the file name as bytes in a 256-byte array that the caller fills.
     */
    @Structure.FieldOrder({"filename"})
    public static class OpenLogArgs extends Structure implements IEnmArgs
    {
        public byte[]filename = new byte[Path_Length];
    }

    /**
     * Output of belbeToGetDefaultPath: status then a 1024-byte path area (256 * 4).
     */
    @SuppressWarnings("serial")
    @Structure.FieldOrder({"operationResult", "path"})
    public static class GetDefaultPathResult extends Structure implements IEnmResult
    {
        public int operationResult;
        public byte[] path = new byte[Ver_Length * 4];
    }

    public static class GetDefaultPathArgs extends Structure implements IEnmArgs
    {
    }
}

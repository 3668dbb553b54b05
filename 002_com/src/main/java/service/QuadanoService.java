/*
 * Client for a service reached over TCP port 4005. It sends fixed 512-byte requests and reads
 * replies of up to 1030 bytes into one shared static buffer. Connecting opens the socket and runs
 * sync, which parses a status reply into version, license fields, disk counts and a FuzeDrive
 * array merged with the previous one. Command methods write a request, read one or more replies
 * and pass them through updateCounters, whose three change counters raise out-of-sync flags that
 * only sync or a reset clears. I/O failures mark the connection lost and notify registered
 * IServiceClient listeners, and reconnect reopens to the same address. Every public static method
 * is synchronized on the class, so only one request and reply exchange runs at a time.
 */
package service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

public class QuadanoService {

    /**
     * Failure codes the service puts in reply byte 6 when byte 0 is RESPONSE_FAILURE. That byte is
     * copied into ErrorCode.code unchanged, so a caller may see values not listed here. Locally
     * the code only ever sets SUCCESS, UNKNOWN or BAD_CONNECTION.
     */
    public static final byte ERROR_CODE_UNKNOWN = 0x00;
    public static final byte ERROR_CODE_SUCCESS = 0x01;
    public static final byte ERROR_CODE_FAILED_UNSUPPORTED = 0x03;
    public static final byte ERROR_CODE_FAILED_BAD_REQUEST = 0x05;
    public static final byte ERROR_CODE_FAILED_TIMEOUT = 0x07;
    public static final byte ERROR_CODE_FAILED_ON_DEVICE = 0x08;
    public static final byte ERROR_CODE_FAILED_ARBITER_LOCKED = 0x0b;
    public static final byte ERROR_CODE_FAILED_INVALID_TDISK = 0x0c;
    public static final byte ERROR_CODE_FAILED_DRIVER_UNAVAILABLE = 0x0d;
    public static final byte ERROR_CODE_FAILED_BAD_CONNECTION = 0x0e;

    /**
     * Values of reply byte 0. SUCCESS and FAILURE answer ordinary commands, and STATUS is the only
     * type sync accepts for its status reply.
     */
    public static final byte RESPONSE_SUCCESS = 0x00;
    public static final byte RESPONSE_FAILURE = 0x01;
    public static final byte RESPONSE_STATUS = 0x04;

    /**
     * Mutable out-parameter. Each public call that takes one resets code to ERROR_CODE_SUCCESS on
     * entry and overwrites it on failure, so it only reflects the most recent call it was passed
     * to.
     */
    public static class ErrorCode {

        public byte code = ERROR_CODE_SUCCESS;

        public final boolean isArbiterLocked() {
            return code == QuadanoService.ERROR_CODE_FAILED_ARBITER_LOCKED;
        }

        public final boolean isBadConnection() {
            return code == QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
        }
    }

    private static final String TAG = "QuadanoService";
    /**
     * Fixed TCP port used by both connect and reconnect; only the host varies.
     */
    private static final int SERVICE_COMMUNICATION_PORT = 4005;

    /**
     * Shared outgoing buffer. Commands built here write all 512 bytes, and only executeCommand
     * zeroes it first, so other commands send whatever earlier calls left past the header bytes
     * they set.
     */
    private static final byte[] request = new byte[512];
    /**
     * Reply buffer: a header through byte 5, then two 512-byte blocks at offsets 6 and 518, for
     * 1030 bytes. Byte 0 is the reply type, bytes 1 to 3 the change counters, byte 5 the packet
     * count of a multi-packet reply and byte 6 the error code of a failure reply. Every exchange
     * reuses it, so its contents are valid only until the next call.
     */
    private static final byte[] response = new byte[1024 + 6];
    /**
     * Set by updateCounters when the matching counter changes; cleared only by sync and by
     * setStateValuesToDefault.
     */
    private static boolean tDisksOutOfSync;
    private static boolean drivesOutOfSync;
    private static boolean errorsOutOfSync;
    private static boolean activityLoggerEnabled;
    private static boolean globalPromotesEnabled;
    /**
     * True from onConnectionLost until a successful reconnect or a reset. The socket stays
     * non-null meanwhile, so isConnected depends on this flag.
     */
    private static boolean connectionLost;

    /**
     * Last counter values seen in reply bytes 1, 2 and 3. They are compared as bytes, so a counter
     * wrapping from 127 to -128 still registers as a change.
     */
    private static byte tDiskCounter;
    private static byte driveCounter;
    private static byte errorCounter;

    /**
     * Virtual and physical disk counts copied from status reply bytes 31 and 32 during sync.
     */
    private static byte vDiskCount = 0;
    private static byte pDiskCount = 0;
    private static byte errorCode = ERROR_CODE_SUCCESS;
    /**
     * License fields are read from the status reply only when its valid flag is 1. Otherwise they
     * keep earlier values until a reset zeroes them.
     */
    private static boolean licenseValid;
    private static byte licenseApplication;
    private static byte licenseVendor;
    private static byte licenseScope;
    private static byte licenseMaxTDisks;
    private static byte licenseMaxPDisks;
    private static int licenseDuration;
    private static long licenseCapacityFastTier;
    private static long licenseCapacityAllTiers;

    /**
     * Service version from status reply offset 16. A value of -1 means no status reply has been
     * parsed since the last reset.
     */
    private static int version;

    /**
     * Drives from the latest sync, already stripped of null entries. It is null when the service
     * reports none or none could be built.
     */
    private static FuzeDrive[] fuzeDrives;
    /**
     * The live connection. It stays non-null after a connection loss so reconnect can read its
     * address, and only setStateValuesToDefault nulls it.
     */
    private static Socket socket;
    /**
     * Listeners are notified from inside synchronized methods while this list is being iterated,
     * so a client should not register or unregister from inside a callback.
     */
    private static final ArrayList<IServiceClient> clientList;

    /**
     * onConnectionLost follows an I/O failure. onReconnect follows a reconnect whose sync
     * succeeded. onSynchronization follows a sync that found at least one tdisk and was asked to
     * call back.
     */
    public interface IServiceClient {

        void onConnectionLost();

        void onSynchronization();

        void onReconnect();
    }

    /**
     * Receives each packet of a sendRequest reply. The array passed is the shared response buffer,
     * so a handler must copy what it needs before returning.
     */
    public interface IServiceResponseHandler {

        void onResponseReceived(byte[] response);
    }

    static {

        // The list must exist before any registration; the reset then gives the state its
        // disconnected defaults, with version -1 and no socket.
        clientList = new ArrayList<IServiceClient>();
        setStateValuesToDefault();
    }

    /**
     * Connects to the service on the same machine through the loopback address.
     */
    public static synchronized boolean connect(final ErrorCode errorCode) {
        return QuadanoService.connect("127.0.0.1", errorCode);
    }

    /**
     * Resolves the host name first; a resolution failure is reported as a bad connection without
     * opening a socket.
     */
    public static synchronized boolean connect(final String hostAddress, final ErrorCode errorCode) {
        errorCode.code = ERROR_CODE_SUCCESS;
        try {
            return QuadanoService.connect(InetAddress.getByName(hostAddress), errorCode);
        } catch (UnknownHostException e) {
            errorCode.code = ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens a new connection to the address of the socket kept after a loss, then runs a status
     * sync with updates enabled but without onSynchronization callbacks. Only a successful sync
     * clears connectionLost and fires onReconnect; a failed sync leaves the new socket in place
     * and connectionLost unchanged.
     */
    public static synchronized boolean reconnect(final ErrorCode errorCode) {
        Log.debug(TAG, "Attempting to reconnect...");
        errorCode.code = ERROR_CODE_SUCCESS;
        // socket is null only before the first connect or after disconnect, so reconnect cannot
        // make a first connection.
        if (QuadanoService.socket == null) {
            Log.error(TAG, "Cannot reconnect the socket is null...");
            errorCode.code = ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        final InetAddress inetAddress = QuadanoService.socket.getInetAddress();
        try {
            // Replaces the socket reference; the earlier socket object is not closed here.
            socket = new Socket(inetAddress, SERVICE_COMMUNICATION_PORT);
            // Reads on this socket block for at most 30 seconds. A SocketTimeoutException is an
            // IOException, so callers treat a timeout like any other connection failure.
            socket.setSoTimeout(30000);
            final boolean success = QuadanoService.sync(true, false, errorCode);
            if (success) {
                QuadanoService.onReconnect();
            } else {
                Log.error(TAG, "Synchronize failed with error code: " + errorCode.code);
            }
            return success;
        } catch (IOException e) {
            errorCode.code = ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Error attempting to reconnect: " + e.getMessage());
            return false;
        }
    }

    /**
     * Closes the socket, then resets connection, license, counter and drive state, including the
     * socket reference. A later reconnect therefore fails and a fresh connect is needed.
     * Registered clients are kept and are not notified.
     */
    public static synchronized void disconnect() {
        try {
            if (QuadanoService.socket != null && QuadanoService.socket.isConnected()) {
                QuadanoService.socket.close();
            }
        } catch (IOException e) {
            Log.error(TAG, "Exception: " + e.getMessage());
        }
        setStateValuesToDefault();
    }

    /**
     * True from the moment connect sets the socket until a loss or a disconnect. A connect whose
     * sync failed still counts as connected, because the socket is set.
     */
    public static synchronized boolean isConnected() {
        return QuadanoService.socket != null && !connectionLost;
    }

    public static synchronized boolean isConnectionLost() {
        return QuadanoService.connectionLost;
    }

    /**
     * Reflects the last parsed status reply; false until a sync succeeds with a valid license
     * flag.
     */
    public static synchronized boolean isLicenseValid() {
        return QuadanoService.licenseValid;
    }

    public static synchronized int getVersion() {
        return QuadanoService.version;
    }

    /**
     * License values are returned as raw values from the status reply; their meaning comes from
     * the service.
     */
    public static synchronized byte getLicenseMaxTDisks() {
        return QuadanoService.licenseMaxTDisks;
    }

    public static synchronized byte getLicenseMaxPDisks() {
        return QuadanoService.licenseMaxPDisks;
    }

    public static synchronized byte getLicenseApplication() {
        return QuadanoService.licenseApplication;
    }

    public static synchronized byte getLicenseScope() {
        return QuadanoService.licenseScope;
    }

    public static synchronized byte getLicenseVendor() {
        return QuadanoService.licenseVendor;
    }

    public static synchronized int getLicenseDuration() {
        return QuadanoService.licenseDuration;
    }

    public static synchronized long getLicenseCapacityFastTier() {
        return QuadanoService.licenseCapacityFastTier;
    }

    public static synchronized long getLicenseCapacityAllTiers() {
        return QuadanoService.licenseCapacityAllTiers;
    }

    /**
     * The activity logger flag comes from status reply byte 6.
     */
    public static synchronized boolean isActivityLoggerEnabled() {
        return QuadanoService.activityLoggerEnabled;
    }

    /**
     * In this class only setStateValuesToDefault assigns this flag.
     */
    public static synchronized boolean areGlobalPromotesEnabled() {
        return QuadanoService.globalPromotesEnabled;
    }

    /**
     * Counts drives in the current array. After null removal this can be fewer than the tdisk
     * count the service reported.
     */
    public static synchronized int getTDiskCount() {
        return QuadanoService.fuzeDrives != null ? QuadanoService.fuzeDrives.length : 0;
    }

    /**
     * Widened from the stored byte, so a reply value above 127 reads as negative.
     */
    public static synchronized int getVDiskCount() {
        return QuadanoService.vDiskCount;
    }

    public static synchronized int getPDiskCount() {
        return QuadanoService.pDiskCount;
    }

    /**
     * True when any counter changed since the last sync; a successful synchronize clears all
     * three.
     */
    public static synchronized boolean isAnythingOutOfSync() {
        return QuadanoService.drivesOutOfSync || QuadanoService.errorsOutOfSync || QuadanoService.tDisksOutOfSync;
    }

    public static synchronized boolean areDrivesOutOfSync() {
        return QuadanoService.drivesOutOfSync;
    }

    public static synchronized boolean areTDisksOutOfSync() {
        return QuadanoService.tDisksOutOfSync;
    }

    public static synchronized boolean areErrorsOutOfSync() {
        return QuadanoService.errorsOutOfSync;
    }

    /**
     * Resync without update mode; notifies clients with onSynchronization if any tdisk is
     * reported.
     */
    public static synchronized boolean synchronize(final ErrorCode errorCode) {
        return QuadanoService.sync(false, true, errorCode);
    }

    /**
     * Same as above, with the callback choice left to the caller.
     */
    public static synchronized boolean synchronize(final boolean callback, final ErrorCode errorCode) {
        return QuadanoService.sync(false, callback, errorCode);
    }

    /**
     * The third argument is passed on as sync's callback flag. enableUpdates sets request bytes 1
     * and 2, and it also stops a sync failure from firing onConnectionLost.
     */
    public static synchronized boolean synchronize(final boolean enableUpdates, final boolean fullSync, final ErrorCode errorCode) {
        return QuadanoService.sync(enableUpdates, fullSync, errorCode);
    }

    /**
     * Returns the live array, not a copy. A later sync assigns a new array to the field, though
     * unchanged FuzeDrive objects may be carried into it.
     */
    public static synchronized FuzeDrive[] getFuzeDrives() {
        return QuadanoService.fuzeDrives;
    }

    /**
     * Sends the two-byte lock command and reads one reply. Only a RESPONSE_SUCCESS type counts as
     * locked; a failure reply supplies its own code, and any other type is reported as unknown.
     */
    public static synchronized boolean lockArbiter(final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        try {
            request[0] = 0x10;
            request[1] = 0x01;
            QuadanoService.socket.getOutputStream().write(request);
            QuadanoService.socket.getOutputStream().flush();
            // The reply goes through updateCounters before its type is checked, so counter changes
            // are recorded even when the command fails.
            readReply(response);
            QuadanoService.updateCounters();
            if (response[0] == QuadanoService.RESPONSE_SUCCESS) {
                return true;
            }
            if (response[0] == QuadanoService.RESPONSE_FAILURE) {
                errorCode.code = response[6];
            } else {
                Log.error(TAG, "Unexpected response: " + response[0]);
                errorCode.code = QuadanoService.ERROR_CODE_UNKNOWN;
            }
            return false;
        } catch (IOException e) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Exception: " + e.getMessage());
            QuadanoService.onConnectionLost();
            return false;
        }
    }

    /**
     * Mirror of lockArbiter with 0x00 in the second byte; the reply handling is the same.
     */
    public static synchronized boolean unlockArbiter(final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        try {
            request[0] = 0x10;
            request[1] = 0x00;
            QuadanoService.socket.getOutputStream().write(request);
            QuadanoService.socket.getOutputStream().flush();
            readReply(response);
            QuadanoService.updateCounters();
            if (response[0] == QuadanoService.RESPONSE_SUCCESS) {
                return true;
            }
            if (response[0] == QuadanoService.RESPONSE_FAILURE) {
                errorCode.code = response[6];
            } else {
                Log.error(TAG, "Unexpected response: " + response[0]);
                errorCode.code = QuadanoService.ERROR_CODE_UNKNOWN;
            }
            return false;
        } catch (IOException e) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Exception: " + e.getMessage());
            QuadanoService.onConnectionLost();
            return false;
        }
    }

    /**
     * Sends the caller's array as is, at its own length, and streams the reply to the handler
     * packet by packet. Unlike lockArbiter, any reply type other than RESPONSE_FAILURE counts as
     * success.
     */
    public static synchronized boolean sendRequest(final byte[] request, final IServiceResponseHandler handler, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        try {
            QuadanoService.socket.getOutputStream().write(request);
            QuadanoService.socket.getOutputStream().flush();
            // After clearing, bytes past a short first read are zeros rather than leftovers of an
            // earlier exchange.
            Arrays.fill(response, (byte) 0);
            int packetsRead = 0;
            // Reads until a failure packet arrives or until it has read as many packets as byte 5
            // of the latest packet announces. With byte 5 equal to 3 the loop reads three packets;
            // a value of 0 or 1 stops after one.
            do {
                packetsRead++;
                readReply(response);
                handler.onResponseReceived(response);
            } while (response[0] != QuadanoService.RESPONSE_FAILURE && packetsRead < response[5]);
            // Counters are compared once, against the final packet only.
            QuadanoService.updateCounters();
            if (response[0] == QuadanoService.RESPONSE_FAILURE) {
                errorCode.code = response[6];
            }
            return response[0] != QuadanoService.RESPONSE_FAILURE;
        } catch (IOException e) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Exception: " + e.getMessage());
            QuadanoService.onConnectionLost();
            return false;
        }
    }

    /**
     * Fills counters with 128 values taken in eight-byte steps across both blocks, from offset 6
     * to the end of the 1030-byte buffer, so the array must hold at least 128 entries.
     */
    public static synchronized boolean getStatsCounters(final int tDisk, final long[] counters, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        // Uses command 166 at block 0 for two blocks; getStatsMegaBytes asks the same command for
        // block 2. The socket check above keeps readLogIntoBuffer from reaching a null socket.
        final boolean result = QuadanoService.readLogIntoBuffer(166, tDisk, 0x00, 2, errorCode);
        if (result) {
            for (int i = 0; i < 16 * 8; ++i) {
                counters[i] = Utility.extractLong(response, 6 + i * 8);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills results with 128 values: 64 four-byte values from the first block, then 64 from the
     * second block, stored from results[64] onward.
     */
    public static synchronized boolean getStatsPromotes(final int tDisk, final int[] results, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        final boolean result = QuadanoService.readLogIntoBuffer(165, tDisk, 0x00, 2, errorCode);
        if (result) {
            for (int i = 0; i < 16 * 4; ++i) {
                results[i] = Utility.extractInteger(response, 6 + i * 4);
            }
            for (int i = 0; i < 16 * 4; ++i) {
                // The second block starts at offset 518, that is six header bytes plus 512.
                results[i + 16 * 4] = Utility.extractInteger(response, 518 + i * 4);
            }
            return true;
        }
        return false;
    }

    /**
     * Same layout as getStatsCounters; only the starting block differs.
     */
    public static synchronized boolean getStatsMegaBytes(final int tDisk, final long[] results, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        final boolean result = QuadanoService.readLogIntoBuffer(166, tDisk, 0x02, 2, errorCode);
        if (result) {
            for (int i = 0; i < 16 * 8; ++i) {
                results[i] = Utility.extractLong(response, 6 + i * 8);
            }
            return true;
        }
        return false;
    }

    /**
     * Requests a single block from command 180, so only the first 512-byte block is decoded, into
     * 64 values.
     */
    public static synchronized boolean getStatsPromotesPending(final int tDisk, final int[] results, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        final boolean result = QuadanoService.readLogIntoBuffer(180, tDisk, 0x01, 1, errorCode);
        if (result) {
            for (int i = 0; i < 16 * 4; ++i) {
                results[i] = Utility.extractInteger(response, 6 + i * 4);
            }
            return true;
        }
        return false;
    }

    /**
     * Reads one reply of command 166 and copies size blocks of 512 bytes into results, with sizes
     * above 2 clamped to the 1024 bytes one reply holds. For example, size 1 copies 512 bytes and
     * size 5 copies 1024. numBlocks is only sent to the service and does not change how much is
     * copied.
     */
    public static synchronized boolean readLog(final int tDisk, final int blockNumber, final int numBlocks, final int size, final byte[] results, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        final boolean result = QuadanoService.readLogIntoBuffer(166, tDisk, blockNumber, numBlocks, errorCode);
        if (result) {
            if (size <= 2) {
                System.arraycopy(response, 6, results, 0, size * 512);
                return true;
            }
            // results must hold at least as many bytes as are copied.
            System.arraycopy(response, 6, results, 0, 1024);
            return true;
        }
        return false;
    }

    /**
     * The command text is copied one char per byte, keeping only the low 8 bits. It must be at
     * most 510 characters to fit after the two header bytes. The request is zeroed first, so a
     * shorter command ends at a zero byte and no earlier command's tail is sent.
     */
    public static synchronized boolean executeCommand(final String command, final int numBlocks, final byte[] data, final ErrorCode errorCode) {
        // Sends command type 2 with the block count in byte 1 and the command text after it, then
        // collects up to numBlocks blocks of 512 bytes into data, two per reply packet. With data
        // null, replies are still read and their counters checked, but nothing is copied.
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            return false;
        }
        try {
            Arrays.fill(request, (byte) 0);
            request[0] = 0x02;
            request[1] = (byte) numBlocks;
            for (int len = command.length(), i = 0; i < len; ++i) {
                request[i + 2] = (byte) command.charAt(i);
            }
            QuadanoService.socket.getOutputStream().write(request);
            QuadanoService.socket.getOutputStream().flush();
            // max bounds how much is copied, so data must hold at least numBlocks times 512 bytes.
            final int max = numBlocks * 512;
            int sizeRead = 0;
            int packetsRead = 0;
            // continue jumps to the loop condition. With numBlocks 3 (max 1536), packet one fills
            // data[0..1023]. Packet two fills data[1024..1535], and its second block is skipped
            // because sizeRead has reached max. Any further packets copy nothing.
            do {
                ++packetsRead;
                readReply(response);
                // Counters are compared on every packet here, not only on the last.
                QuadanoService.updateCounters();
                if (data == null) {
                    continue;
                }
                if (sizeRead < max) {
                    System.arraycopy(response, 6, data, sizeRead, 512);
                }
                sizeRead += 512;
                if (sizeRead >= max) {
                    continue;
                }
                System.arraycopy(response, 518, data, sizeRead, 512);
                sizeRead += 512;
            } while (response[0] == QuadanoService.RESPONSE_SUCCESS && packetsRead < response[5]);
            // The final packet decides the result: a failure reply gives its code, and any other
            // non-success type is reported as unknown.
            if (response[0] != QuadanoService.RESPONSE_SUCCESS) {
                if (response[0] == QuadanoService.RESPONSE_FAILURE) {
                    errorCode.code = response[6];
                } else {
                    errorCode.code = QuadanoService.ERROR_CODE_UNKNOWN;
                }
                return false;
            }
            return true;
        } catch (IOException e) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error(TAG, "Exception: " + e.getMessage());
            QuadanoService.onConnectionLost();
            return false;
        }
    }

    /**
     * Null is ignored. The same client added twice is stored twice and notified twice.
     */
    public static synchronized void registerServiceClient(final IServiceClient serviceClient) {
        if (serviceClient != null) {
            QuadanoService.clientList.add(serviceClient);
        }
    }

    /**
     * Removes only the first equal entry.
     */
    public static synchronized void unregisterServiceClient(final IServiceClient serviceClient) {
        if (serviceClient != null) {
            QuadanoService.clientList.remove(serviceClient);
        }
    }

    public static synchronized void unregisterAllServiceClients() {
        QuadanoService.clientList.clear();
    }

    /**
     * Opens the socket and runs a status sync with updates enabled and no onSynchronization
     * callback. If the socket opens but the sync fails, the socket stays set. The failure then
     * shows only in the return value and errorCode, because sync with updates enabled does not
     * call onConnectionLost.
     */
    private static boolean connect(final InetAddress inetAddress, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        try {
            Log.log("QuadanoService: connecting...");
            QuadanoService.socket = new Socket(inetAddress, QuadanoService.SERVICE_COMMUNICATION_PORT);
            QuadanoService.socket.setSoTimeout(30000);
            return QuadanoService.sync(true, false, errorCode);
        } catch (IOException e) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.log("QuadanoService: error connecting! message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Restores disconnected defaults: counters and license fields to zero, version to -1, socket
     * and drives to null, and every boolean flag to false. It does not close the socket, so
     * disconnect closes it first.
     */
    private static void setStateValuesToDefault() {
        Log.log("QuadanoService: reset state");
        errorCounter = (tDiskCounter = (driveCounter = 0));
        licenseValid = false;
        // The chained assignment widens the zero byte to int for licenseDuration.
        licenseDuration = (licenseVendor = (licenseScope = (licenseApplication = (licenseMaxPDisks = (licenseMaxTDisks = 0)))));
        licenseCapacityAllTiers = (licenseCapacityFastTier = 0L);
        QuadanoService.version = -1;
        QuadanoService.socket = null;
        QuadanoService.fuzeDrives = null;
        errorsOutOfSync = (tDisksOutOfSync = (drivesOutOfSync = (connectionLost = (activityLoggerEnabled = (globalPromotesEnabled = false)))));
    }

    /**
     * Sends type 4, expects a RESPONSE_STATUS reply, and stores the version, license fields and
     * disk counts. It then rebuilds the drive array from the tdisk records in the first block and
     * clears all three out-of-sync flags. onSynchronization fires only when callback is set and at
     * least one tdisk is reported.
     */
    private static synchronized boolean sync(final boolean enableUpdates, final boolean callback, final ErrorCode errorCode) {
        Log.debug("Sync: begin");
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;
        if (QuadanoService.socket == null) {
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            Log.error("Sync: no socket");
            return false;
        }
        try {
            QuadanoService.request[0] = 4;
            QuadanoService.request[1] = (byte) (enableUpdates ? 1 : 0);
            QuadanoService.request[2] = (byte) (enableUpdates ? 1 : 0);
            // Discards bytes already waiting on the stream, so the next read returns the reply to
            // this request rather than earlier data.
            final int available = QuadanoService.socket.getInputStream().available();
            if (available > 0) {
                Log.debug("Sync: skipping " + available + " bytes");
                QuadanoService.socket.getInputStream().skip(available);
            }
            Log.debug("Sync: sending packet");
            QuadanoService.socket.getOutputStream().write(QuadanoService.request);
            QuadanoService.socket.getOutputStream().flush();
            Log.debug("Sync: receiving packet");
            // One read is taken as the whole status reply; -1 means the peer closed the stream.
            final int read = QuadanoService.socket.getInputStream().read(QuadanoService.response);
            if (read == -1) {
                errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
                Log.error("Sync: Bad connection");
                return false;
            }

            // A failure reply returns before any cached state is touched, so the drive array and
            // license fields stay as they were.
            if (QuadanoService.response[0] == QuadanoService.RESPONSE_FAILURE) {
                errorCode.code = QuadanoService.response[6];
                Log.error("Sync: Failure response: " + errorCode.code);
                return false;
            }
            // Any type other than STATUS is rejected, and the code is taken from byte 6 of that
            // reply.
            if (QuadanoService.response[0] != QuadanoService.RESPONSE_STATUS) {
                Log.error("Sync: Received unknown response during sync: " + QuadanoService.response[0]);
                errorCode.code = QuadanoService.response[6];
                return false;
            }

            QuadanoService.version = Utility.extractInteger(QuadanoService.response, 16);
            Log.log("Service version: " + QuadanoService.version);

            // In a status reply, byte 6 is the activity logger flag and byte 7 the license flag;
            // only a value of 1 counts as true.
            activityLoggerEnabled = QuadanoService.response[6] == 1;
            QuadanoService.licenseValid = (QuadanoService.response[7] == 1);
            Log.log("License Valid: " + QuadanoService.licenseValid);
            // License fields lie in the second block, from offset 816 on. With an invalid license
            // the old values are kept.
            if (QuadanoService.licenseValid) {
                QuadanoService.licenseApplication = QuadanoService.response[816];
                QuadanoService.licenseVendor = QuadanoService.response[817];
                QuadanoService.licenseScope = QuadanoService.response[818];
                QuadanoService.licenseMaxTDisks = QuadanoService.response[819];
                QuadanoService.licenseMaxPDisks = QuadanoService.response[820];
                QuadanoService.licenseDuration = Utility.extractInteger(QuadanoService.response, 828);
                QuadanoService.licenseCapacityAllTiers = Utility.extractLong(QuadanoService.response, 840);
                QuadanoService.licenseCapacityFastTier = Utility.extractLong(QuadanoService.response, 832);
            }
            // Runs before the flags are cleared, so counter values carried by this reply are
            // recorded without leaving a flag set.
            QuadanoService.updateCounters();
            QuadanoService.errorsOutOfSync = (QuadanoService.tDisksOutOfSync = (QuadanoService.drivesOutOfSync = false));
            // The counts are signed bytes, and a tdisk count of 0 or less skips drive parsing.
            QuadanoService.vDiskCount = QuadanoService.response[31];
            QuadanoService.pDiskCount = QuadanoService.response[32];
            final byte tDiskCount = QuadanoService.response[30];
            Log.log("tDiskCount: " + tDiskCount);
            if (tDiskCount > 0) {
                FuzeDrive[] drives = new FuzeDrive[tDiskCount];
                // tdisk records are 48 bytes each; a leading -1 marks an unused slot
                int index = 6 * 8;
                // Records begin after the first 48 bytes, and the loop stops before offset 518,
                // giving ten slots at 48, 96, up to 480. tDiskIndex is the slot position passed as
                // FuzeDrive's first argument, while tDiskNumber is read from the record itself.
                int tDiskIndex = 0;
                int driveIndex = 0;
                while (index < 518) {
                    if (QuadanoService.response[index] == -1) {
                        index += 48;
                        ++tDiskIndex;
                    } else {
                        Log.log("Found tdisk " + tDiskIndex + " at index: " + index);
                        // Record fields by offset: 1 the number, 5 the size, 13 the sector size,
                        // 15 the mode, 16 the page size, 18 the singleDrive byte, and 19 and 20
                        // the two vDisk bytes.
                        final long size = Utility.extractLong(QuadanoService.response, index + 5);
                        final int tDiskNumber = Utility.extractInteger(QuadanoService.response, index + 1);
                        final short sectorSize = Utility.extractShort(QuadanoService.response, index + 13);
                        final byte mode = QuadanoService.response[index + 15];
                        final short pageSize = Utility.extractShort(QuadanoService.response, index + 16);
                        final byte singleDrive = QuadanoService.response[index + 18];
                        final byte vDisk0 = QuadanoService.response[index + 19];
                        final byte vDisk1 = QuadanoService.response[index + 20];
                        Log.log("Size: " + size + " bytes");
                        Log.log("Sector Size: " + sectorSize + " bytes  Page Size: " + pageSize + " bytes");
                        Log.log("Mode: " + mode + " Drive#: " + singleDrive + " VDisk0: " + vDisk0 + " VDisk1: " + vDisk1);

                        drives[driveIndex++] = new FuzeDrive((byte) tDiskIndex, tDiskNumber, size, vDisk0, vDisk1, mode, sectorSize, pageSize);
                        // Parsing stops once tDiskCount records are built, so later used slots are
                        // ignored. With fewer used slots than the count, the loop ends at offset
                        // 518 and the rest of the array stays null.
                        if (driveIndex == tDiskCount) {
                            break;
                        }
                        index += 48;
                        ++tDiskIndex;
                    }
                }
                // Null entries are removed. For example, a count of 3 with two used slots gives
                // [a, b, null]; one null is counted and the array becomes [a, b]. If every entry
                // is null, the result is null.
                int sentinelCount = 0;
                for (final FuzeDrive drive : drives) {
                    if (drive == null) {
                        ++sentinelCount;
                    }
                }
                if (sentinelCount > 0) {
                    Log.log("Found " + sentinelCount + " null drives");
                    if (drives.length - sentinelCount <= 0) {
                        Log.log("All drives are bad... D=");
                        drives = null;
                    } else {
                        int realCount = 0;
                        final FuzeDrive[] realDrives = new FuzeDrive[drives.length - sentinelCount];
                        for (final FuzeDrive drive2 : drives) {
                            if (drive2 != null) {
                                realDrives[realCount++] = drive2;
                            }
                        }
                        drives = realDrives;
                    }
                }
                // On first load the new array is taken as is. Otherwise each new drive is matched
                // to an old one by tDiskNumber; if FuzeDrive.equals reports them equal, the old
                // object takes the new one's place, so unchanged drives keep their identity. Old
                // drives without a match are dropped.
                if (QuadanoService.fuzeDrives == null) {
                    QuadanoService.fuzeDrives = drives;
                } else if (drives != null) {
                    Log.log("Sync: Comparing current FuzeDrives to new FuzeDrives!");
                    for (int i = 0; i < drives.length; ++i) {
                        final FuzeDrive newDrive = drives[i];
                        FuzeDrive oldDrive = null;
                        for (int j = 0; j < QuadanoService.fuzeDrives.length; ++j) {
                            if (QuadanoService.fuzeDrives[j].tDiskNumber == newDrive.tDiskNumber) {
                                oldDrive = QuadanoService.fuzeDrives[j];
                                break;
                            }
                        }
                        if (oldDrive != null) {
                            Log.log("Sync: FuzeDrive match found for tdisk #" + oldDrive.tDiskNumber);
                            Log.debug("??? <" + oldDrive.vDisk0 + ", " + oldDrive.vDisk1 + "> == <" + newDrive.vDisk0 + ", " + newDrive.vDisk1 + ">");
                            if (oldDrive.equals(newDrive)) {
                                Log.log("Sync: Match found. Replacing.");
                                drives[i] = oldDrive;
                            } else {
                                Log.log("Sync: Drive has been modified.");
                            }
                        }
                    }
                    QuadanoService.fuzeDrives = drives;
                } else {
                    // With no usable records, the cached array is cleared.
                    QuadanoService.fuzeDrives = null;
                }
                // Callbacks run only on this path; a sync reporting no tdisks returns without
                // notifying clients.
                if (callback) {
                    for (final IServiceClient client : QuadanoService.clientList) {
                        client.onSynchronization();
                    }
                }
                return true;
            }
            Log.log("Sync: No fuzedrives");
            QuadanoService.fuzeDrives = null;
            return true;
        } catch (Exception e) {
            // Any exception, not only I/O, is reported as a bad connection. onConnectionLost runs
            // only when updates were not requested, so failures during connect and reconnect
            // neither close the socket nor notify clients.
            Log.error("Sync: (error) " + e.getMessage());
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            if (!enableUpdates) {
                onConnectionLost();
            }
            return false;
        }

    }

    public static synchronized boolean pollService(final ErrorCode errorCode) {
        // Asks for two blocks of command 0xa1 for tdisk 0xff and reports only whether the reply
        // was a success. The reply also runs through updateCounters, so polling refreshes the
        // out-of-sync flags.
        return readLogIntoBuffer(0xa1, 0xff, 0, 2, errorCode);
    }

    /**
     * Builds the five-byte log request in the shared buffer: type 1, then command, tdisk, first
     * block and block count, each narrowed to its low 8 bits. It reads one reply into response,
     * leaving the data there for callers to decode from offset 6.
     */
    private static boolean readLogIntoBuffer(final int command, final int tdisk, final int blockPageToRead, final int numBlockPages, final ErrorCode errorCode) {
        errorCode.code = QuadanoService.ERROR_CODE_SUCCESS;

        QuadanoService.request[0] = 1;
        QuadanoService.request[1] = (byte) command;
        QuadanoService.request[2] = (byte) tdisk;
        QuadanoService.request[3] = (byte) blockPageToRead;
        QuadanoService.request[4] = (byte) numBlockPages;
        try {
            QuadanoService.socket.getOutputStream().write(QuadanoService.request);
            QuadanoService.socket.getOutputStream().flush();
            readReply(QuadanoService.response);
            updateCounters();
            if (QuadanoService.response[0] == QuadanoService.RESPONSE_SUCCESS) {
                return true;
            }
            if (QuadanoService.response[0] == QuadanoService.RESPONSE_FAILURE) {
                errorCode.code = QuadanoService.response[6];
            } else {
                errorCode.code = QuadanoService.ERROR_CODE_UNKNOWN;
            }
            return false;
        } catch (Exception e) {
            // Any exception, not only I/O, counts as a lost connection and triggers
            // onConnectionLost.
            errorCode.code = QuadanoService.ERROR_CODE_FAILED_BAD_CONNECTION;
            onConnectionLost();
            return false;
        }
    }

    /** Reads a reply; the end of the stream is a lost connection, not the previous reply. */
    private static int readReply(final byte[] reply) throws IOException {
        // Makes one read call and returns its count; the callers here do not use the count.
        final int read = QuadanoService.socket.getInputStream().read(reply);
        if (read == -1) {
            throw new IOException("End of stream");
        }
        return read;
    }

    /**
     * Compares reply bytes 1, 2 and 3 with the last seen error, tdisk and drive counters. For
     * example, with errorCounter 3, a reply carrying 4 sets errorsOutOfSync and stores 4. A later
     * reply carrying 4 changes nothing, and the flag stays set until sync clears it.
     */
    private static void updateCounters() {
        if (QuadanoService.response[1] != QuadanoService.errorCounter) {
            QuadanoService.errorsOutOfSync = true;
            QuadanoService.errorCounter = QuadanoService.response[1];
            Log.log("QuadanoService: error counter out of sync [" + QuadanoService.errorCounter + "]");
        }
        if (QuadanoService.response[2] != QuadanoService.tDiskCounter) {
            QuadanoService.tDisksOutOfSync = true;
            QuadanoService.tDiskCounter = QuadanoService.response[2];
            Log.log("QuadanoService: tdisk counter out of sync [" + QuadanoService.tDiskCounter + "]");
        }
        if (QuadanoService.response[3] != QuadanoService.driveCounter) {
            QuadanoService.drivesOutOfSync = true;
            QuadanoService.driveCounter = QuadanoService.response[3];
            Log.log("QuadanoService: drive counter out of sync [" + QuadanoService.driveCounter + "]");
        }
    }

    private static void onConnectionLost() {
        // Sets connectionLost before notifying clients, so a client checking isConnected from its
        // callback already sees false. The socket is closed but the reference is kept, so
        // reconnect can reuse its address.
        Log.warn("Connection lost.");
        connectionLost = true;
        for (final IServiceClient client : QuadanoService.clientList) {
            Log.debug("Notifying client: " + client + " connection was lost");
            client.onConnectionLost();
            Log.debug("Client notified");
        }

        if (QuadanoService.socket != null) {
            if (!QuadanoService.socket.isClosed()) {
                Log.log("Attempting to close socket...");
                try {
                    QuadanoService.socket.close();
                } catch (IOException e) {
                    Log.warn("Error closing socket");
                }
            } else {
                Log.log("Socket is already closed...");
            }
        } else {
            Log.warn("Socket is null?");
        }
    }

    private static void onReconnect() {
        // Called only after a reconnect whose sync succeeded; clears the lost flag before
        // notifying clients.
        Log.log("Connection has been reestablished.");
        connectionLost = false;
        for (final IServiceClient client : QuadanoService.clientList) {
            client.onReconnect();
        }
    }
}

/*
 * Runs the static service client against a local service on port 4005 provided by a class rule.
 * The tests cover connecting and listing the drives, reading region statistics, running commands
 * and reading logs, the arbiter lock shared with a second client, end of stream, keeping the read
 * timeout on reconnect, and failing when nothing is listening. Each test disconnects afterwards,
 * because the client keeps its socket in static state. Two tests stop the rule's service and start
 * it again in a finally block, and one of them runs its own server socket on the same port in the
 * meantime.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;

import standins.StandIns;

/** QuadanoService and FuzeDrive over the EnTier service stand-in and the sample data folder. */
public class QuadanoServiceTest {

    @ClassRule
    public static final StandIns.Service service = StandIns.service();
    /**
     * One error holder is reused by every call in a test, and the calls write their error code
     * into it.
     */
    private final QuadanoService.ErrorCode error = new QuadanoService.ErrorCode();

    @After
    public void disconnect() {
        // The connection lives in static fields, so without this a test could start already
        // connected.
        QuadanoService.disconnect();
    }

    @Test
    public void syncListsTheSampleFuzeDriveWithItsStatistics() throws Exception {
        assertTrue(QuadanoService.connect(error));
        // The sample holds no valid license.
        assertFalse(QuadanoService.isLicenseValid());
        FuzeDrive[] drives = QuadanoService.getFuzeDrives();
        assertEquals(1, drives.length);
        FuzeDrive drive = drives[0];
        // PhysicalDrive5 of the sample: 8302434336 sectors of 512 bytes, 1 MiB pages of 2048 sectors
        assertEquals("T00 FuzeDrive", drive.tDiskName);
        // The size is in bytes: the sector count times 512.
        assertEquals(8302434336L * 512, drive.size);
        assertEquals(512, drive.sectorSize);
        assertEquals(2048, drive.pageSize);

        assertTrue(drive.updateRegionStatistics(error));
        Thread.sleep(1100);
        // A second update more than a second after the first gives the rates a non-zero interval.
        assertTrue(drive.updateRegionStatistics(error));
        FuzeDrive.TieredDiskRegion hottest = drive.regions[0];
        assertTrue(hottest.getReadsPerSecond() > hottest.getWritesPerSecond());
        assertTrue(hottest.getWritesPerSecond() > 0 && hottest.getReadMbps() > 0);
        assertTrue(hottest.getTieredRatio() > 0 && hottest.getTieredRatio() < 1);
    }

    @Test
    public void commandOutputAndLogsArriveFromTheStart() throws Exception {
        assertTrue(QuadanoService.connect(error));
        // --list prints the drive listing: the lines of ecmd.cfg
        String listing = String.join("\n", StandIns.read("ecmd.cfg")) + "\n";
        byte[] data = new byte[512];
        // a longer command first: none of its tail may follow the shorter one
        assertTrue(QuadanoService.executeCommand("--etest 81", 1, null, error));
        assertTrue(QuadanoService.executeCommand("--list", 1, data, error));
        // The listing must start the buffer and be followed by a zero byte, so any tail left from
        // the longer output before would fail the check.
        assertEquals(listing, new String(data, 0, listing.length()));
        assertEquals(0, data[listing.length()]);

        // tier 0's log 166 from block 0, two blocks: region 0's reads first
        byte[] log = new byte[1024];
        assertTrue(QuadanoService.readLog(0, 0, 2, 2, log, error));
        // Each long takes 8 bytes, so entry 63 starts at offset 504, and entry 0 must be larger.
        assertTrue(Utility.extractLong(log, 0) > Utility.extractLong(log, 63 * 8));
        // the sample has no tier 9, whether asked through readLog or a request of one's own
        assertFalse(QuadanoService.readLog(9, 0, 2, 2, log, error));
        assertEquals(QuadanoService.ERROR_CODE_FAILED_ON_DEVICE, error.code);
        // A request built by hand and zero-padded to 512 bytes by copyOf, carrying the same 9, 0
        // and 2 as the readLog call above.
        byte[] request = Arrays.copyOf(new byte[] {1, (byte) 166, 9, 0, 2}, 512);
        // The reply callback does nothing; the result and error code must match those of readLog.
        assertFalse(QuadanoService.sendRequest(request, reply -> { }, error));
        assertEquals(QuadanoService.ERROR_CODE_FAILED_ON_DEVICE, error.code);
    }

    /**
     * Sends a 512-byte request with 0x10 in byte 0 and the lock value in byte 1, then returns byte
     * 0 of the reply as its status.
     */
    private static byte arbiter(Socket socket, int lock) throws IOException {
        byte[] request = new byte[512];
        request[0] = 0x10;
        request[1] = (byte) lock;
        socket.getOutputStream().write(request);
        // readNBytes blocks until all 1030 bytes arrive or the stream ends.
        return socket.getInputStream().readNBytes(1030)[0];
    }

    @Test
    public void arbiterLockHeldElsewhereIsRefused() throws Exception {
        assertTrue(QuadanoService.connect(error));
        // A second, raw client on the same port takes the lock first, so this client's attempt
        // must be refused.
        try (Socket other = new Socket("127.0.0.1", 4005)) {
            assertEquals(QuadanoService.RESPONSE_SUCCESS, arbiter(other, 1));
            assertFalse(QuadanoService.lockArbiter(error));
            assertTrue(error.isArbiterLocked());
            assertEquals(QuadanoService.RESPONSE_SUCCESS, arbiter(other, 0));
        }
        // Once the other client has released the lock, this client can take it and release it.
        assertTrue(QuadanoService.lockArbiter(error));
        assertTrue(QuadanoService.unlockArbiter(error));
    }

    /** A service that, on each connection, answers the sync and one request, then closes. */
    private static void answerOnceThenClose(ServerSocket server) {
        // Runs on its own thread until the test closes the server socket, which makes accept throw
        // and ends the loop.
        try {
            while (true) {
                try (Socket client = server.accept()) {
                    // Two 512-byte requests are answered with 1030-byte replies, first a status
                    // reply and then a success reply; a third request is read but never answered,
                    // and closing the socket makes the client see end of stream.
                    for (byte status : new byte[] {QuadanoService.RESPONSE_STATUS, QuadanoService.RESPONSE_SUCCESS}) {
                        client.getInputStream().readNBytes(512);
                        byte[] reply = new byte[1030];
                        reply[0] = status;
                        client.getOutputStream().write(reply);
                    }
                    client.getInputStream().readNBytes(512);
                }
            }
        } catch (IOException closed) {
            // the test closed the server
        }
    }

    @Test
    public void endOfStreamIsABadConnection() throws Exception {
        // Each supplier makes one client call that sends a request and waits for a reply.
        List<BooleanSupplier> calls = List.of(() -> QuadanoService.lockArbiter(error),
                () -> QuadanoService.unlockArbiter(error), () -> QuadanoService.pollService(error),
                () -> QuadanoService.sendRequest(new byte[512], reply -> { }, error),
                () -> QuadanoService.executeCommand("--list", 1, new byte[512], error));
        // Frees port 4005 for the server socket opened below.
        service.stop();
        try (ServerSocket server = new ServerSocket(4005)) {
            new Thread(() -> answerOnceThenClose(server)).start();
            // For each call, connect takes the first answer, the first call gets the second
            // answer, and the repeat meets the closed socket and must report a bad connection.
            for (BooleanSupplier call : calls) {
                assertTrue(QuadanoService.connect(error));
                assertTrue(call.getAsBoolean());
                assertFalse(call.getAsBoolean());
                assertTrue(error.isBadConnection());
            }
        } finally {
            // Restarts the rule's service for the tests that follow.
            service.start();
        }
    }

    @Test
    public void reconnectKeepsTheReadTimeout() throws Exception {
        assertTrue(QuadanoService.connect(error));
        assertTrue(QuadanoService.reconnect(error));
        Field socket = QuadanoService.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // The socket that reconnect leaves in the static field must still have a 30000 ms read
        // timeout.
        assertEquals(30000, ((Socket) socket.get(null)).getSoTimeout());
    }

    @Test
    public void connectFailsWithNoServiceListening() throws Exception {
        service.stop();
        try {
            // With the service stopped, connect must return false and report a bad connection, and
            // the client must stay disconnected.
            assertFalse(QuadanoService.connect(error));
            assertTrue(error.isBadConnection());
            assertFalse(QuadanoService.isConnected());
        } finally {
            service.start();
        }
    }
}

/*
 * Exercises the EnmService singleton's wrappers against the sample data. The tests cover the
 * device scan and drive details, tier statistics and logs read through the software VSP's
 * reference, looking up a tier number through an injected library, and the error for a drive the
 * sample lacks. All three tests share the one instance. The injection test sets its library field
 * back to null in a finally block.
 */
package com.quadano.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quadano.services.model.DriveInfo;
import com.quadano.services.model.OperationResult;

import belbeto.IEnmLibrary;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import standins.StandIns;

/** EnmService over the native library stand-in and the sample data folder. */
public class EnmServiceTest {

    private static final EnmService enm = EnmService.getInstance();

    @BeforeClass
    public static void sample() throws Exception {
        StandIns.freshData();
    }

    @Test
    public void wrappersAnswerFromTheSample() {
        assertEquals("1.0 (stand-in)", enm.getLibVersion());

        // one name a drive of ecmd.cfg, then the software VSP
        String[] devices = enm.scanInit();
        // The boot drive is expected at index 0, the tiered drive at index 5 and the VSP at index
        // 6, the last entry.
        assertEquals(7, devices.length);
        DriveInfo boot = enm.getDriveInfo(devices[0]);
        // The name, drive type, boot flag, vendor, model and capacity are joined into one string,
        // so a mismatch shows all of them at once.
        assertEquals("systemdrive:PhysicalDrive0 1 1 ACME HD1000-A 1953525168", devices[0] + " " + boot.getDriveType()
                + " " + boot.getBootDrive() + " " + boot.getVendorName() + " " + boot.getModelName() + " " + boot.getCapacity());
        DriveInfo tier = enm.getDriveInfo(devices[5]);
        assertEquals("2 0 1048576", tier.getDriveType() + " " + tier.getTDiskNum() + " " + tier.getPageSize());
        assertEquals(0, enm.getTDiskNumberForDevice(devices[5]));
        String vsp = devices[6];
        assertEquals(5, enm.getDriveInfo(vsp).getDriveType());

        // tier 0's statistics through the VSP's reference, its name after the first 6 bytes
        String reference = vsp.substring(6);
        // The tier number is passed as a byte.
        byte tDisk = 0;
        long[] counters = enm.getStatsCounters(reference, tDisk);
        // Only relative checks are made here, entry 0 above entry 63 and entry 64 above zero, so
        // exact sample values do not matter.
        assertTrue(counters[0] > counters[63] && counters[64] > 0);
        int[] promotes = enm.getStatsPromotes(reference, tDisk);
        assertTrue(promotes[0] > 0 && promotes[64] > promotes[0]);
        // The caller supplies the 128-entry buffer and the call fills it.
        long[] megabytes = new long[128];
        enm.getStatsMegaBytes(reference, tDisk, megabytes);
        assertTrue(megabytes[0] > counters[0]);
        int[] queue = new int[256];
        enm.getStatsPromoteQueue(reference, tDisk, queue);
        assertEquals(0, queue[0]); // the sample tier is long done promoting

        byte[] log = new byte[512];
        // The call returns the number of bytes read, here the whole 512-byte buffer.
        assertEquals(512, enm.doReadLog(reference, tDisk, (byte) 0xa2, (byte) 0, (byte) 1, log));
        // Bytes 32 to 47 of the log hold the tier name, padded, hence the trim.
        assertEquals("T00FuzeDrive", new String(log, 32, 16).trim());
        assertTrue(enm.doKeepAlive(reference) > 0);
        // etest 81 answers the OS type of the sample (1) as its result
        assertEquals(1, enm.highLevelCmd(reference, "--etest 81"));
    }

    @Test
    public void injectedLibraryAnswersTheTDiskNumber() {
        // A dynamic proxy answers every IEnmLibrary method with the one handler below.
        IEnmLibrary injected = (IEnmLibrary) Proxy.newProxyInstance(IEnmLibrary.class.getClassLoader(),
                new Class<?>[] {IEnmLibrary.class}, (proxy, method, args) -> {
                    // equals is answered by identity, so comparing the proxy never reaches the
                    // cast below.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    ((IEnmLibrary.GetDriveInfoResult) args[1]).tDiskNum = 9;
                    // SUCCESS's ordinal is returned as the native status code.
                    return OperationResult.SUCCESS.ordinal();
                });
        try {
            // the native library knows no drive 99; the injected one answers tier 9
            assertEquals(9, EnmService.getInstanceWithLibrary(injected).getTDiskNumberForDevice("systemdrive:PhysicalDrive99"));
        } finally {
            // Removes the injected library from the shared singleton.
            enm.library = null;
        }
    }

    @Test
    public void unknownDeviceIsABadReference() {
        // getDriveInfo must throw; reaching fail means no exception came.
        try {
            enm.getDriveInfo("systemdrive:PhysicalDrive99");
            fail("no such drive in the sample");
        } catch (OperationException e) {
            assertSame(OperationResult.BAD_DEVICE_REFERENCE, e.getOperationResult());
        }
    }
}

/*
 * Checks that tier discovery over the sample data finds one tiered disk with the expected number,
 * name, page size and capacity. It also checks that region rates become non-zero after two
 * statistics updates more than a second apart, and that loading a library that does not exist
 * returns null.
 */
package com.quadano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import belbeto.IEnmLibrary;

import org.junit.BeforeClass;
import org.junit.Test;

import standins.StandIns;

/** TieringEngine over the native library stand-in and the sample data folder. */
public class TieringEngineTest {

    @BeforeClass
    public static void sample() throws Exception {
        // Resets the sample data once, before any test in the class runs.
        StandIns.freshData();
    }

    @Test
    public void initializeFindsTheSampleTierAndItsRegionRates() throws Exception {
        TieredDisk[] disks = TieringEngine.initialize("tiering.log");
        assertEquals(1, disks.length);
        TieredDisk disk = disks[0];
        assertEquals(0, disk.tDiskNumber);
        assertEquals("T00FuzeDrive", disk.tDiskName);
        // 1 MiB pages of 2048 sectors over the sample's fast SD250-D and slow HD4000-E
        assertEquals(2048, disk.sectorSize);
        // Each drive's bytes are cut to whole MiB by integer division and then multiplied by 2048
        // sectors per page; for example, 488397168 * 512 / 1048576 truncates to 238475.
        assertEquals((488397168L * 512 / 1048576 + 7814037168L * 512 / 1048576) * 2048, disk.size);

        assertTrue(disk.updateRegionStatistics());
        // The first update has no earlier sample to compare with, so the rate is still 0.
        assertEquals(0, disk.regions[0].getReadsPerSecond(), 0);
        // Waiting over a second gives the second update a non-zero interval, so the rates it
        // computes can be non-zero.
        Thread.sleep(1100);
        assertTrue(disk.updateRegionStatistics());
        TieredDisk.TieredDiskRegion hottest = disk.regions[0];
        assertTrue(hottest.getReadsPerSecond() > hottest.getWritesPerSecond());
        assertTrue(hottest.getWritesPerSecond() > 0 && hottest.getReadMbps() > 0);
        assertTrue(hottest.getTieredRatio() > 0 && hottest.getTieredRatio() < 1);
    }

    @Test
    public void missingLibraryLoadsAsNull() {
        // Both library names fail to load, and the loader returns null instead of throwing.
        assertNull(SmartLoader.loadLibrary("nosuchlib32", "nosuchlib64", IEnmLibrary.class));
    }
}

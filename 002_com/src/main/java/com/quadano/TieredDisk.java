/*
 * Holds the fixed properties of one tiered disk and 64 per-region statistics objects that are
 * refreshed from TieringEngine. updateRegionStatistics reads counters, page counts and sector
 * counts into static buffers shared by every instance, under a lock on counters. It then builds
 * the regions on the first successful call and updates them in place on later calls. Each region
 * keeps its previous and current values, and its rate getters divide the change by the disk's
 * elapsed seconds between the last two updates. Rates are therefore zero until two successful
 * updates have been made.
 */
package com.quadano;

public class TieredDisk implements Comparable<TieredDisk> {

    /**
     * Mode values that can be kept in vDiskMode.
     */
    public final static byte VDISK_MODE_FAST_FIRST = 0x00;
    public final static byte VDISK_MODE_SLOW_FIRST = 0x01;

    // ~ Static Fields ================================================================================================

    private final static byte TIERING_STATUS_UNCHANGED = 0;
    private final static byte TIERING_STATUS_PROMOTING = 1;
    private final static byte TIERING_STATUS_DEMOTING = 2;

    // Buffers shared by all tiered disks
    private final static long[] counters = new long[128];
    /**
     * Filled with sector counts by TieringEngine, then multiplied in place by sectorSize during
     * each update. Because these buffers are static, only the lock on counters keeps two disks
     * from overwriting each other's data.
     */
    private final static long[] mbps = new long[128];
    private final static int[] promotes = new int[256];

    // ~ Instance Fields ==============================================================================================

    // Tiered disk id
    public final byte tDiskNumber;

    // Tiered disk name
    public final String tDiskName;

    // Total capacity
    public final long size;

    // VDisk
    public final byte vDisk0;

    // VDisk
    public final byte vDisk1;

    // VDisk Mode
    public final byte vDiskMode;

    // Sector size
    public final short sectorSize;

    // Regions statistics
    public final TieredDiskRegion[] regions;

    // ~ Variables used for rates computation =========================================================================

    private long updateTime, lastUpdateTime;
    /**
     * Seconds between the two most recent successful updates. It stays 0 until the second one, and
     * each region's rate getters return 0 while it is 0.
     */
    private double seconds;

    // ~ Constructor ==================================================================================================

    TieredDisk(final byte tDiskNumber, final String tDiskName, final long size,
            final byte vDisk0, final byte vDisk1, final byte vDiskMode,
            final short sectorSize) {
        this.tDiskNumber = tDiskNumber;
        this.tDiskName = tDiskName;
        this.size = size;
        this.vDisk0 = vDisk0;
        this.vDisk1 = vDisk1;
        this.vDiskMode = vDiskMode;
        this.sectorSize = sectorSize;

        // Initialize regions statistics array
        regions = new TieredDiskRegion[64];

        // Initialize updateTime and lastUpdateTime
        updateTime = -1;
        lastUpdateTime = -1;
        seconds = 0;
    }

    // ~ Methods ======================================================================================================

    public final boolean hasRegionStatistics() {
        // The regions are all created together in one loop, so slot 0 being set means all 64 are
        // set.
        return regions[0] != null;
    }

    /**
     * After clearing, the next update builds new regions, so their baselines start over and the
     * first deltas are zero.
     */
    public final void clearRegionStatistics() {
        for (int i = 0; i < 64; i++) {
            regions[i] = null;
        }
    }

    /**
     * Returns false and leaves the regions and timestamps unchanged if any of the three
     * TieringEngine calls fails. The calls stop at the first failure, but a buffer that was
     * already filled may keep the new values.
     */
    public boolean updateRegionStatistics() {
        boolean worked = true;

        // Synchronize access to common data structures
        synchronized (counters) {

            // The timestamp is taken before the fetch, so the elapsed time measures the spacing
            // between fetch starts.
            final long currentTimeMillis = System.currentTimeMillis();
            if (!TieringEngine.getStatsCounters(tDiskNumber, counters)) {
                worked = false;
            } else if (!TieringEngine.getStatsPromotes(tDiskNumber, promotes)) {
                worked = false;
            } else if (!TieringEngine.getStatsMegaBytes(tDiskNumber, mbps)) {
                worked = false;
            } else {
                // Scale sector counts by the sector size
                for (int i = 0; i < mbps.length; i++) {
                    // For example, 10 sectors with a sectorSize of 512 become 5120.
                    mbps[i] = mbps[i] * sectorSize;
                }
            }

            if (worked) {
                // Update internal values used for rates computation
                if (lastUpdateTime != -1) {
                    lastUpdateTime = updateTime;
                    updateTime = currentTimeMillis;
                    seconds = (updateTime - lastUpdateTime) / 1000d;
                } else {
                    lastUpdateTime = currentTimeMillis;
                    updateTime = currentTimeMillis;
                    seconds = 0;
                }

                // Create or update regions statistics
                synchronized (regions) {
                    // Buffer layout for region i: counters[i] holds reads and counters[i+64]
                    // writes; mbps works the same way; promotes[i] holds vDisk0 pages and
                    // promotes[i+64] holds vDisk1 pages.
                    if (regions[0] == null) {
                        // Create regions statistics
                        for (int i = 0; i < 64; i++) {
                            regions[i] = new TieredDiskRegion(counters[i], counters[i + 64],
                                    mbps[i], mbps[i + 64], promotes[i], promotes[i + 64]);
                        }
                    } else {
                        // Update regions statistics
                        for (int i = 0; i < 64; i++) {
                            regions[i].update(counters[i], counters[i + 64],
                                    mbps[i], mbps[i + 64], promotes[i], promotes[i + 64]);
                        }
                    }
                }

            }

        }
        return worked;
    }

    public String toString() {
        return tDiskName;
    }

    // ~ Overriden Methods ============================================================================================

    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public int compareTo(final TieredDisk disk) {
        // Both ids are bytes, so their difference always fits in an int and cannot overflow.
        return tDiskNumber - disk.tDiskNumber;
    }

    // ~ Inner Classes ================================================================================================

    /**
     * Statistics for one region of a tiered disk.
     */
    public class TieredDiskRegion {

        // Counters
        private int vDisk0Pages, vDisk1Pages;
        private long readCounter, writeCounter;
        private long readMbps, writeMbps;
        private long lastReadCounter, lastWriteCounter;
        private long lastReadMbps, lastWriteMbps;

        private byte tieringStatus;

        /**
         * The previous values are set equal to the current ones, so the deltas are zero until the
         * first update.
         */
        private TieredDiskRegion(final long lastReadCounter,
                final long lastWriteCounter, final long lastReadMbps, final long lastWriteMbps,
                final int vDisk0Pages, final int vDisk1Pages) {
            this.vDisk0Pages = vDisk0Pages;
            this.vDisk1Pages = vDisk1Pages;

            this.lastReadCounter = lastReadCounter;
            this.lastWriteCounter = lastWriteCounter;

            readCounter = lastReadCounter;
            writeCounter = lastWriteCounter;

            this.lastReadMbps = lastReadMbps;
            this.lastWriteMbps = lastWriteMbps;

            readMbps = lastReadMbps;
            writeMbps = lastWriteMbps;

            tieringStatus = TIERING_STATUS_UNCHANGED;
        }

        // ~ Query methods ============================================================================================

        public final float getTieredRatio() {
            // Share of the region's pages on vDisk0: 30 and 10 pages give 0.75. When both are 0
            // the double division 0/0 gives NaN.
            final double totalPages = vDisk0Pages + vDisk1Pages;
            return (float) (vDisk0Pages / totalPages);
        }

        public final long getTotalReads() {
            return readCounter;
        }

        public final long getTotalWrites() {
            return writeCounter;
        }

        public final long getTotalMegabytesRead() {
            return readMbps;
        }

        public final long getTotalMegabytesWritten() {
            return writeMbps;
        }

        public final double getReadsPerSecond() {
            // Uses the outer disk's seconds, which every region shares. For example, readCounter
            // 1500, lastReadCounter 1000 and seconds 2.5 give 200 reads per second.
            if (seconds == 0) {
                return 0;
            } else {
                return (readCounter - lastReadCounter) / seconds;
            }

        }

        public final float getWritesPerSecond() {
            if (seconds == 0) {
                return 0;
            } else {
                return (float) ((writeCounter - lastWriteCounter) / seconds);
            }
        }

        public final float getReadMbps() {
            if (seconds == 0) {
                return 0;
            } else {
                return (float) ((readMbps - lastReadMbps) / seconds);
            }
        }

        public final float getWritesMbps() {
            if (seconds == 0) {
                return 0;
            } else {
                return (float) ((writeMbps - lastWriteMbps) / seconds);
            }
        }

        public final boolean isPromoting() {
            return (tieringStatus == TIERING_STATUS_PROMOTING);
        }

        public final boolean isDemoting() {
            return (tieringStatus == TIERING_STATUS_DEMOTING);
        }

        // ~ Update methods ===========================================================================================

        private void update(final long readCounter,
                final long writeCounter, final long readMbps, final long writeMbps, final int vDisk0Pages,
                final int vDisk1Pages) {
            // The current values become the baseline before the new ones are stored, so each rate
            // covers exactly the last interval.
            lastReadCounter = this.readCounter;
            lastWriteCounter = this.writeCounter;

            this.readCounter = readCounter;
            this.writeCounter = writeCounter;

            lastReadMbps = this.readMbps;
            lastWriteMbps = this.writeMbps;

            this.readMbps = readMbps;
            this.writeMbps = writeMbps;

            // The status comes only from how vDisk0's page count changed: more pages means
            // promoting, fewer means demoting, and equal means unchanged; vDisk1 pages are not
            // compared.
            if (this.vDisk0Pages == vDisk0Pages) {
                tieringStatus = TIERING_STATUS_UNCHANGED;
            } else if (this.vDisk0Pages > vDisk0Pages) {
                tieringStatus = TIERING_STATUS_DEMOTING;
            } else {
                tieringStatus = TIERING_STATUS_PROMOTING;
            }

            this.vDisk0Pages = vDisk0Pages;
            this.vDisk1Pages = vDisk1Pages;

        }

        public void debug(){
            System.out.println("\tvDisk0Pages: " + vDisk0Pages);
            System.out.println("\tvDisk1Pages: " + vDisk1Pages);
            System.out.println("\t% Tiered: "+getTieredRatio()*100);
        }

    }

}

package service;

import com.quadano.services.EnmService;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public class FuzeDrive implements Comparable<FuzeDrive> {

    public static final byte VDISK_MODE_FAST_FIRST = 0;
    public static final byte VDISK_MODE_SLOW_FIRST = 1;

    /**
     * The four stat buffers are static, so all drives share them. updateRegionStatistics holds the
     * lock on counters for its whole body so that one drive's results are copied into its regions
     * before another drive overwrites the buffers. Entry x (0 to 63) pairs with entry x + 64 in
     * counters, mbps and promotes; pending holds one value per region.
     */
    private final static long[] counters = new long[128];
    private final static long[] mbps = new long[128];
    private final static int[] promotes = new int[256];
    private final static int[] pending = new int[64];

  private static String defaultPath = EnmService.getInstance().getDefaultPath();

  private static String fuzeDriveName = "FuzeDrive";
	
	public final long size;

	public final int reference; 

	/// <summary>Number of the drive, used as part of its name ("T" + two-digit number + " " + product name)</summary>
    public final byte tDiskNumber;

    public final String tDiskName;

    /// <summary>size of a singular sector</summary>
	public final short sectorSize;

    /// <summary>Size of a page</summary>
	public final short pageSize;

    /// <summary>Statistics of the drive's regions, always 64 entries</summary>
	public final TieredDiskRegion[] regions;

	public final byte vDisk0;

    public final byte vDisk1;

    /// <summary>Requested bias</summary>
	public final byte vDiskMode;

	private long updateTime;
	private long lastUpdateTime;
	private double seconds;

	FuzeDrive(byte tDiskNumber, int reference, long size,
			byte vDisk0, byte vDisk1, byte vDiskMode, short sectorSize, short pageSize) {
        
        // This runs first because tDiskName uses the product name that getOemDat may read from
        // oem.dat. If the file is missing, the name stays "FuzeDrive". Example: tDiskNumber 3
        // gives "T03 FuzeDrive".
        getOemDat();
		this.tDiskNumber = tDiskNumber;
		tDiskName = 'T' + String.format("%02d", tDiskNumber) + ' ' + fuzeDriveName;
		this.size = size;
		this.vDisk0 = vDisk0;
		this.vDisk1 = vDisk1;
		this.vDiskMode = vDiskMode;
		this.sectorSize = sectorSize;
		this.pageSize = pageSize;
		this.reference = reference;

		regions = new TieredDiskRegion[64];
		updateTime = -1;
		lastUpdateTime = -1;
		seconds = 0;
		
		Log.log("FuzeDrive", "Creating " + tDiskName + " with size " + size / 1024 / 1024 + " MB");
	}

    public final boolean hasRegionStatistics() {
		// All 64 entries are filled together on the first successful update, so checking the first
		// is enough.
		return regions[0] != null;
	}

    /**
     * The next successful update builds fresh regions whose previous values equal the current
     * ones, so their rates start again from 0.
     */
    public final void clearRegionStatistics() {
		for(int x = 0; x < 64; x++)
			regions[x] = null;
	}

    public boolean updateRegionStatistics(QuadanoService.ErrorCode errorCode) {
		synchronized(counters) {
			boolean noError = true;
			long now = System.currentTimeMillis();

			// The calls stop at the first failure. The drive's regions and timestamps are then
			// left untouched, though the shared buffers may already hold part of the new data.
			if(!QuadanoService.getStatsCounters(tDiskNumber, counters, errorCode)) {
				noError = false;
			} else if(!QuadanoService.getStatsPromotes(tDiskNumber, promotes, errorCode)) {
				noError = false;
			} else if(!QuadanoService.getStatsMegaBytes(tDiskNumber, mbps, errorCode)) {
				noError = false;
			} else if(!QuadanoService.getStatsPromotesPending(tDiskNumber, pending, errorCode)) {
				noError = false;
			} else {
				// The buffer is scaled only when all four reads succeed. Example: a raw 4 with
				// sectorSize 512 becomes 2048.
				for(int n=0;n<mbps.length;++n) mbps[n] *= sectorSize;
			}
			
			if(noError) {
				// The first successful update sets both timestamps to now and seconds to 0, so
				// every rate getter returns 0 until a second update. Example: updates 2500 ms
				// apart give seconds = 2.5.
				if(lastUpdateTime != -1) {
					lastUpdateTime = updateTime;
					updateTime = now;
					seconds = ((updateTime - lastUpdateTime) / 1000.0);
				} else {
					lastUpdateTime = now;
					updateTime = now;
					seconds = 0.0;
				}
				
				synchronized(regions) {
					if(regions[0] == null) {
						// promotes[x] is the region's vDisk0 page count and promotes[x + 64] its
						// vDisk1 page count.
						for(int x = 0; x < 64; x++)
							regions[x] = new TieredDiskRegion(counters[x], counters[x + 64],
									mbps[x], mbps[x + 64], promotes[x], promotes[x + 64], pending[x]);
					} else {
						for(int x = 0; x < 64; x++)
							regions[x].update(counters[x], counters[x + 64],
									mbps[x], mbps[x + 64], promotes[x], promotes[x + 64], pending[x]);
					}
				}
			}
			return noError;
		}
	}
	
	/**
	 * This class models the state of every region contained in each {@link FuzeDrive}. Calling
	 * {@link FuzeDrive#updateRegionStatistics} will refresh the values of this class.
	 */
	public class TieredDiskRegion {

		private int vDisk0Pages;
		
		private int vDisk1Pages;

		private int pending;

		private long readCounter;
		private long writeCounter;
		private long readMbps;
		private long writeMbps;

		private long lastReadCounter;
		private long lastWriteCounter;
		private long lastReadMbps;
		private long lastWriteMbps;

        private byte tieringStatus;
				
		private TieredDiskRegion(long readCounter, long writeCounter, long readMbps, long writeMbps,
				int vDisk0Pages, int vDisk1Pages, int pending) {
			this.vDisk0Pages = vDisk0Pages;
			this.vDisk1Pages = vDisk1Pages;

			lastReadCounter = readCounter;
			lastWriteCounter = writeCounter;
			this.readCounter = readCounter;
			this.writeCounter = writeCounter;
			
			lastReadMbps = readMbps;
			lastWriteMbps = writeMbps;
			this.readMbps = readMbps;
			this.writeMbps = writeMbps;
			
			tieringStatus = TIERING_STATUS_UNCHANGED;
			
			this.pending = pending;
		}

        /// <summary>Ratio of vDisk0 pages plus pending promotes to the total number of pages in the region</summary>
		public final float getPendingPromotes() {
			double vDisk0Count = vDisk0Pages;
			double vDisk1Count = vDisk1Pages;
			double pageCount = vDisk0Count + vDisk1Count;
			// pending is added as an int before the division. Example: 30 vDisk0 pages, 70 vDisk1
			// pages and 10 pending give 0.4. With no pages the result is NaN, or infinity if
			// pending is positive.
			return (float) ((vDisk0Pages + pending) / pageCount);
		}

        /// <summary>Ratio of pages present in vDisk0 as compared to the total number of pages in the region</summary>
		public final float getTieredRatio() {
			double vDisk0 = vDisk0Pages;
			double vdisk1 = vDisk1Pages;
			double total = vDisk0 + vdisk1;
			// Example: 25 and 75 pages give 0.25; with no pages the result is NaN.
			return (float) (vDisk0 / total);
		}

		/** Gets the total number of reads for this region */
		public final long getTotalReads() {
			return readCounter;
		}

		/** Gets the total number of writes for this region */
		public final long getTotalWrites() {
			return writeCounter;
		}

		/** Gets the total number of megabytes read for this region */
		public final long getTotalMegabytesRead() {
			return readMbps;
		}

		/** Gets the total number of megabytes written for this region */
		public final long getTotalMegabytesWritten() {
			return writeMbps;
		}

        /// <summary>Reads per second between the last two calls to FuzeDrive#updateRegionStatistics</summary>
		public final double getReadsPerSecond() {
			if(seconds == 0) return 0;
			// Example: 1000 more reads over 2.5 seconds give 400.
			return (readCounter - lastReadCounter) / seconds;
		}

        /// <summary>Writes per second between the last two calls to FuzeDrive#updateRegionStatistics</summary>
		public final float getWritesPerSecond() {
			if(seconds == 0) return 0;
			return (float) ((writeCounter - lastWriteCounter) / seconds);
		}

        /// <summary>Number of megabytes per second read for this region</summary>
		public final float getReadMbps() {
			if(seconds == 0) return 0;
			return (float) ((readMbps - lastReadMbps) / seconds);
		}

		/** Gets the number of megabytes per second written for this region */
		public final float getWritesMbps() {
			if(seconds == 0) return 0;
			return (float)((writeMbps - lastWriteMbps) / seconds);
		}

        /// <summary>Whether the region's vDisk0 page count went up since the previous call to FuzeDrive#updateRegionStatistics</summary>
		public final boolean isPromoting() {
			return tieringStatus == TIERING_STATUS_PROMOTING;
		}

        /// <summary>Whether the region's vDisk0 page count went down since the previous call to FuzeDrive#updateRegionStatistics</summary>
		public final boolean isDemoting() {
			return tieringStatus == TIERING_STATUS_DEMOTING;
		}
		
		private void update(long readCounter, long writeCounter, long readMbps, long writeMbps,
				int vDisk0Pages, int vDisk1Pages, int pending) {
			lastReadCounter = this.readCounter;
			lastWriteCounter = this.writeCounter;
			this.readCounter = readCounter;
			this.writeCounter = writeCounter;
			
			lastReadMbps = this.readMbps;
			lastWriteMbps = this.writeMbps;
			this.readMbps = readMbps;
			this.writeMbps = writeMbps;
			// The stored count is compared with the new one before it is overwritten below;
			// reversing that order would always report unchanged. Only the vDisk0 count decides
			// the status.
			if(this.vDisk0Pages == vDisk0Pages) {
				tieringStatus = TIERING_STATUS_UNCHANGED;
			} else if(this.vDisk0Pages > vDisk0Pages) {
				tieringStatus = TIERING_STATUS_DEMOTING;
			} else {
				tieringStatus = TIERING_STATUS_PROMOTING;
			}
			this.vDisk0Pages = vDisk0Pages;
			this.vDisk1Pages = vDisk1Pages;
			
			this.pending = pending;
		}
		
		/** Prints the page counts and the tiered ratio of this region to the console. */
		public void debug() {
			System.out.println("\tvDisk0Pages: " + vDisk0Pages);
			System.out.println("\tvDisk1Pages: " + vDisk1Pages);
			System.out.println("\t% Tiered: " + getTieredRatio() * 100.0f);
		}
	}

  private static final byte TIERING_STATUS_UNCHANGED = 0;

  private static final byte TIERING_STATUS_PROMOTING = 1;

  private static final byte TIERING_STATUS_DEMOTING = 2;

  /**
   * Reads the product name from the third line of the oem.dat file in the
   * default path.
   * 
   * @return 0 if there were no errors, -1 if an exception was encountered.
   */
  public static int getOemDat() {

    FileInputStream fInputStream;
    DataInputStream dataStream;
    BufferedReader bReader;
    String inLine;
    String fileName;
    int lineCnt;

    lineCnt = 0;

    Log.debug("getOemDat Default path " + defaultPath);

    // The name is appended with no separator, so defaultPath must end in one.
    fileName = defaultPath + "oem.dat";

    Log.debug("getOemDat OEMDAT path " + fileName);

    try {
      fInputStream = new FileInputStream(fileName);
      dataStream = new DataInputStream(fInputStream);
      bReader = new BufferedReader(new InputStreamReader(dataStream));

      while((inLine = bReader.readLine()) != null) {
        Log.debug("OEM.dat line " + lineCnt + " contains |" + inLine + "|");
        if(2 == lineCnt) {
          // Only the third line is used; later lines are read and logged but ignored. With fewer
          // than three lines the name is kept and 0 is still returned.
          fuzeDriveName = inLine;
          Log.debug("line 2 fuzeDriveName |" + fuzeDriveName  + "|");
        }
        lineCnt++;
      }
      dataStream.close();
      return (0);
    } catch(Exception e) {
      Log.debug("getOemDat oem.dat does not exist");
      return (-1);
    }
  } /* getOemDat */

	@Override
	public String toString() {
		return tDiskName;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/** The natural order of FuzeDrive instances is derived from their {@link #tDiskNumber}s. */
	@Override
	public int compareTo(FuzeDrive o) {
		// Both bytes widen to int, so the difference lies between -255 and 255 and cannot
		// overflow.
		return tDiskNumber - o.tDiskNumber;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof FuzeDrive))
			return false;
		FuzeDrive t = (FuzeDrive)obj;
		// reference is not part of equality.
		return t.tDiskNumber == tDiskNumber &&
			t.size == size &&
			t.sectorSize == sectorSize &&
			t.pageSize == pageSize &&
			t.vDisk0 == vDisk0 &&
			t.vDisk1 == vDisk1 &&
			t.vDiskMode == vDiskMode;
	}
}

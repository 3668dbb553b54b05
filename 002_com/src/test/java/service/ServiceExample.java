/*
 * Lists the tiered disks that TieringEngine reports and the drives that QuadanoService reports,
 * then prints per-region rates for both. Each list is fetched once, and a null answer becomes an
 * empty array, so the later loops simply skip that kind. Region statistics are updated twice,
 * about 1.1 s apart, so that the second update has starting counts to measure against. The results
 * are printed only after both updates. Disconnect and free come last because every read before
 * them goes through the connection and the engine.
 */
package service;

import com.quadano.TieredDisk;
import com.quadano.TieringEngine;

/**
 * Lists the tiered disks (TieringEngine, over the native library) and the FuzeDrives
 * (QuadanoService, over the EnTier service) with region statistics taken from two reads a second
 * apart. Run from the project's root: stubs/run-example.sh service.ServiceExample
 */
public class ServiceExample {

    public static void main(String[] args) throws Exception {
        // Clears all three Log flags in one chained assignment, so only the printed results appear
        // on the console.
        Log.enableLogMessages = Log.enableDebugMessages = Log.enableWarnMessages = false;
        // The argument names the engine's log file; a null result means no disks, and getLastError
        // then gives the reason.
        TieredDisk[] disks = TieringEngine.initialize("example.log");
        if (disks == null) {
            System.out.println("No tiered disks: " + TieringEngine.getLastError());
            disks = new TieredDisk[0];
        }
        QuadanoService.ErrorCode error = new QuadanoService.ErrorCode();
        // The ternary asks for drives only after connect succeeds, so a failed connect and an
        // empty answer both end up printing error.code.
        FuzeDrive[] drives = QuadanoService.connect(error) ? QuadanoService.getFuzeDrives() : null;
        if (drives == null) {
            System.out.println("No FuzeDrives, error code " + error.code);
            drives = new FuzeDrive[0];
        }

        // rates need two reads: the first sets the starting counts
        for (int read = 0; read < 2; read++) {
            // Read 0 sleeps 0 ms and read 1 sleeps 1100 ms, so the second update comes a little
            // over a second after the first.
            Thread.sleep(read * 1100);
            for (TieredDisk disk : disks) {
                disk.updateRegionStatistics();
            }
            for (FuzeDrive drive : drives) {
                drive.updateRegionStatistics(error);
            }
        }

        for (TieredDisk disk : disks) {
            // Indexes 0 and 63 require each disk to hold at least 64 regions; a shorter array
            // throws ArrayIndexOutOfBoundsException here.
            TieredDisk.TieredDiskRegion first = disk.regions[0], last = disk.regions[63];
            System.out.printf("Tiered disk %d %s: %d sectors in pages of %d sectors%n", disk.tDiskNumber,
                    disk.tDiskName, disk.size, disk.sectorSize);
            System.out.printf("  region 0: %.0f reads/s, %.0f writes/s, %.1f%% fast; region 63: %.0f reads/s, %.1f%% fast%n",
                    first.getReadsPerSecond(), first.getWritesPerSecond(), 100 * first.getTieredRatio(),
                    last.getReadsPerSecond(), 100 * last.getTieredRatio());
        }
        for (FuzeDrive drive : drives) {
            FuzeDrive.TieredDiskRegion first = drive.regions[0];
            System.out.printf("FuzeDrive %s: %d MB, sectors of %d bytes, pages of %d sectors%n", drive.tDiskName,
                    drive.size >> 20, drive.sectorSize, drive.pageSize);
            System.out.printf("  region 0: %.0f reads/s, %.0f writes/s, %.0f bytes read/s, %.1f%% fast%n",
                    first.getReadsPerSecond(), first.getWritesPerSecond(), first.getReadMbps(), 100 * first.getTieredRatio());
        }
        QuadanoService.disconnect();
        TieringEngine.free();
    }
}

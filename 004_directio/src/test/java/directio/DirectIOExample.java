package directio;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Opens a scratch file as a drive (creating it at 64 sectors if missing), prints its sector count,
 * writes its first block direct, reads it back and clocks a sector read.
 * Run with the working directory holding lib/WinDirectIO64.so (004_directio/target).
 */
public class DirectIOExample {

    public static void main(String[] args) throws Exception {
        final int sectorSize = 512;
        File file = new File(args.length > 0 ? args[0] : "scratch.img");
        if (!file.exists()) {
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                raf.setLength(64L * sectorSize);
            }
        }

        if (!DirectIO.openDrive(file.getPath(), sectorSize)) {
            System.out.println("openDrive failed, error " + DirectIO.getLastError());
            return;
        }
        long sectors = DirectIO.getDriveSectorCount();
        System.out.println("Sectors: " + sectors + " (" + file.length() + " bytes)");

        byte[] block = new byte[sectorSize];
        for (int i = 0; i < block.length; i++) {
            block[i] = (byte) (i * 7);
        }
        boolean written = DirectIO.writeDirect(file, block, block.length);
        byte[] back = new byte[sectorSize];
        boolean read = DirectIO.readDirect(file, back, back.length);
        System.out.println("Wrote " + written + ", read " + read + " " + block.length + " bytes"
                + ", match " + Arrays.equals(block, back));

        System.out.println("Sector " + sectors / 2 + " read in " + DirectIO.clockDriveSectorRead(sectors / 2) + " ms");
        DirectIO.closeDrive();
    }
}

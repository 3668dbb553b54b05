/*
 * Exercises DirectIO against scratch files in a fresh temporary folder. It covers a raw write and
 * read of a given length, the sector count and timed reads of an opened file, the error code for a
 * missing path, and the loader's failure when libraries are absent. The drive is closed after
 * every test, so the next open starts fresh.
 */
package directio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import loader.SmartLoader;

/** Runs with the working directory holding lib/WinDirectIO64.so (surefire workingDirectory). */
public class DirectIOTest {

    private static final int SECTOR = 512;
    /**
     * This is the POSIX code for a missing file, which getLastError is expected to report.
     */
    private static final int ENOENT = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void close() {
        DirectIO.closeDrive();
    }

    private File scratch(long bytes) throws Exception {
        File file = folder.newFile("drive.img");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(bytes);
        }
        return file;
    }

    @Test
    public void lengthBytesAreWrittenAndReadBackFromTheStart() throws Exception {
        File file = scratch(SECTOR);
        byte[] block = new byte[2 * SECTOR];
        new Random(4).nextBytes(block);

        // Only the first 512 of the 1024 bytes may be written, and the file must stay one sector
        // long. The read then fills only the first half of back and leaves the rest zero.
        assertTrue(DirectIO.writeDirect(file, block, SECTOR));
        assertEquals(SECTOR, file.length());
        byte[] back = new byte[2 * SECTOR];
        assertTrue(DirectIO.readDirect(file.getPath(), back, SECTOR));
        assertArrayEquals(Arrays.copyOf(block, SECTOR), Arrays.copyOf(back, SECTOR));
        assertArrayEquals(new byte[SECTOR], Arrays.copyOfRange(back, SECTOR, 2 * SECTOR));
    }

    @Test
    public void sectorCountFollowsFileSize() throws Exception {
        // The file holds 37 * 512 + 100 = 19044 bytes. The 100-byte tail is not a full sector, so
        // the count is 37, sector 36 is the last readable one, and timing sector 37 must give a
        // negative value.
        File file = scratch(37 * SECTOR + 100);

        assertTrue(DirectIO.openDrive(file.getPath(), SECTOR));
        assertEquals(37, DirectIO.getDriveSectorCount());
        assertTrue(DirectIO.clockDriveSectorRead(36) >= 0);
        assertTrue(DirectIO.clockDriveSectorRead(37) < 0);
    }

    @Test
    public void unknownDeviceFails() {
        String missing = new File(folder.getRoot(), "no-such-drive").getPath();

        assertFalse(DirectIO.openDrive(missing, SECTOR));
        assertEquals(ENOENT, DirectIO.getLastError());
        // Even a zero-length read must fail on the missing path and set the same code.
        assertFalse(DirectIO.readDirect(missing, new byte[SECTOR], 0));
        assertEquals(ENOENT, DirectIO.getLastError());
    }

    @Test(expected = UnsatisfiedLinkError.class)
    public void missingLibraryThrows() {
        SmartLoader.loadLibrary("NoSuchDirectIO32", "NoSuchDirectIO64", com.sun.jna.Library.class);
    }
}

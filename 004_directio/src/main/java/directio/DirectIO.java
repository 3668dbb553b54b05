/*
 * Static wrappers forward file and drive access calls to a native library bound through JNA,
 * wrapping each Java path or drive name in a wide string first. The binding is created once, when
 * the nested interface is first used, by asking the loader for the 32-bit or 64-bit library.
 */
package directio;

import com.sun.jna.Library;
import com.sun.jna.WString;

import java.io.File;

import loader.SmartLoader;

public abstract class DirectIO {

    /**
     * Represents interface to the direct disk IO library
     */
    private interface DirectIOLibrary extends Library {

        /**
         * As an interface field this is implicitly static and final and is set when the interface
         * initialises; if the loader returns null, every wrapper call here dereferences null.
         */
        DirectIOLibrary INSTANCE = loadLibrary();

        /**
         * The public wrappers never expose the offset and always pass 0, so transfers start at the
         * beginning of the buffer.
         */
        boolean writeDirect(WString filePath, byte[] buffer, int offset, int bytes);
        boolean readDirect(WString filePath, byte[] buffer, int offset, int bytes);
        boolean openDrive(WString driveName, int sectorSize);
        void closeDrive();
        long getDriveSectorCount();
        double clockDriveSectorRead(long sector);
        int getLastError();
    }

    /**
     * The File overload passes getPath unchanged, so relative paths reach the native side
     * unresolved.
     */
    public static boolean readDirect(File file, byte[] buffer, int length) {
        return DirectIOLibrary.INSTANCE.readDirect(new WString(file.getPath()), buffer, 0, length);
    }

    public static boolean writeDirect(File file, byte[] buffer, int length) {
        return DirectIOLibrary.INSTANCE.writeDirect(new WString(file.getPath()), buffer, 0, length);
    }

    public static boolean readDirect(String path, byte[] buffer, int length) {
        return DirectIOLibrary.INSTANCE.readDirect(new WString(path), buffer, 0, length);
    }

    public static boolean writeDirect(String path, byte[] buffer, int length) {
        return DirectIOLibrary.INSTANCE.writeDirect(new WString(path), buffer, 0, length);
    }

    public static boolean openDrive(String driveName, int sectorSize) {
        return DirectIOLibrary.INSTANCE.openDrive(new WString(driveName), sectorSize);
    }

    public static void closeDrive() {
        DirectIOLibrary.INSTANCE.closeDrive();
    }

    public static long getDriveSectorCount() {
        return DirectIOLibrary.INSTANCE.getDriveSectorCount();
    }

    public static double clockDriveSectorRead(long sector) {
        return DirectIOLibrary.INSTANCE.clockDriveSectorRead(sector);
    }

    public static int getLastError() {
        return DirectIOLibrary.INSTANCE.getLastError();
    }

    private static DirectIOLibrary loadLibrary() {
        // The cast is needed because the loader returns Object.
        DirectIOLibrary lib = (DirectIOLibrary) SmartLoader.loadLibrary(
                "WinDirectIO32",
                "WinDirectIO64",
                DirectIOLibrary.class
        );

        System.out.println("Success");

        return lib;
    }

}

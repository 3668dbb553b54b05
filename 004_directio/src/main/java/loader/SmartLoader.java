package loader;

import com.sun.jna.Native;

import java.io.File;

public final class SmartLoader {

    private SmartLoader() { }

    /**
     * Intelligently loads the correct DLL based on the architecture and system
     * @param win32Name Windows 32 bit DLL name
     * @param win64Name Windows 64 bit DLL name
     * @param libraryClass JNA type descriptor class
     * @return The loaded instance of the DLL
     */
    public static Object loadLibrary(String win32Name, String win64Name, Class libraryClass) {

        final String osName = System.getProperty("os.name");
        final String arch = System.getProperty("os.arch");
        final String currentDir = System.getProperty("user.dir");
        final String vmArch = System.getProperty("sun.arch.data.model");

        Object library = null;

        System.out.println("Operating System: " + osName);
        System.out.println("Architecture: " + arch);
        System.out.println("VM Architecture: " + vmArch);

        // The library is looked up in the lib folder under the working directory, not on the
        // system library search path.
        String libraryPath = currentDir + File.separator + "lib" + File.separator;
        // "64" is tested first because "x86_64" also contains "86"; "amd64" and "x86" each land in
        // the right branch.
        if(arch.contains("64")) {
            System.out.println("Loading 64 bit dll");
            libraryPath += win64Name;
        }
        else if(arch.contains("86")) {
            System.out.println("Loading 32 bit dll");
            libraryPath += win32Name;
        }
        else {
            // For an architecture naming neither, callers get null rather than an exception.
            System.out.println("Unsure of which dll to load.");
            return null;
        }
        // Any other operating system gets no file extension appended.
        if(osName.contains("Windows")) {
            libraryPath += ".dll";
        }
        else if(osName.contains("Linux")) {
            libraryPath += ".so";
        }

        System.out.println("Loading libary from path: " + libraryPath);
        System.out.println("[DLL Load] [Enter]");

        library = Native.loadLibrary(libraryPath, libraryClass);

        System.out.println("[DLL Load] [Exit]");
        System.out.println("Library Object: " + library);


        return library;
    }
}

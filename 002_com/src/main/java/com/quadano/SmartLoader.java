/*
 * Builds the file name of a native library for the JVM's architecture and operating system, then
 * loads it with JNA from the folder holding this class's code, or from "lib" under the working
 * directory if that lookup throws. getDllName chooses the name and extension, and loadLibrary puts
 * that name after the folder path. A link failure is printed and turned into a null return, so
 * callers must check the result.
 */
package com.quadano;

import com.sun.jna.Native;

import service.Log;

public final class SmartLoader {

    private SmartLoader(){}

    /**
     * Returns the 64-bit name when os.arch contains "64", the 32-bit name when it contains "86",
     * and the base "??" otherwise; ".dll" is added when osName contains "Windows", ".so" in all
     * other cases.
     */
    public static String getDllName(final String dllNamex86,
                                    final String dllNamex64,
                                    final String osName) {

        String sysArchitecture = System.getProperty("os.arch");

        final String dllName;
        // The "64" test has to come first because "x86_64" also contains "86"; in the other order
        // it would get the 32-bit name.
        if (sysArchitecture.contains("64")) {
            dllName = dllNamex64;
        } else if (sysArchitecture.contains("86")) {
            dllName = dllNamex86;
        } else {
            dllName = "??";
        }

        final String fullDllName;
        if (osName.contains("Windows")) {
            fullDllName = dllName + ".dll";
        } else {
            fullDllName = dllName + ".so";
        }

        return fullDllName;
    }

    public static Object loadLibrary(final String dllNamex86,
                                     final String dllNamex64,
                                     final Class libraryInterface) {
        try {
            String workingDir = null;
            try {
                // Turns the code source location into a file path, then cuts the first character
                // and every "belbeto.jar" from it, so the path ends at the folder.
                workingDir = SmartLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
                //trim: remove prefix "/"
                workingDir = workingDir.substring(1);
                //trim: remove jar name
                workingDir = workingDir.replaceAll("belbeto.jar", "");
            } catch (Exception e) {
                Log.error("Failed to load working directory: " + e.getMessage());
                // Fallback when the code source lookup throws: "lib/" under the JVM working
                // directory.
                String cwd = System.getProperty("user.dir");
                workingDir = cwd + "/lib/";
            }

            String osName = System.getProperty("os.name");
            System.out.println("Operating System: " + osName);

            // On Linux the backslashes become forward slashes and the leading "/" removed by
            // substring(1) is put back.
            if(osName.contains("Linux")) {
                while(workingDir.contains("\\"))
                  workingDir = workingDir.replace('\\', '/');

                if(workingDir.length() > 0 && workingDir.charAt(0) != '/') {
                    workingDir = '/' + workingDir;
                }
            }


            String libraryPath = workingDir + getDllName(dllNamex86, dllNamex64, osName);
            System.out.println("Path to shared library: " + libraryPath);
            // Loads the library from the full path and returns a proxy that implements the given
            // interface.
            Object retval = Native.loadLibrary(libraryPath, libraryInterface);
            System.out.println(retval);
            return retval;
        } catch (final java.lang.UnsatisfiedLinkError unsatfyLink) {
            System.out.println(unsatfyLink.getMessage());
            return null;
        }
    }

}

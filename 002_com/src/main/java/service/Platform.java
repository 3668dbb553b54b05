package service;

/**
 * Utility class providing the pre-system initializer the ability to test the
 * architecture and operating system this program is about to run on.
 */
public abstract class Platform {
	public static final String OS = System.getProperty("os.name").toLowerCase();
	public static final String ARCHITECTURE = System.getProperty("os.arch").toLowerCase();
	
	public static final boolean IS_64_BIT;
	public static final boolean IS_32_BIT;
	public static boolean IS_WINDOWS;
	public static boolean IS_LINUX;
	
	static {
		boolean is64Bit = ARCHITECTURE.contains("64");
		// The architecture counts as 32-bit only when it contains "86" and not "64". Example:
		// "x86" versus "amd64".
		boolean is32Bit = !is64Bit && ARCHITECTURE.contains("86");
		
		if (OS.contains("win")) {
			IS_WINDOWS = true;
			IS_LINUX = false;
		} else {
			IS_WINDOWS = false;
			IS_LINUX = OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") > 0;
		}
		
		// The two flags can match only when both are false; unrecognised architectures are treated
		// as 32-bit.
		if(is32Bit == is64Bit) {
		  System.err.println("Platform architecture not detected.");
		  is32Bit = true;
		}
		
		IS_64_BIT = is64Bit;
		IS_32_BIT = is32Bit;
	}
}

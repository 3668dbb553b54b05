/*
 * Loads the native library once during class initialization, naming 32- and 64-bit builds, and
 * shares the proxy through INSTANCE.
 */
package belbeto;

import com.quadano.SmartLoader;

public abstract class IEnmNativeLibrary implements IEnmLibrary {
	public static IEnmLibrary INSTANCE = loadLibrary();
	
	private static IEnmLibrary loadLibrary() {
		IEnmLibrary library = (IEnmLibrary)SmartLoader.loadLibrary("belbeto32", "belbeto64", IEnmLibrary.class);
		System.out.println("Loaded library: " + library);
		return library;
	}
}

package service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

/**
 * Wrapper class providing a means of working with rotating log files on the
 * Windows and Linux operating systems. The calling application is responsible
 * for calling {@link #initialize} at start-up and {@link #free} immediately
 * before termination.
 * <p>
 * Enabling or disabling the printing of specific types of messages may be
 * enabled or disabled at any time at run time or compile time via the static
 * <code>enable*</code> variables.
 */
public class Log {

	/** The maximum desired size of a single log file, 20 megabytes */
	public static final long MAX_LOG_SIZE = 1024L * 1024L * 20L;
	
	/** A flag determining whether debug messages output to the log file */
	public static boolean enableDebugMessages = true;

	/** A flag determining whether warn messages output to the log file */
	public static boolean enableWarnMessages = true;

	/** A flag determining whether log messages output to the log file */
	public static boolean enableLogMessages = true;

	/** A flag determining whether exception messages output to the log file */
	public static boolean enableErrorMessages = true;

	private static final Calendar date = Calendar.getInstance();

	private static final String LOG = " [  LOG  ] ";
	private static final String WARN = " [WARNING] ";
	private static final String DEBUG = " [ DEBUG ] ";
	private static final String ERROR = " [ ERROR ] ";

	private static File file = null;
	private static PrintStream out = System.out;

	private static short callCount = 0;

	/**
	 * Initializes the static log file handler for the current location. Calling
	 * any other {@link Log} methods before calling this method will result in
	 * output being written to the standard output stream.
	 * 
	 * @param fileName
	 *            The name of the file log file to be created
	 * @param useStdOut
	 *            If true, no log file is opened and output keeps going to the
	 *            current stream.
	 */
	public static synchronized void initialize(String fileName, boolean useStdOut) {
	  String filePath;
		if(!useStdOut) {
			if(Platform.IS_WINDOWS) {
				String path = System.getenv("PATH");
				int ec;
				ec = path.indexOf("Quadano\\Ecmd");
				if(ec == -1)
					ec = path.indexOf("Quadano/Ecmd");
				if(ec == -1) {
					System.err.println("Quadano path not found.");
					// Returns without the start message and leaves output on the current stream.
					return;
				}

				// This skips "Quadano" and the separator after it (8 characters), so the extracted
				// path ends in a separator and "Log/" can be appended.
				ec += 8;
				int li = 0;
				int c = 0;
				// Find the start of the PATH entry containing the Quadano directory
				while(((c = path.indexOf(';', c) + 1) != 0) && (c < ec)) {
					li = c;
				}
				if(ec < li) {
					System.err.println("Extraction of quadano path failed. li = " + li + " end = "
							+ ec);
					return;
				}

				// E.g. this gives "C:\Program Files\Quadano\", so the log goes to
				// "C:\Program Files\Quadano\Log/" plus fileName.
				String epath = path.substring(li, ec);

				filePath = epath + "Log/" + fileName;
			} else if(Platform.IS_LINUX) {
			  filePath = "/var/log/entier/" + fileName;
			} else {
		    // Other platforms log to the root directory.
		    filePath = '/' + fileName;
			}

			try {
				file = new File(filePath);
				// The file is opened in append mode, so earlier entries are kept across restarts.
				out = new PrintStream(new FileOutputStream(file, true));
			} catch(Exception e) {
				System.err.println("Unable to open log file. Error message: " + e.getMessage());
				System.err.flush();
				// With file null, checkLogSize never rotates.
				file = null;
				out = System.out;
			}
		}

		printTime();
		out.println(" Started logging");
	}

	/**
	 * Closes the current log file and standard output is redirected to the
	 * standard output stream. Any output subsequently written to the logging
	 * <tt>Log</tt> class will subsequently be ignored until a new log file is
	 * specified by another call to {@link #initialize}.
	 */
	public static synchronized void free() {
		// System.out is never closed.
		if(out != System.out) {
			try {
				printTime();
				out.println(" Stopped logging");
				out.close();
			} catch(Exception e) {
				System.err.println(e.getMessage());
			}
			out = System.out;
		}
		file = null;
	}

	/**
	 * Writes a formatted log message if {@link #enableLogMessages} is true.
	 * The log file is rotated once its size exceeds {@link #MAX_LOG_SIZE}.
	 * 
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void log(String output) {
		if(enableLogMessages) {
			printTime();
			out.print(LOG);
			out.print(' ');
			out.println(output);
			// Only the log variants check the size, so warn, debug and error messages never
			// trigger a rotation.
			checkLogSize();
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableLogMessages} is true.
	 * The log file is rotated once its size exceeds {@link #MAX_LOG_SIZE}.
	 * 
	 * @param tag
	 *            The tag to include before the <tt>output</tt>
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void log(String tag, String output) {
		if(enableLogMessages) {
			printTime();
			out.print(LOG);
			printTag(tag);
			out.println(output);
			checkLogSize();
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableWarnMessages} is true.
	 * 
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void warn(String output) {
		if(enableWarnMessages) {
			printTime();
			out.print(WARN);
			out.print(' ');
			out.println(output);
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableWarnMessages} is true.
	 * 
	 * @param tag
	 *            The tag to include before the <tt>output</tt>
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void warn(String tag, String output) {
		if(enableWarnMessages) {
			printTime();
			out.print(WARN);
			printTag(tag);
			out.println(output);
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableDebugMessages} is true.
	 * 
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void debug(String output) {
		if(enableDebugMessages) {
			printTime();
			out.print(DEBUG);
			out.print(' ');
			out.println(output);
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableDebugMessages} is true.
	 * 
	 * @param tag
	 *            The tag to include before the <tt>output</tt>
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void debug(String tag, String output) {
		if(enableDebugMessages) {
			printTime();
			out.print(DEBUG);
			printTag(tag);
			out.println(output);
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableErrorMessages} is true.
	 * 
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void error(String output) {
		if(enableErrorMessages) {
			printTime();
			out.print(ERROR);
			out.print(' ');
			out.println(output);
		}
	}

	/**
	 * Writes a formatted log message if {@link #enableErrorMessages} is true.
	 * 
	 * @param tag
	 *            The tag to include before the <tt>output</tt>
	 * @param output
	 *            The message to a print to the log file
	 */
	public static synchronized void error(String tag, String output) {
		if(enableErrorMessages) {
			printTime();
			out.print(ERROR);
			printTag(tag);
			out.println(output);
		}
	}

	private static void checkLogSize() {
		// Don't make a file operation every time
		if(callCount++ > 20) {

			callCount = 0;

			if(file == null || file.length() <= MAX_LOG_SIZE)
				return;
			
			printTime();
			out.println(" Rotating log files...");
			boolean fault = true;
			try {
				// The stream is closed before the rename so the file is not held open while it is
				// moved.
				out.close();
			} catch(Exception e) {
				System.err.println(e.getMessage());
			}

			try {
				String path = file.getPath();

				String oldName;
				int i = path.lastIndexOf('.');

				if(i == -1)
					oldName = path + ".old";
				else
					oldName = path.substring(0, i) + "Old" + path.substring(i);

				printTime();
				System.out.println(" oldName = " + path + " newName = " + oldName);

				File oldFile = new File(oldName);
				if(oldFile.exists()) {
					// backup already exists - delete it
					printTime();
					out.println(" " + oldName + " already exists. Deleting now...");

					printTime();
					try {
						if(oldFile.delete()) {
				      out.println(" Delete successful");
						} else {
							out.println(" Delete failed...");
						}
					} catch(Exception e) {
						System.err.println(e.getMessage());
					}
				}
				if(file.renameTo(oldFile)) {
					System.out.println("Rename worked");
					file = new File(path);
					// The path is recreated as a new file rather than appended to.
					out = new PrintStream(file);
					printTime();
					out.println(" Started logging");
					fault = false;
				}
			} catch(Exception e) {
				System.err.println(e.getMessage());
			}
			// If the rename fails or throws, output falls back to standard output with file null,
			// so no further rotation happens until initialize is called again.
			if(fault) {
				out = System.out;
				file = null;
			}
		}
	}

	private static void printTag(String tag) {
		out.print('<');
		out.print(tag);
		out.print('>');
		out.print(' ');
	}

	/**
	 * Writes "yyyyMMdd HH:mm:ss.SSS" digit by digit and assumes a four-digit year. It shares the
	 * static Calendar, so callers must hold the class lock, as every public method does.
	 */
	private static void printTime() {
		char value;
		date.setTimeInMillis(System.currentTimeMillis());
		int year = date.get(Calendar.YEAR);

		// Print Year
		value = (char) ('0' + (year / 1000));
		out.print(value);
		year %= 1000;

		value = (char) ('0' + (year / 100));
		out.print(value);
		year %= 100;

		value = (char) ('0' + (year / 10));
		out.print(value);
		year %= 10;

		value = (char) ('0' + year);
		out.print(value);

		// Print Month
		int month = date.get(Calendar.MONTH) + 1;
		// Calendar.MONTH can be 12 in calendars with thirteen months; that month prints as 01.
		if(month > 12)
			month = 1;

		value = (char) ('0' + (month / 10));
		out.print(value);
		month %= 10;

		value = (char) ('0' + month);
		out.print(value);

		// Print Day of the Month
		int day = date.get(Calendar.DATE);

		value = (char) ('0' + (day / 10));
		out.print(value);
		day %= 10;

		value = (char) ('0' + day);
		out.print(value);

		out.print(' ');

		// Print Hour
		int hour = date.get(Calendar.HOUR_OF_DAY);

		value = (char) ('0' + (hour / 10));
		out.print(value);
		hour %= 10;

		value = (char) ('0' + hour);
		out.print(value);

		out.print(':');

		// Print Minute
		int minute = date.get(Calendar.MINUTE);

		value = (char) ('0' + (minute / 10));
		out.print(value);
		minute %= 10;

		value = (char) ('0' + minute);
		out.print(value);

		out.print(':');

		// Print Second
		int second = date.get(Calendar.SECOND);

		value = (char) ('0' + (second / 10));
		out.print(value);
		second %= 10;

		value = (char) ('0' + second);
		out.print(value);

		out.print('.');

		// Print Millisecond
		int millisecond = date.get(Calendar.MILLISECOND);

		value = (char) ('0' + (millisecond / 100));
		out.print(value);
		millisecond %= 100;

		value = (char) ('0' + (millisecond / 10));
		out.print(value);
		millisecond %= 10;

		value = (char) ('0' + millisecond);
		out.print(value);
	}
}

package garrevik;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Panel holding the settings for a tier create and the dialog that runs it. Every create path ends
 * the program with System.exit, except tier type 5, whose task returns after hiding the dialog.
 */
public class ConfigPanel extends JPanel implements ActionListener
{
	private final JFrame mainWindow;

	// result read from the completion file
	private int completionFileResult = 0;

	private int cntSelected = 0;
	private int cntFastSel = 0;
	private int cntSlowSel = 0;
	/**
	 * Starts at -1 and is printed as is in the -17 and -12 cache failure messages.
	 */
	private int cacheSize = -1;
	private int cntBootEfiPartitions = 0;
	private String drive0Name = "";
	private String drive1Name = "";
	private String modTierName = "";
	private String tddDrive = "";
	private String fuzeDriveName = "FuzeDrive";
	private String fuzeDriveNamePlural = "FuzeDrives";
	private String quadanoProduct = "FuzeDrive";
	private boolean makeBootable = false;

	// promote variables
	private int promoteRate = 1;
	/**
	 * Handed to doPromote after every create other than tier type 5.
	 */
	private byte promoteOnOff = 1;
	/**
	 * Handed to doPolicy after every create other than tier type 5, before the promote setting.
	 */
	private byte policy = 0;

	// variables to temporarily change page size
	private String initPageSizeSel = "";
	/**
	 * Page size in force for the create; when it differs from initPageSizeSel, the initial value
	 * is put back afterwards, both after a finished create and after a cancel.
	 */
	private String pageSizeSel = "";

	// variables to temporarily change drive type
	private String initDriveTypeSel = "";
	/**
	 * Drive type in force for the create; it is put back to initDriveTypeSel in the same way as
	 * the page size.
	 */
	private String driveTypeSel = "";

	/**
	 * Cache size handed to doCacheCreateDel and named in the cache success message.
	 */
	private String cacheSizeSel = "";
	private boolean updateOk = false;
	private boolean completedCompletion = false;
	private boolean completedTimeout = false;
	private int tierType;

	/**
	 * Command line run for tier types 1, 2 and 4.
	 */
	private String command;

	/**
	 * Each vdrive stage of a multidrive create runs one of these two; switchVdiskOrder swaps which
	 * one runs in which stage.
	 */
	private String multiCmdVdrive0;
	private String multiCmdVdrive1;
	/**
	 * Final multidrive create command. doInBackground appends options to this field itself, so
	 * every run of the task lengthens it.
	 */
	private String multiCmdCreate;

	/**
	 * Command line run for tier type 0.
	 */
	private String morphBootCmd;

	/**
	 * License limits quoted in the failure messages. The capacities are in bytes and are shown as
	 * whole GiB by >> 30.
	 */
	private byte licMaxTdisks;
	private byte licMaxPdisks;
	private long licTotCapacity;
	private long licMaxSsdCapacity;
	private String licDescription = "license";

	// destroys the process when the timer fires
	public class TimeoutProcessKiller extends TimerTask
	{
		private Process p;
		public TimeoutProcessKiller(Process p)
		{
			outLog("TimeoutProcessKiller constructor called", false);
			this.p = p;
		}

		public void run()
		{
			outLog("TimeoutProcessKiller run called due to timeout", false);
			// After this the polling loop sees exitValue return, counts the run as a timeout and
			// records -1.
			p.destroy();
		}
	}

	// dialog whose task runs the tier creation and reports its progress
	class CreateTierDialog extends JDialog implements ItemListener, ActionListener,
			PropertyChangeListener
	{
		private Task task;
		/**
		 * Result of the last command run: the completion file value, the process exit code, or -1
		 * when the process ended before the completion file appeared. Negative means failure.
		 */
		private int exitVal;
		/**
		 * Value from waitFor. It is only logged; exitVal decides the outcome.
		 */
		private int returnVal;

		/**
		 * Separate from the panel's tierType, which it hides; doInBackground branches on this one.
		 * From the log text: 0 boot drive transform, 1 bootable two drive, 2 basic two drive, 3
		 * multidrive, 4 preserve data two drive, 5 vDrive.
		 */
		private int tierType;
		private String outTmp;
		/**
		 * Appears only in the -11 transform message.
		 */
		private String bootDriveStr = "";
		/**
		 * When true after the run, the create is undone instead of being configured.
		 */
		private boolean cancelCreate = false;
		/**
		 * When true, the fast stage runs the slow command and the slow stage runs the fast one.
		 * cntFastSel and cntSlowSel still decide whether each stage runs at all.
		 */
		private boolean switchVdiskOrder = false;

		/**
		 * Runs on a worker thread. The progress bar moves in random steps and is not read from the
		 * command; the real result comes only from the completion file or the process exit.
		 */
		class Task extends SwingWorker<Void, Void>
		{

			/**
			 * Types 0 to 4 end the program on any failure before the common tail. The tail (undo
			 * on cancel, promote, policy, cache, bootable update, result messages, restoring
			 * settings) is therefore reached only after success for types 1 to 4, and always for
			 * type 5. Type 0 never reaches it.
			 */
			@Override
			public Void doInBackground()
			{

				// -3 matches none of the cache outcome branches at the end, so no cache message is
				// shown when the cache step is skipped (type 5).
				int cacheExitVal = -3;
				String cacheMsg = "";

				outLog("start CreateTierDialog doInBackground tierType = " + tierType, false);

				if ((tierType == 2) || (tierType == 1) || (tierType == 4))
				{
					int progress = 0;
					// Initialize progress property.
					setProgress(0);
					Random random = new Random();

					boolean first = true;
					// The first sleep is at most 1 s so the bar moves at once. Later sleeps are up
					// to 11 s for type 4 and up to 5 s otherwise.
					int firstMult = 1000;

					try
					{
						switch (tierType)
						{
						case 2:
							outLog("start Basic Two Drive Tier Task", false);
							break;
						case 4:
							outLog("start Preserve Data Two Drive Tier Task", false);
							break;
						default:
							outLog("start Bootable Two Drive Tier Task", false);
							break;
						}

						// A file left by an earlier run would otherwise be read as this run's
						// result; completedCompletion is reset for the same reason.
						deleteCompletionFile(); // delete completion file
												// ahead of run
						completedCompletion = false;

						// log command running
						outLog(command, false);

						Runtime rt = Runtime.getRuntime();
						final Process p = rt.exec(command);

						// set timeout for process kill
						Timer timer = new Timer();
						TimerTask task = new TimeoutProcessKiller(p);

						// 160 s, after which the killer destroys the process.
						int timeoutValue = 160000;
						timer.schedule(task, timeoutValue);

						// Progress is capped at 90, so this loop ends only on cancel, on the
						// completion file or on the process exit. Each pass adds 0 to 9.
						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(10), 90);
							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(firstMult));
							if (first == true)
							{
								first = false;
								if (tierType == 4)
								{
									firstMult = 11000;
								}
								else
								{
									firstMult = 5000;
								}
							}

							outTmp = "create loop progress = " + progress;
							outLog(outTmp, false);

							// The completion file is checked before the exit status, so a result
							// written just before the process ended wins over the timeout path.
							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp = "Completed in middle of progress loop result "
										+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								// Any exit before the completion file appears, whether forced by
								// the killer or not, is counted as a timeout and later turned into
								// -1.
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;
							}

							catch (Exception e)
							{
								// still running
							}
						}
						// If neither flag is set the loop ended on cancel, so the process is
						// waited for and its exit code used.
						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								// Stops the pending kill. The process may still be running; it is
								// destroyed below.
								task.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("create before p.waitFor ", false);
							returnVal = p.waitFor();
							outLog("--create adv after before p.waitFor", false);
							outTmp = command + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							task.cancel();
							exitVal = p.exitValue();
							outTmp = command + " ran with exitVal = " + exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"create two drive tier completion file exists exitVal "
												+ exitVal;
								outLog(outTmp, false);
							}
						}
						// Stays at 95 until the result messages are shown.
						setProgress(95);

						outLog("-- create adv near end of try", false);
						// Ends the process if the completion file appeared while it was still
						// running.
						p.destroy();
					}
					catch (Exception e)
					{

						// do not process progress

						outLog("-- create adv start of catch", false);
						// Reached on an exec failure or an interrupted sleep or wait. Both
						// branches show one message and end the program.
						outLog("ecmd.exe failed execution", false);

						if (cntSelected == 1)
						{
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating tier");
							outLog("Error creating tier", false);
							System.exit(0);
						}
						else
						{
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating tier");
							outLog("Error creating tier", false);
							System.exit(0);
						}

					}

					// check exit code and display

					if (exitVal < 0)
					{
						// Every failure code ends the program after its message, so only a success
						// reaches the steps after this block.
						setProgress(100);

						// Codes come from the external command. Known ones get their own message
						// and any other negative value gets the generic one.
						if (exitVal == -12)
						{
							// not enough tiering engine memory
							outTmp = "Tier creation failed: Not enough tiering engine memory";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -53)
						{
							// too many tiered drives
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ licMaxTdisks + " " + fuzeDriveNamePlural
									+ " supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -63)
						{
							// too many pdisks in a TD
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ licMaxPdisks + " drives supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -4)
						{
							// drive readonly
							outTmp = "Tier creation failed: One of the drives is offline or read-only";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -8)
						{
							outTmp = "Tier creation failed: data on fast drive not allowed for copy_tier";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -3)
						{
							outTmp = "Tier creation failed: could not shrink volume";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -35)
						{
							// >> 30 turns bytes into whole GiB, truncating: for example
							// 137438953472 gives 128 and 150000000000 gives 139.
							outTmp =
									"Could not shrink highest volume of data drive to fast license capacity "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB"
											+ " greater than license SSD size is not supported.\n"
											+ "Suggest :\n"
											+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
											+ "larger SSDs at www.vendor.example/upgrade.\n"
											+ "2. Use Disk Manager to shrink the size of the data volume "
											+ "by at least "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB"
											+ " and retry this command.";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -20)
						{
							outTmp =
									"Transforming a fast data drive with capacity greater than"
											+ " license SSD size is not supported.\n"
											+ "Suggest one of the following:\n"
											+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
											+ "larger SSDs at www.vendor.example/upgrade.\n"
											+ "2. Use a third party image migration tool to clone your "
											+ "data drive\n"
											+ "to the slower, capacity device (e.g. HDD) first\n"
											+ "then use the Transform Data Drive button instead.";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -43)
						{
							outTmp = "Tier creation failed: could not shrink volume\nRecommend run chkdsk on this volume and retry";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -62)
						{
							// restricted to SSD size
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ (licMaxSsdCapacity >> 30) + " GiB"
									+ " of fast tier capacity supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -34)
						{
							// Max Capacity issue
							outTmp = "Tier creation failed because it will exceed the maximum "
									+ (licTotCapacity >> 30) + " GiB"
									+ " of fast tier capacity supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -7)
						{
							outTmp = "Tier creation failed: individual drives in a tier must be > 2GB";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							outTmp = "Tier creation failed";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						// quit if failed
						System.exit(0);
					}
				}
				// multidrive tier
				else if (tierType == 3)
				{
					// Three stages run in turn: the fast vdrive, the slow vdrive, then the create
					// that joins them. The bar is split into bands of 0 to 31, 31 to 65 and 65 to
					// 95.
					int progress = 0;
					// Initialize progress property.
					setProgress(0);
					Random random = new Random();
					Process p;

					boolean first = true;
					int firstMult = 1000;

					try
					{
						Runtime rt = Runtime.getRuntime();

						outLog("start MultiCreateApp Task", false);

						// Skipped when no fast drive was chosen; progress then jumps straight to
						// 31.
						if (cntFastSel > 0)
						{
							// Multi Vdevive Fast create group, vdrive0
							deleteCompletionFile(); // delete completion file ahead
													// of run
							completedCompletion = false;

							// With switchVdiskOrder set, this stage runs the slow vdrive command.
							if (switchVdiskOrder == true)
							{
								outTmp = "Command = " + multiCmdVdrive1;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive1);
							}
							else
							{
								outTmp = "Command = " + multiCmdVdrive0;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive0);
							}

							Timer timer = new Timer();
							TimerTask task = new TimeoutProcessKiller(p);
							// timeout grows with the number of drives, at least MIN_TIMEOUT
							int timeoutValueCalc = (20000 * cntFastSel);
							final int MIN_TIMEOUT = 120000;
							// For example, 4 drives give 80000 ms, which is raised to 120000; 8
							// drives give 160000.
							int timeoutValue = Math.max(timeoutValueCalc, MIN_TIMEOUT);
							outTmp =
									"timeoutValueCalc = " + timeoutValueCalc + " timeoutValue = "
											+ timeoutValue;
							outLog(outTmp, false);
							timer.schedule(task, timeoutValue);

							// Capped at 29, so this loop ends only on cancel, on the completion
							// file or on the process exit.
							while ((progress < 30) && !isCancelled())
							{
								progress += Math.min(random.nextInt(5), 29);
								if (progress >= 29)
									progress = 29;
								// Make random progress.
								setProgress(progress);

								Thread.sleep(random.nextInt(firstMult));
								if (first == true)
								{
									first = false;
									// After the first pass, sleeps last up to 7 s.
									firstMult = 7000;
								}

								outTmp = "multi vdrive0 create loop progress = " + progress;
								outLog(outTmp, false);

								if (completionFileExists())
								{
									completedCompletion = true;
									outTmp =
											"Completed 1 in middle of progress loop result "
													+ completionFileResult;
									outLog(outTmp, false);
									break;
								}
								try
								{
									// exitValue throws while the process is still running
									exitVal = p.exitValue();
									completedTimeout = true;
									outLog("Completed in middle due to a timeout", false);
									break;
								}

								catch (Exception e)
								{
									// still running
								}

							}

							if (completedCompletion || completedTimeout)
							{
								if (completedCompletion)
								{
									exitVal = completionFileResult;
									task.cancel();
								}
								if (completedTimeout)
								{
									exitVal = -1;
								}
							}
							else
							{
								outLog("create vdrive0 before p.waitFor ", false);
								returnVal = p.waitFor();
								outTmp =
										multiCmdVdrive0 + " ran with returnVal = " + returnVal;
								outLog(outTmp, false);
								task.cancel();
								exitVal = p.exitValue();
								outTmp = multiCmdVdrive0 + "vdrive0 ran with exitVal = " + exitVal;
								outLog(outTmp, false);
								// completion file result takes precedence over the exit code
								if (completionFileExists() == true)
								{
									exitVal = completionFileResult;
									outTmp =
											"multiCmdVdrive0 completion file exists exitVal = "
													+ exitVal;
									outLog(outTmp, false);
								}
							}

							setProgress(31);

							p.destroy();

							// A negative result jumps to the catch below, which shows one generic
							// message. The coded messages further down apply only to the final
							// create stage.
							if (exitVal < 0)
							{
								outLog("Vdrive0 exitval < 0, throw exception", false);
								throw new Exception();
							}
						}
						else
						{
							// success because it was not needed
							outTmp = "multiCmdVdrive0 not done because cntFastSel == 0";
							outLog(outTmp, false);
							setProgress(31);
						}

						// Starts from the progress left by the fast stage, or from 0 if that stage
						// was skipped.
						if (cntSlowSel > 0)
						{
							// Multi Vdevive Slow create group, vdrive1
							deleteCompletionFile(); // delete completion file ahead
													// of run
							completedCompletion = false;

							if (switchVdiskOrder == true)
							{
								outTmp = "Command = " + multiCmdVdrive0;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive0);
							}
							else
							{
								outTmp = "Command = " + multiCmdVdrive1;
								outLog(outTmp, false);
								p = rt.exec(multiCmdVdrive1);
							}

							Timer timer = new Timer();
							TimerTask task = new TimeoutProcessKiller(p);
							// timeout grows with the number of drives, at least MIN_TIMEOUT
							int timeoutValueCalc = (20000 * cntSlowSel);
							final int MIN_TIMEOUT = 120000;
							int timeoutValue = Math.max(timeoutValueCalc, MIN_TIMEOUT);
							outTmp =
									"timeoutValueCalc = " + timeoutValueCalc + " timeoutValue = "
											+ timeoutValue;
							outLog(outTmp, false);
							timer.schedule(task, timeoutValue);

							// Capped at 59, so this loop ends the same three ways as the first
							// stage.
							while ((progress < 60) && !isCancelled())
							{
								progress += Math.min(random.nextInt(5), 59);
								if (progress >= 59)
									progress = 59;
								// Make random progress.
								setProgress(progress);

								Thread.sleep(random.nextInt(7000));

								outTmp = "multi vdrive1 create loop progress = " + progress;
								outLog(outTmp, false);

								if (completionFileExists())
								{
									completedCompletion = true;
									outTmp =
											"Completed in middle of progress loop result "
													+ completionFileResult;
									outLog(outTmp, false);
									break;
								}
								try
								{
									// exitValue throws while the process is still running
									exitVal = p.exitValue();
									completedTimeout = true;
									outLog("Completed 2 in middle due to a timeout", false);
									break;
								}

								catch (Exception e)
								{
									// still running
								}

							}
							if (completedCompletion || completedTimeout)
							{
								if (completedCompletion)
								{
									exitVal = completionFileResult;
									task.cancel();
								}
								if (completedTimeout)
								{
									exitVal = -1;
								}
							}
							else
							{
								outLog("create vdrive1 before p.waitFor ", false);
								returnVal = p.waitFor();
								outTmp =
										multiCmdVdrive1 + " ran with returnVal = " + returnVal;
								outLog(outTmp, false);
								task.cancel();
								exitVal = p.exitValue();
								outTmp = multiCmdVdrive1 + "vdrive1 ran with exitVal = " + exitVal;
								outLog(outTmp, false);
								// completion file result takes precedence over the exit code
								if (completionFileExists() == true)
								{
									exitVal = completionFileResult;
									outTmp =
											"multiCmdVdrive1 completion file exists exitVal = "
													+ exitVal;
									outLog(outTmp, false);
								}

							}

							setProgress(65);
							p.destroy();
							// As in the fast stage, a failure here reaches only the generic catch
							// message.
							if (exitVal < 0)
							{
								outLog("Vdrive0 exitval < 0, throw exception", false);
								throw new Exception();
							}
						}
						else
						{
							// success because it was not needed
							outTmp = "multiCmdVdrive1 not done because cntSlowSel == 0";
							outLog(outTmp, false);
							setProgress(65);
						}

						// With both groups present, the create command gets no vdrive argument.
						if ((cntFastSel > 0) && (cntSlowSel > 0))
						{
							multiCmdCreate = multiCmdCreate + " --suppress";
						}
						else
						{
							// single mode names the one vdrive that was created
							multiCmdCreate = multiCmdCreate + " tdrive vdrive" + exitVal;
							multiCmdCreate = multiCmdCreate + " --suppress";

						}

						outTmp = "Command = " + multiCmdCreate;

						// Multi Vdevive Create group
						deleteCompletionFile(); // delete completion file ahead of run
						completedCompletion = false;

						outLog(outTmp, false);
						p = rt.exec(multiCmdCreate);

						Timer timer = new Timer();
						TimerTask task = new TimeoutProcessKiller(p);
						// 150 s, fixed whatever the number of drives.
						int timeoutValue = 150000;
						timer.schedule(task, timeoutValue);

						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(5), 90);
							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(9000));

							outTmp = "multi create loop progress = " + progress;
							outLog(outTmp, false);

							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp =
										"Completed 3 in middle of progress loop result "
												+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;
							}

							catch (Exception e)
							{
								// still running
							}

						}

						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								task.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("create multi before p.waitFor ", false);
							returnVal = p.waitFor();
							outTmp = multiCmdCreate + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							task.cancel();
							exitVal = p.exitValue();
							outTmp =
									multiCmdCreate + "create multi ran with exitVal = "
											+ exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"multiCmdVdrive0 completion file exists exitVal = "
												+ exitVal;
								outLog(outTmp, false);
							}

						}

						setProgress(95);

						outLog("-- create multi near end of try", false);
						p.destroy();

					}

					catch (Exception e)
					{

						// do not process progress

						outLog("-- create multi start of catch", true);

						// Also reached by the exception thrown when a vdrive stage fails.
						if (cntSelected == 1)
						{

							outLog("Error creating multidrive tier", true);
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating multidrive tier");

							System.exit(0);
						}
						else
						{
							outLog("Error creating multidrive tier", true);
							JOptionPane.showMessageDialog(mainWindow,
									"Error creating multidrive tier");
							System.exit(0);
						}

					}
					// check exit code and display
					if (exitVal < 0)
					{
						setProgress(100);

						if (exitVal == -12)
						{
							// not enough tiering engine memory
							outTmp = "MultiDrive tier creation failed: There is not enough"
									+ " tiering engine memory";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -53)
						{
							// too many tiered drives
							outTmp = "MultiDrive tier creation failed because it will exceed"
									+ " the maximum " + licMaxTdisks + " "
									+ fuzeDriveNamePlural + " supported with this "
									+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -63)
						{
							// too many pdisks in a TD
							outTmp = "MultiDrive tier creation failed because it will exceed"
									+ " the maximum " + licMaxPdisks
									+ " drives supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -4)
						{
							// drive readonly
							outTmp = "MultiDrive tier creation failed: One of the drives is offline or read-only";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -62)
						{
							// restricted to SSD size
							outTmp = "MultiDrive tier creation failed because it will exceed "
									+ "the maximum " + (licMaxSsdCapacity >> 30) + " GiB of fast tier "
									+ "capacity supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -34)
						{
							// Max Capacity issue
							outTmp = "MultiDrive tier creation failed because it will exceed "
									+ "the maximum " + (licTotCapacity >> 30) + " GiB tier "
									+ "capacity supported with this " + licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -101)
						{
							outTmp = "MultiDrive tier creation failed: Meta data scan timeout";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else if (exitVal == -18)
						{
							outTmp =
									"MultiDrive tier creation failed: only 1 pdisk allowed "
											+ "in a vdrive for copy_tier";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							// no specific message for the exitVal
							outTmp = "MultiDrive tier creation failed";
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}

						// quit if failed
						System.exit(0);
					}
				}

				else if (tierType == 0)
				{
					// Transform Boot Drive Task

					boolean first = true;
					int firstMult = 1000;

					// Boot drive transform. Every outcome of this branch ends the program; a
					// success first asks for a reboot.
					final Process p;
					try
					{
						outLog("start Transform bootDrive Task", false);

						deleteCompletionFile(); // delete completion file ahead of run

						int progress = 0;
						// Initialize progress property.
						Random random = new Random();
						setProgress(0);
						outLog("--transform bootDrive start", false);
						Runtime rt = Runtime.getRuntime();

						outLog(morphBootCmd, false);
						p = rt.exec(morphBootCmd);

						// set timeout for process kill
						Timer timer = new Timer();
						TimerTask task = new TimeoutProcessKiller(p);
						// 300 s, the longest of the timeouts.
						int timeoutValue = 300000;
						timer.schedule(task, timeoutValue);

						while ((progress < 100) && !isCancelled())
						{
							progress += Math.min(random.nextInt(10), 90);

							if (progress >= 90)
								progress = 90;
							// Make random progress.
							setProgress(progress);

							Thread.sleep(random.nextInt(firstMult));
							if (first == true)
							{
								first = false;
								// After the first pass, sleeps last up to 13 s.
								firstMult = 13000;
							}

							outTmp = "transform boot loop progress = " + progress;
							outLog(outTmp, false);

							if (completionFileExists())
							{
								completedCompletion = true;
								outTmp =
										"Completed in middle of progress loop result "
												+ completionFileResult;
								outLog(outTmp, false);
								break;
							}
							try
							{
								// exitValue throws while the process is still running
								exitVal = p.exitValue();
								completedTimeout = true;
								outLog("Completed in middle due to a timeout", false);
								break;

							}
							catch (Exception e)
							{
								// still running
							}

						}

						if (completedCompletion || completedTimeout)
						{
							if (completedCompletion)
							{
								exitVal = completionFileResult;
								task.cancel();
							}
							if (completedTimeout)
							{
								exitVal = -1;
							}
						}
						else
						{
							outLog("transform boot before p.waitFor ", false);
							returnVal = p.waitFor();

							outTmp = morphBootCmd + " ran with returnVal = " + returnVal;
							outLog(outTmp, false);
							task.cancel();
							exitVal = p.exitValue();
							outTmp = morphBootCmd + " ran with exitVal = " + exitVal;
							outLog(outTmp, false);
							// completion file result takes precedence over the exit code
							if (completionFileExists() == true)
							{
								exitVal = completionFileResult;
								outTmp =
										"transform boot create completion file exists exitVal = "
												+ exitVal;
								outLog(outTmp, false);
							}

						}
						// Goes straight to 100 here, while the tier paths stop at 95.
						setProgress(100);

						outLog("-- transform boot adv near end of try", false);
						p.destroy();

					}
					catch (Exception e)
					{

						// do not process progress

						outLog("-- transform boot adv start of catch", false);
						outLog("ecmd.exe failed execution", true);
						outLog("Error transforming boot drive", true);

						JOptionPane.showMessageDialog(mainWindow, "Error morph boot drive");

						System.exit(0);
					}

					// Zero or positive is success. doReboot is called before the program exits
					// after this chain.
					if (exitVal >= 0)
					{
						outLog("Boot Drive successfully transformed", false);
						JOptionPane.showMessageDialog(mainWindow,
								"Boot Drive successfully transformed. Click OK button to reboot now. Data could be lost if system not rebooted.");
						doReboot();
					}
					else if (exitVal == -8)
					{
						outLog("Transform Current Boot Drive failed: boot drive is EFI, not supported",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Current Boot Drive failed: boot drive is EFI, not supported");
						System.exit(0);
					}
					else if (exitVal == -16)
					{
						outLog("##### Transform failed: volume or partition not allowed on non boot drive",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: There are partitions on non-boot drive.\n Please remove partition(s) and try again");
						System.exit(0);
					}
					else if (exitVal == -13)
					{
						outLog("##### Transform failed: read error on boot drive", true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Read error on boot drive.\n Please run chkdsk or other disk tool and try again");
						System.exit(0);
					}
					else if (exitVal == -3)
					{
						outLog("##### Transform failed: could not shrink data on drive",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Failed to shrink volume.\n Please remove some data from the last volume and try again");
						System.exit(0);
					}
					else if (exitVal == -43)
					{
						outLog("##### Transform failed: could not shrink data on drive, chkdsk needed",
								true);
						JOptionPane.showMessageDialog(null,
								"Transform Boot Drive failed: Failed to shrink volume.\n Recommend run chkdsk on this volume and try again");
						System.exit(0);
					}
					else if (exitVal == -35)
					{
						outTmp =
								"Could not shrink highest volume of boot drive to fast license capacity "
										+ (licMaxSsdCapacity >> 30)
										+ " GiB"
										+ " greater than license SSD size is not supported.\n"
										+ "Suggest :\n"
										+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
										+ "larger SSDs.\n"
										+ "2. Use Disk Manager to shrink the size of the data volume "
										+ "by at least "
										+ (licMaxSsdCapacity >> 30)
										+ " GiB"
										+ " and retry this command.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(null, outTmp);
						System.exit(0);
					}
					else if (exitVal == -20)
					{
						outTmp =
								"Transforming a fast boot drive with capacity greater than"
										+ " license SSD size is not supported.\n"
										+ "Suggest one of the following:\n"
										+ "1. Upgrade to Quadano FuzeDrive Plus which can support "
										+ "larger SSDs at www.vendor.example/upgrade.\n"
										+ "2. Use a third party image migration tool to clone your "
										+ "current C:\n"
										+ "to the slower, capacity device (e.g. HDD) first, reboot"
										+ " from the HDD,\n then use the Accelerate My "
										+ "Boot Drive option instead.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(null, outTmp);
						System.exit(0);
					}
					else if (exitVal == -44)
					{
						outLog("##### Transform failed: boot volume split across two drives not supported",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Boot volume split across two drives not supported.\n Reinstall windows on a system that only has a single drive to prevent this");
						System.exit(0);
					}
					else if (exitVal == -8)
					{
						outLog("##### Transform failed: data on fast drive not allowed for copy_tier",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Data on fast drive not allowed for copy_tier");
						System.exit(0);
					}
					else if (exitVal == -11)
					{
						outLog("EN_ERROR_RECOVERYPART should not get here", false);
						outLog("##### Transform failed: A recovery partition after a data volume on the boot drive not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Remove acceleration cannot proceed. A reserve partition "
												+ "has been detected at the end of boot drive "
												+ bootDriveStr
												+ ".\n"
												+ "Please manually shrink the size of your C: and"
												+ "manually move the reserve partition before attempting to "
												+ "remove the fast tier capacity.");
						System.exit(0);
					}
					else if (exitVal == -10)
					{
						outLog("##### Transform failed: NVMe drives are not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: NVMe drives are not supported.");
						System.exit(0);
					}
					else if (exitVal == -46)
					{
						outLog("##### Transform failed: Single media tier with EFI not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: Single media tier with EFI not supported.");
						System.exit(0);
					}
					else if (exitVal == -45)
					{
						outLog("##### Transform failed: 4K native sector size drives are not supported.",
								true);
						JOptionPane
								.showMessageDialog(
										null,
										"Transform Boot Drive failed: 4K native sector size drives are not supported.");
						System.exit(0);
					}
					else if (exitVal == -62)
					{
						// Only the wording differs; the message names EFI boot drives when there
						// are EFI boot partitions.
						if (cntBootEfiPartitions > 0)
						{
							outTmp =
									"Transform EFI Boot Drive failed with bootgpt because it will exceed"
											+ " the maximum " + (licMaxSsdCapacity >> 30)
											+ " GiB of fast tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
						else
						{
							outTmp =
									"Transform Boot Drive failed because it will exceed"
											+ " the maximum " + (licMaxSsdCapacity >> 30)
											+ " GiB of fast tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
					}
					else if (exitVal == -34)
					{
						if (cntBootEfiPartitions > 0)
						{
							outTmp =
									"Transform EFI Boot Drive failed with bootgpt because it will exceed"
											+ " the maximum " + (licTotCapacity >> 30)
											+ " GiB total tier " + "capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
						else
						{
							outTmp =
									"Transform Boot Drive failed because it will exceed"
											+ " the maximum " + (licTotCapacity >> 30)
											+ " GiB " + "of total tier capacity supported with this "
											+ licDescription;
							outLog(outTmp, true);
							JOptionPane.showMessageDialog(mainWindow, outTmp);
							System.exit(0);
						}
					}
					else if (exitVal == -53)
					{
						outTmp =
								"Transform Boot Drive failed because it will exceed"
										+ " the maximum " + licMaxTdisks
										+ " " + fuzeDriveNamePlural
										+ " supported with this "
										+ licDescription;
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal == -45)
					{
						outTmp =
								"Transform Boot Drive failed: 4K native sector size drives are not supported.";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal == -7)
					{
						outTmp = "Transform Boot Drive failed: individual drives in a tier must be > 2GB";
						outLog(outTmp, true);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
						System.exit(0);
					}
					else if (exitVal < 0)
					{
						outLog("Transform exitVal = " + exitVal + " = 0x"
								+ Integer.toHexString(exitVal), false);
						// shift up and back to get the sign extended low 16 bits
						int shiftErrVal = exitVal << 16;
						shiftErrVal = shiftErrVal >> 16;
						outLog("Transform shiftErrVal = " + shiftErrVal, false);
						// A low part of 11 marks the recovery partition case. For example exitVal
						// 0x8014000B, whose bits 16 to 30 hold 20, gives 11 here.
						if (shiftErrVal == 11)
						{
							// required GiB is held in the bits above the error code
							int requiredGib = exitVal << 1;
							// << 1 drops the sign bit and >> 17 then keeps bits 16 to 30; for
							// 0x8014000B that is 20 GiB.
							requiredGib = requiredGib >> 17;
							outLog("Transform saw EN_ERROR_RECOVERYPART requiredGib = "
									+ requiredGib, false);

							outTmp =
									"Remove acceleration cannot proceed."
											+ "A Reserved Partition exists at the end of the boot drive "
											+ modTierName
											+ ".\n"
											+ "Please manually shrink the size of your C: by at least "
											+ requiredGib
											+ " GiB and\n"
											+ "manually move the Reserved Partition to create an unallocated "
											+ " partition of \n"
											+ "at least "
											+ requiredGib
											+ " GIB before attempting to "
											+ "remove acceleration.";
							outLog(outTmp, true);
							// No exit here; the exit after the chain ends the program.
							JOptionPane.showMessageDialog(mainWindow, outTmp);
						}
						else
						{
							// display message for failed command
							outLog("Transform saw unrecognized exitVal = " + exitVal,
									false);
							JOptionPane.showMessageDialog(mainWindow,
									"Transform Current Boot Drive failed");
							System.exit(0);
						}
					}
					else
					{
						outLog("Transform Current Boot Drive failed", true);
						JOptionPane.showMessageDialog(mainWindow,
								"Transform Current Boot Drive failed");
						System.exit(0);
					}
					// Every transform outcome stops here, so tier type 0 never reaches the code
					// below.
					System.exit(0);
				}

				// Reached only after a successful create of types 1 to 4, or by type 5.
				outLog("Near end CreateTierDialog task", false);

				// Set when the user cancelled; the created tier is removed again instead of being
				// configured.
				if (cancelCreate == true)
				{
					outTmp = "cancelCreate pressed back out of tier creation tierType " + tierType;
					outLog(outTmp, false);

					// Both undo paths report the outcome, put back the page size and drive type,
					// and then end the program.
					if (tierType == 2 || tierType == 1 || tierType == 3)
					{
						// creation cancelled undo the create
						if (undoGarreVik())
						{
							outTmp = fuzeDriveName + " create undone successfully.";
							outLog(outTmp, false);

							// give message
							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create successfully done.");
						}
						else
						{
							outTmp = fuzeDriveName + " create could not be undone.";
							outLog(outTmp, false);

							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create could not be undone.");
						}
						if (initPageSizeSel != pageSizeSel)
						{
							outTmp =
									"After tier create cancel --pagesize now " + pageSizeSel
											+ " return pagesize to " + initPageSizeSel;
							outLog(outTmp, false);
							doPageSize(initPageSizeSel);
						}
						if (initDriveTypeSel != driveTypeSel)
						{
							outTmp =
									"After tier create cancel --drivetype now " + driveTypeSel
											+ " return pagesize to " + initDriveTypeSel;
							outLog(outTmp, false);
							doDriveType("", initDriveTypeSel);
						}
						System.exit(0);
					}

					else if (tierType == 4 || tierType == 0)
					{
						// creation cancelled undo the create
						if (undoMorphCreate(tierType) == true)
						{
							outTmp = fuzeDriveName + " create undone successfully.";
							outLog(outTmp, false);

							// give message
							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create successfully done.");
						}
						else
						{
							outTmp = fuzeDriveName + " create could not be undone.";
							outLog(outTmp, false);

							JOptionPane.showMessageDialog(mainWindow,
									"Undo tier create could not be undone.");
						}
						if (initPageSizeSel != pageSizeSel)
						{
							outTmp =
									"After tier create cancel --pagesize now " + pageSizeSel
											+ " return pagesize to " + initPageSizeSel;
							outLog(outTmp, false);
							doPageSize(initPageSizeSel);
						}
						if (initDriveTypeSel != driveTypeSel)
						{
							outTmp =
									"After tier create cancel --drivetype now " + driveTypeSel
											+ " return drivetype to " + initDriveTypeSel;
							outLog(outTmp, false);
							doDriveType("", initDriveTypeSel);
						}
						System.exit(0);

					}
					else if (tierType == 5)
					{
						// Type 5 has no undo and goes on to the result messages.
						outTmp = "Undo not supported for vDrive create";
						outLog(outTmp, false);

						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}

				}

				// Order applied: promote rate, then policy, then promote on or off, then cache,
				// then the bootable update.
				if (tierType != 5)
				{
					// apply the promote rate
					outTmp =
							"rate start --promote rate N = 10 AG = 1 promoteRate = "
									+ promoteRate;
					outLog(outTmp, false);
					doPromoteRate(promoteRate, true);

					outLog("start --policy", false);
					doPolicy(policy, true);

					// set promote based on selection
					outLog("global start --promote", false);
					doPromote(promoteOnOff, true);

					// do cache if requested
					cacheExitVal = doCacheCreateDel(true, false, cacheSizeSel, null);
					// Results handled: 0 created, -1 failed, -2 no cache needed, -17 refused but
					// can be forced, -12 not enough memory. Any other value gets a generic failure
					// message.
					if (cacheExitVal == 0)
					{
						cacheMsg = cacheSizeSel + " Cache for " + fuzeDriveName + " " + tddDrive
								+ " created";
					}
					else if (cacheExitVal == -1)
					{
						cacheMsg =
								"Failed to create Cache for " + fuzeDriveName + " " + tddDrive;
					}
					else if (cacheExitVal == -2)
					{
						cacheMsg =
								"No need to create Cache for " + fuzeDriveName + " " + tddDrive;
					}
					else if (cacheExitVal == -17)
					{

						// The suggested command uses completionFileResult as the tier number.
						cacheMsg =
								"Failed to create Cache for "
										+ fuzeDriveName
										+ " "
										+ tddDrive
										+ "However, there may be enough memory to create the cache, "
										+ "but other applications could\n"
										+ "be impacted. To create a cache anyway,"
										+ " in a command window "
										+ "with admin privileges, do \n" + "ecmd --create cache t="
										+ completionFileResult + " " + cacheSize + " --force ";
					}
					else if (cacheExitVal == -12)
					{
						cacheMsg =
								"Failed to create Cache for "
										+ fuzeDriveName
										+ " "
										+ tddDrive
										+ "Not enough memory in system to create the "
										+ cacheSize + " cache";
					}
					else
					{
						cacheMsg = "Cache create failed for " + fuzeDriveName + " " + tddDrive;
					}

					outLog(cacheMsg, false);

					if (makeBootable == true)
					{
						// do update
						outLog("start --update", false);
						// With two drives chosen, both names go to doUpdate; otherwise only the
						// first.
						if (cntSelected == 2)
						{
							updateOk = doUpdate(drive0Name, drive1Name);
						}
						else
						{
							updateOk = doUpdate(drive0Name, null);
						}
						outTmp = "complete --update updateOk = " + updateOk + " exitVal = " + exitVal;
						outLog(outTmp, false);
					}
				}

				setProgress(100);
				// Only a non-negative result counts as success; completionFileResult then holds
				// the tier number used below.
				if (exitVal >= 0)
				{
					// check for carveOut condition
					boolean carveOut = doGetCarveOut(completionFileResult, "");
					// A carve-out means the fast drive was larger than the licensed fast tier, and
					// its remainder was made into a separate drive.
					if (carveOut)
					{
						// check the type of carveOut
						int driveCarveOut = doGetCarveOutDrive();
						// -1 means the remainder became a vDrive; any other value is the number of
						// the drive that holds it.
						if (driveCarveOut == -1)
						{
							// The tier number is shown in two digits; for example 3 gives "T03".
							outTmp =
									"Tier T"
											+ String.format("%02d", completionFileResult)
											+ " "
											+ quadanoProduct
											+ " successfully created."
											+ "\nBecause this "
											+ licDescription
											+ " only allows "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB fast tier "
											+ "\ncapacity and the fast tier drive\n"
											+ "was larger, a vDrive was created\n"
											+ "with the remainder. This drive can be seen in Disk Manager\n"
											+ "and Device Manager and can be used as a normal drive";
						}
						else
						{
							outTmp =
									"Tier T"
											+ String.format("%02d", completionFileResult)
											+ " "
											+ quadanoProduct
											+ " successfully created."
											+ "\nBecause this "
											+ licDescription
											+ " only allows "
											+ (licMaxSsdCapacity >> 30)
											+ " GiB fast tier "
											+ "\ncapacity and the fast tier drive"
											+ " was larger, Drive"
											+ driveCarveOut
											+ " was created\n"
											+ "with the remainder. This drive can be seen in Disk Manager\n"
											+ "and Device Manager and can be used as a normal drive";
						}
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}

					// Only one success message follows: bootable, multidrive, vDrive, or the
					// generic one when no carve-out message has already been shown.
					if ((makeBootable == true) && (updateOk == true))
					{
						outTmp =
								"Bootable " + fuzeDriveName + " successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow,
								"Tiered Disk Made Bootable\n" + "Please run your third"
										+ " party OS Clone utility and\nselect the T"
										+ String.format("%02d", completionFileResult) + " "
										+ quadanoProduct + " as the target disk.");
					}
					else if (tierType == 3)
					{
						outTmp = "MultiDrive Tier successfully created";
						// If either group is empty, only one vdrive was created, which is single
						// mode.
						if ((cntFastSel == 0) || (cntSlowSel == 0))
						{
							// show specific message for single mode case
							outTmp = "Single Mode MultiDrive Tier successfully created";
						}
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
					else if (tierType == 5)
					{
						outTmp = "vDrive successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
					else if (!carveOut)
					{
						outTmp = "Tier successfully created";
						outLog(outTmp, false);
						JOptionPane.showMessageDialog(mainWindow, outTmp);
					}
				}

				else
				{
					setProgress(100);

					if (tierType == 5)
					{
						outLog("vDrive creation failed", false);
						JOptionPane.showMessageDialog(mainWindow, "vDrive creation failed");
					}
					else
					{
						outLog(fuzeDriveName + " creation failed", false);
						JOptionPane.showMessageDialog(mainWindow, fuzeDriveName + " creation failed");
					}
				}
				setVisible(false);

				// restore the original page size
				outTmp =
						"After tier create now pageSizeSel = " + pageSizeSel
								+ " original initPageSizeSel " + initPageSizeSel;
				outLog(outTmp, false);
				if (initPageSizeSel != pageSizeSel)
				{
					outTmp =
							"After tier create --pagesize now " + pageSizeSel
									+ " return pagesize to " + initPageSizeSel;
					outLog(outTmp, false);
					doPageSize(initPageSizeSel);
				}
				// restore the original drive type
				outTmp =
						"After tier create now driveTypeSel = " + driveTypeSel
								+ " original initdriveTypeSel " + initDriveTypeSel;
				outLog(outTmp, false);
				if (initDriveTypeSel != driveTypeSel)
				{
					outTmp =
							"After tier create --drivetype now " + driveTypeSel
									+ " return drivetype to " + initDriveTypeSel;
					outLog(outTmp, false);
					doDriveType("", initDriveTypeSel);
				}

				// -2 is only logged; -3 (cache step skipped) shows nothing.
				if (cacheExitVal >= 0)
				{
					outTmp = "Cache OK msg |" + cacheMsg + "|";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, cacheMsg);
				}
				else if (cacheExitVal == -1 || cacheExitVal == -17 || cacheExitVal == -12)
				{
					outTmp = "Cache fail msg |" + cacheMsg + "|";
					outLog(outTmp, false);
					JOptionPane.showMessageDialog(mainWindow, cacheMsg);
				}
				else if (cacheExitVal == -2)
				{
					outTmp = "No create cache requested |" + cacheMsg + "|";
					outLog(outTmp, false);

				}

				// Types 1 to 4 end the program here. Type 5 returns, so the caller keeps running.
				if (tierType != 5)
				{
					System.exit(0);
				}
				return null;

			}

		}

	}

}

package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.quadano.services.EnmService;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives eConfig's windows from a test thread as a person would, on the event
 * thread, and runs paths that end in System.exit in a child JVM.
 */
final class Screens {
    private static final long WAIT_MILLIS = 30000;

    private Screens() {
    }

    /** Runs a task on the event thread without waiting: a modal dialog blocks only that thread. */
    static <T> FutureTask<T> start(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeLater(future);
        return future;
    }

    /** Waits for the task to end (WAIT_MILLIS at most) and returns its result. */
    static <T> T done(Future<T> task) throws Exception {
        return task.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Starts building the main panel as Econfig does (log opened first); it stops in the licence dialog. */
    static FutureTask<ConfigPanel> build(JFrame frame) {
        EnmService.getInstance().startLog("econfigure.log");
        return start(() -> new ConfigPanel(frame));
    }

    /** Builds the main panel and continues past the licence dialog. */
    static ConfigPanel newPanel(JFrame frame) throws Exception {
        FutureTask<ConfigPanel> panel = build(frame);
        click("Continue");
        return done(panel);
    }

    /**
     * Licence values set in test code after the panel is built: the application code (e.g. 4
     * workstation, 127 all features), room for more tiers, drives and capacity, 8 GB of cache.
     */
    static ConfigPanel license(ConfigPanel panel, int application) throws Exception {
        set(panel, "licApplication", (byte) application);
        set(panel, "licMaxTdisks", (byte) 8);
        set(panel, "licMaxPdisks", (byte) 16);
        set(panel, "licMaxSsdCapacity", 1L << 42);
        set(panel, "licTotCapacity", 1L << 44);
        set(panel, "licProductLvl", (short) 1);
        set(panel, "licCacheGb", 8);
        return panel;
    }

    /** Shows the main panel in the frame as Econfig does and clicks its Change Settings button. */
    static FutureTask<Window> changeSettings(JFrame frame, ConfigPanel panel) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame.setContentPane(panel);
            frame.pack();
            frame.setVisible(true);
        });
        return click("Change Settings");
    }

    /** Waits for an enabled button with this text in a showing window and clicks it (see press). */
    static FutureTask<Window> click(String text) throws Exception {
        return click(window -> true, text);
    }

    /** The same in a window that passes the test, e.g. CreateTierDialog.class::isInstance. */
    static FutureTask<Window> click(Predicate<Window> in, String text) throws Exception {
        return press(await(AbstractButton.class, button -> text.equals(button.getText()) && button.isEnabled()
                && in.test(SwingUtilities.getWindowAncestor(button)), WAIT_MILLIS, "button \"" + text + "\""));
    }

    /**
     * Clicks the button on the event thread without waiting, as the click may open a modal dialog;
     * returns the click, done (with the button's window) when its handler has returned.
     */
    static FutureTask<Window> press(AbstractButton button) {
        Window window = SwingUtilities.getWindowAncestor(button);
        return start(() -> {
            button.doClick();
            return window;
        });
    }

    /** Ticks the box of the row in the panel's column (fastCkBoxes, slowCkBoxes) and waits for its handler. */
    static void tick(ConfigPanel panel, String column, int row) throws Exception {
        done(press(((JCheckBox[]) get(panel, column))[row]));
    }

    /** Selects the item in the combo box on the event thread; the box must take it. */
    static void choose(JComboBox<?> box, Object item) throws Exception {
        SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
        assertEquals(item, box.getSelectedItem());
    }

    /**
     * Waits for a message box (a progress monitor's pane, a JOptionPane subclass, is left alone)
     * and answers it with its first button (Yes, OK) if it says what is expected (null: anything);
     * else fails leaving it open, so the program cannot go on. Returns what it says. Waits twice
     * WAIT_MILLIS: a create's progress loop sleeps up to 13 s a pass.
     */
    static String message(String expected) throws Exception {
        JOptionPane pane = await(JOptionPane.class, p -> p.getClass() == JOptionPane.class, 2 * WAIT_MILLIS,
                "message \"" + expected + "\"");
        if (expected != null) {
            assertEquals(expected, String.valueOf(pane.getMessage()));
        }
        return answer(pane);
    }

    /** Closes the pane with its first button; returns what it said. */
    static String answer(JOptionPane pane) throws Exception {
        // Showing its dialog posts an event on which JOptionPane resets its value: show() posts it
        // holding the tree lock, so a click posted after taking the lock comes after it and counts.
        FutureTask<Window> click;
        synchronized (pane.getTreeLock()) {
            click = press(find(pane, AbstractButton.class, button -> true));
        }
        done(click);
        return String.valueOf(pane.getMessage());
    }

    /** Waits for a showing window of the type. */
    static <T extends Window> T await(Class<T> type) throws Exception {
        return await(type, window -> true);
    }

    /** Waits for a showing component of the type that passes the test (a window, or one in a window). */
    static <T extends Component> T await(Class<T> type, Predicate<? super T> test) throws Exception {
        return await(type, test, WAIT_MILLIS, type.getSimpleName());
    }

    private static <T extends Component> T await(Class<T> type, Predicate<? super T> test, long millis, String what)
            throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (Window window : Window.getWindows()) {
                T found = window.isShowing() ? find(window, type, c -> c.isShowing() && test.test(c)) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        fail("no " + what + " showed");
        return null;
    }

    /** The first component of the type that passes the test in the component's tree, the component first. */
    static <T extends Component> T find(Component component, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component inner : ((Container) component).getComponents()) {
                T found = find(inner, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets a field of the panel (or of any object), e.g. the licence values behind the checks. */
    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            if (type.getSuperclass() == null) {
                throw e;
            }
            return field(type.getSuperclass(), name);
        }
    }

    /** Steps a scenario takes in a child JVM. */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs a scenario in its child JVM: the program ends the JVM (0) after its outcome; a failed
     * step, or a program that does not exit, ends it with 1.
     */
    static void scenario(Steps steps) {
        try {
            steps.run();
            Thread.sleep(WAIT_MILLIS);
            System.err.println("the program did not exit");
        } catch (Throwable failure) {
            failure.printStackTrace();
        }
        Runtime.getRuntime().halt(1);
    }

    /** Runs a class's main in a child JVM with this JVM's class path, settings and environment. */
    static int inChildJvm(Class<?> main, String... args) throws Exception {
        return inChildJvm(null, main, args);
    }

    /** The same, with a folder put first on the child's PATH (e.g. one holding a test-only ecmd). */
    static int inChildJvm(File firstOnPath, Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Dstubs.dir=" + System.getProperty("stubs.dir"),
                "-Dnative.library=" + System.getProperty("native.library"),
                main.getName()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        if (firstOnPath != null) {
            builder.environment().put("PATH", firstOnPath + File.pathSeparator + System.getenv("PATH"));
        }
        Process child = builder.start();
        if (!child.waitFor(3, TimeUnit.MINUTES)) {
            child.destroyForcibly();
            fail(main.getName() + " did not end");
        }
        return child.exitValue();
    }
}

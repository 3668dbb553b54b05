package garrevik;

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
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives eConfig's windows from a test thread as a person would, on the event
 * thread, and runs paths that end in System.exit in a child JVM.
 */
final class Screens {
    static final long WAIT_MILLIS = 30000;

    private Screens() {
    }

    /** Runs a task on the event thread without waiting: a modal dialog blocks only that thread. */
    static <T> FutureTask<T> start(Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeLater(future);
        return future;
    }

    /** Builds the main panel as Econfig does (log opened first) and continues past the licence dialog. */
    static ConfigPanel newPanel(JFrame frame) throws Exception {
        EnmService.getInstance().startLog("econfigure.log");
        FutureTask<ConfigPanel> panel = start(() -> new ConfigPanel(frame));
        click("Continue");
        return panel.get(WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Waits for an enabled button with this text in a showing window, clicks it; returns the window. */
    static Window click(String text) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                AbstractButton button = window.isShowing() ? find(window, AbstractButton.class, text) : null;
                if (button != null && button.isShowing() && button.isEnabled()) {
                    SwingUtilities.invokeAndWait(button::doClick);
                    return window;
                }
            }
            Thread.sleep(100);
        }
        fail("no button \"" + text + "\" showed");
        return null;
    }

    /** Waits for a message box, returns its message and closes it with its first button. */
    static String message() throws Exception {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, null) : null;
                if (pane != null) {
                    AbstractButton first = find(pane, AbstractButton.class, null);
                    SwingUtilities.invokeAndWait(first::doClick);
                    return String.valueOf(pane.getMessage());
                }
            }
            Thread.sleep(100);
        }
        fail("no message showed");
        return null;
    }

    /** The first component of the type (with this text, if not null) in the container's tree. */
    static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && (text == null
                    || component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T inner = find((Container) component, type, text);
                if (inner != null) {
                    return inner;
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

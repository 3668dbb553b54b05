package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadano.services.EnmService;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Rule;
import org.junit.Test;
import standins.StandIns;

/** The licence dialogs: every code is refused (no licence is installed; ecmd --license always refuses). */
public class LicenseTest {
    private static final String CODE = "1234-5678-ABCD-EF22";
    @Rule
    public final StandIns.Service service = StandIns.service();

    /** Clicks a button that opens a modal dialog: the click ends when that dialog closes. */
    private static FutureTask<Window> press(String text) {
        FutureTask<Window> click = new FutureTask<>(() -> Screens.click(text));
        new Thread(click).start();
        return click;
    }

    private static <T> T done(FutureTask<T> task) throws Exception {
        return task.get(Screens.WAIT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Waits for the activation code dialog, types the code, picks the method (if offered) and applies. */
    private static void apply(String code, String method) throws Exception {
        JTextField field = null;
        JComboBox<?> methods = null;
        for (long end = System.currentTimeMillis() + Screens.WAIT_MILLIS; field == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && "Activation Code Entry".equals(((JDialog) window).getTitle())) {
                    field = Screens.find(window, JTextField.class, null);
                    methods = Screens.find(window, JComboBox.class, null);
                }
            }
        }
        JTextField codeField = field;
        JComboBox<?> methodBox = methods;
        assertEquals(method == null, methodBox == null);
        SwingUtilities.invokeAndWait(() -> {
            codeField.setText(code);
            if (methodBox != null) {
                methodBox.setSelectedItem(method);
            }
        });
        press("Apply");
    }

    @Test
    public void everyLicenceCodeIsRefused() throws Exception {
        JFrame frame = new JFrame();
        EnmService.getInstance().startLog("econfigure.log");
        FutureTask<ConfigPanel> building = Screens.start(() -> new ConfigPanel(frame));
        // at start: the invalid licence dialog; a code not in the XXXX-XXXX-XXXX-XXXX form stops in the dialog
        FutureTask<Window> enter = press("Enter License");
        apply("1234-5678-ABCDE-F22", null);
        assertEquals("License must be in form 1234-5888-AABB-CDE8\nRe-enter data using License button", Screens.message());
        JDialog licence = (JDialog) done(enter);
        assertEquals("eConfig 1.0 (stand-in)", licence.getTitle());
        assertEquals("Invalid License", ((JLabel) Screens.get(licence, "trialPermVersion")).getText());
        assertEquals("  License check failed!", ((JLabel) Screens.get(licence, "licenseNameLab")).getText());
        ConfigPanel panel = done(building);
        SwingUtilities.invokeAndWait(() -> {
            frame.setContentPane(panel);
            frame.pack();
            frame.setVisible(true);
        });

        // Change Settings, License, Enter License: a well-formed code goes to ecmd, which refuses it
        FutureTask<Window> changeSettings = press("Change Settings");
        enter = press("License");
        press("Enter License");
        apply(CODE, null);
        assertEquals("Error updating license, problem with activation code " + CODE + " , contact support@vendor.example",
                Screens.message());
        done(enter);

        // offline activation is offered to a licence that is not a client one (set here in test code)
        Screens.set(panel, "licApplication", (byte) 1);
        enter = press("License");
        press("Enter License");
        apply(CODE, "Offline Activation");
        press("Generate File");
        assertEquals("License activate failed, re-enter activation code", Screens.message());
        done(enter);
        Screens.click("Cancel");
        done(changeSettings);
        frame.dispose();

        List<String> log = StandIns.read("econfigure.log");
        assertFalse(log.stream().anyMatch(line -> line.contains("ecmd --license 1234-5678-ABCDE-F22")));
        assertTrue(log.stream().anyMatch(line -> line.endsWith(" ecmd --license " + CODE + " --suppress")));
        assertTrue(log.stream().anyMatch(line -> line.endsWith(" ecmd --license: ran with exitVal = 1")));
    }
}

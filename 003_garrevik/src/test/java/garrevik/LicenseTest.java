package garrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.FutureTask;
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

    /** Waits for the activation code dialog, types the code, picks the method (if offered) and applies. */
    private static void apply(String code, String method) throws Exception {
        JDialog entry = Screens.await(JDialog.class, dialog -> "Activation Code Entry".equals(dialog.getTitle()));
        JTextField field = Screens.find(entry, JTextField.class, text -> true);
        JComboBox<?> methods = Screens.find(entry, JComboBox.class, box -> true);
        assertEquals(method == null, methods == null);
        SwingUtilities.invokeAndWait(() -> field.setText(code));
        if (methods != null) {
            Screens.choose(methods, method);
        }
        Screens.click("Apply");
    }

    @Test
    public void everyLicenceCodeIsRefused() throws Exception {
        JFrame frame = new JFrame();
        FutureTask<ConfigPanel> building = Screens.build(frame);
        // at start: the invalid licence dialog; a code not in the XXXX-XXXX-XXXX-XXXX form stops in the dialog
        FutureTask<Window> enter = Screens.click("Enter License");
        apply("1234-5678-ABCDE-F22", null);
        Screens.message("License must be in form 1234-5888-AABB-CDE8\nRe-enter data using License button");
        JDialog licence = (JDialog) Screens.done(enter);
        assertEquals("eConfig 1.0 (stand-in)", licence.getTitle());
        assertEquals("Invalid License", ((JLabel) Screens.get(licence, "trialPermVersion")).getText());
        assertEquals("  License check failed!", ((JLabel) Screens.get(licence, "licenseNameLab")).getText());
        ConfigPanel panel = Screens.done(building);

        // Change Settings, License, Enter License: a well-formed code goes to ecmd, which refuses it
        FutureTask<Window> changeSettings = Screens.changeSettings(frame, panel);
        enter = Screens.click("License");
        Screens.click("Enter License");
        apply(CODE, null);
        Screens.message("Error updating license, problem with activation code " + CODE + " , contact support@vendor.example");
        Screens.done(enter);

        // offline activation is offered to a licence that is not a client one (set here in test code)
        Screens.set(panel, "licApplication", (byte) 1);
        enter = Screens.click("License");
        Screens.click("Enter License");
        apply(CODE, "Offline Activation");
        Screens.click("Generate File");
        Screens.message("License activate failed, re-enter activation code");
        Screens.done(enter);
        Screens.click("Cancel");
        Screens.done(changeSettings);
        frame.dispose();

        List<String> log = StandIns.read("econfigure.log");
        assertFalse(log.stream().anyMatch(line -> line.contains("ecmd --license 1234-5678-ABCDE-F22")));
        assertTrue(log.stream().anyMatch(line -> line.endsWith(" ecmd --license " + CODE + " --suppress")));
        assertTrue(log.stream().anyMatch(line -> line.endsWith(" ecmd --license: ran with exitVal = 1")));
    }
}

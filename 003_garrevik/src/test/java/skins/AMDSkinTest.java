/*
 * Builds the example window once for the whole class and keeps one of its buttons. The tests then
 * check, on the event thread, that the Substance look and feel and the AMD skin are active, that
 * buttons use the sharp shaper with no border insets and a rectangular outline, and that the UI
 * fonts match the fixed set. The tests only read the shared frame and button, so their order does
 * not matter, and the frame is disposed after the last one.
 */
package skins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.geom.Area;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.shaper.SubstanceButtonShaper;
import org.pushingpixels.substance.internal.utils.SubstanceCoreUtilities;

/** The example's window in the skin, checked on the event thread as Substance wants; needs a display. */
public class AMDSkinTest {

    private static JFrame frame;
    private static JButton button;

    @BeforeClass
    public static void show() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = SkinExample.show();
            // JToggleButton is not a JButton, so only Cancel and Create match here; the loop
            // overwrites the field, which leaves Create.
            for (Component c : ((Container) frame.getContentPane()).getComponents()) {
                if (c instanceof JButton) {
                    button = (JButton) c;
                }
            }
        });
    }

    @AfterClass
    public static void close() throws Exception {
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * invokeAndWait wraps anything the checks throw in an InvocationTargetException; rethrowing
     * the cause lets a failed assertion show up as an ordinary test failure.
     */
    private static void onEdt(Runnable checks) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(checks);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Test
    public void exampleShowsItsControlsInTheSkin() throws Throwable {
        onEdt(() -> {
            assertTrue(frame.isShowing());
            assertTrue(UIManager.getLookAndFeel() instanceof SubstanceLookAndFeel);
            assertTrue(SubstanceLookAndFeel.getCurrentSkin(button) instanceof AMDSkin);
            assertTrue(button.isShowing());
        });
    }

    @Test
    public void buttonsAreSquare() throws Throwable {
        onEdt(() -> {
            SubstanceButtonShaper shaper = SubstanceCoreUtilities.getButtonShaper(button);
            assertTrue(shaper instanceof SharpButtonShaper);
            assertEquals(new Insets(0, 0, 0, 0), button.getBorder().getBorderInsets(button));
            // The outline for the button's full current size is turned into an Area, which must be
            // a plain rectangle with no rounded corners.
            Area outline = new Area(shaper.getButtonOutline(button, null, button.getWidth(), button.getHeight(), false));
            assertTrue(outline.isRectangular());
        });
    }

    @Test
    public void fontsComeFromTheFixedSet() throws Throwable {
        onEdt(() -> {
            assertEquals(SkinExample.FONT, UIManager.getFont("Button.font"));
            assertEquals(SkinExample.FONT, button.getFont());
            assertEquals(SkinExample.FONT, UIManager.getFont("Label.font"));
            assertEquals(SkinExample.TITLE_FONT, UIManager.getFont("InternalFrame.titleFont"));
        });
    }
}

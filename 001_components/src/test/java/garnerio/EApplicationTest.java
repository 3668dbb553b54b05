/*
 * Starts the example application once for the whole class and checks its window behavior from the
 * test thread: the loader showing and fading out, swapping the content, the options side bar
 * sliding in and out, and an app-bar button releasing after a drag. start prepares the data folder
 * through StandIns, runs the application and finds the EPanel that holds its content. Every test
 * shares that one instance and its window. Timed effects are checked by polling with waitFor
 * rather than with fixed sleeps.
 */
package garnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import example.ComponentsExample;
import garnerio.internal.EAppBarButton;
import garnerio.internal.EAppBarButtonListener;
import standins.StandIns;

/** One application for the class (it owns the animation thread); needs a display. */
public class EApplicationTest {

    private static ComponentsExample app;
    private static EPanel panel;

    @BeforeClass
    public static void start() throws Exception {
        // The data folder is prepared before the application is built, because the application
        // needs it at startup.
        StandIns.freshData();
        // The debug argument makes the example keep uncaught exceptions on the console.
        app = new ComponentsExample(new String[] {"debug"});
        app.run();
        // The content's nearest EPanel ancestor gives the tests access to its app bar and overlay.
        panel = (EPanel) SwingUtilities.getAncestorOfClass(EPanel.class, app.getContent());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about three seconds, then asserts once more, so
        // a condition that never holds fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void exampleRunsWithContentAndLoaderGone() throws Exception {
        assertTrue(panel.isShowing());
        assertTrue(app.getContent().isShowing());
        // onLoad keeps the loader up for at least a second, so the test waits for it to go instead
        // of asserting at once.
        waitFor(() -> !app.isLoaderDisplayed());
    }

    @Test
    public void loaderShowsAndFadesOut() throws Exception {
        // Starts from a hidden loader, so the effect of showLoader can be observed whatever test
        // ran before.
        waitFor(() -> !app.isLoaderDisplayed());
        app.setLoaderMessage("Working");
        app.showLoader();
        assertTrue(app.isLoaderDisplayed());
        app.hideLoader();
        // hiding is a fade: the loader stays until it ends
        assertTrue(app.isLoaderDisplayed());
        waitFor(() -> !app.isLoaderDisplayed());
    }

    @Test
    public void setContentSwapsTheContent() throws Exception {
        JPanel next = new JPanel();
        next.add(new JLabel("next"));
        Component before = app.getContent();

        // Called from the test thread; the assertions that follow expect the swap to be complete
        // when setContent returns.
        app.setContent(next);
        assertSame(next, app.getContent());
        assertTrue(app.isContent(next));
        assertTrue(next.isShowing());
        assertFalse(before.isShowing());
    }

    @Test
    public void optionsButtonTogglesTheSideBar() throws Exception {
        // Component 1 of the overlay is the side bar whose position and visibility are checked
        // below.
        Component bar = panel.overlay.getComponent(1);
        press(panel.appBar.optionsButton);
        assertTrue(panel.overlay.areOptionsDisplayed());
        // The bar slides in, so the test polls until it is visible and its left edge sits 312
        // pixels from the overlay's right edge.
        waitFor(() -> bar.isVisible() && bar.getX() == panel.overlay.getWidth() - 312);

        press(panel.appBar.optionsButton);
        // The displayed flag changes at once on the second press, but the bar hides only after its
        // slide, hence the poll.
        assertFalse(panel.overlay.areOptionsDisplayed());
        waitFor(() -> !bar.isVisible());
    }

    @Test
    public void appBarButtonReleasesAfterDraggingOff() throws Exception {
        EAppBarButton button = new EAppBarButton("Drag", "resources/exampleButton.png");
        List<Boolean> released = new ArrayList<>();
        button.setListener(new EAppBarButtonListener() {
            public void onButtonPressed(EAppBarButton b, boolean selected) {}
            public void onButtonReleased(EAppBarButton b, boolean selected) { released.add(selected); }
        });
        // The pointer leaves before the release, and the listener must still report exactly one
        // release with selected set to true.
        mouse(button, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_EXITED, MouseEvent.MOUSE_RELEASED);
        assertEquals(List.of(true), released);
    }

    /** A mouse click as the button receives it: the pointer enters, presses, releases. */
    private static void press(Component button) throws Exception {
        mouse(button, MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED);
    }

    /**
     * Builds each event at (5, 5) with the left button and dispatches all of them in one
     * event-thread task.
     */
    private static void mouse(Component button, int... ids) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int id : ids) {
                button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        });
    }
}

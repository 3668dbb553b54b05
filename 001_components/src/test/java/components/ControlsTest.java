/*
 * Exercises the custom Swing controls and the direct-render graph in two ways. Some tests put
 * controls in a real frame and push synthetic mouse and key events through them on the event
 * thread. Others paint into off-screen images and then count drawing calls or sample pixels. show
 * builds the test's frame and close disposes it after each test, and sources collects listener
 * event sources in firing order so the assertions can compare them as lists. The graph tests call
 * ValueGraph's line renderer and label formatters directly, and one swaps the static direct-draw
 * context by reflection and puts it back in a finally block.
 */
package components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import example.ComponentsExample.ValueGraph;
import utility.FastTextRender;

/** The controls in a window of their own; needs a display. */
public class ControlsTest {

    /**
     * Listeners append their event sources here; JUnit 4 makes a new test instance per test
     * method, so the list starts empty each time.
     */
    private final List<Object> sources = new ArrayList<>();
    /**
     * Set by show on the event thread and read by close; it stays null in tests that never call
     * show.
     */
    private JFrame frame;

    @After
    public void close() throws Exception {
        // Skips disposal in the paint-only tests, which build no frame.
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /**
     * Every control gets the same 140 by 24 preferred size, so FlowLayout places each one and the
     * synthetic events at point (5, 5) land inside it.
     */
    private void show(JComponent... controls) throws Exception {
        // invokeAndWait makes the frame packed and visible before show returns, so the events sent
        // next reach a laid-out, showing component.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.setLayout(new FlowLayout());
            for (JComponent control : controls) {
                control.setPreferredSize(new Dimension(140, 24));
                frame.add(control);
            }
            frame.pack();
            frame.setVisible(true);
        });
    }

    /**
     * Dispatches all the events in order within one event-thread task, so no other queued event
     * can run between a press and its release.
     */
    private static void send(Component target, AWTEvent... events) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AWTEvent event : events) {
                target.dispatchEvent(event);
            }
        });
    }

    private static MouseEvent mouse(Component c, int id) {
        // Click count 1, no modifiers, point (5, 5) in the target's own coordinates, left button.
        return new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1);
    }

    private static KeyEvent key(Component c, int id) {
        // An Enter key event: key code VK_ENTER with its newline character and no modifiers.
        return new KeyEvent(c, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
    }

    @Test
    public void comboBoxSelectionFiresItsListener() throws Exception {
        EComboBox combo = new EComboBox(new String[] {"KB/s", "MB/s", "GB/s"});
        combo.addActionListener(event -> sources.add(event.getSource()));
        show(combo);

        // Only a press is sent; the lookup that follows relies on that press alone having opened
        // the popup.
        send(combo, mouse(combo, MouseEvent.MOUSE_PRESSED));
        // the press opened the combo box's menu, the one menu on show
        MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // Index 2 is the third item, GB/s; doClick runs on the event thread, selects the item and
        // fires the combo box's action listener.
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getSubElements()[2]).doClick());
        assertEquals(2, combo.getSelectedIndex());
        // Exactly one event fired, and its source is the combo box rather than a menu item.
        assertEquals(List.of(combo), sources);

        // removing an earlier item keeps the selected one selected
        SwingUtilities.invokeAndWait(() -> combo.removeItem(0));
        // Removing item 0 moves GB/s from index 2 to index 1, so the selected index drops by one
        // while the selection stays on the same item.
        assertEquals(1, combo.getSelectedIndex());
    }

    /** Drawing operations that reach an image; the placeholder font shows no pixels. */
    private static int drawCalls(Consumer<Graphics2D> drawing) {
        // The count is a one-element array so the composite lambda can increment it and the method
        // can return it.
        int[] calls = {0};
        Graphics2D g = new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB).createGraphics();
        // Each drawing operation that reaches the raster asks the composite for a context, so each
        // request adds one to the count; the real SrcOver context is handed back so drawing still
        // takes place.
        g.setComposite((src, dst, hints) -> {
            calls[0]++;
            return AlphaComposite.SrcOver.createContext(src, dst, hints);
        });
        drawing.accept(g);
        return calls[0];
    }

    @Test
    public void labelsAndGrayedShadowTextAreDrawn() {
        // Both the String and the char[] constructors must give a label that draws something at
        // 100 by 20.
        for (ELabel label : new ELabel[] {new ELabel("Size"), new ELabel("Size".toCharArray())}) {
            label.setSize(100, 20);
            assertTrue(drawCalls(label::paint) > 0);
        }
        // The two flags are ORed into one byte, so a single call draws text that is both grayed
        // and dark.
        byte grayedDark = FastTextRender.RENDER_TEXT_GRAYED | FastTextRender.RENDER_TEXT_DARK;
        // The text is characters 0 to 4 of Size, drawn with null as the second argument; at least
        // one drawing call must reach the image.
        assertTrue(drawCalls(g -> FastTextRender.drawTextLeftAligned(g, null, "Size".toCharArray(), 0, 4, 0, 0, grayedDark)) > 0);
    }

    /**
     * The timeout turns a renderLine call that never returns into a failure instead of a hung run.
     */
    @Test(timeout = 10000)
    public void graphGridDarkensBlackAndEndsOnNarrowPlots() {
        ValueGraph graph = new ValueGraph();
        // The buffer is far wider than the 200-pixel lines rendered into it, so no index runs past
        // its end.
        int[] row = new int[4096];
        // the top grid line over black stays black
        graph.renderLine(20, 300, 200, row);
        // Alpha 0xFF with every color bit zero: darkening black must neither lighten it nor clear
        // its alpha.
        assertEquals(0xFF000000, row[100]);
        // a bottom-mark row of a plot 5 pixels wide for 6 divisions
        graph.renderLine(162, 130, 200, row);
    }

    /**
     * Fails the test instead of hanging if the second paint never completes.
     */
    @Test(timeout = 10000)
    public void graphPaintsByteRastersAfterAFailedPaint() throws Exception {
        // a direct-draw context of its own, since its first raster fixes how it reads samples
        Field shared = DirectRenderComponent.class.getDeclaredField("context");
        shared.setAccessible(true);
        Object context = shared.get(null);
        shared.set(null, null);
        try {
            ValueGraph graph = new ValueGraph();
            // The size matches both 300 by 200 images, so the graph covers each raster exactly.
            graph.setSize(300, 200);
            // a gray raster fails inside compose, which stops the helper thread
            graph.paint(new BufferedImage(300, 200, BufferedImage.TYPE_BYTE_GRAY).createGraphics());
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g = image.createGraphics();
            // A mid-gray background of 0x808080, so any pixel the graph leaves alone reads back as
            // that value.
            g.setColor(Color.GRAY);
            g.fillRect(0, 0, 300, 200);
            // large enough to be split with the helper thread
            graph.paint(g);
            // (50, 100) must still be the background gray and (100, 20) must be the darker
            // 0x585858; the alpha byte is masked off before each comparison.
            assertEquals(0x808080, image.getRGB(50, 100) & 0xFFFFFF);
            assertEquals(0x585858, image.getRGB(100, 20) & 0xFFFFFF);
        } finally {
            shared.set(null, context);
        }
    }

    @Test
    public void buttonsFireOnPressAndOnEnter() throws Exception {
        EButton button = new EButton("Press");
        EToggleButton toggle = new EToggleButton("Fill");
        List<Boolean> states = new ArrayList<>();
        button.addActionListener(event -> sources.add(event.getSource()));
        toggle.addActionListener(event -> states.add(toggle.isSelected()));
        show(button, toggle);

        // A press and a release in one task must add the button to the list exactly once.
        send(button, mouse(button, MouseEvent.MOUSE_PRESSED), mouse(button, MouseEvent.MOUSE_RELEASED));
        assertEquals(List.of(button), sources);
        SwingUtilities.invokeAndWait(() -> button.requestFocusInWindow());
        // The focus request completes later, so the loop polls up to 300 times at 10 ms, about
        // three seconds, then sends the keys whether or not focus arrived.
        for (int i = 0; i < 300 && !button.hasFocus(); i++) {
            Thread.sleep(10);
        }
        // Enter pressed and released must fire the button a second time.
        send(button, key(button, KeyEvent.KEY_PRESSED), key(button, KeyEvent.KEY_RELEASED));
        assertEquals(List.of(button, button), sources);

        // Once disabled, the button must add nothing to the list when pressed.
        button.setEnabled(false);
        send(button, mouse(button, MouseEvent.MOUSE_PRESSED));
        // Still only the two sources from the click and the Enter key.
        assertEquals(2, sources.size());

        // the toggle flips before its listener hears of it
        send(toggle, mouse(toggle, MouseEvent.MOUSE_PRESSED), mouse(toggle, MouseEvent.MOUSE_PRESSED));
        // Each press alone flips the toggle, with no release needed, so the two presses record
        // true and then false.
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void graphLabelsScaleToKMG() {
        ValueGraph graph = new ValueGraph();
        // Each pair is an input and the text both formatters must give: below 1000 the value keeps
        // one decimal followed by a space; 1234.5 becomes 1.2 K, 3400000 becomes 3.4 M and
        // 2500000000 becomes 2.5 G; the sign is kept, so -1500 gives -1.5 K.
        String[][] cases = {{"950.5", "950.5 "}, {"1234.5", "1.2 K"}, {"3400000", "3.4 M"},
                {"2500000000", "2.5 G"}, {"-1500", "-1.5 K"}};
        char[] text = new char[64];
        for (String[] c : cases) {
            double value = Double.parseDouble(c[0]);
            // The formatter writes into text from offset 0 and returns where it stopped, which
            // sets the length of the String built from the buffer.
            assertEquals(c[1], new String(text, 0, graph.textForXValue(value, text, 0)));
            assertEquals(c[1], new String(text, 0, graph.textForYValue(value, text, 0)));
        }
    }
}

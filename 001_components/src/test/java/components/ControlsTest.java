package components;

import static org.junit.Assert.assertEquals;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import example.ComponentsExample.ValueGraph;

/** The controls in a window of their own; needs a display. */
public class ControlsTest {

    private final List<Object> sources = new ArrayList<>();
    private JFrame frame;

    @After
    public void close() throws Exception {
        if (frame != null) {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    private void show(JComponent... controls) throws Exception {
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

    private static void send(Component target, AWTEvent... events) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (AWTEvent event : events) {
                target.dispatchEvent(event);
            }
        });
    }

    private static MouseEvent mouse(Component c, int id) {
        return new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1);
    }

    private static KeyEvent key(Component c, int id) {
        return new KeyEvent(c, id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
    }

    @Test
    public void comboBoxSelectionFiresItsListener() throws Exception {
        EComboBox combo = new EComboBox(new String[] {"KB/s", "MB/s", "GB/s"});
        combo.addActionListener(event -> sources.add(event.getSource()));
        show(combo);

        send(combo, mouse(combo, MouseEvent.MOUSE_PRESSED));
        // the press opened the combo box's menu, the one menu on show
        MenuElement menu = MenuSelectionManager.defaultManager().getSelectedPath()[0];
        SwingUtilities.invokeAndWait(() -> ((JMenuItem) menu.getSubElements()[2]).doClick());
        assertEquals(2, combo.getSelectedIndex());
        assertEquals(List.of(combo), sources);
    }

    @Test
    public void buttonsFireOnPressAndOnEnter() throws Exception {
        EButton button = new EButton("Press");
        EToggleButton toggle = new EToggleButton("Fill");
        List<Boolean> states = new ArrayList<>();
        button.addActionListener(event -> sources.add(event.getSource()));
        toggle.addActionListener(event -> states.add(toggle.isSelected()));
        show(button, toggle);

        send(button, mouse(button, MouseEvent.MOUSE_PRESSED), mouse(button, MouseEvent.MOUSE_RELEASED));
        assertEquals(List.of(button), sources);
        SwingUtilities.invokeAndWait(() -> button.requestFocusInWindow());
        for (int i = 0; i < 300 && !button.hasFocus(); i++) {
            Thread.sleep(10);
        }
        send(button, key(button, KeyEvent.KEY_PRESSED), key(button, KeyEvent.KEY_RELEASED));
        assertEquals(List.of(button, button), sources);

        button.setEnabled(false);
        send(button, mouse(button, MouseEvent.MOUSE_PRESSED));
        assertEquals(2, sources.size());

        // the toggle flips before its listener hears of it
        send(toggle, mouse(toggle, MouseEvent.MOUSE_PRESSED), mouse(toggle, MouseEvent.MOUSE_PRESSED));
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void graphLabelsScaleToKMG() {
        ValueGraph graph = new ValueGraph();
        String[][] cases = {{"950.5", "950.5 "}, {"1234.5", "1.2 K"}, {"3400000", "3.4 M"},
                {"2500000000", "2.5 G"}, {"-1500", "-1.5 K"}};
        char[] text = new char[64];
        for (String[] c : cases) {
            double value = Double.parseDouble(c[0]);
            assertEquals(c[1], new String(text, 0, graph.textForXValue(value, text, 0)));
            assertEquals(c[1], new String(text, 0, graph.textForYValue(value, text, 0)));
        }
    }
}

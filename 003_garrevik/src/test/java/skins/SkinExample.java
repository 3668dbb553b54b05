/*
 * Builds a demo window of common Swing controls under the AMD skin, with every font forced to one
 * fixed set. show sets the decorated-frame flag, the skin and a font policy that wraps the
 * previous one, then lays out the controls and displays the frame. It must run on the event
 * thread, which main arranges and which the test also does. The two font constants are public so
 * the test can compare the UI defaults against them.
 */
package skins;

import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.fonts.FontSet;

/**
 * A window of standard controls in the AMD skin, with AMDSkinFontPolicy giving Substance one fixed
 * font. Substance wants the skin set and the controls made on the event thread.
 */
public class SkinExample {

    /**
     * FONT serves the control, menu, small and message slots, and TITLE_FONT serves both title
     * slots.
     */
    public static final FontUIResource FONT = new FontUIResource(Font.SANS_SERIF, Font.PLAIN, 13);
    public static final FontUIResource TITLE_FONT = new FontUIResource(Font.SANS_SERIF, Font.BOLD, 13);

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(SkinExample::show);
    }

    /** Applies the skin and the font policy, and shows the window; call on the event thread. */
    public static JFrame show() {
        // This only affects frames created afterwards, so it must come before the JFrame below.
        JFrame.setDefaultLookAndFeelDecorated(true);
        SubstanceLookAndFeel.setSkin(new AMDSkin());
        // The current policy is read before it is replaced and is passed to AMDSkinFontPolicy
        // together with the fixed set.
        SubstanceLookAndFeel.setFontPolicy(new AMDSkinFontPolicy(SubstanceLookAndFeel.getFontPolicy(), new FontSet() {
            public FontUIResource getControlFont() { return FONT; }
            public FontUIResource getMenuFont() { return FONT; }
            public FontUIResource getTitleFont() { return TITLE_FONT; }
            public FontUIResource getWindowTitleFont() { return TITLE_FONT; }
            public FontUIResource getSmallFont() { return FONT; }
            public FontUIResource getMessageFont() { return FONT; }
        }));

        // Zero rows means as many rows as needed, so the ten components below fill two columns in
        // five rows.
        JPanel panel = new JPanel(new GridLayout(0, 2, 10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("Drive"));
        panel.add(new JComboBox<>(new String[] {"SSD", "HDD"}));
        panel.add(new JLabel("Name"));
        panel.add(new JTextField("Tier 1"));
        panel.add(new JCheckBox("Cache", true));
        panel.add(new JRadioButton("Bootable"));
        panel.add(new JToggleButton("Advanced"));
        JProgressBar progress = new JProgressBar();
        progress.setValue(40);
        panel.add(progress);
        panel.add(new JButton("Cancel"));
        panel.add(new JButton("Create"));

        JFrame frame = new JFrame("AMD skin");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setContentPane(panel);
        // Packing first gives the frame its final size, so the centring on screen uses that size.
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }
}

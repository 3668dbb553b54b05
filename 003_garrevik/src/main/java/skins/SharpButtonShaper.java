/*
 * Shapes Substance buttons as plain rectangles: the outline has no corner rounding, the border
 * adds no insets, and the preferred size is returned unchanged.
 */
package skins;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Shape;

import javax.swing.AbstractButton;
import javax.swing.border.Border;

import org.pushingpixels.substance.api.shaper.StandardButtonShaper;
import org.pushingpixels.substance.api.shaper.SubstanceButtonShaper;
import org.pushingpixels.substance.internal.utils.SubstanceOutlineUtilities;
import org.pushingpixels.substance.internal.utils.border.SubstanceButtonBorder;

public class SharpButtonShaper implements SubstanceButtonShaper {
    public String getDisplayName() {
        return "Null";
    }

    public Dimension getPreferredSize(AbstractButton button, Dimension size) {
        return size;
    }

    public Border getButtonBorder(AbstractButton button) {
        // Uses the standard shaper's border class, but with zero insets so that button content
        // reaches the edges.
        return new SubstanceButtonBorder(StandardButtonShaper.class) {
            @Override
            public Insets getBorderInsets(Component c) {
                return new Insets(0, 0, 0, 0);
            }
        };
    }

    public boolean isProportionate() {
        return true;
    }

    public Shape getButtonOutline(AbstractButton button, Insets insets,
                                  int width, int height, boolean isAllOrNothing) {
        // A radius of 0.0f gives square corners at any width and height.
        return SubstanceOutlineUtilities.getBaseOutline(width, height, 0.0f,
                null, insets);
    }
}

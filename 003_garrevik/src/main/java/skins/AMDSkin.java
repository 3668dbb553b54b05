/*
 * Defines a flat Substance skin whose colours all come from named schemes in the
 * skins/AMDSkin.colorschemes resource. The constructor builds one default bundle from the active,
 * enabled and disabled schemes and registers it for the general decoration areas. It gives the
 * title panes their own scheme, then overrides the fill, separator, border and text-highlight
 * schemes for chosen component states. Painting uses matte fill and decoration, the classic
 * highlight and the square SharpButtonShaper with no watermark, and both border painters draw
 * nothing.
 */
package skins;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import org.pushingpixels.substance.api.ColorSchemeAssociationKind;
import org.pushingpixels.substance.api.ComponentState;
import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceColorScheme;
import org.pushingpixels.substance.api.SubstanceColorSchemeBundle;
import org.pushingpixels.substance.api.SubstanceSkin;
import org.pushingpixels.substance.api.painter.border.SubstanceBorderPainter;
import org.pushingpixels.substance.api.painter.decoration.MatteDecorationPainter;
import org.pushingpixels.substance.api.painter.fill.MatteFillPainter;
import org.pushingpixels.substance.api.painter.highlight.ClassicHighlightPainter;

public class AMDSkin extends SubstanceSkin {
    public static final String	NAME = "AMD";

    /**
     * Creates a new skin.
     */
    public AMDSkin() {
        // Each get below looks up a scheme by its name in this resource, so those names must match
        // its entries.
        ColorSchemes schemes = SubstanceSkin.getColorSchemes("skins/AMDSkin.colorschemes");

        SubstanceColorScheme activeScheme =
                schemes.get("AMD Active");
        SubstanceColorScheme enabledScheme =
                schemes.get("AMD Enabled");
        SubstanceColorScheme disabledScheme =
                schemes.get("AMD Disabled");

        SubstanceColorSchemeBundle defaultSchemeBundle =
                new SubstanceColorSchemeBundle(activeScheme, enabledScheme,
                        disabledScheme);

        SubstanceColorScheme backgroundScheme =
                schemes.get("AMD Background");

        // These five area types use the default bundle, with the disabled scheme as their
        // background scheme.
        this.registerDecorationAreaSchemeBundle(defaultSchemeBundle,
                disabledScheme,
                DecorationAreaType.NONE, DecorationAreaType.HEADER,
                DecorationAreaType.FOOTER,
                DecorationAreaType.GENERAL,
                DecorationAreaType.TOOLBAR);

        // The primary and secondary title panes share one scheme.
        this.registerAsDecorationArea(
                schemes.get("AMD Title"),
                DecorationAreaType.PRIMARY_TITLE_PANE,
                DecorationAreaType.SECONDARY_TITLE_PANE);

        // more special rollover color schemes
        // the edge emphasis for rollover is regular focus
        defaultSchemeBundle.registerColorScheme(activeScheme,
                ColorSchemeAssociationKind.FILL,
                ComponentState.ROLLOVER_SELECTED,
                ComponentState.ROLLOVER_UNSELECTED);
        // Pressed buttons use their own fill, whether selected or not.
        defaultSchemeBundle.registerColorScheme(
                schemes.get("AMD Pressed"),
                ColorSchemeAssociationKind.FILL,
                ComponentState.PRESSED_SELECTED,
                ComponentState.PRESSED_UNSELECTED);

        // No states are listed, so separators use the enabled scheme in every state.
        defaultSchemeBundle.registerColorScheme(enabledScheme,
                ColorSchemeAssociationKind.SEPARATOR);

        // and the background for the rest of the states
        defaultSchemeBundle.registerColorScheme(backgroundScheme,
                ColorSchemeAssociationKind.BORDER);

        // Rollover borders use the focus scheme, in place of the background-scheme border
        // registered just above for all other states.
        defaultSchemeBundle.registerColorScheme(
                schemes.get("AMD Focus"),
                ColorSchemeAssociationKind.BORDER,
                ComponentState.ROLLOVER_SELECTED,
                ComponentState.ROLLOVER_UNSELECTED);

        SubstanceColorScheme selectedMarkScheme =
                schemes.get("AMD Selected Mark");
        defaultSchemeBundle.registerColorScheme(selectedMarkScheme,
                ColorSchemeAssociationKind.BORDER,
                ComponentState.SELECTED);
        // Disabled states use the plain mark scheme. Default, pressed and selected states use the
        // selected-mark scheme, so only rollover and disabled borders differ from it.
        defaultSchemeBundle.registerColorScheme(
                schemes.get("AMD Mark"),
                ColorSchemeAssociationKind.BORDER,
                ComponentState.DISABLED_DEFAULT,
                ComponentState.DISABLED_SELECTED,
                ComponentState.DISABLED_UNSELECTED);
        defaultSchemeBundle.registerColorScheme(selectedMarkScheme,
                ColorSchemeAssociationKind.BORDER,
                ComponentState.DEFAULT,
                ComponentState.PRESSED_SELECTED,
                ComponentState.PRESSED_UNSELECTED);


        // Selected text, with or without rollover, uses its own highlight scheme.
        defaultSchemeBundle.registerColorScheme(
                schemes.get("AMD Text Highlight"),
                ColorSchemeAssociationKind.TEXT_HIGHLIGHT,
                ComponentState.SELECTED, ComponentState.ROLLOVER_SELECTED);

        buttonShaper = new SharpButtonShaper();
        watermark = null;
        fillPainter = new MatteFillPainter();
        decorationPainter = new MatteDecorationPainter();
        highlightPainter = new ClassicHighlightPainter();

        // Both painters ignore every scheme they are given, so they draw no component outlines.
        borderPainter = new NullBorderPainter();
        highlightBorderPainter = new NullBorderPainter();
    }

    public String getDisplayName() {
        return NAME;
    }

    /**
     * Both paintBorder overloads are empty, and isPaintingInnerContour reports false.
     */
    private class NullBorderPainter implements SubstanceBorderPainter {
        public void paintBorder(Graphics g, Component c, int width,
                                int height, Shape contour, Shape innerContour,
                                SubstanceColorScheme colorScheme) {
        }

        public void paintBorder(Graphics g, Component c, int width,
                                int height, Shape contour, Shape innerContour,
                                SubstanceColorScheme scheme1,
                                SubstanceColorScheme scheme2, float radius,
                                boolean paintInnerContour) {
        }

        public String getDisplayName() {
            return "Null";
        }

        public boolean isPaintingInnerContour() {
            return false;
        }
    }
}

/*
 * Wraps another font policy. It returns the fixed font set only for the look and feel named
 * Substance with a null defaults table, and passes every other request to the wrapped policy.
 */
package skins;

import javax.swing.UIDefaults;

import org.pushingpixels.substance.api.fonts.FontPolicy;
import org.pushingpixels.substance.api.fonts.FontSet;

public class AMDSkinFontPolicy implements FontPolicy {
    private final FontPolicy delegatePolicy;
    private final FontSet fontSet;

    public AMDSkinFontPolicy(FontPolicy delegatePolicy, FontSet fontSet) {
        this.delegatePolicy = delegatePolicy;
        this.fontSet = fontSet;
    }

    @Override
    public FontSet getFontSet(String lafName, UIDefaults table) {
        if (lafName.equals("Substance") && table == null) {
            return fontSet;
        }
        return delegatePolicy.getFontSet(lafName, table);
    }
}

/*
 * Static helpers that restyle chat components onto the mod's two custom fonts, regular and small,
 * and draw text centred on a point without a shadow. The smooth and smoothSmall methods copy a
 * component and set its font; the sequence variants turn the result into visual-order character
 * sequences. Each centring method measures the width with the same font used to draw, so the
 * computed offset matches the glyphs on screen.
 */
package pl.draralia.afkplayertimer.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

final class UiText {
    private static final Identifier GUI_FONT = Identifier.fromNamespaceAndPath(
        "afk_player_timer",
        "arial_regular"
    );
    private static final Identifier GUI_FONT_SMALL = Identifier.fromNamespaceAndPath(
        "afk_player_timer",
        "arial_regular_small"
    );
    /**
     * Each font description is built once per resource id and shared by every restyled component.
     */
    private static final FontDescription GUI_FONT_DESCRIPTION = new FontDescription.Resource(GUI_FONT);
    private static final FontDescription GUI_FONT_SMALL_DESCRIPTION = new FontDescription.Resource(GUI_FONT_SMALL);

    private UiText() {
    }

    static Component smooth(Component component) {
        // Works on a copy, so the caller's component keeps its own style.
        return component.copy().withStyle(style -> style.withFont(GUI_FONT_DESCRIPTION));
    }

    static Component smooth(String text) {
        return smooth(Component.literal(text));
    }

    static FormattedCharSequence smoothSequence(String text) {
        return smooth(text).getVisualOrderText();
    }

    static Component smoothSmall(Component component) {
        return component.copy().withStyle(style -> style.withFont(GUI_FONT_SMALL_DESCRIPTION));
    }

    static Component smoothSmall(String text) {
        return smoothSmall(Component.literal(text));
    }

    static FormattedCharSequence smoothSmallSequence(String text) {
        return smoothSmall(text).getVisualOrderText();
    }

    static void drawCenteredNoShadow(GuiGraphicsExtractor guiGraphics, Font font, Component component, int centerX, int y, int color) {
        // Text that is already smoothed, as TintedButton passes it, just has the same font set
        // again.
        Component smoothed = smooth(component);
        // The restyled component is measured so the centring uses the custom font's widths.
        // Integer division rounds the half-width down, so a width of 51 gives x = centerX - 25.
        int x = centerX - font.width(smoothed) / 2;
        guiGraphics.text(font, smoothed, x, y, color, false);
    }

    static void drawCenteredNoShadow(GuiGraphicsExtractor guiGraphics, Font font, String text, int centerX, int y, int color) {
        drawCenteredNoShadow(guiGraphics, font, Component.literal(text), centerX, y, color);
    }

    /**
     * The sequence is drawn as given, without restyling.
     */
    static void drawCenteredNoShadow(GuiGraphicsExtractor guiGraphics, Font font, FormattedCharSequence sequence, int centerX, int y, int color) {
        // The width comes from the sequence's own styles, so whatever fonts it already carries
        // decide the centring.
        int x = centerX - font.width(sequence) / 2;
        guiGraphics.text(font, sequence, x, y, color, false);
    }
}

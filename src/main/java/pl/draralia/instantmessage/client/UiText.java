/*
 * Static helpers that restyle text to use one of the mod's two font resources and draw text
 * centred with no shadow. The smooth and smoothSmall methods copy the component before setting its
 * font, so the caller's component keeps its own style.
 */
package pl.draralia.instantmessage.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Only static helpers; the private constructor stops instances being made.
 */
final class UiText {
   private static final Identifier GUI_FONT = Identifier.fromNamespaceAndPath("instant_message", "arial_regular");
   private static final Identifier GUI_FONT_SMALL = Identifier.fromNamespaceAndPath("instant_message", "arial_regular_small");
   private static final FontDescription GUI_FONT_DESCRIPTION = new FontDescription.Resource(GUI_FONT);
   private static final FontDescription GUI_FONT_SMALL_DESCRIPTION = new FontDescription.Resource(GUI_FONT_SMALL);

   private UiText() {
   }

   static Component smooth(final Component component) {
      return component.copy().withStyle(style -> style.withFont(GUI_FONT_DESCRIPTION));
   }

   static Component smooth(final String text) {
      return smooth(Component.literal(text));
   }

   static FormattedCharSequence smoothSequence(final String text) {
      return smooth(text).getVisualOrderText();
   }

   static Component smoothSmall(final Component component) {
      return component.copy().withStyle(style -> style.withFont(GUI_FONT_SMALL_DESCRIPTION));
   }

   static Component smoothSmall(final String text) {
      return smoothSmall(Component.literal(text));
   }

   static FormattedCharSequence smoothSmallSequence(final String text) {
      return smoothSmall(text).getVisualOrderText();
   }

   static void drawCenteredNoShadow(final GuiGraphicsExtractor guiGraphics, final Font font, final Component component, final int centerX, final int y, final int color) {
      Component smoothed = smooth(component);
      // Centred by measuring the restyled component, so the width matches the font actually drawn:
      // a width of 40 at centerX 100 starts at x 80.
      guiGraphics.text(font, smoothed, centerX - font.width(smoothed) / 2, y, color, false);
   }

   static void drawCenteredNoShadow(final GuiGraphicsExtractor guiGraphics, final Font font, final String text, final int centerX, final int y, final int color) {
      drawCenteredNoShadow(guiGraphics, font, Component.literal(text), centerX, y, color);
   }

   static void drawCenteredNoShadow(final GuiGraphicsExtractor guiGraphics, final Font font, final FormattedCharSequence sequence, final int centerX, final int y, final int color) {
      // This overload does not restyle; the sequence is drawn with whatever font it already
      // carries.
      guiGraphics.text(font, sequence, centerX - font.width(sequence) / 2, y, color, false);
   }
}

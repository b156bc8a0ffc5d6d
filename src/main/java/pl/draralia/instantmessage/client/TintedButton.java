/*
 * A rounded, tinted button that runs its callback on a left click, or on Enter, keypad Enter or
 * Space while focused, playing the click sound first. Each frame it picks a fill from the active
 * state and optional hover fill, blends fill, border and text toward fixed highlight colours by a
 * fading pulse, draws the frame and optional hover outline, then draws the label cut to fit with
 * an ellipsis. The pulse shows only after setPulseEnabled(true) and primePulse with a start time
 * in the Util.getMillis clock; it fades out within PULSE_DURATION_MS.
 */
package pl.draralia.instantmessage.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

final class TintedButton extends AbstractWidget {
   private static final long PULSE_DURATION_MS = 360L;
   private final Consumer<TintedButton> onPress;
   private final int baseColor;
   private final int hoverColor;
   private final int disabledColor;
   private final int borderColor;
   private final int textColor;
   private boolean pulseEnabled;
   /**
    * By default hovering adds an outline but keeps the base fill.
    */
   private boolean hoverOutlineEnabled = true;
   private boolean hoverFillEnabled = false;
   /**
    * A negative value means no pulse has been primed, and pulseStrength returns 0.
    */
   private long pulseStartedAt = -1L;

   TintedButton(
      final int x,
      final int y,
      final int width,
      final int height,
      final Component message,
      final Consumer<TintedButton> onPress,
      final int baseColor,
      final int hoverColor,
      final int disabledColor,
      final int borderColor,
      final int textColor
   ) {
      super(x, y, width, height, message);
      // A null callback becomes a no-op, so the press paths can call onPress without a null check.
      this.onPress = onPress == null ? (button -> {}) : onPress;
      this.baseColor = baseColor;
      this.hoverColor = hoverColor;
      this.disabledColor = disabledColor;
      this.borderColor = borderColor;
      this.textColor = textColor;
   }

   @Override
   protected void extractWidgetRenderState(final GuiGraphicsExtractor guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
      // Hover is recomputed from the mouse position on every frame.
      this.isHovered = this.isMouseOver(mouseX, mouseY);
      boolean hovered = this.isHoveredOrFocused();
      int fillColor = this.active ? this.baseColor : this.disabledColor;
      // The hover fill applies only when the button is active and hover fill has been enabled.
      if (this.active && hovered && this.hoverFillEnabled) {
         fillColor = this.hoverColor;
      }

      // A disabled pulse gives strength 0. Text is blended with only 0.65 of the strength, so it
      // brightens less than the fill and border.
      float pulse = this.pulseEnabled ? this.pulseStrength() : 0.0F;
      int effectiveFill = RoundedUi.lerpColor(pulse, fillColor, 0xFF22384A);
      int effectiveBorder = RoundedUi.lerpColor(pulse, this.borderColor, 0xAA6A9CBF);
      // Disabled buttons use a fixed grey label instead of textColor.
      int effectiveText = RoundedUi.lerpColor(pulse * 0.65F, this.active ? this.textColor : 0xFF7F7F7F, 0xFFF2F8FF);
      RoundedUi.fillRoundedFrame(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), effectiveBorder, effectiveFill);
      if (this.active && hovered && this.hoverOutlineEnabled) {
         RoundedUi.fillRoundedFrame(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), 0x56E7EDF6, 0);
      }

      this.drawLabel(guiGraphics, Minecraft.getInstance().font, effectiveText);
   }

   void setPulseEnabled(final boolean pulseEnabled) {
      this.pulseEnabled = pulseEnabled;
   }

   void setHoverOutlineEnabled(final boolean hoverOutlineEnabled) {
      this.hoverOutlineEnabled = hoverOutlineEnabled;
   }

   void setHoverFillEnabled(final boolean hoverFillEnabled) {
      this.hoverFillEnabled = hoverFillEnabled;
   }

   void primePulse(final long pulseStartedAt) {
      this.pulseStartedAt = pulseStartedAt;
   }

   private float pulseStrength() {
      if (this.pulseStartedAt < 0L) {
         return 0.0F;
      } else {
         // Example: 90 ms after the start, progress is 0.25, remaining 0.75 and strength 0.5625;
         // from 360 ms on it returns 0, so the pulse fades faster at first.
         float progress = (Util.getMillis() - this.pulseStartedAt) / (float) PULSE_DURATION_MS;
         if (progress >= 1.0F) {
            return 0.0F;
         } else {
            float remaining = 1.0F - progress;
            return remaining * remaining;
         }
      }
   }

   @Override
   public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
      // Only the left mouse button presses; clicks elsewhere or with other buttons fall through.
      if (this.active && this.visible && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && this.isMouseOver(event.x(), event.y())) {
         this.playDownSound(Minecraft.getInstance().getSoundManager());
         this.onPress.accept(this);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean keyPressed(final KeyEvent event) {
      if (this.active && this.visible && this.isFocused()) {
         int keyCode = event.key();
         // Enter, keypad Enter and Space press the button; any other key returns false so it is
         // passed on.
         if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER && keyCode != GLFW.GLFW_KEY_SPACE) {
            return false;
         } else {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            this.onPress.accept(this);
            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public void updateWidgetNarration(final NarrationElementOutput narrationElementOutput) {
      this.defaultButtonNarrationText(narrationElementOutput);
   }

   private void drawLabel(final GuiGraphicsExtractor guiGraphics, final Font font, final int color) {
      // Leaves 4 px of padding on each side; clamped at 0 so a very narrow button never gets a
      // negative width.
      int availableWidth = Math.max(0, this.getWidth() - 8);
      // getString drops the message's styling; the plain text is restyled with the custom font
      // when drawn.
      String trimmedMessage = this.trimToWidth(font, this.getMessage().getString(), availableWidth);
      UiText.drawCenteredNoShadow(
         guiGraphics,
         font,
         UiText.smooth(trimmedMessage),
         this.getX() + this.getWidth() / 2,
         this.getY() + Math.max(0, (this.getHeight() - font.lineHeight) / 2) + 1,
         color
      );
   }

   private String trimToWidth(final Font font, final String text, final int availableWidth) {
      if (text != null && !text.isEmpty() && font.width(text) > availableWidth) {
         String ellipsis = "...";
         int ellipsisWidth = font.width(ellipsis);
         // If even the ellipsis does not fit, the text is cut to the width with no ellipsis;
         // otherwise it is cut to the width left after the ellipsis, which is then appended.
         return ellipsisWidth >= availableWidth
            ? font.plainSubstrByWidth(text, availableWidth)
            : font.plainSubstrByWidth(text, availableWidth - ellipsisWidth) + ellipsis;
      } else {
         // Text that already fits is returned unchanged, and null becomes an empty string.
         return text == null ? "" : text;
      }
   }
}

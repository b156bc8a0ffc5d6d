/*
 * A clickable widget that draws a rounded frame whose fill, border and label colours depend on
 * whether it is active, hovered and pulsing, and runs its press callback on a left click or on
 * Enter, keypad Enter or Space while focused. Each render pass works out the hover state again,
 * picks a fill colour, then blends fill, border and text toward fixed highlight colours by a pulse
 * strength. That strength fades over 360 ms from the time passed to primePulse. The label is
 * clipped to fit the button and drawn centred in the mod's GUI font.
 */
package pl.draralia.afkplayertimer.client;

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

import pl.draralia.instantmessage.client.RoundedUi;

final class TintedButton extends AbstractWidget {
    /**
     * The pulse fades from full strength to zero over this many milliseconds after pulseStartedAt.
     */
    private static final long PULSE_DURATION_MS = 360L;

    private final Consumer<TintedButton> onPress;
    private final int baseColor;
    private final int hoverColor;
    private final int disabledColor;
    private final int borderColor;
    private final int textColor;
    private boolean pulseEnabled;
    private boolean hoverOutlineEnabled = true;
    private boolean hoverFillEnabled;
    /**
     * A value of -1 means no pulse has been primed, and pulseStrength returns 0 for any negative
     * value.
     */
    private long pulseStartedAt = -1L;

    TintedButton(
        int x,
        int y,
        int width,
        int height,
        Component message,
        Consumer<TintedButton> onPress,
        int baseColor,
        int hoverColor,
        int disabledColor,
        int borderColor,
            int textColor
    ) {
        super(x, y, width, height, message);
        // A null callback is replaced by a no-op, so the press paths can call accept without a
        // null check.
        this.onPress = onPress == null ? button -> {
        } : onPress;
        this.baseColor = baseColor;
        this.hoverColor = hoverColor;
        this.disabledColor = disabledColor;
        this.borderColor = borderColor;
        this.textColor = textColor;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.isHovered = this.isMouseOver(mouseX, mouseY);
        boolean hovered = this.isHovered;
        // The disabled colour wins over everything else, because the hover fill below is applied
        // only while the button is active.
        int fillColor = !this.active ? this.disabledColor : this.baseColor;

        if (this.active && hovered && this.hoverFillEnabled) {
            fillColor = this.hoverColor;
        }

        // With pulsing disabled the weight is 0, so a primed start time has no visible effect
        // until setPulseEnabled(true) is called.
        float pulse = this.pulseEnabled ? this.pulseStrength() : 0.0F;
        int effectiveFill = RoundedUi.lerpColor(pulse, fillColor, 0xFF22384A);
        int effectiveBorder = RoundedUi.lerpColor(pulse, this.borderColor, 0xAA6A9CBF);
        // The text weight is scaled by 0.65, so the label is blended more weakly than fill and
        // border. An inactive label starts from a fixed grey, whatever textColor is.
        int effectiveText = RoundedUi.lerpColor(pulse * 0.65F, this.active ? this.textColor : 0xFF7F7F7F, 0xFFF2F8FF);

        RoundedUi.fillRoundedFrame(
            guiGraphics,
            this.getX(),
            this.getY(),
            this.getWidth(),
            this.getHeight(),
            effectiveBorder,
            effectiveFill
        );

        // A second frame is drawn over the first with a fully transparent fill, adding only a
        // light translucent border.
        if (this.active && hovered && this.hoverOutlineEnabled) {
            RoundedUi.fillRoundedFrame(
                guiGraphics,
                this.getX(),
                this.getY(),
                this.getWidth(),
                this.getHeight(),
                0x56E7EDF6,
                0x00000000
            );
        }

        this.drawLabel(guiGraphics, Minecraft.getInstance().font, effectiveText);
    }

    void setPulseEnabled(boolean pulseEnabled) {
        this.pulseEnabled = pulseEnabled;
    }

    void setHoverOutlineEnabled(boolean hoverOutlineEnabled) {
        this.hoverOutlineEnabled = hoverOutlineEnabled;
    }

    void setHoverFillEnabled(boolean hoverFillEnabled) {
        this.hoverFillEnabled = hoverFillEnabled;
    }

    /**
     * Takes a timestamp in Util.getMillis() units. A negative value turns the pulse off again.
     */
    void primePulse(long pulseStartedAt) {
        this.pulseStartedAt = pulseStartedAt;
    }

    /**
     * Gives a quadratic ease-out of the pulse. For example, 90 ms after the start, progress is
     * 0.25, remaining is 0.75 and the strength is 0.5625. From 360 ms onward it is 0.
     */
    private float pulseStrength() {
        if (this.pulseStartedAt < 0L) {
            return 0.0F;
        }

        float progress = (Util.getMillis() - this.pulseStartedAt) / (float) PULSE_DURATION_MS;
        if (progress >= 1.0F) {
            return 0.0F;
        }

        float remaining = 1.0F - progress;
        return remaining * remaining;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only the left button counts, and only inside the widget's bounds. Returning false leaves
        // the event for other listeners.
        if (!this.active || !this.visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !this.isMouseOver(event.x(), event.y())) {
            return false;
        }

        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onPress.accept(this);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keyboard activation needs keyboard focus, unlike a mouse click.
        if (!this.active || !this.visible || !this.isFocused()) {
            return false;
        }

        int keyCode = event.key();
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER && keyCode != GLFW.GLFW_KEY_SPACE) {
            return false;
        }

        this.playDownSound(Minecraft.getInstance().getSoundManager());
        this.onPress.accept(this);
        return true;
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }

    private void drawLabel(GuiGraphicsExtractor guiGraphics, Font font, int color) {
        // Leaves 4 pixels of padding on each side, clamped to 0 for very narrow buttons.
        int availableWidth = Math.max(0, this.getWidth() - 8);
        String text = centerClipToWidth(font, this.getMessage().getString(), availableWidth);
        Component component = UiText.smooth(text);
        int centerX = this.getX() + this.getWidth() / 2;
        // Centres the line vertically and moves it down one pixel. For example, a height of 20 and
        // a lineHeight of 9 give (20-9)/2 = 5, plus 1, so the label sits 6 pixels below the top.
        int y = this.getY() + Math.max(0, (this.getHeight() - font.lineHeight) / 2) + 1;
        UiText.drawCenteredNoShadow(guiGraphics, font, component, centerX, y, color);
    }

    /**
     * Removes one character at a time, alternating between the left and right ends, so the middle
     * of the text stays visible. Widths are measured in the same font used to draw. For example,
     * "abcdef" becomes "bcdef", then "bcde", then "cde", until it fits. A null input gives "", and
     * it gives "" when no character fits.
     */
    private String centerClipToWidth(Font font, String text, int availableWidth) {
        if (text == null || text.isEmpty()) {
            return text == null ? "" : text;
        }

        if (font.width(UiText.smooth(text)) <= availableWidth) {
            return text;
        }

        String clipped = text;
        boolean trimLeft = true;
        while (!clipped.isEmpty() && font.width(UiText.smooth(clipped)) > availableWidth) {
            clipped = trimLeft ? clipped.substring(1) : clipped.substring(0, clipped.length() - 1);
            trimLeft = !trimLeft;
        }
        return clipped;
    }
}

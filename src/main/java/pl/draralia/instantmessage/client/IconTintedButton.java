/*
 * Draws a rounded button with one of three pixel-drawn icons. A left click, or Enter, keypad Enter
 * or Space while focused, plays a sound and runs a press callback. Rendering picks the fill from
 * the active and hover state, draws the frame and the icon, then an optional hover overlay on top.
 * Icons switch to muted colors when the button is inactive. A badge text supplier is stored for
 * callers to read through badgeText; this class does not draw it.
 */
package pl.draralia.instantmessage.client;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

final class IconTintedButton extends AbstractWidget {
    private final Consumer<IconTintedButton> onPress;
    private final int baseColor;
    private final int hoverColor;
    private final int disabledColor;
    private final int borderColor;
    private final IconType iconType;
    /**
     * Called on every badgeText read; the constructor without it supplies one that returns an
     * empty string.
     */
    private final Supplier<String> badgeSupplier;
    /**
     * The hover overlay and outline are drawn only while this is true, on top of the icon.
     */
    private boolean hoverOutlineEnabled = true;
    private int hoverOutlineColor = 0x56E7EDF6;

    IconTintedButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            Consumer<IconTintedButton> onPress,
            int baseColor,
            int hoverColor,
            int disabledColor,
            int borderColor,
            IconType iconType
    ) {
        this(x, y, width, height, message, onPress, baseColor, hoverColor, disabledColor, borderColor, iconType, () -> "");
    }

    IconTintedButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            Consumer<IconTintedButton> onPress,
            int baseColor,
            int hoverColor,
            int disabledColor,
            int borderColor,
            IconType iconType,
            Supplier<String> badgeSupplier
    ) {
        super(x, y, width, height, message);
        // A null callback becomes a no-op so press handling needs no check.
        this.onPress = onPress == null ? button -> {
        } : onPress;
        this.baseColor = baseColor;
        this.hoverColor = hoverColor;
        this.disabledColor = disabledColor;
        this.borderColor = borderColor;
        this.iconType = iconType;
        this.badgeSupplier = badgeSupplier;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hover is recomputed from the mouse each frame. isHoveredOrFocused also counts keyboard
        // focus, so a focused button is drawn as hovered.
        isHovered = isMouseOver(mouseX, mouseY);
        boolean hovered = isHoveredOrFocused();
        // An inactive button uses disabledColor; an active one uses hoverColor when hovered or
        // focused, otherwise baseColor.
        int fillColor = !active ? disabledColor : baseColor;
        if (active && hovered) {
            fillColor = hoverColor;
        }
        RoundedUi.fillRoundedFrame(guiGraphics, getX(), getY(), getWidth(), getHeight(), borderColor, fillColor);
        drawIcon(guiGraphics);
        if (active && hovered && hoverOutlineEnabled) {
            // The overlay is inset one pixel inside the frame, and the outline is then drawn again
            // in hoverOutlineColor with a zero fill argument.
            RoundedUi.fillRoundedRect(guiGraphics, getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2, 0x28E7EDF6);
            RoundedUi.fillRoundedFrame(guiGraphics, getX(), getY(), getWidth(), getHeight(), hoverOutlineColor, 0);
        }
    }

    void setHoverOutlineEnabled(boolean hoverOutlineEnabled) {
        this.hoverOutlineEnabled = hoverOutlineEnabled;
    }

    void setHoverOutlineColor(int hoverOutlineColor) {
        this.hoverOutlineColor = hoverOutlineColor;
    }

    String badgeText() {
        String badge = badgeSupplier.get();
        // A supplier returning null is read as an empty badge.
        return badge == null ? "" : badge;
    }

    private void drawIcon(GuiGraphicsExtractor guiGraphics) {
        // The default arm draws nothing.
        switch (iconType) {
            case CHEST -> drawChest(guiGraphics);
            case PLUS -> drawPlus(guiGraphics);
            case TRASH -> drawTrash(guiGraphics);
            default -> {
            }
        }
    }

    /**
     * Draws a 12 by 10 chest 5 pixels in from the top-left corner: a lid narrowing at its top row,
     * the body, a central latch strip, then an outline, a line under the lid and two vertical
     * lines.
     */
    private void drawChest(GuiGraphicsExtractor guiGraphics) {
        int x = getX() + 5;
        int y = getY() + 5;
        int lidColor = active ? 0xFF8B5A2B : 0xFF5C4632;
        int bodyColor = active ? 0xFF6C421F : 0xFF4A392A;
        int outlineColor = active ? 0xFF2C1A0D : 0xFF332A24;
        int latchColor = active ? 0xFFCFB35A : 0xFF7C725C;
        guiGraphics.fill(x + 2, y, x + 10, y + 1, lidColor);
        guiGraphics.fill(x + 1, y + 1, x + 11, y + 3, lidColor);
        guiGraphics.fill(x, y + 3, x + 12, y + 10, bodyColor);
        guiGraphics.fill(x + 5, y + 3, x + 7, y + 9, latchColor);
        RoundedUi.fillRoundedFrame(guiGraphics, x, y, 12, 10, outlineColor, 0);
        guiGraphics.horizontalLine(x + 1, x + 10, y + 3, outlineColor);
        guiGraphics.verticalLine(x + 4, y + 4, y + 9, outlineColor);
        guiGraphics.verticalLine(x + 8, y + 4, y + 9, outlineColor);
    }

    private void drawPlus(GuiGraphicsExtractor guiGraphics) {
        // The plus is centred on the button, made of two 3-pixel-thick bars, each 11 pixels long,
        // crossing at the centre.
        int centerX = getX() + getWidth() / 2;
        int centerY = getY() + getHeight() / 2;
        int color = active ? 0xFFF0E7D2 : 0xFF8E8677;
        RoundedUi.fillRoundedRect(guiGraphics, centerX - 1, centerY - 5, 3, 11, color);
        RoundedUi.fillRoundedRect(guiGraphics, centerX - 5, centerY - 1, 11, 3, color);
    }

    private void drawTrash(GuiGraphicsExtractor guiGraphics) {
        // The can is anchored 6 pixels in, and its handle row sits one pixel above the anchor. The
        // lid band is filled after the shaded body so it covers the body's top row, and dark lines
        // then mark the rim, ribs and sides.
        int x = getX() + 6;
        int y = getY() + 6;
        int metal = active ? 0xFFE9EEF5 : 0xFF959BA3;
        int shade = active ? 0xFFBFC6D0 : 0xFF737A83;
        int dark = active ? 0xFF6F7782 : 0xFF555C64;
        guiGraphics.fill(x + 2, y, x + 8, y + 1, metal);
        guiGraphics.fill(x + 3, y - 1, x + 7, y, metal);
        guiGraphics.fill(x + 1, y + 2, x + 9, y + 10, shade);
        guiGraphics.fill(x, y + 1, x + 10, y + 3, metal);
        guiGraphics.horizontalLine(x + 1, x + 8, y + 3, dark);
        guiGraphics.verticalLine(x + 3, y + 4, y + 8, dark);
        guiGraphics.verticalLine(x + 5, y + 4, y + 8, dark);
        guiGraphics.verticalLine(x + 7, y + 4, y + 8, dark);
        guiGraphics.verticalLine(x + 1, y + 2, y + 9, dark);
        guiGraphics.verticalLine(x + 8, y + 2, y + 9, dark);
        guiGraphics.horizontalLine(x + 2, x + 7, y + 9, dark);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left click inside the bounds of an active, visible button is handled; returning
        // false leaves other clicks for other widgets.
        if (!active || !visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress.accept(this);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !visible || !isFocused()) {
            return false;
        }
        int keyCode = event.key();
        // Only Enter, keypad Enter and Space press the button from the keyboard; other keys return
        // false.
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_KP_ENTER && keyCode != GLFW.GLFW_KEY_SPACE) {
            return false;
        }
        playDownSound(Minecraft.getInstance().getSoundManager());
        onPress.accept(this);
        return true;
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }

    enum IconType {
        CHEST,
        PLUS,
        TRASH
    }
}

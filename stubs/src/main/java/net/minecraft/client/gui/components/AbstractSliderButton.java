// Stand-in for Minecraft's AbstractSliderButton: a value from 0 to 1 set by clicking and
// dragging along the track.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final int HANDLE_WIDTH = 8;

    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int right = getX() + getWidth();
        guiGraphics.fill(getX(), getY(), right, getBottom(), isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF000000);
        guiGraphics.fill(getX() + 1, getY() + 1, right - 1, getBottom() - 1, 0xFF2B2B2B);
        int handleX = getX() + (int) (value * (getWidth() - HANDLE_WIDTH));
        guiGraphics.fill(handleX, getY(), handleX + HANDLE_WIDTH, getBottom(), active ? 0xFFC6C6C6 : 0xFF6F6F6F);
        int textY = getY() + (getHeight() - font.lineHeight) / 2 + 1;
        guiGraphics.centeredText(font, getMessage(), getX() + getWidth() / 2, textY, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }

    /**
     * Arrow keys and release are not handled here, so the value changes only by mouse and no click
     * sound plays on release, unlike the game's slider, which moves on Left and Right and plays
     * it.
     */
    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setValueFromMouse(event.x());
    }

    @Override
    protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
        setValueFromMouse(event.x());
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE_WIDTH / 2)) / (getWidth() - HANDLE_WIDTH));
    }

    private void setValue(double newValue) {
        double clamped = Mth.clamp(newValue, 0.0D, 1.0D);
        if (clamped != value) {
            value = clamped;
            applyValue();
            updateMessage();
        }
    }
}

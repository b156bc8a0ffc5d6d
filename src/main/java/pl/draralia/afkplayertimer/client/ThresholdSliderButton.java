/*
 * A slider that edits the appear-after time in whole seconds from 1 to 60, mapping that range onto
 * the slider's 0..1 position. Each change is written back through setAppearAfterSeconds and the
 * callback runs; the slider drops focus on release or when the mouse leaves it.
 */
package pl.draralia.afkplayertimer.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

final class ThresholdSliderButton extends AbstractSliderButton {
    private final AfkPlayerTimerConfig config;
    private final Runnable onChange;

    ThresholdSliderButton(int x, int y, int width, int height, AfkPlayerTimerConfig config, Runnable onChange) {
        // Starts from the stored seconds; the label is filled in right away because the base
        // constructor gets an empty message.
        super(x, y, width, height, Component.empty(), toSliderValue(config.appearAfterSeconds()));
        this.config = config;
        this.onChange = onChange;
        this.updateMessage();
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.translatable("slider.afk_player_timer.appear_after", this.config.appearAfterSeconds()));
    }

    @Override
    protected void applyValue() {
        this.config.setAppearAfterSeconds(fromSliderValue(this.value));
        this.onChange.run();
        this.updateMessage();
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractWidgetRenderState(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        boolean handled = super.mouseReleased(event);
        // Drop focus once the slider is released.
        setFocused(false);
        return handled;
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(mouseX, mouseY);
        // Drop focus when the cursor leaves the slider.
        if (!isMouseOver(mouseX, mouseY)) {
            setFocused(false);
        }
    }

    private static double toSliderValue(int seconds) {
        // Example: 1 s maps to 0, 60 s maps to 1, and 30 s maps to 29/59.
        return (seconds - 1.0D) / 59.0D;
    }

    private static int fromSliderValue(double value) {
        // Example: a position of 0.5 gives 1 + round(29.5) = 31 seconds.
        return 1 + (int) Math.round(value * 59.0D);
    }
}

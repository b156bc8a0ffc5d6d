/*
 * Builds a centered settings panel for changing the idle-timer config held by
 * AfkPlayerTimerClient, rebinding the key that opens the panel, and previewing the tracked idle
 * time. Widget positions are set in init, and extractRenderState recomputes the same panel origin
 * every frame, so both must derive coordinates the same way to stay aligned. Each toggle and the
 * defaults button write to the config, save it, then replace this screen with a fresh instance,
 * because button labels, colors and active states are only read when widgets are built. Key
 * capture is one boolean flag read by keyPressed, mouseClicked, shouldCloseOnEsc and the bind
 * button label.
 */
package pl.draralia.afkplayertimer.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

import pl.draralia.instantmessage.client.RoundedUi;

final class AfkPlayerTimerScreen extends Screen {
    /**
     * All vertical offsets below are added to panelTop. The left frame spans 72 to 72 + 266 = 338,
     * leaving 22 pixels of panel below it inside the 360 height.
     */
    private static final int PANEL_WIDTH = 520;
    private static final int PANEL_HEIGHT = 360;
    private static final int LEFT_FRAME_WIDTH = 228;
    private static final int LEFT_FRAME_HEIGHT = 266;
    private static final int RIGHT_FRAME_WIDTH = 244;
    private static final int RIGHT_FRAME_HEIGHT = 156;
    private static final int MAIN_INDICATOR_FRAME_HEIGHT = 102;
    /**
     * The additional-indicator frame runs from 186 to 186 + 152 = 338, so its bottom lines up with
     * the left frame. The toggles at 220, 252 and 284 (each 22 tall) fall inside it, while the
     * movement toggle at 128 sits in the main frame spanning 72 to 174.
     */
    private static final int ADDITIONAL_INDICATOR_FRAME_TOP = 186;
    private static final int ADDITIONAL_INDICATOR_FRAME_HEIGHT = 152;
    private static final int FRAME_TOP = 72;
    private static final int FRAME_INSET = 12;
    private static final int LEFT_PANEL_TITLE_Y = 82;
    private static final int RIGHT_PANEL_TITLE_Y = 82;
    private static final int PREVIEW_Y = 112;
    private static final int TIME_SLIDER_LABEL_Y = 176;
    private static final int TIME_SLIDER_Y = 194;
    private static final int PANEL_BIND_LABEL_Y = 224;
    private static final int PANEL_BIND_Y = 242;
    private static final int NO_DAMAGE_TOGGLE_Y = 282;
    private static final int PANEL_KEY_Y = 316;

    /**
     * True from a click on the bind button until a key, Escape or an allowed mouse button is
     * handled. While true, the bind label shows a prompt and Escape no longer closes the screen.
     */
    private boolean captureOpenPanelKey;
    private TintedButton openPanelBindButton;

    AfkPlayerTimerScreen() {
        super(Component.translatable("screen.afk_player_timer.title"));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void init() {
        // Centers the panel. For an 854 by 480 scaled window this gives panelLeft = (854 - 520) /
        // 2 = 167 and panelTop = (480 - 360) / 2 = 60.
        int panelLeft = (this.width - PANEL_WIDTH) / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int leftFrameX = panelLeft + 16;
        int leftContentX = leftFrameX + FRAME_INSET;
        int rightFrameX = panelLeft + 260;
        int rightContentX = rightFrameX + FRAME_INSET;
        int buttonBackground = 0xAA20262F;
        int buttonBackgroundHover = 0xB02A3340;
        int buttonOutline = 0x88161A20;
        int buttonOutlineHover = 0xB8525D6D;

        // Close starts at panelLeft + 424 and is 80 wide, so it ends 16 pixels inside the right
        // edge. Defaults starts at panelLeft + 336 and is 76 wide, which leaves a 12-pixel gap
        // before close.
        this.addRenderableWidget(new TintedButton(panelLeft + PANEL_WIDTH - 96, panelTop + 18, 80, 22, Component.translatable("button.afk_player_timer.close"), button -> this.onClose(), buttonBackground, buttonBackgroundHover, buttonOutline, buttonOutlineHover, 0xFFFFFFFF));
        // Opens a new screen instead of refreshing widgets, so the slider position, toggle labels
        // and colors are all rebuilt from the reset config.
        TintedButton defaultsButton = new TintedButton(panelLeft + PANEL_WIDTH - 184, panelTop + 18, 76, 22, Component.translatable("button.afk_player_timer.defaults"), button -> {
            AfkPlayerTimerClient.config().resetToDefaults();
            AfkPlayerTimerClient.saveConfig();
            this.minecraft.setScreen(new AfkPlayerTimerScreen());
        }, buttonBackground, buttonBackgroundHover, buttonOutline, buttonOutlineHover, 0xFFFFFFFF);
        defaultsButton.setTooltip(Tooltip.create(Component.translatable("tooltip.afk_player_timer.reset_defaults")));
        this.addRenderableWidget(defaultsButton);
        // The width of 204 is the 228-pixel left frame minus two 12-pixel insets. The slider gets
        // the config and the save callback.
        this.addRenderableWidget(new ThresholdSliderButton(leftContentX, panelTop + TIME_SLIDER_Y, 204, 22, AfkPlayerTimerClient.config(), AfkPlayerTimerClient::saveConfig));
        // The bind button (148), a 6-pixel gap and the reset button (50) also fill the 204-pixel
        // content width. The flag must be set before setMessage so that openPanelBindLabel returns
        // the prompt text.
        this.openPanelBindButton = this.addRenderableWidget(new TintedButton(leftContentX, panelTop + PANEL_BIND_Y, 148, 22, openPanelBindLabel(), button -> {
            this.captureOpenPanelKey = true;
            button.setMessage(openPanelBindLabel());
        }, 0xAA1A1E25, 0xB0232A35, 0x8811151B, 0xB0313948, 0xFFFFFFFF));
        this.openPanelBindButton.setHoverFillEnabled(true);
        this.openPanelBindButton.setTooltip(Tooltip.create(Component.translatable("tooltip.afk_player_timer.panel_bind")));
        // Clears the capture flag before refreshing the label, so the label shows the restored key
        // and not the prompt.
        TintedButton resetBindButton = this.addRenderableWidget(new TintedButton(leftContentX + 154, panelTop + PANEL_BIND_Y, 50, 22, Component.translatable("button.afk_player_timer.reset_bind"), button -> {
            AfkPlayerTimerClient.resetOpenPanelKey(this.minecraft);
            this.captureOpenPanelKey = false;
            this.openPanelBindButton.setMessage(openPanelBindLabel());
        }, 0xAA1A1E25, 0xB0232A35, 0x8811151B, 0xB0313948, 0xFFFFFFFF));
        resetBindButton.setHoverFillEnabled(true);
        // A square 22 by 22 switch with no text. extractRenderState draws its label at x + 30, 7
        // pixels below the button's top.
        this.addRenderableWidget(settingToggleButton(leftContentX, panelTop + NO_DAMAGE_TOGGLE_Y, AdvancedToggleType.NO_DAMAGE_TIMER_RESET));

        // The width of 220 is the 244-pixel right frame minus both insets.
        this.addRenderableWidget(toggleButton(rightContentX, panelTop + 128, 220, ToggleType.MOVEMENT));
        this.addRenderableWidget(toggleButton(rightContentX, panelTop + 220, 220, ToggleType.INVENTORY));
        this.addRenderableWidget(toggleButton(rightContentX, panelTop + 252, 220, ToggleType.CLICKS));
        this.addRenderableWidget(toggleButton(rightContentX, panelTop + 284, 220, ToggleType.CHAT));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // extractBackground is empty here, so no default background is drawn behind the panel.
        this.extractBackground(guiGraphics, mouseX, mouseY, partialTick);

        int panelLeft = (this.width - PANEL_WIDTH) / 2;
        int panelTop = (this.height - PANEL_HEIGHT) / 2;
        int leftFrameX = panelLeft + 16;
        int leftContentX = leftFrameX + FRAME_INSET;
        int rightFrameX = panelLeft + 260;
        int rightContentX = rightFrameX + FRAME_INSET;

        // Order matters here. The panel fill, header strip, frames and outline come first, so
        // super.extractRenderState draws the widgets over them and the text drawn afterwards sits
        // above both.
        guiGraphics.fill(panelLeft, panelTop, panelLeft + PANEL_WIDTH, panelTop + PANEL_HEIGHT, 0xE0101116);
        // The header strip is inset one pixel from the outline and covers the top 63 pixels,
        // behind the title at 16 and the subtitle at 44.
        guiGraphics.fill(panelLeft + 1, panelTop + 1, panelLeft + PANEL_WIDTH - 1, panelTop + 63, 0xE011151B);

        RoundedUi.fillRoundedRect(guiGraphics, leftFrameX, panelTop + FRAME_TOP, LEFT_FRAME_WIDTH, LEFT_FRAME_HEIGHT, 0xA8101116);
        RoundedUi.fillRoundedRect(guiGraphics, rightFrameX, panelTop + FRAME_TOP, RIGHT_FRAME_WIDTH, MAIN_INDICATOR_FRAME_HEIGHT, 0xA8101116);
        RoundedUi.fillRoundedRect(guiGraphics, rightFrameX, panelTop + ADDITIONAL_INDICATOR_FRAME_TOP, RIGHT_FRAME_WIDTH, ADDITIONAL_INDICATOR_FRAME_HEIGHT, 0xA8101116);

        RoundedUi.drawRoundedOutline(guiGraphics, panelLeft, panelTop, PANEL_WIDTH, PANEL_HEIGHT, 0xFF343C38);

        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        UiText.drawCenteredNoShadow(guiGraphics, this.font, this.title, this.width / 2, panelTop + 16, 0xFFFFFFFF);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("screen.afk_player_timer.subtitle")), panelLeft + 18, panelTop + 44, 0xFFB6BDC8, false);

        guiGraphics.text(this.font, UiText.smooth(Component.translatable("section.afk_player_timer.preview")), leftContentX, panelTop + LEFT_PANEL_TITLE_Y, 0xFFFFFFFF, false);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("section.afk_player_timer.main_indicator")), rightContentX, panelTop + RIGHT_PANEL_TITLE_Y, 0xFFFFFFFF, false);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.main_indicator_description")), rightContentX, panelTop + 104, 0xFF8D96A5, false);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("section.afk_player_timer.additional_indicators")), rightContentX, panelTop + 198, 0xFFFFFFFF, false);
        this.renderPreview(guiGraphics, leftContentX, panelTop + PREVIEW_Y);

        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.time_slider")), leftContentX, panelTop + TIME_SLIDER_LABEL_Y, 0xFF8D96A5, false);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.panel_bind")), leftContentX, panelTop + PANEL_BIND_LABEL_Y, 0xFF8D96A5, false);
        // Uses the same availability check as the switch, so the label dims exactly when the
        // switch is inactive.
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.no_damage_timer_reset")), leftContentX + 30, panelTop + NO_DAMAGE_TOGGLE_Y + 7, optionLabelColor(AdvancedToggleType.NO_DAMAGE_TIMER_RESET), false);
        // Reads the current binding every frame, so a rebind shows here at once without rebuilding
        // the screen.
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.panel_key", AfkPlayerTimerClient.openPanelKey().getTranslatedKeyMessage())), leftContentX, panelTop + PANEL_KEY_Y, 0xFF778090, false);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.scancode();
        // While capturing, every key is consumed. Escape cancels and keeps the old binding, F2 and
        // Print Screen are ignored and capture goes on, and any other key becomes the new binding.
        if (this.captureOpenPanelKey) {
            if (keyCode == InputConstants.KEY_ESCAPE) {
                this.captureOpenPanelKey = false;
                this.openPanelBindButton.setMessage(openPanelBindLabel());
                return true;
            }
            if (this.isBlockedKeyboardBind(keyCode)) {
                return true;
            }
            // Passes both the key code and the scan code to the rebind call.
            AfkPlayerTimerClient.rebindOpenPanelKey(keyCode, scanCode, this.minecraft);
            this.captureOpenPanelKey = false;
            this.openPanelBindButton.setMessage(openPanelBindLabel());
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int button = event.button();
        // During capture, left and right clicks are swallowed, so no widget responds to clicks,
        // the reset and close buttons included, until capture ends.
        if (this.captureOpenPanelKey) {
            if (this.isBlockedMouseBind(button)) {
                return true;
            }
            if (this.isAllowedMouseBind(button)) {
                // Middle and extra buttons are wrapped as mouse-type inputs through getOrCreate
                // and bound with the overload that takes an input key.
                AfkPlayerTimerClient.rebindOpenPanelKey(InputConstants.Type.MOUSE.getOrCreate(button), this.minecraft);
                this.captureOpenPanelKey = false;
                this.openPanelBindButton.setMessage(openPanelBindLabel());
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    // F2 and Print Screen cannot be bound
    private boolean isBlockedKeyboardBind(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_F2 || keyCode == GLFW.GLFW_KEY_PRINT_SCREEN;
    }

    private boolean isBlockedMouseBind(int mouseButton) {
        return mouseButton == GLFW.GLFW_MOUSE_BUTTON_LEFT || mouseButton == GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    }

    private boolean isAllowedMouseBind(int mouseButton) {
        // The middle button and the extra buttons can become the panel key. The left and right
        // buttons never reach here during capture because they are filtered out first.
        return mouseButton >= GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Returning false while capturing keeps Escape from closing the screen, and keyPressed
        // treats it as cancel instead.
        return !this.captureOpenPanelKey;
    }

    @Override
    public void onClose() {
        // Saves the config each time the screen closes, through the close button or through Escape
        // once capture is off.
        AfkPlayerTimerClient.saveConfig();
        super.onClose();
    }

    private TintedButton toggleButton(int x, int y, int width, ToggleType type) {
        // The on or off state is built into the label when the button is made, so the click
        // handler reopens the screen to show the new state.
        TintedButton button = new TintedButton(x, y, width, 22, type.label(), ignored -> {
            type.toggle();
            AfkPlayerTimerClient.saveConfig();
            this.minecraft.setScreen(new AfkPlayerTimerScreen());
        }, 0xAA1A1E25, 0xB0232A35, 0x8811151B, 0xB0313948, 0xFFFFFFFF);
        button.setHoverFillEnabled(true);
        // An inactive button ignores clicks. For every type except MOVEMENT, this follows whether
        // the movement indicator is on.
        button.active = type.isAvailable();
        return button;
    }

    private TintedButton settingToggleButton(int x, int y, AdvancedToggleType type) {
        // The fill pair is picked once from the current value: one pair when enabled and another
        // when disabled, with the second color of each pair used on hover.
        TintedButton button = new TintedButton(x, y, 22, 22, Component.literal(""), ignored -> {
            type.toggle();
            AfkPlayerTimerClient.saveConfig();
            this.minecraft.setScreen(new AfkPlayerTimerScreen());
        }, type.enabled() ? 0xFF1E7F39 : 0xFF7E2020, type.enabled() ? 0xFF299E49 : 0xFF9E2C2C, 0xFF14181E, 0xFF515C69, 0xFFFFFFFF);
        // Gated on the movement indicator, the same as the additional indicators.
        button.active = type.available();
        return button;
    }

    private int optionLabelColor(AdvancedToggleType type) {
        return type.available() ? 0xFFEDEDED : 0xFF7F8794;
    }

    private void renderPreview(GuiGraphicsExtractor guiGraphics, int startX, int startY) {
        AfkTracker tracker = AfkPlayerTimerClient.tracker();
        // The sample never shows less than the configured threshold. With appearAfterTicks at 600
        // and 120 idle ticks it formats 600, and with 900 idle ticks it formats 900.
        Component preview = Component.literal("AFK Time: ")
                .withColor(AfkPlayerTimerClient.config().labelColorRgb())
                .append(Component.literal(tracker.formatDurationCompact(Math.max(AfkPlayerTimerClient.config().appearAfterTicks(), tracker.localIdleTicks()))).withColor(0xFFFFFF));
        guiGraphics.text(this.font, UiText.smooth(preview), startX, startY, 0xFFFFFFFF, false);
        // Copies the status component before styling it, so the component held by the tracker is
        // not restyled.
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.local_status", tracker.localStatusComponent().copy().withStyle(style -> style.withColor(tracker.localStatusColor())))), startX, startY + 24, 0xFFEDEDED, false);
        // Unlike the sample line above, this shows the idle ticks without the threshold floor.
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("label.afk_player_timer.local_idle", tracker.formatDurationCompact(tracker.localIdleTicks()))), startX, startY + 48, 0xFFB6BDC8, false);
    }

    private Component openPanelBindLabel() {
        KeyMapping keyMapping = AfkPlayerTimerClient.openPanelKey();
        // The prompt replaces the key name whenever capture is on, so callers update the flag
        // before calling this.
        Component boundKey = this.captureOpenPanelKey
                ? Component.translatable("value.afk_player_timer.press_key")
                : keyMapping.getTranslatedKeyMessage();
        return Component.translatable("button.afk_player_timer.panel_bind", boundKey);
    }

    /**
     * Config switches drawn as bare colored squares. The getter and setter lambdas go through
     * AfkPlayerTimerClient.config() on each call, so they act on whatever config object it returns
     * at that moment.
     */
    private enum AdvancedToggleType {
        NO_DAMAGE_TIMER_RESET(
                () -> AfkPlayerTimerClient.config().noDamageTimerReset(),
                value -> AfkPlayerTimerClient.config().setNoDamageTimerReset(value)
        );

        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;

        AdvancedToggleType(BooleanSupplier getter, Consumer<Boolean> setter) {
            this.getter = getter;
            this.setter = setter;
        }

        private boolean enabled() {
            return this.getter.getAsBoolean();
        }

        /**
         * Reads the current value and writes its negation, so repeated calls alternate.
         */
        private void toggle() {
            this.setter.accept(!this.getter.getAsBoolean());
        }

        /**
         * Ignores the constant and depends only on the movement indicator.
         */
        private boolean available() {
            return AfkPlayerTimerClient.config().indicatorOneEnabled();
        }
    }

    /**
     * Full-width indicator switches. Each constant pairs a config getter and setter with the
     * translation key of its button text.
     */
    private enum ToggleType {
        MOVEMENT(
                () -> AfkPlayerTimerClient.config().indicatorOneEnabled(),
                value -> AfkPlayerTimerClient.config().setIndicatorOneEnabled(value),
                "button.afk_player_timer.indicator_one"
        ),
        INVENTORY(
                () -> AfkPlayerTimerClient.config().indicatorTwoEnabled(),
                value -> AfkPlayerTimerClient.config().setIndicatorTwoEnabled(value),
                "button.afk_player_timer.indicator_two"
        ),
        CLICKS(
                () -> AfkPlayerTimerClient.config().indicatorThreeEnabled(),
                value -> AfkPlayerTimerClient.config().setIndicatorThreeEnabled(value),
                "button.afk_player_timer.indicator_three"
        ),
        CHAT(
                () -> AfkPlayerTimerClient.config().indicatorFourEnabled(),
                value -> AfkPlayerTimerClient.config().setIndicatorFourEnabled(value),
                "button.afk_player_timer.indicator_four"
        );

        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;
        private final String translationKey;

        ToggleType(BooleanSupplier getter, Consumer<Boolean> setter, String translationKey) {
            this.getter = getter;
            this.setter = setter;
            this.translationKey = translationKey;
        }

        /**
         * Passes on or off as an argument, so the translation decides where the state appears in
         * the text.
         */
        private Component label() {
            return Component.translatable(
                    this.translationKey,
                    Component.translatable(this.getter.getAsBoolean() ? "value.afk_player_timer.on" : "value.afk_player_timer.off")
            );
        }

        /**
         * Like the advanced toggle, it negates the value read through the getter. The caller saves
         * the config and rebuilds the screen afterwards.
         */
        private void toggle() {
            this.setter.accept(!this.getter.getAsBoolean());
        }

        // Additional indicators are only available while the main indicator is enabled
        private boolean isAvailable() {
            // MOVEMENT is the main indicator, so it stays clickable while off. Otherwise, once
            // turned off, no button could turn it back on.
            return this == MOVEMENT || AfkPlayerTimerClient.config().indicatorOneEnabled();
        }
    }
}

/*
 * Shows a centred panel of configured entries, one tab for chat messages and one for commands,
 * scrolled in rows. init builds the fixed header and footer buttons and then row widgets for a
 * window of entries starting at the scroll position; tick eases that position toward its target
 * and either rebuilds the window when its first entry changes or only shifts the rows. Typing, key
 * captures, deletions and right-click clears write straight into the entries and save the config.
 * Most actions end in rebuildWidgets, which re-runs init so labels follow the state; drawing goes
 * static widgets, clipped rows, then text.
 */
package pl.draralia.instantmessage.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * Row widgets exist only for a window of at most VISIBLE_ROWS + 1 entries; entries outside it have
 * no widgets at all.
 */
final class InstantMessageScreen extends Screen {
    /**
     * Fixed panel size in GUI pixels; every position in the screen is derived from the panel's
     * top-left corner, which is centred on the screen.
     */
    private static final int PANEL_WIDTH = 628;
    private static final int PANEL_HEIGHT = 356;
    /**
     * List height in rows; the scroll range is the entry count minus 6, so 10 entries can scroll
     * up to 4 rows.
     */
    private static final int VISIBLE_ROWS = 6;
    /**
     * Vertical pitch of a row: 22 px of widgets plus a 14 px strip below them where the GUI slot
     * badges are drawn.
     */
    private static final int ROW_HEIGHT = 36;
    private static final int SCROLLBAR_WIDTH = 5;

    /**
     * Right-click hit boxes for the two GUI buttons of each shown command row, refilled on every
     * layout pass.
     */
    private final List<GuiSlotArea> guiSlotAreas = new ArrayList<>();
    /**
     * Header and footer widgets, kept apart so they are drawn outside the list's scissor region.
     */
    private final List<AbstractWidget> staticWidgets = new ArrayList<>();
    /**
     * Widgets for the entries in the current window, in display order; row i sits i rows below the
     * window's first entry.
     */
    private final List<RowWidgets> rowWidgets = new ArrayList<>();

    private Page currentPage = Page.MESSAGE;
    /**
     * Scroll positions are in rows, not pixels: the whole part picks the first entry built and the
     * fraction shifts the rows up. Input sets the target, and the animated value trails it.
     */
    private double animatedScrollPosition;
    private double targetScrollPosition;

    /**
     * Key-capture modes; each button that starts one clears the other, and keyPressed consumes the
     * next key for whichever is set.
     */
    private boolean captureOpenPanelKey;
    /**
     * Entry whose key is being captured, or null when none is.
     */
    private InstantMessageEntry captureEntryKey;
    /**
     * Set by a left press on the scrollbar track and cleared by any left release.
     */
    private boolean draggingScrollbar;
    /**
     * Filtered index the row window was built from; -1 means no window, which makes the next tick
     * rebuild.
     */
    private int renderedStartIndex = -1;

    /**
     * The title comes from a translation key and is drawn centred by hand in extractRenderState.
     */
    InstantMessageScreen() {
        super(Component.translatable("screen.instant_message.title"));
    }

    /**
     * Left empty, so no default background is drawn behind the panel.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void init() {
        // rebuildWidgets re-runs this method, so the three lists are emptied first; otherwise they
        // would keep widgets the screen no longer holds.
        guiSlotAreas.clear();
        staticWidgets.clear();
        clearRowWidgets();

        // Panel origin; the render, layout and hit-test methods derive it the same way, so their
        // coordinates agree.
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;

        int headerX = left + 16;
        int headerY = top + 44;
        int topRowButtonHeight = 22;

        int panelButtonY = top + PANEL_HEIGHT - 34;
        // Clamping covers entries added or removed since the last build and tab switches; with 8
        // entries the range is 0 to 2, so a stale target of 5 becomes 2.
        int maxOffset = maxScrollOffset();
        this.targetScrollPosition = Mth.clamp(this.targetScrollPosition, 0, maxOffset);
        this.animatedScrollPosition = Mth.clamp(this.animatedScrollPosition, 0, maxOffset);
        // Marks the window as unbuilt; rebuildRowWidgets at the end sets it again when the tab has
        // entries.
        this.renderedStartIndex = -1;

        // The selected tab gets the lighter fill pair and no hover fill, so it stays fixed while
        // the other tab reacts to the mouse.
        TintedButton messageTab = new TintedButton(headerX, headerY, 84, topRowButtonHeight,
                Component.translatable("tab.instant_message.message"), button -> switchPage(Page.MESSAGE),
                currentPage == Page.MESSAGE ? 0xB0232A35 : 0xFF151A22,
                currentPage == Page.MESSAGE ? 0xFF2D3644 : 0xFF1E2430,
                0x8811151B,
                0xFF495362,
                0xFFFFFFFF);
        messageTab.setHoverOutlineEnabled(false);
        messageTab.setHoverFillEnabled(currentPage != Page.MESSAGE);
        registerStaticWidget(messageTab);

        TintedButton commandTab = new TintedButton(headerX + 90, headerY, 84, topRowButtonHeight,
                Component.translatable("tab.instant_message.command"), button -> switchPage(Page.COMMAND),
                currentPage == Page.COMMAND ? 0xB0232A35 : 0xFF151A22,
                currentPage == Page.COMMAND ? 0xFF2D3644 : 0xFF1E2430,
                0x8811151B,
                0xFF495362,
                0xFFFFFFFF);
        commandTab.setHoverOutlineEnabled(false);
        commandTab.setHoverFillEnabled(currentPage != Page.COMMAND);
        registerStaticWidget(commandTab);

        // Both the label and the type of entry created follow the open tab.
        registerStaticWidget(new TintedButton(left + PANEL_WIDTH - 142, headerY, 126, topRowButtonHeight,
                currentPage == Page.MESSAGE
                        ? Component.translatable("button.instant_message.new_message")
                        : Component.translatable("button.instant_message.new_command"),
                button -> addEntry(),
                0xFFAA2323,
                0xFFC13232,
                0xFF651515,
                0xFFDA5B5B,
                0xFFFFFFFF));

        // Starts capturing the panel-opening key; the rebuild turns this label into the yellow
        // prompt and switches the footer to the capture status.
        TintedButton setupButton = new TintedButton(headerX, panelButtonY, 172, 20, openPanelBindLabel(), button -> {
            captureOpenPanelKey = true;
            captureEntryKey = null;
            rebuildWidgets();
        }, 0xAA1A1E25, 0xB0232A35, 0x8811151B, 0xB0313948, 0xFFFFFFFF);
        setupButton.setTooltip(Tooltip.create(Component.translatable("tooltip.instant_message.panel_bind")));
        registerStaticWidget(setupButton);

        // Rebinds the panel key to right control with scancode 0 and cancels any panel capture.
        TintedButton resetOpenButton = new TintedButton(headerX + 178, panelButtonY, 54, 20,
                Component.translatable("button.instant_message.reset_panel_bind"), button -> {
            InstantMessageClient.rebindOpenPanelKey(GLFW.GLFW_KEY_RIGHT_CONTROL, 0, this.minecraft);
            captureOpenPanelKey = false;
            rebuildWidgets();
        }, 0xAA20262F, 0xB02A3340, 0x88161A20, 0xB8525D6D, 0xFFFFFFFF);
        registerStaticWidget(resetOpenButton);

        registerStaticWidget(new TintedButton(left + PANEL_WIDTH - 88, panelButtonY, 72, 20,
                Component.translatable("button.instant_message.close"), button -> onClose(),
                0xAA20262F, 0xB02A3340, 0x88161A20, 0xB8525D6D, 0xFFFFFFFF));

        // Rows are built last, after the scroll values above were clamped to the current list.
        rebuildRowWidgets();
    }

    /**
     * Draws panel, header strip, scrollbar, static widgets, clipped rows, then title, subtitle,
     * empty-list notice and footer status. The superclass render is not called, so widgets appear
     * only where this method draws them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(guiGraphics, mouseX, mouseY, partialTick);

        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        int contentX = left + 16;
        int listX = contentX;
        int listY = top + 92;
        int footerY = top + PANEL_HEIGHT - 52;
        int scrollbarX = left + PANEL_WIDTH - 16 - SCROLLBAR_WIDTH;
        int scrollbarY = listY;
        // 202 px: six 36 px rows less the 14 px badge strip under the last row.
        int scrollbarHeight = VISIBLE_ROWS * ROW_HEIGHT - 14;

        RoundedUi.fillRoundedFrame(guiGraphics, left, top, PANEL_WIDTH, PANEL_HEIGHT, 0xFF343C48, 0xE0101116);
        RoundedUi.fillRoundedRect(guiGraphics, left + 1, top + 1, PANEL_WIDTH - 2, 75, 0xE011151B);

        RoundedUi.fillRoundedFrame(guiGraphics, scrollbarX, scrollbarY, SCROLLBAR_WIDTH, scrollbarHeight, 0x88353E4D, 0x80151A22);
        renderScrollbarThumb(guiGraphics, scrollbarX, scrollbarY, scrollbarHeight);

        for (AbstractWidget widget : this.staticWidgets) {
            widget.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        }

        // Clip from 4 px above the first row to 206 px below it; partly scrolled rows are cut
        // here, and layoutRowWidgets hides rows with the same vertical bounds.
        guiGraphics.enableScissor(listX, listY - 4, left + PANEL_WIDTH - 16, listY + VISIBLE_ROWS * ROW_HEIGHT - 10);
        // All field frames first, so no frame is painted over a neighbouring row's widgets or
        // badges.
        for (RowWidgets rowWidgets : this.rowWidgets) {
            rowWidgets.renderRowBackground(guiGraphics);
        }
        for (RowWidgets rowWidgets : this.rowWidgets) {
            rowWidgets.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        guiGraphics.disableScissor();

        UiText.drawCenteredNoShadow(guiGraphics, this.font, this.title, this.width / 2, top + 12, 0xFFFFFFFF);
        guiGraphics.text(this.font, UiText.smooth(Component.translatable("screen.instant_message.subtitle")), contentX, top + 28, 0xFFB6BDC8, false);

        if (filteredEntries().isEmpty()) {
            UiText.drawCenteredNoShadow(guiGraphics, this.font,
                    Component.translatable(currentPage == Page.MESSAGE ? "screen.instant_message.empty_message" : "screen.instant_message.empty_command"),
                    this.width / 2,
                    top + 170,
                    0xFF8D96A5);
        }

        // Entry capture is checked first; since starting one capture clears the other, only one
        // prompt applies.
        if (captureEntryKey != null) {
            guiGraphics.text(this.font, UiText.smooth(Component.translatable("status.instant_message.capture_entry").copy().withStyle(ChatFormatting.YELLOW)), contentX, footerY,
                    0xFFF0D665, false);
        } else if (captureOpenPanelKey) {
            guiGraphics.text(this.font, UiText.smooth(Component.translatable("status.instant_message.capture_panel").copy().withStyle(ChatFormatting.YELLOW)), contentX, footerY,
                    0xFFF0D665, false);
        } else {
            guiGraphics.text(this.font, UiText.smooth(Component.translatable("status.instant_message.gui_hint")), contentX, footerY, 0xFF8D96A5, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();

        // A left click anywhere but on a name or payload box drops focus from every row's text
        // fields, even when the click then lands on the scrollbar or a button.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && !isOverAnyPayloadField(mouseX, mouseY)) {
            clearPayloadFocus();
        }

        // A press on the track jumps the target to that point and starts a drag that mouseDragged
        // continues until the left button is released.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && isOverScrollbar(mouseX, mouseY)) {
            draggingScrollbar = true;
            updateScrollFromMouse(mouseY);
            return true;
        }

        // Right-clicking a GUI button clears that step instead of opening it: step 0 through
        // clearPrimaryGuiStep, any other through clearGuiStep; the change is saved and the rows
        // rebuilt so icons and badges update.
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            for (GuiSlotArea area : guiSlotAreas) {
                if (area.contains(mouseX, mouseY)) {
                    if (area.stepIndex == 0) {
                        area.entry.clearPrimaryGuiStep();
                    } else {
                        area.entry.clearGuiStep(area.stepIndex);
                    }
                    InstantMessageClient.saveConfig();
                    rebuildWidgets();
                    return true;
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any left release ends a scrollbar drag, wherever the pointer is.
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            draggingScrollbar = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // While dragging only the pointer's y is used, so moving sideways off the track keeps
        // scrolling.
        if (draggingScrollbar) {
            updateScrollFromMouse(event.y());
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isOverListArea(mouseX, mouseY) || isOverScrollbar(mouseX, mouseY)) {
            // One wheel notch moves the target 0.28 rows against the wheel's sign: scrollY 1 from
            // 2.0 gives 1.72, and scrollBy clamps the result.
            scrollBy(-scrollY * 0.28D);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void tick() {
        super.tick();

        double previous = this.animatedScrollPosition;
        // Eases 12% of the remaining distance per tick: target 3 from 0 gives 0.36, then 0.6768,
        // and so on; it snaps to the target once within 0.01 so it does not creep forever.
        this.animatedScrollPosition = Mth.lerp(0.12D, this.animatedScrollPosition, this.targetScrollPosition);
        if (Math.abs(this.targetScrollPosition - this.animatedScrollPosition) < 0.01D) {
            this.animatedScrollPosition = this.targetScrollPosition;
        }

        // A new whole-row start needs widgets for different entries, while a fractional move only
        // shifts the existing ones; going from 1.9 to 2.05 rebuilds, from 2.05 to 2.3 re-lays out.
        int startIndex = Mth.floor(this.animatedScrollPosition);
        if (startIndex != this.renderedStartIndex) {
            rebuildRowWidgets();
        } else if (Math.abs(this.animatedScrollPosition - previous) > 0.0001D) {
            layoutRowWidgets();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();
        int scanCode = event.scancode();

        // While an entry key is captured every key is consumed: Escape stores the unknown key's
        // value, leaving the entry unbound, and any other key is stored as its key code; the
        // scancode is not kept.
        if (captureEntryKey != null) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                captureEntryKey.setKeyCode(InputConstants.UNKNOWN.getValue());
                InstantMessageClient.saveConfig();
                captureEntryKey = null;
                rebuildWidgets();
                return true;
            }
            captureEntryKey.setKeyCode(keyCode);
            InstantMessageClient.saveConfig();
            captureEntryKey = null;
            rebuildWidgets();
            return true;
        }

        // Panel capture: Escape hands off to resetOpenPanelKey, and any other key is rebound with
        // both its key code and scancode.
        if (captureOpenPanelKey) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                InstantMessageClient.resetOpenPanelKey(this.minecraft);
                captureOpenPanelKey = false;
                rebuildWidgets();
                return true;
            }

            InstantMessageClient.rebindOpenPanelKey(keyCode, scanCode, this.minecraft);
            captureOpenPanelKey = false;
            rebuildWidgets();
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // False while either capture is pending, so Escape during a capture is taken as input for
        // it rather than closing the screen.
        return captureEntryKey == null && !captureOpenPanelKey;
    }

    /**
     * Re-runs init so rows, icons and badges reflect entry changes made while another screen was
     * shown.
     */
    void refreshFromChildScreen() {
        rebuildWidgets();
    }

    /**
     * Jumps to the top of the new tab and drops an entry capture, since the captured entry may not
     * be listed there; a panel-key capture is kept.
     */
    private void switchPage(Page page) {
        this.currentPage = page;
        this.targetScrollPosition = 0;
        this.animatedScrollPosition = 0;
        this.captureEntryKey = null;
        rebuildWidgets();
    }

    private void addEntry() {
        InstantMessageEntry entry = new InstantMessageEntry();
        entry.setType(currentPage == Page.MESSAGE ? InstantMessageType.CHAT_MESSAGE : InstantMessageType.COMMAND);
        entry.setTitle("");
        entry.setPayload("");
        // Inserted at index 0 of the shared list so it comes first in the tab's filtered order,
        // and the scroll resets to the top so the new row is in view.
        InstantMessageClient.config().entries().add(0, entry);
        InstantMessageClient.saveConfig();
        this.targetScrollPosition = 0;
        this.animatedScrollPosition = 0;
        rebuildWidgets();
    }

    private void removeEntry(InstantMessageEntry entry) {
        InstantMessageClient.config().entries().remove(entry);
        // Cancel a capture aimed at the removed entry so the next key press is not written into
        // it.
        if (captureEntryKey == entry) {
            captureEntryKey = null;
        }
        InstantMessageClient.saveConfig();
        // Shrink both positions to the smaller range: with 7 entries at position 1, deleting one
        // leaves range 0 and position 0.
        this.targetScrollPosition = Math.min(this.targetScrollPosition, maxScrollOffset());
        this.animatedScrollPosition = Math.min(this.animatedScrollPosition, maxScrollOffset());
        rebuildWidgets();
    }

    /**
     * Scrolls by whole rows through the same clamp as wheel scrolling.
     */
    private void changePage(int delta) {
        scrollBy(delta);
    }

    /**
     * Builds a fresh list on each call, in config order, holding only entries matching the open
     * tab; layout, scrolling and rendering all call it, so they see the same filter.
     */
    private List<InstantMessageEntry> filteredEntries() {
        List<InstantMessageEntry> filtered = new ArrayList<>();
        for (InstantMessageEntry entry : InstantMessageClient.config().entries()) {
            if (currentPage == Page.MESSAGE && entry.isMessageEntry()) {
                filtered.add(entry);
            }
            if (currentPage == Page.COMMAND && entry.isCommandEntry()) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * The entry being captured shows a yellow prompt instead of its current binding.
     */
    private Component bindButtonLabel(InstantMessageEntry entry) {
        if (captureEntryKey == entry) {
            return Component.translatable("value.instant_message.press_key").withStyle(ChatFormatting.YELLOW);
        }
        return entry.bindLabel();
    }

    /**
     * The tooltip is just the step name passed in, such as GUI 1.
     */
    private Component guiTooltip(InstantMessageEntry entry, int stepIndex, String stepName) {
        return Component.literal(stepName);
    }

    /**
     * Wraps either the capture prompt or the key's translated name in the panel_bind translation.
     */
    private Component openPanelBindLabel() {
        KeyMapping key = InstantMessageClient.openPanelKey();
        Component keyName = captureOpenPanelKey
                ? Component.translatable("value.instant_message.press_key").withStyle(ChatFormatting.YELLOW)
                : key.getTranslatedKeyMessage();
        return Component.translatable("button.instant_message.panel_bind", keyName);
    }

    private void renderScrollbarThumb(GuiGraphicsExtractor guiGraphics, int x, int y, int height) {
        int maxOffset = maxScrollOffset();
        // With no scroll range the thumb fills the whole track.
        if (maxOffset <= 0) {
            RoundedUi.fillRoundedRect(guiGraphics, x + 1, y + 1, Math.max(1, SCROLLBAR_WIDTH - 2), height - 2, 0x903C4452);
            return;
        }

        // Thumb length is the visible share of the list, at least 28 px: 12 entries on the 202 px
        // track give 6/12 × 202 = 101 px, leaving 101 px of travel.
        int thumbHeight = Math.max(28, (int) ((double) VISIBLE_ROWS / filteredEntries().size() * height));
        int travel = height - thumbHeight;
        double normalized = maxOffset <= 0 ? 0.0D : (animatedScrollPosition / maxOffset);
        // Position follows the animated value, not the target: at 3 of 6 rows, 0.5 × 101 rounds to
        // 51 px below the track top.
        int thumbY = y + (int) Math.round(normalized * travel);
        RoundedUi.fillRoundedRect(guiGraphics, x + 1, thumbY, Math.max(1, SCROLLBAR_WIDTH - 2), thumbHeight, 0xFF8F949D);
    }

    private boolean isOverListArea(double mouseX, double mouseY) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        int listX = left + 16;
        int listY = top + 92;
        // Spans 202 px down from the list top, matching the scrollbar height, and from the list's
        // left edge to the panel's right inset.
        return mouseX >= listX && mouseX <= left + PANEL_WIDTH - 16 && mouseY >= listY && mouseY <= listY + VISIBLE_ROWS * ROW_HEIGHT - 14;
    }

    private boolean isOverScrollbar(double mouseX, double mouseY) {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        int scrollbarX = left + PANEL_WIDTH - 16 - SCROLLBAR_WIDTH;
        int scrollbarY = top + 92;
        int scrollbarHeight = VISIBLE_ROWS * ROW_HEIGHT - 14;
        // Bounds are inclusive on all four sides.
        return mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH && mouseY >= scrollbarY && mouseY <= scrollbarY + scrollbarHeight;
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxOffset = maxScrollOffset();
        // No range means nothing to scroll, so both positions are pinned to 0.
        if (maxOffset <= 0) {
            this.targetScrollPosition = 0;
            this.animatedScrollPosition = 0;
            return;
        }

        int top = (this.height - PANEL_HEIGHT) / 2;
        int scrollbarY = top + 92;
        int scrollbarHeight = VISIBLE_ROWS * ROW_HEIGHT - 14;
        // Pointer height along the track maps linearly onto the range, clamped to its ends: with
        // 10 entries (range 4), a press 101 px below the track top sets the target to 2.0. Only
        // the target moves; tick animates toward it.
        double normalized = (mouseY - scrollbarY) / scrollbarHeight;
        normalized = Math.max(0.0D, Math.min(1.0D, normalized));
        this.targetScrollPosition = normalized * maxOffset;
    }

    /**
     * The open tab picks both the entry filter and the row layout.
     */
    private enum Page {
        MESSAGE,
        COMMAND
    }

    private <T extends AbstractWidget> void registerStaticWidget(T widget) {
        // Registered with the screen for input, and kept in staticWidgets so extractRenderState
        // draws it.
        addRenderableWidget(widget);
        staticWidgets.add(widget);
    }

    private boolean isOverAnyPayloadField(double mouseX, double mouseY) {
        // Both text fields of every built row count.
        for (RowWidgets rowWidgets : rowWidgets) {
            if (rowWidgets.payloadBox.isMouseOver(mouseX, mouseY) || rowWidgets.nameBox.isMouseOver(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    private void clearPayloadFocus() {
        for (RowWidgets rowWidgets : rowWidgets) {
            rowWidgets.payloadBox.setFocused(false);
            rowWidgets.nameBox.setFocused(false);
        }
    }

    private void clearRowWidgets() {
        // Each row's widgets are removed from the screen before the rows are dropped; the hit
        // boxes go too since they refer to those rows' buttons.
        for (RowWidgets rowWidgets : rowWidgets) {
            rowWidgets.removeFrom(this);
        }
        rowWidgets.clear();
        guiSlotAreas.clear();
    }

    private void rebuildRowWidgets() {
        clearRowWidgets();

        List<InstantMessageEntry> entries = filteredEntries();
        // The start is the whole part of the animated position, capped at the last entry so a
        // position left from a longer list still indexes a real entry.
        int startIndex = Math.min(Mth.floor(animatedScrollPosition), Math.max(0, entries.size() - 1));
        // Nothing to show: -1 keeps the window marked unbuilt.
        if (entries.isEmpty()) {
            renderedStartIndex = -1;
            return;
        }

        // One row more than fits, so while the list sits between whole rows the row scrolling in
        // at the bottom already exists; near the end fewer are built, e.g. 8 entries from start 2
        // build 6.
        int visibleCount = Math.min(VISIBLE_ROWS + 1, entries.size() - startIndex);
        for (int i = 0; i < visibleCount; i++) {
            int entryIndex = startIndex + i;
            InstantMessageEntry entry = entries.get(entryIndex);
            RowWidgets row = new RowWidgets(entry, i);
            rowWidgets.add(row);
        }

        renderedStartIndex = startIndex;
        layoutRowWidgets();
    }

    /**
     * Computes the columns once for all rows, places each row at its slot shifted up by the scroll
     * fraction, hides rows outside the clip and records hit boxes for the GUI buttons of shown
     * rows.
     */
    private void layoutRowWidgets() {
        int left = (this.width - PANEL_WIDTH) / 2;
        int top = (this.height - PANEL_HEIGHT) / 2;
        int listX = left + 16;
        int listY = top + 92;

        int bindWidth = 76;
        int nameWidth = 82;
        int gap = 8;
        int buttonSize = 22;
        int buttonGap = 4;
        int trashWidth = 22;
        int rightInset = 3;

        int scrollbarX = left + PANEL_WIDTH - 16 - SCROLLBAR_WIDTH;
        // Columns from the left: bind at listX, name 84 px in, payload 92 px after the name's
        // start; the trash sits 3 px left of the scrollbar, at 582 when left is 0.
        int nameX = listX + bindWidth + gap;
        int payloadX = nameX + nameWidth + 10;
        int trashX = scrollbarX - trashWidth - rightInset;
        int payloadWidth;
        int payloadBoxX = payloadX;
        int payloadBoxWidth;
        // Command rows fit two GUI buttons left of the trash and leave 12 px before the payload
        // box for the slash prefix: with left 0 the GUI buttons are at 530 and 556 and the box
        // spans 204 to 522, while a message row's box spans 192 to 574.
        if (currentPage == Page.COMMAND) {
            int secondGuiX = trashX - buttonSize - buttonGap;
            int firstGuiX = secondGuiX - buttonSize - buttonGap;
            payloadWidth = firstGuiX - gap - payloadX;
            payloadBoxX = payloadX + 12;
            payloadBoxWidth = payloadWidth - 12;
        } else {
            payloadWidth = trashX - gap - payloadX;
            payloadBoxWidth = payloadWidth;
        }

        // The fraction of a row becomes a pixel shift for every row: position 2.5 gives 18 px.
        double fraction = animatedScrollPosition - Math.floor(animatedScrollPosition);
        int pixelOffset = (int) Math.round(fraction * ROW_HEIGHT);

        guiSlotAreas.clear();
        for (RowWidgets rowWidgets : rowWidgets) {
            // Row i's top is listY + 36i minus the shift; at position 0 the seventh built row
            // lands at listY + 216, past the 206 px clip, and is hidden.
            int y = listY + rowWidgets.rowIndex * ROW_HEIGHT - pixelOffset;
            rowWidgets.layout(listX, bindWidth, nameX, nameWidth, payloadBoxX, payloadBoxWidth, y, payloadX, payloadWidth, trashX, buttonSize, buttonGap, currentPage == Page.COMMAND);
            // A row wholly outside the clipped list is not drawn, so it takes no clicks either.
            boolean shown = y + 22 > listY - 4 && y < listY + VISIBLE_ROWS * ROW_HEIGHT - 10;
            rowWidgets.setVisible(shown);
            // Only command rows have GUI buttons; the hit boxes take the buttons' positions just
            // set by layout.
            if (shown && rowWidgets.firstGuiButton != null) {
                guiSlotAreas.add(new GuiSlotArea(rowWidgets.entry, 0, rowWidgets.firstGuiButton.getX(), rowWidgets.firstGuiButton.getY(), buttonSize, 22));
                guiSlotAreas.add(new GuiSlotArea(rowWidgets.entry, 1, rowWidgets.secondGuiButton.getX(), rowWidgets.secondGuiButton.getY(), buttonSize, 22));
            }
        }
    }

    private void scrollBy(double delta) {
        this.targetScrollPosition = Mth.clamp(this.targetScrollPosition + delta, 0, maxScrollOffset());
    }

    /**
     * Never below 0: 4 entries give 0, 10 give 4.
     */
    private int maxScrollOffset() {
        return Math.max(0, filteredEntries().size() - VISIBLE_ROWS);
    }

    /**
     * Badges show 1-based slot numbers capped at two digits: index 0 shows 1, 98 shows 99, and
     * anything larger also shows 99.
     */
    private String formatGuiBadgeSlot(int slotIndex) {
        int displaySlot = slotIndex + 1;
        if (displaySlot > 99) {
            return "99";
        }
        return Integer.toString(displaySlot);
    }

    /**
     * Owns the widgets of one displayed entry; they are created at position 0,0 and placed only by
     * layout.
     */
    private final class RowWidgets {
        private final InstantMessageEntry entry;
        /**
         * Offset from the window's first entry, not the entry's index in the list.
         */
        private final int rowIndex;
        private final FeatherEditBox nameBox;
        private final TintedButton bindButton;
        private final FeatherEditBox payloadBox;
        private final IconTintedButton firstGuiButton;
        private final IconTintedButton secondGuiButton;
        private final IconTintedButton deleteButton;

        /**
         * Every widget is registered with the screen on creation; removeFrom must undo exactly
         * this set.
         */
        private RowWidgets(InstantMessageEntry entry, int rowIndex) {
            this.entry = entry;
            this.rowIndex = rowIndex;
            this.nameBox = addRowWidget(new FeatherEditBox(InstantMessageScreen.this.font, 0, 0, 88, 22, Component.translatable("field.instant_message.title")));
            this.nameBox.setValue(entry.title());
            this.nameBox.setMaxLength(32);
            this.nameBox.setTextColor(0xFFEDEDED);
            this.nameBox.setPlaceholder(InstantMessageEntry.defaultEntryTitle());
            this.nameBox.setPlaceholderColor(0xFFDFE4EC);
            this.nameBox.setPlaceholderCentered(true);
            // Each keystroke writes the title into the entry and saves the config; if the entry
            // holds something other than the typed text, the box is set to the stored value so the
            // two agree.
            this.nameBox.setResponder(value -> {
                entry.setTitle(value);
                if (!entry.title().equals(this.nameBox.getValue())) {
                    this.nameBox.setValue(entry.title());
                }
                InstantMessageClient.saveConfig();
            });

            // Starts capturing this entry's key and cancels a panel capture; the rebuild relabels
            // this button with the prompt.
            this.bindButton = addRowWidget(new TintedButton(0, 0, 88, 22, InstantMessageScreen.this.bindButtonLabel(entry), button -> {
                InstantMessageScreen.this.captureEntryKey = entry;
                InstantMessageScreen.this.captureOpenPanelKey = false;
                InstantMessageScreen.this.rebuildWidgets();
            }, 0xAA1A1E25, 0xB0232A35, 0x8811151B, 0xB0313948, 0xFFEDEDED));

            this.payloadBox = addRowWidget(new FeatherEditBox(InstantMessageScreen.this.font, 0, 0, 100, 22, Component.translatable("field.instant_message.payload")));
            this.payloadBox.setValue(entry.payload());
            this.payloadBox.setMaxLength(160);
            this.payloadBox.setTextColor(0xFFEDEDED);
            this.payloadBox.setResponder(value -> {
                entry.setPayload(value);
                if (!entry.payload().equals(this.payloadBox.getValue())) {
                    this.payloadBox.setValue(entry.payload());
                }
                InstantMessageClient.saveConfig();
            });

            // Only the command tab builds GUI buttons; on the message tab both stay null, and the
            // other methods guard on firstGuiButton or the page before touching them.
            if (InstantMessageScreen.this.currentPage == Page.COMMAND) {
                // Left-click opens the slot picker for step 0 with this screen as its parent;
                // right-click is handled by mouseClicked instead.
                this.firstGuiButton = addRowWidget(new IconTintedButton(0, 0, 22, 22, Component.translatable("button.instant_message.first_gui"),
                        button -> InstantMessageScreen.this.minecraft.setScreen(new SlotSelectionScreen(InstantMessageScreen.this, entry, 0)), 0xFF7A4618, 0xFF945723, 0xFF4C2B0F, 0xFFC38C4E, IconTintedButton.IconType.CHEST));
                this.firstGuiButton.setHoverOutlineEnabled(true);
                this.firstGuiButton.setHoverOutlineColor(0x56E7EDF6);
                this.firstGuiButton.setTooltip(Tooltip.create(InstantMessageScreen.this.guiTooltip(entry, 0, "GUI 1")));
                this.secondGuiButton = addRowWidget(new IconTintedButton(0, 0, 22, 22, Component.translatable("button.instant_message.second_gui"),
                        button -> {
                            // The second step is created on first use and saved, so it exists in
                            // the config before the picker opens.
                            if (!entry.hasGuiStep(1)) {
                                entry.addSecondGuiStep();
                                InstantMessageClient.saveConfig();
                            }
                            InstantMessageScreen.this.minecraft.setScreen(new SlotSelectionScreen(InstantMessageScreen.this, entry, 1));
                        }, 0xFF7A4618, 0xFF945723, 0xFF4C2B0F, 0xFFC38C4E,
                        entry.hasGuiStep(1) ? IconTintedButton.IconType.CHEST : IconTintedButton.IconType.PLUS));
                this.secondGuiButton.setHoverOutlineEnabled(true);
                this.secondGuiButton.setHoverOutlineColor(0x56E7EDF6);
                // The second step can only be used once a first step exists; layout refreshes this
                // flag on every pass.
                this.secondGuiButton.active = entry.hasGuiStep(0);
                this.secondGuiButton.setTooltip(Tooltip.create(InstantMessageScreen.this.guiTooltip(entry, 1, "GUI 2")));
            } else {
                this.firstGuiButton = null;
                this.secondGuiButton = null;
            }

            // Deleting removes the entry from the config, saves and rebuilds through removeEntry.
            this.deleteButton = addRowWidget(new IconTintedButton(0, 0, 22, 22, Component.translatable("button.instant_message.delete"),
                    button -> InstantMessageScreen.this.removeEntry(entry), 0xFF5B1515, 0xFF7A1E1E, 0xFF330C0C, 0xFFB84B4B, IconTintedButton.IconType.TRASH));
            this.deleteButton.setHoverOutlineEnabled(true);
            this.deleteButton.setHoverOutlineColor(0x56E7EDF6);
            this.deleteButton.setTooltip(Tooltip.create(Component.translatable(InstantMessageScreen.this.currentPage == Page.COMMAND
                    ? "tooltip.instant_message.delete_command"
                    : "tooltip.instant_message.delete_message")));
        }

        /**
         * Moves the row to y and refreshes what can change without a rebuild: the bind label and
         * whether the second GUI button is active.
         */
        private void layout(int bindX, int bindWidth, int nameX, int nameWidth, int payloadBoxX, int payloadBoxWidth,
                            int y, int payloadX, int payloadWidth, int trashX, int buttonSize, int buttonGap, boolean commandPage) {
            this.bindButton.setX(bindX);
            this.bindButton.setY(y);
            this.bindButton.setWidth(bindWidth);
            this.bindButton.setMessage(InstantMessageScreen.this.bindButtonLabel(entry));

            this.nameBox.setX(nameX);
            this.nameBox.setY(y);
            this.nameBox.setWidth(nameWidth);

            this.payloadBox.setX(payloadBoxX);
            this.payloadBox.setY(y);
            this.payloadBox.setWidth(payloadBoxWidth);

            if (commandPage) {
                // Same x positions as computed in layoutRowWidgets, two 22 px buttons with 4 px
                // gaps left of the trash.
                int secondGuiX = trashX - buttonSize - buttonGap;
                int firstGuiX = secondGuiX - buttonSize - buttonGap;
                this.firstGuiButton.setX(firstGuiX);
                this.firstGuiButton.setY(y);
                this.secondGuiButton.setX(secondGuiX);
                this.secondGuiButton.setY(y);
                this.secondGuiButton.active = entry.hasGuiStep(0);
                this.deleteButton.setX(trashX);
                this.deleteButton.setY(y);
            } else {
                this.deleteButton.setX(trashX);
                this.deleteButton.setY(y);
            }
        }

        /**
         * Draws the frames behind both text fields. The glow strength is 0.22 while focused, or
         * the field's pulse if higher, and blends each layer toward blue; the inner layer gets a
         * quarter of it.
         */
        private void renderRowBackground(GuiGraphicsExtractor guiGraphics) {
            int nameOuterX = nameBox.getX() - 2;
            int nameOuterY = nameBox.getY();
            int nameOuterWidth = nameBox.getWidth() + 4;
            int nameOuterHeight = 22;

            float nameStrength = Math.max(nameBox.isFocused() ? 0.22F : 0.0F, nameBox.focusPulseStrength());
            int nameOuterFill = RoundedUi.lerpColor(nameStrength, 0x382A3039, 0xAA6A9CBF);
            int nameMiddleFill = RoundedUi.lerpColor(nameStrength, 0x28171C24, 0x50233748);
            int nameInnerFill = RoundedUi.lerpColor(nameStrength * 0.25F, 0x180F1319, 0x30121A22);
            RoundedUi.fillRoundedTripleFrame(guiGraphics, nameOuterX, nameOuterY, nameOuterWidth, nameOuterHeight, nameOuterFill, nameMiddleFill, nameInnerFill);

            // A top highlight tinted by the same strength and a fixed dark bottom line, inset 4 px
            // from the left and 5 px from the right.
            guiGraphics.horizontalLine(nameOuterX + 4, nameOuterX + nameOuterWidth - 5, nameOuterY + 2, RoundedUi.lerpColor(nameStrength, 0x2239414D, 0x446A9CBF));
            guiGraphics.horizontalLine(nameOuterX + 4, nameOuterX + nameOuterWidth - 5, nameOuterY + nameOuterHeight - 3, 0x22000000);

            int outerX = payloadBox.getX() - 2;
            int outerY = payloadBox.getY();
            int outerWidth = payloadBox.getWidth() + 4;
            int outerHeight = 22;

            float strength = Math.max(payloadBox.isFocused() ? 0.22F : 0.0F, payloadBox.focusPulseStrength());
            int outerFill = RoundedUi.lerpColor(strength, 0x382A3039, 0xAA6A9CBF);
            int middleFill = RoundedUi.lerpColor(strength, 0x28171C24, 0x50233748);
            int innerFill = RoundedUi.lerpColor(strength * 0.25F, 0x180F1319, 0x30121A22);
            RoundedUi.fillRoundedTripleFrame(guiGraphics, outerX, outerY, outerWidth, outerHeight, outerFill, middleFill, innerFill);

            guiGraphics.horizontalLine(outerX + 4, outerX + outerWidth - 5, outerY + 2, RoundedUi.lerpColor(strength, 0x2239414D, 0x446A9CBF));
            guiGraphics.horizontalLine(outerX + 4, outerX + outerWidth - 5, outerY + outerHeight - 3, 0x22000000);
        }

        private void render(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
            this.nameBox.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            this.bindButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            this.payloadBox.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
            if (InstantMessageScreen.this.currentPage == Page.COMMAND) {
                // The slash before command payloads goes in the 12 px gap layoutRowWidgets leaves
                // left of the box.
                int slashX = payloadBox.getX() - 10;
                int slashY = payloadBox.getY() + 7;
                guiGraphics.text(InstantMessageScreen.this.font, UiText.smooth("/"), slashX, slashY, 0xFFB1B8C5, false);
            }
            if (firstGuiButton != null) {
                this.firstGuiButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
                this.secondGuiButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
                this.renderGuiLabel(guiGraphics, this.firstGuiButton, 0);
                this.renderGuiLabel(guiGraphics, this.secondGuiButton, 1);
            }
            this.deleteButton.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        }

        /**
         * Draws the step's slot badge in the 14 px strip under the button, centred vertically;
         * with a 9 px line height the text starts 2 px below the button.
         */
        private void renderGuiLabel(GuiGraphicsExtractor guiGraphics, IconTintedButton button, int stepIndex) {
            boolean hasLeft = entry.hasLeftGuiSlot(stepIndex);
            boolean hasRight = entry.hasRightGuiSlot(stepIndex);
            if (!hasLeft && !hasRight) {
                return;
            }

            int belowY = button.getBottom();
            int belowHeight = ROW_HEIGHT - button.getHeight();
            int textY = belowY + Math.max(0, (belowHeight - InstantMessageScreen.this.font.lineHeight) / 2);

            String left = hasLeft ? formatGuiBadgeSlot(entry.leftGuiSlot(stepIndex)) : "";
            String right = hasRight ? formatGuiBadgeSlot(entry.rightGuiSlot(stepIndex)) : "";
            // Left slots are green and right slots orange; when both name the same slot a single
            // yellow number is shown.
            boolean sameSlot = hasLeft && hasRight && entry.leftGuiSlot(stepIndex) == entry.rightGuiSlot(stepIndex);

            if (sameSlot) {
                UiText.drawCenteredNoShadow(guiGraphics, InstantMessageScreen.this.font, UiText.smoothSmallSequence(left),
                        button.getX() + button.getWidth() / 2, textY, 0xFFF0D25A);
                return;
            }

            // Two different slots sit side by side 1 px apart, centred as a pair; a pair wider
            // than the button starts at its left edge.
            if (hasLeft && hasRight) {
                int leftWidth = InstantMessageScreen.this.font.width(UiText.smoothSmallSequence(left));
                int rightWidth = InstantMessageScreen.this.font.width(UiText.smoothSmallSequence(right));
                int separatorGap = 1;
                int totalWidth = leftWidth + separatorGap + rightWidth;
                int startX = button.getX() + Math.max(0, (button.getWidth() - totalWidth) / 2);

                guiGraphics.text(InstantMessageScreen.this.font, UiText.smoothSmallSequence(left), startX, textY, 0xFF67D46E, false);
                guiGraphics.text(InstantMessageScreen.this.font, UiText.smoothSmallSequence(right), startX + leftWidth + separatorGap, textY, 0xFFF1A24A, false);
                return;
            }

            // Only one side is set, so it is centred in that side's colour.
            UiText.drawCenteredNoShadow(guiGraphics, InstantMessageScreen.this.font, UiText.smoothSmallSequence(hasLeft ? left : right),
                    button.getX() + button.getWidth() / 2, textY, hasLeft ? 0xFF67D46E : 0xFFF1A24A);
        }

        private void setVisible(boolean visible) {
            this.nameBox.visible = visible;
            this.bindButton.visible = visible;
            this.payloadBox.visible = visible;
            if (this.firstGuiButton != null) {
                this.firstGuiButton.visible = visible;
                this.secondGuiButton.visible = visible;
            }
            this.deleteButton.visible = visible;
        }

        /**
         * Undoes every registration made by the constructor; the GUI buttons exist only on command
         * rows.
         */
        private void removeFrom(InstantMessageScreen screen) {
            screen.removeWidget(this.nameBox);
            screen.removeWidget(this.bindButton);
            screen.removeWidget(this.payloadBox);
            if (this.firstGuiButton != null) {
                screen.removeWidget(this.firstGuiButton);
                screen.removeWidget(this.secondGuiButton);
            }
            screen.removeWidget(this.deleteButton);
        }

        /**
         * Registers the widget with the screen so it receives input and returns it for field
         * assignment; drawing goes through render.
         */
        private <T extends AbstractWidget> T addRowWidget(T widget) {
            addRenderableWidget(widget);
            return widget;
        }
    }

    /**
     * Right-click target for one GUI button: the entry and step it clears and the button's
     * rectangle from the last layout.
     */
    private static final class GuiSlotArea {
        private final InstantMessageEntry entry;
        private final int stepIndex;
        private final int x;
        private final int y;
        private final int width;
        private final int height;

        private GuiSlotArea(InstantMessageEntry entry, int stepIndex, int x, int y, int width, int height) {
            this.entry = entry;
            this.stepIndex = stepIndex;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Edges are inclusive, so a 22 px button answers over 23 px each way.
         */
        private boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }
    }
}

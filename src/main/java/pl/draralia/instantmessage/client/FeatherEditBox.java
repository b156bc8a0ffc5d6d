/*
 * Implements a single-line text input widget: mouse clicks and drags, key presses and typed
 * characters all become cursor moves or edits on one string. Each of these ends in scrollToCursor
 * and a caret-blink reset, and each text change also calls the responder. Three indices share
 * state: cursorPos and selectionPos bound the selection (equal means none), and displayPos is the
 * first character drawn. visibleSubstring and cursorIndexAt both measure from displayPos, so
 * scrollToCursor must run after any text or cursor change. Rendering shows the placeholder when
 * unfocused and empty, otherwise the selection highlight, the text and a blinking caret.
 */
package pl.draralia.instantmessage.client;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;
import org.lwjgl.glfw.GLFW;

final class FeatherEditBox extends AbstractWidget {
    /**
     * Length of the focus pulse; focusPulseStrength fades from 1 to 0 across this many
     * milliseconds.
     */
    private static final long FOCUS_PULSE_DURATION_MS = 380L;
    /**
     * The caret is shown for one period of this length, hidden for the next, and so on.
     */
    private static final long CARET_BLINK_MS = 300L;
    private static final int SELECTION_COLOR = 0x664E7CA8;
    private static final int CARET_COLOR = 0xFFE8EEF6;
    private static final int TEXT_VERTICAL_OFFSET = 1;

    private final Font font;
    /**
     * Every mutator keeps the length at or below maxLength and keeps cursorPos and selectionPos
     * within 0..length.
     */
    private String value = "";
    private String placeholder = "";
    /**
     * Receives the full new text after typing, paste, cut and deletes, and after setMaxLength
     * truncates; setValue does not call it.
     */
    private Consumer<String> responder = ignored -> {
    };
    private int maxLength = 160;
    private int textColor = 0xFFEDEDED;
    private int placeholderColor = 0xFF9DA6B3;
    /**
     * Caret index; selectionPos is the selection anchor, and when the two differ the selection
     * spans min..max of them.
     */
    private int cursorPos;
    private int selectionPos;
    /**
     * Index of the first drawn character; text before it is scrolled out to the left.
     */
    private int displayPos;
    /**
     * Set by a left click inside the box and cleared by release, a click outside or Enter;
     * mouseDragged only extends the selection while it is true.
     */
    private boolean draggingSelection;
    private boolean pulseEnabled = true;
    private boolean placeholderCentered;
    private long focusBlinkStart = Util.getMillis();
    /**
     * Negative means no pulse has started, so focusPulseStrength returns 0.
     */
    private long focusPulseStart = -1L;

    FeatherEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Text starts 4 pixels in, and the width minus 8 used elsewhere reserves 4 pixels on each
        // side. For example, height 20 and lineHeight 9 give textY = (20 - 9) / 2 + 1 = 6 below
        // the top.
        int textX = getX() + 4;
        int textY = getY() + Math.max(0, (getHeight() - font.lineHeight) / 2) + TEXT_VERTICAL_OFFSET;
        String visible = visibleSubstring();
        // The placeholder replaces the content only when the box is unfocused and empty; a focused
        // empty box shows the caret instead.
        if (!isFocused() && value.isEmpty() && !placeholder.isEmpty()) {
            renderPlaceholder(guiGraphics, textY);
            return;
        }
        // The selection is drawn first so the text sits on top of the highlight.
        renderSelection(guiGraphics, textX, textY, visible);
        if (!visible.isEmpty()) {
            guiGraphics.text(font, UiText.smooth(visible), textX, textY, textColor, false);
        }
        renderCaret(guiGraphics, textX, textY, visible);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!active || !visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        boolean inside = isMouseOver(event.x(), event.y());
        // Focus follows the click, so clicking outside unfocuses the box. Returning false there
        // leaves the click for other widgets.
        setFocused(inside);
        if (!inside) {
            draggingSelection = false;
            return false;
        }
        int cursorIndex = cursorIndexAt(event.x());
        // Shift-click extends the selection from its existing anchor; a plain click collapses it
        // at the clicked index.
        moveCursorTo(cursorIndex, hasShiftDown(event.modifiers()));
        draggingSelection = true;
        triggerFocusPulse();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!isFocused() || !active || !visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !draggingSelection) {
            return false;
        }
        // Dragging keeps the anchor, so the selection runs from where the click landed to the
        // current pointer.
        moveCursorTo(cursorIndexAt(event.x()), true);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            draggingSelection = false;
        }
        // Always returns false, so the release is never consumed, even when it ends a drag.
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || !active) {
            return false;
        }
        int keyCode = event.key();
        int modifiers = event.modifiers();

        // Clipboard shortcuts are checked before the switch, so Ctrl+C/V/X/A never reach it.
        // Copying with no selection puts an empty string on the clipboard.
        if (isCopyShortcut(keyCode, modifiers)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlightedText());
            return true;
        }
        if (isPasteShortcut(keyCode, modifiers)) {
            // Pasted text goes through the same character filter and length limit as typed text.
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (isCutShortcut(keyCode, modifiers)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlightedText());
            deleteSelection();
            return true;
        }
        if (isSelectAllShortcut(keyCode, modifiers)) {
            // Select all puts the caret at the end and the anchor at the start.
            cursorPos = value.length();
            selectionPos = 0;
            scrollToCursor();
            resetCaretBlink();
            return true;
        }

        boolean shift = hasShiftDown(modifiers);
        boolean control = hasControlDown(modifiers);
        switch (keyCode) {
            // With Ctrl the arrows jump by words. moveCursorTo clamps, so Left at 0 or Right at
            // the end leaves the caret where it is.
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(control ? previousWordBoundary(cursorPos) : cursorPos - 1, shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(control ? nextWordBoundary(cursorPos) : cursorPos + 1, shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorTo(0, shift);
            case GLFW.GLFW_KEY_END -> moveCursorTo(value.length(), shift);
            // A selection is deleted first; only when there is none does Backspace remove the
            // single character before the caret. Ctrl+Backspace goes back to the previous word
            // start.
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (control) {
                    deleteToWordBoundary(-1);
                } else if (!deleteSelection()) {
                    deleteRange(cursorPos - 1, cursorPos);
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (control) {
                    deleteToWordBoundary(1);
                } else if (!deleteSelection()) {
                    deleteRange(cursorPos, cursorPos + 1);
                }
                return true;
            }
            // Enter only drops focus; it does not call the responder.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                setFocused(false);
                draggingSelection = false;
                return true;
            }
            // Unhandled keys return false so they can be processed elsewhere; the cursor arms
            // above fall through to the final true.
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Characters are checked here and filtered again inside insertText.
        if (isFocused() && active && event.isAllowedChatCharacter()) {
            insertText(event.codepointAsString());
            return true;
        }
        return false;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Gaining focus restarts the blink so the caret appears at once; losing focus leaves the
        // timer as it is.
        if (focused) {
            resetCaretBlink();
        }
    }

    void setResponder(Consumer<String> responder) {
        // A null responder becomes a no-op so the edit methods can call it without checks.
        this.responder = responder == null ? ignored -> {
        } : responder;
    }

    void setValue(String value) {
        // Null becomes empty, and text longer than maxLength is cut. The responder is not called,
        // and the caret and anchor are only clamped, so an earlier index is kept while it stays in
        // range.
        String sanitized = value == null ? "" : value;
        if (sanitized.length() > maxLength) {
            sanitized = sanitized.substring(0, maxLength);
        }
        this.value = sanitized;
        this.cursorPos = Mth.clamp(this.cursorPos, 0, this.value.length());
        this.selectionPos = Mth.clamp(this.selectionPos, 0, this.value.length());
        scrollToCursor();
    }

    String getValue() {
        return value;
    }

    void setMaxLength(int maxLength) {
        // Limits below 1 become 1. Shrinking below the current length truncates the text and,
        // unlike setValue, notifies the responder.
        this.maxLength = Math.max(1, maxLength);
        if (value.length() > this.maxLength) {
            this.value = value.substring(0, this.maxLength);
            this.cursorPos = Mth.clamp(cursorPos, 0, value.length());
            this.selectionPos = Mth.clamp(selectionPos, 0, value.length());
            scrollToCursor();
            this.responder.accept(value);
        }
    }

    void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    void setPlaceholder(String placeholder) {
        this.placeholder = placeholder == null ? "" : placeholder;
    }

    void setPlaceholderColor(int placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    void setPlaceholderCentered(boolean placeholderCentered) {
        this.placeholderCentered = placeholderCentered;
    }

    void setPulseEnabled(boolean pulseEnabled) {
        this.pulseEnabled = pulseEnabled;
    }

    /**
     * The strength starts at 1 when a click triggers the pulse and eases out quadratically. At 190
     * of 380 ms the progress is 0.5, giving 0.25, and from 380 ms on it is 0. Disabling pulses
     * makes it 0 at once, even mid-pulse.
     */
    float focusPulseStrength() {
        if (!pulseEnabled || focusPulseStart < 0L) {
            return 0f;
        }
        float progress = (Util.getMillis() - focusPulseStart) / (float) FOCUS_PULSE_DURATION_MS;
        if (progress >= 1f) {
            return 0f;
        }
        float remaining = 1f - progress;
        return remaining * remaining;
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        defaultButtonNarrationText(narrationElementOutput);
    }

    private void insertText(String inserted) {
        if (inserted == null || inserted.isEmpty()) {
            return;
        }
        // Each UTF-16 char is tested on its own, and the kept ones are appended back in order.
        String filtered = inserted.chars()
                .filter(c -> StringUtil.isAllowedChatCharacter((char) c))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
        if (filtered.isEmpty()) {
            return;
        }
        // The inserted text replaces the selection, or is a plain insert at the caret when there
        // is none.
        int start = Math.min(cursorPos, selectionPos);
        int end = Math.max(cursorPos, selectionPos);
        String nextValue = value.substring(0, start) + filtered + value.substring(end);
        if (nextValue.length() > maxLength) {
            // Only as many inserted chars are kept as fit once the selection is removed. Example:
            // maxLength 10, an 8-char value with 2 selected and a 6-char paste give allowed = 10 -
            // (8 - 2) = 4. If nothing fits, the whole edit is dropped, including the replacement
            // of the selection.
            int allowed = maxLength - (value.length() - (end - start));
            if (allowed <= 0) {
                return;
            }
            filtered = filtered.substring(0, Math.min(filtered.length(), allowed));
            nextValue = value.substring(0, start) + filtered + value.substring(end);
        }
        value = nextValue;
        // The caret lands right after the inserted text, with no selection.
        cursorPos = start + filtered.length();
        selectionPos = cursorPos;
        scrollToCursor();
        resetCaretBlink();
        responder.accept(value);
    }

    private boolean deleteSelection() {
        // Returns false with no selection so callers can fall back to deleting one character or a
        // word.
        if (cursorPos == selectionPos) {
            return false;
        }
        int start = Math.min(cursorPos, selectionPos);
        int end = Math.max(cursorPos, selectionPos);
        value = value.substring(0, start) + value.substring(end);
        cursorPos = start;
        selectionPos = start;
        scrollToCursor();
        resetCaretBlink();
        responder.accept(value);
        return true;
    }

    private void deleteRange(int start, int end) {
        // Clamping turns Backspace at 0 and Delete at the end into empty ranges, which return
        // without notifying; callers pass start not after end.
        int boundedStart = Mth.clamp(start, 0, value.length());
        int boundedEnd = Mth.clamp(end, 0, value.length());
        if (boundedStart == boundedEnd) {
            return;
        }
        value = value.substring(0, boundedStart) + value.substring(boundedEnd);
        cursorPos = boundedStart;
        selectionPos = boundedStart;
        scrollToCursor();
        resetCaretBlink();
        responder.accept(value);
    }

    /**
     * A negative direction deletes back to the previous word start; otherwise it deletes forward
     * to the next word start. An existing selection is deleted instead.
     */
    private void deleteToWordBoundary(int direction) {
        if (deleteSelection()) {
            return;
        }
        if (direction < 0) {
            deleteRange(previousWordBoundary(cursorPos), cursorPos);
        } else {
            deleteRange(cursorPos, nextWordBoundary(cursorPos));
        }
    }

    /**
     * keepSelection leaves the anchor in place, so Shift moves and drags grow or shrink the
     * selection from it.
     */
    private void moveCursorTo(int position, boolean keepSelection) {
        cursorPos = Mth.clamp(position, 0, value.length());
        if (!keepSelection) {
            selectionPos = cursorPos;
        }
        scrollToCursor();
        resetCaretBlink();
    }

    /**
     * Maps a mouse x to a text index by measuring every prefix of the visible text and taking the
     * one nearest the click. Ties go to the earlier index because only a strictly smaller distance
     * wins. Clicks in the padding are clamped to the first or last visible position.
     */
    private int cursorIndexAt(double mouseX) {
        int relativeX = Mth.floor(mouseX) - (getX() + 4);
        relativeX = Mth.clamp(relativeX, 0, getWidth() - 8);
        String visible = visibleSubstring();
        int bestIndex = visible.length();
        int bestDistance = Integer.MAX_VALUE;
        for (int index = 0; index <= visible.length(); index++) {
            int width = textWidth(visible.substring(0, index));
            int distance = Math.abs(width - relativeX);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = index;
            }
        }
        // Turns the index within the visible slice back into an index in the full value.
        return displayPos + bestIndex;
    }

    // Keeps the cursor inside the visible area and shows as much text before it as fits.
    private void scrollToCursor() {
        cursorPos = Mth.clamp(cursorPos, 0, value.length());
        selectionPos = Mth.clamp(selectionPos, 0, value.length());
        // If the caret moved left of the view, the view starts at the caret.
        if (cursorPos < displayPos) {
            displayPos = cursorPos;
        }
        // Leading characters are dropped until the text from displayPos to the caret fits in the
        // width minus 8.
        while (displayPos < cursorPos && textWidth(value.substring(displayPos, cursorPos)) > getWidth() - 8) {
            displayPos++;
        }
        // Earlier characters are pulled back in while they still fit, so the view refills from the
        // left after deletions. With 92 usable pixels, an 80-pixel span plus a 6-pixel previous
        // character gives 86, which fits, so displayPos moves back one.
        while (displayPos > 0 && textWidth(value.substring(displayPos - 1, cursorPos)) <= getWidth() - 8) {
            displayPos--;
        }
    }

    /**
     * Returns the longest run from displayPos that fits in the width minus 8, found by measuring
     * each growing prefix; text after it is cut off.
     */
    private String visibleSubstring() {
        if (displayPos >= value.length()) {
            return "";
        }
        String remaining = value.substring(displayPos);
        int end = 0;
        while (end < remaining.length() && textWidth(remaining.substring(0, end + 1)) <= getWidth() - 8) {
            end++;
        }
        return remaining.substring(0, end);
    }

    private void renderSelection(GuiGraphicsExtractor guiGraphics, int textX, int textY, String visible) {
        if (cursorPos == selectionPos) {
            return;
        }
        int selectionStart = Math.min(cursorPos, selectionPos);
        int selectionEnd = Math.max(cursorPos, selectionPos);
        int visibleStart = displayPos;
        int visibleEnd = displayPos + visible.length();
        // Nothing is drawn when the selection lies wholly before or after the visible slice;
        // otherwise it is clipped to the slice.
        if (selectionEnd <= visibleStart || selectionStart >= visibleEnd) {
            return;
        }
        int localStart = Math.max(0, selectionStart - visibleStart);
        int localEnd = Math.min(visible.length(), selectionEnd - visibleStart);
        int startX = textX + textWidth(visible.substring(0, localStart));
        int endX = textX + textWidth(visible.substring(0, localEnd));
        guiGraphics.fill(startX, textY - 1, endX, textY + font.lineHeight + 1, SELECTION_COLOR);
    }

    private void renderCaret(GuiGraphicsExtractor guiGraphics, int textX, int textY, String visible) {
        // No caret is drawn while a selection is shown.
        if (!isFocused() || cursorPos != selectionPos) {
            return;
        }
        // Even phases show the caret and odd ones hide it: visible 0-299 ms after a reset, hidden
        // 300-599 ms, and so on.
        long blinkPhase = (Util.getMillis() - focusBlinkStart) / CARET_BLINK_MS;
        if (blinkPhase % 2L != 0L) {
            return;
        }
        // Clamped so a caret outside the visible slice is drawn at its nearest edge.
        int visibleCursor = Mth.clamp(cursorPos - displayPos, 0, visible.length());
        int caretX = textX + textWidth(visible.substring(0, visibleCursor));
        guiGraphics.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight + 1, CARET_COLOR);
    }

    private void renderPlaceholder(GuiGraphicsExtractor guiGraphics, int textY) {
        // A centred placeholder is placed at the box centre; otherwise it uses the same 4-pixel
        // inset as the text.
        if (placeholderCentered) {
            UiText.drawCenteredNoShadow(guiGraphics, font, UiText.smooth(placeholder), getX() + (getWidth() / 2), textY, placeholderColor);
            return;
        }
        guiGraphics.text(font, UiText.smooth(placeholder), getX() + 4, textY, placeholderColor, false);
    }

    /**
     * Empty when there is no selection.
     */
    private String getHighlightedText() {
        int start = Math.min(cursorPos, selectionPos);
        int end = Math.max(cursorPos, selectionPos);
        return value.substring(start, end);
    }

    /**
     * Skips the whitespace left of from, then the word before it, landing on that word's start. In
     * "ab  cd" from 4, the first loop reaches 2 and the second reaches 0.
     */
    private int previousWordBoundary(int from) {
        int index = Mth.clamp(from, 0, value.length());
        while (index > 0 && Character.isWhitespace(value.charAt(index - 1))) {
            index--;
        }
        while (index > 0 && !Character.isWhitespace(value.charAt(index - 1))) {
            index--;
        }
        return index;
    }

    /**
     * Skips the rest of the current word, then the whitespace after it, landing on the next word's
     * start or the end. In "ab  cd" from 0, the first loop reaches 2 and the second reaches 4.
     */
    private int nextWordBoundary(int from) {
        int index = Mth.clamp(from, 0, value.length());
        while (index < value.length() && !Character.isWhitespace(value.charAt(index))) {
            index++;
        }
        while (index < value.length() && Character.isWhitespace(value.charAt(index))) {
            index++;
        }
        return index;
    }

    /**
     * Widths are measured on the same UiText.smooth form that is drawn, so measured and drawn
     * positions agree.
     */
    private int textWidth(String text) {
        return font.width(UiText.smooth(text));
    }

    private void resetCaretBlink() {
        focusBlinkStart = Util.getMillis();
    }

    /**
     * A click restarts the blink and, with pulses enabled, starts the pulse at that same instant.
     */
    private void triggerFocusPulse() {
        resetCaretBlink();
        if (pulseEnabled) {
            focusPulseStart = focusBlinkStart;
        }
    }

    private boolean hasShiftDown(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    private boolean hasControlDown(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    private boolean isCopyShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == GLFW.GLFW_KEY_C;
    }

    private boolean isPasteShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == GLFW.GLFW_KEY_V;
    }

    private boolean isCutShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == GLFW.GLFW_KEY_X;
    }

    private boolean isSelectAllShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == GLFW.GLFW_KEY_A;
    }
}

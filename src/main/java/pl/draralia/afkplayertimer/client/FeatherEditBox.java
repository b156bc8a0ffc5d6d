/*
 * A single-line text field that keeps its text in one string, plus a caret index, a selection
 * anchor and a scroll offset, and draws only the slice that fits inside 4-pixel margins. Mouse
 * clicks, drags and key presses move the caret or edit the text. Each user edit (insert, selection
 * delete, range delete) re-clamps and re-scrolls through scrollToCursor, restarts the caret blink
 * and hands the new text to the responder. Rendering draws either the placeholder, when the box is
 * unfocused and empty, or the selection band, the visible text and the blinking caret. A click
 * also starts a focus pulse that fades over 380 ms, which callers read through focusPulseStrength.
 */
package pl.draralia.afkplayertimer.client;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;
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
     * Span of the pulse: its strength falls from 1 to 0 along the square of the remaining fraction
     * of this time.
     */
    private static final long FOCUS_PULSE_DURATION_MS = 380L;
    /**
     * Length of each caret phase: the caret shows for the first 300 ms after a reset, hides for
     * the next 300 ms, and so on.
     */
    private static final long CARET_BLINK_MS = 300L;
    /**
     * ARGB colors; the selection band has a partial alpha byte and is drawn before the text, while
     * the caret is opaque.
     */
    private static final int SELECTION_COLOR = 0x664E7CA8;
    private static final int CARET_COLOR = 0xFFE8EEF6;
    private static final int TEXT_VERTICAL_OFFSET = 1;

    private final Font font;

    /**
     * Never null, and kept to at most maxLength characters by setValue, setMaxLength and
     * insertText.
     */
    private String value = "";
    private String placeholder = "";
    private Consumer<String> responder = ignored -> {
    };
    private int maxLength = 160;
    private int textColor = 0xFFEDEDED;
    private int placeholderColor = 0xFF9DA6B3;
    /**
     * cursorPos is the caret and selectionPos the anchor, both within 0..value.length(); the
     * selection is the range between them, and equal values mean no selection. displayPos is the
     * index of the first visible character.
     */
    private int cursorPos;
    private int selectionPos;
    private int displayPos;
    /**
     * Set by a left click inside the box and cleared by left release, Enter or a click outside, so
     * drags only extend a selection started here.
     */
    private boolean draggingSelection;

    private boolean pulseEnabled = true;
    private boolean placeholderCentered;
    /**
     * Blink phases are counted from this time; triggerFocusPulse also reuses it as the pulse
     * start.
     */
    private long focusBlinkStart = Util.getMillis();
    /**
     * -1 means no pulse has started, and focusPulseStrength then returns 0.
     */
    private long focusPulseStart = -1L;

    FeatherEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The same 4 px inset on both sides gives the getWidth() - 8 budget used by scrolling and
        // hit tests.
        int textX = this.getX() + 4;
        // Centers one line vertically, clamped at 0 for boxes shorter than a line, then adds the
        // fixed offset.
        int textY = this.getY() + Math.max(0, (this.getHeight() - this.font.lineHeight) / 2) + TEXT_VERTICAL_OFFSET;
        String visibleText = visibleSubstring();

        // A focused empty box shows only the caret, not the placeholder.
        if (!this.isFocused() && this.value.isEmpty() && !this.placeholder.isEmpty()) {
            renderPlaceholder(guiGraphics, textY);
            return;
        }

        // The selection band is drawn first so the text lands on top of it.
        renderSelection(guiGraphics, textX, textY, visibleText);
        if (!visibleText.isEmpty()) {
            guiGraphics.text(this.font, UiText.smooth(visibleText), textX, textY, this.textColor, false);
        }
        renderCaret(guiGraphics, textX, textY, visibleText);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!this.active || !this.visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }

        boolean inside = this.isMouseOver(event.x(), event.y());
        // A left click anywhere decides focus; a click outside drops focus and returns false so
        // other widgets can take the event.
        this.setFocused(inside);
        if (!inside) {
            this.draggingSelection = false;
            return false;
        }

        int cursorIndex = cursorIndexAt(event.x());
        // With Shift held the anchor stays put, so a shift-click extends the selection to the
        // clicked index.
        moveCursorTo(cursorIndex, hasShiftDown(event.modifiers()));
        this.draggingSelection = true;
        triggerFocusPulse();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!this.isFocused() || !this.active || !this.visible || event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !this.draggingSelection) {
            return false;
        }

        // Each drag step moves only the caret and keeps the anchor from the first click, so the
        // selection follows the mouse.
        moveCursorTo(cursorIndexAt(event.x()), true);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            this.draggingSelection = false;
        }
        // A release is never reported as handled, so the parent still sees it.
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!this.isFocused() || !this.active) {
            return false;
        }

        int keyCode = event.key();
        int modifiers = event.modifiers();
        // Ctrl shortcuts are checked before the key switch; cut copies the highlighted range and
        // then removes it.
        if (isCopyShortcut(keyCode, modifiers)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlightedText());
            return true;
        }
        if (isPasteShortcut(keyCode, modifiers)) {
            // Pasted text goes through insertText, which filters it, replaces any selection and
            // cuts it at maxLength.
            insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (isCutShortcut(keyCode, modifiers)) {
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlightedText());
            deleteSelection();
            return true;
        }
        if (isSelectAllShortcut(keyCode, modifiers)) {
            // Select all puts the anchor at 0 and the caret at the end, so the view scrolls to
            // show the end.
            this.cursorPos = this.value.length();
            this.selectionPos = 0;
            scrollToCursor();
            resetCaretBlink();
            return true;
        }

        boolean shift = hasShiftDown(modifiers);
        boolean control = hasControlDown(modifiers);
        switch (keyCode) {
            case InputConstants.KEY_BACKSPACE -> {
                // Ctrl+Backspace deletes back to the previous word start. Plain Backspace removes
                // the selection if there is one, else the character before the caret; at index 0
                // the range clamps to empty and nothing changes.
                if (control) {
                    deleteToWordBoundary(-1);
                } else if (!deleteSelection()) {
                    deleteRange(this.cursorPos - 1, this.cursorPos);
                }
                return true;
            }
            case InputConstants.KEY_DELETE -> {
                if (control) {
                    deleteToWordBoundary(1);
                } else if (!deleteSelection()) {
                    deleteRange(this.cursorPos, this.cursorPos + 1);
                }
                return true;
            }
            case InputConstants.KEY_LEFT -> {
                // moveCursorTo clamps steps past either end; Shift keeps the anchor so the move
                // extends the selection.
                moveCursorTo(control ? previousWordBoundary(this.cursorPos) : this.cursorPos - 1, shift);
                return true;
            }
            case InputConstants.KEY_RIGHT -> {
                moveCursorTo(control ? nextWordBoundary(this.cursorPos) : this.cursorPos + 1, shift);
                return true;
            }
            case InputConstants.KEY_HOME -> {
                moveCursorTo(0, shift);
                return true;
            }
            case InputConstants.KEY_END -> {
                moveCursorTo(this.value.length(), shift);
                return true;
            }
            case InputConstants.KEY_RETURN, InputConstants.KEY_NUMPADENTER -> {
                // Enter only drops focus, since each edit has already reached the responder.
                this.setFocused(false);
                this.draggingSelection = false;
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Disallowed characters are rejected here as well as being filtered again inside
        // insertText.
        if (!this.isFocused() || !this.active || !event.isAllowedChatCharacter()) {
            return false;
        }
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        // Gaining focus restarts the blink so the caret shows at once.
        if (focused) {
            resetCaretBlink();
        }
    }

    void setResponder(Consumer<String> responder) {
        this.responder = responder == null ? ignored -> {
        } : responder;
    }

    /**
     * Trims to maxLength and re-clamps both indices; unlike user edits it does not call the
     * responder or restart the blink.
     */
    void setValue(String value) {
        String sanitized = value == null ? "" : value;
        if (sanitized.length() > this.maxLength) {
            sanitized = sanitized.substring(0, this.maxLength);
        }
        this.value = sanitized;
        this.cursorPos = Mth.clamp(this.cursorPos, 0, sanitized.length());
        this.selectionPos = Mth.clamp(this.selectionPos, 0, sanitized.length());
        scrollToCursor();
    }

    String getValue() {
        return this.value;
    }

    void setMaxLength(int maxLength) {
        // The limit is at least 1; longer text is cut, the indices are re-clamped and the
        // responder receives the shorter text.
        this.maxLength = Math.max(1, maxLength);
        if (this.value.length() > this.maxLength) {
            this.value = this.value.substring(0, this.maxLength);
            this.cursorPos = Mth.clamp(this.cursorPos, 0, this.value.length());
            this.selectionPos = Mth.clamp(this.selectionPos, 0, this.value.length());
            scrollToCursor();
            this.responder.accept(this.value);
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
     * Example: 190 ms after a click, progress is 0.5 and the strength is 0.5 * 0.5 = 0.25; at 0 ms
     * it is 1, and from 380 ms on it is 0.
     */
    float focusPulseStrength() {
        if (!pulseEnabled || this.focusPulseStart < 0L) {
            return 0.0F;
        }
        float progress = (Util.getMillis() - this.focusPulseStart) / (float) FOCUS_PULSE_DURATION_MS;
        if (progress >= 1.0F) {
            return 0.0F;
        }
        float remaining = 1.0F - progress;
        return remaining * remaining;
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        this.defaultButtonNarrationText(narrationElementOutput);
    }

    private void insertText(String inserted) {
        if (inserted == null || inserted.isEmpty()) {
            return;
        }

        // Keeps only allowed chat characters; if none remain, the text is left unchanged.
        String filtered = inserted.chars()
                .filter(c -> StringUtil.isAllowedChatCharacter((char) c))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
        if (filtered.isEmpty()) {
            return;
        }

        int start = Math.min(this.cursorPos, this.selectionPos);
        int end = Math.max(this.cursorPos, this.selectionPos);
        String nextValue = this.value.substring(0, start) + filtered + this.value.substring(end);
        if (nextValue.length() > this.maxLength) {
            // The room left is maxLength minus the text that survives the replacement. Example:
            // maxLength 10 with 8 characters, 3 of them selected, gives 10 - (8 - 3) = 5, so only
            // the first 5 inserted characters are kept; with no room the insert is dropped.
            int allowed = this.maxLength - (this.value.length() - (end - start));
            if (allowed <= 0) {
                return;
            }
            filtered = filtered.substring(0, Math.min(filtered.length(), allowed));
            nextValue = this.value.substring(0, start) + filtered + this.value.substring(end);
        }

        this.value = nextValue;
        // The caret lands just after the inserted text and the selection collapses.
        this.cursorPos = start + filtered.length();
        this.selectionPos = this.cursorPos;
        scrollToCursor();
        resetCaretBlink();
        this.responder.accept(this.value);
    }

    private boolean deleteSelection() {
        // Returns false when nothing is selected, so Backspace, Delete and word deletes fall
        // through to their own ranges.
        if (this.cursorPos == this.selectionPos) {
            return false;
        }
        int start = Math.min(this.cursorPos, this.selectionPos);
        int end = Math.max(this.cursorPos, this.selectionPos);
        this.value = this.value.substring(0, start) + this.value.substring(end);
        this.cursorPos = start;
        this.selectionPos = start;
        scrollToCursor();
        resetCaretBlink();
        this.responder.accept(this.value);
        return true;
    }

    private void deleteRange(int start, int end) {
        // Both ends are clamped, so ranges past the text shrink, and an empty range leaves the
        // text unchanged and does not call the responder.
        int boundedStart = Mth.clamp(start, 0, this.value.length());
        int boundedEnd = Mth.clamp(end, 0, this.value.length());
        if (boundedStart == boundedEnd) {
            return;
        }
        this.value = this.value.substring(0, boundedStart) + this.value.substring(boundedEnd);
        this.cursorPos = boundedStart;
        this.selectionPos = boundedStart;
        scrollToCursor();
        resetCaretBlink();
        this.responder.accept(this.value);
    }

    private void deleteToWordBoundary(int direction) {
        // An existing selection is deleted instead of the word.
        if (deleteSelection()) {
            return;
        }
        if (direction < 0) {
            deleteRange(previousWordBoundary(this.cursorPos), this.cursorPos);
        } else {
            deleteRange(this.cursorPos, nextWordBoundary(this.cursorPos));
        }
    }

    private void moveCursorTo(int position, boolean keepSelection) {
        this.cursorPos = Mth.clamp(position, 0, this.value.length());
        if (!keepSelection) {
            this.selectionPos = this.cursorPos;
        }
        scrollToCursor();
        resetCaretBlink();
    }

    private int cursorIndexAt(double mouseX) {
        // Mouse x is converted to an offset in the text area and clamped to 0..width-8, so clicks
        // in the margins snap to the ends.
        int relativeX = Mth.floor(mouseX) - (this.getX() + 4);
        relativeX = Mth.clamp(relativeX, 0, this.getWidth() - 8);

        String visibleText = visibleSubstring();
        int bestIndex = visibleText.length();
        int bestDistance = Integer.MAX_VALUE;
        // Tries each caret position in the visible slice and keeps the one whose prefix width is
        // nearest; ties keep the earlier index because the test is strict. Adding displayPos maps
        // the result back into the whole text.
        for (int index = 0; index <= visibleText.length(); index++) {
            int width = textWidth(visibleText.substring(0, index));
            int distance = Math.abs(width - relativeX);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = index;
            }
        }
        return this.displayPos + bestIndex;
    }

    private void scrollToCursor() {
        // Clamping first keeps the substring calls below in range after the text shrinks.
        this.cursorPos = Mth.clamp(this.cursorPos, 0, this.value.length());
        this.selectionPos = Mth.clamp(this.selectionPos, 0, this.value.length());

        if (this.cursorPos < this.displayPos) {
            this.displayPos = this.cursorPos;
        }

        // Scrolls right one character at a time until the text from displayPos to the caret fits
        // in width - 8 pixels.
        while (this.displayPos < this.cursorPos && textWidth(this.value.substring(this.displayPos, this.cursorPos)) > this.getWidth() - 8) {
            this.displayPos++;
        }

        // Then scrolls back left while the text up to the caret still fits, so the view shows as
        // much text as possible before the caret, for example after a deletion near the end.
        while (this.displayPos > 0 && textWidth(this.value.substring(this.displayPos - 1, this.cursorPos)) <= this.getWidth() - 8) {
            this.displayPos--;
        }
    }

    /**
     * Returns the longest run from displayPos that fits the text area, or an empty string when the
     * view starts at or past the end.
     */
    private String visibleSubstring() {
        if (this.displayPos >= this.value.length()) {
            return "";
        }

        String remaining = this.value.substring(this.displayPos);
        int end = 0;
        while (end < remaining.length() && textWidth(remaining.substring(0, end + 1)) <= this.getWidth() - 8) {
            end++;
        }
        return remaining.substring(0, end);
    }

    private void renderSelection(GuiGraphicsExtractor guiGraphics, int textX, int textY, String visibleText) {
        if (this.cursorPos == this.selectionPos) {
            return;
        }

        int selectionStart = Math.min(this.cursorPos, this.selectionPos);
        int selectionEnd = Math.max(this.cursorPos, this.selectionPos);
        int visibleStart = this.displayPos;
        int visibleEnd = this.displayPos + visibleText.length();
        if (selectionEnd <= visibleStart || selectionStart >= visibleEnd) {
            return;
        }

        // The selection is clipped to the visible slice; a selection wholly off screen draws
        // nothing.
        int localStart = Math.max(0, selectionStart - visibleStart);
        int localEnd = Math.min(visibleText.length(), selectionEnd - visibleStart);
        int startX = textX + textWidth(visibleText.substring(0, localStart));
        int endX = textX + textWidth(visibleText.substring(0, localEnd));
        guiGraphics.fill(startX, textY - 1, endX, textY + this.font.lineHeight + 1, SELECTION_COLOR);
    }

    private void renderCaret(GuiGraphicsExtractor guiGraphics, int textX, int textY, String visibleText) {
        // The caret is hidden while unfocused and while a selection is shown.
        if (!this.isFocused() || this.cursorPos != this.selectionPos) {
            return;
        }
        // Example: 450 ms after a reset, 450 / 300 = 1, which is odd, so the caret is hidden; at
        // 650 ms the count is 2, which is even, so it shows.
        if (((Util.getMillis() - this.focusBlinkStart) / CARET_BLINK_MS) % 2L != 0L) {
            return;
        }

        // Clamped into the visible slice so the caret never lands outside the drawn text.
        int visibleCursor = Mth.clamp(this.cursorPos - this.displayPos, 0, visibleText.length());
        int caretX = textX + textWidth(visibleText.substring(0, visibleCursor));
        guiGraphics.fill(caretX, textY - 1, caretX + 1, textY + this.font.lineHeight + 1, CARET_COLOR);
    }

    private void renderPlaceholder(GuiGraphicsExtractor guiGraphics, int textY) {
        if (this.placeholderCentered) {
            UiText.drawCenteredNoShadow(
                    guiGraphics,
                    this.font,
                    UiText.smooth(this.placeholder),
                    this.getX() + this.getWidth() / 2,
                    textY,
                    this.placeholderColor
            );
            return;
        }

        guiGraphics.text(this.font, UiText.smooth(this.placeholder), this.getX() + 4, textY, this.placeholderColor, false);
    }

    private String getHighlightedText() {
        int start = Math.min(this.cursorPos, this.selectionPos);
        int end = Math.max(this.cursorPos, this.selectionPos);
        return this.value.substring(start, end);
    }

    /**
     * Skips whitespace to the left, then the word before it. Example: in "foo bar", from 7 it
     * returns 4, and from 4 it skips the space and "foo" and returns 0.
     */
    private int previousWordBoundary(int from) {
        int index = Mth.clamp(from, 0, this.value.length());
        while (index > 0 && Character.isWhitespace(this.value.charAt(index - 1))) {
            index--;
        }
        while (index > 0 && !Character.isWhitespace(this.value.charAt(index - 1))) {
            index--;
        }
        return index;
    }

    /**
     * Skips the rest of the current word, then the whitespace after it. Example: in "foo bar",
     * from 0 it returns 4.
     */
    private int nextWordBoundary(int from) {
        int index = Mth.clamp(from, 0, this.value.length());
        while (index < this.value.length() && !Character.isWhitespace(this.value.charAt(index))) {
            index++;
        }
        while (index < this.value.length() && Character.isWhitespace(this.value.charAt(index))) {
            index++;
        }
        return index;
    }

    private int textWidth(String text) {
        // Measures through the same UiText.smooth wrapper used for drawing, so hit tests and
        // scrolling match the drawn text.
        return this.font.width(UiText.smooth(text));
    }

    private void resetCaretBlink() {
        this.focusBlinkStart = Util.getMillis();
    }

    private void triggerFocusPulse() {
        resetCaretBlink();
        // With the pulse disabled, only the blink restarts.
        if (pulseEnabled) {
            this.focusPulseStart = this.focusBlinkStart;
        }
    }

    private boolean hasShiftDown(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    private boolean hasControlDown(int modifiers) {
        return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
    }

    private boolean isCopyShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == InputConstants.KEY_C;
    }

    private boolean isPasteShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == InputConstants.KEY_V;
    }

    private boolean isCutShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == InputConstants.KEY_X;
    }

    private boolean isSelectAllShortcut(int keyCode, int modifiers) {
        return hasControlDown(modifiers) && keyCode == InputConstants.KEY_A;
    }
}

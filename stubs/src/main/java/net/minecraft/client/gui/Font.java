// Stand-in for Minecraft's Font: a fixed measure of 6 px a character and 9 px a line, with
// word wrapping and clipping on that measure; text drawn in the world is only recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public Font() {
    }

    public int width(String text) {
        // Every character counts as 6 px here, § codes included, while Minecraft uses each glyph's
        // advance and skips codes.
        return text.length() * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /**
     * The longest prefix of text that fits in maxWidth.
     */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / CHAR_WIDTH)));
    }

    /**
     * Lines of at most maxWidth, broken at line feeds and at the last space that fits (the space
     * is dropped); a word longer than a line is cut. Each character keeps its style.
     */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        StringBuilder plain = new StringBuilder();
        List<Style> styles = new ArrayList<>();
        for (FormattedCharSequence.Run run : text.getVisualOrderText().runs()) {
            plain.append(run.text());
            for (int i = 0; i < run.text().length(); i++) {
                styles.add(run.style());
            }
        }
        String string = plain.toString();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (true) {
            int lineFeed = string.indexOf('\n', start);
            int paragraphEnd = lineFeed < 0 ? string.length() : lineFeed;
            while (paragraphEnd - start > maxChars) {
                int space = string.lastIndexOf(' ', start + maxChars);
                if (space > start) {
                    lines.add(slice(string, styles, start, space));
                    start = space + 1;
                } else {
                    lines.add(slice(string, styles, start, start + maxChars));
                    start += maxChars;
                }
            }
            lines.add(slice(string, styles, start, paragraphEnd));
            if (lineFeed < 0) {
                return lines;
            }
            start = lineFeed + 1;
        }
    }

    private static FormattedCharSequence slice(String string, List<Style> styles, int start, int end) {
        List<FormattedCharSequence.Run> runs = new ArrayList<>();
        int runStart = start;
        for (int i = start + 1; i <= end; i++) {
            if (i == end || styles.get(i) != styles.get(runStart)) {
                runs.add(new FormattedCharSequence.Run(string.substring(runStart, i), styles.get(runStart)));
                runStart = i;
            }
        }
        return new FormattedCharSequence(runs);
    }

    /**
     * Draws text into the world: here the buffers only record the text where the pose puts it.
     */
    public void drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode displayMode, int backgroundColor, int packedLight) {
        buffers.addText(pose, text.getString());
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}

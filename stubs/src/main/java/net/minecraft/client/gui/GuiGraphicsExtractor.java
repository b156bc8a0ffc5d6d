// Stand-in for Minecraft's GuiGraphicsExtractor: draws fills, lines and text into a
// BufferedImage, text in a monospaced AWT font on the Font measure, and records each text drawn.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private static final int BASELINE = 8;

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.setFont(AWT_FONT);
    }

    public BufferedImage image() {
        return image;
    }

    /**
     * Every text drawn so far, in drawing order.
     */
    public List<DrawnText> texts() {
        return List.copyOf(texts);
    }

    /**
     * Blends color (ARGB) over the rectangle from (x1, y1) up to, not including, (x2, y2).
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, color);
    }

    /**
     * Clips all drawing to the rectangle, intersected with any scissor already on.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
        }
        if (area.isEmpty()) {
            area = new Rectangle(area.x, area.y, 0, 0);
        }
        scissors.push(area);
        graphics.setClip(area);
    }

    public void disableScissor() {
        // An unmatched call throws NoSuchElementException here, where the game throws
        // IllegalStateException on a scissor stack underflow.
        scissors.pop();
        graphics.setClip(scissors.peek());
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getVisualOrderText(), x, y, color, shadow);
    }

    /**
     * A run with a style colour takes that RGB with the alpha of color. As in the game, text whose
     * colour has an alpha byte of 0 is not drawn. The text is recorded when (x, y) is inside the
     * scissor, or no scissor is on.
     */
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFF000000) == 0) {
            return;
        }
        if (scissors.isEmpty() || scissors.peek().contains(x, y)) {
            texts.add(new DrawnText(x, y, text.getString()));
        }
        if (shadow) {
            drawRuns(font, text, x + 1, y + 1, color, true);
        }
        drawRuns(font, text, x, y, color, false);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    private void drawRuns(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        int runX = x;
        for (FormattedCharSequence.Run run : text.runs()) {
            Integer rgb = run.style().getColor();
            int color = rgb == null ? argb : argb & 0xFF000000 | rgb;
            // The shadow is the colour at a quarter brightness.
            graphics.setColor(new Color(shadow ? color & 0xFF000000 | (color & 0xFCFCFC) >> 2 : color, true));
            String string = run.text();
            for (int i = 0; i < string.length(); i++) {
                graphics.drawString(string.substring(i, i + 1), runX + font.width(string.substring(0, i)), y + BASELINE);
            }
            runX += font.width(string);
        }
    }

    public record DrawnText(int x, int y, String text) {
    }
}

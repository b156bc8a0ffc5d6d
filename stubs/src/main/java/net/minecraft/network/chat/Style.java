// Stand-in for Minecraft's Style: an immutable colour and font, each possibly unset.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final Integer color;
    private final FontDescription font;

    private Style(Integer color, FontDescription font) {
        this.color = color;
        this.font = font;
    }

    /**
     * The RGB colour, or null when unset.
     */
    public Integer getColor() {
        return color;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, font);
    }

    public Style withColor(ChatFormatting formatting) {
        return withColor(formatting.getColor());
    }

    public Style withFont(FontDescription font) {
        return new Style(color, font);
    }

    /**
     * This style over a parent's: what this one sets wins, the rest is inherited.
     */
    Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, font != null ? font : parent.font);
    }
}

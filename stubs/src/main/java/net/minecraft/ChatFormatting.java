// Stand-in for Minecraft's ChatFormatting: the colours the mods use, with their RGB values, and
// stripping of § codes.
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    GOLD(0xFFAA00),
    GREEN(0x55FF55),
    RED(0xFF5555),
    YELLOW(0xFFFF55);

    /**
     * This strips § with any character after it, while Minecraft strips only valid code letters.
     */
    private static final Pattern FORMATTING_CODE = Pattern.compile("(?s)\u00a7.");

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public static String stripFormatting(String text) {
        return text == null ? null : FORMATTING_CODE.matcher(text).replaceAll("");
    }
}

// Stand-in for Minecraft's StringUtil: which characters chat accepts.
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Not the § formatting sign, not a control character below space, not DEL. Takes a char or a
     * code point.
     */
    public static boolean isAllowedChatCharacter(int c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}

// Stand-in for Minecraft's CharacterEvent: a typed code point with modifiers.
package net.minecraft.client.input;

import net.minecraft.util.StringUtil;

public record CharacterEvent(int codepoint, int modifiers) {
    public boolean isAllowedChatCharacter() {
        return StringUtil.isAllowedChatCharacter(codepoint);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}

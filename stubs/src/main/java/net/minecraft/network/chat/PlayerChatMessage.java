// Stand-in for Minecraft's PlayerChatMessage: the signed chat message a player sent (unsigned here).
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String content) {
}

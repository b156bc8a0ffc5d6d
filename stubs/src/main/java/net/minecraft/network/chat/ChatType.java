// Stand-in for Minecraft's ChatType: how a received chat message is addressed.
package net.minecraft.network.chat;

import java.util.Optional;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(Component name, Optional<Component> targetName) {
    }
}

// Stand-in for Minecraft's ClientPacketListener: the client's end of the connection to the
// stand-in server. Sends chat, commands and container packets, and handles what the server sends:
// players in the tab list, added projectiles, damage events, chat and game messages, containers.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.server.StandInServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final StandInServer server;
    private final Map<UUID, PlayerInfo> playerInfos = new HashMap<>();

    public ClientPacketListener(Minecraft minecraft, StandInServer server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    public StandInServer server() {
        return server;
    }

    public PlayerInfo getPlayerInfo(UUID playerId) {
        return playerInfos.get(playerId);
    }

    /**
     * Sends straight to the server and fires no Fabric send-chat event, unlike the game with
     * Fabric API.
     */
    public void sendChat(String message) {
        server.chat(minecraft.player.getGameProfile(), message);
    }

    public void sendCommand(String command) {
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        server.command(minecraft.player.getGameProfile(), command);
    }

    public void sendContainerClose(int containerId) {
        server.closeContainer(containerId);
    }

    public void handlePlayerInfoAdd(GameProfile profile) {
        playerInfos.put(profile.id(), new PlayerInfo(profile));
    }

    /**
     * Projectiles carry their owner's entity id as the packet data, as arrows do.
     */
    public void handleAddEntity(ClientboundAddEntityPacket packet) {
        // Always builds a Projectile; the game builds the entity type the packet names.
        Entity owner = minecraft.level.getEntity(packet.getData());
        minecraft.level.addEntity(new Projectile(minecraft.level, packet.getId(), owner));
    }

    public void handleDamageEvent(ClientboundDamageEventPacket packet) {
        // Only players react here; the game passes the event to any entity.
        if (minecraft.level.getEntity(packet.entityId()) instanceof Player player) {
            player.hurtTime = 10;
        }
    }

    public void handlePlayerChat(GameProfile sender, String text) {
        Component message = Component.literal("<" + sender.name() + "> " + text);
        ChatType.Bound chatType = new ChatType.Bound(Component.literal(sender.name()), Optional.empty());
        ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message,
            new PlayerChatMessage(sender.id(), text), sender, chatType, Instant.now());
    }

    public void handleSystemChat(Component message, boolean overlay) {
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
    }

    public void handleOpenScreen(int containerId, int slotCount) {
        AbstractContainerMenu menu = new AbstractContainerMenu(containerId, slotCount);
        minecraft.player.containerMenu = menu;
        // The title is always the chest's; the game takes menu type and title from the packet.
        minecraft.setScreen(new ContainerScreen(menu, Component.translatable("container.chest")));
    }
}

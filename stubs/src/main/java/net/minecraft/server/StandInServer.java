// Stand-in for a game server, running in the client's process: it prints what it gets on lines
// starting "[server]", echoes chat back to everybody as chat from its sender, moves the local
// player on "tp <x> <y> <z>", and carries out the console's server-side commands on the world.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;

public final class StandInServer {
    private final PrintStream out;
    private Minecraft minecraft;
    private int nextEntityId = 1;
    private int nextContainerId;

    public StandInServer(PrintStream out) {
        this.out = out;
    }

    public void connect(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int nextEntityId() {
        return nextEntityId++;
    }

    /**
     * Offline-mode UUIDs: the same name always gets the same id.
     */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void chat(GameProfile sender, String text) {
        out.println("[server] chat <" + sender.name() + "> " + text);
        minecraft.getConnection().handlePlayerChat(sender, text);
    }

    public void command(GameProfile sender, String command) {
        out.println("[server] command <" + sender.name() + "> " + command);
        String[] parts = command.trim().split("\\s+");
        if (parts.length == 4 && parts[0].equals("tp")) {
            minecraft.player.setPos(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
        }
    }

    public void clickContainer(int containerId, int slot, int button, ContainerInput input) {
        out.println("[server] click container " + containerId + " slot " + slot + " button " + button + " " + input);
    }

    public void closeContainer(int containerId) {
        out.println("[server] close container " + containerId);
    }

    public void join(String name, double x, double y, double z) {
        GameProfile profile = profile(name);
        Player player = new Player(minecraft.level, nextEntityId(), profile);
        player.setPos(x, y, z);
        minecraft.getConnection().handlePlayerInfoAdd(profile);
        minecraft.level.addEntity(player);
        out.println("[server] " + name + " joined");
    }

    public void move(Player player, double dx, double dy, double dz) {
        player.setPos(player.getX() + dx, player.getY() + dy, player.getZ() + dz);
        player.walkAnimation.update((float) Math.sqrt(dx * dx + dz * dz));
    }

    public void turn(Player player, float yaw, float pitch) {
        player.setRot(player.getYRot() + yaw, player.getXRot() + pitch);
        player.yBodyRot = player.getYRot();
    }

    public void hold(Player player, String item, int count) {
        player.setMainHandItem(new ItemStack(item, count));
    }

    /**
     * The damage event reaches the client before the lowered health does, as in the game.
     */
    public void hurt(Player player, float amount) {
        minecraft.getConnection().handleDamageEvent(new ClientboundDamageEventPacket(player.getId(), DamageTypes.GENERIC));
        player.setHealth(player.getHealth() - amount);
    }

    public void shoot(Player owner) {
        minecraft.getConnection().handleAddEntity(new ClientboundAddEntityPacket(nextEntityId(), owner.getId()));
    }

    /**
     * A client learns only its own player's effects; of others it sees the game message alone.
     */
    public void levitate(Player player) {
        if (player == minecraft.player) {
            player.addEffect(MobEffects.LEVITATION);
        }
        minecraft.getConnection().handleSystemChat(
            Component.literal("Applied effect " + MobEffects.LEVITATION.name() + " to " + player.getScoreboardName()), false);
    }

    public void openContainer(int slotCount) {
        nextContainerId++;
        out.println("[server] open container " + nextContainerId + " with " + slotCount + " slots");
        minecraft.getConnection().handleOpenScreen(nextContainerId, slotCount);
    }
}

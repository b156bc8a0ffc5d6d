// Stand-in for Minecraft's MultiPlayerGameMode: sends container clicks to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        // Only forwards; the game also applies the click locally.
        connection.server().clickContainer(containerId, slot, button, input);
    }
}

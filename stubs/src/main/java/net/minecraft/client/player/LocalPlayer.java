// Stand-in for Minecraft's LocalPlayer: the player this client controls, with its connection, the
// open container menu, the camera turn and movement input that follows the keys held.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    public AbstractContainerMenu containerMenu;

    public LocalPlayer(ClientLevel level, int id, GameProfile gameProfile, ClientPacketListener connection) {
        super(level, id, gameProfile);
        this.connection = connection;
    }

    /**
     * Raw degrees, unclamped; Minecraft scales by 0.15 and clamps pitch to ±90.
     */
    public void turn(double yaw, double pitch) {
        setRot(getYRot() + (float) yaw, getXRot() + (float) pitch);
    }

    public void closeContainer() {
        if (containerMenu != null) {
            connection.sendContainerClose(containerMenu.containerId);
            containerMenu = null;
        }
        Minecraft.getInstance().setScreen(null);
    }

    /**
     * Movement input follows the movement and sneak keys held, as the game's keyboard input does.
     */
    public void readInput(Options options) {
        xxa = (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F);
        zza = (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F);
        setShiftKeyDown(options.keyShift.isDown());
    }
}

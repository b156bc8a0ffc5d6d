// Stand-in for Minecraft's Camera: at the local player's eyes, turned as the player looks.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class Camera {
    /**
     * Fixed here, while Minecraft's camera follows the entity's current eye height.
     */
    private static final double EYE_HEIGHT = 1.62D;

    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private final Quaternionf rotation = new Quaternionf();

    public void setup(LocalPlayer player) {
        position = new Vec3(player.getX(), player.getY() + EYE_HEIGHT, player.getZ());
        rotation.rotationYXZ((float) Math.toRadians(180.0F - player.getYRot()), (float) Math.toRadians(-player.getXRot()), 0.0F);
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }
}

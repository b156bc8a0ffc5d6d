// Stand-in for Minecraft's Entity: an id, a position and rotation in a level, and the block and
// vehicle queries the mods make. The stand-in world has no blocks, fluids or vehicles.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Holds an entity's id, position and rotation, and answers block queries through its level. The
 * bounding box is rebuilt from position and size on each call.
 */
public class Entity {
    private final int id;
    private final UUID uuid;
    private final ClientLevel level;
    private final float width;
    private final float height;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Entity(ClientLevel level, int id, UUID uuid, float width, float height) {
        this.level = level;
        this.id = id;
        this.uuid = uuid;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ClientLevel level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    public float getYHeadRot() {
        return yRot;
    }

    /**
     * With no physics, an entity stands on the ground exactly when its y is a whole number.
     */
    public boolean onGround() {
        // Minecraft sets this flag from movement collisions, while here a y of 64.0 counts as
        // grounded and 64.5 does not.
        return y == Math.floor(y);
    }

    public float getBbHeight() {
        return height;
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2.0D, y, z - width / 2.0D, x + width / 2.0D, y + height, z + width / 2.0D);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public BlockState getInBlockState() {
        return level.getBlockState(blockPosition());
    }

    public BlockState getBlockStateOn() {
        return level.getBlockState(blockPosition().below());
    }

    public boolean isInWater() {
        return getInBlockState().is(Blocks.WATER);
    }

    public boolean isInLava() {
        return getInBlockState().is(Blocks.LAVA);
    }

    public Entity getVehicle() {
        // Always null here, so isPassenger is always false, unlike Minecraft, which returns the
        // entity being ridden.
        return null;
    }

    public boolean isPassenger() {
        return getVehicle() != null;
    }

    public boolean isAlive() {
        return true;
    }
}

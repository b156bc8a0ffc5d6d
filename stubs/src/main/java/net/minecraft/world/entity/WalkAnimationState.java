// Stand-in for Minecraft's WalkAnimationState: how fast the limbs swing, from the last move.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;

    /**
     * Stored at once, unlike Minecraft, which eases speed toward it.
     */
    public void update(float movedDistance) {
        speed = movedDistance;
    }

    public boolean isMoving() {
        return speed > 1.0E-5F;
    }
}

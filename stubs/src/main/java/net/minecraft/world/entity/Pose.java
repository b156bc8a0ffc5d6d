// Stand-in for Minecraft's Pose: the body poses the mods tell apart.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    CROUCHING,
    SITTING,
    SLEEPING
}

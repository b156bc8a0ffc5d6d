// Stand-in for Minecraft's ContainerInput: the kind of click made in a container.
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP
}

// Stand-in for Minecraft's Slot: one slot of a container menu, by its index.
package net.minecraft.world.inventory;

public record Slot(int index) {
}

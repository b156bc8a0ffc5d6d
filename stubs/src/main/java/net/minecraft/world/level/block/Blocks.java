// Stand-in for Minecraft's Blocks: the block kinds the mods and the stand-in world name.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block WATER = new Block();
    public static final Block LAVA = new Block();
    public static final Block COBWEB = new Block();
    public static final Block BUBBLE_COLUMN = new Block();
    public static final Block SOUL_SAND = new Block();

    private Blocks() {
    }
}

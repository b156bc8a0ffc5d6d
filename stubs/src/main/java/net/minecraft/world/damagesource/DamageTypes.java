// Stand-in for Minecraft's DamageTypes: the damage kinds the mods and the stand-in server name.
package net.minecraft.world.damagesource;

/**
 * These are DamageType values; the game's DamageTypes holds ResourceKey<DamageType> keys, resolved
 * through a registry.
 */
public final class DamageTypes {
    public static final DamageType GENERIC = new DamageType("generic");
    public static final DamageType FALL = new DamageType("fall");
    public static final DamageType DROWN = new DamageType("drown");
    public static final DamageType IN_FIRE = new DamageType("inFire");
    public static final DamageType ON_FIRE = new DamageType("onFire");
    public static final DamageType LAVA = new DamageType("lava");
    public static final DamageType CAMPFIRE = new DamageType("campfire");
    public static final DamageType HOT_FLOOR = new DamageType("hotFloor");
    public static final DamageType STARVE = new DamageType("starve");
    public static final DamageType CACTUS = new DamageType("cactus");
    public static final DamageType IN_WALL = new DamageType("inWall");
    public static final DamageType MAGIC = new DamageType("magic");
    public static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic");
    public static final DamageType WITHER = new DamageType("wither");
    public static final DamageType STALAGMITE = new DamageType("stalagmite");
    public static final DamageType FALLING_STALACTITE = new DamageType("fallingStalactite");

    private DamageTypes() {
    }
}

// Stand-in for Minecraft's DamageSource: the kind of damage taken.
package net.minecraft.world.damagesource;

public final class DamageSource {
    private final DamageType type;

    public DamageSource(DamageType type) {
        this.type = type;
    }

    public boolean is(DamageType type) {
        return this.type.equals(type);
    }
}

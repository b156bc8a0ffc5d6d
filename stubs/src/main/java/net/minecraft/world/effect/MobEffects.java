// Stand-in for Minecraft's MobEffects: the effect the mods check for.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect LEVITATION = new MobEffect("Levitation");

    private MobEffects() {
    }
}

// Stand-in for Minecraft's ClientboundDamageEventPacket: an entity took damage of some kind.
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

public record ClientboundDamageEventPacket(int entityId, DamageType type) {
    /**
     * The level goes unused here; Minecraft resolves the source through it.
     */
    public DamageSource getSource(ClientLevel level) {
        return new DamageSource(type);
    }
}

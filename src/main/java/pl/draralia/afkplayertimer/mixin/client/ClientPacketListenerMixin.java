/*
 * Hooks two client packet handlers to forward entity spawns and damage events to
 * AfkPlayerTimerClient, doing nothing when no client level is loaded. The spawn hook runs at the
 * end of handleAddEntity and passes the entity id and the packet's data value. The damage hook
 * runs at the start of handleDamageEvent, after resolving the damage source against the current
 * level.
 */
package pl.draralia.afkplayertimer.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.draralia.afkplayertimer.client.AfkPlayerTimerClient;

@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {

    /**
     * TAIL runs the forwarding after the vanilla handler has processed the spawn packet.
     */
    @Inject(method = "handleAddEntity", at = @At("TAIL"))
    private void afkPlayerTimer$onAddEntity(ClientboundAddEntityPacket packet, CallbackInfo callbackInfo) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        AfkPlayerTimerClient.handleProjectileSpawn(level, packet.getId(), packet.getData());
    }

    /**
     * HEAD forwards the event before vanilla damage handling runs.
     */
    @Inject(method = "handleDamageEvent", at = @At("HEAD"))
    private void afkPlayerTimer$onDamageEvent(ClientboundDamageEventPacket packet, CallbackInfo callbackInfo) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }
        // Resolving the source needs the level to look up the entities that the packet refers to
        // by id.
        DamageSource source = packet.getSource(level);
        AfkPlayerTimerClient.handleDamageEvent(level, packet.entityId(), source);
    }
}

// Stand-in for Minecraft's Projectile: an entity with an owner, such as an arrow.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(ClientLevel level, int id, Entity owner) {
        super(level, id, UUID.randomUUID(), 0.5F, 0.5F);
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }
}

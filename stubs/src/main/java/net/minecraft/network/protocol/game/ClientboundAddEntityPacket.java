// Stand-in for Minecraft's ClientboundAddEntityPacket: a projectile to add, with its owner's id as
// the packet data.
package net.minecraft.network.protocol.game;

public record ClientboundAddEntityPacket(int id, int data) {
    public int getId() {
        return id;
    }

    public int getData() {
        return data;
    }
}

// Stand-in for Minecraft's SoundManager: the stand-in plays nothing.
package net.minecraft.client.sounds;

public class SoundManager {
}

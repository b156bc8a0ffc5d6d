// Stand-in for Fabric API's KeyMappingHelper: adds a mod's key mapping to the game options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        // Fabric API rejects duplicates; this stub does not.
        Minecraft.getInstance().options.addKeyMapping(keyMapping);
        return keyMapping;
    }
}

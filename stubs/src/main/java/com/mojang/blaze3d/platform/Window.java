// Stand-in for Minecraft's game window: no real window, only the keys held down on it.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final Set<Integer> heldKeys = new HashSet<>();

    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }

    public void setKeyDown(int key, boolean down) {
        if (down) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }

    public int getGuiScaledWidth() {
        // Fixed here; the game scales it from the window.
        return 960;
    }

    public int getGuiScaledHeight() {
        return 540;
    }
}

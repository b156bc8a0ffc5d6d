// Stand-in for Minecraft's KeyboardHandler: key and character events go to the open screen, or
// with no screen to the key mappings; it also holds the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;
    /**
     * The clipboard is kept in memory here, while Minecraft uses the system clipboard.
     */
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * Actions follow GLFW: 0 release, 1 press, 2 repeat.
     */
    public void keyPress(long windowPointer, int key, int scanCode, int action, int modifiers) {
        minecraft.getWindow().setKeyDown(key, action != 0);
        InputConstants.Key mappedKey = InputConstants.Type.KEYSYM.getOrCreate(key);
        if (action == 0) {
            KeyMapping.set(mappedKey, false);
            return;
        }
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(new KeyEvent(key, scanCode, modifiers));
            return;
        }
        KeyMapping.set(mappedKey, true);
        if (action == 1) {
            KeyMapping.click(mappedKey);
        }
    }

    public void charTyped(long windowPointer, int codePoint, int modifiers) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(new CharacterEvent(codePoint, modifiers));
        }
    }

    public String getClipboard() {
        return clipboard;
    }

    public void setClipboard(String clipboard) {
        this.clipboard = clipboard;
    }
}

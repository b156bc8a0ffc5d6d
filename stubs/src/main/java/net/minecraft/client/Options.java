// Stand-in for Minecraft's Options: the vanilla key mappings the mods read, the render distance and
// camera type, and options.txt holding every key binding.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Options {
    private static final KeyMapping.Category MOVEMENT = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "movement"));
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "gameplay"));
    private static final KeyMapping.Category MULTIPLAYER = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "multiplayer"));
    private static final KeyMapping.Category MISC = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "misc"));

    public final KeyMapping keyUp = keyboard("key.forward", 87, MOVEMENT);
    public final KeyMapping keyLeft = keyboard("key.left", 65, MOVEMENT);
    public final KeyMapping keyDown = keyboard("key.back", 83, MOVEMENT);
    public final KeyMapping keyRight = keyboard("key.right", 68, MOVEMENT);
    public final KeyMapping keyJump = keyboard("key.jump", 32, MOVEMENT);
    public final KeyMapping keyShift = keyboard("key.sneak", 340, MOVEMENT);
    public final KeyMapping keySwapOffhand = keyboard("key.swapOffhand", 70, GAMEPLAY);
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, GAMEPLAY);
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, GAMEPLAY);
    public final KeyMapping keyChat = keyboard("key.chat", 84, MULTIPLAYER);
    public final KeyMapping keyTogglePerspective = keyboard("key.togglePerspective", 294, MISC);

    private final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyJump,
        keyShift, keySwapOffhand, keyAttack, keyUse, keyChat, keyTogglePerspective));
    private final Map<String, String> savedKeys = new HashMap<>();
    private final Path optionsFile;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options(Path gameDirectory) {
        this.optionsFile = gameDirectory.resolve("options.txt");
    }

    private static KeyMapping keyboard(String name, int keyCode, KeyMapping.Category category) {
        return new KeyMapping(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public void load() {
        if (!Files.exists(optionsFile)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(optionsFile)) {
                int colon = line.indexOf(':');
                // Only key_ lines are read, while Minecraft reads every option in options.txt.
                if (line.startsWith("key_") && colon > 0) {
                    savedKeys.put(line.substring(4, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read " + optionsFile, exception);
        }
        keyMappings.forEach(this::applySavedKey);
    }

    /**
     * Mod key mappings arrive after options.txt is read, so each takes its saved key on arrival.
     */
    public void addKeyMapping(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
        applySavedKey(keyMapping);
    }

    private void applySavedKey(KeyMapping keyMapping) {
        String saved = savedKeys.get(keyMapping.getName());
        if (saved != null) {
            keyMapping.setKey(InputConstants.getKey(saved));
            KeyMapping.resetMapping();
        }
    }

    public void save() {
        // Only key bindings are written, while Minecraft writes every option.
        List<String> lines = new ArrayList<>();
        for (KeyMapping keyMapping : keyMappings) {
            lines.add("key_" + keyMapping.getName() + ":" + keyMapping.saveString());
        }
        try {
            Files.createDirectories(optionsFile.getParent());
            Files.write(optionsFile, lines);
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to write " + optionsFile, exception);
        }
    }

    public int getEffectiveRenderDistance() {
        // Fixed here, while Minecraft takes the render distance option, capped by the server's
        // view distance when the server sends one.
        return 12;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}

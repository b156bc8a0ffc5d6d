// Stand-in for Minecraft's InputConstants: key identities (keyboard and mouse), their names in
// options.txt and the lang files, and the held-key query on the window.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_A = 65;
    public static final int KEY_C = 67;
    public static final int KEY_V = 86;
    public static final int KEY_X = 88;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private static final Map<Integer, String> KEYBOARD_NAMES = new HashMap<>();

    static {
        String[][] names = {
            {"32", "space"}, {"39", "apostrophe"}, {"44", "comma"}, {"45", "minus"}, {"46", "period"},
            {"47", "slash"}, {"59", "semicolon"}, {"61", "equal"}, {"91", "left.bracket"},
            {"92", "backslash"}, {"93", "right.bracket"}, {"96", "grave.accent"}, {"256", "escape"},
            {"257", "enter"}, {"258", "tab"}, {"259", "backspace"}, {"260", "insert"}, {"261", "delete"},
            {"262", "right"}, {"263", "left"}, {"264", "down"}, {"265", "up"}, {"266", "page.up"},
            {"267", "page.down"}, {"268", "home"}, {"269", "end"}, {"280", "caps.lock"},
            {"281", "scroll.lock"}, {"282", "num.lock"}, {"283", "print.screen"}, {"284", "pause"},
            {"335", "keypad.enter"}, {"340", "left.shift"}, {"341", "left.control"}, {"342", "left.alt"},
            {"343", "left.win"}, {"344", "right.shift"}, {"345", "right.control"}, {"346", "right.alt"},
            {"347", "right.win"}, {"348", "menu"}
        };
        for (String[] name : names) {
            KEYBOARD_NAMES.put(Integer.parseInt(name[0]), name[1]);
        }
        for (int code = 48; code <= 57; code++) {
            KEYBOARD_NAMES.put(code, String.valueOf((char) code));
        }
        for (int code = 65; code <= 90; code++) {
            KEYBOARD_NAMES.put(code, String.valueOf((char) (code + 32)));
        }
        for (int code = 290; code <= 314; code++) {
            KEYBOARD_NAMES.put(code, "f" + (code - 289));
        }
    }

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }

    /**
     * Reads a name written by Key.getName, as options.txt holds them.
     */
    public static Key getKey(String name) {
        // Finds a name only by trying codes -1 to 348 of each type and gives UNKNOWN when none
        // matches; the game's InputConstants instead reads the number after the key.keyboard or
        // key.mouse prefix, so it knows any code, and throws on a name it cannot read.
        for (Type type : Type.values()) {
            for (int code = -1; code <= 348; code++) {
                Key key = type.getOrCreate(code);
                if (key.getName().equals(name)) {
                    return key;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * Keyboard and mouse only; the game's Type also has SCANCODE.
     */
    public enum Type {
        KEYSYM,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            if (type == Type.MOUSE) {
                return switch (value) {
                    case 0 -> "key.mouse.left";
                    case 1 -> "key.mouse.right";
                    case 2 -> "key.mouse.middle";
                    default -> "key.mouse." + (value + 1);
                };
            }
            return "key.keyboard." + KEYBOARD_NAMES.getOrDefault(value, "unknown");
        }

        /**
         * Letters and digits show as themselves, as the platform's key names do; every other key
         * goes through the lang files.
         */
        public Component getDisplayName() {
            String name = KEYBOARD_NAMES.get(value);
            if (type == Type.KEYSYM && name != null && name.length() == 1) {
                return Component.literal(name.toUpperCase());
            }
            return Component.translatable(getName());
        }
    }
}

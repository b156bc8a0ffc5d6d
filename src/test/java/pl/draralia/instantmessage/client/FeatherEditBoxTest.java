/*
 * Types characters and presses keys on a FeatherEditBox built over a Minecraft client and a
 * StandInServer, and follows its text through the responder, which copies each new value into
 * saved. Key codes match InputConstants: 259 backspace, 261 delete, 262 and 263 right and left,
 * 268 home, 257 enter, and 65, 67, 86 and 88 for A, C, V and X.
 */
package pl.draralia.instantmessage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.Test;

class FeatherEditBoxTest {
    /**
     * Modifier bits as GLFW reports them, so CTRL | SHIFT is 3.
     */
    private static final int SHIFT = 1;
    private static final int CTRL = 2;

    /**
     * Discards everything the client and server print.
     */
    private final PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
    private final Minecraft client = new Minecraft(Path.of("target/test-game"), "Player", new StandInServer(quiet), quiet);
    private final FeatherEditBox box = new FeatherEditBox(client.font, 0, 0, 120, 22, Component.literal("box"));
    private String saved = "";

    private void type(String text) {
        text.codePoints().forEach(codePoint -> box.charTyped(new CharacterEvent(codePoint, 0)));
    }

    private void key(int key, int modifiers, int times) {
        for (int i = 0; i < times; i++) {
            box.keyPressed(new KeyEvent(key, 0, modifiers));
        }
    }

    private void startWith(String text) {
        box.setResponder(value -> saved = value);
        box.setFocused(true);
        type(text);
    }

    @Test
    void shiftSelectsCtrlBackspaceDeletesAWordAndEnterEndsEditing() {
        startWith("say hello world");
        key(259, CTRL, 1);
        assertEquals("say hello ", saved);

        key(268, 0, 1);
        // From Home, three Shift+Right presses select "say", which the typed text then replaces.
        key(262, SHIFT, 3);
        type("yell");
        assertEquals("yell hello ", saved);
        // With the cursor after "yell", Ctrl+Shift+Left selects back to the start of that word,
        // and Backspace deletes the selection.
        key(263, CTRL | SHIFT, 1);
        key(259, 0, 1);
        assertEquals(" hello ", saved);
        // Ctrl+Delete at position 0 removes only the space before the next word.
        key(261, CTRL, 1);
        assertEquals("hello ", saved);

        // After Enter the box takes no more typing.
        key(257, 0, 1);
        type("x");
        assertEquals("hello ", box.getValue());
    }

    @Test
    void clipboardCopiesCutsAndPastesWithinTheMaxLength() {
        box.setMaxLength(10);
        startWith("abcdefghijkl");
        // Twelve characters typed under a limit of 10 keep the first 10.
        assertEquals("abcdefghij", saved);

        key(263, SHIFT, 4);
        key(67, CTRL, 1);
        assertEquals("ghij", client.keyboardHandler.getClipboard());
        key(88, CTRL, 1);
        assertEquals("abcdef", saved);
        key(268, 0, 1);
        key(86, CTRL, 1);
        assertEquals("ghijabcdef", saved);
        key(65, CTRL, 1);
        // After Ctrl+A the three pastes give 4, then 8, then 10 characters, since only 2 of the
        // last 4 fit.
        key(86, CTRL, 3);
        assertEquals("ghijghijgh", saved);
    }
}

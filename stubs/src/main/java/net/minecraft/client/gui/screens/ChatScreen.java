// Stand-in for Minecraft's ChatScreen: a line of typed text; Enter sends it as a command when it
// starts with a slash, else as chat, and closes the screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final StringBuilder input = new StringBuilder();

    public ChatScreen(String initial) {
        super(Component.translatable("chat_screen.title"));
        input.append(initial);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 257 || event.key() == 335) {
            String message = input.toString().trim();
            if (message.startsWith("/")) {
                minecraft.player.connection.sendCommand(message.substring(1));
            } else if (!message.isEmpty()) {
                minecraft.player.connection.sendChat(message);
            }
            minecraft.setScreen(null);
            return true;
        }
        if (event.key() == 259 && input.length() > 0) {
            input.deleteCharAt(input.length() - 1);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Appends every code point; the game's chat box drops characters that are not allowed.
        input.append(event.codepointAsString());
        return true;
    }
}

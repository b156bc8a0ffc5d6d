/*
 * Runs the client once through ClientScript with a script that touches both mods: it opens the
 * timer panel from the mod menu, lets a joined player chat, sends the local player's own chat
 * line, and opens a container. Every check searches the printed log or the files left in the
 * temporary game directory.
 */
package pl.draralia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path gameDir;

    @Test
    void startLoadsBothModsAppliesMixinsAndTakesCommands() {
        // Key 256 is Escape and closes the panel, 84 (T) opens chat and 257 (Enter) sends the
        // typed line, each followed by a tick.
        String printed = ClientScript.run(gameDir, "modmenu", "tick", "screen", "key 256", "tick",
            "join Bob 3 64 0", "say Bob hello", "key 84", "tick", "type hi there", "key 257", "tick", "container 27");

        assertTrue(printed.contains("AFK Player Timer initialized"), printed);
        assertTrue(printed.contains("Instant Message initialized"), printed);
        assertTrue(printed.contains("[client] screen: AfkPlayerTimerScreen"), printed);
        assertTrue(printed.contains("text 432 106 AFK Player Timer"), printed);
        // A text line that looks like a lowercase namespace followed by .afk_player_timer. would
        // be an untranslated key; (?s) lets .* span the whole multi-line log.
        assertFalse(printed.matches("(?s).*text \\d+ \\d+ [a-z]+\\.afk_player_timer\\..*"), printed);
        assertTrue(printed.contains("[server] chat <Bob> hello"), printed);
        assertTrue(printed.contains("[client] screen: ChatScreen"), printed);
        assertTrue(printed.contains("[server] chat <Player> hi there"), printed);
        assertTrue(printed.contains("[client] screen: ContainerScreen"), printed);
        assertTrue(Files.exists(gameDir.resolve("config/afk-player-timer.json")));
        assertTrue(Files.exists(gameDir.resolve("config/instant-message.json")));
        assertTrue(Files.exists(gameDir.resolve("options.txt")));
    }
}

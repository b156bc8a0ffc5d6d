/*
 * Tests AfkTracker's duration format and which activities reset local and remote idle times under
 * the default and the all-indicators-on config. The script tests write a config, run the client
 * and read only the printed lines with a given prefix. Idle time is counted in ticks at 20 a
 * second and printed truncated to whole seconds.
 */
package pl.draralia.afkplayertimer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.draralia.ClientScript;

class AfkTrackerTest {
    /**
     * Turns on indicators two to four; the main indicator is already on by default.
     */
    private static final String ALL_ON = "{\"indicatorTwoEnabled\": true, \"indicatorThreeEnabled\": true, \"indicatorFourEnabled\": true}";

    @TempDir
    Path gameDir;

    /**
     * Writes the config, runs the commands and returns the printed lines that start with the prefix,
     * without it.
     */
    private List<String> linesAfter(String config, String prefix, String... commands) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/afk-player-timer.json"), config);
        // Strips the prefix so the assertions compare only what follows it.
        return ClientScript.run(gameDir, commands).lines()
            .filter(line -> line.startsWith(prefix))
            .map(line -> line.substring(prefix.length()))
            .toList();
    }

    @Test
    void formatDurationCompactTruncatesToSecondsAndLeavesOutZeroUnits() {
        // Only the formatter is called here, so null is passed to the constructor.
        AfkTracker tracker = new AfkTracker(null);

        // 19 ticks are under a second and negative values print as 0s; 73220 ticks are 3661 s,
        // which is 1h 1min 1s, and zero units are left out.
        assertEquals("0s", tracker.formatDurationCompact(0));
        assertEquals("0s", tracker.formatDurationCompact(19));
        assertEquals("0s", tracker.formatDurationCompact(-40));
        assertEquals("1min", tracker.formatDurationCompact(60 * 20));
        assertEquals("1h", tracker.formatDurationCompact(3600 * 20));
        assertEquals("1h 1min 1s", tracker.formatDurationCompact(73220));
        assertEquals("1d 1s", tracker.formatDurationCompact((86400 + 1) * 20));
        assertEquals("2d 3h 4min", tracker.formatDurationCompact((2 * 86400 + 3 * 3600 + 4 * 60) * 20));
    }

    @Test
    void localIdleTimeResetsOnEachActivityWhoseIndicatorIsOnAndOnTeleportCommandsOnly() throws IOException {
        // The empty trigger is the baseline; the rest are W, Space, Left Shift, a cursor move,
        // holding an item, a click, a chat line, a hit, server moves of 4.9 and 5 blocks, three
        // teleport-style commands and one other command.
        String[] triggers = {"", "key 87", "key 32", "key 340", "cursor 490 270", "hold Player stone", "click 490 270 0",
            "key 84;tick;type hi;key 257", "hurt Player", "move Player 4.9 0 0", "move Player 5 0 0",
            "key 84;tick;type /TP @s 3 64 0;key 257", "key 84;tick;type /essentials:warp shop;key 257",
            "key 84;tick;type /spawnpoint;key 257", "key 84;tick;type /time set day;key 257"};
        // The first cursor line makes the later cursor 490 270 a real move; each block resets with
        // W, waits 40 ticks, runs one trigger and prints the panel.
        String[] script = ("cursor 480 270;" + Arrays.stream(triggers)
            .map(trigger -> "key 87;tick 40;" + trigger + ";tick;modmenu;screen;key 256")
            .collect(Collectors.joining(";"))).split(";");
        String idle = "text 248 250 Your idle time: ";

        // By default the cursor move, the hit, the 5-block move and the three teleport commands
        // reset idle time, but the item, the click, the chat line, the 4.9-block move and /time do
        // not.
        assertEquals(List.of("2s", "0s", "0s", "0s", "0s", "2s", "2s", "2s", "0s", "2s", "0s", "0s", "0s", "2s", "2s"),
            linesAfter("{}", idle, script));
        // With all indicators on, the held item, the click and the chat line reset it too.
        assertEquals(List.of("2s", "0s", "0s", "0s", "0s", "0s", "0s", "0s", "0s", "2s", "0s", "0s", "0s", "2s", "2s"),
            linesAfter(ALL_ON, idle, script));
    }

    @Test
    void remoteIdleTimeResetsOnEachActivityWhoseIndicatorIsOn() throws IOException {
        // Twelve players stand 2 blocks apart on x, and after 100 ticks eleven of them each do one
        // activity, so the x of each remaining label names the player still idle.
        String[] script = {"join Idle 2 64 5", "join Turner 4 64 5", "join Pitcher 6 64 5", "join Sneaker 8 64 5",
            "join Walker 10 64 5", "join Jumper 12 64 5", "join Porter 14 64 5", "join Holder 16 64 5", "join Swinger 18 64 5",
            "join Shooter 20 64 5", "join Talker 22 64 5", "join Hurt 24 64 5", "tick 100",
            "turn Turner 0.5 0", "turn Pitcher 0 1", "sneak Sneaker on", "move Walker 0.2 0 0", "move Jumper 0 0.4 0",
            "move Porter 0 0 5", "hold Holder stone", "swing Swinger", "shoot Shooter", "say Talker hi", "hurt Hurt", "tick", "world"};

        // By default holding, swinging, shooting and chatting do not reset the timer, so those
        // four players keep their labels besides Idle.
        assertEquals(List.of("2.00", "16.00", "18.00", "20.00", "22.00"),
            linesAfter("{}", "label ", script).stream().map(label -> label.split(" ")[0]).toList());
        assertEquals(List.of("2.00"), linesAfter(ALL_ON, "label ", script).stream().map(label -> label.split(" ")[0]).toList());
    }

    @Test
    void noDamageModeIgnoresHitsOnlyUntilTheirWindowsClose() throws IOException {
        // Both the local player and Bob are hit; Bob's two 0.3 moves fall inside the hit window,
        // the 0.2 move after 60 more ticks does not.
        List<String> lines = linesAfter("{\"noDamageTimerReset\": true}", "", "join Bob 3 64 0", "tick 100", "hurt Player",
            "hurt Bob", "move Bob 0.3 0 0", "tick", "move Bob 0.3 0 0", "tick", "world", "tick 60", "move Bob 0.2 0 0", "tick",
            "world", "modmenu", "screen");

        // Only the first dump shows Bob's label, at x 3.60 after both moves; the later move reset
        // it.
        assertEquals(List.of("label 3.60 66.30 0.00 AFK Time: 5s"), lines.stream().filter(line -> line.startsWith("label")).toList());
        // 163 ticks truncate to 8s, so the hit never reset the local idle time.
        assertTrue(lines.contains("text 248 250 Your idle time: 8s"), String.join("\n", lines));
    }

    @Test
    void onlyPlayersInRangeAreTrackedAndFromTheirFirstSight() throws IOException {
        // Edge at x 208 is tracked but Far at 208.5 is not, Climber 236 blocks up is; Late joins
        // after 101 ticks and its 101 ticks show 5s while the others show 10s.
        assertEquals(List.of("208.00 66.30 0.00 AFK Time: 10s", "0.00 302.30 3.00 AFK Time: 10s", "-3.00 66.30 0.00 AFK Time: 5s"),
            linesAfter("{}", "label ", "join Edge 208 64 0", "join Far 208.5 64 0", "join Climber 0 300 3", "tick 101",
                "join Late -3 64 0", "tick 101", "world"));
    }
}

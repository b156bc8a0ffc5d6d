/*
 * Drives the timer mod end to end through the client's console: each test runs a command script
 * and checks the printed render lines, options.txt, or the config file. runRecordingSaves feeds
 * the script one line per read and snapshots the config between reads, so a test can tell exactly
 * which command caused a save. The click coordinates are fixed positions on the settings panel, so
 * any layout change moves them.
 */
package pl.draralia.afkplayertimer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.draralia.ClientScript;

class AfkPlayerTimerJobsTest {
    /**
     * Defaults as start writes them; tests compare parsed JsonElements, so key order and
     * whitespace do not matter.
     */
    private static final String DEFAULTS = "{\"labelColorHex\":\"#FF0000\",\"appearAfterSeconds\":5,\"indicatorOneEnabled\":true,"
        + "\"indicatorTwoEnabled\":false,\"indicatorThreeEnabled\":false,\"indicatorFourEnabled\":false,"
        + "\"smartTimerIndicator\":false,\"noDamageTimerReset\":false}";

    private static final String CONFIG = "config/afk-player-timer.json";

    @TempDir
    Path gameDir;

    /**
     * Index k holds what was written while commands[k - 1] ran, because read k records the file
     * before returning commands[k]; e.g. index 2 belongs to the second command.
     */
    private final List<JsonObject> savedAfterLine = new ArrayList<>();

    /**
     * Runs the start with one command a read; before each read it records in savedAfterLine the config
     * written since the last read, or null (index 0: during start), and deletes the file.
     */
    private String runRecordingSaves(String... commands) {
        // A trailing quit ends the run, so a script needs no quit of its own.
        Iterator<String> lines = Stream.concat(Arrays.stream(commands), Stream.of("quit")).iterator();
        // Only the array read is implemented; the console is expected to read through it, one line
        // per call.
        InputStream in = new InputStream() {
            @Override
            public int read() {
                // A single-byte read would bypass the per-line snapshot, so it throws instead.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                Path config = gameDir.resolve(CONFIG);
                try {
                    // Deleting after recording means the next snapshot is non-null only if the
                    // client saved again; null means nothing was written since the last read.
                    savedAfterLine.add(Files.exists(config) ? JsonParser.parseString(Files.readString(config)).getAsJsonObject() : null);
                    Files.deleteIfExists(config);
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
                // Returning -1 before taking a line gives the reader end of input, but the
                // snapshot for the line before is still taken.
                if (!lines.hasNext()) {
                    return -1;
                }
                byte[] line = (lines.next() + "\n").getBytes(StandardCharsets.UTF_8);
                // Assumes each line fits into the buffer the reader offers.
                System.arraycopy(line, 0, buffer, offset, line.length);
                return line.length;
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int exitCode = Main.run(new String[] {"--gameDir", gameDir.toString()}, in, new PrintStream(out, true, StandardCharsets.UTF_8));
        assertEquals(0, exitCode, out.toString(StandardCharsets.UTF_8));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void startWritesDefaultsRegistersPanelKeyAndReadsSavedConfig() throws IOException {
        // With no commands, the only line is quit, so index 0 holds what start wrote into the
        // empty directory.
        String printed = runRecordingSaves();

        assertTrue(printed.contains("AFK Player Timer initialized"), printed);
        assertEquals(JsonParser.parseString(DEFAULTS), savedAfterLine.get(0));
        assertTrue(ClientScript.read(gameDir.resolve("options.txt")).contains("key_key.afk_player_timer.open_panel:key.keyboard.right.control"));

        // A partial file keeps its valid field, 12, and the panel renders it.
        Files.writeString(gameDir.resolve(CONFIG), "{\"appearAfterSeconds\": 12}");
        assertTrue(ClientScript.run(gameDir, "modmenu", "screen").contains("Appear after: 12 s"));

        // The missing closing brace makes the JSON unreadable, so the panel falls back to 5 s and
        // the file is rewritten with the full defaults.
        Files.writeString(gameDir.resolve(CONFIG), "{\"appearAfterSeconds\": 12");
        assertTrue(ClientScript.run(gameDir, "modmenu", "screen").contains("Appear after: 5 s"));
        assertEquals(JsonParser.parseString(DEFAULTS), JsonParser.parseString(ClientScript.read(gameDir.resolve(CONFIG))));
    }

    @Test
    void panelKeyAndModMenuOpenTheSettingsPanel() {
        // 345 is Right Control; one tick lets the key binding open the panel, and modmenu then
        // opens it a second time after Escape.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "key 256", "modmenu", "screen");

        // The split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the panel opened.
        assertEquals(2, printed.split("\\[client] screen: AfkPlayerTimerScreen", -1).length - 1, printed);
        for (String text : List.of("AFK Player Timer", "Shows how long each player has been idle", "Turning, moving, jumping and sneaking",
            "Show the timer after", "Panel key", "Open this panel with Right Control")) {
            // The leading space and trailing newline make each text match a whole rendered line,
            // not a fragment.
            assertTrue(printed.contains(" " + text + "\n"), text);
        }
    }

    @Test
    void appearAfterSliderSetsSecondsByClickAndDragAndSavesThem() {
        // A click at x 451 on the slider row sets the largest value; holding button 0 and moving
        // the cursor to x 252 drags it down to the smallest.
        String printed = runRecordingSaves("modmenu", "click 451 295", "screen", "mousedown 0", "cursor 252 295", "mouseup 0", "screen");

        assertTrue(printed.contains("Appear after: 60 s"), printed);
        assertTrue(printed.contains("Appear after: 1 s"), printed);
        // Index 2 is the click and index 5 the cursor move, so the drag saves while the button is
        // still held.
        assertEquals(60, savedAfterLine.get(2).get("appearAfterSeconds").getAsInt());
        assertEquals(1, savedAfterLine.get(5).get("appearAfterSeconds").getAsInt());
    }

    @Test
    void indicatorTogglesFlipAndSaveAndMainOffGreysAndClearsTheOthers() {
        // At x 602, y 229 is the main (Movement) toggle and 321, 353 and 385 are Inventory, Clicks
        // and Chat; the second click on 321 comes after the main toggle is off.
        String printed = runRecordingSaves("modmenu", "click 602 321", "click 602 353", "click 602 385", "screen",
            "click 602 229", "click 602 321", "screen");
        // Cuts the log at the last Movement line so the checks only see the final screen.
        String lastScreen = printed.substring(printed.lastIndexOf("Movement: "));

        assertTrue(printed.contains("Inventory: On") && printed.contains("Clicks: On") && printed.contains("Chat: On"), printed);
        assertTrue(lastScreen.contains("Movement: Off") && lastScreen.contains("Inventory: Off"), lastScreen);
        assertTrue(lastScreen.contains("Clicks: Off") && lastScreen.contains("Chat: Off"), lastScreen);
        assertTrue(lastScreen.contains("Your status: Hidden"), lastScreen);
        // Indices 2 to 7 cover commands 1 to 6: the three toggles and the main toggle save, while
        // screen and the greyed Inventory click do not.
        assertEquals(List.of(true, true, true, false, true, false), savedAfterLine.subList(2, 8).stream().map(Objects::nonNull).toList());
        // Turning the main toggle off saves the other indicators as false again, which matches the
        // defaults apart from indicatorOneEnabled.
        assertEquals(JsonParser.parseString(DEFAULTS.replace("\"indicatorOneEnabled\":true", "\"indicatorOneEnabled\":false")),
            savedAfterLine.get(6));
    }

    @Test
    void noDamageToggleWorksOnlyWhileMainIndicatorIsOn() {
        // Clicks at 259 383 hit the no-damage toggle, first with the main toggle off and then with
        // it back on.
        runRecordingSaves("modmenu", "click 602 229", "click 259 383", "click 602 229", "click 259 383");

        // Index 3 belongs to the first no-damage click, made while the main toggle was off.
        assertNull(savedAfterLine.get(3), "greyed toggle took the click");
        assertTrue(savedAfterLine.get(5).get("noDamageTimerReset").getAsBoolean());
    }

    @Test
    void defaultsButtonRestoresAndSavesTheDefaults() throws IOException {
        Files.createDirectories(gameDir.resolve(CONFIG).getParent());
        Files.writeString(gameDir.resolve(CONFIG), "{\"appearAfterSeconds\": 30, \"indicatorTwoEnabled\": true, \"indicatorThreeEnabled\": true,"
            + " \"indicatorFourEnabled\": true, \"noDamageTimerReset\": true}");

        // 594 119 is the defaults button; the config loaded beforehand differs from the defaults
        // in five fields.
        String printed = runRecordingSaves("modmenu", "click 594 119", "screen");

        assertTrue(printed.contains("Appear after: 5 s") && printed.contains("Inventory: Off"), printed);
        assertEquals(JsonParser.parseString(DEFAULTS), savedAfterLine.get(2));
    }

    @Test
    void panelKeyRebindsRefusingF2AndPrintScreenAndEscapeCancels() {
        // 322 343 starts key capture; F2 (291) and Print Screen (283) are refused, Escape cancels
        // the capture, and the second capture binds F6 (295), which then opens the panel after
        // Escape has closed it.
        String printed = ClientScript.run(gameDir, "modmenu", "click 322 343", "key 291", "key 283", "screen", "key 256", "screen",
            "click 322 343", "key 295", "key 256", "key 295", "tick");

        assertTrue(printed.contains("Key: > press a key <\n"), printed);
        assertTrue(printed.contains("Key: Right Control\n"), printed);
        // Screen none comes from Escape closing the panel, and the next screen line comes from F6
        // on the following tick.
        assertTrue(printed.contains("[client] screen: none\n[client] screen: AfkPlayerTimerScreen\n"), printed);
        assertTrue(ClientScript.read(gameDir.resolve("options.txt")).contains("key_key.afk_player_timer.open_panel:key.keyboard.f6"));
    }

    @Test
    void previewShowsLabelLocalStatusAndIdleTime() {
        // 40 ticks are 2 s at 20 ticks a second, and Escape is not activity, so the idle time
        // reaches 7 s after 100 more ticks.
        String printed = ClientScript.run(gameDir, "tick 40", "modmenu", "screen", "key 256", "tick 100", "modmenu", "screen");

        // At 2 s the player is still below the 5 s threshold, so the status is Active and the
        // preview label reads 5s.
        assertTrue(printed.contains("text 248 202 AFK Time: 5s\ntext 248 226 Your status: Active\ntext 248 250 Your idle time: 2s"), printed);
        // At 7 s the threshold has passed, so the status is AFK and the preview label shows the
        // same 7s.
        assertTrue(printed.contains("text 248 202 AFK Time: 7s\ntext 248 226 Your status: AFK\ntext 248 250 Your idle time: 7s"), printed);
    }

    @Test
    void localIdleTimeGrowsAndAMovementKeyResetsIt() {
        // W (87) resets the idle time after 100 ticks; 21 ticks later is 1.05 s, which shows as
        // 1s.
        String printed = ClientScript.run(gameDir, "tick 100", "key 87", "tick 21", "modmenu", "screen");

        assertTrue(printed.contains("Your idle time: 1s"), printed);
    }

    @Test
    void teleportCommandFromChatResetsLocalIdleTime() {
        // Sending /home from chat resets the idle time, while opening chat and pressing Enter
        // count for nothing by default.
        String printed = ClientScript.run(gameDir, "tick 100", "key 84", "tick", "type /home", "key 257", "tick", "modmenu", "screen");

        assertTrue(printed.contains("Your idle time: 0s"), printed);
    }

    @Test
    void labelsShowAboveIdleRealPlayersOnlyWhileMainIndicatorIsOn() {
        // Alice stays idle, Bob moves 0.2, and npc_Guard joins but gets no label; clicking 566 229
        // then turns the main indicator off before the second world dump.
        String printed = ClientScript.run(gameDir, "join Alice 3 64 0", "join Bob -3 64 0", "join npc_Guard 0 64 3", "tick 100",
            "move Bob 0.2 0 0", "tick", "world", "modmenu", "click 566 229", "tick", "world");

        // Exactly one label across both dumps: Alice after 5 s, drawn 2.30 above her y of 64, and
        // nothing once the indicator is off.
        assertEquals(List.of("label 3.00 66.30 0.00 AFK Time: 5s"), printed.lines().filter(line -> line.startsWith("label")).toList());
    }

    @Test
    void attackingAPlayerKeepsTheirKnockbackFromResettingIdleTime() {
        // 121 ticks are just over 6 s; the player aims at Bob and left-clicks him, and Bob's 0.3
        // move that follows must not count as activity.
        String printed = ClientScript.run(gameDir, "join Bob -3 64 0", "tick 121", "aim Bob", "click 480 270 0", "tick",
            "move Bob 0.3 0 0", "tick", "world");

        // 123 ticks are truncated to 6s, so Bob's timer survived the knockback.
        assertTrue(printed.contains("AFK Time: 6s"), printed);
    }

    @Test
    void noDamageModeKeepsIdleTimeThroughHitsAndLevitation() throws IOException {
        Files.createDirectories(gameDir.resolve(CONFIG).getParent());
        Files.writeString(gameDir.resolve(CONFIG), "{\"noDamageTimerReset\": true}");

        // Bob is hurt and pushed 0.3, and Carl gets levitation and rises 0.5; neither move resets
        // their timer in no-damage mode.
        String printed = ClientScript.run(gameDir, "join Bob 3 64 0", "join Carl -3 64 0", "tick 100", "hurt Bob", "move Bob 0.3 0 0",
            "tick", "effect Carl levitation", "move Carl 0 0.5 0", "tick", "world");

        // The labels moved with the players but still show 5s after 102 ticks.
        assertTrue(printed.contains("label 3.30 66.30 0.00 AFK Time: 5s"), printed);
        assertTrue(printed.contains("label -3.00 66.80 0.00 AFK Time: 5s"), printed);
    }

    @Test
    void configIsSavedWhenPanelClosesAndWhenClientStops() {
        // Index 1 is after modmenu, index 2 after Escape closes the panel; quit follows at index
        // 2's read.
        runRecordingSaves("modmenu", "key 256");

        // Only three reads happen, so the file present afterwards must have been written while the
        // client stopped.
        assertEquals(List.of(true, false, true), savedAfterLine.stream().map(Objects::nonNull).toList());
        assertTrue(Files.exists(gameDir.resolve(CONFIG)), "saved on stop");
    }
}

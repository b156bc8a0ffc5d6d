/*
 * Drives the Instant Message mod through full client runs: its config on start, the panel's tabs,
 * rows, bind buttons, scrolling and slot selector, and the hotkeys that send messages, commands
 * and menu clicks. Tests build config files with writeConfig and read the saved ones with entries;
 * the printed log is cut into panel renders with lastPanel and into screen or server events with
 * lines. Positions in the class comment are the click targets the scripts use.
 */
package pl.draralia.instantmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.draralia.ClientScript;

/**
 * Panel at 166,92: tabs y 147 (Messages x 220, Commands 300, New 700); rows y 195 + 36 per row
 * (bind 220, name 300, payload 400, GUI 1 707, GUI 2 733, delete 759); scrollbar x 775, y 184-386;
 * panel key 250,424. Slot selector: slot n at 360 + 28 (n % 9), 215 + 28 (n / 9); Done 480,415.
 */
class InstantMessageJobsTest {
    /**
     * Prefixes of the log lines for screen changes and for what the server received.
     */
    static final String SCREEN = "[client] screen: ";
    static final String SERVER = "[server] ";

    @TempDir
    Path gameDir;

    static void writeConfig(Path gameDir, String... entries) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // Single quotes are swapped for double ones so the entries can be written inline; a
        // payload with an apostrophe would be changed too.
        String json = "{'entries':[" + String.join(",", entries) + "]}";
        Files.writeString(gameDir.resolve("config/instant-message.json"), json.replace('\'', '"'));
    }

    static JsonArray entries(Path gameDir) {
        String json = ClientScript.read(gameDir.resolve("config/instant-message.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("entries");
    }

    /**
     * Each panel render starts with the Messages tab label, so this returns the most recent
     * render.
     */
    static String lastPanel(String printed) {
        return printed.substring(printed.lastIndexOf("text 200 143 Messages"));
    }

    static List<String> lines(String printed, String prefix) {
        return printed.lines().filter(line -> line.startsWith(prefix)).map(line -> line.substring(prefix.length())).toList();
    }

    private JsonObject entry(int index) {
        return entries(gameDir).get(index).getAsJsonObject();
    }

    @Test
    void startWritesTheThreeSamplesRegistersRightCtrlAndReadsAnExistingConfig() throws IOException {
        // An empty game directory gets the three sample entries and a Right Control binding.
        ClientScript.run(gameDir);

        assertEquals(3, entries(gameDir).size());
        assertEquals("TPA", entry(0).get("title").getAsString());
        assertEquals("CHAT_MESSAGE", entry(0).get("type").getAsString());
        assertEquals("repair all", entry(1).get("payload").getAsString());
        assertEquals("Warp PVP", entry(2).get("title").getAsString());
        assertTrue(ClientScript.read(gameDir.resolve("options.txt"))
            .contains("key_key.instant_message.open_panel:key.keyboard.right.control"));

        // An existing valid file is kept as it is, one entry instead of the samples.
        writeConfig(gameDir, "{'title':'Mine','payload':'hi'}");
        ClientScript.run(gameDir);
        assertEquals(1, entries(gameDir).size());
        assertEquals("Mine", entry(0).get("title").getAsString());

        // A truncated file cannot be read, so it is replaced by the three samples again.
        Files.writeString(gameDir.resolve("config/instant-message.json"), "{\"entries\":[{\"title\":");
        ClientScript.run(gameDir);
        assertEquals(3, entries(gameDir).size());
    }

    @Test
    void panelKeyOpensThePanel() {
        // Both mods bind Right Control by default, so one press opens both panels in turn.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "screen");

        // The timer panel opens first and the Instant Message panel replaces it.
        assertEquals(List.of("AfkPlayerTimerScreen", "InstantMessageScreen"), lines(printed, SCREEN));
        assertTrue(lastPanel(printed).contains("text 435 104 Instant Message"), printed);
    }

    @Test
    void tabsListTheirKindAndAnEmptyPageSaysSo() throws IOException {
        writeConfig(gameDir, "{'payload':'hello all'}", "{'payload':'spawn','type':'COMMAND'}");

        // The lookahead split keeps each render whole; piece 0 is the log before the first render,
        // and 759 195 deletes the first command row.
        String[] panels = ClientScript.run(gameDir, "key 345", "tick", "screen", "click 300 147", "screen",
            "click 759 195", "screen").split("(?=text 200 143 Messages)");

        // The entry without a type lands on the Messages tab only and the COMMAND entry on the
        // Commands tab only.
        assertTrue(panels[1].contains("text 362 191 hello all") && !panels[1].contains("spawn"), panels[1]);
        assertTrue(panels[2].contains("text 374 191 spawn") && !panels[2].contains("hello all"), panels[2]);
        assertFalse(panels[2].contains("No commands yet"), panels[2]);
        // After the only command is deleted, the Commands tab shows its empty-page text.
        assertTrue(panels[3].contains("No commands yet"), panels[3]);
    }

    @Test
    void newEntryGoesOnTopAndItsBoxesSaveEachEdit() {
        // 700 147 adds an entry, 300 195 focuses the first row's name box and 400 195 its payload
        // box; 259 is Backspace and 257 is Enter.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 700 147",
            "click 300 195", "type Name", "type Home",
            "click 400 195", "type //say hix", "key 259", "key 257", "type zzz");

        // The new entry is saved at index 0 with the chat-message type and pushes the first sample
        // to index 1.
        assertEquals(4, entries(gameDir).size(), printed);
        assertEquals("CHAT_MESSAGE", entry(0).get("type").getAsString());
        assertEquals("Home", entry(0).get("title").getAsString());
        // The saved payload is say hi, so the zzz typed after Enter is not part of it.
        assertEquals("say hi", entry(0).get("payload").getAsString());
        assertEquals("TPA", entry(1).get("title").getAsString());
    }

    @Test
    void bindButtonTakesTheNextKeyAndEscapeUnbinds() throws IOException {
        writeConfig(gameDir, "{'payload':'a','keyCode':67}", "{'payload':'b'}");

        // 220 231 is the bind button of the second row (195 + 36); B (66) binds it, then the first
        // row's bind button takes Escape.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 220 231", "screen", "key 66",
            "click 220 195", "key 256", "screen");

        // While a bind button is waiting, the row shows Press a key instead of a key name.
        assertTrue(printed.contains("text 187 227 Press a key"), printed);
        assertTrue(lastPanel(printed).contains("text 217 227 B"), printed);
        assertTrue(lastPanel(printed).contains("text 208 191 None"), printed);
        // Escape during capture unbinds the row and leaves the panel open.
        assertFalse(printed.contains("[client] screen: none"), printed);
        // An unbound entry is saved with keyCode -1.
        assertEquals(-1, entry(0).get("keyCode").getAsInt());
        assertEquals(66, entry(1).get("keyCode").getAsInt());
    }

    @Test
    void deleteButtonRemovesTheEntry() {
        // The first row on the Messages tab is the first sample, the only message.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 759 195", "screen");

        assertTrue(lastPanel(printed).contains("No messages yet"), printed);
        assertEquals(2, entries(gameDir).size());
        // The remaining two samples keep their order, with the second one now first.
        assertEquals("Naprawa", entry(0).get("title").getAsString());
    }

    @Test
    void listScrollsByWheelAndByScrollbarDrag() throws IOException {
        // Eight message entries, m1 to m8, more than the list shows at once.
        String[] entries = new String[8];
        for (int i = 0; i < 8; i++) {
            entries[i] = "{'payload':'m" + (i + 1) + "'}";
        }
        writeConfig(gameDir, entries);

        // Both clicks at x 759 hit the delete column outside the list, below the last visible row
        // and above the first, where hidden rows sit; the drag carries the scrollbar thumb above
        // the track's top.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 759 405", "scroll 400 250 -3", "tick 60", "click 759 170",
            "scroll 400 250 -10", "tick 60", "screen",
            "cursor 775 300", "mousedown 0", "cursor 775 150", "mouseup 0", "tick 60", "screen");

        // Everything before the last render is the first screen dump, taken after the wheel
        // scrolls.
        String wheeled = printed.substring(0, printed.lastIndexOf("text 200 143 Messages"));
        // Scrolling down by 3 and then 10 more stops with m3 at the top row and m8 at the bottom.
        assertTrue(wheeled.contains("text 362 191 m3") && wheeled.contains("text 362 371 m8"), printed);
        assertFalse(wheeled.contains(" m1\n"), printed);
        // Dragging the scrollbar up returns the list to m1 at the top.
        assertTrue(lastPanel(printed).contains("text 362 191 m1"), printed);
        assertFalse(lastPanel(printed).contains(" m8\n"), printed);
        // No hidden row took a click, so all eight entries are still there.
        assertEquals(8, entries(gameDir).size(), "a hidden row outside the list took a click");
    }

    @Test
    void slotSelectorPicksLeftAndRightSlotsAndTheListShowsAndClearsThem() {
        // On the Commands tab, 707 195 opens GUI 1 of the first row; 416 215 is slot 2 picked then
        // unpicked, 444 215 slot 3 left-clicked and 472 215 slot 4 right-clicked, 480 415 is Done,
        // then 733 195 opens GUI 2 and a later right click on it clears GUI 2.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 300 147", "click 707 195",
            "click 416 215", "click 416 215", "screen", "click 444 215", "click 472 215 1", "screen", "click 480 415", "screen",
            "click 733 195", "click 360 243", "click 480 415", "click 733 195 1");

        // The selector's title names the step being edited.
        assertTrue(printed.contains("text 447 119 GUI 1 slots"), printed);
        assertTrue(printed.contains("text 348 379 Left click: none\ntext 348 391 Right click: none"), printed);
        // Slots are shown counting from 1, so saved slots 3 and 4 show as slot 4 and slot 5.
        assertTrue(printed.contains("text 348 379 Left click: slot 4\ntext 348 391 Right click: slot 5"), printed);
        // The right click on GUI 2 at the end opens no selector.
        assertEquals(List.of("AfkPlayerTimerScreen", "InstantMessageScreen", "SlotSelectionScreen", "InstantMessageScreen",
            "SlotSelectionScreen", "InstantMessageScreen"), lines(printed, SCREEN));
        // The row's badges are read from the first panel render after the selector is closed with
        // Done.
        String badges = printed.substring(printed.indexOf("text 200 143 Messages", printed.indexOf("Right click: slot 5")));
        assertTrue(badges.contains("text 700 208 4\ntext 707 208 5"), printed);
        // Index 1 is the second sample, the first row on the Commands tab.
        JsonObject naprawa = entry(1);
        assertEquals("GUI_COMMAND", naprawa.get("type").getAsString());
        // Only the GUI 1 step is saved, so the GUI 2 step picked at slot 9 was cleared by the
        // right click.
        assertEquals("[{\"leftSlot\":3,\"rightSlot\":4}]", naprawa.get("guiClickSteps").toString());
    }

    @Test
    void panelKeyRebindsAndEscapeWhileCapturingRestoresRightCtrl() {
        // 250 424 starts panel-key capture; K (75) binds it, Escape closes the panel, and K then
        // opens this panel alone, since the timer panel still uses Right Control.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 250 424", "key 75", "key 256",
            "tick", "key 75", "tick", "click 250 424", "key 256", "screen");

        // Escape in the second capture restores Right Control and leaves the panel open, so no
        // screen none follows.
        assertEquals(List.of("AfkPlayerTimerScreen", "InstantMessageScreen", "none", "InstantMessageScreen"), lines(printed, SCREEN));
        assertTrue(lastPanel(printed).contains("Panel key: Right Control"), printed);
        assertTrue(ClientScript.read(gameDir.resolve("options.txt"))
            .contains("key_key.instant_message.open_panel:key.keyboard.right.control"));
    }

    @Test
    void entryHotkeysSendOncePerPressAndUnboundEntriesNever() throws IOException {
        // B (66) sends a chat line, C (67) sends a command, and the third entry has no key.
        writeConfig(gameDir, "{'payload':'hello there','keyCode':66}",
            "{'payload':'/spawn','type':'COMMAND','keyCode':67}", "{'payload':'never'}");

        // Holding B for three ticks sends once; releasing and pressing again sends a second time.
        String printed = ClientScript.run(gameDir, "press 66", "tick 3", "release 66", "tick", "press 66", "tick",
            "release 66", "press 67", "tick", "release 67", "tick");

        // The COMMAND payload reaches the server as a command without its slash.
        assertEquals(List.of("chat <Player> hello there", "chat <Player> hello there",
            "command <Player> spawn"), lines(printed, SERVER));
    }

    @Test
    void guiCommandClicksItsStepsInTheMenusItOpensThenCloses() throws IOException {
        // The GUI_COMMAND entry has two steps: left slot 2 and right slot 4 in the first menu,
        // then left slot 6 with no right click, since rightSlot is -1, in the second.
        writeConfig(gameDir, "{'payload':'menu','type':'GUI_COMMAND','keyCode':66,"
            + "'guiClickSteps':[{'leftSlot':2,'rightSlot':4},{'leftSlot':6,'rightSlot':-1}]}",
            "{'payload':'spawn','type':'COMMAND','keyCode':67}");

        String printed = ClientScript.run(gameDir, "press 66", "tick", "release 66", "container 27", "tick 10",
            "container 9", "tick");

        // Left clicks go as button 0 and right clicks as button 1; after the last step the menu is
        // closed.
        assertEquals(List.of("command <Player> menu", "open container 1 with 27 slots",
            "click container 1 slot 2 button 0 PICKUP", "click container 1 slot 4 button 1 PICKUP",
            "open container 2 with 9 slots", "click container 2 slot 6 button 0 PICKUP",
            "close container 2"), lines(printed, SERVER));
        // The close also leaves the client with no screen open.
        assertTrue(printed.trim().endsWith(SCREEN + "none"), printed);

        // Here another hotkey sends its command before the menu opens, and the menu that opens
        // afterwards gets no clicks.
        printed = ClientScript.run(gameDir, "press 66", "tick", "release 66", "press 67", "tick", "release 67", "container 27", "tick 10");
        assertEquals(List.of("command <Player> menu", "command <Player> spawn", "open container 1 with 27 slots"), lines(printed, SERVER));
    }

    @Test
    void oldGuiSlotAndGuiSlotsLoadAsClickSteps() throws IOException {
        // Older entries use a single guiSlot or a guiSlots array, and the second one is a COMMAND
        // entry.
        writeConfig(gameDir, "{'payload':'old','type':'GUI_COMMAND','keyCode':66,'guiSlot':12}",
            "{'payload':'older','type':'COMMAND','keyCode':67,'guiSlots':[3,7,9]}");

        // Three containers open in turn, one after the first hotkey and two after the second.
        String printed = ClientScript.run(gameDir, "press 66", "tick", "release 66", "container 54", "tick",
            "press 67", "tick", "release 67", "container 27", "tick", "container 27", "tick 3");

        // Each old slot turns into a left click in the next menu opened, and the last menu in each
        // run is closed.
        assertEquals(List.of("command <Player> old", "open container 1 with 54 slots",
            "click container 1 slot 12 button 0 PICKUP", "close container 1",
            "command <Player> older", "open container 2 with 27 slots",
            "click container 2 slot 3 button 0 PICKUP", "open container 3 with 27 slots",
            "click container 3 slot 7 button 0 PICKUP", "close container 3"), lines(printed, SERVER));
    }
}

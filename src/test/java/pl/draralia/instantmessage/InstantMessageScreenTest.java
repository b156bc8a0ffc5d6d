package pl.draralia.instantmessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.draralia.instantmessage.InstantMessageJobsTest.SCREEN;
import static pl.draralia.instantmessage.InstantMessageJobsTest.entries;
import static pl.draralia.instantmessage.InstantMessageJobsTest.lines;
import static pl.draralia.instantmessage.InstantMessageJobsTest.writeConfig;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.draralia.ClientScript;

/**
 * Coordinates as in InstantMessageJobsTest.
 */
class InstantMessageScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void wheelScrollsOnlyOverTheListWithinRangeAndNewEntriesStartAtTheTop() throws IOException {
        // Eight chat messages are more than the six rows the list shows (y 191 to 371), so the
        // list can scroll.
        String[] entries = new String[10];
        for (int i = 0; i < 8; i++) {
            entries[i] = "{'payload':'m" + (i + 1) + "'}";
        }
        entries[8] = "{'payload':'c1','type':'COMMAND'}";
        entries[9] = "{'payload':'g1','type':'GUI_COMMAND','guiClickSteps':[{'leftSlot':1}]}";
        writeConfig(gameDir, entries);

        // 345 is right.control in the InputConstants stub. Splitting just ahead of each panel
        // title gives one piece per screen dump, and panels[0] holds the output before the first
        // one.
        String[] panels = ClientScript.run(gameDir, "key 345", "tick", "scroll 400 450 -10", "tick 60", "screen",
            "scroll 400 250 -100", "tick 60", "screen", "click 300 147", "scroll 400 250 -5", "tick 60", "screen",
            "click 220 147", "scroll 775 300 -100", "tick 60", "click 700 147", "screen")
            .split("(?=text 200 143 Messages)");

        // m1 is still on the first row, so the wheel at y 450 did not scroll.
        assertTrue(panels[1].contains("text 362 191 m1"), panels[1]);
        // A scroll of -100 over the list stops with m3 on top: eight entries less six rows allow
        // an offset of only 2.
        assertTrue(panels[2].contains("text 362 191 m3") && panels[2].contains("text 362 371 m8"), panels[2]);
        // After the click at 300 147 the list holds only c1 and g1, and the -5 scroll cannot move
        // a list that fits.
        assertTrue(panels[3].contains("text 374 191 c1\n") && panels[3].contains("text 374 227 g1\n"), panels[3]);
        assertFalse(panels[3].contains(" m1\n"), panels[3]);
        // After the click at 700 147 a row showing NAME comes first and m1 is second, although the
        // list was scrolled down just before.
        assertTrue(panels[4].contains("text 295 191 NAME") && panels[4].contains("text 362 227 m1"), panels[4]);
    }

    @Test
    void slotSelectorTogglesEachSideOnItsOwnAndRightClickOnGui1ClearsEveryStep() throws IOException {
        writeConfig(gameDir, "{'payload':'repair','type':'COMMAND'}",
            "{'payload':'warp','type':'GUI_COMMAND','guiClickSteps':[{'leftSlot':1},{'leftSlot':2}]}");

        // Left-clicking the same point twice turns that slot on and then off, while the right
        // button changes only the right side.
        String printed = ClientScript.run(gameDir, "key 345", "tick", "click 300 147", "click 707 195",
            "click 472 215", "click 472 215 1", "screen", "click 472 215", "click 500 215 1", "screen", "key 256",
            "click 707 231 1");

        assertTrue(printed.contains("Left click: slot 5\ntext 348 391 Right click: slot 5"), printed);
        assertTrue(printed.contains("Left click: none\ntext 348 391 Right click: slot 6"), printed);
        assertEquals("InstantMessageScreen", lines(printed, SCREEN).get(3));
        assertEquals("[{\"leftSlot\":-1,\"rightSlot\":5}]", entries(gameDir).get(0).getAsJsonObject().get("guiClickSteps").toString());
        assertEquals("COMMAND", entries(gameDir).get(1).getAsJsonObject().get("type").getAsString());
        // The right click on the control at x 707 of warp's row (y 227) dropped both of its steps
        // and turned it back into a COMMAND.
        assertEquals("[]", entries(gameDir).get(1).getAsJsonObject().get("guiClickSteps").toString());
    }

}

/*
 * Checks InstantMessageEntry's setters and its migration of older slot fields. steps renders an
 * entry as its type followed by left/right slot pairs, with -1 meaning no click on that side, and
 * migrated parses JSON written with single quotes before running migrateLegacyGuiSlotIfNeeded.
 */
package pl.draralia.instantmessage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class InstantMessageEntryTest {
    private static final Gson GSON = new Gson();

    private static String steps(InstantMessageEntry entry) {
        return entry.type() + " " + entry.guiClickSteps().stream()
            .map(step -> step.leftSlot() + "/" + step.rightSlot()).collect(Collectors.joining(","));
    }

    private static InstantMessageEntry entry(InstantMessageType type) {
        InstantMessageEntry entry = new InstantMessageEntry();
        entry.setType(type);
        return entry;
    }

    private static InstantMessageEntry migrated(String json) {
        InstantMessageEntry entry = GSON.fromJson(json.replace('\'', '"'), InstantMessageEntry.class);
        entry.migrateLegacyGuiSlotIfNeeded();
        return entry;
    }

    @Test
    void placeholderTitlesAreStoredEmptyAndPayloadsLoseLeadingSlashes() {
        InstantMessageEntry entry = new InstantMessageEntry();
        // Placeholder titles are matched after trimming and in either case, and stored as empty.
        for (String placeholder : new String[] {" New entry ", "name", "NOWY WPIS", "NAME"}) {
            entry.setTitle(placeholder);
            assertEquals("", entry.title(), placeholder);
        }
        entry.setTitle("  Warp PVP ");
        assertEquals("Warp PVP", entry.title());

        // Only leading slashes go; the one inside the payload stays.
        entry.setPayload("//warp /pvp");
        assertEquals("warp /pvp", entry.payload());
        entry.setPayload(null);
        assertEquals("", entry.payload());
    }

    @Test
    void clickStepsTurnCommandsIntoGuiCommandsAndBackButLeaveChatAlone() {
        InstantMessageEntry command = entry(InstantMessageType.COMMAND);
        // Slots are clamped to -1..53 (-5 gives -1, 80 gives 53), and the first step makes the
        // COMMAND a GUI_COMMAND.
        command.setLeftGuiSlot(0, -5);
        command.setRightGuiSlot(0, 80);
        assertEquals("GUI_COMMAND -1/53", steps(command));

        command.addSecondGuiStep();
        // The second call adds nothing, as there are at most two steps; index 2 therefore does not
        // exist and setting it below is ignored.
        command.addSecondGuiStep();
        command.setLeftGuiSlot(2, 7);
        command.setRightGuiSlot(1, 9);
        assertEquals("GUI_COMMAND -1/53,-1/9", steps(command));
        command.clearGuiStep(1);
        assertEquals("GUI_COMMAND -1/53", steps(command));
        command.addSecondGuiStep();
        // Clearing step 0 also drops step 1, and with no steps left the entry is a COMMAND again.
        command.clearGuiStep(0);
        assertEquals("COMMAND ", steps(command));

        InstantMessageEntry chat = entry(InstantMessageType.CHAT_MESSAGE);
        // A chat entry takes no steps, and switching a command to CHAT_MESSAGE drops the steps it
        // had.
        chat.setLeftGuiSlot(0, 3);
        chat.clearGuiStep(0);
        assertEquals("CHAT_MESSAGE ", steps(chat));
        command.setLeftGuiSlot(0, 3);
        command.setType(InstantMessageType.CHAT_MESSAGE);
        assertEquals("CHAT_MESSAGE ", steps(command));
    }

    @Test
    void legacySlotsMigrateToAtMostTwoSanitizedStepsOnlyWhenNoStepsExist() {
        assertEquals("GUI_COMMAND 12/-1", steps(migrated("{'type':'GUI_COMMAND','guiSlot':12}")));
        // guiSlots wins over guiSlot; only its first two values are used, 70 is clamped to 53, and
        // the COMMAND becomes a GUI_COMMAND.
        assertEquals("GUI_COMMAND 3/-1,53/-1", steps(migrated("{'type':'COMMAND','guiSlot':1,'guiSlots':[3,70,9]}")));
        // With guiClickSteps present the legacy fields are ignored, the list is cut to two steps
        // and each slot clamped: -9 to -1, 99 to 53.
        assertEquals("GUI_COMMAND 1/2,-1/53", steps(migrated("{'type':'COMMAND','guiSlot':5,'guiSlots':[6],"
            + "'guiClickSteps':[{'leftSlot':1,'rightSlot':2},{'leftSlot':-9,'rightSlot':99},{'leftSlot':4}]}")));
        // The null step is dropped, and with no steps the GUI_COMMAND falls back to COMMAND.
        assertEquals("COMMAND ", steps(migrated("{'type':'GUI_COMMAND','guiClickSteps':[null]}")));
        // Without a type the entry is CHAT_MESSAGE and still gets the migrated step.
        assertEquals("CHAT_MESSAGE 4/-1", steps(migrated("{'guiSlots':[4]}")));

        // The empty guiSlots falls back to guiSlot 12, and migration then resets both legacy
        // fields, so saving writes -1 and an empty list.
        String saved = GSON.toJson(migrated("{'type':'GUI_COMMAND','guiSlot':12,'guiSlots':[]}"));
        assertTrue(saved.contains("\"guiSlot\":-1,\"guiSlots\":[]"), saved);
    }
}

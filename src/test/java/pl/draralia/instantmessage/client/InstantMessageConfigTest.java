/*
 * Loads InstantMessageConfig from a file under a test game directory that FabricLoader is pointed
 * at once, and renders its entries as type:title:payload joined by commas. loadFrom deletes the
 * file for null, so load finds none, and otherwise writes the given JSON with single quotes turned
 * into double ones.
 */
package pl.draralia.instantmessage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InstantMessageConfigTest {
    private static final Path GAME_DIR = Path.of("target/test-game");
    private static final Path FILE = GAME_DIR.resolve("config/instant-message.json");

    @BeforeAll
    static void useTestGameDir() throws IOException {
        FabricLoader.getInstance().setGameDir(GAME_DIR);
        Files.createDirectories(FILE.getParent());
    }

    private static String loadFrom(String json) throws IOException {
        if (json == null) {
            Files.deleteIfExists(FILE);
        } else {
            Files.writeString(FILE, json.replace('\'', '"'));
        }
        return InstantMessageConfig.load().entries().stream()
            .map(entry -> entry.type() + ":" + entry.title() + ":" + entry.payload()).collect(Collectors.joining(", "));
    }

    @Test
    void missingOrEmptyFileGivesTheThreeSamplesAndWritesThem() throws IOException {
        String samples = "CHAT_MESSAGE:TPA:kto chce ity /tpa, COMMAND:Naprawa:repair all, COMMAND:Warp PVP:warp";
        assertEquals(samples, loadFrom(null));
        // The file did not exist before this load, so load wrote the samples out.
        assertTrue(Files.readString(FILE).contains("Warp PVP"));
        assertEquals(samples, loadFrom(""));
    }

    @Test
    void loadedEntriesAreSanitizedNullsDroppedAndAnEmptyListGetsOneSample() throws IOException {
        String oneSample = "CHAT_MESSAGE:TPA:kto chce ity /tpa";
        // An object without entries, or with an empty list, yields only the first sample.
        assertEquals(oneSample, loadFrom("{}"));
        assertEquals(oneSample, loadFrom("{'entries':[]}"));
        // Null entries vanish; the placeholder title " Name " becomes empty, leading slashes come
        // off each payload, and a null type reads as CHAT_MESSAGE.
        assertEquals("CHAT_MESSAGE::hi, COMMAND:Home:home", loadFrom("{'entries':[null,{'title':' Name ','payload':'//hi',"
            + "'type':null},null,{'title':'Home','payload':'/home','type':'COMMAND'}]}"));
    }

}

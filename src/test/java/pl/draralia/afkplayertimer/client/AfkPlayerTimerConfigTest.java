/*
 * Unit tests for AfkPlayerTimerConfig: the seconds clamp, how the main indicator gates the others,
 * and how load repairs the file on disk. The config directory is fixed under target and shared by
 * every test, so each load test writes the file before reading it back.
 */
package pl.draralia.afkplayertimer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AfkPlayerTimerConfigTest {
    private static final Path GAME_DIR = Path.of("target", "afk-test-game");
    private static final Path FILE = GAME_DIR.resolve("config/afk-player-timer.json");
    private static final String DEFAULTS = "{\"labelColorHex\":\"#FF0000\",\"appearAfterSeconds\":5,\"indicatorOneEnabled\":true,"
        + "\"indicatorTwoEnabled\":false,\"indicatorThreeEnabled\":false,\"indicatorFourEnabled\":false,"
        + "\"smartTimerIndicator\":false,\"noDamageTimerReset\":false}";

    @BeforeAll
    static void configDirUnderTarget() throws IOException {
        // All config loads and saves in this class then resolve under GAME_DIR.
        FabricLoader.getInstance().setGameDir(GAME_DIR);
        Files.createDirectories(FILE.getParent());
    }

    /**
     * Loads whatever json was written and saves it straight back, so the result shows the
     * sanitised form on disk.
     */
    private static JsonElement loadAndSave(String json) throws IOException {
        Files.writeString(FILE, json);
        AfkPlayerTimerConfig.load().save();
        return JsonParser.parseString(Files.readString(FILE));
    }

    @Test
    void appearDelayIsClampedToOneToSixtySeconds() {
        AfkPlayerTimerConfig config = AfkPlayerTimerConfig.defaults();

        // Values below 1 become 1 and values above 60 become 60; 60 s at 20 ticks a second is 1200
        // ticks.
        config.setAppearAfterSeconds(0);
        assertEquals(1, config.appearAfterSeconds());
        config.setAppearAfterSeconds(90);
        assertEquals(60, config.appearAfterSeconds());
        assertEquals(1200L, config.appearAfterTicks());
    }

    @Test
    void mainIndicatorOffClearsDependentsAndRefusesNoDamageAndSmartTimer() {
        AfkPlayerTimerConfig config = AfkPlayerTimerConfig.defaults();
        config.setIndicatorTwoEnabled(true);
        config.setIndicatorThreeEnabled(true);
        config.setIndicatorFourEnabled(true);
        config.setSmartTimerIndicator(true);
        config.setNoDamageTimerReset(true);
        assertTrue(config.indicatorFourActive() && config.smartTimerIndicator() && config.noDamageTimerReset());

        // Turning the main indicator off clears indicators two to four, and while it is off the
        // setters for smart timer, no damage and indicator two have no effect.
        config.setIndicatorOneEnabled(false);
        assertFalse(config.indicatorTwoEnabled() || config.indicatorThreeEnabled() || config.indicatorFourEnabled());
        config.setSmartTimerIndicator(true);
        config.setNoDamageTimerReset(true);
        config.setIndicatorTwoEnabled(true);
        assertFalse(config.smartTimerIndicator() || config.noDamageTimerReset() || config.indicatorTwoActive());

        // Turning it back on restores nothing that was cleared or refused.
        config.setIndicatorOneEnabled(true);
        assertFalse(config.smartTimerIndicator() || config.noDamageTimerReset() || config.indicatorThreeEnabled());
    }

    @Test
    void loadSanitizesOutOfRangeGatedAndMissingFields() throws IOException {
        // 90 and 0 are clamped to 60 and 1; everything else comes from the defaults.
        assertEquals(JsonParser.parseString(DEFAULTS.replace(":5,", ":60,")), loadAndSave("{\"appearAfterSeconds\": 90}"));
        assertEquals(JsonParser.parseString(DEFAULTS.replace(":5,", ":1,")), loadAndSave("{\"appearAfterSeconds\": 0}"));
        // With the main indicator off, every gated field is saved as false even though the file
        // set it true.
        assertEquals(JsonParser.parseString(DEFAULTS.replace("\"indicatorOneEnabled\":true", "\"indicatorOneEnabled\":false")),
            loadAndSave("{\"indicatorOneEnabled\": false, \"indicatorTwoEnabled\": true, \"indicatorFourEnabled\": true,"
                + " \"smartTimerIndicator\": true, \"noDamageTimerReset\": true}"));
        // The label colour is saved back as #FF0000 rather than the #00FF00 read, and a null field
        // falls back to false.
        assertEquals(JsonParser.parseString(DEFAULTS), loadAndSave("{\"labelColorHex\": \"#00FF00\", \"noDamageTimerReset\": null}"));
    }

    @Test
    void emptyFileIsReplacedWithDefaults() throws IOException {
        // An empty file loads as the defaults and is rewritten with them.
        Files.writeString(FILE, "");

        assertEquals(5, AfkPlayerTimerConfig.load().appearAfterSeconds());
        assertEquals(JsonParser.parseString(DEFAULTS), JsonParser.parseString(Files.readString(FILE)));
    }
}

/*
 * Tests the settings panel's controls: the seconds slider on its own, and the panel-key button
 * through a full client run. The slider checks that every value from 1 to 60 survives a
 * render-and-apply round trip and that clicks along the track give the expected seconds.
 */
package pl.draralia.afkplayertimer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.draralia.ClientScript;

class AfkPlayerTimerScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void sliderRoundTripsEverySecondValueAndMapsTrackPositionsLinearly() {
        // The slider reads a config whose save path depends on the game directory.
        FabricLoader.getInstance().setGameDir(Path.of("target", "afk-test-game"));
        AfkPlayerTimerConfig config = AfkPlayerTimerConfig.defaults();
        AtomicInteger changes = new AtomicInteger();
        for (int seconds = 1; seconds <= 60; seconds++) {
            config.setAppearAfterSeconds(seconds);
            // Each slider is built from the current value; applyValue must write the same value
            // back and call the change callback once, 60 calls in all.
            ThresholdSliderButton slider = new ThresholdSliderButton(0, 0, 204, 22, config, changes::incrementAndGet);
            assertEquals("Appear after: " + seconds + " s", slider.getMessage().getString());
            slider.applyValue();
            assertEquals(seconds, config.appearAfterSeconds());
        }
        assertEquals(60, changes.get());

        ThresholdSliderButton slider = new ThresholdSliderButton(0, 0, 204, 22, config, changes::incrementAndGet);
        // On a 204-wide slider a click at x 102, the middle, gives 31 and one at x 180 gives 54.
        slider.mouseClicked(new MouseButtonEvent(102, 5, 0, 0), false);
        assertEquals(31, config.appearAfterSeconds());
        slider.mouseClicked(new MouseButtonEvent(180, 5, 0, 0), false);
        assertEquals(54, config.appearAfterSeconds());
        assertEquals("Appear after: 54 s", slider.getMessage().getString());
    }

    @Test
    void panelKeyCaptureTakesMouseButtonsFromTwoUpAndResetRestoresRightControl() {
        // Capture ignores left (0) and right (1) and takes middle (2); a second capture takes
        // button 4, which then opens the panel from the game, and 427 343 resets the key.
        String printed = ClientScript.run(gameDir, "modmenu", "click 322 343", "click 100 100 0", "click 100 100 1", "screen",
            "click 100 100 2", "screen", "click 322 343", "click 100 100 4", "key 256", "tick", "click 480 270 4", "tick",
            "click 427 343", "screen");

        assertTrue(printed.contains("Key: > press a key <\n"), printed);
        assertTrue(printed.contains("Key: Middle Button\n"), printed);
        // Escape closes the panel, and button 4 clicked in the world reopens it on the next tick.
        assertTrue(printed.contains("[client] screen: none\n[client] screen: AfkPlayerTimerScreen\n"), printed);
        assertTrue(printed.endsWith("Open this panel with Right Control\n"), printed);
        assertTrue(ClientScript.read(gameDir.resolve("options.txt")).contains("open_panel:key.keyboard.right.control"));
    }
}

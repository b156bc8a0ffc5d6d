/*
 * Runs PendingGuiCommandAction tick by tick against a Minecraft client and a StandInServer that
 * print into one shared buffer, then checks the click and close lines. tick returns true once the
 * action is over, whether it finished its steps or gave up. Steps come from left/right slot pairs,
 * with -1 meaning no click on that side.
 */
package pl.draralia.instantmessage.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.StandInServer;

import org.junit.jupiter.api.Test;

class PendingGuiCommandActionTest {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server = new StandInServer(new PrintStream(printed, true));
    private final Minecraft client = new Minecraft(Path.of("target/test-game"), "Player", server, new PrintStream(printed, true));

    /**
     * Pairs are read two at a time, so action(2, 4) is one step that left-clicks slot 2 and
     * right-clicks slot 4.
     */
    private static PendingGuiCommandAction action(int... leftRightPairs) {
        GuiClickStep[] steps = new GuiClickStep[leftRightPairs.length / 2];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = new GuiClickStep();
            steps[i].setLeftSlot(leftRightPairs[2 * i]);
            steps[i].setRightSlot(leftRightPairs[2 * i + 1]);
        }
        return new PendingGuiCommandAction(List.of(steps));
    }

    private List<String> clicksAndCloses() {
        return printed.toString().lines().filter(line -> line.contains("click") || line.contains("close")).toList();
    }

    @Test
    void leftThenRightClickTwoIdleTicksApartAndTheLastStepCloses() {
        PendingGuiCommandAction action = action(2, 4);
        server.openContainer(27);

        // The first tick left-clicks at once with button 0; the right click with button 1 follows
        // after two ticks without clicks, and finishing the last step closes the container and
        // clears client.screen.
        assertFalse(action.tick(client));
        assertEquals(List.of("[server] click container 1 slot 2 button 0 PICKUP"), clicksAndCloses());
        assertFalse(action.tick(client));
        assertFalse(action.tick(client));
        assertEquals(1, clicksAndCloses().size());
        assertTrue(action.tick(client));
        assertEquals(List.of("[server] click container 1 slot 2 button 0 PICKUP",
            "[server] click container 1 slot 4 button 1 PICKUP", "[server] close container 1"), clicksAndCloses());
        assertEquals(null, client.screen);
    }

    @Test
    void nextStepWaitsForANewContainerId() {
        // The first step has no right click and ends after its left click; the second step waits
        // while container 1 stays open and runs only once container 2 appears.
        PendingGuiCommandAction action = action(2, -1, -1, 5);
        server.openContainer(27);
        for (int tick = 0; tick < 20; tick++) {
            assertFalse(action.tick(client));
        }
        assertEquals(1, clicksAndCloses().size());

        server.openContainer(9);
        action.tick(client);
        assertEquals(List.of("[server] click container 1 slot 2 button 0 PICKUP",
            "[server] click container 2 slot 5 button 1 PICKUP", "[server] close container 2"), clicksAndCloses());
    }

    @Test
    void givesUpAfter120TicksOrOnASlotTheMenuLacks() {
        // No container opens for 120 ticks, so the 121st tick ends the action without a click,
        // although a container is open by then.
        PendingGuiCommandAction late = action(0, -1);
        for (int tick = 0; tick < 120; tick++) {
            assertFalse(late.tick(client));
        }
        server.openContainer(27);
        assertTrue(late.tick(client));

        // The container from openContainer(27) is still open; slots 27 and 30 are ones that menu
        // lacks, so each action ends on its first tick with nothing clicked or closed.
        assertTrue(action(27, -1).tick(client));
        assertTrue(action(-1, 30).tick(client));
        assertEquals(List.of(), clicksAndCloses());
    }
}

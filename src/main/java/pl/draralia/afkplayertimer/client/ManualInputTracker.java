/*
 * Gathers raw keyboard, mouse, character and mouse-move events into static flags, so the client
 * can later ask what manual input happened since it last looked. The on* callbacks record presses
 * as they arrive, and consumeSnapshot copies every flag into an InputSnapshot record and then
 * clears the latched ones. All state is static and shared, so each snapshot covers input since the
 * previous consumeSnapshot call, whoever made it.
 */
package pl.draralia.afkplayertimer.client;

import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import org.lwjgl.glfw.GLFW;

public final class ManualInputTracker {
    /**
     * Latched flags: set by the callbacks and cleared only by consumeSnapshot, so a press shorter
     * than the polling gap is still seen.
     */
    private static boolean movementKeyPressed;
    private static boolean horizontalMovementKeyPressed;
    private static boolean jumpKeyPressed;
    private static boolean shiftKeyPressed;
    private static boolean attackPressed;
    private static boolean usePressed;
    /**
     * Held state of the left and right mouse buttons, set on press and cleared on release;
     * consumeSnapshot leaves these two alone.
     */
    private static boolean attackButtonDown;
    private static boolean useButtonDown;
    /**
     * Whether the crosshair was on a player at the latest attack or use press, and which player.
     */
    private static boolean attackTargetedPlayer;
    private static boolean useTargetedPlayer;
    private static UUID attackTargetedPlayerId;
    private static UUID useTargetedPlayerId;
    private static boolean cameraMouseMoved;
    private static boolean containerMouseInput;
    private static boolean containerKeyboardInput;
    private static boolean offhandKeyPressed;
    private static boolean chatTypingInput;

    private ManualInputTracker() {
    }

    public static void onKeyPress(int keyCode, int scanCode, int action) {
        // Only releases are skipped, so GLFW key repeats count as input along with first presses.
        if (action == GLFW.GLFW_RELEASE) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Screen screen = client.screen;
        // W, A, S, D and Space count by raw key code whatever the bindings are, and the bound
        // movement and jump keys count too.
        boolean horizontalMovementKey = keyCode == GLFW.GLFW_KEY_W
                || keyCode == GLFW.GLFW_KEY_A
                || keyCode == GLFW.GLFW_KEY_S
                || keyCode == GLFW.GLFW_KEY_D
                || matchesKey(client, keyCode, scanCode, client.options.keyUp)
                || matchesKey(client, keyCode, scanCode, client.options.keyLeft)
                || matchesKey(client, keyCode, scanCode, client.options.keyDown)
                || matchesKey(client, keyCode, scanCode, client.options.keyRight);
        boolean jumpKey = keyCode == GLFW.GLFW_KEY_SPACE
                || matchesKey(client, keyCode, scanCode, client.options.keyJump);
        boolean shiftKey = matchesKey(client, keyCode, scanCode, client.options.keyShift);
        // Jump and sneak also count as general movement, while the narrower flags keep them apart.
        if (horizontalMovementKey || jumpKey || shiftKey) {
            movementKeyPressed = true;
        }
        if (horizontalMovementKey) {
            horizontalMovementKeyPressed = true;
        }
        if (jumpKey) {
            jumpKeyPressed = true;
        }
        if (shiftKey) {
            shiftKeyPressed = true;
        }
        // Any key pressed while a container or chat screen is open is recorded, whatever the key
        // is.
        if (screen instanceof AbstractContainerScreen<?>) {
            containerKeyboardInput = true;
        }
        if (screen instanceof ChatScreen) {
            chatTypingInput = true;
        }

        // The offhand swap key also counts as container keyboard input, even when no screen is
        // open.
        if (matchesKey(client, keyCode, scanCode, client.options.keySwapOffhand)) {
            offhandKeyPressed = true;
            containerKeyboardInput = true;
        }
    }

    public static void onCharTyped() {
        if (Minecraft.getInstance().screen instanceof ChatScreen) {
            chatTypingInput = true;
        }
    }

    public static void onMouseButton(int button, int action) {
        // A release only clears the held flag for that button.
        if (action == GLFW.GLFW_RELEASE) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                attackButtonDown = false;
            }
            if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
                useButtonDown = false;
            }
            return;
        }

        Minecraft client = Minecraft.getInstance();
        Screen screen = client.screen;
        // The target is read at press time; a press not aimed at a player resets the earlier
        // target for that button to false and null.
        UUID targetedPlayerId = targetedPlayerId(client);
        boolean targetedPlayer = targetedPlayerId != null;

        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            attackPressed = true;
            attackButtonDown = true;
            attackTargetedPlayer = targetedPlayer;
            attackTargetedPlayerId = targetedPlayerId;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            usePressed = true;
            useButtonDown = true;
            useTargetedPlayer = targetedPlayer;
            useTargetedPlayerId = targetedPlayerId;
        }
        if (screen instanceof AbstractContainerScreen<?>) {
            containerMouseInput = true;
        }
    }

    public static void onMouseMove(double deltaX, double deltaY) {
        // Zero deltas are ignored, and movement counts as camera input only when no screen is
        // open.
        if (deltaX == 0.0D && deltaY == 0.0D) {
            return;
        }

        if (Minecraft.getInstance().screen == null) {
            cameraMouseMoved = true;
        }
    }

    static InputSnapshot consumeSnapshot() {
        // Live key-binding states for attack and use are captured alongside the held flags tracked
        // from raw button events.
        InputSnapshot snapshot = new InputSnapshot(
                movementKeyPressed,
                attackPressed,
                usePressed,
                attackButtonDown,
                useButtonDown,
                Minecraft.getInstance().options.keyAttack.isDown(),
                Minecraft.getInstance().options.keyUse.isDown(),
                attackTargetedPlayer,
                useTargetedPlayer,
                attackTargetedPlayerId,
                useTargetedPlayerId,
                cameraMouseMoved,
                horizontalMovementKeyPressed,
                jumpKeyPressed,
                shiftKeyPressed,
                containerMouseInput,
                containerKeyboardInput,
                offhandKeyPressed,
                chatTypingInput
        );
        // Clears each latched flag after copying, so the next snapshot starts fresh.
        movementKeyPressed = false;
        attackPressed = false;
        usePressed = false;
        attackTargetedPlayer = false;
        useTargetedPlayer = false;
        attackTargetedPlayerId = null;
        useTargetedPlayerId = null;
        cameraMouseMoved = false;
        horizontalMovementKeyPressed = false;
        jumpKeyPressed = false;
        shiftKeyPressed = false;
        containerMouseInput = false;
        containerKeyboardInput = false;
        offhandKeyPressed = false;
        chatTypingInput = false;
        return snapshot;
    }

    private static boolean matchesKey(Minecraft client, int keyCode, int scanCode, KeyMapping keyMapping) {
        // Builds a key event with no modifiers so the binding can check this key code and scan
        // code.
        return client != null && keyMapping != null && keyMapping.matches(new KeyEvent(keyCode, scanCode, 0));
    }

    private static UUID targetedPlayerId(Minecraft client) {
        // Returns a UUID only when the hit result is an entity that is a Player; a miss, a block
        // or any other entity gives null.
        if (client == null || client.hitResult == null || client.hitResult.getType() != HitResult.Type.ENTITY) {
            return null;
        }

        if (((EntityHitResult) client.hitResult).getEntity() instanceof Player player) {
            return player.getUUID();
        }

        return null;
    }

    record InputSnapshot(
            boolean movementKeyPressed,
            boolean attackPressed,
            boolean usePressed,
            boolean attackButtonDown,
            boolean useButtonDown,
            boolean attackKeyDown,
            boolean useKeyDown,
            boolean attackTargetedPlayer,
            boolean useTargetedPlayer,
            UUID attackTargetedPlayerId,
            UUID useTargetedPlayerId,
            boolean cameraMouseMoved,
            boolean horizontalMovementKeyPressed,
            boolean jumpKeyPressed,
            boolean shiftKeyPressed,
            boolean containerMouseInput,
            boolean containerKeyboardInput,
            boolean offhandKeyPressed,
            boolean chatTypingInput
    ) {
    }
}

// Stand-in for Minecraft's MouseHandler: the cursor and buttons go to the open screen at the cursor,
// or with no screen to the attack/use mappings and the camera turn.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private static final double SENSITIVITY = 0.15D;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int heldButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
        // The cursor starts where a grabbed cursor sits: the middle of the window.
        this.xpos = minecraft.getWindow().getGuiScaledWidth() / 2.0D;
        this.ypos = minecraft.getWindow().getGuiScaledHeight() / 2.0D;
    }

    /**
     * Actions follow GLFW: 0 release, 1 press.
     */
    public void onPress(long windowPointer, int button, int action, int modifiers) {
        boolean down = action == 1;
        heldButton = down ? button : -1;
        if (minecraft.screen != null) {
            MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button, modifiers);
            if (down) {
                // No double click is ever reported here, unlike Minecraft, which flags a quick
                // repeat press.
                minecraft.screen.mouseClicked(event, false);
            } else {
                minecraft.screen.mouseReleased(event);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, down);
        if (down) {
            KeyMapping.click(key);
        }
    }

    public void onMove(long windowPointer, double xpos, double ypos) {
        double dx = xpos - this.xpos;
        double dy = ypos - this.ypos;
        this.xpos = xpos;
        this.ypos = ypos;
        if (minecraft.screen != null) {
            minecraft.screen.mouseMoved(xpos, ypos);
            if (heldButton >= 0) {
                minecraft.screen.mouseDragged(new MouseButtonEvent(xpos, ypos, heldButton, 0), dx, dy);
            }
            return;
        }
        if (minecraft.player != null) {
            minecraft.player.turn(dx * SENSITIVITY, dy * SENSITIVITY);
        }
    }

    public void onScroll(long windowPointer, double xoffset, double yoffset) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos, ypos, xoffset, yoffset);
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}

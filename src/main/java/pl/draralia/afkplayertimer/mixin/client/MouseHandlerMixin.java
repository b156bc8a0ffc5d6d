package pl.draralia.afkplayertimer.mixin.client;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.draralia.afkplayertimer.client.ManualInputTracker;

/**
 * Reports raw mouse activity to ManualInputTracker before vanilla handles it.
 */
@Mixin(MouseHandler.class)
abstract class MouseHandlerMixin {
    @Shadow
    private double xpos;

    @Shadow
    private double ypos;

    /**
     * Runs at HEAD, before vanilla handles the button, so the tracker sees every press and release
     * with the raw button and action values.
     */
    @Inject(method = "onPress", at = @At("HEAD"))
    private void afkPlayerTimer$onPress(long windowPointer, int button, int action, int modifiers, CallbackInfo callbackInfo) {
        ManualInputTracker.onMouseButton(button, action);
    }

    /**
     * HEAD injection still sees the previous cursor position, so the change is the new position
     * minus the shadowed one.
     */
    @Inject(method = "onMove", at = @At("HEAD"))
    private void afkPlayerTimer$onMove(long windowPointer, double xpos, double ypos, CallbackInfo callbackInfo) {
        // Example: a stored cursor at 480,270 moving to 490,270 reports a change of (10, 0).
        ManualInputTracker.onMouseMove(xpos - this.xpos, ypos - this.ypos);
    }
}

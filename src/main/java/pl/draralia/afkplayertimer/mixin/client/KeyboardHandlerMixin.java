/*
 * Reports raw key events and typed characters to ManualInputTracker at the start of
 * KeyboardHandler's two handlers, before the vanilla processing of each.
 */
package pl.draralia.afkplayertimer.mixin.client;

import net.minecraft.client.KeyboardHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pl.draralia.afkplayertimer.client.ManualInputTracker;

@Mixin(KeyboardHandler.class)
abstract class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"))
    private void afkPlayerTimer$onKeyPress(long windowPointer, int keyCode, int scanCode, int action, int modifiers, CallbackInfo callbackInfo) {
        // The action value is passed through unfiltered, so the tracker receives every action
        // KeyboardHandler receives.
        ManualInputTracker.onKeyPress(keyCode, scanCode, action);
    }

    @Inject(method = "charTyped", at = @At("HEAD"))
    private void afkPlayerTimer$onCharTyped(long windowPointer, int codePoint, int modifiers, CallbackInfo callbackInfo) {
        // Only the fact that a character was typed is reported. The code point and modifiers are
        // not passed on.
        ManualInputTracker.onCharTyped();
    }
}

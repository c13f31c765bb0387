/*
 * Reports raw keyboard presses and releases to the player-input manager by key name. It cancels
 * the whole vanilla key handling for any key the manager blocks on the "keyboard" device. Nothing
 * is reported or cancelled while the manager is simulating input.
 */
package net.zalrivik.bettertiles.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyboardHandler;
import net.zalrivik.bettertiles.client.input.PlayerInputClientManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void bettertiles$interceptKeyPress(long window, int key, int scancode, int action, int modifiers, CallbackInfo ci) {
        if (PlayerInputClientManager.isSimulating()) {
            return;
        }

        // The key name comes from the key code plus scancode, so blocking rules match on these
        // names.
        InputConstants.Key keyObj = InputConstants.getKey(key, scancode);
        String name = keyObj.getName();

        // action 1 = press, 0 = release
        if (action == 1 || action == 0) {
            PlayerInputClientManager.onRawKeyInput(name, "keyboard", action == 1);
        }

        // Cancelling at HEAD stops every vanilla effect of this key event, including key-mapping
        // updates.
        if (PlayerInputClientManager.isInputBlocked(name, "keyboard")) {
            ci.cancel();
        }
    }
}

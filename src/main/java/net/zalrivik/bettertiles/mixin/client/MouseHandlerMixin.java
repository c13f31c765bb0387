package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.MouseHandler;
import net.zalrivik.bettertiles.client.input.IMouseHandlerBridge;
import net.zalrivik.bettertiles.client.input.PlayerInputClientManager;
import net.zalrivik.bettertiles.client.mouse.PlayerMouseClientManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin implements IMouseHandlerBridge {

    /**
     * The shadow bodies are never used; these calls bind to MouseHandler's private methods.
     */
    @Shadow
    private void onPress(long window, int button, int action, int modifiers) {}

    @Shadow
    private void onScroll(long window, double xoffset, double yoffset) {}

    /**
     * Re-enters onPress, including the HEAD injection below. That injection lets the call through
     * untouched only while isSimulating() is true.
     */
    @Override
    public void bettertiles$callOnPress(long window, int button, int action, int modifiers) {
        this.onPress(window, button, action, modifiers);
    }

    @Override
    public void bettertiles$callOnScroll(long window, double xoffset, double yoffset) {
        this.onScroll(window, xoffset, yoffset);
    }

    /**
     * While the mouse is unlocked the cursor is never grabbed. The TAIL check below then does not
     * run, because the method is cancelled.
     */
    @Inject(method = "grabMouse", at = @At("HEAD"), cancellable = true)
    private void bettertiles$suppressGrabMouseWhenUnlocked(CallbackInfo ci) {
        if (PlayerMouseClientManager.isMouseUnlocked())
            ci.cancel();
    }

    /**
     * TAIL: re-checks the global mouse state after vanilla grabs the mouse.
     */
    @Inject(method = "grabMouse", at = @At("TAIL"))
    private void bettertiles$onGrabMouse(CallbackInfo ci) {
        PlayerMouseClientManager.checkGlobalMouseState();
    }

    /**
     * TAIL: re-checks the global mouse state after vanilla releases the mouse.
     */
    @Inject(method = "releaseMouse", at = @At("TAIL"))
    private void bettertiles$onReleaseMouse(CallbackInfo ci) {
        PlayerMouseClientManager.checkGlobalMouseState();
    }

    /**
     * An unlocked mouse leaves the camera still.
     */
    @Inject(method = "turnPlayer", at = @At("HEAD"), cancellable = true)
    private void bettertiles$suppressCameraTurnWhenUnlocked(double timeDelta, CallbackInfo ci) {
        if (PlayerMouseClientManager.isMouseUnlocked())
            ci.cancel();
    }

    /**
     * Blocks mouse button presses from Minecraft's keyBindings processing when protected.
     * Fires input listeners for all other buttons.
     */
    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void bettertiles$interceptMousePress(long window, int button, int action, int modifiers, CallbackInfo ci) {
        // Simulated input skips both listener reporting and blocking, so replayed presses are not
        // reported again.
        if (PlayerInputClientManager.isSimulating()) return;

        // Buttons 3 and above use their 1-based number, so button 3 gives "key.mouse.4". Only
        // press (1) and release (0) reach listeners; repeat is dropped.
        String keyName = button == 0 ? "key.mouse.left" : button == 1 ? "key.mouse.right" : button == 2 ? "key.mouse.middle" : "key.mouse." + (button + 1);

        // Fire input listeners for all buttons (including protected - independent of vanilla blocking)
        if (action == 1 || action == 0)
            PlayerInputClientManager.onRawKeyInput(keyName, "mouse", action == 1);

        // Blocked input or an unlocked mouse prevents vanilla processing
        if (PlayerInputClientManager.isInputBlocked(keyName, "mouse") || PlayerMouseClientManager.isMouseUnlocked()) {
            ci.cancel();
        }
    }

    /**
     * Blocks scroll events from reaching Minecraft's hotbar navigation when protected.
     * Always fires input listeners for scroll.
     */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void bettertiles$interceptMouseScroll(long window, double xoffset, double yoffset, CallbackInfo ci) {
        // Simulated scrolls pass straight to vanilla. A purely horizontal scroll (yoffset 0) is
        // not reported to listeners.
        if (PlayerInputClientManager.isSimulating()) return;

        // Fire input listener for scroll (including protected - independent of vanilla blocking)
        if (yoffset != 0)
            PlayerInputClientManager.onMouseScroll(yoffset);

        // Blocked scroll input prevents vanilla processing
        if (PlayerInputClientManager.isInputBlocked("mouse.scroll", "mouse")) {
            // Unlike presses, scrolling is not blocked by an unlocked mouse here, only by blocked
            // "mouse.scroll".
            ci.cancel();
        }
    }
}

package net.zalrivik.comshake.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Shared emergency reset handler.
 * Resets all effect managers and notifies the player in chat.
 */
public class EmergencyResetHandler {

    /**
     * Resets every effect manager except FreezeManager, so an active freeze is left as it is. The
     * chat line is skipped when there is no chat HUD. §6 is Minecraft's gold colour code.
     */
    public static void handleEmergencyReset(Minecraft minecraft) {
        // Reset all permanent effect managers
        ShakeManager.reset();
        TiltManager.reset();
        BlurManager.reset();
        ChromaticManager.reset();
        RadialBlurManager.reset();
        SaturationManager.reset();
        FlashManager.reset();
        VignetteManager.reset();
        StripsManager.reset();
        FovManager.reset();
        VolumeManager.reset();

        // Also send chat notification if we have a chat HUD
        if (minecraft.gui != null && minecraft.gui.getChat() != null) {
            minecraft.gui.getChat().addMessage(
                    Component.literal("§6[AUC] Emergency reset: All LayerConfig permanent effects reset.")
            );
        }
    }
}

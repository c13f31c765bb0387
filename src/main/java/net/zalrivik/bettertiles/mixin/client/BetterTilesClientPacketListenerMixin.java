/*
 * Hooks client light-packet handling so the colored-light code learns which chunk just received
 * light data. After the game applies a light update, the chunk coordinates are forwarded together
 * with the listener's level.
 */
package net.zalrivik.bettertiles.mixin.client;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.zalrivik.bettertiles.client.BetterTilesClientLight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class BetterTilesClientPacketListenerMixin {

    /**
     * TAIL placement means the vanilla light data is already in the level when the forwarded call
     * runs.
     */
    @Inject(method = "applyLightData", at = @At("TAIL"))
    private void bettertiles$onApplyLightData(int chunkX, int chunkZ, ClientboundLightUpdatePacketData data,
            CallbackInfo ci) {
        ClientPacketListener listener = (ClientPacketListener) (Object) this;
        // Skipped while the listener has no level, since the callee needs one.
        if (listener.getLevel() != null) {
            BetterTilesClientLight.onLightPacket(listener.getLevel(), chunkX, chunkZ);
        }
    }
}

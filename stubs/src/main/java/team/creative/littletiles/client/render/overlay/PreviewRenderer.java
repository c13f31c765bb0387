// Stand-in for LittleTiles' PreviewRenderer: the client's tool preview, with the tile the player aims at.
package team.creative.littletiles.client.render.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;

public class PreviewRenderer {
    public boolean isUsingSecondMode() {
        return player() != null && player().isShiftKeyDown();
    }

    public LittleTileContext selectFocused(BlockHitResult result) {
        // Full-block east, top or south hits give the neighbour, unlike getBlockPos.
        return LittleTileContext.selectFocused(player().level(), BlockPos.containing(result.getLocation()), player());
    }

    public Player player() {
        return Minecraft.getInstance().player;
    }
}

/*
 * Registers client GUI factories with the LittleTiles structure GUI registry for this mod's
 * structure types, keyed by each type's id: BetterTilesScreenGui for SCREEN, LittleWirelessGui for
 * all six wireless input and output variants, and LittleRedstonePlacerGui for REDSTONE_PLACER.
 */
package net.zalrivik.bettertiles.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.client.gui.BetterTilesScreenGui;
import net.zalrivik.bettertiles.client.gui.LittleRedstonePlacerGui;
import net.zalrivik.bettertiles.client.gui.LittleWirelessGui;
import net.zalrivik.bettertiles.structure.BetterTilesStructures;

import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiRegistry;

@OnlyIn(Dist.CLIENT)
public class BetterTilesClientStructures {
    /**
     * Reads the id and type fields of BetterTilesStructures, so those structure types must already
     * be initialised when this runs on the client.
     */
    public static void initClient() {
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.SCREEN.id, BetterTilesStructures.SCREEN, BetterTilesScreenGui::new)
        );
        // All six wireless variants share the constructor LittleWirelessGui::new, so any
        // difference between the 1, 4 and 16 variants can come only from the structure type passed
        // alongside it.
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_INPUT1.id, BetterTilesStructures.WIRELESS_INPUT1, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_INPUT4.id, BetterTilesStructures.WIRELESS_INPUT4, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_INPUT16.id, BetterTilesStructures.WIRELESS_INPUT16, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_OUTPUT1.id, BetterTilesStructures.WIRELESS_OUTPUT1, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_OUTPUT4.id, BetterTilesStructures.WIRELESS_OUTPUT4, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.WIRELESS_OUTPUT16.id, BetterTilesStructures.WIRELESS_OUTPUT16, LittleWirelessGui::new)
        );
        LittleStructureGuiRegistry.registerByType(
            new LittleStructureGui(BetterTilesStructures.REDSTONE_PLACER.id, BetterTilesStructures.REDSTONE_PLACER, LittleRedstonePlacerGui::new)
        );
    }
}

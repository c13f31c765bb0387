/*
 * Registers one screen structure type and seven premade signal structure types with the
 * LittleTiles registries, and keeps each result in a public static field so other code can refer
 * to the types. init has to run before any of these fields is read, because they stay null until
 * then. The screen goes through LittleStructureRegistry with tick rendering and light emission.
 * The wireless inputs, wireless outputs and redstone placer go through LittlePremadeRegistry with
 * extra rendering and ticking, each under the creator id "bettertiles" with a bandwidth argument.
 */
package net.zalrivik.bettertiles.structure;

import net.zalrivik.bettertiles.structure.screen.BetterTilesScreen;

import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.attribute.LittleAttributeBuilder;
import team.creative.littletiles.common.structure.registry.LittleStructureRegistry;
import team.creative.littletiles.common.structure.registry.premade.LittlePremadeRegistry;

public class BetterTilesStructures {


    public static LittleStructureType SCREEN;

    /**
     * Three wireless input types that differ only in their id and their bandwidth, which is 1, 4
     * or 16.
     */
    public static LittleWirelessInput.LittleStructureTypeWirelessInput WIRELESS_INPUT1;
    public static LittleWirelessInput.LittleStructureTypeWirelessInput WIRELESS_INPUT4;
    public static LittleWirelessInput.LittleStructureTypeWirelessInput WIRELESS_INPUT16;

    /**
     * These mirror the wireless inputs: the same three bandwidths, built on the output type class.
     */
    public static LittleWirelessOutput.LittleStructureTypeWirelessOutput WIRELESS_OUTPUT1;
    public static LittleWirelessOutput.LittleStructureTypeWirelessOutput WIRELESS_OUTPUT4;
    public static LittleWirelessOutput.LittleStructureTypeWirelessOutput WIRELESS_OUTPUT16;

    public static LittleRedstonePlacer.LittleStructureTypeRedstonePlacer REDSTONE_PLACER;


    /**
     * Assigns every field of this class in one pass. Call it once during setup, before any
     * structure of these types is created or loaded.
     */
    public static void init() {


        // The screen is a plain structure rather than a premade one, so it is registered through
        // LittleStructureRegistry with a constructor reference and attributes only.
        SCREEN = LittleStructureRegistry
                .register("screen", BetterTilesScreen.class, BetterTilesScreen::new,
                        new LittleAttributeBuilder().tickRendering().lightEmitter());

        // The cast narrows the registry's return type back to the subtype constructed here, so the
        // field exposes that type's own members.
        WIRELESS_INPUT1 = (LittleWirelessInput.LittleStructureTypeWirelessInput) LittlePremadeRegistry
                .register(new LittleWirelessInput.LittleStructureTypeWirelessInput(
                        "wireless_input1",
                        LittleWirelessInput.class,
                        LittleWirelessInput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        1
                ));

        // Identical to the previous registration except for the id and a bandwidth of 4.
        WIRELESS_INPUT4 = (LittleWirelessInput.LittleStructureTypeWirelessInput) LittlePremadeRegistry
                .register(new LittleWirelessInput.LittleStructureTypeWirelessInput(
                        "wireless_input4",
                        LittleWirelessInput.class,
                        LittleWirelessInput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        4
                ));

        // Identical to the previous registration except for the id and a bandwidth of 16.
        WIRELESS_INPUT16 = (LittleWirelessInput.LittleStructureTypeWirelessInput) LittlePremadeRegistry
                .register(new LittleWirelessInput.LittleStructureTypeWirelessInput(
                        "wireless_input16",
                        LittleWirelessInput.class,
                        LittleWirelessInput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        16
                ));

        WIRELESS_OUTPUT1 = (LittleWirelessOutput.LittleStructureTypeWirelessOutput) LittlePremadeRegistry
                .register(new LittleWirelessOutput.LittleStructureTypeWirelessOutput(
                        "wireless_output1",
                        LittleWirelessOutput.class,
                        LittleWirelessOutput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        1
                ));

        WIRELESS_OUTPUT4 = (LittleWirelessOutput.LittleStructureTypeWirelessOutput) LittlePremadeRegistry
                .register(new LittleWirelessOutput.LittleStructureTypeWirelessOutput(
                        "wireless_output4",
                        LittleWirelessOutput.class,
                        LittleWirelessOutput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        4
                ));

        WIRELESS_OUTPUT16 = (LittleWirelessOutput.LittleStructureTypeWirelessOutput) LittlePremadeRegistry
                .register(new LittleWirelessOutput.LittleStructureTypeWirelessOutput(
                        "wireless_output16",
                        LittleWirelessOutput.class,
                        LittleWirelessOutput::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        16
                ));

        // Registered with bandwidth 1. LittleStructureTypeRedstonePlacer.getBandwidth returns 1
        // whatever value is passed here.
        REDSTONE_PLACER = (LittleRedstonePlacer.LittleStructureTypeRedstonePlacer) LittlePremadeRegistry
                .register(new LittleRedstonePlacer.LittleStructureTypeRedstonePlacer(
                        "redstone_placer",
                        LittleRedstonePlacer.class,
                        LittleRedstonePlacer::new,
                        new LittleAttributeBuilder().extraRendering().ticking(),
                        "bettertiles",
                        1
                ));
    }
}

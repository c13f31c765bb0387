// Stand-in for Minecraft's Blocks: the game's own blocks that the stand-ins and the mods need, under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Holds only the blocks listed and registers every one of them when the class loads.
 */
public class Blocks {
    /** What a level holds where nothing was placed. */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of());
    /**
     * Several blocks here, such as the end rod, froglights and amethyst cluster, are plain blocks
     * without the facing or axis states that Minecraft's own classes give them.
     */
    public static final Block REDSTONE_BLOCK = new Block(BlockBehaviour.Properties.of());
    public static final Block BLACK_CONCRETE = new Block(BlockBehaviour.Properties.of());
    public static final Block END_ROD = new Block(BlockBehaviour.Properties.of());
    public static final Block RED_CANDLE = candle(), ORANGE_CANDLE = candle(), YELLOW_CANDLE = candle(), LIME_CANDLE = candle(),
        GREEN_CANDLE = candle(), CYAN_CANDLE = candle(), LIGHT_BLUE_CANDLE = candle(), BLUE_CANDLE = candle(),
        PURPLE_CANDLE = candle(), MAGENTA_CANDLE = candle(), PINK_CANDLE = candle();
    public static final Block LANTERN = new LanternBlock(BlockBehaviour.Properties.of());
    public static final Block SOUL_LANTERN = new LanternBlock(BlockBehaviour.Properties.of());
    public static final Block SEA_PICKLE = new SeaPickleBlock(BlockBehaviour.Properties.of());
    public static final Block OCHRE_FROGLIGHT = new Block(BlockBehaviour.Properties.of());
    public static final Block VERDANT_FROGLIGHT = new Block(BlockBehaviour.Properties.of());
    public static final Block PEARLESCENT_FROGLIGHT = new Block(BlockBehaviour.Properties.of());
    public static final Block AMETHYST_CLUSTER = new Block(BlockBehaviour.Properties.of());
    public static final Block SMALL_AMETHYST_BUD = new Block(BlockBehaviour.Properties.of());
    public static final Block SCULK_CATALYST = new SculkCatalystBlock(BlockBehaviour.Properties.of());
    public static final Block NETHER_PORTAL = new NetherPortalBlock(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_TORCH = new RedstoneTorchBlock(BlockBehaviour.Properties.of());
    public static final Block SOUL_TORCH = new Block(BlockBehaviour.Properties.of());
    public static final Block CAVE_VINES = new CaveVinesBlock(BlockBehaviour.Properties.of());
    public static final Block CRYING_OBSIDIAN = new Block(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_ORE = new RedStoneOreBlock(BlockBehaviour.Properties.of());
    public static final Block GLOW_LICHEN = new Block(BlockBehaviour.Properties.of());

    static {
        // The game's ids: minecraft:<field name in lower case>.
        for (java.lang.reflect.Field field : Blocks.class.getFields()) {
            try {
                BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(field.getName().toLowerCase()), (Block) field.get(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Block candle() {
        return new CandleBlock(BlockBehaviour.Properties.of());
    }
}

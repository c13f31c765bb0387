/*
 * Lists the selectable light colors, each binding a lowercase id, a display name, a supplier of a
 * vanilla block state and an RGB triple. getState builds that block state on first use and keeps
 * it in the constant. byId turns a stored id back into a constant, accepting any letter case and a
 * set of alias ids, and falls back to DEFAULT. byRgb maps an arbitrary color onto the closest
 * non-default constant with a weighted distance.
 */
package net.zalrivik.bettertiles.api;

import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CaveVines;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.RedStoneOreBlock;
import net.minecraft.world.level.block.RedstoneTorchBlock;
import net.minecraft.world.level.block.SculkCatalystBlock;
import net.minecraft.world.level.block.SeaPickleBlock;
import net.minecraft.world.level.block.state.BlockState;

public enum LightColorType {
    /**
     * DEFAULT's supplier yields null, so its getState returns null; it shares its RGB with
     * WARM_LANTERN and byRgb skips it, so the triple 255,212,170 resolves to WARM_LANTERN.
     */
    DEFAULT("default", "Default", () -> null, 255, 212, 170),
    WHITE("white", "Pure White (End Rod)", () -> Blocks.END_ROD.defaultBlockState(), 255, 255, 255),
    RED("red", "Vivid Red (Red Candle)", () -> Blocks.RED_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 255, 64, 64),
    ORANGE("orange", "Vivid Orange (Orange Candle)", () -> Blocks.ORANGE_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 255, 159, 64),
    YELLOW("yellow", "Vivid Yellow (Yellow Candle)", () -> Blocks.YELLOW_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 255, 255, 64),
    LIME("lime", "Vivid Lime (Lime Candle)", () -> Blocks.LIME_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 159, 255, 64),
    GREEN("green", "Vivid Green (Green Candle)", () -> Blocks.GREEN_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 64, 255, 64),
    CYAN("cyan", "Vivid Cyan (Cyan Candle)", () -> Blocks.CYAN_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 64, 255, 255),
    LIGHT_BLUE("light_blue", "Sky Blue (Light Blue Candle)", () -> Blocks.LIGHT_BLUE_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 170, 212, 255),
    BLUE("blue", "Vivid Blue (Blue Candle)", () -> Blocks.BLUE_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 64, 64, 255),
    PURPLE("purple", "Vivid Purple (Purple Candle)", () -> Blocks.PURPLE_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 159, 64, 255),
    MAGENTA("magenta", "Vivid Magenta (Magenta Candle)", () -> Blocks.MAGENTA_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 255, 64, 255),
    PINK("pink", "Soft Pink (Pink Candle)", () -> Blocks.PINK_CANDLE.defaultBlockState().setValue(CandleBlock.LIT, true), 255, 170, 170),
    WARM_LANTERN("warm_lantern", "Warm Amber (Lantern)", () -> Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false), 255, 212, 170),
    SOUL_AQUA("soul_aqua", "Soul Cyan (Soul Lantern)", () -> Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false), 170, 255, 255),
    SEA_AQUA("sea_aqua", "Sea Aqua (Sea Pickle)", () -> Blocks.SEA_PICKLE.defaultBlockState().setValue(SeaPickleBlock.WATERLOGGED, true), 170, 255, 212),
    OCHRE_YELLOW("ochre_yellow", "Ochre Yellow (Froglight)", () -> Blocks.OCHRE_FROGLIGHT.defaultBlockState(), 255, 255, 170),
    VERDANT_GREEN("verdant_green", "Verdant Green (Froglight)", () -> Blocks.VERDANT_FROGLIGHT.defaultBlockState(), 170, 255, 170),
    PEARLESCENT_PINK("pearlescent_pink", "Pearlescent Pink (Froglight)", () -> Blocks.PEARLESCENT_FROGLIGHT.defaultBlockState(), 255, 170, 255),
    AMETHYST("amethyst", "Amethyst (Cluster)", () -> Blocks.AMETHYST_CLUSTER.defaultBlockState(), 212, 170, 255),
    SCULK("sculk", "Sculk Cyan (Catalyst)", () -> Blocks.SCULK_CATALYST.defaultBlockState().setValue(SculkCatalystBlock.PULSE, true), 64, 255, 255),
    NETHER_PORTAL("nether_portal", "Nether Purple (Portal)", () -> Blocks.NETHER_PORTAL.defaultBlockState().setValue(NetherPortalBlock.AXIS, Direction.Axis.X), 159, 64, 255),
    /**
     * REDSTONE_TORCH repeats RED's RGB, as SCULK repeats CYAN's, NETHER_PORTAL repeats PURPLE's
     * and GLOW_BERRIES repeats YELLOW's; byRgb keeps the first match on ties, so it returns the
     * earlier constant of each pair.
     */
    REDSTONE_TORCH("redstone_torch", "Dim Red (Redstone Torch)", () -> Blocks.REDSTONE_TORCH.defaultBlockState().setValue(RedstoneTorchBlock.LIT, true), 255, 64, 64),
    GLOW_BERRIES("glow_berries", "Dim Gold (Cave Vines)", () -> Blocks.CAVE_VINES.defaultBlockState().setValue(CaveVines.BERRIES, true), 255, 255, 64),
    CRYING_OBSIDIAN("crying_obsidian", "Dim Violet (Crying Obsidian)", () -> Blocks.CRYING_OBSIDIAN.defaultBlockState(), 161, 64, 255),
    REDSTONE_ORE("redstone_ore", "Dim Pale Red (Redstone Ore)", () -> Blocks.REDSTONE_ORE.defaultBlockState().setValue(RedStoneOreBlock.LIT, true), 255, 171, 171),
    GLOW_LICHEN("glow_lichen", "Dim Mint (Glow Lichen)", () -> Blocks.GLOW_LICHEN.defaultBlockState(), 171, 255, 212),
    SOUL_TORCH("soul_torch", "Dim Soul Cyan (Soul Torch)", () -> Blocks.SOUL_TORCH.defaultBlockState(), 171, 255, 255),
    AMETHYST_BUD("amethyst_bud", "Dim Amethyst (Small Bud)", () -> Blocks.SMALL_AMETHYST_BUD.defaultBlockState(), 212, 171, 255);

    private final String id;
    private final String displayName;
    private final Supplier<BlockState> stateSupplier;
    /**
     * Channel values from 0 to 255; no getter exposes them and only byRgb reads them.
     */
    private final int r, g, b;
    /**
     * Null until getState first runs the supplier; for DEFAULT it stays null, so that supplier
     * runs again on every call.
     */
    private BlockState cachedState;

    LightColorType(String id, String displayName, Supplier<BlockState> stateSupplier, int r, int g, int b) {
        this.id = id;
        this.displayName = displayName;
        this.stateSupplier = stateSupplier;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public String getId() {
        return this.id;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Builds the state on the first call and returns the same instance afterwards.
     */
    public BlockState getState() {
        if (cachedState == null && stateSupplier != null) {
            cachedState = stateSupplier.get();
        }
        return cachedState;
    }

    /**
     * A null id gives DEFAULT; otherwise constant ids are tried first, ignoring case, so "RED" and
     * "red" both give RED before any alias is checked.
     */
    public static LightColorType byId(String id) {
        if (id == null) {
            return DEFAULT;
        }
        for (LightColorType type : values()) {
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        // Map ids that are not current entries onto their closest entry
        return switch (id.toLowerCase()) {
            case "sky_blue" -> LIGHT_BLUE;
            case "neon_cyan" -> CYAN;
            case "maroon" -> RED;
            case "lilac" -> AMETHYST;
            case "industrial_amber" -> WARM_LANTERN;
            case "golden_yellow" -> WARM_LANTERN;
            case "pale_aqua" -> SEA_AQUA;
            case "amber_yellow" -> OCHRE_YELLOW;
            case "lava_orange" -> ORANGE;
            case "lime_green" -> LIME;
            case "pink_magenta" -> PEARLESCENT_PINK;
            case "electric_cyan", "soul_blue" -> SOUL_AQUA;
            case "sculk_navy", "ghostly_cyan" -> SCULK;
            case "warm_orange", "fire_orange" -> WARM_LANTERN;
            case "dark_violet" -> CRYING_OBSIDIAN;
            case "mint_glow" -> GLOW_LICHEN;
            // An id that matches neither a constant nor an alias gives DEFAULT, so a stale or
            // mistyped stored id still yields a usable color; for example "Sky_Blue" misses every
            // constant, lowercases to "sky_blue" and maps to LIGHT_BLUE.
            default -> DEFAULT;
        };
    }

    /**
     * Never returns DEFAULT, since the first non-default constant's distance is always below
     * Long.MAX_VALUE and replaces it; inputs are not clamped to 0 to 255.
     */
    public static LightColorType byRgb(int r, int g, int b) {
        LightColorType best = DEFAULT;
        long bestDist = Long.MAX_VALUE;
        for (LightColorType entry : values()) {
            if (entry == DEFAULT) {
                continue;
            }
            // Red-mean weighted colour distance
            long rmean = (entry.r + r) / 2;
            long dr = entry.r - r;
            long dg = entry.g - g;
            long db = entry.b - b;
            // Red is weighted by (512+rmean)/256 and blue by (767-rmean)/256, each between 2 and
            // about 3, green fixed at 4, and the shifts truncate. Example: input 250,60,60 against
            // RED 255,64,64 gives rmean 252, dr 5, dg 4, db 4, so 19100>>8=74, plus 64, plus
            // 8240>>8=32, total 170.
            long dist = (((512L + rmean) * dr * dr) >> 8) + 4L * dg * dg + (((767L - rmean) * db * db) >> 8);
            // Strict comparison keeps the earliest constant in declaration order on ties.
            if (dist < bestDist) {
                bestDist = dist;
                best = entry;
            }
        }
        return best;
    }
}

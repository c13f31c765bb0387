// Stand-in for LittleTiles' mod as the player uses it, for the stand-in game's console lines: places a premade
// structure with its data, sets the signal of a structure as a wire would, opens a structure's GUI, drags a box with
// the held tool and opens the held tool's configure GUI. As the mod "littletiles" it registers its tiles block and
// block entity type.
package team.creative.littletiles;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.PatchedDataComponentMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;
import team.creative.creativecore.client.gui.GuiParentScreen;
import team.creative.creativecore.common.util.inventory.ContainerSlotView;
import team.creative.littletiles.api.common.tool.ILittleTool;
import team.creative.littletiles.client.tool.LittleToolShaper;
import team.creative.littletiles.client.tool.shaper.ShapePosition;
import team.creative.littletiles.client.tool.shaper.ShapeSelection;
import team.creative.littletiles.common.action.LittleActionPlace;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.group.LittleGroup;
import team.creative.littletiles.common.block.little.tile.group.LittleGroupAbsolute;
import team.creative.littletiles.common.config.LittleTilesConfig;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.gui.tool.GuiConfigure;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.level.handler.LittleAnimationHandlers;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.placement.PlacementPreview;
import team.creative.littletiles.common.placement.mode.PlacementMode;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiControl;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiRegistry;
import team.creative.littletiles.common.structure.signal.SignalState;
import team.creative.littletiles.common.structure.signal.component.ISignalStructureBase;

@Mod("littletiles")
public class LittleTiles {
    public static final LittleTilesConfig CONFIG = new LittleTilesConfig();
    public static final LittleAnimationHandlers ANIMATION_HANDLERS = new LittleAnimationHandlers();

    public LittleTiles(IEventBus bus) {
        ResourceLocation tiles = ResourceLocation.fromNamespaceAndPath("littletiles", "tiles");
        bus.addListener(RegisterEvent.class, event -> {
            event.register(Registries.BLOCK, tiles, () -> LittleTilesRegistry.BLOCK_TILES);
            event.register(Registries.BLOCK_ENTITY_TYPE, tiles, () -> LittleTilesRegistry.BE_TILES_TYPE);
        });
    }

    /** "place <premade id> <x> <y> <z> [key=value ...]": one tile of the premade, its structure data from the pairs. */
    public static LittleStructure place(Level level, String[] args) {
        CompoundTag data = new CompoundTag();
        data.putString("id", args[0]);
        for (int i = 4; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            if (pair[1].matches("-?\\d+")) data.putInt(pair[0], Integer.parseInt(pair[1]));
            else if (pair[1].matches("true|false")) data.putBoolean(pair[0], Boolean.parseBoolean(pair[1]));
            else data.putString(pair[0], pair[1]);
        }
        LittleGroup group = new LittleGroup(data, null);
        group.add(LittleGrid.get(16), new LittleElement(LittleTilesRegistry.CLEAN.value().defaultBlockState(), -1), new LittleBox(0, 0, 0, 1, 1, 1));
        LittleGroupAbsolute absolute = new LittleGroupAbsolute(pos(args, 1), group);
        return new LittleActionPlace(LittleActionPlace.PlaceAction.ABSOLUTE, PlacementPreview.create(level, PlacementMode.NORMAL, absolute)).action(level);
    }

    /** "signal <x> <y> <z> <bits>": the signal structure there takes the bits (the first is bit 0), as from a wire. */
    public static void signal(Level level, String[] args) {
        SignalState state = SignalState.create(args[3].length());
        for (int i = 0; i < args[3].length(); i++) state = state.set(i, args[3].charAt(i) == '1');
        ISignalStructureBase signal = (ISignalStructureBase) find(level, args, ISignalStructureBase.class);
        signal.overwriteState(state);
        signal.changed();
    }

    /** "structure <x> <y> <z>": the GUI of the structure there; saving it writes the controls into the structure. */
    public static Screen structureGui(Level level, String[] args) {
        LittleStructure structure = (LittleStructure) find(level, args, LittleStructure.class);
        LittleStructureGui gui = LittleStructureGuiRegistry.get(structure.type);
        if (gui == null) throw new IllegalArgumentException("No GUI for " + structure.type.id);
        LittleStructureGuiControl control = gui.create(new GuiTreeItemStructure(new LittleGroup(structure.save(null), null)));
        control.create(structure);
        return new GuiParentScreen(Component.literal(gui.id), control, () -> control.save(structure));
    }

    /**
     * "drag <x> <y> <z> <x> <y> <z>": the player drags a box with the held shaper tool from the tile at the first
     * point to the tile at the second (points in blocks, their fractions pick the tile in the tool's grid).
     */
    public static void drag(Level level, Player player, String[] args) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof ILittleTool item) || !(item.tool(stack) instanceof LittleToolShaper shaper))
            throw new IllegalArgumentException("No shaper tool in hand");
        LittleGrid grid = item.getPositionGrid(player, stack);
        ShapeSelection selection = null;
        for (int i = 0; i < 6; i += 3) {
            double x = Double.parseDouble(args[i]), y = Double.parseDouble(args[i + 1]), z = Double.parseDouble(args[i + 2]);
            BlockPos pos = BlockPos.containing(x, y, z);
            if (selection == null) selection = new ShapeSelection(pos, grid);
            selection.add(new ShapePosition(pos, (int) ((x - pos.getX()) * grid.count), (int) ((y - pos.getY()) * grid.count),
                (int) ((z - pos.getZ()) * grid.count)));
        }
        shaper.drag(level, player, selection);
    }

    /** "configure": the configure GUI of the held tool, as LittleTiles' configure key opens it. */
    public static Screen configure(Player player) {
        ItemStack stack = player.getMainHandItem();
        GuiConfigure gui = stack.getItem() instanceof ILittleTool item ? item.getConfigure(player, new ContainerSlotView(stack), true) : null;
        if (gui == null) throw new IllegalArgumentException("No tool to configure in hand");
        gui.create();
        return new GuiParentScreen(Component.literal(gui.name), gui, () -> gui.saveConfiguration(new PatchedDataComponentMap()));
    }

    private static Object find(Level level, String[] args, Class<?> kind) {
        if (level.getBlockEntity(pos(args, 0)) instanceof BETiles be) {
            for (LittleStructure structure : be.loadedStructures()) if (kind.isInstance(structure)) return structure;
        }
        throw new IllegalArgumentException("No " + kind.getSimpleName() + " at " + String.join(" ", args[0], args[1], args[2]));
    }

    private static BlockPos pos(String[] args, int from) {
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }
}

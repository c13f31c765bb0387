package net.zalrivik.bettertiles.compat.cc;

import dan200.computercraft.api.lua.IArguments;
import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.shared.computer.core.ServerComputer;
import dan200.computercraft.shared.computer.core.ServerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.zalrivik.bettertiles.block.entity.BetterTilesWorldAnalyzerBlockEntity;
import net.zalrivik.bettertiles.compat.cc.input.PlayerInputServerManager;
import net.zalrivik.bettertiles.compat.cc.screen.BetterTilesPlayerMonitor;
import net.zalrivik.bettertiles.compat.cc.screen.PlayerScreenServerManager;
import net.zalrivik.bettertiles.network.PlayerInputBlockPayload;
import net.zalrivik.bettertiles.network.PlayerInputListenPayload;
import net.zalrivik.bettertiles.network.PlayerInputSimulatePayload;

import org.jetbrains.annotations.Nullable;

public class WorldAnalyzerPeripheral implements IPeripheral {

    private final BetterTilesWorldAnalyzerBlockEntity blockEntity;
    private final Set<IComputerAccess> attachedComputers = ConcurrentHashMap.newKeySet();

    public WorldAnalyzerPeripheral(BetterTilesWorldAnalyzerBlockEntity blockEntity) {
        this.blockEntity = blockEntity;
    }

    @Override
    public String getType() {
        return "advanced_control";
    }

    @Override
    public Set<String> getAdditionalTypes() {
        return Set.of("world_analyzer");
    }

    @LuaFunction(value = {"linkPlayerMonitor", "getPlayerScreen"}, mainThread = true)
    public final Object[] linkPlayerMonitor(IArguments args) throws LuaException {
        final String target = args.getString(0).trim();
        if (target.equalsIgnoreCase("@a")) {
            BetterTilesPlayerMonitor monitor = PlayerScreenServerManager.getOrCreateBroadcastMonitor();
            return new Object[]{monitor};
        }
        if (target.equalsIgnoreCase("@p")) {
            Level level = blockEntity.getLevel();
            if (level != null) {
                BlockPos pos = blockEntity.getBlockPos();
                Player nearest = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, -1, false);
                if (nearest instanceof ServerPlayer sp) {
                    BetterTilesPlayerMonitor monitor = PlayerScreenServerManager.getOrCreateMonitor(sp);
                    return new Object[]{monitor};
                }
            }
            return new Object[]{null, "No player found near block"};
        }
        ServerPlayer player = PlayerScreenServerManager.findOnlinePlayerByName(target);
        if (player == null) {
            return new Object[]{null, "Player '" + target + "' not found or offline"};
        }
        BetterTilesPlayerMonitor monitor = PlayerScreenServerManager.getOrCreateMonitor(player);
        return new Object[]{monitor};
    }

    @LuaFunction
    public final String getAll() {
        return "@a";
    }

    @LuaFunction
    public final String getNearest() {
        return "@p";
    }

    private List<ServerPlayer> resolveTargetPlayers(String target) {
        if (target == null) return Collections.emptyList();
        target = target.trim();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();

        // 1. Exact Selector @a
        if (target.equalsIgnoreCase("@a")) {
            if (server != null) {
                return new ArrayList<>(server.getPlayerList().getPlayers());
            }
            return Collections.emptyList();
        }

        // 2. Exact Selector @p
        if (target.equalsIgnoreCase("@p")) {
            Level level = blockEntity.getLevel();
            if (level != null) {
                BlockPos pos = blockEntity.getBlockPos();
                Player nearest = level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, -1, false);
                if (nearest instanceof ServerPlayer sp) {
                    return List.of(sp);
                }
            }
            return Collections.emptyList();
        }

        // 3. Exact player name (actual player)
        ServerPlayer player = PlayerScreenServerManager.findOnlinePlayerByName(target);
        if (player != null) {
            return List.of(player);
        }

        // 4. Fallback
        return Collections.emptyList();
    }

    @LuaFunction(mainThread = true)
    public final boolean setMouseUnlocked(IArguments args) throws LuaException {
        String target = args.getString(0);
        boolean unlocked = args.count() < 2 || args.getBoolean(1);
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;
        for (ServerPlayer sp : targets) {
            PlayerScreenServerManager.setMouseUnlocked(sp, unlocked);
        }
        return true;
    }

    @LuaFunction(mainThread = true)
    public final boolean isMouseUnlocked(IArguments args) throws LuaException {
        String target = args.getString(0);
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;
        return PlayerScreenServerManager.isMouseUnlocked(targets.get(0).getUUID());
    }

    @LuaFunction(mainThread = true)
    public final boolean isMouseUnlockedGlobally(IArguments args) throws LuaException {
        if (args.count() < 1) {
            throw new LuaException("Expected 1 argument: target");
        }
        String target = args.getString(0);
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;
        return PlayerScreenServerManager.isMouseUnlockedGlobally(targets.get(0).getUUID());
    }

    @LuaFunction(mainThread = true)
    public final Object[] getCursorPos(IArguments args) throws LuaException {
        String target = args.getString(0);
        String mode = args.count() >= 2 ? args.getString(1).toLowerCase(Locale.ROOT) : "gui";
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return new Object[]{0.0, 0.0};
        ServerPlayer sp = targets.get(0);

        double[] raw = PlayerScreenServerManager.getCursorPos(sp.getUUID());
        PlayerScreenServerManager.ClientScreenInfo info = PlayerScreenServerManager.getClientInfo(sp.getUUID());

        double xpos = raw[0];
        double ypos = raw[1];

        double screenW = Math.max(1, info.screenWidth());
        double screenH = Math.max(1, info.screenHeight());

        if ("native".equals(mode)) {
            return new Object[]{xpos, ypos};
        }

        if ("custom".equals(mode)) {
            int customW = args.count() >= 3 ? args.getInt(2) : (int) screenW;
            int customH = args.count() >= 4 ? args.getInt(3) : (int) screenH;
            double cx = (xpos / screenW) * customW;
            double cy = (ypos / screenH) * customH;
            return new Object[]{cx, cy};
        }

        // Default "gui"
        double guiW = info.guiScaledWidth();
        double guiH = info.guiScaledHeight();
        double gx = (xpos / screenW) * guiW;
        double gy = (ypos / screenH) * guiH;
        return new Object[]{gx, gy};
    }

    @LuaFunction(mainThread = true)
    public final boolean block(IArguments args) throws LuaException {
        if (args.count() < 4) {
            throw new LuaException("Expected 4 arguments: target, mode, names, state");
        }
        String target = args.getString(0);
        String mode = args.getString(1).toLowerCase(Locale.ROOT);
        String names = args.getString(2);
        boolean state = args.getBoolean(3);
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;

        List<String> list = parseNamesList(names);
        if (list.contains("mouse.scroll") && list.size() > 1) {
            throw new LuaException("'mouse.scroll' cannot be combined with other inputs via comma");
        }
        for (ServerPlayer sp : targets) {
            PacketDistributor.sendToPlayer(sp, new PlayerInputBlockPayload(mode, list, state));
        }
        return true;
    }

    @LuaFunction(mainThread = true)
    public final boolean listen(IArguments args) throws LuaException {
        if (args.count() < 4) {
            throw new LuaException("Expected 4 arguments: target, mode, names, state");
        }
        String target = args.getString(0);
        String mode = args.getString(1).toLowerCase(Locale.ROOT);
        String names = args.getString(2);
        boolean state = args.getBoolean(3);
        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;

        List<String> list = parseNamesList(names);
        if (list.contains("mouse.scroll") && list.size() > 1) {
            throw new LuaException("'mouse.scroll' cannot be combined with other inputs via comma");
        }
        if (target.equalsIgnoreCase("@a")) {
            if (state) PlayerInputServerManager.addListener(null, this);
            else PlayerInputServerManager.removeListener(null, this);
        }
        for (ServerPlayer sp : targets) {
            if (state) {
                PlayerInputServerManager.addListener(sp.getUUID(), this);
            } else {
                PlayerInputServerManager.removeListener(sp.getUUID(), this);
            }
            PacketDistributor.sendToPlayer(sp, new PlayerInputListenPayload(mode, list, state));
        }
        return true;
    }

    @LuaFunction(mainThread = true)
    public final boolean simulate(IArguments args) throws LuaException {
        if (args.count() < 4) {
            throw new LuaException("Expected 4 arguments: target, mode, names, state");
        }
        String target = args.getString(0);
        String mode = args.getString(1).toLowerCase(Locale.ROOT);
        String names = args.getString(2);

        boolean state;
        double delta = 0.0;
        Object stateArg = args.get(3);
        if (stateArg instanceof Number n) {
            delta = n.doubleValue();
            state = delta != 0.0;
        } else if (stateArg instanceof Boolean b) {
            state = b;
            delta = state ? 1.0 : -1.0;
        } else {
            throw new LuaException("Argument #4 (state) must be boolean or number");
        }

        List<ServerPlayer> targets = resolveTargetPlayers(target);
        if (targets.isEmpty()) return false;

        List<String> list = parseNamesList(names);
        if (list.contains("mouse.scroll") && list.size() > 1) {
            throw new LuaException("'mouse.scroll' cannot be combined with other inputs via comma");
        }
        for (ServerPlayer sp : targets) {
            PacketDistributor.sendToPlayer(sp, new PlayerInputSimulatePayload(mode, list, state, delta));
        }
        return true;
    }

    private static List<String> parseNamesList(String raw) {
        if (raw == null || raw.trim().isEmpty()) return Collections.emptyList();
        String[] parts = raw.split("\\s*,\\s*");
        List<String> list = new ArrayList<>();
        for (String p : parts) {
            String s = p.trim();
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }

    public void queuePlayerInputEvent(String playerName, String mode, String name, boolean state, double delta) {
        for (IComputerAccess computer : attachedComputers) {
            if ("mouse.scroll".equals(name)) {
                computer.queueEvent("player_input", playerName, mode, name, delta);
            } else {
                computer.queueEvent("player_input", playerName, mode, name, state);
            }
        }
    }

    public void queueMouseLockEvent(String playerName, boolean unlocked) {
        for (IComputerAccess computer : attachedComputers) {
            computer.queueEvent("player_mouse_lock", playerName, unlocked);
        }
    }

    @Override
    public void attach(IComputerAccess computer) {
        attachedComputers.add(computer);
        PlayerInputServerManager.registerActivePeripheral(this);
    }

    @Override
    public void detach(IComputerAccess computer) {
        attachedComputers.remove(computer);
        if (attachedComputers.isEmpty()) {
            PlayerInputServerManager.removePeripheral(this);
        }
    }

    public void onRemoved() {
        attachedComputers.clear();
        PlayerInputServerManager.removePeripheral(this);
    }

    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return this == other || (other instanceof WorldAnalyzerPeripheral wap && wap.blockEntity == this.blockEntity);
    }

    @LuaFunction(mainThread = true)
    public final Object scanArea(IArguments args) throws LuaException {
        Level level = blockEntity.getLevel();
        if (level == null) {
            throw new LuaException("World not available");
        }

        int count = args.count();
        if (count == 3) {
            int x = args.getInt(0);
            int y = args.getInt(1);
            int z = args.getInt(2);
            return scanSingleBlock(level, new BlockPos(x, y, z));
        } else if (count >= 6) {
            int x1 = args.getInt(0);
            int y1 = args.getInt(1);
            int z1 = args.getInt(2);
            int x2 = args.getInt(3);
            int y2 = args.getInt(4);
            int z2 = args.getInt(5);

            int minX = Math.min(x1, x2);
            int maxX = Math.max(x1, x2);
            int minY = Math.min(y1, y2);
            int maxY = Math.max(y1, y2);
            int minZ = Math.min(z1, z2);
            int maxZ = Math.max(z1, z2);

            long volume = (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
            if (volume > 65536) {
                throw new LuaException("Scan volume exceeds maximum allowed limit (65536 blocks)");
            }

            Map<Object, Object> result = new LinkedHashMap<>((int) Math.min(volume * 3, 100000L));
            BlockPos.MutableBlockPos mpos = new BlockPos.MutableBlockPos();
            
            int idx = 1;
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    for (int x = minX; x <= maxX; x++) {
                        mpos.set(x, y, z);
                        Map<String, Object> blockData = scanSingleBlock(level, mpos);
                        
                        // Store with spatial keys
                        result.put(x + "," + y + "," + z, blockData);
                        result.put(x + " " + y + " " + z, blockData);
                        
                        // Store with sequential index for ipairs
                        result.put(idx++, blockData);
                    }
                }
            }
            return result;
        } else {
            throw new LuaException("Expected 3 arguments (x, y, z) or 6 arguments (x1, y1, z1, x2, y2, z2)");
        }
    }

    private Map<String, Object> scanSingleBlock(Level level, BlockPos pos) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("x", pos.getX());
        map.put("y", pos.getY());
        map.put("z", pos.getZ());
        
        Map<String, Object> posMap = new LinkedHashMap<>();
        posMap.put("x", pos.getX());
        posMap.put("y", pos.getY());
        posMap.put("z", pos.getZ());
        map.put("pos", posMap);

        BlockState state = level.getBlockState(pos);
        ResourceLocation rl = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        map.put("id", rl.toString());

        Map<String, Object> stateMap = new LinkedHashMap<>();
        for (Map.Entry<Property<?>, Comparable<?>> entry : state.getValues().entrySet()) {
            Property<?> prop = entry.getKey();
            Comparable<?> val = entry.getValue();
            
            if (prop instanceof BooleanProperty) {
                stateMap.put(prop.getName(), val);
            } else if (prop instanceof IntegerProperty) {
                stateMap.put(prop.getName(), val);
            } else {
                stateMap.put(prop.getName(), val.toString());
            }
        }
        map.put("blockstate", stateMap);
        map.put("BlockState", stateMap);

        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            CompoundTag nbt = be.saveWithFullMetadata(level.registryAccess());
            Map<String, Object> beMap = NbtLuaHelper.compoundToMap(nbt);
            map.put("blockentity", beMap);
            map.put("BlockEntity", beMap);
        } else {
            map.put("blockentity", null);
            map.put("BlockEntity", null);
        }

        return map;
    }

    @LuaFunction(mainThread = true)
    public final void setArea(IArguments args) throws LuaException {
        Level level = blockEntity.getLevel();
        if (level == null) {
            throw new LuaException("World not available");
        }

        Object arg = args.get(0);
        if (arg instanceof Map<?, ?> map) {
            if (map.containsKey("id")) {
                applySingleBlock(level, map, null);
            } else {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getValue() instanceof Map<?, ?> blockMap) {
                        applySingleBlock(level, blockMap, entry.getKey());
                    }
                }
            }
        } else if (arg instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Map<?, ?> blockMap) {
                    applySingleBlock(level, blockMap, null);
                }
            }
        } else {
            throw new LuaException("Expected block table or list of block tables");
        }
    }

    private void applySingleBlock(Level level, Map<?, ?> map, @Nullable Object keyContext) throws LuaException {
        Object xo = map.get("x");
        Object yo = map.get("y");
        Object zo = map.get("z");

        if ((xo == null || yo == null || zo == null) && map.get("pos") instanceof Map<?, ?> posMap) {
            xo = posMap.get("x");
            yo = posMap.get("y");
            zo = posMap.get("z");
        }

        if ((xo == null || yo == null || zo == null) && keyContext instanceof String keyStr) {
            String[] parts = keyStr.contains(",") ? keyStr.split(",") : keyStr.split(" ");
            if (parts.length == 3) {
                try {
                    xo = Integer.parseInt(parts[0].trim());
                    yo = Integer.parseInt(parts[1].trim());
                    zo = Integer.parseInt(parts[2].trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }

        Object ido = map.get("id");
        if (xo == null || yo == null || zo == null || ido == null) {
            if (keyContext != null) {
                return;
            }
            throw new LuaException("Block entry must have 'x', 'y', 'z', and 'id'");
        }

        int x = ((Number) xo).intValue();
        int y = ((Number) yo).intValue();
        int z = ((Number) zo).intValue();
        BlockPos pos = new BlockPos(x, y, z);
        String idStr = ido.toString();
        ResourceLocation rl = ResourceLocation.tryParse(idStr);
        if (rl == null || !BuiltInRegistries.BLOCK.containsKey(rl)) {
            throw new LuaException("Unknown block id: " + idStr);
        }
        Block block = BuiltInRegistries.BLOCK.get(rl);
        BlockState state = block.defaultBlockState();

        Object stateObj = map.containsKey("blockstate") ? map.get("blockstate") : map.get("BlockState");
        if (stateObj instanceof Map<?, ?> stateMap) {
            for (Map.Entry<?, ?> entry : stateMap.entrySet()) {
                String propName = String.valueOf(entry.getKey());
                Property<?> prop = block.getStateDefinition().getProperty(propName);
                if (prop != null) {
                    String valStr = String.valueOf(entry.getValue());
                    Optional<?> parsedVal = prop.getValue(valStr);
                    if (parsedVal.isPresent()) {
                        state = setValueHelper(state, prop, parsedVal.get());
                    }
                }
            }
        }

        level.setBlock(pos, state, 3);

        Object beObj = map.containsKey("blockentity") ? map.get("blockentity") : map.get("BlockEntity");
        if (beObj instanceof Map<?, ?> beMap) {
            CompoundTag nbt = NbtLuaHelper.mapToCompound(beMap);
            nbt.putInt("x", x);
            nbt.putInt("y", y);
            nbt.putInt("z", z);
            if (!nbt.contains("id")) {
                nbt.putString("id", idStr);
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) {
                try {
                    be.loadWithComponents(nbt, level.registryAccess());
                    be.setChanged();
                    level.sendBlockUpdated(pos, state, state, 3);
                } catch (Exception e) {
                    throw new LuaException("Failed to apply BlockEntity NBT: " + e.getMessage());
                }
            }
        }
    }

    private static <T extends Comparable<T>> BlockState setValueHelper(BlockState state, Property<T> prop, Object value) {
        return state.setValue(prop, (T) value);
    }

    @LuaFunction(mainThread = true)
    public final Object getConPCsCords(IArguments args) throws LuaException {
        Level level = blockEntity.getLevel();
        if (!(level instanceof ServerLevel serverLevel)) {
            throw new LuaException("Server level not available");
        }

        MinecraftServer server = serverLevel.getServer();
        ServerContext ctx = ServerContext.get(server);
        if (ctx == null) {
            return Collections.emptyMap();
        }

        Map<Integer, ServerComputer> computerMap = new HashMap<>();
        for (ServerComputer sc : ctx.registry().getComputers()) {
            computerMap.put(sc.getID(), sc);
        }

        if (args.count() > 0) {
            int targetId = args.getInt(0);
            boolean isAttached = attachedComputers.stream().anyMatch(c -> c.getID() == targetId);
            if (!isAttached) {
                return null;
            }

            ServerComputer sc = computerMap.get(targetId);
            if (sc != null) {
                BlockPos pos = sc.getPosition();
                Map<String, Object> coords = new LinkedHashMap<>();
                coords.put("x", pos.getX());
                coords.put("y", pos.getY());
                coords.put("z", pos.getZ());
                return coords;
            }
            return null;
        } else {
            List<IComputerAccess> connectedList = new ArrayList<>(attachedComputers);
            if (connectedList.isEmpty()) {
                return Collections.emptyMap();
            }

            if (connectedList.size() == 1) {
                int singleId = connectedList.get(0).getID();
                ServerComputer sc = computerMap.get(singleId);
                if (sc != null) {
                    BlockPos pos = sc.getPosition();
                    Map<String, Object> coords = new LinkedHashMap<>();
                    coords.put("x", pos.getX());
                    coords.put("y", pos.getY());
                    coords.put("z", pos.getZ());
                    return coords;
                }
                return Collections.emptyMap();
            } else {
                Map<Integer, Map<String, Object>> multiResult = new LinkedHashMap<>();
                for (IComputerAccess pc : connectedList) {
                    int id = pc.getID();
                    ServerComputer sc = computerMap.get(id);
                    if (sc != null) {
                        BlockPos pos = sc.getPosition();
                        Map<String, Object> coords = new LinkedHashMap<>();
                        coords.put("x", pos.getX());
                        coords.put("y", pos.getY());
                        coords.put("z", pos.getZ());
                        multiResult.put(id, coords);
                    }
                }
                return multiResult;
            }
        }
    }
}

package net.zalrivik.bettertiles.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.zalrivik.bettertiles.client.input.PlayerInputClientManager;
import net.zalrivik.bettertiles.compat.cc.NbtLuaHelper;
import net.zalrivik.bettertiles.network.PlayerInputBlockPayload;
import net.zalrivik.bettertiles.network.PlayerInputListenPayload;

class AnalyzerRulesTest {
    @Test
    void inputNamesMatchTrimmedWithoutCaseAndAllKeyboardMouseStandForWholeGroups() {
        PlayerInputClientManager.handleListen(new PlayerInputListenPayload("Inputs", List.of(" Key.Keyboard.J ", "mouse", " "), true));
        assertTrue(PlayerInputClientManager.isInputListened("key.keyboard.j", "keyboard"));
        assertTrue(PlayerInputClientManager.isInputListened("key.mouse.left", "mouse"));
        assertFalse(PlayerInputClientManager.isInputListened("key.keyboard.k", "keyboard"));

        PlayerInputClientManager.handleBlock(new PlayerInputBlockPayload("inputs", List.of("all"), true));
        assertTrue(PlayerInputClientManager.isInputBlocked("key.keyboard.k", "keyboard"));
        PlayerInputClientManager.setSimulating(true);
        assertFalse(PlayerInputClientManager.isInputBlocked("key.keyboard.k", "keyboard"), "simulated input passes");
        PlayerInputClientManager.setSimulating(false);
        PlayerInputClientManager.handleBlock(new PlayerInputBlockPayload("inputs", List.of("ALL"), false));
        assertFalse(PlayerInputClientManager.isInputBlocked("key.keyboard.k", "keyboard"));

        PlayerInputClientManager.handleBlock(new PlayerInputBlockPayload("actions", List.of("keyboard", "key.Jump"), true));
        assertTrue(PlayerInputClientManager.isActionBlocked("key.jump") && PlayerInputClientManager.isActionBlocked("keyboard"));
        assertFalse(PlayerInputClientManager.isInputBlocked("key.keyboard.k", "keyboard"), "in actions mode 'keyboard' is a name");
        assertFalse(PlayerInputClientManager.isActionBlocked("key.use"));
    }

    @Test
    void nbtBecomesPlainLuaValuesAndLuaValuesBecomeTheNarrowestTags() {
        CompoundTag tag = new CompoundTag();
        tag.put("b", ByteTag.valueOf((byte) -1));
        tag.put("s", ShortTag.valueOf((short) 7));
        tag.putFloat("f", 0.5f);
        tag.putUUID("u", new UUID(1, 2));
        ListTag list = new ListTag();
        list.add(StringTag.valueOf("x"));
        tag.put("l", list);
        tag.put("c", new CompoundTag());
        assertEquals(Map.of("b", -1, "s", 7, "f", 0.5, "u", List.of(0, 1, 0, 2), "l", List.of("x"), "c", Map.of()), NbtLuaHelper.compoundToMap(tag));

        Map<Object, Object> lua = new LinkedHashMap<>();
        lua.put("three", 3.0);
        lua.put("big", 5e9);
        lua.put("half", 1.5);
        lua.put("on", true);
        lua.put("none", null);
        lua.put("list", List.of(1.0, 2.0));
        lua.put("mixed", List.of(1.0, 1.5));
        lua.put("words", List.of("a", 2.0));
        CompoundTag back = NbtLuaHelper.mapToCompound(lua);
        assertEquals(List.of("three", "big", "half", "on", "list", "mixed", "words"), List.copyOf(back.getAllKeys()));
        assertInstanceOf(IntTag.class, back.get("three"));
        assertInstanceOf(LongTag.class, back.get("big"));
        assertInstanceOf(DoubleTag.class, back.get("half"));
        assertEquals(1, back.getInt("on"));
        assertEquals(List.of(1, 2), NbtLuaHelper.tagToObject(back.get("list")));
        assertEquals(List.of(1.0, 1.5), NbtLuaHelper.tagToObject(back.get("mixed")), "one list tag type");
        assertEquals(List.of("a", "2"), NbtLuaHelper.tagToObject(back.get("words")));
    }
}

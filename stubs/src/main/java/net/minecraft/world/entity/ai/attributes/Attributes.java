// Stand-in for Minecraft's Attributes: the game's entity attributes, each registered under its id
// (generic.… or player.…) and held by a holder with that key.
package net.minecraft.world.entity.ai.attributes;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Attributes here carry only a description id, without the default value and range that
 * Minecraft's attributes have.
 */
public class Attributes {
    public static final Holder<Attribute>
        MAX_HEALTH = of("generic.max_health"),
        FOLLOW_RANGE = of("generic.follow_range"),
        KNOCKBACK_RESISTANCE = of("generic.knockback_resistance"),
        MOVEMENT_SPEED = of("generic.movement_speed"),
        FLYING_SPEED = of("generic.flying_speed"),
        ATTACK_DAMAGE = of("generic.attack_damage"),
        ATTACK_KNOCKBACK = of("generic.attack_knockback"),
        ATTACK_SPEED = of("generic.attack_speed"),
        ARMOR = of("generic.armor"),
        ARMOR_TOUGHNESS = of("generic.armor_toughness"),
        FALL_DAMAGE_MULTIPLIER = of("generic.fall_damage_multiplier"),
        LUCK = of("generic.luck"),
        MAX_ABSORPTION = of("generic.max_absorption"),
        SAFE_FALL_DISTANCE = of("generic.safe_fall_distance"),
        SCALE = of("generic.scale"),
        STEP_HEIGHT = of("generic.step_height"),
        GRAVITY = of("generic.gravity"),
        JUMP_STRENGTH = of("generic.jump_strength"),
        BURNING_TIME = of("generic.burning_time"),
        EXPLOSION_KNOCKBACK_RESISTANCE = of("generic.explosion_knockback_resistance"),
        WATER_MOVEMENT_EFFICIENCY = of("generic.water_movement_efficiency"),
        OXYGEN_BONUS = of("generic.oxygen_bonus"),
        BLOCK_INTERACTION_RANGE = of("player.block_interaction_range"),
        ENTITY_INTERACTION_RANGE = of("player.entity_interaction_range"),
        BLOCK_BREAK_SPEED = of("player.block_break_speed"),
        MINING_EFFICIENCY = of("player.mining_efficiency"),
        SNEAKING_SPEED = of("player.sneaking_speed"),
        SUBMERGED_MINING_SPEED = of("player.submerged_mining_speed"),
        SWEEPING_DAMAGE_RATIO = of("player.sweeping_damage_ratio");

    /** Registers the attribute under its game id and gives its holder that key. */
    private static Holder<Attribute> of(String id) {
        ResourceKey<Attribute> key = new ResourceKey<>(Registries.ATTRIBUTE.location(), ResourceLocation.withDefaultNamespace(id));
        Attribute attribute = BuiltInRegistries.ATTRIBUTE.register(key.location(), new Attribute("attribute.name." + id));
        return new Holder<>() {
            @Override
            public Attribute value() { return attribute; }

            @Override
            public Optional<ResourceKey<Attribute>> unwrapKey() { return Optional.of(key); }
        };
    }
}

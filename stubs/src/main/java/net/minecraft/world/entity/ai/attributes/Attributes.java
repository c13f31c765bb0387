// Stand-in for Minecraft's Attributes: the game's entity attributes, each by its holder.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute>
        MAX_HEALTH = of("max_health"),
        FOLLOW_RANGE = of("follow_range"),
        KNOCKBACK_RESISTANCE = of("knockback_resistance"),
        MOVEMENT_SPEED = of("movement_speed"),
        FLYING_SPEED = of("flying_speed"),
        ATTACK_DAMAGE = of("attack_damage"),
        ATTACK_KNOCKBACK = of("attack_knockback"),
        ATTACK_SPEED = of("attack_speed"),
        ARMOR = of("armor"),
        ARMOR_TOUGHNESS = of("armor_toughness"),
        FALL_DAMAGE_MULTIPLIER = of("fall_damage_multiplier"),
        LUCK = of("luck"),
        MAX_ABSORPTION = of("max_absorption"),
        SAFE_FALL_DISTANCE = of("safe_fall_distance"),
        SCALE = of("scale"),
        STEP_HEIGHT = of("step_height"),
        GRAVITY = of("gravity"),
        JUMP_STRENGTH = of("jump_strength"),
        BURNING_TIME = of("burning_time"),
        EXPLOSION_KNOCKBACK_RESISTANCE = of("explosion_knockback_resistance"),
        WATER_MOVEMENT_EFFICIENCY = of("water_movement_efficiency"),
        OXYGEN_BONUS = of("oxygen_bonus"),
        BLOCK_INTERACTION_RANGE = of("block_interaction_range"),
        ENTITY_INTERACTION_RANGE = of("entity_interaction_range"),
        BLOCK_BREAK_SPEED = of("block_break_speed"),
        MINING_EFFICIENCY = of("mining_efficiency"),
        SNEAKING_SPEED = of("sneaking_speed"),
        SUBMERGED_MINING_SPEED = of("submerged_mining_speed"),
        SWEEPING_DAMAGE_RATIO = of("sweeping_damage_ratio");

    private static Holder<Attribute> of(String name) {
        return Holder.direct(new Attribute("attribute.name." + name));
    }
}

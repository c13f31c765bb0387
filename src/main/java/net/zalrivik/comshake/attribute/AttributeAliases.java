/*
 * During registration of the attribute registry, adds 29 extra ids in the minecraft namespace.
 * Each one points at the id a vanilla attribute holder already carries, so an attribute named by
 * one of these plain paths resolves to that attribute. The event handler filters for the attribute
 * registry, then hands each path and holder to the helper. The helper builds the alias and
 * swallows any failure, so one bad entry never stops the rest from being added.
 */
package net.zalrivik.comshake.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class AttributeAliases {

    /**
     * NeoForge fires this once for each registry being registered, but only the attribute pass
     * does anything. The alias calls are independent of one another, so their order does not
     * matter.
     */
    @SubscribeEvent
    public static void onRegisterAttributes(RegisterEvent event) {
        // Comparing keys keeps the aliases out of the passes for blocks, items and every other
        // registry.
        if (event.getRegistryKey().equals(Registries.ATTRIBUTE)) {
            registerAlias(event, "max_health", Attributes.MAX_HEALTH);
            registerAlias(event, "follow_range", Attributes.FOLLOW_RANGE);
            registerAlias(event, "knockback_resistance", Attributes.KNOCKBACK_RESISTANCE);
            registerAlias(event, "movement_speed", Attributes.MOVEMENT_SPEED);
            registerAlias(event, "flying_speed", Attributes.FLYING_SPEED);
            registerAlias(event, "attack_damage", Attributes.ATTACK_DAMAGE);
            registerAlias(event, "attack_knockback", Attributes.ATTACK_KNOCKBACK);
            registerAlias(event, "attack_speed", Attributes.ATTACK_SPEED);
            registerAlias(event, "armor", Attributes.ARMOR);
            registerAlias(event, "armor_toughness", Attributes.ARMOR_TOUGHNESS);
            registerAlias(event, "fall_damage_multiplier", Attributes.FALL_DAMAGE_MULTIPLIER);
            registerAlias(event, "luck", Attributes.LUCK);
            registerAlias(event, "max_absorption", Attributes.MAX_ABSORPTION);
            registerAlias(event, "safe_fall_distance", Attributes.SAFE_FALL_DISTANCE);
            registerAlias(event, "scale", Attributes.SCALE);
            registerAlias(event, "step_height", Attributes.STEP_HEIGHT);
            registerAlias(event, "gravity", Attributes.GRAVITY);
            registerAlias(event, "jump_strength", Attributes.JUMP_STRENGTH);
            registerAlias(event, "burning_time", Attributes.BURNING_TIME);
            registerAlias(event, "explosion_knockback_resistance", Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
            registerAlias(event, "water_movement_efficiency", Attributes.WATER_MOVEMENT_EFFICIENCY);
            registerAlias(event, "oxygen_bonus", Attributes.OXYGEN_BONUS);
            registerAlias(event, "block_interaction_range", Attributes.BLOCK_INTERACTION_RANGE);
            registerAlias(event, "entity_interaction_range", Attributes.ENTITY_INTERACTION_RANGE);
            registerAlias(event, "block_break_speed", Attributes.BLOCK_BREAK_SPEED);
            registerAlias(event, "mining_efficiency", Attributes.MINING_EFFICIENCY);
            registerAlias(event, "sneaking_speed", Attributes.SNEAKING_SPEED);
            registerAlias(event, "submerged_mining_speed", Attributes.SUBMERGED_MINING_SPEED);
            registerAlias(event, "sweeping_damage_ratio", Attributes.SWEEPING_DAMAGE_RATIO);
        }
    }

    /**
     * The alias id points at the holder's existing id instead of registering the value again, so both
     * ids map to that same instance.
     */
    private static void registerAlias(RegisterEvent event, String aliasName, Holder<Attribute> attributeHolder) {
        try {
            // The target is the holder's resource key location. A holder with no key makes
            // orElseThrow throw; that, like any exception from addAlias, lands in the catch below,
            // so only this one alias is skipped.
            event.getRegistry(Registries.ATTRIBUTE).addAlias(ResourceLocation.fromNamespaceAndPath("minecraft", aliasName), attributeHolder.unwrapKey().orElseThrow().location());
        } catch (Exception ignored) {
            // Registration failures for an alias are deliberately ignored.
        }
    }
}

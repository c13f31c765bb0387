// Stand-in for Minecraft's InteractionHand: the hand an entity uses.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND
}

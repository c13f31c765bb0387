// Stand-in for Minecraft's Level: a world on the server or the client side.
package net.minecraft.world.level;

public abstract class Level {
    private final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }
}

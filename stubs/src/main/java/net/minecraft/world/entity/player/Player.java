// Stand-in for Minecraft's Player: a living entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Counts as creative when the player has the instabuild ability, whereas Minecraft's player asks
 * its game mode.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    private final Abilities abilities = new Abilities();

    public Abilities getAbilities() { return abilities; }
    public boolean isCreative() { return abilities.instabuild; }

    @Override
    public float getEyeHeight() { return 1.62F; }

    @Override
    public String getScoreboardName() { return gameProfile.getName(); }
}

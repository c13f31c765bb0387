/*
 * Builds the NeoForge config spec for the advanced speaker, with four defaults that seed each
 * newly created speaker and four min/max limits for radius and pitch. All eight values are defined
 * in one static initializer under the "advanced_speaker" section, and SPEC is built last, after
 * every field has been assigned. The block entity reads the four defaults in its constructor and
 * falls back to literal values if reading them throws.
 */
package net.zalrivik.aup;

import net.neoforged.neoforge.common.ModConfigSpec;

public class Config {

    public static final ModConfigSpec SPEC;

    // Default Advanced Speaker Settings
    public static final ModConfigSpec.IntValue DEF_AD_SPEAKER_BLOCK_RAD;
    public static final ModConfigSpec.DoubleValue DEF_AD_SPEAKER_VOLUME;
    public static final ModConfigSpec.IntValue DEF_AD_SPEAKER_MAX_VOL_ZONE;
    public static final ModConfigSpec.DoubleValue DEF_AD_SPEAKER_PITCH;

    // Advanced Speaker Range Limits
    public static final ModConfigSpec.IntValue AD_SPEAKER_MIN_BLOCK_RAD;
    public static final ModConfigSpec.IntValue AD_SPEAKER_MAX_BLOCK_RAD;
    public static final ModConfigSpec.DoubleValue AD_SPEAKER_MIN_PITCH;
    public static final ModConfigSpec.DoubleValue AD_SPEAKER_MAX_PITCH;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Every key defined between this push and the pop below is nested under the
        // "advanced_speaker" section, and the pop must come before build.
        builder.push("advanced_speaker");

        // defineInRange takes the key, the default and the inclusive bounds, so this radius
        // defaults to 8 and only values 1 through 128 are accepted.
        DEF_AD_SPEAKER_BLOCK_RAD = builder
                .comment("Default block radius when placing an Advanced Speaker")
                .defineInRange("DefAdSpeakerBlockRad", 8, 1, 128);

        DEF_AD_SPEAKER_VOLUME = builder
                .comment("Default volume multiplier (0.0 to 1.0)")
                .defineInRange("DefAdSpeakerVolume", 1.0, 0.0, 1.0);

        DEF_AD_SPEAKER_MAX_VOL_ZONE = builder
                .comment("Default 100% volume zone radius in blocks")
                .defineInRange("DefAdSpeakerMaxVolZone", 3, 0, 128);

        DEF_AD_SPEAKER_PITCH = builder
                .comment("Default pitch / playback rate")
                .defineInRange("DefAdSpeakerPitch", 1.0, 0.1, 2.0);

        // These limits are bounded themselves, so the minimum radius can be 1 to 128 and the
        // maximum pitch 0.1 to 5.0.
        AD_SPEAKER_MIN_BLOCK_RAD = builder
                .comment("Minimum allowed block radius")
                .defineInRange("AdSpeakerMinBlockRad", 1, 1, 128);

        AD_SPEAKER_MAX_BLOCK_RAD = builder
                .comment("Maximum allowed block radius")
                .defineInRange("AdSpeakerMaxBlockRad", 32, 1, 128);

        AD_SPEAKER_MIN_PITCH = builder
                .comment("Minimum allowed pitch")
                .defineInRange("AdSpeakerMinPitch", 0.1, 0.01, 2.0);

        AD_SPEAKER_MAX_PITCH = builder
                .comment("Maximum allowed pitch")
                .defineInRange("AdSpeakerMaxPitch", 2.0, 0.1, 5.0);

        builder.pop();

        SPEC = builder.build();
    }
}

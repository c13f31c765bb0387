/*
 * Holds the settings for one configurable particle: scale, colour and transparency that each run
 * from a start value to an end value, an optional target point, start and end spread vectors, a
 * lifetime and a glow level. Map-based data decodes through CODEC, which passes each optional
 * field to create so that it can fill defaults and mirror one-sided pairs. The network path uses
 * write and read, which must stay in the same field order. The constructor clamps duration and
 * glow, so every path yields values in range, and getType ties instances to the type registered in
 * ModParticles.
 */
package net.zalrivik.comshake.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.Vec3;

public class MasterParticleOptions implements ParticleOptions {

    private final float startScale, endScale;
    private final Optional<Vec3> target;
    private final Vec3 startSpread, endSpread;
    /**
     * Colour channels are in the 0..1 range when they come through create's parseColor; values
     * passed straight to the constructor or read from the network are stored as given.
     */
    private final float fromR, fromG, fromB, toR, toG, toB;
    private final float startTransparency, endTransparency;
    private final int duration;
    private final int glow;
    private final String texture;

    public MasterParticleOptions(float startScale, float endScale, Optional<Vec3> target,
                                 Vec3 startSpread, Vec3 endSpread,
                                 float fromR, float fromG, float fromB,
                                 float toR, float toG, float toB,
                                 float startTransparency, float endTransparency,
                                 int duration, int glow, String texture) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.target = target;
        this.startSpread = startSpread;
        this.endSpread = endSpread;
        this.fromR = fromR;
        this.fromG = fromG;
        this.fromB = fromB;
        this.toR = toR;
        this.toG = toG;
        this.toB = toB;
        this.startTransparency = startTransparency;
        this.endTransparency = endTransparency;
        // Clamping here covers every path, including network reads: a duration of 0 or -5 becomes
        // 1, a glow of 20 becomes 15, and a glow of -3 becomes 0.
        this.duration = Math.max(1, duration);
        this.glow = Math.max(0, Math.min(15, glow));
        // An empty texture stands for no texture: the codec omits the field when it is empty, and
        // write sends a zero length.
        this.texture = texture != null ? texture : "";
    }

    /**
     * Builds options from separately optional fields, as CODEC decodes them. For scale, colour and
     * transparency, a value given for only one end is copied to the other, so that property stays
     * constant; with neither end given, the defaults are scale 1, white and transparency 0.
     * Duration defaults to 20 and glow to 0.
     */
    public static MasterParticleOptions create(Optional<Float> optStartScale, Optional<Float> optEndScale,
                                               Optional<Vec3> optTarget, Optional<Vec3> optStartSpread, Optional<Vec3> optEndSpread,
                                               Optional<List<Float>> optFromColor, Optional<List<Float>> optToColor,
                                               Optional<Float> optStartTrans, Optional<Float> optEndTrans,
                                               Optional<Integer> optDuration, Optional<Integer> optGlow, Optional<String> optTexture) {

        float sScale = 1.0f, eScale = 1.0f;
        if (optStartScale.isPresent() && optEndScale.isPresent()) {
            sScale = optStartScale.get();
            eScale = optEndScale.get();
        } else if (optStartScale.isPresent()) {
            sScale = optStartScale.get();
            eScale = sScale;
        } else if (optEndScale.isPresent()) {
            eScale = optEndScale.get();
            sScale = eScale;
        }

        // Spread works differently: if only one end is given, the other end is zero, so
        // startspread (2,2,2) alone shrinks to (0,0,0). With neither given, both ends stay (1,1,1)
        // when a target exists; otherwise only the end drops to zero.
        Vec3 sSpread = new Vec3(1.0, 1.0, 1.0);
        Vec3 eSpread = new Vec3(1.0, 1.0, 1.0);
        if (optStartSpread.isPresent() && optEndSpread.isPresent()) {
            sSpread = optStartSpread.get();
            eSpread = optEndSpread.get();
        } else if (optStartSpread.isPresent()) {
            sSpread = optStartSpread.get();
            eSpread = Vec3.ZERO;
        } else if (optEndSpread.isPresent()) {
            eSpread = optEndSpread.get();
            sSpread = Vec3.ZERO;
        } else if (!optTarget.isPresent()) {
            eSpread = Vec3.ZERO;
        }

        float fR = 1.0f, fG = 1.0f, fB = 1.0f;
        float tR = 1.0f, tG = 1.0f, tB = 1.0f;

        if (optFromColor.isPresent() && optToColor.isPresent()) {
            float[] fc = parseColor(optFromColor.get());
            float[] tc = parseColor(optToColor.get());
            fR = fc[0]; fG = fc[1]; fB = fc[2];
            tR = tc[0]; tG = tc[1]; tB = tc[2];
        } else if (optFromColor.isPresent()) {
            float[] fc = parseColor(optFromColor.get());
            fR = fc[0]; fG = fc[1]; fB = fc[2];
            tR = fR; tG = fG; tB = fB;
        } else if (optToColor.isPresent()) {
            float[] tc = parseColor(optToColor.get());
            tR = tc[0]; tG = tc[1]; tB = tc[2];
            fR = tR; fG = tG; fB = tB;
        }

        float sTrans = 0.0f, eTrans = 0.0f;
        if (optStartTrans.isPresent() && optEndTrans.isPresent()) {
            sTrans = optStartTrans.get();
            eTrans = optEndTrans.get();
        } else if (optStartTrans.isPresent()) {
            sTrans = optStartTrans.get();
            eTrans = sTrans;
        } else if (optEndTrans.isPresent()) {
            eTrans = optEndTrans.get();
            sTrans = eTrans;
        }

        int dur = optDuration.orElse(20);
        int gl = optGlow.orElse(0);
        String tex = optTexture.orElse("");

        return new MasterParticleOptions(
                sScale, eScale, optTarget,
                sSpread, eSpread,
                fR, fG, fB, tR, tG, tB,
                sTrans, eTrans,
                dur, gl, tex
        );
    }

    /**
     * Reads up to three components, defaulting each missing one to 255. If any component exceeds
     * 1, all three are treated as 0..255 and divided by 255, so [255,128,0] becomes about
     * [1.0,0.502,0.0] while [0.5,0.5,0.5] is kept; a missing component's 255 default also triggers
     * this division.
     */
    private static float[] parseColor(List<Float> list) {
        float r = list.size() > 0 ? list.get(0) : 255.0f;
        float g = list.size() > 1 ? list.get(1) : 255.0f;
        float b = list.size() > 2 ? list.get(2) : 255.0f;

        if (r > 1.0f || g > 1.0f || b > 1.0f) {
            r /= 255.0f;
            g /= 255.0f;
            b /= 255.0f;
        }
        return new float[]{r, g, b};
    }

    /**
     * Encoding emits every field except an absent target and an empty texture, with colours as
     * three-element lists of the stored values. Decoding goes through create, so missing keys get
     * its defaults and colour lists pass through parseColor again.
     */
    public static final MapCodec<MasterParticleOptions> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.FLOAT.optionalFieldOf("startscale").forGetter(o -> Optional.of(o.startScale)),
            Codec.FLOAT.optionalFieldOf("endscale").forGetter(o -> Optional.of(o.endScale)),
            Vec3.CODEC.optionalFieldOf("target").forGetter(o -> o.target),
            Vec3.CODEC.optionalFieldOf("startspread").forGetter(o -> Optional.of(o.startSpread)),
            Vec3.CODEC.optionalFieldOf("endspread").forGetter(o -> Optional.of(o.endSpread)),
            Codec.FLOAT.listOf().optionalFieldOf("fromcolor").forGetter(o -> Optional.of(List.of(o.fromR, o.fromG, o.fromB))),
            Codec.FLOAT.listOf().optionalFieldOf("tocolor").forGetter(o -> Optional.of(List.of(o.toR, o.toG, o.toB))),
            Codec.FLOAT.optionalFieldOf("starttransparency").forGetter(o -> Optional.of(o.startTransparency)),
            Codec.FLOAT.optionalFieldOf("endtransparency").forGetter(o -> Optional.of(o.endTransparency)),
            Codec.INT.optionalFieldOf("duration").forGetter(o -> Optional.of(o.duration)),
            Codec.INT.optionalFieldOf("glow").forGetter(o -> Optional.of(o.glow)),
            Codec.STRING.optionalFieldOf("texture").forGetter(o -> o.texture.isEmpty() ? Optional.empty() : Optional.of(o.texture))
    ).apply(instance, MasterParticleOptions::create));

    /**
     * Binary form for network sync, delegating to write and read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MasterParticleOptions> STREAM_CODEC = StreamCodec.of(
            (buf, opt) -> opt.write(buf), MasterParticleOptions::read
    );

    /**
     * The order of writes here is the wire format: read consumes the values in exactly this order,
     * so adding or moving a field means changing both methods together. The target is sent as a
     * presence flag, followed by three doubles only when it is present.
     */
    public void write(RegistryFriendlyByteBuf buf) {
        buf.writeFloat(this.startScale);
        buf.writeFloat(this.endScale);
        buf.writeBoolean(this.target.isPresent());
        this.target.ifPresent(v -> {
            buf.writeDouble(v.x);
            buf.writeDouble(v.y);
            buf.writeDouble(v.z);
        });
        buf.writeDouble(this.startSpread.x);
        buf.writeDouble(this.startSpread.y);
        buf.writeDouble(this.startSpread.z);
        buf.writeDouble(this.endSpread.x);
        buf.writeDouble(this.endSpread.y);
        buf.writeDouble(this.endSpread.z);
        buf.writeFloat(this.fromR);
        buf.writeFloat(this.fromG);
        buf.writeFloat(this.fromB);
        buf.writeFloat(this.toR);
        buf.writeFloat(this.toG);
        buf.writeFloat(this.toB);
        buf.writeFloat(this.startTransparency);
        buf.writeFloat(this.endTransparency);
        buf.writeInt(this.duration);
        buf.writeInt(this.glow);

        // The texture is sent as an int byte count followed by its UTF-8 bytes, matching read's
        // length-prefixed decode.
        byte[] texBytes = this.texture.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(texBytes.length);
        buf.writeBytes(texBytes);
    }

    /**
     * Reads fields in write's order and rebuilds the object through the constructor, which
     * reapplies the duration and glow clamps; Java evaluates the Vec3 arguments left to right, so
     * x, y and z come off the buffer in order.
     */
    public static MasterParticleOptions read(RegistryFriendlyByteBuf buf) {
        float sScale = buf.readFloat();
        float eScale = buf.readFloat();
        Optional<Vec3> tgt = buf.readBoolean() ? Optional.of(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble())) : Optional.empty();
        Vec3 sSpread = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Vec3 eSpread = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float fR = buf.readFloat();
        float fG = buf.readFloat();
        float fB = buf.readFloat();
        float tR = buf.readFloat();
        float tG = buf.readFloat();
        float tB = buf.readFloat();
        float sTrans = buf.readFloat();
        float eTrans = buf.readFloat();
        int dur = buf.readInt();
        int gl = buf.readInt();

        int texLen = buf.readInt();
        byte[] texBytes = new byte[texLen];
        buf.readBytes(texBytes);
        String tex = new String(texBytes, StandardCharsets.UTF_8);

        return new MasterParticleOptions(
                sScale, eScale, tgt, sSpread, eSpread,
                fR, fG, fB, tR, tG, tB, sTrans, eTrans, dur, gl, tex
        );
    }

    /**
     * Resolves the registered type through the deferred holder, so the registry entry must already
     * exist when this is called.
     */
    @Override
    public ParticleType<?> getType() {
        return ModParticles.MASTER_PARTICLE.get();
    }

    /**
     * Plain accessors; duration, glow and texture reflect the constructor's clamping and null
     * handling.
     */
    public float getStartScale() { return startScale; }
    public float getEndScale() { return endScale; }
    public Optional<Vec3> getTarget() { return target; }
    public Vec3 getStartSpread() { return startSpread; }
    public Vec3 getEndSpread() { return endSpread; }
    public float getFromR() { return fromR; }
    public float getFromG() { return fromG; }
    public float getFromB() { return fromB; }
    public float getToR() { return toR; }
    public float getToG() { return toG; }
    public float getToB() { return toB; }
    public float getStartTransparency() { return startTransparency; }
    public float getEndTransparency() { return endTransparency; }
    public int getDuration() { return duration; }
    public int getGlow() { return glow; }
    public String getTexture() { return texture; }
}

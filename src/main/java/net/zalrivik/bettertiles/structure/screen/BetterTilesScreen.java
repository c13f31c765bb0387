/*
 * Holds the state of an in-world pixel display built as a LittleTiles structure: a channel name, a
 * facing, a brightness level and an RGBA byte buffer. The buffer's resolution comes either from
 * pixels per block times the structure's size or from a manual setting. The size is read from the
 * live surrounding box, or, when that call throws, from box coordinates and a grid count kept in
 * saved fields. saveExtra and loadExtra round-trip all of this through NBT, with the pixel buffer
 * deflated, and the lifecycle hooks register or unregister the instance with ScreenManager. Static
 * helpers map a hit point on the box face to normalized U/V and back; client work goes only
 * through static callbacks and BetterTilesScreenClientHandler.
 */
package net.zalrivik.bettertiles.structure.screen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.api.ILittleStructureBlocks;
import net.zalrivik.bettertiles.api.IUnbreakableStructure;
import net.zalrivik.bettertiles.client.screen.BetterTilesScreenClientHandler;

import team.creative.creativecore.common.util.math.base.Axis;
import team.creative.creativecore.common.util.math.base.Facing;
import team.creative.littletiles.common.block.entity.BETiles;
import team.creative.littletiles.common.block.little.element.LittleElement;
import team.creative.littletiles.common.block.little.tile.LittleTile;
import team.creative.littletiles.common.block.little.tile.LittleTileContext;
import team.creative.littletiles.common.block.little.tile.parent.IParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.IStructureParentCollection;
import team.creative.littletiles.common.block.little.tile.parent.StructureParentCollection;
import team.creative.littletiles.common.grid.LittleGrid;
import team.creative.littletiles.common.level.LittleUpdateCollector;
import team.creative.littletiles.common.math.box.LittleBox;
import team.creative.littletiles.common.math.box.SurroundingBox;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.LittleStructureType;
import team.creative.littletiles.common.structure.connection.block.StructureBlockConnector;
import team.creative.littletiles.common.structure.directional.StructureDirectional;
import team.creative.littletiles.common.structure.exception.CorruptedConnectionException;
import team.creative.littletiles.common.structure.exception.NotYetConnectedException;

/**
 * Screen-Klasse für LittleTiles-Strukturen.
 * Verantwortung: Datenhalter für Screen-Eigenschaften (Kanal, Ausrichtung,
 * Helligkeit, Auflösung).
 * Rendering und Input-Handling delegiert an BetterTilesScreenClientHandler.
 * Bidirektionaler Touch-Input via Touch-Event-Listener-System.
 */
public class BetterTilesScreen extends LittleStructure {
    // === Client-seitige Callbacks (nur Client) ===
    public static BiConsumer<BetterTilesScreen, Facing> CLIENT_CHANNEL_GUI_OPENER = null;
    /**
     * Null until some other code assigns it; while it is null, markChannelDirty does nothing.
     */
    public static Consumer<String> CLIENT_CHANNEL_DIRTY_NOTIFIER = null;
    /**
     * setChannel stores the trimmed text and turns null into "", and saveExtra writes "" for null,
     * so a saved channel is never null.
     */
    public String channel = "";
    @StructureDirectional
    public Facing facing = Facing.NORTH;
    /**
     * setBrightness keeps this in 0..15, but loadExtra reads the stored int as is, so
     * getLightValue clamps again on every read.
     */
    public int brightness = 0;
    // Auflösungs-System: density = Pixel pro Block (Standard 256)
    public int density = 256;
    /**
     * In density mode recalculateResolution overwrites both dimensions from the box size; in
     * manual mode setResolution sets them, limited to 1..4096.
     */
    public int pixelWidth = 128;
    public int pixelHeight = 128;
    /**
     * While true, recalculateResolution returns at once and the manual pixelWidth/pixelHeight stay
     * as set.
     */
    public boolean customResolution = false;
    // Interaktions-Reichweite (in Blöcken)
    public double interactionRange = 256.0;
    // Registrierungs-Flag
    public boolean registered = false;
    // Gespeicherte Daten für schnellen Zugriff auf SurroundingBox ohne Rekonstruktion
    private int savedBoxMinX = 0,
    savedBoxMinY = 0, savedBoxMinZ = 0;
    /**
     * Box corners in grid units relative to savedOriginPos, where savedGridCount is the grid size;
     * only loadExtra assigns them here.
     */
    private int savedBoxMaxX = 0,
    savedBoxMaxY = 0, savedBoxMaxZ = 0;
    /**
     * Zero means no saved box data: buildSavedSurroundingBox returns null, saveExtra writes no box
     * keys, and containsBlock skips its last fallback.
     */
    private int savedGridCount = 0;
    private BlockPos savedOriginPos = null;

    /**
     * Returns 0 when loadExtra found no "boxMinX"/"gridCount" keys.
     */
    public int getSavedGridCount() {
        return savedGridCount;
    }

    /**
     * Four bytes per pixel (R, G, B, A); reallocateBuffer keeps the length at pixelWidth *
     * pixelHeight * 4. Null until the first allocation or load.
     */
    public byte[] pixelBuffer = null;
    // Touch-Event-Listener für bidirektionalen Input/Output.
    public final List<Consumer<TouchEvent>> touchListeners = new ArrayList<>();
    @OnlyIn(Dist.CLIENT)
    private int textureId = -1;
    /**
     * Volatile so a write on one thread is seen by another; set to true whenever the buffer is
     * replaced, loaded or copied, and nothing in this class clears it.
     */
    public volatile boolean dirty = true;

    /**
     * Touch-Event vom Client, das an alle Listener dispatched wird.
     * Enthält Pixel-Koordinaten, normalisierte UV-Koordinaten (0.0-1.0),
     * Klick-Typ, Button und Player.
     */
    public static class TouchEvent {
        /**
         * All fields are final, so one event object can be passed to every listener without any
         * listener changing what the next one sees.
         */
        public final String type;
        public final int pixelX, pixelY;
        public final double normU, normV;
        public final int button;
        public final Player player;

        public TouchEvent(String type, int pixelX, int pixelY, double normU, double normV, int button, Player player) {
            this.type = type;
            this.pixelX = pixelX;
            this.pixelY = pixelY;
            this.normU = normU;
            this.normV = normV;
            this.button = button;
            this.player = player;
        }
    }

    /**
     * The instanceof test passes only if the runtime class implements IUnbreakableStructure, which
     * this declaration does not list itself; if it passes, the structure starts out unbreakable.
     */
    public BetterTilesScreen(LittleStructureType type, IStructureParentCollection mainBlock) {
        super(type, mainBlock);
        if (this instanceof IUnbreakableStructure usb)
            usb.bettertiles$setUnbreakable(true);
    }

    /**
     * The position is ignored and the value is clamped again, because loadExtra can store any int:
     * brightness 20 gives 15, and -3 gives 0.
     */
    public int getLightValue(BlockPos pos) {
        return Math.max(0, Math.min(15, brightness));
    }

    /**
     * Sets both bits 0x8 and 0x40000 for any brightness above 0 and clears both otherwise. For
     * example, a base attribute of 0x40001 with brightness 0 becomes 0x1.
     */
    @Override
    public int getAttribute() {
        int attr = super.getAttribute();
        // Licht-Attribut-Flags (0x8 und 0x40000)
        if (brightness > 0) {
            attr |= 8;
            attr |= 0x40000;
        } else {
            attr &= ~(8 | 0x40000);
        }
        return attr;
    }

    /**
     * Null becomes "" and surrounding spaces are trimmed before ScreenManager gets the old and new
     * names. The call and updateStructure run even when the channel is unchanged.
     */
    public void setChannel(String newChannel) {
        String old = this.channel;
        this.channel = newChannel != null ? newChannel.trim() : "";
        // Registry handling
        ScreenManager.updateChannel(this, old, this.channel);
        updateStructure();
    }

    /**
     * A null facing or the current facing causes no change and no updateStructure call.
     */
    public void setFacing(Facing newFacing) {
        if (newFacing != null && this.facing != newFacing) {
            this.facing = newFacing;
            updateStructure();
        }
    }

    /**
     * The attribute refresh runs only when the clamped value differs: at 15, a request for 30
     * clamps to 15, skips the refresh and still calls updateStructure. Exceptions from the refresh
     * are discarded.
     */
    public void setBrightness(int level) {
        int old = this.brightness;
        this.brightness = Math.max(0, Math.min(15, level));
        if (old != this.brightness) {
            try {
                tryAttributeChangeForBlocks();
            } catch (Exception ex) {
            }
        }
        updateStructure();
    }

    /**
     * Setzt die Dichte (Pixel pro Block) und berechnet die Auflösung neu.
     * Bei size=1 Block und density=128: 128x128 Pixel Auflösung.
     * 
     * @param dpi Pixel pro Block (1-4096)
     */
    public void setDensity(int dpi) {
        // Values are clamped to 1..4096 (5000 becomes 4096), and density mode is switched back on
        // before recalculating, otherwise recalculateResolution would return early.
        this.density = Math.max(1, Math.min(4096, dpi));
        this.customResolution = false; // Density-Modus, nicht manuelle Auflösung
        recalculateResolution();
        updateStructure();
    }

    /**
     * Setzt manuelle Auflösung (für Fortgeschrittene).
     * Deaktiviert das Density-System.
     */
    public void setResolution(int w, int h) {
        // Validierung: Erlaubt 1-4096
        this.pixelWidth = Math.max(1, Math.min(4096, w));
        this.pixelHeight = Math.max(1, Math.min(4096, h));
        this.customResolution = true; // Manueller Modus aktiv
        // Replaces the buffer only if the byte count changed; a new buffer loses the old pixels
        // and starts opaque black.
        reallocateBuffer();
        updateStructure();
    }

    /**
     * Bestimmt die effektive Ausrichtung basierend auf dem Aspekt-Verhältnis.
     * Wenn ein Würfel (alle Achsen gleich), wird die eingestellte Ausrichtung
     * verwendet.
     * Ansonsten wird die Ausrichtung basierend auf der Form bestimmt.
     */
    public Facing getEffectiveFacing(AABB aabb) {
        // Null inputs are handled first: with no box the stored facing (or NORTH) is returned, and
        // with no stored facing UP is returned. For a 2 x 1 x 0.0625 box (X, Y, Z) and a stored
        // UP, the thin axis is Z, so Facing.get(Axis.Z, true) is returned because UP is positive.
        if (aabb == null)
            return this.facing != null ? this.facing : Facing.NORTH;
        if (this.facing == null)
            return Facing.UP;
        double sx = aabb.getXsize();
        double sy = aabb.getYsize();
        double sz = aabb.getZsize();
        double maxDim = Math.max(sx, Math.max(sy, sz));
        double minDim = Math.min(sx, Math.min(sy, sz));

        // Wenn alle Achsen gleich groß sind (Würfel), nutze eingestellte Ausrichtung
        double tol = 0.0001;
        if ((maxDim - minDim) < tol)
            return this.facing;

        // Bestimme die kleinste Achse (Dicke)
        Axis thinAxis;
        // An axis counts as thinnest only if it is smaller than both others by more than the
        // tolerance. A 1 x 0.5 x 0.5 box has no single thinnest axis, so the stored facing is
        // returned unchanged.
        if (sy + tol < sx && sy + tol < sz)
            thinAxis = Axis.Y;
        else if (sz + tol < sx && sz + tol < sy)
            thinAxis = Axis.Z;
        else if (sx + tol < sy && sx + tol < sz)
            thinAxis = Axis.X;
        else
            return this.facing; // Fallback

        // Wenn eingestellte Ausrichtung mit der kleinsten Achse übereinstimmt, nutze
        // sie
        if (this.facing.axis == thinAxis)
            return this.facing;
        // Sonst: erzeuge Facing der dünnen Achse mit Richtung der eingestellten
        // Ausrichtung
        return this.facing.positive ? Facing.get(thinAxis, true) : Facing.get(thinAxis, false);
    }

    /**
     * Berechnet die Auflösung basierend auf Density und aktueller Struktur-Größe.
     * Gewährleistet 1:1 Pixel-Density unabhängig von der Größe des Blocks.
     */
    public void recalculateResolution() {
        // Only density mode gets here; manual resolution is never resized from the box.
        if (customResolution)
            return; // Manuelle Auflösung aktiv, nicht neu berechnen
        try {
            SurroundingBox sBox = null;
            try {
                // When the live box throws, the box is rebuilt from the saved NBT fields, which
                // may also give null; with null, nothing changes.
                sBox = this.getSurroundingBox();
            } catch (Throwable t) {
                // Fallback: Versuche, eine SurroundingBox aus gespeicherten Daten zu
                // rekonstruieren
                sBox = buildSavedSurroundingBox();
            }
            if (sBox != null) {
                AABB aabb = sBox.getAABB();
                Facing eff = getEffectiveFacing(aabb);
                // Bestimme Breite und Höhe basierend auf Ausrichtung
                // UP/DOWN: Breite=X, Höhe=Z (Boden/Decke)
                // NORTH/SOUTH: Breite=X, Höhe=Y (aufrecht)
                // EAST/WEST: Breite=Z, Höhe=Y (aufrecht, seitlich orientiert)
                double wBlocks, hBlocks;
                // The width and height axes match getPhysicalWidthBlocks/getPhysicalHeightBlocks.
                // For example, NORTH on a box 2 blocks along X and 1 along Y at density 256 gives
                // 512 x 256 pixels.
                if (eff == Facing.UP || eff == Facing.DOWN) {
                    wBlocks = aabb.getXsize();
                    hBlocks = aabb.getZsize();
                } else if (eff.axis == Axis.Z) {
                    wBlocks = aabb.getXsize();
                    hBlocks = aabb.getYsize();
                } else {
                    wBlocks = aabb.getZsize();
                    hBlocks = aabb.getYsize();
                }
                this.pixelWidth = Math.max(1, (int) Math.round(wBlocks * this.density));
                this.pixelHeight = Math.max(1, (int) Math.round(hBlocks * this.density));
                // Guards the int byte count in reallocateBuffer: density 4096 on a 16 x 16 face
                // gives 65536 x 65536 x 4 bytes, above Integer.MAX_VALUE, so the resolution falls
                // back to 128 x 128.
                if ((long) this.pixelWidth * this.pixelHeight * 4L > Integer.MAX_VALUE) {
                    this.pixelWidth = 128;
                    this.pixelHeight = 128;
                }
                reallocateBuffer();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Allokiert den Pixel-Buffer neu falls die Dimensionen sich geändert haben.
     */
    public void reallocateBuffer() {
        // Computed in int, so callers keep the product within range (loadExtra and
        // recalculateResolution check it). 128 x 128 gives 65536 bytes; a buffer of the same size
        // keeps its content and dirty state.
        int requiredSize = pixelWidth * pixelHeight * 4;
        if (pixelBuffer == null || pixelBuffer.length != requiredSize) {
            pixelBuffer = new byte[requiredSize];
            // Initialisiere mit schwarz (RGB=0, Alpha=255)
            for (int i = 0; i < requiredSize; i += 4) {
                pixelBuffer[i] = (byte) 0; // R
                pixelBuffer[i + 1] = (byte) 0; // G
                pixelBuffer[i + 2] = (byte) 0; // B
                pixelBuffer[i + 3] = (byte) 255; // A
            }
            dirty = true;
        }
    }

    /**
     * Berechnet die physische Breite des Screens in Blöcken.
     * Berücksichtigt die Ausrichtung und die SurroundingBox.
     */
    public static double getPhysicalWidthBlocks(AABB aabb, Facing facing) {
        // Same axis choice as recalculateResolution: X for floors, ceilings and Z-axis facings, Z
        // for X-axis facings.
        if (facing == Facing.UP || facing == Facing.DOWN) {
            return aabb.getXsize();
        } else {
            return (facing.axis == Axis.Z) ? aabb.getXsize() : aabb.getZsize();
        }
    }

    /**
     * Berechnet die physische Höhe des Screens in Blöcken.
     * Berücksichtigt die Ausrichtung und die SurroundingBox.
     */
    public static double getPhysicalHeightBlocks(AABB aabb, Facing facing) {
        // Z for UP/DOWN, otherwise Y, matching the height used by recalculateResolution.
        if (facing == Facing.UP || facing == Facing.DOWN) {
            return aabb.getZsize(); // Z = Höhe bei UP/DOWN
        } else {
            return aabb.getYsize(); // Y = Höhe bei aufrechten Ausrichtungen
        }
    }

    /**
     * Berechnet die physische Dicke/Tiefe des Screens in Blöcken.
     * Berücksichtigt die Ausrichtung und die SurroundingBox.
     */
    public static double getPhysicalThicknessBlocks(AABB aabb, Facing facing) {
        // The axis left over after width and height, for example Z for NORTH/SOUTH.
        if (facing == Facing.UP || facing == Facing.DOWN) {
            return aabb.getYsize(); // Y = Dicke bei UP/DOWN
        } else {
            return (facing.axis == Axis.Z) ? aabb.getZsize() : aabb.getXsize();
        }
    }

    // Laden von Struktur-Feldern
    protected void loadExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        // CompoundTag.getString gives "" for a missing key, so old data without a channel loads as
        // no channel.
        this.channel = nbt.getString("channel");
        // Facing-Ordinal wird auf den gültigen Bereich begrenzt
        if (nbt.contains("facing")) {
            int ordinal = nbt.getInt("facing");
            // floorMod wraps any stored ordinal into range, so -1 maps to the last Facing value
            // instead of throwing.
            this.facing = Facing.values()[Math.floorMod(ordinal, Facing.values().length)];
        }
        this.brightness = nbt.getInt("brightness");
        // Density wird gespeichert, falls verfügbar
        this.density = nbt.contains("density") ? Math.max(1, Math.min(4096, nbt.getInt("density"))) : 256;
        this.pixelWidth = nbt.contains("pixelWidth") ? nbt.getInt("pixelWidth") : 128;
        this.pixelHeight = nbt.contains("pixelHeight") ? nbt.getInt("pixelHeight") : 128;
        this.customResolution = nbt.getBoolean("customRes");
        // Manual mode clamps each side to 4096 like setResolution; density mode only bounds the
        // product below. For example, a custom 5000 x 100 loads as 4096 x 100.
        int maxDimension = this.customResolution ? 4096 : Integer.MAX_VALUE;
        this.pixelWidth = Math.max(1, Math.min(maxDimension, this.pixelWidth));
        this.pixelHeight = Math.max(1, Math.min(maxDimension, this.pixelHeight));
        if ((long) this.pixelWidth * this.pixelHeight * 4L > Integer.MAX_VALUE) {
            this.pixelWidth = 128;
            this.pixelHeight = 128;
        }
        this.interactionRange = nbt.contains("interactionRange") ? nbt.getDouble("interactionRange") : 256.0;
        if (this instanceof IUnbreakableStructure usb)
            usb.bettertiles$setUnbreakable(true);
        // Lade gespeicherte Daten für spätere Rekonstruktion
        if (nbt.contains("boxMinX") && nbt.contains("gridCount")) {
            // Read only when both "boxMinX" and "gridCount" exist; otherwise the fields keep their
            // earlier values.
            savedBoxMinX = nbt.getInt("boxMinX");
            savedBoxMinY = nbt.getInt("boxMinY");
            savedBoxMinZ = nbt.getInt("boxMinZ");
            savedBoxMaxX = nbt.getInt("boxMaxX");
            savedBoxMaxY = nbt.getInt("boxMaxY");
            savedBoxMaxZ = nbt.getInt("boxMaxZ");
            savedGridCount = nbt.getInt("gridCount");
            savedOriginPos = nbt.contains("originPos") ? BlockPos.of(nbt.getLong("originPos")) : null;
        }
        // Any read or inflate failure is discarded and the buffer stays as it was.
        if (nbt.contains("pixelsDeflated")) {
            try {
                byte[] compressed = nbt.getByteArray("pixelsDeflated");
                ByteArrayInputStream bais = new ByteArrayInputStream(compressed);
                try (InflaterInputStream iis = new InflaterInputStream(bais)) {
                    // Lese die erwartete Puffer-Größe (RGBA * pixelWidth * pixelHeight)
                    int expectedSize = pixelWidth * pixelHeight * 4;
                    // Reads at most the expected size, so extra bytes are ignored; a shorter
                    // stream gives fewer bytes and the decoded pixels are dropped.
                    byte[] decompressed = iis.readNBytes(expectedSize);
                    if (decompressed.length == expectedSize)
                        pixelBuffer = decompressed;
                }
            } catch (Throwable t) {
            }
        }
        // Handles no stored pixels, a failed inflate, or a buffer left over at a different size,
        // so the invariant on pixelBuffer length holds after loading.
        if (pixelBuffer == null || pixelBuffer.length != pixelWidth * pixelHeight * 4)
            reallocateBuffer();
        // Set even when nothing changed, so a loaded screen is always treated as needing an
        // upload.
        this.dirty = true;
    }

    /**
     * Rekonstruiert eine SurroundingBox aus gespeicherten Daten (für Fallback wenn
     * getSurroundingBox() nicht verfügbar ist).
     */
    public SurroundingBox buildSavedSurroundingBox() {
        // The origin is the saved origin, else the main block's position; with neither, or no grid
        // count, there is nothing to build. Any exception also gives null, so callers only need to
        // check for null.
        if (savedGridCount <= 0)
            return null;
        try {
            BlockPos origin = savedOriginPos != null ? savedOriginPos : (mainBlock != null ? mainBlock.getPos() : null);
            if (origin == null)
                return null;
            LittleGrid g = LittleGrid.get(savedGridCount);
            SurroundingBox s = new SurroundingBox(false, getStructureLevel());
            // One tile spanning the saved grid box gives the SurroundingBox the same bounds the
            // structure had when saved.
            s.add(g, origin, Collections.singletonList(new LittleTile(
                    new LittleElement(Blocks.BLACK_CONCRETE.defaultBlockState(), 0xFF000000),
                    new LittleBox(savedBoxMinX, savedBoxMinY, savedBoxMinZ, savedBoxMaxX, savedBoxMaxY,
                            savedBoxMaxZ))));
            return s;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void postLoad() {
        // Registration here covers a screen whose chunk is loaded again, since afterPlaced runs
        // only on placement.
        super.postLoad();
        // Registriere nach dem Laden in den ScreenManager (wichtig für Chunk-Reload)
        ScreenManager.register(this);
    }

    // Speichern von Struktur-Feldern
    protected void saveExtra(CompoundTag nbt, HolderLookup.Provider provider) {
        // Keys here must match loadExtra exactly; for example, "customRes" is read back with
        // getBoolean.
        nbt.putString("channel", channel != null ? channel : "");
        // Facing immer mit Fallback speichern
        nbt.putInt("facing", facing != null ? facing.ordinal() : Facing.NORTH.ordinal());
        nbt.putInt("brightness", brightness);
        nbt.putInt("density", density);
        nbt.putInt("pixelWidth", pixelWidth);
        nbt.putInt("pixelHeight", pixelHeight);
        nbt.putBoolean("customRes", customResolution);
        nbt.putDouble("interactionRange", interactionRange);
        // Durabilität: Screens sind unverwüstbar
        nbt.putBoolean("unbreakable", true);
        // Speichere gespeicherte Daten, wenn vorhanden
        if (savedGridCount > 0) {
            // Writes back only what loadExtra read, so the saved box survives a save/load cycle
            // without the live box.
            nbt.putInt("boxMinX", savedBoxMinX);
            nbt.putInt("boxMinY", savedBoxMinY);
            nbt.putInt("boxMinZ", savedBoxMinZ);
            nbt.putInt("boxMaxX", savedBoxMaxX);
            nbt.putInt("boxMaxY", savedBoxMaxY);
            nbt.putInt("boxMaxZ", savedBoxMaxZ);
            nbt.putInt("gridCount", savedGridCount);
            if (savedOriginPos != null)
                nbt.putLong("originPos", savedOriginPos.asLong());
        }
        // The whole buffer is deflated; loadExtra inflates only pixelWidth * pixelHeight * 4
        // bytes, so the dimensions saved above must describe this buffer. A compression error
        // drops only the pixel key.
        if (pixelBuffer != null && pixelBuffer.length > 0) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try (DeflaterOutputStream dos = new DeflaterOutputStream(baos)) {
                    dos.write(pixelBuffer);
                    dos.finish();
                }
                nbt.putByteArray("pixelsDeflated", baos.toByteArray());
            } catch (Throwable t) {
            }
        }
    }

    // Prüft, ob die Position zu einem der Screen-Blöcke gehört
    public boolean containsBlock(BlockPos pos) {
        // Checks are ordered from cheapest to most general: exact main-block or saved-origin
        // position, the connector list, then the inclusive block range of the live box, and last
        // the saved box.
        if (pos == null)
            return false;
        if (mainBlock != null && pos.equals(mainBlock.getPos()))
            return true;
        if (savedOriginPos != null && pos.equals(savedOriginPos))
            return true;
        // Primäre Methode: Versuche StructureBlockConnector-Liste
        if (this instanceof ILittleStructureBlocks accessor) {
            List<StructureBlockConnector> list = accessor.bettertiles$getBlocks();
            if (list != null) {
                for (StructureBlockConnector con : list) {
                    if (pos.equals(con.getAbsolutePos()))
                        return true;
                }
            }
        }
        // Fallback 1: Nutze SurroundingBox, wenn verfügbar
        try {
            SurroundingBox sBox = this.getSurroundingBox();
            if (sBox != null && sBox.count() > 0) {
                BlockPos min = sBox.getMinPos();
                BlockPos max = sBox.getMaxPos();
                if (min != null && max != null) {
                    if (pos.getX() >= min.getX() && pos.getX() <= max.getX() &&
                            pos.getY() >= min.getY() && pos.getY() <= max.getY() &&
                            pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ()) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
        }
        // Fallback 2: Nutze gespeicherte Origin-Position + gespeicherte Box-Daten
        if (savedOriginPos != null && savedGridCount > 0) {
            // Converts grid units to block offsets; floorDiv keeps negative coordinates in the
            // lower block, so -1 maps to -1. With grid 16, min 0, max 32 and origin x 100, the
            // range is 100..101. max(min, max-1) still covers the min block when the box is
            // zero-width.
            int minBX = savedOriginPos.getX() + Math.floorDiv(savedBoxMinX, savedGridCount);
            int maxBX = savedOriginPos.getX() + Math.floorDiv(Math.max(savedBoxMinX, savedBoxMaxX - 1), savedGridCount);
            int minBY = savedOriginPos.getY() + Math.floorDiv(savedBoxMinY, savedGridCount);
            int maxBY = savedOriginPos.getY() + Math.floorDiv(Math.max(savedBoxMinY, savedBoxMaxY - 1), savedGridCount);
            int minBZ = savedOriginPos.getZ() + Math.floorDiv(savedBoxMinZ, savedGridCount);
            int maxBZ = savedOriginPos.getZ() + Math.floorDiv(Math.max(savedBoxMinZ, savedBoxMaxZ - 1), savedGridCount);
            if (pos.getX() >= minBX && pos.getX() <= maxBX &&
                    pos.getY() >= minBY && pos.getY() <= maxBY &&
                    pos.getZ() >= minBZ && pos.getZ() <= maxBZ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prüft ob ein Parent ein BetterTilesScreen ist.
     *
     * 1. getStructure() gibt BetterTilesScreen zurück
     * 2. StructureParentCollection → Struktur-Position ist ein bekannter
     * Screen-Block
     * 3. StructureParentCollection → getBE() ist ein Screen-Block oder hat einen
     * Screen in loadedStructures()
     *
     * @param parent Der Parent zum Prüfen
     * @return true wenn der Parent zu einem BetterTilesScreen gehört
     */
    public static boolean isScreenParent(IParentCollection parent) {
        // Tries the structure itself, then the structure position, then the tile entity's position
        // and loaded structures. Every exception is swallowed, so an unreadable parent reads as
        // not a screen.
        if (parent == null || !parent.isStructure()) {
            return false;
        }

        // 1. Versuche getStructure()
        try {
            LittleStructure structure = parent.getStructure();
            if (structure instanceof BetterTilesScreen) {
                return true;
            }
        } catch (Throwable t) {
            // Ignoriere Fehler
        }

        // 2. Prüfe StructureParentCollection direkt
        if (parent instanceof StructureParentCollection spc) {
            try {
                // Versuche Screen-Block-Position zu erhalten (wenn verfügbar)
                BlockPos sPos = spc.getStructurePosition();
                if (sPos != null && ScreenManager.isScreenBlock(sPos)) {
                    return true;
                }

                // Im BE suchen
                BETiles be = spc.getBE();
                if (be != null) {
                    // Prüfe, ob es ein Screen-Block ist
                    if (ScreenManager.isScreenBlock(be.getBlockPos())) {
                        return true;
                    }
                    // Suche in geladenen Strukturen
                    for (LittleStructure s : be.loadedStructures()) {
                        if (s instanceof BetterTilesScreen)
                            return true;
                    }
                }
            } catch (Throwable t) {
                // Ignoriere Fehler
            }
        }

        return false;
    }

    /**
     * Prüft, ob ein BetterTiles-Screen-Block existiert.
     *
     * Prüft zuerst bekannte Block-Positionen direkt, danach die Strukturen.
     *
     * @param be Das BETiles-Element zum Prüfen
     * @return true wenn dieser BE einen BetterTiles-Screen enthält
     */
    public static boolean isScreenBlock(BETiles be) {
        // The cheap position lookup runs first; the group scan goes through isScreenParent, and
        // the loaded-structure scan catches screens that have no group in this block.
        if (be == null)
            return false;
        // Primäre Prüfung: Ist dies eine bekannte Screen-Block-Position?
        if (ScreenManager.isScreenBlock(be.getBlockPos())) {
            return true;
        }
        // Sekundäre Prüfung: Prüfe Strukturen
        for (IParentCollection p : be.groups()) {
            if (p.isStructure() && isScreenParent(p))
                return true;
        }
        for (LittleStructure s : be.loadedStructures()) {
            if (s instanceof BetterTilesScreen)
                return true;
        }
        return false;
    }

    @Override
    protected void transferOverFormChange(LittleStructure newStructure) {
        // Copies the settings and clones the pixel array so the two structures never share one
        // buffer. The saved box fields are not copied, and registration happens only for a
        // non-blank channel.
        super.transferOverFormChange(newStructure);
        if (newStructure instanceof BetterTilesScreen other) {
            other.channel = this.channel;
            other.facing = this.facing;
            other.brightness = this.brightness;
            other.density = this.density;
            other.pixelWidth = this.pixelWidth;
            other.pixelHeight = this.pixelHeight;
            other.customResolution = this.customResolution;
            other.interactionRange = this.interactionRange;
            if (this.pixelBuffer != null)
                other.pixelBuffer = this.pixelBuffer.clone();
            other.dirty = true;
            // Bei Kanal-Übergabe an der neuen Struktur registrieren
            if (other.channel != null && !other.channel.trim().isEmpty())
                ScreenManager.register(other);
        }
    }

    @Override
    public void afterPlaced() {
        // Unbreakable is set again after placement in addition to the constructor, then the screen
        // is registered.
        super.afterPlaced();
        // Screens sind unzerstörbar
        if (this instanceof IUnbreakableStructure usb)
            usb.bettertiles$setUnbreakable(true);
        // Wenn ein BetterTilesScreen platziert wird, registriere ihn
        ScreenManager.register(this);
    }

    @Override
    public void structureDestroyed() {
        // Unregistration follows the parent's teardown.
        super.structureDestroyed();
        ScreenManager.unregister(this);
    }

    // zusätzliche LittleTiles Lifecycle hooks
    @Override
    public void tileDestroyed() {
        // Exceptions from the parent are swallowed so unregister always runs.
        try {
            super.tileDestroyed();
        } catch (Throwable ignored) {
        }
        ScreenManager.unregister(this);
    }

    @Override
    public void removeStructure(LittleUpdateCollector neighbor)
            throws CorruptedConnectionException, NotYetConnectedException {
        // If the parent throws one of the declared exceptions, unregister is not reached.
        super.removeStructure(neighbor);
        ScreenManager.unregister(this);
    }

    public boolean hasWrenchInfo() {
        return true;
    }

    /**
     * Opens the GUI only on the client and only if a callback is set, passing the shape-based
     * facing when the live box can be read. It returns true on both sides.
     */
    public boolean wrenchInteract(Player player) {
        if (isClient() && CLIENT_CHANNEL_GUI_OPENER != null) {
            Facing effectiveFacing = this.facing != null ? this.facing : Facing.NORTH;
            try {
                SurroundingBox sBox = this.getSurroundingBox();
                if (sBox != null)
                    effectiveFacing = getEffectiveFacing(sBox.getAABB());
            } catch (Throwable t) {
            }
            CLIENT_CHANNEL_GUI_OPENER.accept(this, effectiveFacing);
        }
        return true;
    }

    // Static helpers for calculateU/V and calculateWorldPos
    public static double calculateU(Facing facing, AABB aabb, Vec3 hitVec) {
        // Each divisor is at least 0.0001, so a flat box gives a large value instead of a division
        // by zero. NORTH measures from maxX: box x 0..2, hit x 0.5 gives (2 - 0.5) / 2 = 0.75.
        // Null facing gives 0.
        if (facing == Facing.UP || facing == Facing.DOWN)
            return (hitVec.x - aabb.minX) / Math.max(0.0001, aabb.getXsize());
        else if (facing == Facing.SOUTH)
            return (hitVec.x - aabb.minX) / Math.max(0.0001, aabb.getXsize());
        else if (facing == Facing.NORTH)
            return (aabb.maxX - hitVec.x) / Math.max(0.0001, aabb.getXsize());
        else if (facing == Facing.EAST)
            return (aabb.maxZ - hitVec.z) / Math.max(0.0001, aabb.getZsize());
        else if (facing == Facing.WEST)
            return (hitVec.z - aabb.minZ) / Math.max(0.0001, aabb.getZsize());
        return 0.0;
    }

    /**
     * V runs down from maxY on upright faces: box y 10..12, hit y 11.5 gives (12 - 11.5) / 2 =
     * 0.25. DOWN measures from maxZ.
     */
    public static double calculateV(Facing facing, AABB aabb, Vec3 hitVec) {
        if (facing == Facing.UP)
            return (hitVec.z - aabb.minZ) / Math.max(0.0001, aabb.getZsize());
        else if (facing == Facing.DOWN)
            return (aabb.maxZ - hitVec.z) / Math.max(0.0001, aabb.getZsize());
        else
            return (aabb.maxY - hitVec.y) / Math.max(0.0001, aabb.getYsize());
    }

    /**
     * Inverse of calculateU/calculateV, placing the point on the face plane. NORTH with box x 0..2
     * and u 0.75 gives x = 2 - 1.5 = 0.5, the hit from the calculateU example. Null facing takes
     * the last branch, the minX plane.
     */
    public static Vec3 calculateWorldPos(Facing facing, AABB aabb, double u, double v) {
        double x, y, z;
        if (facing == Facing.UP) {
            x = aabb.minX + u * aabb.getXsize();
            y = aabb.maxY;
            z = aabb.minZ + v * aabb.getZsize();
        } else if (facing == Facing.DOWN) {
            x = aabb.minX + u * aabb.getXsize();
            y = aabb.minY;
            z = aabb.maxZ - v * aabb.getZsize();
        } else if (facing == Facing.SOUTH) {
            x = aabb.minX + u * aabb.getXsize();
            y = aabb.maxY - v * aabb.getYsize();
            z = aabb.maxZ;
        } else if (facing == Facing.NORTH) {
            x = aabb.maxX - u * aabb.getXsize();
            y = aabb.maxY - v * aabb.getYsize();
            z = aabb.minZ;
        } else if (facing == Facing.EAST) {
            x = aabb.maxX;
            y = aabb.maxY - v * aabb.getYsize();
            z = aabb.maxZ - u * aabb.getZsize();
        } else {
            x = aabb.minX;
            y = aabb.maxY - v * aabb.getYsize();
            z = aabb.minZ + u * aabb.getZsize();
        }
        return new Vec3(x, y, z);
    }

    /**
     * Sneaking opens the channel GUI on the client, as wrenchInteract does; both paths return the
     * same sided success.
     */
    public InteractionResult use(Level level, LittleTileContext context, BlockPos pos, Player player, BlockHitResult hit) {
        if (player != null && player.isShiftKeyDown()) {
            if (level.isClientSide() && CLIENT_CHANNEL_GUI_OPENER != null) {
                Facing effectiveFacing = this.facing != null ? this.facing : Facing.NORTH;
                try {
                    SurroundingBox sBox = this.getSurroundingBox();
                    if (sBox != null)
                        effectiveFacing = getEffectiveFacing(sBox.getAABB());
                } catch (Throwable t) {
                }
                CLIENT_CHANNEL_GUI_OPENER.accept(this, effectiveFacing);
            }
            return InteractionResult.sidedSuccess(level.isClientSide());
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    /**
     * Returned relative to the main block's position and grown by 2 blocks per side; with no box
     * or no main block, a fixed 128-block cube around the block is used.
     */
    public AABB getRenderBoundingBox() {
        SurroundingBox sBox = null;
        try {
            sBox = this.getSurroundingBox();
        } catch (Throwable t) {
            sBox = buildSavedSurroundingBox();
        }
        if (sBox == null || mainBlock == null)
            return new AABB(-64, -64, -64, 64, 64, 64);
        BlockPos pos = mainBlock.getPos();
        return sBox.getAABB().move(-pos.getX(), -pos.getY(), -pos.getZ()).inflate(2.0);
    }

    /**
     * Twice the default interactionRange of 256.
     */
    public double getMaxRenderDistance() {
        return 512.0;
    }

    @OnlyIn(Dist.CLIENT)
    public void renderTick(PoseStack pose, MultiBufferSource buffer, BlockPos pos, float partialTicks) {
        // The client check guards against calls on a server-side structure; all drawing is in the
        // client handler.
        if (!isClient())
            return;
        BetterTilesScreenClientHandler.renderTick(this, pose, buffer, pos, partialTicks);
    }

    @Override
    public void unload() {
        // Unregisters whenever the structure unloads; postLoad registers it again on reload.
        super.unload();
        ScreenManager.unregister(this);
    }

    /**
     * Does nothing without a channel or a callback, and swallows any exception from the callback
     * so callers never fail here.
     */
    public static void markChannelDirty(String channel) {
        if (channel != null && CLIENT_CHANNEL_DIRTY_NOTIFIER != null) {
            try {
                CLIENT_CHANNEL_DIRTY_NOTIFIER.accept(channel);
            } catch (Throwable t) {
            }
        }
    }

}

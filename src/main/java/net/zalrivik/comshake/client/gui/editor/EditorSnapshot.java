/*
 * Records the state of ten effect managers when it is constructed, through its field initializers,
 * and puts each of them back in restore(). Because capture happens at construction, an instance
 * made before any effect is changed lets restore revert everything the editor did. The captured
 * objects are final and never replaced, so every call to restore() applies the same saved state.
 */
package net.zalrivik.comshake.client.gui.editor;

import net.zalrivik.comshake.client.BlurManager;
import net.zalrivik.comshake.client.ChromaticManager;
import net.zalrivik.comshake.client.FovManager;
import net.zalrivik.comshake.client.RadialBlurManager;
import net.zalrivik.comshake.client.SaturationManager;
import net.zalrivik.comshake.client.ShakeManager;
import net.zalrivik.comshake.client.StripsManager;
import net.zalrivik.comshake.client.TiltManager;
import net.zalrivik.comshake.client.VignetteManager;
import net.zalrivik.comshake.client.VolumeManager;

public class EditorSnapshot {
    private final FovManager.Snapshot fov = FovManager.captureSnapshot();
    private final TiltManager.Snapshot tilt = TiltManager.captureSnapshot();
    private final ChromaticManager.Snapshot chromatic = ChromaticManager.captureSnapshot();
    private final SaturationManager.Snapshot saturation = SaturationManager.captureSnapshot();
    private final BlurManager.Snapshot blur = BlurManager.captureSnapshot();
    private final ShakeManager.Snapshot shake = ShakeManager.captureSnapshot();
    private final StripsManager.Snapshot strips = StripsManager.captureSnapshot();
    private final RadialBlurManager.Snapshot radialBlur = RadialBlurManager.captureSnapshot();
    private final VolumeManager.Snapshot volume = VolumeManager.captureSnapshot();
    private final VignetteManager.Snapshot vignette = VignetteManager.captureSnapshot(); 

    /**
     * Calls each manager's restoreSnapshot with the state it captured, in the same order the
     * fields declare them.
     */
    public void restore() {
        FovManager.restoreSnapshot(fov);
        TiltManager.restoreSnapshot(tilt);
        ChromaticManager.restoreSnapshot(chromatic);
        SaturationManager.restoreSnapshot(saturation);
        BlurManager.restoreSnapshot(blur);
        ShakeManager.restoreSnapshot(shake);
        StripsManager.restoreSnapshot(strips);
        RadialBlurManager.restoreSnapshot(radialBlur);
        VolumeManager.restoreSnapshot(volume);
        VignetteManager.restoreSnapshot(vignette);
    }
}

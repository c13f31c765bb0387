/*
 * Drives the two AUC screens in a live game. The composition editor previews effects, copies the
 * matching command, and on exit restores the effects as they were when it opened. The layer screen
 * keeps its moves local and sends them to the server only on Save. TestGame.run returns the
 * printed screen, with each widget shown as its label and position, so the asserts look for titles
 * and labels. The layer file in the world folder is read back to check what was saved.
 */
package net.zalrivik.comshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.zalrivik.TestGame;
import net.zalrivik.comshake.client.ShakeManager;
import net.zalrivik.comshake.client.gui.editor.EditWindow;
import net.zalrivik.comshake.client.gui.editor.EditorScreen;
import net.zalrivik.comshake.layers.LayerConfig;
import net.zalrivik.comshake.layers.LayerManager;

class ComShakeScreensTest {

    /** The layer configuration of an earlier run would be read at the start. */
    @BeforeAll
    static void freshWorld() throws IOException {
        // Without an earlier file, the first start writes the default layers, which the layer test
        // relies on.
        Files.deleteIfExists(Path.of("saves", "world", "auc_layers.json"));
    }

    @Test
    void editorPreviewsCopiesCommandsUnlocksAndRevertsOnExit() {
        TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        // The click focuses the search field, and typing sha narrows the list.
        List<String> out = TestGame.run("/comeditor", "wait 2", "click", "type sha", "wait 1");
        assertTrue(out.contains("[SCREEN] AUC Composition Editor") && out.contains("  \"fov\" at 34,78"), out.toString());
        // In the screen printed last, shake has taken fov's row at 34,78, so the filter has
        // dropped fov.
        assertTrue(out.subList(out.lastIndexOf("[SCREEN] AUC Composition Editor"), out.size()).contains("  \"shake\" at 34,78")
            && !out.subList(out.lastIndexOf("[SCREEN] AUC Composition Editor"), out.size()).contains("  \"fov\" at 34,78"), out.toString());

        // Opens shake, clears the 0.0 strength field with three backspaces, types 2 and marks it
        // permanent; the preview then runs on the live managers.
        TestGame.run("click shake", "click 0.0", "key backspace", "key backspace", "key backspace", "type 2", "click perm", "wait 2");
        assertNotEquals(0f, mc.gameRenderer.getMainCamera().getRoll(), "previewed on the shake manager");
        TestGame.run("click cmd", "click copy", "wait 1");
        String command = mc.keyboardHandler.getClipboard();
        // The copied command keeps placeholders for the values the editor does not set.
        assertEquals("/permcomshake @s 2 <duration> <easing|none>", command);

        // Unlock closes the editor but leaves the previewed effects running.
        assertTrue(TestGame.run("click unlock", "wait 2").contains("[SCREEN] closed"));
        assertNotEquals(0f, mc.gameRenderer.getMainCamera().getRoll(), "unlocked, the effects stay");
        assertTrue(TestGame.run("key shift+h", "wait 2").contains("[SCREEN] AUC Composition Editor"));
        // Esc brings up the "exit?" prompt at 165,104, and "exit #3" confirms it, which closes the
        // screen.
        out = TestGame.run("key esc", "wait 1", "click exit #3", "wait 2");
        assertTrue(out.contains("  \"exit?\" at 165,104") && out.contains("[SCREEN] closed"), out.toString());
        assertFalse(ShakeManager.isActive(), "exit restores the snapshot taken at opening");
        assertEquals(0f, mc.gameRenderer.getMainCamera().getRoll());

        assertTrue(TestGame.run("key shift+h", "wait 2").contains("[SCREEN] AUC Composition Editor"), "Shift+H opens it with no screen");
        // A VOLUME window is built against the open editor only to read the command it generates.
        // It is marked permanent, so the command starts a permanent volume.
        EditWindow volume = new EditWindow((EditorScreen) mc.screen, 0, 0, EditWindow.EffectType.VOLUME);
        volume.isPerm = true;
        TestGame.run("key esc", "click exit #2", "wait 1");
        // The placeholders are filled with a 0.1 duration, with none as the shake easing and 0.5
        // as the volume easing, and both commands run as typed.
        out = TestGame.run(command.replace("<duration> <easing|none>", "0.1 none"),
            volume.generateCommand().replace("<duration> <easing|none>", "0.1 0.5"), "wait 5");
        assertEquals(List.of("[CHAT] [AUC] Started permanent shake (strength: 2.0, ramp time: 0.10s, easing: none) for 1 player(s)",
            "[CHAT] [AUC] Started permanent volume 1.00x (transition: 0.10s, easing: 0.50) for 1 player(s)"), out);
        assertTrue(ShakeManager.isActive());
        // Resets both permanent effects so that the next test starts without them.
        TestGame.run("/permcomshake @s reset 0 none", "/permcomvolume @s reset 0 none", "wait 2");
    }

    @Test
    void layerScreenMovesSavesOrCancelsAndTheStageDecidesTheCamera() throws IOException {
        Main game = TestGame.start();
        Minecraft mc = Minecraft.getInstance();
        Path file = Path.of("saves", "world", "auc_layers.json");
        // The first start wrote the default configuration to the world's auc_layers.json.
        assertEquals(LayerConfig.createDefault().toJson(), Files.readString(file), "written at the first start");

        // The scroll and the three ▲ clicks end with shake moved up into stage 2.
        List<String> out = TestGame.run("/comlayers", "wait 2", "scroll -20", "click ▲ #3", "click ▲ #2", "click ▲ #2", "wait 1");
        assertTrue(out.contains("[SCREEN] AUC Layer Configuration"), out.toString());
        // The manager still holds stage 1 until Save is clicked.
        assertEquals(1, LayerManager.getConfig().getItem("shake").getStage(), "nothing is sent before Save");
        out = TestGame.run("click Save", "wait 3");
        assertTrue(out.contains("[CHAT] [AUC] Layer configuration saved and synchronized to all players!"), out.toString());
        assertEquals(2, LayerManager.getConfig().getItem("shake").getStage());
        // Save updates both the file and the live manager.
        assertEquals(2, LayerConfig.fromJson(Files.readString(file)).getItem("shake").getStage());

        TestGame.run("/comshake @s 2 1 none", "wait 3");
        assertTrue(ShakeManager.isActive());
        // Moved out of stage 1, shake runs but leaves the camera still, while tilt, still in stage
        // 1, rolls it.
        assertEquals(0f, mc.gameRenderer.getMainCamera().getRoll(), "shake out of stage 1 leaves the camera");
        TestGame.run("/comtilt @s 20 1 none", "wait 3");
        assertNotEquals(0f, mc.gameRenderer.getMainCamera().getRoll(), "tilt still in stage 1");

        String saved = Files.readString(file);
        // Cancel discards the ▼ move.
        TestGame.run("/comlayers", "wait 2", "click ▼", "click Cancel", "wait 2");
        // Deopping in between makes the Save refused, so neither the file nor the live
        // configuration changes.
        TestGame.run("/comlayers", "wait 2", "console deop Dev", "click ▼", "wait 1");
        out = TestGame.run("click Save", "wait 3", "console op Dev", "wait 1");
        assertTrue(out.contains("[CHAT] [AUC] You must be an operator to change layer configuration."), out.toString());
        assertEquals(saved, Files.readString(file));
        assertEquals(saved, LayerManager.getConfig().toJson());

        // Runs on the game thread: it clears the live configuration and then reloads it from the
        // world's file.
        game.execute(() -> {
            LayerManager.setConfig(LayerConfig.createDefault());
            LayerManager.loadFromServerWorld(game.server);
        });
        TestGame.run("wait 1");
        assertEquals(2, LayerManager.getConfig().getItem("shake").getStage(), "read back at the next start");
        // Puts the default back so that later tests don't inherit shake in stage 2.
        game.execute(() -> LayerManager.setConfig(LayerConfig.createDefault()));
    }
}

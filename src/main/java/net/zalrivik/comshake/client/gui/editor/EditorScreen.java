/*
 * Shows a set of floating editor windows over the game view. The order of the windows list is also
 * their stacking order: the last entry draws on top and gets input first. The constructor captures
 * an EditorSnapshot, then starts every effect as permanent with baseline values. Closing or
 * exiting restores that snapshot and the previous hideGui setting. The static activeEditor and
 * isUnlockedMode fields let the screen be dismissed with its state kept and later shown again
 * through returnFromUnlocked. Edit windows are cached per effect type, and the command window
 * joins the commands of the modified ones.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.zalrivik.comshake.client.BlurManager;
import net.zalrivik.comshake.client.ChromaticManager;
import net.zalrivik.comshake.client.FovManager;
import net.zalrivik.comshake.client.ModKeyBindings;
import net.zalrivik.comshake.client.RadialBlurManager;
import net.zalrivik.comshake.client.SaturationManager;
import net.zalrivik.comshake.client.ShakeManager;
import net.zalrivik.comshake.client.StripsManager;
import net.zalrivik.comshake.client.TiltManager;
import net.zalrivik.comshake.client.VignetteManager;
import net.zalrivik.comshake.client.VolumeManager;

public class EditorScreen extends Screen {

    /**
     * Built in the constructor before preloadAllEffectsForEditor runs, so it holds the effect
     * state from before the editor changed anything; restore() reverts to exactly that.
     */
    private final EditorSnapshot snapshot;
    /**
     * Index 0 draws first (bottom); the last entry draws on top and is the first to receive
     * clicks, keys and typed characters, so moving a window to the end brings it to the front.
     */
    private final List<EditorWindow> windows = new ArrayList<>();
    
    /**
     * An entry stays here after closeWindow removes its window from the list, so reopening an
     * effect keeps its edits and openCommandWindow can still read them.
     */
    private final Map<EditWindow.EffectType, EditWindow> cachedEditWindows = new EnumMap<>(EditWindow.EffectType.class);

    /**
     * Static so the instance outlives setScreen(null) in unlocked mode and returnFromUnlocked can
     * show it again; it is cleared on close and on exit.
     */
    public static EditorScreen activeEditor = null;
    
    // Tracks if the editor is hidden via the hotkey
    public static boolean isUnlockedMode = false; 
    
    private MainWindow mainWindow;
    private ConfirmationWindow confirmationWindow = null;
    private CommandWindow commandWindow = null;
    
    /**
     * Holds the player's hideGui value from before init forced it to true, and is written back on
     * close or exit.
     */
    private boolean wasHideGui = false;
    /**
     * init can run more than once, for example when setScreen shows this instance again; the guard
     * stops a second MainWindow from being created and stops wasHideGui being overwritten with the
     * forced true value.
     */
    private boolean initialized = false;

    public EditorScreen() {
        super(Component.literal("AUC Composition Editor"));
        this.snapshot = new EditorSnapshot();
        preloadAllEffectsForEditor();
        activeEditor = this;
    }

    /**
     * Gives every effect a running permanent instance at baseline arguments: the player's own FOV
     * for FovManager, and 1.0 or 0 for the others.
     */
    private void preloadAllEffectsForEditor() {
        float userFov = Minecraft.getInstance().options.fov().get();
        FovManager.startPermFov(userFov, 0f, 0f, true);
        
        VignetteManager.startPermVignette("circular", 1.0f, 0f, 0f, 0f, 0f, 0f, 0f, true);
        RadialBlurManager.startPermRadialBlur("circular", 1.0f, 0f, 0f, 0f, 0f, true);
        ChromaticManager.startPermChromatic(0f, 0f, 0f, true);
        SaturationManager.startPermSaturation(1.0f, 0f, 0f, true);
        TiltManager.startPermTilt(0f, 0f, 0f, true);
        StripsManager.startPermStrips(0f, 0f, 0f, 0f, 0f, 0f);
        BlurManager.startPermBlur(0f, 0f, 0f, true);
        ShakeManager.startPermShake(0f, 0f, 0f, true);
        VolumeManager.startPermVolume(1.0f, 0f, 0f, true);
    }

    public Font getFont() { return this.font; }

    @Override
    protected void init() {
        activeEditor = this; 
        
        if (!initialized) {
            wasHideGui = Minecraft.getInstance().options.hideGui;
            Minecraft.getInstance().options.hideGui = true;
            
            int mainX = 20;
            int mainY = 30;
            mainWindow = new MainWindow(this, mainX, mainY);
            windows.add(mainWindow);
            
            initialized = true;
        }
    }

    /**
     * Adds the window if it is absent; otherwise it removes and re-adds it, which moves it to the
     * end of the list and so to the front.
     */
    public void openWindow(EditorWindow window) {
        if (!windows.contains(window)) windows.add(window);
        else {
            windows.remove(window);
            windows.add(window);
        }
    }

    /**
     * Clearing the confirmation and command references makes their open methods build new windows
     * next time.
     */
    public void closeWindow(EditorWindow window) {
        windows.remove(window);
        if (window == confirmationWindow) confirmationWindow = null;
        if (window == commandWindow) commandWindow = null;
    }

    public boolean hasWindow(EditorWindow window) { return windows.contains(window); }

    /**
     * Only windows currently in the list count, so an edit window that is cached but closed
     * reports false.
     */
    public boolean isEffectWindowOpen(EditWindow.EffectType type) {
        for (EditorWindow w : windows) {
            if (w instanceof EditWindow ew && ew.type == type) return true;
        }
        return false;
    }

    public void openOrFocusEditWindow(EditWindow.EffectType type) {
        // A cached window keeps its values and is only re-added or moved to the front.
        if (cachedEditWindows.containsKey(type)) {
            EditWindow ew = cachedEditWindows.get(type);
            if (!windows.contains(ew)) {
                windows.add(ew);
            } else {
                windows.remove(ew);
                windows.add(ew);
            }
            return;
        }
        
        // New windows cascade in 20-pixel steps that repeat every four. For example, with five
        // windows already cached, 5 % 4 = 1, so the offset is 20: x is the main window's right
        // edge plus 30 and y is mainY plus 20. The result is then clamped so x is at most
        // width-210 and y at most height-160, and both are at least 10.
        int count = cachedEditWindows.size();
        int startX = Math.min(mainWindow.x + mainWindow.width + 10 + ((count % 4) * 20), this.width - 210);
        int startY = Math.min(mainWindow.y + ((count % 4) * 20), this.height - 160);
        
        EditWindow ew = new EditWindow(this, Math.max(10, startX), Math.max(10, startY), type);
        cachedEditWindows.put(type, ew);
        windows.add(ew);
    }

    public void openCommandWindow() {
        // The command window is rebuilt on every call so its text reflects the current edits.
        if (commandWindow != null) {
            windows.remove(commandWindow);
            commandWindow = null;
        }

        List<String> commands = new ArrayList<>();
        // EnumMap iterates in EffectType declaration order, so the command order is fixed no
        // matter which order the windows were opened in.
        for (EditWindow ew : cachedEditWindows.values()) {
            if (ew.isModified()) {
                String cmd = ew.generateCommand();
                if (cmd != null && !cmd.isEmpty()) {
                    commands.add(cmd);
                }
            }
        }
        
        // Two modified windows give "cmdA ; cmdB"; with none modified the text is empty.
        String fullCommand = String.join(" ; ", commands);
        int cmdX = (this.width - 260) / 2;
        int cmdY = (this.height - 140) / 2;
        commandWindow = new CommandWindow(this, cmdX, cmdY, fullCommand);
        windows.add(commandWindow);
    }

    public void openConfirmationWindow() {
        // An existing confirmation window is only brought to the front; otherwise a new one is
        // centred using a 160 by 70 area.
        if (confirmationWindow != null && windows.contains(confirmationWindow)) {
            windows.remove(confirmationWindow);
            windows.add(confirmationWindow);
            return;
        }
        int confX = (this.width - 160) / 2;
        int confY = (this.height - 70) / 2;
        confirmationWindow = new ConfirmationWindow(this, confX, confY);
        windows.add(confirmationWindow);
    }

    public void exitAndRevert() {
        // Clearing the flag first means onClose takes its reverting branch rather than the
        // keep-state branch.
        isUnlockedMode = false;
        activeEditor = null;
        snapshot.restore();
        Minecraft.getInstance().options.hideGui = wasHideGui;
        this.onClose();
    }

    public void unfocusAll() {
        for (EditorWindow window : windows) window.unfocus();
        // Cached edit windows that are not in the list are unfocused too, so a closed window
        // cannot keep text focus.
        for (EditWindow ew : cachedEditWindows.values()) ew.unfocus();
    }

    public void unfocusAllExcept(EditorWindow except) {
        for (EditorWindow window : windows) {
            if (window != except) window.unfocus();
        }
        for (EditWindow ew : cachedEditWindows.values()) {
            if (ew != except) ew.unfocus();
        }
    }
    
    // ==========================================
    // LOCK AND UNLOCK MECHANISM
    // ==========================================
    
    public void setUnlocked(boolean unlocked) {
        unfocusAll(); // Ensure no text boxes are active while hiding
        // The flag and activeEditor are set before the screen is cleared, so the input and render
        // guards see unlocked mode and returnFromUnlocked can bring back this same instance.
        if (unlocked) {
            isUnlockedMode = true;
            activeEditor = this; 
            Minecraft.getInstance().setScreen(null);
        } else {
            returnFromUnlocked();
        }
    }
    
    /**
     * If no editor is retained, a new EditorScreen is built, and it takes a fresh snapshot of
     * whatever effects are running at that moment.
     */
    public static void returnFromUnlocked() {
        isUnlockedMode = false;
        if (activeEditor != null) {
            activeEditor.unfocusAll();
            Minecraft.getInstance().setScreen(activeEditor);
        } else {
            Minecraft.getInstance().setScreen(new EditorScreen());
        }
    }

    public static boolean isUnlocked() {
        return isUnlockedMode;
    }

    /**
     * Static and dependent only on GuiGraphics, so it can be drawn without a screen instance. It
     * draws nothing unless unlocked, or when the window or font is missing. With text 100 pixels
     * wide the pill is 116 by 18 and sits 12 pixels from the top-right corner.
     */
    public static void renderUnlockedPill(net.minecraft.client.gui.GuiGraphics guiGraphics) {
        if (!isUnlockedMode) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getWindow() == null || mc.font == null) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        String keyName = net.zalrivik.comshake.client.ModKeyBindings.getUnlockReturnKeyName();
        String pillText = "Shift + " + keyName + " to return";
        int pillW = mc.font.width(pillText) + 16;
        int pillH = 18;
        int pillX = screenW - pillW - 12;
        int pillY = 12;

        // A one-pixel dark border is filled first and the translucent body is drawn inside it.
        guiGraphics.fill(pillX - 1, pillY - 1, pillX + pillW + 1, pillY + pillH + 1, 0xFF141414);
        guiGraphics.fill(pillX, pillY, pillX + pillW, pillY + pillH, 0xEE2A2A2A);
        
        guiGraphics.drawString(mc.font, pillText, pillX + 8, pillY + 5, 0xFFFFFFFF, false);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (isUnlockedMode) {
            renderUnlockedPill(guiGraphics);
            return; // Stop rendering the windows if hidden
        }

        // Drawing in list order lets later windows overdraw earlier ones.
        for (EditorWindow window : windows) {
            window.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (isUnlockedMode) return false;

        // Windows are searched from the top. Only the topmost window under the pointer is raised
        // and receives the click, and the event counts as handled whatever that window does with
        // it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            EditorWindow window = windows.get(i);
            if (window.isMouseOver(mouseX, mouseY)) {
                windows.remove(i);
                windows.add(window);
                window.mouseClicked(mouseX, mouseY, button);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (isUnlockedMode) return false;

        // Every window gets the release, so a drag that began in one window ends even if the
        // pointer has moved off it.
        for (int i = windows.size() - 1; i >= 0; i--) windows.get(i).mouseReleased(mouseX, mouseY, button);
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isUnlockedMode) return false;

        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isUnlockedMode) return false;

        // Only MainWindow and CommandWindow receive scrolling, and only while the pointer is over
        // them.
        for (int i = windows.size() - 1; i >= 0; i--) {
            EditorWindow w = windows.get(i);
            if (w.isMouseOver(mouseX, mouseY)) {
                if (w instanceof MainWindow mw) {
                    if (mw.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
                } else if (w instanceof CommandWindow cw) {
                    if (cw.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
                }
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (isUnlockedMode) return false; // Do not process esc or keystrokes if unlocked

        // 256 is the GLFW Escape key code. Escape toggles the confirmation window and returns
        // true, so super.keyPressed never sees it and never closes the screen directly.
        if (keyCode == 256) {
            if (confirmationWindow != null && windows.contains(confirmationWindow)) closeWindow(confirmationWindow);
            else openConfirmationWindow();
            return true;
        }
        
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).keyPressed(keyCode, scanCode, modifiers)) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (isUnlockedMode) return false;

        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).charTyped(codePoint, modifiers)) return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // Effects and hideGui are reverted only when the editor is not unlocked.
        if (!isUnlockedMode) {
            activeEditor = null;
            snapshot.restore();
            Minecraft.getInstance().options.hideGui = wasHideGui;
        }
        // While unlocked, the editor state and effects are kept
        super.onClose();
    }
}

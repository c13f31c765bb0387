/*
 * Client-side control over player input: server payloads choose which raw inputs and key-mapping
 * actions are blocked or reported, and input hooks query and feed this state. handleBlock and
 * handleListen write category flags and name sets. isInputBlocked, isActionBlocked,
 * isInputListened and isActionListened read them, checking the catch-all flags before the per-name
 * sets. Reported events go back to the server as PlayerInputEventPayload tagged "inputs" or
 * "actions". handleSimulate replays inputs on the main thread with isSimulating raised, so while
 * it runs every query and report method lets those inputs through without blocking or reporting
 * them.
 */
package net.zalrivik.bettertiles.client.input;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.zalrivik.bettertiles.network.PlayerInputBlockPayload;
import net.zalrivik.bettertiles.network.PlayerInputEventPayload;
import net.zalrivik.bettertiles.network.PlayerInputListenPayload;
import net.zalrivik.bettertiles.network.PlayerInputSimulatePayload;

public class PlayerInputClientManager {

    /**
     * If true, simulated inputs are in progress and blocking/listening must be bypassed.
     */
    private static volatile boolean isSimulating = false;
    
    /**
     * Blocked input names, stored normalized (trimmed and lower-cased); they are consulted only
     * after the category flags below.
     */
    private static final Set<String> BLOCKED_INPUTS = ConcurrentHashMap.newKeySet();
    /**
     * Category flags set by the reserved pattern names "all", "keyboard" and "mouse"; any one of
     * them blocks a whole group, whatever the name set holds.
     */
    private static volatile boolean blockAllInputs = false;
    private static volatile boolean blockKeyboardInputs = false;
    private static volatile boolean blockMouseInputs = false;

    /**
     * In "actions" mode the name "all" sets blockAllActions instead of entering this set.
     */
    private static final Set<String> BLOCKED_ACTIONS = ConcurrentHashMap.newKeySet();
    private static volatile boolean blockAllActions = false;

    /**
     * Listening state mirrors the blocking state but is kept apart, so an input can be blocked and
     * still reported.
     */
    private static final Set<String> LISTENED_INPUTS = ConcurrentHashMap.newKeySet();
    private static volatile boolean listenAllInputs = false;
    private static volatile boolean listenKeyboardInputs = false;
    private static volatile boolean listenMouseInputs = false;

    private static final Set<String> LISTENED_ACTIONS = ConcurrentHashMap.newKeySet();
    private static volatile boolean listenAllActions = false;

    public static boolean isSimulating() {
        return isSimulating;
    }

    public static void setSimulating(boolean simulating) {
        isSimulating = simulating;
    }

    /**
     * Any mode other than "actions" is treated as inputs. Each pattern is normalized and blank
     * ones are skipped; state true adds, false removes. Because names are lower-cased, " ALL "
     * toggles the all flag, and an inputs pattern "keyboard" toggles the keyboard category rather
     * than naming a single input. Removing a name that was never added does nothing, and adding it
     * twice stores it once.
     */
    public static void handleBlock(PlayerInputBlockPayload payload) {
        String mode = payload.mode().toLowerCase(Locale.ROOT);
        boolean state = payload.state();
        
        for (String raw : payload.patterns()) {
            String norm = normalizeName(mode, raw);
            if (norm.isEmpty()) continue;

            if ("actions".equals(mode)) {
                if ("all".equals(norm)) {
                    blockAllActions = state;
                } else {
                    if (state) BLOCKED_ACTIONS.add(norm);
                    else BLOCKED_ACTIONS.remove(norm);
                }
            } else {
                if ("all".equals(norm)) {
                    blockAllInputs = state;
                } else if ("keyboard".equals(norm)) {
                    blockKeyboardInputs = state;
                } else if ("mouse".equals(norm)) {
                    blockMouseInputs = state;
                } else {
                    if (state) BLOCKED_INPUTS.add(norm);
                    else BLOCKED_INPUTS.remove(norm);
                }
            }
        }
    }

    /**
     * Same pattern rules as handleBlock, applied to the listen flags and sets.
     */
    public static void handleListen(PlayerInputListenPayload payload) {
        String mode = payload.mode().toLowerCase(Locale.ROOT);
        boolean state = payload.state();
        
        for (String raw : payload.patterns()) {
            String norm = normalizeName(mode, raw);
            if (norm.isEmpty()) continue;

            if ("actions".equals(mode)) {
                if ("all".equals(norm)) {
                    listenAllActions = state;
                } else {
                    if (state) LISTENED_ACTIONS.add(norm);
                    else LISTENED_ACTIONS.remove(norm);
                }
            } else {
                if ("all".equals(norm)) {
                    listenAllInputs = state;
                } else if ("keyboard".equals(norm)) {
                    listenKeyboardInputs = state;
                } else if ("mouse".equals(norm)) {
                    listenMouseInputs = state;
                } else {
                    if (state) LISTENED_INPUTS.add(norm);
                    else LISTENED_INPUTS.remove(norm);
                }
            }
        }
    }

    /**
     * The name is normalized but the type is compared exactly, so "Keyboard" misses the category
     * flag. Example: with only "key.keyboard.w" blocked, isInputBlocked(" Key.Keyboard.W ",
     * "keyboard") normalizes to "key.keyboard.w", finds it and returns true.
     */
    public static boolean isInputBlocked(String name, String type) {
        // If we are in the middle of a simulation, allow the artificial input through.
        if (isSimulating) return false;
        
        if (blockAllInputs) return true;
        if ("keyboard".equals(type) && blockKeyboardInputs) return true;
        if ("mouse".equals(type) && blockMouseInputs) return true;
        String norm = normalizeName("inputs", name);
        return BLOCKED_INPUTS.contains(norm);
    }

    /**
     * Returns false during simulation; otherwise true when blockAllActions is set or the
     * normalized name is in the set.
     */
    public static boolean isActionBlocked(String name) {
        if (isSimulating) return false;
        if (blockAllActions) return true;
        String norm = normalizeName("actions", name);
        return BLOCKED_ACTIONS.contains(norm);
    }

    public static boolean isInputListened(String name, String type) {
        if (isSimulating) return false;
        if (listenAllInputs) return true;
        if ("keyboard".equals(type) && listenKeyboardInputs) return true;
        if ("mouse".equals(type) && listenMouseInputs) return true;
        String norm = normalizeName("inputs", name);
        return LISTENED_INPUTS.contains(norm);
    }

    public static boolean isActionListened(String name) {
        if (isSimulating) return false;
        if (listenAllActions) return true;
        String norm = normalizeName("actions", name);
        return LISTENED_ACTIONS.contains(norm);
    }

    /**
     * Actions currently held, stored under the names passed in (not normalized); used only to
     * collapse repeated down reports into single transitions.
     */
    private static final Set<String> ACTIVE_ACTIONS = ConcurrentHashMap.newKeySet();

    /**
     * Records an action's down state and detects PRESS and RELEASE transitions.
     */
    public static void onActionSetDown(String actionName, boolean down) {
        if (isSimulating) return;
        
        // Use the returned boolean from add/remove to detect state changes.
        // This ensures we only trigger onActionInput when the state actually flips.
        boolean changed = down ? ACTIVE_ACTIONS.add(actionName) : ACTIVE_ACTIONS.remove(actionName);
        // Example: onActionSetDown("jump", true) twice: the first add returns true and reports a
        // press, the second returns false and reports nothing; a later false removes it and
        // reports one release. Because of the early return above, simulated presses leave this set
        // untouched.
        if (changed) {
            onActionInput(actionName, down);
        }
    }

    /**
     * Sends a raw key or button event to the server if that input is listened.
     */
    public static void onRawKeyInput(String name, String type, boolean state) {
        if (isSimulating) return;
        
        if (isInputListened(name, type)) {
            // Raw key and button events always carry a delta of 0.0; only scroll uses the delta
            // field.
            PacketDistributor.sendToServer(new PlayerInputEventPayload("inputs", name, state, 0.0));
        }
    }

    /**
     * Sends a mouse scroll event to the server if scrolling is listened.
     */
    public static void onMouseScroll(double yoffset) {
        if (isSimulating) return;
        
        if (isInputListened("mouse.scroll", "mouse")) {
            // Scroll is always reported with state true and the signed wheel offset as delta,
            // under the fixed name "mouse.scroll" with type "mouse", so the mouse category flag
            // also covers it.
            PacketDistributor.sendToServer(new PlayerInputEventPayload("inputs", "mouse.scroll", true, yoffset));
        }
    }

    /**
     * Sends an action event to the server if the action is listened.
     */
    public static void onActionInput(String actionName, boolean state) {
        if (isSimulating) return;

        if (isActionListened(actionName)) {
            PacketDistributor.sendToServer(new PlayerInputEventPayload("actions", actionName, state, 0.0));
        }
    }

    /**
     * The work is queued with execute so it runs on the game thread. The try/finally lowers
     * isSimulating even on an early return or an exception, so the flag cannot stay raised.
     */
    public static void handleSimulate(PlayerInputSimulatePayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Perform the simulation on the main thread
        mc.execute(() -> {
            isSimulating = true;
            try {
                String mode = payload.mode().toLowerCase(Locale.ROOT);

                if ("actions".equals(mode)) {
                    // This return only leaves the lambda; the finally block still runs.
                    if (mc.options == null || mc.options.keyMappings == null) return;
                    for (String pattern : payload.patterns()) {
                        String norm = normalizeName("actions", pattern);
                        for (KeyMapping km : mc.options.keyMappings) {
                            // Matching ignores case, and every mapping with that name is driven,
                            // not just the first.
                            if (km.getName().equalsIgnoreCase(norm)) {
                                km.setDown(payload.state());
                                // setDown changes this mapping, KeyMapping.set changes the down
                                // state stored for its bound key, and on press click registers a
                                // click for that key; a release only clears the down state.
                                KeyMapping.set(km.getKey(), payload.state());
                                if (payload.state()) {
                                    KeyMapping.click(km.getKey());
                                }
                            }
                        }
                    }
                } else {
                    long window = mc.getWindow().getWindow();
                    for (String pattern : payload.patterns()) {
                        String norm = normalizeName("inputs", pattern);
                        
                        if ("mouse.scroll".equals(norm)) {
                            // Example: delta 0 with state true gives 1.0 and with state false
                            // gives -1.0; a nonzero delta such as -3.0 is used as is, whatever the
                            // state.
                            double delta = payload.delta() != 0.0 ? payload.delta() : (payload.state() ? 1.0 : -1.0);
                            MouseHandler handler = mc.mouseHandler;
                            // Without the bridge on the handler, the scroll is skipped silently.
                            if (handler instanceof IMouseHandlerBridge bridge) {
                                bridge.bettertiles$callOnScroll(window, 0.0, delta);
                            }
                            continue;
                        }

                        if (norm.startsWith("key.mouse.")) {
                            int btn = parseMouseButton(norm);
                            if (btn >= 0) {
                                MouseHandler handler = mc.mouseHandler;
                                if (handler instanceof IMouseHandlerBridge bridge) {
                                    // Action 1 is press and 0 is release; modifiers are always 0.
                                    bridge.bettertiles$callOnPress(window, btn, payload.state() ? 1 : 0, 0);
                                }
                            }
                        } else {
                            try {
                                // Any other name is looked up as a key name. Unknown names and any
                                // exception are skipped, so one bad pattern does not stop the
                                // rest.
                                InputConstants.Key keyObj = InputConstants.getKey(norm);
                                if (keyObj != InputConstants.UNKNOWN) {
                                    if (mc.keyboardHandler != null) {
                                        mc.keyboardHandler.keyPress(window, keyObj.getValue(), 0, payload.state() ? 1 : 0, 0);
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }
                }
            } finally {
                isSimulating = false;
            }
        });
    }

    /**
     * The mode argument is not used; null becomes "", which callers' isEmpty checks then skip.
     */
    public static String normalizeName(String mode, String input) {
        if (input == null) return "";
        String trimmed = input.trim();
        return trimmed.toLowerCase(Locale.ROOT);
    }

    /**
     * Examples: "key.mouse.left" gives 0 and "key.mouse.4" gives 3. "key.mouse.0" gives -1, as
     * does a non-numeric suffix, and the caller's btn >= 0 check skips both.
     */
    private static int parseMouseButton(String norm) {
        if ("key.mouse.left".equals(norm)) return 0;
        if ("key.mouse.right".equals(norm)) return 1;
        if ("key.mouse.middle".equals(norm)) return 2;
        if (norm.startsWith("key.mouse.")) {
            try {
                int num = Integer.parseInt(norm.substring("key.mouse.".length()));
                return num - 1;
            } catch (NumberFormatException ignored) {}
        }
        return -1;
    }
}

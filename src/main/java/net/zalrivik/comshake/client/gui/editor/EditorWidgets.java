/*
 * Provides three editor controls: a single-line text field, a horizontal value slider and a
 * drop-down selector. Each stores its position relative to a parent window and takes that window's
 * origin on every render and mouse call, so it moves with the window. The parent forwards render,
 * click, key and character events, and each handler returns true when it consumed the event so
 * routing can stop. Changes reach the parent through the optional callback given at construction,
 * and the public fields let the parent read or force focus, drag and open state. Dropdown draws
 * its open menu in a separate renderOverlay call, which lets a parent paint it after other
 * content.
 */
package net.zalrivik.comshake.client.gui.editor;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Helper UI elements for the client editor.
 */
public class EditorWidgets {

    /**
     * Single-line editable field whose text, cursorPos and valid fields are kept in step by every
     * edit path: cursorPos stays within 0..text.length(), and valid holds the validator's last
     * result, or true when there is no validator.
     */
    public static class TextInput {
        public int relX, relY, width, height;
        public String text = "";
        public boolean focused = false;
        public int cursorPos = 0;
        public boolean valid = true;
        public Consumer<String> onTextChange;
        public Predicate<String> validator;

        public TextInput(int relX, int relY, int width, int height, String initialText, Predicate<String> validator, Consumer<String> onTextChange) {
            this.relX = relX;
            this.relY = relY;
            this.width = width;
            this.height = height;
            this.text = initialText != null ? initialText : "";
            this.cursorPos = text.length();
            this.validator = validator;
            this.onTextChange = onTextChange;
            // A null validator accepts any text; otherwise the initial text is checked once here,
            // and onTextChange is not fired.
            this.valid = validator == null || validator.test(text);
        }

        public void setText(String newText, boolean triggerCallback) {
            this.text = newText != null ? newText : "";
            // Keeps the old cursor position unless the new text is shorter; e.g. cursor 7 with new
            // text "abc" becomes 3.
            this.cursorPos = Math.min(this.cursorPos, text.length());
            this.valid = validator == null || validator.test(text);
            // Passing false lets the owner set text without its own callback seeing the change.
            if (triggerCallback && onTextChange != null) {
                onTextChange.accept(text);
            }
        }

        public void render(GuiGraphics guiGraphics, Font font, int windowX, int windowY, int mouseX, int mouseY) {
            int absX = windowX + relX;
            int absY = windowY + relY;

            // Draw background / border
            int bgColor = valid ? 0xFFFFFFFF : 0xFFFF6B6B; // white when valid, light red otherwise
            // Focus changes only the 1-pixel border drawn around the box, which turns blue while
            // focused.
            int borderColor = focused ? 0xFF3B82F6 : 0xFF1E1E1E;

            // Draw absolute borders
            guiGraphics.fill(absX - 1, absY - 1, absX + width + 1, absY + height + 1, borderColor);
            guiGraphics.fill(absX, absY, absX + width, absY + height, bgColor);

            // Draw text
            String displayText = text;
            int textX = absX + 4;
            // Centers an 8-pixel text line vertically; with height 14 the text starts 3 pixels
            // below the top.
            int textY = absY + (height - 8) / 2;
            guiGraphics.drawString(font, displayText, textX, textY, 0xFF000000, false);

            // Draw blinking cursor
            if (focused && (System.currentTimeMillis() / 450) % 2 == 0) {
                // The cursor is shown only while the wall-clock time divided by 450 is even,
                // giving 450 ms on and 450 ms off. Its x is the pixel width of the text before
                // cursorPos, clamped to the text length in case text was replaced through the
                // public field.
                String sub = text.substring(0, Math.min(cursorPos, text.length()));
                int cursorX = textX + font.width(sub);
                guiGraphics.fill(cursorX, textY - 1, cursorX + 1, textY + 9, 0xFF000000);
            }
        }

        public boolean mouseClicked(double mouseX, double mouseY, int windowX, int windowY) {
            int absX = windowX + relX;
            int absY = windowY + relY;
            // The hit test includes the right and bottom edges; a click anywhere else clears
            // focus, which is how clicking away deselects the field.
            if (mouseX >= absX && mouseX <= absX + width && mouseY >= absY && mouseY <= absY + height) {
                this.focused = true;
                // Focusing moves the cursor to the end of the text, not to the clicked character.
                cursorPos = text.length();
                return true;
            }
            this.focused = false;
            return false;
        }

        /**
         * Works only while focused. Every recognised key returns true even when it changes
         * nothing, such as Backspace at position 0, so the key is not passed on; other keys return
         * false.
         */
        public boolean keyPressed(int key, int scanCode, int modifiers) {
            if (!focused) {
                return false;
            }

            boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;

            if (key == GLFW.GLFW_KEY_BACKSPACE) {
                // Removes the character before the cursor; e.g. "abc" with cursor 2 becomes "ac"
                // with cursor 1.
                if (cursorPos > 0 && !text.isEmpty()) {
                    text = text.substring(0, cursorPos - 1) + text.substring(cursorPos);
                    cursorPos--;
                    validateAndNotify();
                }
                return true;
            } else if (key == GLFW.GLFW_KEY_DELETE) {
                if (cursorPos < text.length()) {
                    // Removes the character at the cursor and leaves the cursor where it is.
                    text = text.substring(0, cursorPos) + text.substring(cursorPos + 1);
                    validateAndNotify();
                }
                return true;
            } else if (key == GLFW.GLFW_KEY_LEFT) {
                if (cursorPos > 0) {
                    cursorPos--;
                }
                return true;
            } else if (key == GLFW.GLFW_KEY_RIGHT) {
                if (cursorPos < text.length()) {
                    cursorPos++;
                }
                return true;
            } else if (key == GLFW.GLFW_KEY_HOME) {
                cursorPos = 0;
                return true;
            } else if (key == GLFW.GLFW_KEY_END) {
                cursorPos = text.length();
                return true;
            } else if (ctrl && key == GLFW.GLFW_KEY_V) {
                // Pasted text keeps only characters at or above 32 other than 127, so control
                // characters such as newlines and tabs are dropped. The rest is inserted at the
                // cursor, which moves past the inserted run.
                String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
                if (clip != null && !clip.isEmpty()) {
                    // Keep only valid printable characters
                    StringBuilder sb = new StringBuilder();
                    for (char c : clip.toCharArray()) {
                        if (c >= 32 && c != 127) {
                            sb.append(c);
                        }
                    }
                    String add = sb.toString();
                    text = text.substring(0, cursorPos) + add + text.substring(cursorPos);
                    cursorPos += add.length();
                    validateAndNotify();
                }
                return true;
            } else if (ctrl && key == GLFW.GLFW_KEY_C) {
                // Copies the whole text, since the field keeps no selection.
                Minecraft.getInstance().keyboardHandler.setClipboard(text);
                return true;
            } else if (ctrl && key == GLFW.GLFW_KEY_A) {
                // Only moves the cursor to the end of the text.
                cursorPos = text.length();
                return true;
            }

            return false;
        }

        public boolean charTyped(char c, int modifiers) {
            if (!focused) {
                return false;
            }
            // Uses the same printable filter as paste; codes below 32 and 127 return false so the
            // caller can handle them.
            if (c >= 32 && c != 127) {
                text = text.substring(0, cursorPos) + c + text.substring(cursorPos);
                cursorPos++;
                validateAndNotify();
                return true;
            }
            return false;
        }

        /**
         * Shared by every keyboard edit: it revalidates and always fires onTextChange, whereas
         * setText fires it only on request.
         */
        private void validateAndNotify() {
            valid = validator == null || validator.test(text);
            if (onTextChange != null) {
                onTextChange.accept(text);
            }
        }
    }

    /**
     * Horizontal slider over [min, max], with value clamped to that range on construction and in
     * setValue. Dragging follows three calls: mouseClicked inside the bounds sets isDragging,
     * mouseDragged updates the value while it is set, and mouseReleased clears it. The owner must
     * forward the release, or the slider keeps following drags.
     */
    public static class Slider {
        public int relX, relY, width, height;
        public float min, max, value;
        public boolean isDragging = false;
        public Consumer<Float> onValueChange;

        public Slider(int relX, int relY, int width, int height, float min, float max, float initialVal, Consumer<Float> onValueChange) {
            this.relX = relX;
            this.relY = relY;
            this.width = width;
            this.height = height;
            this.min = min;
            this.max = max;
            this.value = Math.max(min, Math.min(max, initialVal));
            this.onValueChange = onValueChange;
        }

        public void setValue(float newVal, boolean triggerCallback) {
            this.value = Math.max(min, Math.min(max, newVal));
            if (triggerCallback && onValueChange != null) {
                onValueChange.accept(value);
            }
        }

        public void render(GuiGraphics guiGraphics, Font font, int windowX, int windowY, int mouseX, int mouseY) {
            int absX = windowX + relX;
            int absY = windowY + relY;

            // Track
            int trackY = absY + height / 2 - 2;
            guiGraphics.fill(absX, trackY, absX + width, trackY + 4, 0xFF222222);

            // Filled part up to the current value
            float frac = (max > min) ? (value - min) / (max - min) : 0;
            // frac is the value's position along the range; with min 0, max 10 and value 2.5 it is
            // 0.25. When max is not above min it is 0, which avoids a division by zero.
            frac = Math.max(0, Math.min(1, frac));
            int filledW = Math.round(frac * width);
            guiGraphics.fill(absX, trackY, absX + filledW, trackY + 4, 0xFF4A7BD5); // Accent color

            // Thumb button
            int thumbW = 8;
            int thumbH = height;
            // The thumb travels over width minus its 8 pixels so it stays on the track; with width
            // 100 and frac 0.25 it sits round(0.25 × 92) = 23 pixels from the left, while the
            // filled bar reaches 25.
            int thumbX = absX + Math.round(frac * (width - thumbW));
            int thumbY = absY;

            boolean hover = mouseX >= thumbX && mouseX <= thumbX + thumbW && mouseY >= thumbY && mouseY <= thumbY + thumbH;
            int thumbColor = isDragging ? 0xFFFFFFFF : hover ? 0xFFE0E0E0 : 0xFFCCCCCC;

            guiGraphics.fill(thumbX - 1, thumbY - 1, thumbX + thumbW + 1, thumbY + thumbH + 1, 0xFF141414);
            guiGraphics.fill(thumbX, thumbY, thumbX + thumbW, thumbY + thumbH, thumbColor);
        }

        public boolean mouseClicked(double mouseX, double mouseY, int windowX, int windowY) {
            int absX = windowX + relX;
            int absY = windowY + relY;
            // A click anywhere on the slider, not only on the thumb, jumps the value to that point
            // and starts dragging; a miss returns false and leaves isDragging unchanged.
            if (mouseX >= absX && mouseX <= absX + width && mouseY >= absY && mouseY <= absY + height) {
                this.isDragging = true;
                updateValueFromMouse(mouseX, absX);
                return true;
            }
            return false;
        }

        /**
         * Only x is used, so moving the mouse vertically off the slider keeps tracking while
         * dragging.
         */
        public boolean mouseDragged(double mouseX, int windowX) {
            if (isDragging) {
                int absX = windowX + relX;
                updateValueFromMouse(mouseX, absX);
                return true;
            }
            return false;
        }

        public void mouseReleased() {
            isDragging = false;
        }

        private void updateValueFromMouse(double mouseX, int absX) {
            // Maps the offset across the full width onto the range, clamped to 0..1; e.g. 50
            // pixels into a width-100 slider over 0..10 gives 5. The callback fires on every call,
            // even when the value has not changed.
            float frac = (float) (mouseX - absX) / width;
            frac = Math.max(0, Math.min(1, frac));
            this.value = min + frac * (max - min);
            if (onValueChange != null) {
                onValueChange.accept(value);
            }
        }
    }

    /**
     * Labelled selector: the label sits at the left of the row and an 85-pixel select box at its
     * right edge. Clicking the box toggles isOpen, and while open a menu of 14-pixel rows hangs 2
     * pixels below the box.
     */
    public static class Dropdown {
        public int relX, relY, width, height;
        public String label;
        public List<String> options;
        public String selected;
        public boolean isOpen = false;
        public Consumer<String> onSelect;

        public Dropdown(int relX, int relY, int width, int height, String label, List<String> options, String initialSelected, Consumer<String> onSelect) {
            this.relX = relX;
            this.relY = relY;
            this.width = width;
            this.height = height;
            this.label = label;
            this.options = options;
            // With no initial selection the first option is chosen, or the empty string when there
            // are no options.
            this.selected = initialSelected != null ? initialSelected : (options.isEmpty() ? "" : options.get(0));
            this.onSelect = onSelect;
        }

        public void render(GuiGraphics guiGraphics, Font font, int windowX, int windowY, int mouseX, int mouseY) {
            int absX = windowX + relX;
            int absY = windowY + relY;

            // Label
            if (label != null && !label.isEmpty()) {
                guiGraphics.drawString(font, label, absX, absY + (height - 8) / 2, 0xFFE0E0E0, false);
            }

            // Select box on the right edge
            int boxW = 85;
            // The 85-pixel box width is repeated in renderOverlay and mouseClicked; all three must
            // match for clicks to land on what is drawn.
            int boxX = absX + width - boxW;

            // Border and Fill
            guiGraphics.fill(boxX - 1, absY - 1, boxX + boxW + 1, absY + height + 1, 0xFF141414);
            guiGraphics.fill(boxX, absY, boxX + boxW, absY + height, 0xFFFFFFFF);

            // Text
            guiGraphics.drawString(font, selected, boxX + 5, absY + (height - 8) / 2, 0xFF000000, false);

            // Arrow indicator
            String arrow = isOpen ? "▲" : "▼";
            guiGraphics.drawString(font, arrow, boxX + boxW - 12, absY + (height - 8) / 2, 0xFF444444, false);
        }

        public void renderOverlay(GuiGraphics guiGraphics, Font font, int windowX, int windowY, int mouseX, int mouseY) {
            if (!isOpen) {
                return;
            }

            int absX = windowX + relX;
            int absY = windowY + relY;
            int boxW = 85;
            int boxX = absX + width - boxW;
            int menuY = absY + height + 2;
            int itemH = 14;
            // The menu height grows with the option count and does not scroll; e.g. 4 options give
            // a 56-pixel menu.
            int menuH = options.size() * itemH;

            // Outline and Body fill
            guiGraphics.fill(boxX - 1, menuY - 1, boxX + boxW + 1, menuY + menuH + 1, 0xFF141414);
            guiGraphics.fill(boxX, menuY, boxX + boxW, menuY + menuH, 0xFFEEEEEE);

            for (int i = 0; i < options.size(); i++) {
                String opt = options.get(i);
                int itemY = menuY + i * itemH;

                boolean hover = mouseX >= boxX && mouseX <= boxX + boxW && mouseY >= itemY && mouseY < itemY + itemH;
                if (hover) {
                    guiGraphics.fill(boxX, itemY, boxX + boxW, itemY + itemH, 0xFFCCE0FF);
                }

                // The current choice is marked by a case-insensitive comparison, so an option that
                // differs from selected only in case is also highlighted.
                int textColor = opt.equalsIgnoreCase(selected) ? 0xFF0055DD : 0xFF000000;
                guiGraphics.drawString(font, opt, boxX + 6, itemY + 3, textColor, false);
            }
        }

        /**
         * Menu picks are checked before the box toggle, so a click on the open menu selects an
         * option; while closed, the menu area is ignored.
         */
        public boolean mouseClicked(double mouseX, double mouseY, int windowX, int windowY) {
            int absX = windowX + relX;
            int absY = windowY + relY;
            int boxW = 85;
            int boxX = absX + width - boxW;

            // Pick an option from the open menu
            if (isOpen) {
                int menuY = absY + height + 2;
                int itemH = 14;
                int menuH = options.size() * itemH;
                if (mouseX >= boxX && mouseX <= boxX + boxW && mouseY >= menuY && mouseY <= menuY + menuH) {
                    // The row is the offset below menuY divided by 14; e.g. 30 pixels down gives
                    // row 2. The bounds test includes the bottom edge, where the index equals the
                    // option count and the next check rejects it.
                    int idx = (int) ((mouseY - menuY) / itemH);
                    if (idx >= 0 && idx < options.size()) {
                        this.selected = options.get(idx);
                        this.isOpen = false;
                        if (onSelect != null) {
                            onSelect.accept(selected);
                        }
                        return true;
                    }
                }
            }

            // Toggle dropdown
            if (mouseX >= boxX && mouseX <= boxX + boxW && mouseY >= absY && mouseY <= absY + height) {
                // Clicking the box while open closes it and keeps the selection. A click outside
                // both box and menu returns false and leaves the menu as it was.
                isOpen = !isOpen;
                return true;
            }

            return false;
        }
    }
}

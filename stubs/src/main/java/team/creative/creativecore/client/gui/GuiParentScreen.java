// Stand-in for CreativeCore's screen that shows a GUI of its controls: one row per control (a label's text, a
// field's or box's name then its value), with "Save" and "Cancel". Clicking a text field's name focuses it for
// typing (backspace removes its last character), clicking a check box's name ticks or clears it.
package team.creative.creativecore.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import team.creative.creativecore.common.gui.GuiControl;
import team.creative.creativecore.common.gui.GuiParent;
import team.creative.creativecore.common.gui.control.simple.GuiCheckBox;
import team.creative.creativecore.common.gui.control.simple.GuiLabel;
import team.creative.creativecore.common.gui.control.simple.GuiTextfield;

public class GuiParentScreen extends Screen {
    private static final int ROW = 12;
    private final Runnable save;
    private final List<GuiControl> rows = new ArrayList<>();
    private GuiTextfield focused;

    public GuiParentScreen(Component title, GuiParent root, Runnable save) {
        super(title);
        this.save = save;
        collect(root);
    }

    private void collect(GuiParent parent) {
        for (GuiControl control : parent) {
            if (control instanceof GuiParent p) collect(p);
            else rows.add(control);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < rows.size(); i++) {
            GuiControl control = rows.get(i);
            if (control instanceof GuiLabel label) {
                graphics.drawString(font, label.describe(), 10, 10 + i * ROW, -1, false);
                continue;
            }
            graphics.drawString(font, control.name, 10, 10 + i * ROW, -1, false);
            String value = control instanceof GuiTextfield field ? field.getText() + (field == focused ? "_" : "")
                : control instanceof GuiCheckBox box ? (box.value ? "on" : "off") : control.describe();
            graphics.drawString(font, value, 120, 10 + i * ROW, -1, false);
        }
        graphics.drawString(font, "Save", 10, 10 + rows.size() * ROW, -1, false);
        graphics.drawString(font, "Cancel", 60, 10 + rows.size() * ROW, -1, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int row = (int) (mouseY - 10) / ROW;
        if (row == rows.size()) {
            if (mouseX < 60) save.run();
            onClose();
        } else if (row >= 0 && row < rows.size() && mouseX < 120) {
            GuiControl control = rows.get(row);
            if (control instanceof GuiTextfield field) focused = field;
            if (control instanceof GuiCheckBox box) box.value = !box.value;
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (focused == null) return false;
        focused.setText(focused.getText() + codePoint);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (focused == null || keyCode != GLFW.GLFW_KEY_BACKSPACE) return super.keyPressed(keyCode, scanCode, modifiers);
        if (!focused.getText().isEmpty()) focused.setText(focused.getText().substring(0, focused.getText().length() - 1));
        return true;
    }
}

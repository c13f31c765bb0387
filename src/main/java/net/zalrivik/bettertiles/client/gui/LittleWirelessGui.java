/*
 * Shows one row with a channel label and text field for wireless structures. The field is filled
 * from the structure's channel if it implements IWirelessStructure, and otherwise from the item
 * group's stored channel key. save stores the text back into that key, reloads the structure from
 * the tag and sets the channel on the structure directly.
 */
package net.zalrivik.bettertiles.client.gui;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.zalrivik.bettertiles.signal.IWirelessStructure;

import team.creative.creativecore.common.gui.control.simple.GuiLabel;
import team.creative.creativecore.common.gui.control.simple.GuiTextfield;
import team.creative.creativecore.common.gui.flow.GuiFlow;
import team.creative.creativecore.common.gui.flow.GuiSizeRule;
import team.creative.littletiles.common.gui.tool.blueprint.GuiTreeItemStructure;
import team.creative.littletiles.common.structure.LittleStructure;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGui;
import team.creative.littletiles.common.structure.registry.gui.LittleStructureGuiControl;

/**
 * LittleStructureGuiControl for wireless structures.
 *
 * Layout: Single row — [ Channel: ] [ text field ]
 */
@OnlyIn(Dist.CLIENT)
public class LittleWirelessGui extends LittleStructureGuiControl {

    public LittleWirelessGui(LittleStructureGui gui, GuiTreeItemStructure item) { super(gui, item); }

    @Override
    public void create(@Nullable LittleStructure structure) {
        flow = GuiFlow.STACK_X;
        spacing = 4;

        // Label
        add(new GuiLabel("channel_label").setTitle(Component.literal("Channel:")));

        // Text field — pre-populate from structure or existing item NBT
        String initialChannel = "";
        if (structure instanceof IWirelessStructure ws) {
            // A null channel from the structure becomes an empty field below.
            initialChannel = ws.bettertiles$getChannel();
        } else if (item.group != null && item.group.getStructureTag() != null) {
            initialChannel = item.group.getStructureTag().getString("channel");
        }

        GuiTextfield field = new GuiTextfield("channel", initialChannel != null ? initialChannel : "");
        field.setDim(new GuiSizeRule.GuiSizeRules().prefWidth(120));
        add(field);
    }

    @Override
    public LittleStructure save(LittleStructure structure) {
        // The field is looked up by the name given in create, so both must stay "channel"; if the
        // lookup yields null, the channel is saved as an empty string.
        GuiTextfield field = (GuiTextfield) get("channel");
        String channel = field != null ? field.getText() : "";

        // Write channel into the item group tag.
        if (item.group != null && item.group.getStructureTag() != null) {
            item.group.getStructureTag().putString("channel", channel);
            // Also reload the structure from the updated tag if it exists
            if (structure != null) structure.load(item.group.getStructureTag(), item.provider());
        }

        if (structure instanceof IWirelessStructure ws) {
            // Applied after the reload, so the structure ends with the typed channel even when no
            // group tag exists.
            ws.bettertiles$setChannel(channel);
        }
        // Returns the same instance passed in.
        return structure;
    }

    @Override
    public boolean canChangeType() { return false; }
}

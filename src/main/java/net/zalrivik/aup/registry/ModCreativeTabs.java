/*
 * Registers a single creative inventory tab under the "aup" namespace, which lists the advanced
 * speaker item and uses it as its icon.
 */
package net.zalrivik.aup.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "aup");

    /**
     * The title is a translation key, so its text comes from language files; the icon and contents
     * are lambdas, read only after items exist.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> AUP_TAB =
            CREATIVE_MODE_TABS.register("aup_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.aup"))
                    .icon(() -> ModItems.ADVANCED_SPEAKER.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Each new item needs its own accept call here to appear in the tab.
                        output.accept(ModItems.ADVANCED_SPEAKER.get());
                    })
                    .build());
}

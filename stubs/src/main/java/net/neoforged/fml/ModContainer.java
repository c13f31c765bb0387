// Stand-in for FML's ModContainer: one loaded mod, its id and its mod event bus.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    public IEventBus getEventBus() { return eventBus; }

    /** The config's values keep their defaults: no config file is read. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
    }
}

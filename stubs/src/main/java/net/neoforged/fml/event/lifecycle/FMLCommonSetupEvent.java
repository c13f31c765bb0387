// Stand-in for FML's FMLCommonSetupEvent: the mod bus's setup step on both sides, after registration.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}

// Stand-in for FML's mod loader: reads META-INF/neoforge.mods.toml, finds each listed mod's @Mod class, builds
// its mod bus, constructs it, registers its @EventBusSubscriber classes for the running side, and posts the
// mod-bus events in the loader's order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class ModLoader {
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);

    public static void loadMods(Dist dist) {
        FMLEnvironment.dist = dist;
        try {
            List<String> modIds = new ArrayList<>();
            List<String> modClasses = new ArrayList<>();
            List<String> subscriberClasses = new ArrayList<>();
            for (URL toml : Collections.list(ModLoader.class.getClassLoader().getResources(TOML))) {
                try (InputStream in = toml.openStream()) {
                    Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) modIds.add(m.group(1));
                }
                scanRoot(toml, modClasses, subscriberClasses);
            }
            for (String modId : modIds) {
                Class<?> modClass = null;
                for (String name : modClasses) {
                    Class<?> c = Class.forName(name, false, ModLoader.class.getClassLoader());
                    Mod mod = c.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(dist)) modClass = c;
                }
                IEventBus modBus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId, modBus);
                ModList.get().add(container);
                if (modClass != null) construct(modClass, container, dist);
                for (String name : subscriberClasses) {
                    Class<?> c = Class.forName(name, false, ModLoader.class.getClassLoader());
                    EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                    if (sub != null && sub.modid().equals(modId) && List.of(sub.value()).contains(dist)) {
                        (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
                    }
                }
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        for (MappedRegistry<?> registry : BuiltInRegistries.REGISTRIES) postModEvent(new RegisterEvent(registry));
        postModEvent(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) postModEvent(new FMLClientSetupEvent());
        postModEvent(new RegisterPayloadHandlersEvent());
        postModEvent(new RegisterCapabilitiesEvent());
        if (dist == Dist.CLIENT) {
            postModEvent(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            postModEvent(new RegisterParticleProvidersEvent(Minecraft.getInstance().particleEngine));
        }
    }

    public static void postModEvent(Event event) {
        for (ModContainer container : ModList.get().containers()) container.getEventBus().post(event);
    }

    private static void construct(Class<?> modClass, ModContainer container, Dist dist) throws ReflectiveOperationException {
        // Takes the first public constructor and passes null for any other parameter type; FML
        // requires exactly one public constructor and rejects unsupported parameter types.
        Constructor<?> constructor = modClass.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            args[i] = types[i] == IEventBus.class ? container.getEventBus()
                : types[i] == ModContainer.class ? container
                : types[i] == Dist.class ? dist : null;
        }
        constructor.newInstance(args);
    }

    /** Lists the classes beside the toml whose bytes name the @Mod or @EventBusSubscriber annotation. */
    private static void scanRoot(URL toml, List<String> modClasses, List<String> subscriberClasses) throws IOException, URISyntaxException {
        Path root;
        FileSystem jar = null;
        if (toml.getProtocol().equals("jar")) {
            jar = FileSystems.newFileSystem(Path.of(new URL(toml.getPath().substring(0, toml.getPath().indexOf("!/"))).toURI()), Map.of());
            root = jar.getPath("/");
        } else {
            root = Path.of(toml.toURI()).getParent().getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                if (bytes.contains("Lnet/neoforged/fml/common/Mod;")) modClasses.add(name);
                if (bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) subscriberClasses.add(name);
            }
        } finally {
            if (jar != null) jar.close();
        }
    }
}

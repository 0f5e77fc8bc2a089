// Stand-in for Forge's mod loader. boot() starts the game for a Dist as Forge does: it scans the
// compiled classes for @Mod and @Mod.EventBusSubscriber, constructs each mod with its own event
// bus, registers the subscribers for the Dist, sets ModList, posts common setup and runs the queued
// work in order, then makes the server, registers commands and posts ServerStartedEvent.
package net.minecraftforge.fml;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public final class ModLoader {
    private static Dist dist;

    private ModLoader() {}

    public static Dist dist() { return dist; }

    public static MinecraftServer boot(Dist side, Path gameDir, String... without) {
        dist = side;
        FMLPaths.setGameDir(gameDir);
        List<String> skipped = Arrays.asList(without);
        if (side == Dist.CLIENT) Minecraft.start();
        Map<String, EventBus> modBuses = new LinkedHashMap<>();
        List<Class<?>> classes = scan();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Mods are found by loading every compiled class and are constructed in sorted
            // class-file order, not from mod metadata as in Forge; an id passed in without is left
            // out entirely, so neither ModList nor its subscribers see it.
            if (mod == null || skipped.contains(mod.value())) continue;
            EventBus bus = new EventBus();
            modBuses.put(mod.value(), bus);
            FMLJavaModLoadingContext.setCurrent(new FMLJavaModLoadingContext(bus));
            try {
                type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("could not construct " + mod.value(), e);
            } finally {
                FMLJavaModLoadingContext.setCurrent(null);
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && modBuses.containsKey(subscriber.modid()) && Arrays.asList(subscriber.value()).contains(side)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        ModList.set(modBuses.keySet());
        List<Runnable> work = new ArrayList<>();
        // Forge dispatches common setup to mods in parallel; here each mod's bus gets it in turn,
        // in construction order, and the queued work then runs on this thread in the order it was
        // queued.
        for (EventBus bus : modBuses.values()) bus.post(new FMLCommonSetupEvent(work));
        work.forEach(Runnable::run);

        MinecraftServer server = new MinecraftServer(modBuses.keySet());
        ServerLifecycleHooks.setCurrentServer(server);
        // Forge posts RegisterCommandsEvent each time the server loads its data, reloads included;
        // this stub posts it once, at boot.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return server;
    }

    /** Every class compiled beside the loader, loaded without running its static setup. */
    private static List<Class<?>> scan() {
        try {
            Path root = Path.of(ModLoader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(".class", "").replace(file.getFileSystem().getSeparator(), ".");
                    try {
                        classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
                    } catch (LinkageError ignored) {
                        // a class that can't be linked holds no mod
                    }
                }
            }
            return classes;
        } catch (IOException | java.net.URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("could not scan the compiled classes", e);
        }
    }
}

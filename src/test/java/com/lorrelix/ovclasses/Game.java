package com.lorrelix.ovclasses;

import java.lang.reflect.Field;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** Test helper: one boot of the stand-in game per test JVM, and ticks. */
public final class Game {
    public static MinecraftServer server;

    private Game() {}

    public static MinecraftServer boot(Dist dist, Path gameDir, String... without) {
        server = ModLoader.boot(dist, gameDir, without);
        return server;
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** A private field of a packet, read as the client would after decoding. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}

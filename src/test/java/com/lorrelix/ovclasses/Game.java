package com.lorrelix.ovclasses;

import java.lang.reflect.Field;
import java.nio.file.Path;

import com.lorrelix.ovclasses.net.OVNetwork;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/** Test helper: one boot of the stand-in game per test JVM, and ticks. */
public final class Game {
    public static MinecraftServer server;

    private Game() {}

    /**
     * Each boot replaces server, and later calls use whichever boot ran last. Mods named in
     * without are left out.
     */
    public static MinecraftServer boot(Dist dist, Path gameDir, String... without) {
        server = ModLoader.boot(dist, gameDir, without);
        return server;
    }

    public static void tick(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /** A ChooseClass packet arriving from the player's client. */
    public static void choose(ServerPlayer player, String classId) {
        OVNetwork.CHANNEL.deliverToServer(player, new OVNetwork.ChooseClass(classId));
    }

    /** A new player, 20 ticks after joining: held in the room and awaiting a choice. */
    public static ServerPlayer waiting(String name) {
        ServerPlayer player = server.join(name);
        // 20 ticks let the join put the player in the room, awaiting a choice.
        tick(20);
        return player;
    }

    /** A player who already finished selection as the given class. */
    public static ServerPlayer done(String name, ClassType type) {
        ServerPlayer player = server.join(name);
        // Writes class and stage directly. No class step runs, so there is no DBR creation and no
        // awakening.
        ClassData.setClass(player, type);
        ClassData.setStage(player, ClassData.Stage.DONE);
        return player;
    }

    public static String lastChat(ServerPlayer player) {
        // Answers "" when the player has no chat.
        return player.chatLines().isEmpty() ? "" : player.chatLines().get(player.chatLines().size() - 1);
    }

    /** A private field of a packet, read as the client would after decoding. */
    public static Object field(Object target, String name) throws ReflectiveOperationException {
        // Finds only fields declared on the runtime class itself, not inherited ones.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}

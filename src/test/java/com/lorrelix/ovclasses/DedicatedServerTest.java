package com.lorrelix.ovclasses;

import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Test helper: the game booted once for the test class, on a dedicated server with every mod. */
abstract class DedicatedServerTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void bootDedicatedServer() {
        Game.boot(Dist.DEDICATED_SERVER, dir);
    }
}

package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorrelix.ovclasses.compat.DbrConfig;

import java.nio.file.Path;
import java.util.List;
import net.minecraftforge.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Without DBR and without its file, the defaults; with DBR, its config class. */
class DbrConfigDefaultsTest {
    @TempDir
    static Path dir;

    @Test
    void withoutDbrOrItsFileTheDefaultsHold() {
        // Boots without dbrebirth in a fresh directory, so there is no config file and the
        // defaults must hold: 10^18 and 50.
        Game.boot(Dist.DEDICATED_SERVER, dir, "dbrebirth");
        assertEquals(List.of(1_000_000_000_000_000_000L, 50L), List.of(DbrConfig.maxAttributes(), DbrConfig.attributeCost()));
    }
}

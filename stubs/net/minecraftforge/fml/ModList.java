// Stand-in for Forge's ModList: the loaded mod ids; null until the loader sets it.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> ids;

    private ModList(Set<String> ids) { this.ids = ids; }

    public static ModList get() { return instance; }

    static void set(Set<String> ids) { instance = new ModList(ids); }

    public boolean isLoaded(String modId) { return ids.contains(modId); }
}

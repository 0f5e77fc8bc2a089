// Stand-in for Minecraft's ResourceLocation: a namespaced id such as ovclasses:selection_void.
package net.minecraft.resources;

import javax.annotation.Nullable;

public record ResourceLocation(String namespace, String path) {
    /** tryParse: "minecraft" when no namespace is given; null for characters ids may not hold */
    @Nullable
    public static ResourceLocation m_135820_(String text) {
        int colon = text.indexOf(':');
        // ":x" gives null here; Minecraft reads it as minecraft:x.
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) return null;
        return new ResourceLocation(namespace, path);
    }

    /** getNamespace */
    public String m_135827_() { return namespace; }

    @Override
    public String toString() { return namespace + ":" + path; }
}

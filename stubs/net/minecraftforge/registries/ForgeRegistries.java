// Stand-in for Forge's ForgeRegistries: items and mob effects, with a few of the game's own items.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();
    public static final ForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();

    static {
        // Forge's item registry holds every game item; this stub holds only these four.
        for (String id : new String[]{"stone", "bread", "iron_helmet", "iron_chestplate"}) {
            ITEMS.register(new ResourceLocation("minecraft", id), new Item());
        }
    }

    private ForgeRegistries() {}
}

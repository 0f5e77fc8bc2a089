// Stand-in for Palladium's ItemPowerManager: the powers each item grants.
package net.threetag.palladium.power;

import net.minecraft.world.item.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPowerManager {
    private static final ItemPowerManager INSTANCE = new ItemPowerManager();
    private final Map<Item, List<Power>> powers = new HashMap<>();

    public static ItemPowerManager getInstance() { return INSTANCE; }

    public List<Power> getPowerForItem(Item item) { return powers.getOrDefault(item, List.of()); }

    public void register(Item item, Power power) { powers.computeIfAbsent(item, i -> new ArrayList<>()).add(power); }
}

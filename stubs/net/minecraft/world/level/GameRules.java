// Stand-in for Minecraft's GameRules: boolean rules, registered by name (the game's own and any a
// mod adds), each server holding its values.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    private static final Map<String, Key<BooleanValue>> KEYS = new LinkedHashMap<>();

    /** RULE_ANNOUNCE_ADVANCEMENTS */
    public static final Key<BooleanValue> f_46153_ = register("announceAdvancements", true);

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static synchronized Key<BooleanValue> register(String name, boolean defaultValue) {
        Key<BooleanValue> key = new Key<>(name, new Type<>(() -> new BooleanValue(defaultValue)));
        // A second registration under the same name replaces the first; the game throws on a
        // duplicate rule name.
        KEYS.put(name, key);
        return key;
    }

    public static Key<BooleanValue> byName(String name) { return KEYS.get(name); }

    /** visitGameRuleTypes */
    public static void m_46164_(GameRuleTypeVisitor visitor) {
        for (Key<BooleanValue> key : KEYS.values()) visitor.m_6889_(key, key.type);
    }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> key.type.factory.get());
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Type<T> type;

        Key(String id, Type<T> type) {
            this.id = id;
            this.type = type;
        }

        /** getId */
        public String m_46328_() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> factory;

        Type(java.util.function.Supplier<T> factory) { this.factory = factory; }
    }

    public abstract static class Value<T extends Value<T>> {}

    /**
     * Setting a value here ignores the server argument and runs no change callback, while the
     * game's rules run their callback on each set.
     */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /** get */
        public boolean m_46223_() { return value; }

        /** set */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }

    public interface GameRuleTypeVisitor {
        /** visit */
        default <T extends Value<T>> void m_6889_(Key<T> key, Type<T> type) {}
    }
}

// Stand-in for Minecraft's NBT compound tag: only what OVClasses calls. Numbers read back from any
// numeric entry, missing entries read as 0, "" or false, as in the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    /** contains(key, type): 10 compound, 8 string, 1 byte/boolean, 3 int, 4 long, 6 double */
    public boolean m_128425_(String key, int type) { return typeOf(tags.get(key)) == type; }

    /**
     * Type 99, which Minecraft reads as any number, never matches in this stub.
     */
    private static int typeOf(Object value) {
        if (value instanceof CompoundTag) return 10;
        if (value instanceof String) return 8;
        if (value instanceof Byte) return 1;
        if (value instanceof Integer) return 3;
        if (value instanceof Long) return 4;
        if (value instanceof Double) return 6;
        return 0;
    }

    /** contains */
    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** remove */
    public void m_128473_(String key) { tags.remove(key); }

    /** getCompound: a fresh compound (not stored) when absent */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** put */
    public void m_128365_(String key, CompoundTag value) { tags.put(key, value); }

    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }

    /** putString */
    public void m_128359_(String key, String value) { tags.put(key, value); }

    private Number number(String key) { return tags.get(key) instanceof Number n ? n : 0; }

    /** getInt */
    public int m_128451_(String key) { return number(key).intValue(); }

    /** putInt */
    public void m_128405_(String key, int value) { tags.put(key, value); }

    /** getLong */
    public long m_128454_(String key) { return number(key).longValue(); }

    /** putLong */
    public void m_128356_(String key, long value) { tags.put(key, value); }

    /** getDouble */
    public double m_128459_(String key) { return number(key).doubleValue(); }

    /** putDouble */
    public void m_128347_(String key, double value) { tags.put(key, value); }

    /** getBoolean */
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    /** putBoolean, stored as a byte */
    public void m_128379_(String key, boolean value) { tags.put(key, (byte) (value ? 1 : 0)); }

    @Override
    public String toString() { return tags.toString(); }
}

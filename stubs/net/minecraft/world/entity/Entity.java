// Stand-in for Minecraft's Entity: plain data, with persistent data, tags and capabilities.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Entity {
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();
    private final Set<String> tags = new LinkedHashSet<>();
    private final Map<Capability<?>, Object> capabilities = new HashMap<>();
    protected Level level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean invulnerable;

    public Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public CompoundTag getPersistentData() { return persistentData; }

    /**
     * Any capability is present here: on first ask its factory builds the value for this entity,
     * the value is kept per capability, and the side argument is ignored. In Forge an entity has
     * only the capabilities attached to it, and any other gives an empty LazyOptional.
     */
    @SuppressWarnings("unchecked")
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Object side) {
        return new LazyOptional<>((T) capabilities.computeIfAbsent(capability, c -> capability.factory.apply(this)));
    }

    /** level */
    public Level m_9236_() { return level; }

    /** getServer */
    public MinecraftServer m_20194_() { return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null; }

    /** getUUID */
    public UUID m_20148_() { return uuid; }

    /** blockPosition */
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** getX */
    public double m_20185_() { return x; }

    /** getY */
    public double m_20186_() { return y; }

    /** getZ */
    public double m_20189_() { return z; }

    /** getYRot */
    public float m_146908_() { return yRot; }

    /** getXRot */
    public float m_146909_() { return xRot; }

    /** distanceToSqr */
    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void moveTo(Level level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** addTag */
    public boolean m_20049_(String tag) { return tags.add(tag); }

    /** removeTag */
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    public Set<String> getTags() { return tags; }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isInvulnerable() { return invulnerable; }
}

package com.lorrelix.ovclasses.compat;

import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Reusable access to a MCreator-generated player-variables capability, by
 * reflection. The capability field, the field names read, and the
 * syncPlayerVariables method are assumptions about one mod's generated code -
 * each read is guarded and a miss degrades to a null/false no-op rather than a crash.
 */
public final class McreatorVars {

    private final String holderClassName;

    private boolean resolved;
    private boolean available;
    @Nullable private Capability<?> capability;
    @Nullable private Method syncMethod;

    public McreatorVars(String holderClassName) {
        this.holderClassName = holderClassName;
    }

    private synchronized void resolve() {
        if (resolved) return;
        // Set before the lookup, so a failed resolve is permanent for this instance.
        resolved = true;
        try {
            Class<?> holder = Class.forName(holderClassName);
            Field capField = holder.getField("PLAYER_VARIABLES_CAPABILITY");
            Object cap = capField.get(null);
            // A field that exists but does not hold a Capability leaves available false without
            // logging.
            if (cap instanceof Capability<?> c) {
                this.capability = c;
                this.available = true;
            }
        } catch (Throwable t) {
            this.available = false;
            OVClasses.LOGGER.debug("[ovclasses] {} not present; skipping its integration", holderClassName);
        }
    }

    public boolean isAvailable() { resolve(); return available; }

    /** The mod's player-variables instance for the entity, or null. */
    @Nullable
    public Object instance(Entity entity) {
        resolve();
        if (!available || capability == null || entity == null) return null;
        try {
            // A null side asks for the capability regardless of side.
            LazyOptional<?> lazy = entity.getCapability(capability, null);
            // An absent capability yields null, and so do the no-ops in callers.
            return lazy.resolve().orElse(null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Push the (mutated) instance back to the client, via its syncPlayerVariables(Entity). */
    public void sync(Entity entity, Object instance) {
        if (instance == null || entity == null) return;
        try {
            if (syncMethod == null) {
                // Cached from the first instance's class and reused for all later instances.
                syncMethod = instance.getClass().getMethod("syncPlayerVariables", Entity.class);
            }
            syncMethod.invoke(instance, entity);
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] syncPlayerVariables failed on {}", holderClassName, t);
        }
    }

    /** Read a public field by name; null if missing. */
    @Nullable
    public Object get(Entity entity, String fieldName) {
        Object inst = instance(entity);
        if (inst == null) return null;
        try {
            return inst.getClass().getField(fieldName).get(inst);
        } catch (Throwable t) {
            return null;
        }
    }

    /** String field, or fallback. */
    public String getString(Entity entity, String fieldName, String fallback) {
        Object v = get(entity, fieldName);
        return v instanceof String s ? s : fallback;
    }

    /** Boolean field, or fallback. */
    public boolean getBoolean(Entity entity, String fieldName, boolean fallback) {
        Object v = get(entity, fieldName);
        return v instanceof Boolean b ? b : fallback;
    }

    /**
     * Read a public {@code double} field from an already-fetched instance, or null.
     * A field of any other type is rejected rather than coerced, and a missing
     * field also yields null.
     */
    @Nullable
    public Double readDouble(@Nullable Object instance, String fieldName) {
        if (instance == null) return null;
        try {
            Field f = instance.getClass().getField(fieldName);
            // Exact type check: an int, float or boxed Double field is rejected.
            if (f.getType() != double.class) return null;
            return f.getDouble(instance);
        } catch (NoSuchFieldException e) {
            OVClasses.LOGGER.debug("[ovclasses] field {} missing on {}", fieldName, holderClassName);
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Write several public fields as {@code (name, value)} pairs to the entity's
     * instance, wrapping the whole group in ONE sync. A Double into a
     * {@code double} field and a Boolean into a {@code boolean} field are set as
     * primitives; anything else is set as-is.
     */
    public boolean write(Entity entity, Object... keyValuePairs) {
        return writeInto(entity, instance(entity), keyValuePairs);
    }

    /**
     * {@link #write} against an instance the caller already holds.
     *
     * @return whether anything was written; a sync is sent only in that case.
     */
    public boolean writeInto(Entity entity, @Nullable Object inst, Object... keyValuePairs) {
        if (inst == null) return false;
        boolean wroteAny = false;
        // Walks pairs; a trailing odd element has no value and is ignored.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            // String.valueOf turns a null key into "null", which then fails as a missing field.
            String name = String.valueOf(keyValuePairs[i]);
            Object value = keyValuePairs[i + 1];
            try {
                Field f = inst.getClass().getField(name);
                if (value instanceof Double d && f.getType() == double.class) {
                    f.setDouble(inst, d);
                } else if (value instanceof Boolean b && f.getType() == boolean.class) {
                    f.setBoolean(inst, b);
                } else {
                    // Any other combination goes through Field.set, which throws on a mismatched
                    // type; that pair is logged and skipped while the rest still write.
                    f.set(inst, value);
                }
                // Set per successful field, so one good pair is enough to trigger the sync.
                wroteAny = true;
            } catch (NoSuchFieldException e) {
                OVClasses.LOGGER.debug("[ovclasses] field {} missing on {}", name, holderClassName);
            } catch (Throwable t) {
                OVClasses.LOGGER.warn("[ovclasses] could not write {} on {}", name, holderClassName, t);
            }
        }
        if (wroteAny) sync(entity, inst);
        return wroteAny;
    }
}

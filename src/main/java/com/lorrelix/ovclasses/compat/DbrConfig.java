package com.lorrelix.ovclasses.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrelix.ovclasses.OVClasses;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nullable;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Reads of Dragon Block's own config (the {@code DBRConfig} class). Two values
 * matter to us:
 *
 * <ul>
 *   <li><b>MAX_ATTRIBUTES</b> — the attribute cap. {@link #maxAttributes} reads
 *       it and clamps it to {@link #MIN_MAX_ATTRIBUTES} ..
 *       {@link #MAX_MAX_ATTRIBUTES}.</li>
 *   <li><b>ATTRIBUTE_COST</b> — the training-point cost of one attribute level.
 *       {@link #attributeCost} reads it for the refund.</li>
 * </ul>
 *
 * The config fields are read on each call; if they can't be resolved, the
 * {@code general} section of {@code config/dbrebirth/dbrebirth.json} (read once)
 * is used, and then the defaults.
 */
public final class DbrConfig {

    /** Floor so a zero/garbage config can't collapse every cap to 0. */
    public static final long MIN_MAX_ATTRIBUTES = 100L;

    /** Upper bound for the attribute cap. */
    public static final long MAX_MAX_ATTRIBUTES = 1_000_000_000_000_000_000L;

    /** Fallback when Dragon Block's config can't be read. */
    public static final long DEFAULT_MAX_ATTRIBUTES = 1_000_000_000_000_000_000L;

    /** Fallback attribute cost. */
    public static final long DEFAULT_ATTRIBUTE_COST = 50L;

    /** Ceiling on the training-point pool when refunding. */
    public static final long MAX_TRAINING_POINTS = 5_000_000_000_000_000_000L;

    /**
     * Read reflectively, so no compile-time dependency on Dragon Block is needed.
     */
    private static final String CONFIG_CLASS = "medrado.dbrebirth.config.DBRConfig";

    private static boolean fieldsResolved;
    @Nullable private static Field maxAttributesField;
    @Nullable private static Field attributeCostField;

    private static boolean fileRead;
    @Nullable private static JsonObject general;

    private DbrConfig() {}

    /** The configured attribute cap, clamped to a sane range. */
    public static long maxAttributes() {
        // A value of zero or less, or an unreadable field, is treated as missing and moves on to
        // the file fallback.
        long value = readField(maxAttributesField(), -1L);
        if (value <= 0) {
            // Reflective read missed: fall back to Dragon Block's dbrebirth.json.
            value = readGeneral("MAX_ATTRIBUTES", -1L);
        }
        if (value <= 0) {
            value = DEFAULT_MAX_ATTRIBUTES;
        }
        // Example: a configured value of 5 yields 100.
        return Math.min(MAX_MAX_ATTRIBUTES, Math.max(MIN_MAX_ATTRIBUTES, value));
    }

    /** The configured per-attribute training-point cost. */
    public static long attributeCost() {
        long value = readField(attributeCostField(), -1L);
        if (value <= 0) {
            value = readGeneral("ATTRIBUTE_COST", -1L);
        }
        // A missing or non-positive cost falls back to 50. Callers can therefore rely on a
        // positive value.
        return value > 0 ? value : DEFAULT_ATTRIBUTE_COST;
    }

    // ---- Reflective field reads ----

    @Nullable
    private static Field maxAttributesField() {
        resolveFields();
        return maxAttributesField;
    }

    @Nullable
    private static Field attributeCostField() {
        resolveFields();
        return attributeCostField;
    }

    /**
     * Runs once. Fields that can't be found stay null and the file fallback is used for every
     * later read.
     */
    private static synchronized void resolveFields() {
        if (fieldsResolved) {
            return;
        }
        fieldsResolved = true;
        if (!DbrCompat.isLoaded()) {
            return;
        }
        try {
            Class<?> config = Class.forName(CONFIG_CLASS);
            maxAttributesField = config.getField("MAX_ATTRIBUTES");
            attributeCostField = config.getField("ATTRIBUTE_COST");
        } catch (Throwable t) {
            OVClasses.LOGGER.debug("[ovclasses] {} not readable; falling back to dbrebirth.json",
                    CONFIG_CLASS, t);
        }
    }

    private static long readField(@Nullable Field field, long onError) {
        if (field == null) {
            return onError;
        }
        try {
            // A static field, read with a null receiver. A non-long type or an access error gives
            // onError.
            return field.getLong(null);
        } catch (Throwable t) {
            return onError;
        }
    }

    // ---- File fallback (dbrebirth.json, "general" section) ----

    private static long readGeneral(String key, long onError) {
        JsonObject section = general();
        if (section == null || !section.has(key)) {
            return onError;
        }
        try {
            var el = section.get(key);
            // Only a scalar is a config number; anything else uses the fallback.
            return el.isJsonPrimitive() ? el.getAsLong() : onError;
        } catch (Throwable t) {
            return onError;
        }
    }

    @Nullable
    private static synchronized JsonObject general() {
        // The file is read at most once. Later edits are not picked up, and a failed read stays
        // null.
        if (fileRead) {
            return general;
        }
        fileRead = true;
        Path file = FMLPaths.CONFIGDIR.get().resolve("dbrebirth").resolve("dbrebirth.json");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            var root = JsonParser.parseReader(reader);
            // Only an object root with an object "general" section is used.
            if (root != null && root.isJsonObject()) {
                var section = root.getAsJsonObject().get("general");
                if (section != null && section.isJsonObject()) {
                    general = section.getAsJsonObject();
                }
            }
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] could not read {}", file, t);
        }
        return general;
    }
}

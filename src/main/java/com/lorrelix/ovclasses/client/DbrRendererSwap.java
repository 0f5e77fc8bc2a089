package com.lorrelix.ovclasses.client;

import com.lorrelix.ovclasses.OVClasses;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Swaps DBR's player renderers for vanilla ones on a Hero client
 * (and restores them for a Hunter).
 *
 * <p>A Hero gets a plain vanilla {@link PlayerRenderer} for both the default and slim
 * model, and a Hunter gets DBR's own renderer back; both swap live.</p>
 *
 * <p>Reflection-only: DBR's renderer is recognised by class name, and render layers
 * added by other mods (among them the Omnitrix layer) are carried onto the vanilla one.
 * If anything fails, {@link #apply(boolean)} fails soft — the failure is logged and the
 * Omnitrix may simply not be rendered.</p>
 */
public final class DbrRendererSwap {

    private static final String DBR_MOD_ID = "dbrebirth";
    /** DBR's player renderer, recognised by name so it never has to be referenced at compile time. */
    private static final String DBR_RENDERER = "medrado.dbrebirth.model.DBPlayerRenderer";

    private static final String DEFAULT_SKIN = "default";
    private static final String SLIM_SKIN = "slim";

    /** DBR renderers captured on the first Hero apply, so a Hunter can be restored exactly. */
    private static Map<String, EntityRenderer<? extends Player>> originals;

    private DbrRendererSwap() {}

    /**
     * Applies the holder's chosen side: a Hero gets vanilla, a Hunter gets DBR back.
     * A no-op when DBR is absent.
     */
    public static void apply(boolean hero) {
        // Without DBR there is nothing to swap, so neither a Hero nor a Hunter touches the skin
        // map.
        if (!isDbrPresent()) return;
        if (hero) install();
        else reset();
    }

    /** Restores DBR's own player renderer for both model types, undoing a Hero install. */
    public static void reset() {
        // A null map means no Hero install is in effect, so a Hunter on a plain client leaves the
        // skin map alone.
        if (originals == null) return;
        try {
            Map<String, EntityRenderer<? extends Player>> skins = skinMap();
            if (skins != null) skins.putAll(originals);
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] could not restore DBR's player renderers", t);
        } finally {
            // Cleared even when the restore throws, so a later Hero apply captures afresh instead
            // of returning early at the install guard.
            originals = null;
        }
    }

    private static boolean isDbrPresent() {
        return ModList.get() != null && ModList.get().isLoaded(DBR_MOD_ID);
    }

    private static void install() {
        // A non-null map means the vanilla renderers are in place; a second install would save
        // vanilla renderers as the DBR originals.
        if (originals != null) return; // already swapped
        try {
            Map<String, EntityRenderer<? extends Player>> skins = skinMap();
            if (skins == null) return;

            EntityRenderer<? extends Player> wide = skins.get(DEFAULT_SKIN);
            EntityRenderer<? extends Player> slim = skins.get(SLIM_SKIN);
            // Proceeds if either slot is DBR's; a non-DBR slot is still saved and put back on
            // reset.
            if (!isDbrRenderer(wide) && !isDbrRenderer(slim)) return; // ran already, or shape changed

            EntityRendererProvider.Context context = buildContext();
            if (context == null) return;

            // Both slots are saved before anything is written, so a reset can restore both even if
            // only one was DBR's.
            Map<String, EntityRenderer<? extends Player>> saved = new HashMap<>();
            saved.put(DEFAULT_SKIN, wide);
            saved.put(SLIM_SKIN, slim);
            skins.put(DEFAULT_SKIN, adopt(new PlayerRenderer(context, false), wide));
            skins.put(SLIM_SKIN, adopt(new PlayerRenderer(context, true), slim));
            // Set only after both puts succeed; the catch clears it, so a half-finished swap is
            // never treated as installed.
            originals = saved;
            OVClasses.LOGGER.info("[ovclasses] vanilla player renderer restored for this Hero client");
        } catch (Throwable t) {
            OVClasses.LOGGER.warn("[ovclasses] could not restore the vanilla player renderer;"
                            + " the Omnitrix will not be visible in first person", t);
            originals = null;
        }
    }

    private static boolean isDbrRenderer(EntityRenderer<? extends Player> renderer) {
        return renderer != null && DBR_RENDERER.equals(renderer.getClass().getName());
    }

    /**
     * Carries render layers added by other mods (anything but vanilla's or DBR's own)
     * from the renderer being replaced over to the vanilla one, so the Omnitrix still renders.
     */
    private static EntityRenderer<? extends Player> adopt(PlayerRenderer replacement,
                                                          EntityRenderer<? extends Player> previous) {
        // A renderer that is not a LivingEntityRenderer has no layer list to copy, so the vanilla
        // renderer is returned as built.
        if (previous instanceof LivingEntityRenderer<?, ?> from) {
            try {
                List<?> source = layersOf(from);
                List<?> target = layersOf(replacement);
                if (source == null || target == null) return replacement;
                @SuppressWarnings("unchecked")
                List<Object> mutable = (List<Object>) target;
                for (Object layer : source) {
                    // Vanilla layers are skipped because the new PlayerRenderer builds its own, so
                    // copying them would draw them twice.
                    if (layer != null && isForeignLayer(layer.getClass().getName())) {
                        mutable.add(layer);
                    }
                }
            } catch (Throwable t) {
                OVClasses.LOGGER.warn("[ovclasses] could not carry render layers across;"
                        + " the Omnitrix may be missing in third person", t);
            }
        }
        return replacement;
    }

    /** A layer is foreign (worth carrying) when it's anything but vanilla's or DBR's own. */
    private static boolean isForeignLayer(String className) {
        // Matching is by package prefix, so a mod layer under either prefix counts as built-in and
        // is not carried over.
        return !className.startsWith("net.minecraft.") && !className.startsWith("medrado.dbrebirth.");
    }

    /**
     * The {@code List<RenderLayer>} on a renderer, found by element type so it survives
     * a field rename. Walks the hierarchy because the layer list lives on the base
     * {@link LivingEntityRenderer} while the renderer is a subclass.
     */
    private static List<?> layersOf(LivingEntityRenderer<?, ?> renderer) throws IllegalAccessException {
        // The first matching field found from the subclass upward wins; null means no layer list
        // was found.
        for (Class<?> c = renderer.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(field.getType())
                        && RenderLayer.class.getName().equals(elementTypeName(field))) {
                    // The field is not public, so without this the get call throws
                    // IllegalAccessException.
                    field.setAccessible(true);
                    return (List<?>) field.get(renderer);
                }
            }
        }
        return null;
    }

    /** The raw type name of a generic field's single type argument, or "" when absent. */
    private static String elementTypeName(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType parameterized) {
            Type[] args = parameterized.getActualTypeArguments();
            if (args.length != 1) return "";
            Type arg = args[0];
            // A parameterized argument is reduced to its raw class, so List<RenderLayer<A, B>>
            // yields the RenderLayer class name.
            if (arg instanceof ParameterizedType inner) arg = inner.getRawType();
            // Wildcards and type variables are not a Class, so they give "" and the field does not
            // match.
            return arg instanceof Class<?> raw ? raw.getName() : "";
        }
        return "";
    }

    /**
     * {@link Minecraft}'s own accessors already expose everything a
     * {@code Context} needs, so no captured {@code Context} is required.
     */
    private static EntityRendererProvider.Context buildContext() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return null;
        Font font = mc.f_91062_;
        // Null is returned rather than building a Context with missing parts, and install then
        // quits without changing the map.
        if (font == null || mc.m_167973_() == null) return null;
        return new EntityRendererProvider.Context(mc.m_91290_(),
                mc.m_91291_(), mc.m_91289_(), mc.m_91290_().m_234586_(),
                mc.m_91098_(), mc.m_167973_(), font);
    }

    private static Map<String, EntityRenderer<? extends Player>> skinMap() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.m_91290_() == null) return null;
        // This map is live, so writes to it change which renderer draws each model type.
        return mc.m_91290_().getSkinMap();
    }
}

package com.lorrelix.ovclasses.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.lorrelix.ovclasses.ClassData;
import com.lorrelix.ovclasses.ClassType;
import com.lorrelix.ovclasses.compat.AlienEvoCompat;
import com.lorrelix.ovclasses.compat.AwifCompat;
import com.lorrelix.ovclasses.compat.CursedFateAttributes;
import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.compat.DbrConfig;
import com.lorrelix.ovclasses.compat.EpicFightCompat;
import com.lorrelix.ovclasses.compat.HeroAttributes;
import com.lorrelix.ovclasses.compat.PalladiumCompat;
import com.lorrelix.ovclasses.compat.PowerLevel;
import com.lorrelix.ovclasses.compat.SoloAttributes;
import com.lorrelix.ovclasses.compat.SoloLevelingCompat;
import com.lorrelix.ovclasses.net.OVNetwork;
import com.lorrelix.ovclasses.server.SelectionManager;
import com.lorrelix.ovclasses.server.Suppression;

import java.util.Collection;
import java.util.Collections;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** {@code /ovclass} — class status and admin commands. {@code set}, {@code reset} and
 *  {@code reapply} need op level 2, as does {@code status} on other players;
 *  {@code status} on yourself is open to everyone. */
public final class OVCommand {
    private OVCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("ovclass");

        // Bare "status" targets the executing player, so it fails when run from the console or a
        // command block; the op-2 requirement sits only on the "targets" branch.
        root.then(Commands.m_82127_("status")
                .executes(ctx -> status(ctx.getSource(), Collections.singleton(ctx.getSource().m_81375_())))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .requires(s -> s.m_6761_(2))
                        .executes(ctx -> status(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets")))));

        // One literal per ClassType value, so a new class becomes settable with no change here;
        // the op-2 requirement on "set" covers every branch below it.
        LiteralArgumentBuilder<CommandSourceStack> set = Commands.m_82127_("set")
                .requires(s -> s.m_6761_(2));
        for (ClassType type : ClassType.values()) {
            set.then(Commands.m_82127_(type.id())
                    // No target arg: set yourself.
                    .executes(ctx -> setClass(ctx.getSource(),
                            Collections.singleton(ctx.getSource().m_81375_()), type))
                    .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                            .executes(ctx -> setClass(ctx.getSource(),
                                    EntityArgument.m_91477_(ctx, "targets"), type))));
        }
        root.then(set);

        // Reset with no targets acts on the executor and needs op level 2, just like the targeted
        // form.
        root.then(Commands.m_82127_("reset")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> reset(ctx.getSource(), Collections.singleton(ctx.getSource().m_81375_())))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(ctx -> reset(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets")))));

        // Reapply reruns suppression repair against the stored class and resyncs, without changing
        // the class or the stage.
        root.then(Commands.m_82127_("reapply")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> reapply(ctx.getSource(), Collections.singleton(ctx.getSource().m_81375_())))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .executes(ctx -> reapply(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets")))));

        dispatcher.register(root);
    }

    /**
     * Prints one status line per target plus detail lines that depend on the class, and returns
     * the number of targets as the command result.
     */
    private static int status(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            ClassType type = ClassData.getClass(p);
            // The accent is masked to 24 bits because the text colour takes RGB only, so any alpha
            // byte in accent() is dropped.
            Component line = Component.m_237113_(p.m_36316_().getName() + ": ")
                    .m_130940_(ChatFormatting.GRAY)
                    .m_7220_(type == null
                            ? Component.m_237113_("no class").m_130940_(ChatFormatting.DARK_GRAY)
                            : Component.m_237113_(type.displayName())
                                    .m_130938_(s -> s.m_178520_(type.accent() & 0xFFFFFF)))
                    .m_7220_(Component.m_237113_(" [" + ClassData.getStage(p).name().toLowerCase() + "]")
                            .m_130940_(ChatFormatting.DARK_GRAY));
            source.m_288197_(() -> line, false);
            // A player with no class gets only the name line, since every detail line needs a
            // class to resolve.
            if (type != null) {
                Component powerLine = describePowerLevel(p, type);
                source.m_288197_(() -> powerLine, false);
            }
            // The configured caps for the class's stat system.
            if (type != null && type.usesDbr()) {
                Component caps = describeDbrCaps(type);
                source.m_288197_(() -> caps, false);
                // Whether DBR actually has a character for this player.
                Component character = describeDbrCharacter(p);
                source.m_288197_(() -> character, false);
            } else if (type != null && type.slrStatCaps() != null) {
                Component caps = describeSlrCaps(type);
                source.m_288197_(() -> caps, false);
            } else if (type == ClassType.HERO) {
                Component hero = describeHero(p);
                source.m_288197_(() -> hero, false);
            }
        }
        return targets.size();
    }

    /** The power level — stored, and computed right now, side by side so a drift is
     *  visible. When both read -1 the class's system did not resolve. */
    private static Component describePowerLevel(ServerPlayer p, ClassType type) {
        // -1 is the sentinel for "no reading" on both the stored and the live value.
        double stored = PowerLevel.stored(p);
        double live   = PowerLevel.compute(p, type);
        if (stored == PowerLevel.UNKNOWN && live == PowerLevel.UNKNOWN) {
            return Component.m_237113_("  power level: unreadable — " + type.systemName() + " did not resolve. Mob scaling will skip this player.")
                    .m_130940_(ChatFormatting.RED);
        }
        StringBuilder sb = new StringBuilder("  power level ");
        sb.append(stored == PowerLevel.UNKNOWN
                ? "not yet measured" : String.format("%.1f / 100", stored));
        // The live value is shown only when it differs from the stored one by at least 0.05, which
        // is half of the 0.1 the format prints, so a drift that would round to the same figure
        // stays hidden.
        if (live != PowerLevel.UNKNOWN && Math.abs(live - stored) >= 0.05) {
            sb.append(String.format("  (live %.1f", live));
            // When fused, the held reading explains why stored and live disagree.
            if (AwifCompat.isFusing(p)) sb.append(", fused — reading held");
            sb.append(')');
        }
        return Component.m_237113_(sb.toString()).m_130940_(ChatFormatting.DARK_GRAY);
    }

    /**
     * Returns an empty component when the class defines no DBR caps, so the caller still sends a
     * blank line.
     */
    private static Component describeDbrCaps(ClassType type) {
        long max = DbrConfig.maxAttributes();
        long[] caps = type.dbrCapsFor(max);
        int[] percents = type.dbrCapPercents();
        if (caps == null || percents == null) return Component.m_237119_();
        String[] names = { "PWR", "RES", "CON", "SPI" };
        StringBuilder sb = new StringBuilder("  MAX_ATTRIBUTES ").append(max).append(" -> ");
        // The loop is bounded by both arrays. percents is indexed by the same i and is assumed to
        // be at least as long as the shorter of caps and names.
        for (int i = 0; i < caps.length && i < names.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(names[i]).append(' ').append(percents[i]).append("% = ").append(caps[i]);
        }
        return Component.m_237113_(sb.toString()).m_130940_(ChatFormatting.DARK_GRAY);
    }

    private static Component describeDbrCharacter(ServerPlayer p) {
        if (!DbrCompat.isKiUser(p)) {
            return Component.m_237113_("  no DBR character (IS_KI_USER false) — DBR is not applying "
                    + "its attributes, so melee falls back to vanilla 1.0. Re-run /ovclass set, or press M.")
                    .m_130940_(ChatFormatting.RED);
        }
        // This reports base form only; transformations are not included in the melee figure.
        return Component.m_237113_(String.format("  DBR character: yes, POWER %d -> melee %.1f (base form)",
                        DbrCompat.attribute(p, "POWER"), DbrCompat.baseMeleeDamage(p)))
                .m_130940_(ChatFormatting.DARK_GRAY);
    }

    /** Solo Leveling classes have six capped stats and a level ceiling; lists them. */
    private static Component describeSlrCaps(ClassType type) {
        int[] caps = type.slrStatCaps();
        if (caps == null) return Component.m_237119_();
        String[] names = { "STR", "VIT", "INT", "AGI", "PER", "DUR" };
        StringBuilder sb = new StringBuilder("  caps ");
        for (int i = 0; i < caps.length && i < names.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(names[i]).append(' ').append(caps[i]);
        }
        int levelCap = type.slrLevelCap();
        // A level cap of 0 or less means no ceiling, and the level part is left out.
        if (levelCap > 0) sb.append("  |  level ").append(levelCap);
        return Component.m_237113_(sb.toString()).m_130940_(ChatFormatting.DARK_GRAY);
    }

    /** The Hero's progression: watch bond, aliens unlocked and their total levels. */
    private static Component describeHero(ServerPlayer p) {
        boolean bonded = AlienEvoCompat.hasBondedWatch(p);
        int aliens = AlienEvoCompat.unlockedAlienCount(p);
        int levels = AlienEvoCompat.totalAlienLevels(p);
        // The 35 and 350 are fixed display maxima (10 levels × 35 aliens), not read from AlienEvo.
        String line = "  omnitrix " + (bonded ? "bonded" : "not bonded")
                + "  |  aliens " + aliens + "/35  |  levels " + levels + "/350"
                + "  |  reach 1.5 × size";
        return Component.m_237113_(line).m_130940_(ChatFormatting.DARK_GRAY);
    }

    /**
     * Per player, order matters: record the class, then suppression, then undo the other classes'
     * compat state, then the Epic Fight mode, then finish the stage, and only then open DBR creation.
     */
    private static int setClass(CommandSourceStack source, Collection<ServerPlayer> targets, ClassType type) {
        int pendingDbr = 0;
        for (ServerPlayer p : targets) {
            // This is read before setClass because setting the class may change the selection-flow
            // state; the saved value decides how the stage is closed below.
            boolean wasInFlow = ClassData.inSelectionFlow(p);

            // Hunter gets Solo Leveling enabled, and every other class is normalised as a former
            // Hunter, so switching away always strips Hunter stats.
            ClassData.setClass(p, type);
            Suppression.applyFor(p, type);

            // A Hunter gets Solo Leveling enabled; everyone else is normalised as a former Hunter.
            if (type == ClassType.HUNTER) {
                SoloLevelingCompat.enableFor(p, type.slrClassId());
            } else {
                SoloAttributes.normaliseFormerHunter(p);
            }

            // Leaving Sorcerer takes its attribute bonuses off.
            if (type != ClassType.SORCERER) {
                CursedFateAttributes.clear(p);
            }

            // Leaving Hero takes its attributes off; picking Hero clears Palladium's unworthy state.
            if (type != ClassType.HERO) {
                HeroAttributes.clear(p);
            } else {
                PalladiumCompat.clearUnworthy(p);
            }

            EpicFightCompat.syncMode(p, type);

            // A DBR class without a DBR character gets the creation screen opened.
            // Only DBR classes whose player lacks IS_KI_USER are sent the creation screen; they
            // are counted to warn the operator.
            boolean owesDbrCharacter = type.usesDbr() && !DbrCompat.isKiUser(p);
            if (owesDbrCharacter) {
                p.m_5661_(Component.m_237113_(
                        "Design your character and press Done — until then you have no ki.")
                        .m_130940_(ChatFormatting.YELLOW), false);
                pendingDbr++;
            }

            // A player still in selection is finished through SelectionManager; otherwise the
            // stage is forced to DONE and synced directly.
            if (wasInFlow) {
                SelectionManager.finish(p);
            } else {
                ClassData.setStage(p, ClassData.Stage.DONE);
                OVNetwork.syncTo(p);
            }
            // Sent after the sync: the client lets DBR's screen open only for a DBR class it holds.
            if (owesDbrCharacter) {
                OVNetwork.toPlayer(p, new OVNetwork.OpenDbrCreation());
            }
        }
        // A final copy is needed because the lambda cannot capture the mutable counter.
        final int suffix = pendingDbr;
        source.m_288197_(() -> Component.m_237113_("Set " + targets.size()
                + " player(s) to " + type.displayName()
                + (suffix > 0 ? " — " + suffix + " still owe DBR character creation (no ki until they finish)" : "")), true);
        return targets.size();
    }

    private static int reset(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            // Stored class data is cleared first, then Hunter and Sorcerer state is undone, and
            // selection is reopened last. Hero attributes are not cleared here.
            ClassData.reset(p);
            // Undo the Hunter and Sorcerer state, then send the player back into selection.
            SoloAttributes.normaliseFormerHunter(p);
            CursedFateAttributes.clear(p);
            // A null class asks Suppression to apply the no-class state. Its Solo Leveling part
            // grants the awakened advancement, so the revoke comes after it.
            Suppression.applyFor(p, null);
            SoloLevelingCompat.revokeAwakenedAdvancement(p);
            SelectionManager.beginSelection(p);
        }
        source.m_288197_(() -> Component.m_237113_("Reset " + targets.size() + " player(s)"), true);
        return targets.size();
    }

    private static int reapply(CommandSourceStack source, Collection<ServerPlayer> targets) {
        for (ServerPlayer p : targets) {
            Suppression.verifyAndRepair(p, ClassData.getClass(p));
            OVNetwork.syncTo(p);
        }
        source.m_288197_(() -> Component.m_237113_("Reapplied for " + targets.size() + " player(s)"), true);
        return targets.size();
    }
}

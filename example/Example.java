// The example: boots the stand-in game on CLIENT with every mod, game directory run/, and reads
// one line at a time from standard input until its end or "quit".
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Objects;
import javax.imageio.ImageIO;

public final class Example {
    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        // Headless mode is set before boot so that painting frames and writing them with ImageIO
        // need no display.
        System.setProperty("java.awt.headless", "true");
        // Chat lines are echoed indented under the "> " line of the command that caused them.
        Player.chatListener = line -> System.out.println("  chat " + line);
        // The booted server is kept in a static field because run, player and look all reach the
        // world through it.
        server = ModLoader.boot(Dist.CLIENT, Path.of("run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Object screen = null;
        // Input stops at end of stream or at a line that trims to "quit", so " quit " also ends
        // the session.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            // Only RuntimeExceptions are caught: bad verbs, unknown players or items, bad numbers
            // and a missing argument (an out-of-bounds index on w) print an error and the loop
            // goes on. A checked exception, such as an IOException from ImageIO.write, leaves
            // main.
            try {
                run(line);
            } catch (RuntimeException e) {
                System.out.println("  error: " + e);
            }
            // The client's current screen is compared with the one seen after the previous
            // command. A line is printed only when it changes, and null means no screen.
            Object now = Minecraft.m_91087_().f_91080_;
            if (!Objects.equals(now, screen)) System.out.println("  screen: " + (now == null ? "none" : now.getClass().getName()));
            screen = now;
        }
    }

    private static void run(String line) throws Exception {
        // A line that starts with "/" runs with the server's own command source, as a console
        // command would.
        if (line.startsWith("/")) {
            server.m_129892_().m_230957_(server.m_129893_(), line);
            return;
        }
        // Arguments are split on runs of whitespace. A verb given too few words fails on the array
        // index and is reported through the catch in main.
        String[] w = line.split("\\s+");
        Minecraft mc = Minecraft.m_91087_();
        switch (w[0]) {
            case "join" -> server.join(w[1]);
            case "leave" -> server.leave(player(w[1]));
            case "op" -> server.m_6846_().op(player(w[1]));
            case "tick" -> {
                // With no count, "tick" runs one tick. A count of zero or less runs none.
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.tick();
            }
            case "look" -> look(player(w[1]));
            // key and click report whether the client consumed the input.
            case "key" -> System.out.println("  key " + (mc.keyPress(Integer.parseInt(w[1])) ? "taken" : "not taken"));
            case "click" -> System.out.println("  click " + (mc.click(Double.parseDouble(w[1]), Double.parseDouble(w[2])) ? "taken" : "not taken"));
            case "screen" -> {
                ImageIO.write(mc.paint(), "png", new File(w[1]));
                System.out.println("  wrote " + w[1]);
            }
            case "give" -> {
                // The stack size defaults to 1 when no count is given.
                ItemStack stack = new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                System.out.println(player(w[1]).m_150109_().m_36054_(stack) ? "  given" : "  inventory full");
            }
            // The slot word is upper-cased to match an EquipmentSlot constant name. An unknown
            // word throws from valueOf and is printed as an error.
            case "wear" -> player(w[1]).m_8061_(EquipmentSlot.valueOf(w[2].toUpperCase()), new ItemStack(item(w[3]), 1));
            case "toss" -> {
                ServerPlayer p = player(w[1]);
                Item item = item(w[2]);
                // Slots are scanned in order and only the first one holding the item is tossed.
                // The early return skips the not-found line.
                for (int i = 0; i < p.m_150109_().items.size(); i++) {
                    if (p.m_150109_().items.get(i).m_41720_() == item) {
                        System.out.println(p.toss(i) ? "  tossed" : "  kept");
                        return;
                    }
                }
                System.out.println("  not in the inventory");
            }
            case "use" -> System.out.println(player(w[1]).rightClickItem() ? "  used" : "  cancelled");
            case "die" -> player(w[1]).die();
            case "respawn" -> player(w[1]).respawn();
            // Any other first word is taken as a player name followed by a command. For example,
            // "Wren /ovclass status" runs "/ovclass status" with Wren's command source; the
            // substring keeps the slash.
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("unknown verb " + w[0]);
                server.m_129892_().m_230957_(player(w[0]).m_20203_(), line.substring(line.indexOf('/')));
            }
        }
    }

    /**
     * Throws instead of returning null, so every verb that names an absent player ends in the
     * "error:" line.
     */
    private static ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        if (item == null) throw new IllegalArgumentException("no item " + id);
        return item;
    }

    private static void look(ServerPlayer p) {
        System.out.printf("  %s in %s at %.1f %.1f %.1f, %s, health %.1f/%.1f, invulnerable %s, tags %s%n",
                p.m_36316_().getName(), p.m_9236_().m_46472_().m_135782_(), p.m_20185_(), p.m_20186_(), p.m_20189_(),
                p.f_8941_.m_9290_().m_46405_(), p.m_21223_(), p.m_21233_(), p.isInvulnerable(), p.getTags());
        System.out.println("  inventory " + p.m_150109_().items.stream().filter(s -> !s.m_41619_()).toList());
        StringBuilder armour = new StringBuilder();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Only slots whose type is ARMOR are listed, each as its lower-case name and the stack
            // worn there.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) armour.append(slot.name().toLowerCase()).append('=').append(p.m_6844_(slot)).append(' ');
        }
        System.out.println("  armour " + armour);
        // Prints the "ovclasses" compound nested in the player's "PlayerPersisted" persistent
        // data.
        CompoundTag persisted = p.getPersistentData().m_128469_("PlayerPersisted");
        System.out.println("  ovclasses " + persisted.m_128469_("ovclasses"));
    }
}

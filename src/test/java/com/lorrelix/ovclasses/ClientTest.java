/*
 * Exercises the client side on one CLIENT boot shared by every test, run in a fixed @Order because
 * each test starts from the state the previous one left. Test 1 takes Steve through the picker to
 * DONE, tests 3 and 4 push states straight to the client with sync, test 4 rejoins Steve, and test
 * 5 drives the room through console commands. field reads private int layout fields of screens by
 * reflection, so those field names must keep their int type.
 */
package com.lorrelix.ovclasses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrelix.ovclasses.client.ClassSelectScreen;
import com.lorrelix.ovclasses.client.ClientHooks;
import com.lorrelix.ovclasses.client.GuiFx;
import com.lorrelix.ovclasses.compat.DbrCompat;
import com.lorrelix.ovclasses.net.OVNetwork;

import com.mojang.authlib.GameProfile;
import cursedfate.client.gui.CursedTechniqueScreen;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import medrado.dbrebirth.gui.CharacterCreation;
import medrado.dbrebirth.model.DBPlayerRenderer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.solocraft.client.gui.StatusScreen;
import net.solocraft.client.screens.DisplayOverlay;
import net.solocraft.network.SololevelingModVariables;
import net.solocraft.procedures.StrengthUpdateProcedure;
import net.threetag.palladium.client.screen.PowersScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** On a CLIENT boot: the picker, the client state, the guardian and the screen gate. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    @TempDir
    static Path dir;
    static Minecraft mc;
    /**
     * Not final, because test 4 replaces Steve with a freshly joined player that test 5 uses.
     */
    static ServerPlayer steve;

    @BeforeAll
    static void boot() {
        Game.boot(Dist.CLIENT, dir);
        mc = Minecraft.m_91087_();
        steve = Game.waiting("Steve");
    }

    /**
     * Sends the server-to-client state packet directly, so client hooks react without the server
     * flow changing stage.
     */
    static void sync(String classId, String stage) {
        OVNetwork.toPlayer(steve, new OVNetwork.SyncState(classId, stage));
    }

    static int field(Screen screen, String name) throws Exception {
        return (int) Game.field(screen, name);
    }

    @Test
    @Order(1)
    void pickerChoosesWithKeysAndPaintsTheSelection() throws Exception {
        // Boot leaves the waiting Steve with the picker open, showing six options.
        ClassSelectScreen picker = assertInstanceOf(ClassSelectScreen.class, mc.f_91080_);
        assertEquals(6, ((List<?>) Game.field(picker, "options")).size());
        int sounds = mc.m_91106_().played.size();
        // Key 257 followed by 256 keeps the picker open and sends nothing, while two 257 presses
        // in a row further down send exactly one choice.
        assertTrue(picker.m_7933_(257, 0, 0));
        assertTrue(picker.m_7933_(256, 0, 0));
        assertSame(picker, mc.f_91080_);
        assertTrue(steve.sent.isEmpty());

        // Selection wraps at both ends: key 263 from 0 goes to 5, and key 262 from 5 goes back to
        // 0. The three moves add three sounds, so the 257 and 256 presses above added none.
        assertTrue(picker.m_7933_(263, 0, 0));
        assertEquals(5, field(picker, "selected"));
        picker.m_7933_(262, 0, 0);
        assertEquals(0, field(picker, "selected"));
        picker.m_7933_(262, 0, 0);
        assertEquals(mc.m_91106_().played.size(), sounds + 3);

        BufferedImage frame = mc.paint();
        // The selected card is index 1, which starts one card width plus one gap right of cardsX.
        // The pixel 2 above its top carries the MARTIAL_ARTIST accent.
        int cardX = field(picker, "cardsX") + field(picker, "cardW") + field(picker, "cardGap");
        assertEquals(ClassType.MARTIAL_ARTIST.accent(), frame.getRGB(cardX + 20, field(picker, "cardsY") - 2));

        // The choice is sent as "martial_artist". The server moves to IN_DBR_CREATION, the client
        // learns the class, and CharacterCreation opens.
        picker.m_7933_(257, 0, 0);
        picker.m_7933_(257, 0, 0);
        assertEquals(1, steve.sent.size());
        assertEquals("martial_artist", Game.field(steve.sent.get(0), "classId"));
        assertEquals(ClassData.Stage.IN_DBR_CREATION, ClassData.getStage(steve));
        assertEquals(ClassType.MARTIAL_ARTIST, ClientHooks.clientClass());
        assertInstanceOf(CharacterCreation.class, mc.f_91080_);

        // The guardian opens DBR's creation again whenever no screen is up; Done finishes it.
        mc.m_91152_(null);
        // Clearing the screen is undone on the next tick. Key 257 on the creation screen then
        // finishes the stage on both server and client within 20 ticks.
        Game.tick(1);
        assertInstanceOf(CharacterCreation.class, mc.f_91080_);
        mc.keyPress(257);
        Game.tick(20);
        assertEquals(ClassData.Stage.DONE, ClassData.getStage(steve));
        assertEquals(ClassData.Stage.DONE, ClientHooks.stage());
    }

    @Test
    @Order(2)
    void cardRowFitsTheWindow() throws Exception {
        // Layout shrinks with the window: 640 wide gives cards 94 wide with gap 10, 400 gives 59
        // with gap 4, and a height of 339 cuts card height from 150 to 112.
        ClassSelectScreen screen = new ClassSelectScreen();
        screen.m_6575_(mc, 640, 360);
        assertEquals(List.of(94, 10, 150), List.of(field(screen, "cardW"), field(screen, "cardGap"), field(screen, "cardH")));
        screen.m_6575_(mc, 400, 360);
        assertEquals(List.of(59, 4), List.of(field(screen, "cardW"), field(screen, "cardGap")));
        screen.m_6575_(mc, 300, 339);
        assertEquals(List.of(52, 4, 112, 2), List.of(field(screen, "cardW"), field(screen, "cardGap"), field(screen, "cardH"), field(screen, "cardsX")));

        // A click on a card selects it once; a click on the button confirms.
        screen.m_6575_(mc, 640, 360);
        // A second click on the already selected card plays no further sound. A click at 5, 5 hits
        // nothing and returns false.
        int sounds = mc.m_91106_().played.size();
        assertTrue(screen.m_6375_(field(screen, "cardsX") + 5, field(screen, "cardsY") + 5, 0));
        screen.m_6375_(field(screen, "cardsX") + 5, field(screen, "cardsY") + 5, 0);
        assertEquals(sounds + 1, mc.m_91106_().played.size());
        assertFalse(screen.m_6375_(5, 5, 0));

        // argb swaps in the alpha byte, and 300 is clamped to 0xFF. lighten by 0.5 moves 100
        // halfway to 255, which is 177.5 and is kept as 177 (0xB1).
        assertEquals(0x80FF0000, GuiFx.argb(0x80, 0x12FF0000));
        assertEquals(0xFF112233, GuiFx.argb(300, 0x112233));
        assertEquals(0xB1B1B1, GuiFx.lighten(0x646464, 0.5f));
        // easeOut gives 0.875, which is 1 − 0.5³, at 0.5, and inputs past 1 stay at 1. approach
        // lands exactly on the target from 0.0005 away and does not pass it with a rate of 3.
        assertEquals(0.875f, GuiFx.easeOut(0.5f), 1e-6);
        assertEquals(1f, GuiFx.easeOut(2f));
        assertEquals(5f, GuiFx.approach(4.9995f, 5f, 0.1f));
        assertEquals(5f, GuiFx.approach(0f, 5f, 3f));
    }

    @Test
    @Order(3)
    void stateRenderersHudAndGateFollowTheSyncedClass() {
        // Each class swaps the "slim" entry of the skin map. A layer added to the DBR renderer
        // while Warrior still appears on the vanilla renderer after switching back to Hero.
        sync("hero", "DONE");
        assertInstanceOf(PlayerRenderer.class, mc.m_91290_().getSkinMap().get("default"));
        sync("warrior", "DONE");
        LivingEntityRenderer<?, ?> dbr = assertInstanceOf(DBPlayerRenderer.class, mc.m_91290_().getSkinMap().get("slim"));
        RenderLayer<Player, Object> omnitrix = new RenderLayer<>() {};
        ((DBPlayerRenderer) dbr).m_115326_(omnitrix);
        sync("hero", "DONE");
        PlayerRenderer vanilla = assertInstanceOf(PlayerRenderer.class, mc.m_91290_().getSkinMap().get("slim"));
        assertEquals(List.of(omnitrix), vanilla.layers());

        // The overlay is not drawn for Hero, and is drawn 4 times in 2 ticks once Hunter is
        // synced.
        int drawn = DisplayOverlay.drawn;
        Game.tick(2);
        assertEquals(drawn, DisplayOverlay.drawn);
        SololevelingModVariables.of(mc.f_91074_).Player = true;
        SololevelingModVariables.of(mc.f_91074_).Strength = 5;
        // Strength 5 counts only for the Hunter: the attribute stays 1.0 before and becomes 6.0
        // (1.0 + 5) after.
        assertEquals(1.0, mc.f_91074_.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
        sync("hunter", "DONE");
        Game.tick(2);
        assertEquals(drawn + 4, DisplayOverlay.drawn);
        assertEquals(6.0, mc.f_91074_.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());
        // Another visible player ticks on this client too; the local Hunter flag is not theirs.
        Player remote = new Player(mc.f_91073_, new GameProfile(UUID.randomUUID(), "Remote"));
        SololevelingModVariables.of(remote).Player = true;
        SololevelingModVariables.of(remote).Strength = 5;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, remote));
        assertEquals(1.0, remote.m_21051_(StrengthUpdateProcedure.ATTRIBUTE).m_22135_());

        Screen other = new Screen(Component.m_237113_("other")) {};
        // The screens listed are DBR creation, the technique screen, the status screen, the powers
        // screen and an unrelated screen. Each class admits only its own screen, Sorcerer admits
        // none of the four while choosing a technique, and the unrelated screen always opens.
        List<Screen> gated = List.of(new CharacterCreation(), new CursedTechniqueScreen(), new StatusScreen(), new PowersScreen(), other);
        assertEquals(List.of(false, false, true, false, true), opens(gated));
        sync("sorcerer", "IN_TECH_CHOICE");
        assertEquals(List.of(false, false, false, false, true), opens(gated));
        sync("sorcerer", "DONE");
        assertEquals(List.of(false, true, false, false, true), opens(gated));
        sync("spiritualist", "DONE");
        assertEquals(List.of(true, false, false, false, true), opens(gated));
        sync("hero", "DONE");
        assertEquals(List.of(false, false, false, true, true), opens(gated));
        // Leaves no screen open for the next ordered test.
        mc.m_91152_(null);
    }

    /**
     * Clears the screen before each attempt so that results do not depend on the previous screen.
     * A refused screen is detected by identity, because the current screen is not the one passed
     * in.
     */
    private static List<Boolean> opens(List<Screen> screens) {
        return screens.stream().map(s -> {
            mc.m_91152_(null);
            mc.m_91152_(s);
            return mc.f_91080_ == s;
        }).toList();
    }

    @Test
    @Order(4)
    void guardianReopensThePickerAndAsksForTheTechniquePickerEverySixthTick() {
        // While a choice is awaited, the picker comes back when no screen is up, until
        // markSubmitted is called.
        sync("", "AWAITING_CHOICE");
        mc.m_91152_(null);
        Game.tick(1);
        assertInstanceOf(ClassSelectScreen.class, mc.f_91080_);
        ClientHooks.markSubmitted();
        mc.m_91152_(null);
        Game.tick(1);
        assertNull(mc.f_91080_);

        sync("sorcerer", "IN_TECH_CHOICE");
        int sent = steve.sent.size();
        // Twelve ticks in IN_TECH_CHOICE send two requests, one every sixth tick, and the last is
        // a RequestReopen.
        Game.tick(12);
        assertEquals(sent + 2, steve.sent.size());
        assertInstanceOf(OVNetwork.RequestReopen.class, steve.sent.get(steve.sent.size() - 1));

        // A picker left open is closed when a DONE state arrives.
        ClassSelectScreen left = new ClassSelectScreen();
        mc.m_91152_(left);
        sync("hunter", "DONE");
        assertNull(mc.f_91080_);
        // Leaving clears the client class to null and the stage to UNSET. Rejoining replaces steve
        // for test 5.
        Game.server.leave(steve);
        assertNull(ClientHooks.clientClass());
        assertEquals(ClassData.Stage.UNSET, ClientHooks.stage());
        steve = Game.server.join("Steve");
    }

    @Test
    @Order(5)
    void setToADbrClassOpensDbrCreationForAPlayerWithoutACharacter() {
        // With the ki flag false, a reset followed by 20 ticks shows the picker, and setting
        // Warrior opens CharacterCreation at once.
        steve.getPersistentData().m_128379_(DbrCompat.KEY_IS_KI_USER, false);
        console("/ovclass reset Steve");
        Game.tick(20);
        assertInstanceOf(ClassSelectScreen.class, mc.f_91080_);
        console("/ovclass set warrior Steve");
        assertInstanceOf(CharacterCreation.class, mc.f_91080_);

        console("/ovclass set hero Steve");
        mc.m_91152_(null);
        // Spiritualist also opens CharacterCreation for a player with no ki flag.
        console("/ovclass set spiritualist Steve");
        assertInstanceOf(CharacterCreation.class, mc.f_91080_);
    }

    private static void console(String command) {
        Game.server.m_129892_().m_230957_(Game.server.m_129893_(), command);
    }
}

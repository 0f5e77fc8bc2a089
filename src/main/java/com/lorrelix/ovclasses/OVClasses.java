/*
 * Forge mod entry point that wires the mod into the loader and game buses. The constructor hooks
 * common setup onto the mod bus and registers this instance on the game bus for command
 * registration. Setup defers network, attribute and Epic Fight compatibility work through
 * enqueueWork.
 */
package com.lorrelix.ovclasses;

import com.mojang.logging.LogUtils;
import com.lorrelix.ovclasses.command.OVCommand;
import com.lorrelix.ovclasses.compat.EpicFightCompat;
import com.lorrelix.ovclasses.compat.SoloAttributes;
import com.lorrelix.ovclasses.net.OVNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(OVClasses.MODID)
public class OVClasses {
    public static final String MODID = "ovclasses";
    public static final Logger LOGGER = LogUtils.getLogger();

    public OVClasses() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);
        // Registering the instance lets the @SubscribeEvent method below receive
        // RegisterCommandsEvent from the game bus.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork schedules each task to run on the main thread after the parallel setup
        // phase.
        event.enqueueWork(OVNetwork::register);
        event.enqueueWork(SoloAttributes::detach);
        event.enqueueWork(EpicFightCompat::register);
        LOGGER.info("[ovclasses] ready");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        OVCommand.register(event.getDispatcher());
    }
}

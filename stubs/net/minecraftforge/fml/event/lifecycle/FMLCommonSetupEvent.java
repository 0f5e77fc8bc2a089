// Stand-in for Forge's FMLCommonSetupEvent: work queued here runs after setup, in order.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.List;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> queue;

    public FMLCommonSetupEvent(List<Runnable> queue) { this.queue = queue; }

    public void enqueueWork(Runnable work) { queue.add(work); }
}

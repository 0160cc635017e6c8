// Stand-in for Forge's common setup event; enqueued work runs on the main thread once every listener is done.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}

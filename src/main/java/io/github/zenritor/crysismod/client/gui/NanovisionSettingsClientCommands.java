package io.github.zenritor.crysismod.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client command hook for opening the Nanovision settings menu.
 */
@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanovisionSettingsClientCommands {
    private NanovisionSettingsClientCommands() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // Registers the client command nanovision settings.
        event.getDispatcher().register(Commands.m_82127_("nanovision")
                .then(Commands.m_82127_("settings")
                        .executes(context -> openSettingsScreen())));
    }

    /**
     * Queued with tell so the screen opens on a later client task run, after the chat screen has
     * closed; the screen current at that point is kept as the parent.
     */
    private static int openSettingsScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> minecraft.m_91152_(new NanovisionSettingsScreen(minecraft.f_91080_)));
        return 1;
    }
}

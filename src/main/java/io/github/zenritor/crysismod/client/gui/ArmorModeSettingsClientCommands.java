/*
 * Registers a client-side "armormode" command during Forge's client-command registration event.
 * The "settings" branch queues the Armor Mode overlay settings screen. The "extract_pulse_centers"
 * branch runs NanoGeoArmorModePulseCenterExtractor.extractAndWrite and sends the result's center
 * count, marker pixel count and output path back to the command source. Both branches return 1 in
 * every case.
 */
package io.github.zenritor.crysismod.client.gui;

import io.github.zenritor.crysismod.client.nanogeo.NanoGeoArmorModePulseCenterExtractor;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArmorModeSettingsClientCommands {
    private ArmorModeSettingsClientCommands() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("armormode")
                .then(Commands.m_82127_("settings")
                        .executes(ctx -> openSettingsScreen()))
                .then(Commands.m_82127_("extract_pulse_centers")
                        .executes(ctx -> {
                            // Any exception from the extraction is turned into a failure message
                            // and is not rethrown. If getMessage is null, the text reads "Pulse
                            // center extraction failed: null".
                            try {
                                NanoGeoArmorModePulseCenterExtractor.ExtractionResult result =
                                        NanoGeoArmorModePulseCenterExtractor.extractAndWrite();
                                // The success text is built inside a supplier from the three
                                // result fields, so it uses the values returned by this one
                                // extraction run.
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        "Extracted " + result.centerCount()
                                                + " Armor Mode pulse centers from "
                                                + result.markerPixelCount()
                                                + " red marker pixels into "
                                                + result.outputPath()), false);
                            } catch (Exception exception) {
                                ctx.getSource().m_81352_(Component.m_237113_(
                                        "Pulse center extraction failed: " + exception.getMessage()));
                            }
                            // 1 is returned on failure as well as on success, so the dispatcher's
                            // result does not reflect whether extraction worked.
                            return 1;
                        })));
    }

    /**
     * Screen change is deferred to the client thread via tell, after the chat screen has closed;
     * the current screen is passed in so the settings screen can return to it.
     */
    private static int openSettingsScreen() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> minecraft.m_91152_(new ArmorModeOverlaySettingsScreen(minecraft.f_91080_)));
        return 1;
    }
}

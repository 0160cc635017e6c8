/*
 * Registers a client-side command tree under the crysismod root and routes each leaf to a small
 * handler. Each handler calls into the profiler, the visor config or the config-reset helper and
 * echoes the outcome to the command source. The three profiling branches share one shape: the bare
 * word or status prints the profiler status, start begins a capture with the default or a typed
 * frame count, and stop asks the profiler to end. The visor arrow branch edits four stored
 * coordinates and resets the overlay's interpolation after each change. Every handler returns 1,
 * including a config reset that reports warnings.
 */
package io.github.zenritor.crysismod.client;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import io.github.zenritor.crysismod.CrysisMod;
import io.github.zenritor.crysismod.client.gui.CrysisHudEditScreen;
import io.github.zenritor.crysismod.client.nanovision.debug.NanovisionPerformanceProfiler;
import io.github.zenritor.crysismod.config.CrysisModConfigDefaults;
import io.github.zenritor.crysismod.nanovisor.client.NanoVisorHudOverlay;
import io.github.zenritor.crysismod.nanovisor.config.NanoVisorClientConfig;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes this class automatically on the client game bus, so command
 * registration is handled only on a physical client.
 */
@Mod.EventBusSubscriber(modid = CrysisMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CrysisModClientCommands {
    private CrysisModClientCommands() {
    }

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The whole tree is built in one registration. Brigadier checks argument ranges while
        // parsing, so frame counts outside 60 to 3600 or coordinates outside -4000 to 4000 are
        // rejected and never reach a handler. visor_zoom_arrow and config have no executes at
        // their own level, so typing either alone gives an incomplete-command error.
        event.getDispatcher().register(Commands.m_82127_("crysismod")
                .then(Commands.m_82127_("ui_edit")
                    .executes(context -> openUiEditor()))
                .then(Commands.m_82127_("nanovision_profile")
                    .executes(context -> nanovisionProfileStatus(context.getSource()))
                    .then(Commands.m_82127_("start")
                        .executes(context -> startNanovisionProfile(context.getSource(), NanovisionPerformanceProfiler.defaultFrames()))
                        .then(Commands.m_82129_("frames", IntegerArgumentType.integer(60, 3600))
                            .executes(context -> startNanovisionProfile(context.getSource(), IntegerArgumentType.getInteger(context, "frames")))))
                    .then(Commands.m_82127_("stop")
                        .executes(context -> stopNanovisionProfile(context.getSource())))
                    .then(Commands.m_82127_("status")
                        .executes(context -> nanovisionProfileStatus(context.getSource()))))
                .then(Commands.m_82127_("nanovision_mob_profile")
                    .executes(context -> nanovisionMobProfileStatus(context.getSource()))
                    .then(Commands.m_82127_("start")
                        .executes(context -> startNanovisionMobProfile(context.getSource(), NanovisionPerformanceProfiler.defaultFrames()))
                        .then(Commands.m_82129_("frames", IntegerArgumentType.integer(60, 3600))
                            .executes(context -> startNanovisionMobProfile(context.getSource(), IntegerArgumentType.getInteger(context, "frames")))))
                    .then(Commands.m_82127_("stop")
                        .executes(context -> stopNanovisionProfile(context.getSource())))
                    .then(Commands.m_82127_("status")
                        .executes(context -> nanovisionMobProfileStatus(context.getSource()))))
                .then(Commands.m_82127_("nanovision_first_person_profile")
                    .executes(context -> nanovisionFirstPersonProfileStatus(context.getSource()))
                    .then(Commands.m_82127_("start")
                        .executes(context -> startNanovisionFirstPersonProfile(context.getSource(), NanovisionPerformanceProfiler.defaultFrames()))
                        .then(Commands.m_82129_("frames", IntegerArgumentType.integer(60, 3600))
                            .executes(context -> startNanovisionFirstPersonProfile(context.getSource(), IntegerArgumentType.getInteger(context, "frames")))))
                    .then(Commands.m_82127_("stop")
                        .executes(context -> stopNanovisionProfile(context.getSource())))
                    .then(Commands.m_82127_("status")
                        .executes(context -> nanovisionFirstPersonProfileStatus(context.getSource()))))
                .then(Commands.m_82127_("visor_zoom_arrow")
                    .then(Commands.m_82127_("start")
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg(-4000.0D, 4000.0D))
                            .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg(-4000.0D, 4000.0D))
                                .executes(context -> setVisorZoomArrowStart(
                                        context.getSource(),
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "y"))))))
                    .then(Commands.m_82127_("end")
                        .then(Commands.m_82129_("x", DoubleArgumentType.doubleArg(-4000.0D, 4000.0D))
                            .then(Commands.m_82129_("y", DoubleArgumentType.doubleArg(-4000.0D, 4000.0D))
                                .executes(context -> setVisorZoomArrowEnd(
                                        context.getSource(),
                                        DoubleArgumentType.getDouble(context, "x"),
                                        DoubleArgumentType.getDouble(context, "y"))))))
                    .then(Commands.m_82127_("print")
                        .executes(context -> printVisorZoomArrow(context.getSource())))
                    .then(Commands.m_82127_("reset")
                        .executes(context -> resetVisorZoomArrow(context.getSource()))))
                .then(Commands.m_82127_("config")
                    .then(Commands.m_82127_("reset_all")
                        .executes(context -> resetAllConfigs(context.getSource())))));
    }

    /**
     * The screen is opened through tell so it happens on the client thread after the command
     * has finished and its chat screen has closed, and the current screen is passed in as the one
     * to return to.
     */
    private static int openUiEditor() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_6937_(() -> minecraft.m_91152_(new CrysisHudEditScreen(minecraft.f_91080_)));
        // Returning 1 only means the screen was scheduled; it actually opens later on the client
        // thread.
        return 1;
    }

    private static int resetAllConfigs(CommandSourceStack source) {
        // The result carries a success flag, the number of values reset and a list of error
        // strings.
        CrysisModConfigDefaults.ResetResult result = CrysisModConfigDefaults.resetAllRegisteredConfigs();
        // On success only the count is shown, as in "(42 values)". On failure a summary line with
        // the error count is followed by one " - " line per error, so two errors produce three
        // lines of feedback.
        if (result.success()) {
            source.m_288197_(() -> Component.m_237113_(
                    "Crysis Mod configs reset to defaults (" + result.resetValues() + " values)."),
                    false);
        } else {
            source.m_81352_(Component.m_237113_(
                    "Crysis Mod configs reset with " + result.errors().size() + " warning(s); see log/chat details."));
            for (String error : result.errors()) {
                source.m_81352_(Component.m_237113_(" - " + error));
            }
        }
        // Returns 1 on both branches, so Brigadier counts a reset with warnings as a successful
        // command.
        return 1;
    }

    private static int startNanovisionProfile(CommandSourceStack source, int frames) {
        // The profiler builds the reply text itself, and this handler only relays it.
        String message = NanovisionPerformanceProfiler.start(frames);
        // The message is computed before the supplier is built, so the start call happens exactly
        // once whether or not the supplier is invoked.
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int stopNanovisionProfile(CommandSourceStack source) {
        // All three profiling branches route stop here, so a single stop request is issued
        // whichever mode started the capture.
        String message = NanovisionPerformanceProfiler.requestStop();
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int startNanovisionMobProfile(CommandSourceStack source, int frames) {
        // Starts the mob-model variant; when no number is typed, the frame count comes from
        // defaultFrames().
        String message = NanovisionPerformanceProfiler.startMobModels(frames);
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int nanovisionMobProfileStatus(CommandSourceStack source) {
        // Unlike nanovisionProfileStatus, status() is called inside the supplier, so it runs only
        // when the feedback is built. All three status handlers call the same argument-free
        // status().
        source.m_288197_(() -> Component.m_237113_(NanovisionPerformanceProfiler.status()), false);
        return 1;
    }

    private static int startNanovisionFirstPersonProfile(CommandSourceStack source, int frames) {
        String message = NanovisionPerformanceProfiler.startFirstPerson(frames);
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int nanovisionFirstPersonProfileStatus(CommandSourceStack source) {
        // This is the same call as the mob handler, so the branch the player typed does not change
        // the report.
        source.m_288197_(() -> Component.m_237113_(NanovisionPerformanceProfiler.status()), false);
        return 1;
    }

    private static int nanovisionProfileStatus(CommandSourceStack source) {
        String message = NanovisionPerformanceProfiler.status();
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    private static int setVisorZoomArrowStart(CommandSourceStack source, double x, double y) {
        // X and Y are written by two separate config calls, and the interpolation reset comes
        // after both so the overlay restarts only once the full pair holds the new values.
        NanoVisorClientConfig.setVisorZoomArrowStartX(x);
        NanoVisorClientConfig.setVisorZoomArrowStartY(y);
        NanoVisorHudOverlay.resetArrowInterpolation();
        // Echoes the typed values rather than values read back from the config, so x=12.5 prints
        // as 12.50.
        source.m_288197_(() -> Component.m_237113_(
                "Visor zoom arrow start set to x=" + formatTwoDecimals(x)
                        + ", y=" + formatTwoDecimals(y)), false);
        return 1;
    }

    private static int setVisorZoomArrowEnd(CommandSourceStack source, double x, double y) {
        // Mirrors the start handler for the end point, with the same order: both writes first,
        // then the reset.
        NanoVisorClientConfig.setVisorZoomArrowEndX(x);
        NanoVisorClientConfig.setVisorZoomArrowEndY(y);
        NanoVisorHudOverlay.resetArrowInterpolation();
        source.m_288197_(() -> Component.m_237113_(
                "Visor zoom arrow end set to x=" + formatTwoDecimals(x)
                        + ", y=" + formatTwoDecimals(y)), false);
        return 1;
    }

    private static int printVisorZoomArrow(CommandSourceStack source) {
        // All four coordinates are read back from the config inside the supplier, so the printout
        // shows whatever is stored when the message is built.
        source.m_288197_(() -> Component.m_237113_(
                "Visor zoom arrow: start=("
                        + formatTwoDecimals(NanoVisorClientConfig.visorZoomArrowStartX())
                        + ", " + formatTwoDecimals(NanoVisorClientConfig.visorZoomArrowStartY()) + "), end=("
                        + formatTwoDecimals(NanoVisorClientConfig.visorZoomArrowEndX())
                        + ", " + formatTwoDecimals(NanoVisorClientConfig.visorZoomArrowEndY()) + ")"),
                false);
        return 1;
    }

    private static int resetVisorZoomArrow(CommandSourceStack source) {
        // Each coordinate is restored from its DEFAULT constant, and interpolation is reset once
        // after all four writes.
        NanoVisorClientConfig.setVisorZoomArrowStartX(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_X);
        NanoVisorClientConfig.setVisorZoomArrowStartY(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_START_Y);
        NanoVisorClientConfig.setVisorZoomArrowEndX(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_END_X);
        NanoVisorClientConfig.setVisorZoomArrowEndY(NanoVisorClientConfig.DEFAULT_VISOR_ZOOM_ARROW_END_Y);
        NanoVisorHudOverlay.resetArrowInterpolation();
        source.m_288197_(() -> Component.m_237113_("Visor zoom arrow positions reset to defaults."), false);
        return 1;
    }

    private static String formatTwoDecimals(double value) {
        // Locale.ROOT fixes the decimal point as '.', so 4000 prints as 4000.00 even under a
        // locale that would write 4000,00. The printed numbers then match the form the coordinate
        // arguments accept.
        return String.format(Locale.ROOT, "%.2f", value);
    }
}

/*
 * Registers an operator-only "/nanosuit" command tree for inspecting and editing a player's
 * nanosuit energy capability and for controlling the tick profiler held in NanosuitPlayerHandler.
 * The tree is built on Forge's command-registration event and skipped entirely when the server
 * config disables debug commands. Each player subcommand has a form acting on the caller and a
 * form taking a target player, and both reach the capability through withEnergy. Subcommands that
 * change energy, mode or sprint readiness push the new values to that player's client through
 * NanosuitSyncManager after mutating.
 */
package io.github.zenritor.crysismod.nanosuit.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.zenritor.crysismod.nanosuit.NanosuitMode;
import io.github.zenritor.crysismod.nanosuit.config.NanosuitServerConfig;
import io.github.zenritor.crysismod.nanosuit.energy.INanosuitEnergy;
import io.github.zenritor.crysismod.nanosuit.energy.NanosuitCapabilities;
import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitSyncManager;
import io.github.zenritor.crysismod.nanosuit.util.NanosuitArmorUtil;

import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the FORGE bus lets the static onRegisterCommands method receive the
 * command-registration event without manual registration.
 */
@Mod.EventBusSubscriber(modid = "crysismod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NanosuitDebugCommands {
    private NanosuitDebugCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The config is read only when commands are registered, so changing it takes effect the
        // next time registration runs.
        if (!NanosuitServerConfig.debugCommandsEnabled()) {
            return;
        }

        // The permission check on the root gates every subcommand. Forms without a target use
        // getPlayerOrException, so they fail when run from the console or a command block. The
        // set_energy argument is bounded to 0..100, so Brigadier rejects values such as 150 before
        // executeSetEnergy runs.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("nanosuit")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status")
                        .executes(ctx -> executeStatus(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> executeStatus(ctx, EntityArgument.getPlayer(ctx, "target")))))
                .then(Commands.literal("set_energy")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.0F, 100.0F))
                                .executes(ctx -> executeSetEnergy(ctx, ctx.getSource().getPlayerOrException(), FloatArgumentType.getFloat(ctx, "value")))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> executeSetEnergy(ctx, EntityArgument.getPlayer(ctx, "target"), FloatArgumentType.getFloat(ctx, "value"))))))
                .then(Commands.literal("set_mode")
                        .then(Commands.argument("mode", StringArgumentType.word())
                                .suggests((context, builder) -> suggestModes(builder))
                                .executes(ctx -> executeSetMode(ctx, ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "mode")))
                                .then(Commands.argument("target", EntityArgument.player())
                                        .executes(ctx -> executeSetMode(ctx, EntityArgument.getPlayer(ctx, "target"), StringArgumentType.getString(ctx, "mode"))))))
                .then(Commands.literal("refill")
                        .executes(ctx -> executeRefill(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("target", EntityArgument.player())
                                .executes(ctx -> executeRefill(ctx, EntityArgument.getPlayer(ctx, "target")))))
                .then(Commands.literal("spark_help")
                        .executes(NanosuitDebugCommands::executeSparkHelp))
                .then(Commands.literal("profiler")
                        .then(Commands.literal("status").executes(NanosuitDebugCommands::executeProfilerStatus))
                        .then(Commands.literal("on").executes(NanosuitDebugCommands::executeProfilerOn))
                        .then(Commands.literal("off").executes(NanosuitDebugCommands::executeProfilerOff))
                        .then(Commands.literal("reset").executes(NanosuitDebugCommands::executeProfilerReset)));

        event.getDispatcher().register(root);
    }

    /**
     * Read-only report sent with broadcast off, so only the caller sees it; a target without the
     * capability yields result 0 and no message.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        return withEnergy(target, data -> {
            boolean hasFullSet = NanosuitArmorUtil.hasFullSet(target);
            context.getSource().sendSuccess(() -> Component.literal(
                    "Nanosuit[" + target.getScoreboardName() + "] energy=" + round1(data.getEnergy())
                            + " mode=" + data.getMode().name()
                            + " sprintReady=" + data.isSprintBoostReady()
                            + " fullSet=" + hasFullSet), false);
        });
    }

    private static int executeSetEnergy(CommandContext<CommandSourceStack> context, ServerPlayer target, float value) {
        return withEnergy(target, data -> {
            data.setEnergy(value);
            // Reads back the stored value rather than the argument, so the check and the reply
            // reflect what setEnergy kept. Only zero energy clears sprint readiness: "set_energy
            // 0" leaves sprintReady=false, while "set_energy 50" leaves the flag as it was.
            if (data.getEnergy() <= 0.0F) {
                data.setSprintBoostReady(false);
            }
            // Sync follows the mutation so the client receives the updated values, not the old
            // ones.
            NanosuitSyncManager.syncToClient(target);
            context.getSource().sendSuccess(() -> Component.literal(
                    "Nanosuit[" + target.getScoreboardName() + "] energy set to " + round1(data.getEnergy())), true);
        });
    }

    /**
     * Parses the mode before touching the capability, so an unknown word fails with a message and
     * result 0 without syncing anything.
     */
    private static int executeSetMode(CommandContext<CommandSourceStack> context, ServerPlayer target, String rawMode) {
        NanosuitMode mode;
        try {
            // Upper-casing with Locale.ROOT makes the lookup case-insensitive and independent of
            // the server locale; "Cloak" is looked up as CLOAK.
            mode = NanosuitMode.valueOf(rawMode.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            context.getSource().sendFailure(Component.literal("Invalid mode. Use: none, armor, cloak"));
            return 0;
        }

        // The lambda needs an effectively final variable, and mode is not one because it is
        // assigned inside the try block.
        NanosuitMode finalMode = mode;
        return withEnergy(target, data -> {
            data.setMode(finalMode);
            NanosuitSyncManager.syncToClient(target);
            context.getSource().sendSuccess(() -> Component.literal(
                    "Nanosuit[" + target.getScoreboardName() + "] mode set to " + finalMode.name()), true);
        });
    }

    /**
     * Unlike "set_energy 100", refill also forces sprint readiness to true, then syncs the client
     * once after both changes.
     */
    private static int executeRefill(CommandContext<CommandSourceStack> context, ServerPlayer target) {
        return withEnergy(target, data -> {
            data.setEnergy(100.0F);
            data.setSprintBoostReady(true);
            NanosuitSyncManager.syncToClient(target);
            context.getSource().sendSuccess(() -> Component.literal(
                    "Nanosuit[" + target.getScoreboardName() + "] energy refilled"), true);
        });
    }

    /**
     * Prints reminder lines for Spark profiler commands; nothing is executed, and the output goes
     * only to the caller.
     */
    private static int executeSparkHelp(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal("Spark quick commands:"), false);
        context.getSource().sendSuccess(() -> Component.literal("/spark profiler --only-ticks start"), false);
        context.getSource().sendSuccess(() -> Component.literal("/spark profiler --only-ticks stop"), false);
        context.getSource().sendSuccess(() -> Component.literal("/spark heap summary"), false);
        return 1;
    }

    private static int executeProfilerStatus(CommandContext<CommandSourceStack> context) {
        // One snapshot feeds both output lines, so the call counts and timings in them come from
        // the same moment. Locale.ROOT keeps '.' as the decimal separator.
        NanosuitPlayerHandler.ProfilingSnapshot s = NanosuitPlayerHandler.profilingSnapshot();
        context.getSource().sendSuccess(() -> Component.literal(
                "Nanosuit profiler: " + (s.enabled() ? "ON" : "OFF")
                        + " | tickPlayer calls=" + s.tickCalls()
                        + " avg=" + String.format(java.util.Locale.ROOT, "%.2f", s.tickAvgMicros()) + "us"
                        + " max=" + String.format(java.util.Locale.ROOT, "%.2f", s.tickMaxMicros()) + "us"), false);
        context.getSource().sendSuccess(() -> Component.literal(
                "isMoving calls=" + s.isMovingCalls()
                        + " avg=" + String.format(java.util.Locale.ROOT, "%.2f", s.isMovingAvgMicros()) + "us"
                        + " max=" + String.format(java.util.Locale.ROOT, "%.2f", s.isMovingMaxMicros()) + "us"
                        + " moving%=" + String.format(java.util.Locale.ROOT, "%.1f", s.movingTrueRatioPercent())), false);
        return 1;
    }

    /**
     * Broadcast is on here and in the other profiler switches, so state changes are reported to
     * other operators and logged, unlike the read-only status output.
     */
    private static int executeProfilerOn(CommandContext<CommandSourceStack> context) {
        NanosuitPlayerHandler.setProfilingEnabled(true);
        context.getSource().sendSuccess(() -> Component.literal("Nanosuit profiler enabled"), true);
        return 1;
    }

    private static int executeProfilerOff(CommandContext<CommandSourceStack> context) {
        NanosuitPlayerHandler.setProfilingEnabled(false);
        context.getSource().sendSuccess(() -> Component.literal("Nanosuit profiler disabled"), true);
        return 1;
    }

    private static int executeProfilerReset(CommandContext<CommandSourceStack> context) {
        // Clears the counters shown by profiler status.
        NanosuitPlayerHandler.resetProfiling();
        context.getSource().sendSuccess(() -> Component.literal("Nanosuit profiler counters reset"), true);
        return 1;
    }

    /**
     * Runs the action only if the player carries the energy capability and returns 1 in that case
     * or 0 otherwise. That becomes the command result, so a player without the capability gets a
     * silent zero rather than an error message.
     */
    private static int withEnergy(ServerPlayer target, java.util.function.Consumer<INanosuitEnergy> action) {
        return target.getCapability(NanosuitCapabilities.NANOSUIT_ENERGY)
                .map(energy -> {
                    action.accept(energy);
                    return 1;
                })
                .orElse(0);
    }

    /**
     * The suggestion list is hard-coded rather than read from NanosuitMode, matching the words in
     * executeSetMode's failure message.
     */
    private static CompletableFuture<Suggestions> suggestModes(SuggestionsBuilder builder) {
        builder.suggest("none");
        builder.suggest("armor");
        builder.suggest("cloak");
        return builder.buildFuture();
    }

    /**
     * Formats to one decimal using Locale.ROOT; for example 42.0F becomes "42.0" and 37.26F
     * becomes "37.3".
     */
    private static String round1(float value) {
        return String.format(java.util.Locale.ROOT, "%.1f", value);
    }
}

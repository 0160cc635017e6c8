/*
 * Registers an operator-only "/powerjump test start|stop" command that switches power-jump debug
 * logging for the calling player. Each subcommand first changes the server-side debug state in
 * NanosuitPlayerHandler, then sends a SyncPowerJumpDebugPacket so the player's client carries the
 * same on or off flag. Unlike the nanosuit commands, this tree is registered without any config
 * check.
 */
package io.github.zenritor.crysismod.nanosuit.command;

import com.mojang.brigadier.context.CommandContext;

import io.github.zenritor.crysismod.nanosuit.handler.NanosuitPlayerHandler;
import io.github.zenritor.crysismod.nanosuit.network.NanosuitNetwork;
import io.github.zenritor.crysismod.nanosuit.network.SyncPowerJumpDebugPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crysismod", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PowerJumpDebugCommands {
    private PowerJumpDebugCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("powerjump")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("test")
                                .then(Commands.literal("start").executes(PowerJumpDebugCommands::start))
                                .then(Commands.literal("stop").executes(PowerJumpDebugCommands::stop))
                        )
        );
    }

    private static int start(CommandContext<CommandSourceStack> context) {
        // getPlayer returns null for non-player sources such as the console, so the explicit check
        // replaces an exception with a readable failure.
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        NanosuitPlayerHandler.startPowerJumpDebug(player);
        // The packet is sent after the server state is set, carrying true to switch the client
        // side on as well.
        NanosuitNetwork.sendToPlayer(player, new SyncPowerJumpDebugPacket(true));
        context.getSource().sendSuccess(() -> Component.literal("Power-jump test logging started. Perform Shift + Space jumps, then use /powerjump test stop."), false);
        return 1;
    }

    private static int stop(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("This command must be run by a player."));
            return 0;
        }
        // The returned flag only selects the reply text. The false packet is sent either way, so
        // the client flag is cleared even when nothing was active, and the result stays 1, making
        // a repeated stop still count as success.
        boolean wasActive = NanosuitPlayerHandler.stopPowerJumpDebug(player);
        NanosuitNetwork.sendToPlayer(player, new SyncPowerJumpDebugPacket(false));
        context.getSource().sendSuccess(() -> Component.literal(wasActive ? "Power-jump test logging stopped." : "Power-jump test logging was not active."), false);
        return 1;
    }
}

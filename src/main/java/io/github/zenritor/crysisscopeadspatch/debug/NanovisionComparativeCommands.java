/*
 * Registers a client command tree under crysismod nanovision_compare. With no argument, it reports
 * the profiler status. The start branch begins a run of 300 frames, or of a given frame count. The
 * stop branch ends the run. Each branch sends the string returned by NanovisionComparativeProfiler
 * back to the command source.
 */
package io.github.zenritor.crysisscopeadspatch.debug;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class NanovisionComparativeCommands {
    private NanovisionComparativeCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("crysismod")
            .then(Commands.m_82127_("nanovision_compare")
                .executes(context -> reply(context.getSource(), NanovisionComparativeProfiler.statusV3()))
                .then(Commands.m_82127_("start")
                    .executes(context -> reply(context.getSource(),
                        NanovisionComparativeProfiler.startV3(300)))
                    .then(Commands.m_82129_("frames", IntegerArgumentType.integer(60, 1800))
                        .executes(context -> reply(context.getSource(),
                            NanovisionComparativeProfiler.startV3(
                                IntegerArgumentType.getInteger(context, "frames"))))))
                .then(Commands.m_82127_("stop")
                        .executes(context -> reply(context.getSource(),
                            NanovisionComparativeProfiler.stopV3())))));
    }

    /**
     * Always returns 1, so every branch counts as a success to the dispatcher, whatever the
     * profiler message says.
     */
    private static int reply(CommandSourceStack source, String message) {
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }
}

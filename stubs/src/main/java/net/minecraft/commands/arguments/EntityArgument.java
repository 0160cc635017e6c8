// Stand-in for Minecraft's EntityArgument: a player named on the command line (or @s / @p).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument player() {
        return new EntityArgument();
    }

    public static EntityArgument m_91466_() {
        return player();
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        // Only @s and @p are understood, both as the running player; the game's @p picks the
        // nearest player, and other selectors work there.
        if (selector.equals("@s") || selector.equals("@p")) {
            return source.getPlayerOrException();
        }
        ServerPlayer player = source.getServer().m_6846_().m_11255_(selector);
        if (player == null) {
            throw new CommandSyntaxException("No player was found", context.getInput(), -1);
        }
        return player;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getPlayer(context, name);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String token = reader.readUnquotedString();
        if (token.isEmpty()) {
            throw CommandSyntaxException.create("Expected a player", reader);
        }
        return token;
    }
}

// Stand-in for brigadier's CommandDispatcher: parses real input against the registered tree, reports unknown
// or bad arguments, runs the matched command and offers suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    private record Match<S>(CommandNode<S> node, Map<String, Object> arguments) {
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Match<S> match = parse(root, reader, source, new HashMap<>());
        if (match.node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, input.length());
        }
        return match.node.getCommand().run(new CommandContext<>(source, input, match.arguments));
    }

    private Match<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!reader.canRead()) {
            return new Match<>(node, arguments);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw CommandSyntaxException.create("Expected whitespace to end one argument, but found trailing data", reader);
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        // This stub takes the first usable child, in getChildren order, whose rest of the input
        // parses. Brigadier instead prefers a matching literal over arguments and ranks all the
        // parses.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            try {
                if (child instanceof LiteralCommandNode<S> literal) {
                    String word = reader.readUnquotedString();
                    if (!word.equals(literal.getLiteral())) {
                        continue;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    childArguments.put(argument.getName(), argument.getType().parse(reader));
                }
                return parse(child, reader, source, childArguments);
            } catch (CommandSyntaxException e) {
                if (failure == null || e.getCursor() > failure.getCursor()) {
                    failure = e;
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
        reader.setCursor(start);
        throw CommandSyntaxException.create(node == root ? "Unknown command" : "Incorrect argument for command", reader);
    }

    /** Completions for the last word of the input. */
    public List<String> getCompletionSuggestions(String input, S source) {
        // Brigadier builds suggestions from parse results and returns a future. This works on the
        // raw string at once and returns plain words.
        int lastSpace = input.lastIndexOf(' ');
        String prefix = lastSpace < 0 ? "" : input.substring(0, lastSpace);
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        if (!prefix.isEmpty()) {
            try {
                Match<S> match = parse(root, new StringReader(prefix), source, arguments);
                node = match.node;
                arguments = match.arguments;
            } catch (CommandSyntaxException e) {
                return List.of();
            }
        }
        String partial = input.substring(lastSpace + 1);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().startsWith(partial)) {
                result.add(literal.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> argument && argument.getCustomSuggestions() != null) {
                try {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, lastSpace + 1);
                    result.addAll(argument.getCustomSuggestions().getSuggestions(new CommandContext<>(source, input, arguments), builder).join().getList());
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return result;
    }
}

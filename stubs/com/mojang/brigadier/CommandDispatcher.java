// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and runs a command
// line by walking them word by word, skipping nodes whose requirement the source does not meet.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	public void register(LiteralArgumentBuilder<S> command) {
		roots.add(command);
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		List<ArgumentBuilder<S, ?>> candidates = roots;
		ArgumentBuilder<S, ?> node = null;
		Map<String, Object> arguments = new HashMap<>();
		// Words are split on spaces and the first accepting child wins, unlike Brigadier, which
		// reads arguments that may contain spaces and prefers a matching literal.
		for (String word : input.trim().split(" +")) {
			ArgumentBuilder<S, ?> next = null;
			for (ArgumentBuilder<S, ?> candidate : candidates) {
				if (candidate.getRequirement().test(source)) {
					Object value = candidate.parse(word);
					if (value != null) {
						arguments.put(candidate.getName(), value);
						next = candidate;
						break;
					}
				}
			}
			if (next == null) {
				throw new CommandSyntaxException((node == null ? "Unknown command: " : "Incorrect argument for command: ") + word);
			}
			node = next;
			candidates = node.getArguments();
		}
		if (node.getCommand() == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input);
		}
		return node.getCommand().run(new CommandContext<>(source, arguments));
	}
}

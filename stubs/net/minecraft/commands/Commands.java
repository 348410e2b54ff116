// Stand-in for Minecraft's Commands: the server's command dispatcher, built when the server starts,
// with Fabric's CommandRegistrationCallback fired on it as Fabric API does.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;

public class Commands {
	public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public Commands(RegistryAccess registryAccess) {
		CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, CommandSelection.ALL);
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** Runs a command line as typed, without its slash; a line that cannot be run is reported to the source. */
	public void performCommand(CommandSourceStack source, String command) {
		try {
			dispatcher.execute(command, source);
		} catch (CommandSyntaxException exception) {
			source.sendFailure(Component.literal(exception.getMessage()));
		}
	}

	public record PermissionCheck(int level) {
		public boolean check(int permissions) {
			return permissions >= level;
		}
	}

	public enum CommandSelection {
		ALL, DEDICATED, INTEGRATED
	}
}

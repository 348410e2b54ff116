// Stand-in for Minecraft's server: a world folder with one level, its registries, its commands and
// its players; singleplayer when it has an owner, dedicated otherwise.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements CommandSource {
	private final Path worldDir;
	private final String singleplayerOwner;
	private final RegistryAccess registryAccess = new RegistryAccess();
	private final ServerLevel overworld;
	private final Commands commands;

	/** Starts a server on worldDir with these structures registered; singleplayerOwner is null for a dedicated server. */
	public MinecraftServer(Path worldDir, String singleplayerOwner, Registry<Structure> structures) {
		this.worldDir = worldDir;
		this.singleplayerOwner = singleplayerOwner;
		registryAccess.add(Registries.STRUCTURE, structures);
		this.overworld = new ServerLevel(this);
		this.commands = new Commands(registryAccess);
	}

	public ServerLevel overworld() {
		return overworld;
	}

	public RegistryAccess registryAccess() {
		return registryAccess;
	}

	public Commands getCommands() {
		return commands;
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDir.resolve(resource.id()).normalize();
	}

	public boolean isSingleplayer() {
		return singleplayerOwner != null;
	}

	public boolean isSingleplayerOwner(NameAndId player) {
		return player.name().equals(singleplayerOwner);
	}

	public ServerPlayer addPlayer(String name, int permissionLevel) {
		return new ServerPlayer(this, new NameAndId(name), permissionLevel);
	}

	public void save() {
		overworld.save();
	}

	@Override
	public void sendSystemMessage(Component message) {
		System.out.println("[Server] " + message.getString());
	}
}

// Stand-in for Minecraft's ServerPlayer: a player on the server with a permission level, a position,
// a look direction, a chat it receives messages in, Fabric attachments and a client connection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ServerPlayer implements AttachmentTarget, CommandSource {
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
	public final List<Component> chat = new ArrayList<>();
	public Connection connection;
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private final MinecraftServer server;
	private final NameAndId nameAndId;
	private final int permissionLevel;
	private double x;
	private double y;
	private double z;
	private float yRot;
	private float xRot;

	public ServerPlayer(MinecraftServer server, NameAndId nameAndId, int permissionLevel) {
		this.server = server;
		this.nameAndId = nameAndId;
		this.permissionLevel = permissionLevel;
	}

	/** Moves the player; yRot turns from south (0) towards west (90), xRot looks down when positive. */
	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.yRot = yRot;
		this.xRot = xRot;
	}

	/**
	 * Always the overworld here; in Minecraft a player's level is whichever dimension they are in.
	 */
	public ServerLevel level() {
		return server.overworld();
	}

	public RegistryAccess registryAccess() {
		return server.registryAccess();
	}

	public NameAndId nameAndId() {
		return nameAndId;
	}

	public CommandSourceStack createCommandSourceStack() {
		return new CommandSourceStack(this, server, this, permissionLevel);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	/** The first non-air block along the look direction from the eyes, within distance. */
	public HitResult pick(double distance, float partialTick, boolean fluids) {
		double yaw = Math.toRadians(yRot);
		double pitch = Math.toRadians(xRot);
		double dx = -Math.sin(yaw) * Math.cos(pitch);
		double dy = -Math.sin(pitch);
		double dz = Math.cos(yaw) * Math.cos(pitch);
		// Both fluids and partialTick are ignored, any non-air block counts as a full cube, and
		// the eye height is a fixed 1.62; Minecraft's ray can stop at fluids and follows block
		// shapes.
		for (double step = 0; step <= distance; step += 0.01) {
			BlockPos pos = BlockPos.containing(x + dx * step, y + 1.62 + dy * step, z + dz * step);
			if (!level().getBlockState(pos).isAir()) {
				return new BlockHitResult(HitResult.Type.BLOCK, pos);
			}
		}
		// A miss reports the player's own block, whereas Minecraft's miss carries the ray's end
		// point.
		return new BlockHitResult(HitResult.Type.MISS, blockPosition());
	}

	@Override
	public void sendSystemMessage(Component message) {
		chat.add(message);
	}

	@Override
	public Map<AttachmentType<?>, Object> fabric_attachments() {
		return attachments;
	}
}

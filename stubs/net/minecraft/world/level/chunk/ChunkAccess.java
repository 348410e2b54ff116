// Stand-in for Minecraft's ChunkAccess: the blocks of one chunk, and its Fabric attachments.
package net.minecraft.world.level.chunk;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements AttachmentTarget {
	private final ChunkPos pos;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

	protected ChunkAccess(ChunkPos pos) {
		this.pos = pos;
	}

	public ChunkPos getPos() {
		return pos;
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	/** Sets the state; the previous one, or null when nothing changed. */
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		BlockState previous = getBlockState(pos);
		if (previous == state) {
			return null;
		}
		if (state.isAir()) {
			blocks.remove(pos);
		} else {
			blocks.put(pos, state);
		}
		return previous;
	}

	@Override
	public Map<AttachmentType<?>, Object> fabric_attachments() {
		return attachments;
	}

	public JsonObject save() {
		JsonObject saved = new JsonObject();
		JsonObject blockNames = new JsonObject();
		blocks.forEach((pos, state) -> blockNames.addProperty(
				pos.getX() + " " + pos.getY() + " " + pos.getZ(), state.getBlock().getName()));
		saved.add("blocks", blockNames);
		saved.add("attachments", fabric_writeAttachments());
		return saved;
	}

	public void load(JsonObject saved) {
		saved.getAsJsonObject("blocks").entrySet().forEach(entry -> {
			String[] xyz = entry.getKey().split(" ");
			// Each block comes back as its block's default state, since only block names are
			// saved; Minecraft's chunk format keeps full states with their properties.
			blocks.put(new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2])),
					Blocks.byName(entry.getValue().getAsString()).defaultBlockState());
		});
		fabric_readAttachments(saved.getAsJsonObject("attachments"));
	}
}

// Stand-in for Minecraft's ServerLevel: a level run by the server, whose chunks are saved to and loaded
// from the world folder (blocks and persistent attachments), and where structures are generated.
package net.minecraft.server.level;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level {
	public ServerLevel(MinecraftServer server) {
		super(server);
	}

	/** Generates a structure: each chunk it spans gets its own placement, as world generation does. */
	public StructureStart placeStructure(Structure structure) {
		StructureStart start = new StructureStart(structure);
		WorldGenRegion region = new WorldGenRegion(this);
		structure.blocks().stream().map(block -> new ChunkPos(block.getKey())).distinct().forEach(chunk ->
				start.placeInChunk(region, new StructureManager(), new ChunkGenerator(), new RandomSource(),
						new BoundingBox(chunk.x() * 16, -64, chunk.z() * 16, chunk.x() * 16 + 15, 319, chunk.z() * 16 + 15),
						chunk));
		return start;
	}

	public Path chunkFile(ChunkPos pos) {
		// Each chunk gets its own JSON file named x.z.json under region, unlike Minecraft, which
		// packs 32 by 32 chunks into each binary NBT region file.
		return getServer().getWorldPath(LevelResource.ROOT).resolve("region").resolve(pos.x() + "." + pos.z() + ".json");
	}

	@Override
	protected LevelChunk loadChunk(ChunkPos pos) {
		LevelChunk chunk = super.loadChunk(pos);
		Path file = chunkFile(pos);
		try {
			if (Files.exists(file)) {
				chunk.load(JsonParser.parseString(Files.readString(file)).getAsJsonObject());
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return chunk;
	}

	public void save() {
		chunks.forEach((pos, chunk) -> {
			Path file = chunkFile(pos);
			try {
				Files.createDirectories(file.getParent());
				Files.writeString(file, chunk.save().toString());
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		});
	}
}

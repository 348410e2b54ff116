/*
 * Checks the per-chunk markers that record which structure placed a block, and the protection
 * built on them. The tests cover generation, breaks and block changes that are refused or allowed,
 * which placements clear a marker, and saving and loading. Every world comes from generated, which
 * places TestGame.VILLAGE: marked stone at x 15 in chunk 0,0 and at x 16 and x 17 in chunk 1,0,
 * while x 14 gets stone and then air. ProtectionManager answers whether a position is marked or
 * protected and keeps each player's bypass, and ProtectedChunkData is the marker data of one
 * chunk.
 */
package dev.zenvivia.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenvivia.TestGame;
import dev.zenvivia.config.ZenviViaConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ProtectionTest {
	private static final Identifier VILLAGE = Identifier.parse("village_plains");
	/**
	 * Chunks span 16 blocks, so x 15 is the last column of chunk 0,0 and x 16 the first of chunk
	 * 1,0.
	 */
	private static final BlockPos IN_FIRST_CHUNK = new BlockPos(15, 64, 0);
	private static final BlockPos IN_SECOND_CHUNK = new BlockPos(16, 64, 0);

	private static MinecraftServer generated(String world) {
		MinecraftServer server = TestGame.server(world, null);
		server.overworld().placeStructure(TestGame.VILLAGE);
		return server;
	}

	private static ProtectedChunkData data(ServerLevel level, BlockPos pos) {
		return ProtectionManager.data(level.getChunkAt(pos));
	}

	private static boolean set(ServerLevel level, BlockPos pos, Block block) {
		// Flag 3 is Minecraft's block update plus send to clients, and the result tells whether
		// the level accepted the change.
		return level.setBlock(pos, block.defaultBlockState(), 3);
	}

	@Test
	void generationMarksTheStructuresBlocksPerChunkAndAirItPlacesUnmarks() {
		ServerLevel level = generated("marking").overworld();
		// Four stones were placed but x 14 was then set to air. That leaves 1 marked block in
		// chunk 0,0 (x 15) and 2 in chunk 1,0 (x 16, x 17).
		assertEquals(1, data(level, IN_FIRST_CHUNK).markedCount());
		assertEquals(2, data(level, IN_SECOND_CHUNK).markedCount());
		assertEquals(Set.of(VILLAGE), data(level, IN_SECOND_CHUNK).structureIdsAt(IN_SECOND_CHUNK));
		// Air that the structure places removes the marker its earlier stone at the same position
		// left.
		assertFalse(ProtectionManager.isMarked(level, new BlockPos(14, 64, 0)));
	}

	@Test
	void playersBreakProtectedBlocksOnlyWithBypassOrOnceTheStructureIsNotProtected() {
		MinecraftServer server = generated("breaking");
		ServerLevel level = server.overworld();
		ServerPlayer player = server.addPlayer("Alex", 0);
		// A level 0 player without bypass is refused, and the stone stays.
		assertFalse(player.gameMode.destroyBlock(IN_FIRST_CHUNK));
		assertTrue(level.getBlockState(IN_FIRST_CHUNK).is(Blocks.STONE));

		ProtectionManager.setBypass(player, true);
		// With bypass the break goes through, and the now empty position loses its marker.
		assertTrue(player.gameMode.destroyBlock(IN_FIRST_CHUNK));
		assertTrue(level.getBlockState(IN_FIRST_CHUNK).isAir());
		assertFalse(ProtectionManager.isMarked(level, IN_FIRST_CHUNK));

		ProtectionManager.setBypass(player, false);
		// With only igloo protected, village_plains is no longer covered. Its marked stone at x 16
		// then breaks without bypass and is unmarked.
		ZenviViaConfig.replaceProtectedStructures(server, List.of(Identifier.parse("igloo")));
		assertTrue(player.gameMode.destroyBlock(IN_SECOND_CHUNK));
		assertFalse(ProtectionManager.isMarked(level, IN_SECOND_CHUNK));
	}

	@Test
	void destructiveChangesToProtectedBlocksAreRefusedAndAllowedChangesClearTheMarker() {
		MinecraftServer server = generated("changes");
		ServerLevel level = server.overworld();
		// Stone to air or water is refused, but stone to dirt is accepted and stays protected,
		// matching shouldClearMarkerOnPlacement keeping the marker for that pair.
		assertFalse(set(level, IN_FIRST_CHUNK, Blocks.AIR));
		assertFalse(set(level, IN_FIRST_CHUNK, Blocks.WATER));
		assertTrue(set(level, IN_FIRST_CHUNK, Blocks.DIRT));
		assertTrue(ProtectionManager.isProtected(level, IN_FIRST_CHUNK));

		ItemStack hoe = new ItemStack(new HoeItem());
		ServerPlayer player = server.addPlayer("Alex", 0);
		// Tilling the protected dirt must leave it as dirt, while the same hoe turns unmarked dirt
		// at 0, 64, 8 into farmland.
		player.gameMode.useItemOn(hoe, IN_FIRST_CHUNK);
		assertTrue(level.getBlockState(IN_FIRST_CHUNK).is(Blocks.DIRT));
		BlockPos field = new BlockPos(0, 64, 8);
		set(level, field, Blocks.DIRT);
		player.gameMode.useItemOn(hoe, field);
		assertTrue(level.getBlockState(field).is(Blocks.FARMLAND));

		// With an empty list nothing is protected, so air may replace the marked stone and the
		// marker goes with it.
		ZenviViaConfig.replaceProtectedStructures(server, List.of());
		assertTrue(set(level, IN_SECOND_CHUNK, Blocks.AIR));
		assertFalse(ProtectionManager.isMarked(level, IN_SECOND_CHUNK));
	}

	@Test
	void markersStayAfterAChangeOnlyWhenNothingWasRemovedOrAVillagerReplants() {
		// Each pair reads as before, after. Removing a block or filling it with water clears the
		// marker, and stone to dirt keeps it. A block placed into air clears it, except wheat and
		// hay blocks, the replanting case the method name gives.
		assertTrue(clears(Blocks.STONE, Blocks.AIR));
		assertTrue(clears(Blocks.STONE, Blocks.WATER));
		assertFalse(clears(Blocks.STONE, Blocks.DIRT));
		assertTrue(clears(Blocks.AIR, Blocks.STONE));
		assertFalse(clears(Blocks.AIR, Blocks.WHEAT));
		assertFalse(clears(Blocks.AIR, Blocks.HAY_BLOCK));
	}

	private static boolean clears(Block before, Block after) {
		return ProtectionManager.shouldClearMarkerOnPlacement(before.defaultBlockState(), after.defaultBlockState());
	}

	@Test
	void markersSurviveASaveAndTheOlderFormatLoadsAsAlwaysProtected() {
		// Saving and then starting a new server on the same folder must give back the marker with
		// its structure id.
		generated("saved").save();
		ServerLevel reloaded = TestGame.server("saved", null).overworld();
		assertEquals(Set.of(VILLAGE), data(reloaded, IN_FIRST_CHUNK).structureIdsAt(IN_FIRST_CHUNK));

		MinecraftServer legacy = TestGame.server("legacy", null);
		// With an empty protected list, only the older-format marker below can still block the
		// break.
		ZenviViaConfig.replaceProtectedStructures(legacy, List.of());
		// In the older form each section, keyed by y, holds 64 longs, 4096 bits for 16 by 16 by 16
		// blocks. Bit 0 of the first long in section y 4 is expected to mark 0, 64, 0, since 4
		// times 16 is 64.
		long[] bits = new long[64];
		bits[0] = 1;
		TestGame.write(legacy.overworld().chunkFile(new ChunkPos(0, 0)), "{\"blocks\": {\"0 64 0\": \"stone\"}, "
				+ "\"attachments\": {\"zenvivia:protected_positions\": [{\"y\": 4, \"bits\": " + Arrays.toString(bits) + "}]}}");
		BlockPos pos = new BlockPos(0, 64, 0);
		// A marker with no structure id loads with LEGACY_OWNER and still blocks breaking, even
		// though the list is empty.
		assertEquals(Set.of(ProtectedChunkData.LEGACY_OWNER), data(legacy.overworld(), pos).structureIdsAt(pos));
		assertFalse(legacy.addPlayer("Alex", 0).gameMode.destroyBlock(pos));
	}
}

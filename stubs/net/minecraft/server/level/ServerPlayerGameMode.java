// Stand-in for Minecraft's ServerPlayerGameMode: a player breaking blocks and using items on them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;

public class ServerPlayerGameMode {
	protected final ServerPlayer player;

	public ServerPlayerGameMode(ServerPlayer player) {
		this.player = player;
	}

	/**
	 * Any block that is not air goes straight to air, with none of the drops or break handling
	 * that Minecraft runs.
	 */
	public boolean destroyBlock(BlockPos pos) {
		if (player.level().getBlockState(pos).isAir()) {
			return false;
		}
		return player.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
	}

	public InteractionResult useItemOn(ItemStack stack, BlockPos pos) {
		return stack.useOn(new UseOnContext(player.level(), pos));
	}
}

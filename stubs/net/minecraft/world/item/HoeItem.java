// Stand-in for Minecraft's HoeItem: tills the dirt it is used on into farmland.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;

public class HoeItem extends Item {
	@Override
	public InteractionResult useOn(UseOnContext context) {
		if (!context.getLevel().getBlockState(context.getClickedPos()).is(Blocks.DIRT)) {
			return InteractionResult.PASS;
		}
		context.getLevel().setBlock(context.getClickedPos(), Blocks.FARMLAND.defaultBlockState(), 11);
		return InteractionResult.SUCCESS;
	}
}

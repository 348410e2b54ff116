// Stand-in for Minecraft's ItemStack: an item in a player's hand.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class ItemStack {
	private final Item item;

	public ItemStack(Item item) {
		this.item = item;
	}

	public InteractionResult useOn(UseOnContext context) {
		return item.useOn(context);
	}
}

/*
 * Guards player block breaking and item use at protected positions. destroyBlock refuses a
 * protected position unless the player has bypass. For a bypass player, the original break runs
 * inside an admin-bypass edit scope, which the setBlock guard checks. A successful break of a
 * marked position then clears its marker. In useItemOn, the ItemStack.useOn call for a protected
 * target runs inside EditContext.protectedItemTarget for the duration of the use.
 */
package dev.zenvivia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zenvivia.protection.EditContext;
import dev.zenvivia.protection.ProtectionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerPlayerGameMode.class)
abstract class ServerPlayerGameModeMixin {
    @Shadow @Final protected ServerPlayer player;

    @WrapMethod(method = "destroyBlock")
    private boolean zenvivia$protectPlayerBreak(
            BlockPos pos,
            Operation<Boolean> original) {
        // Both flags are read before the original call, because the break changes the block at
        // pos.
        boolean marked = ProtectionManager.isMarked(player.level(), pos);
        boolean protectedNow = ProtectionManager.isProtected(player.level(), pos);
        if (protectedNow && !ProtectionManager.hasBypass(player)) {
            // Returning false reports that nothing was broken.
            return false;
        }

        boolean changed;
        if (protectedNow) {
            // try-with-resources ends the bypass scope even if the original break throws.
            try (EditContext.Scope ignored = EditContext.adminBypass()) {
                changed = original.call(pos);
            }
        } else {
            changed = original.call(pos);
        }
        // For example, a bypass player breaks a marked, protected block successfully, so the
        // marker is cleared; a failed break leaves it in place.
        if (changed && marked) {
            ProtectionManager.clear(player.level(), pos);
        }
        return changed;
    }

    @Redirect(
            method = "useItemOn",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/item/ItemStack;useOn(Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;"))
    private InteractionResult zenvivia$guardItemTransformation(
            ItemStack stack,
            UseOnContext context) {
        BlockPos target = context.getClickedPos();
        // For unprotected targets and bypass players, the item is used with no extra scope.
        if (!ProtectionManager.isProtected(player.level(), target)
                || ProtectionManager.hasBypass(player)) {
            return stack.useOn(context);
        }
        try (EditContext.Scope ignored = EditContext.protectedItemTarget(target)) {
            return stack.useOn(context);
        }
    }
}

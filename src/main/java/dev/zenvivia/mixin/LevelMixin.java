/*
 * Hooks Level.setBlock at its start and at its return, and the two hooks share the block state
 * that was present before the write. On a server level, at a protected position and with no admin
 * bypass active, the start hook cancels the write with false when it would make an item-driven
 * change, turn a block into air, or bring fluid into a dry state. The return hook runs after a
 * write that reported success at a marked position, and clears the marker when
 * ProtectionManager.shouldClearMarkerOnPlacement accepts the old and new states.
 */
package dev.zenvivia.mixin;

import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import dev.zenvivia.protection.EditContext;
import dev.zenvivia.protection.ProtectionManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels item transformations, block removals and fluid placements on protected
 * server-side positions, and clears the protection marker after an allowed change.
 */
@Mixin(Level.class)
abstract class LevelMixin {
    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("HEAD"), cancellable = true)
    private void zenvivia$preventDestructiveReplacement(
            BlockPos pos,
            BlockState newState,
            int flags,
            int updateLimit,
            CallbackInfoReturnable<Boolean> cir,
            @Share("zenvivia$oldState") LocalRef<BlockState> oldStateRef) {
        Level self = (Level) (Object) this;
        // The old state is stored before any early return, so the return hook always has it, even
        // on clients or under bypass.
        BlockState oldState = self.getBlockState(pos);
        oldStateRef.set(oldState);
        if (!(self instanceof ServerLevel)
                || EditContext.isAdminBypassActive()
                || !ProtectionManager.isProtected(self, pos)) {
            return;
        }

        // States are compared by reference, so any different state counts when
        // EditContext.blocksItemChange flags the position.
        boolean itemTransformation = EditContext.blocksItemChange(pos) && oldState != newState;
        // For example, stone to air is refused, but air to stone is allowed.
        boolean removesBlock = !oldState.isAir() && newState.isAir();
        // Only a change from no fluid to some fluid counts; replacing one fluid state with another
        // is allowed.
        boolean fluidReplacement = oldState.getFluidState().isEmpty()
                && !newState.getFluidState().isEmpty();
        if (itemTransformation || removesBlock || fluidReplacement) {
            // Setting a return value on this cancellable callback ends setBlock here with false,
            // and the block is left unchanged.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;II)Z", at = @At("RETURN"))
    private void zenvivia$clearMarkerAfterAllowedChange(
            BlockPos pos,
            BlockState newState,
            int flags,
            int updateLimit,
            CallbackInfoReturnable<Boolean> cir,
            @Share("zenvivia$oldState") LocalRef<BlockState> oldStateRef) {
        Level self = (Level) (Object) this;
        BlockState oldState = oldStateRef.get();
        // The marker is cleared only after a write that reported success, on a server level, at a
        // marked position, and with the state pair accepted; otherwise it is kept.
        if (!cir.getReturnValueZ()
                || !(self instanceof ServerLevel serverLevel)
                || !ProtectionManager.isMarked(self, pos)
                || !ProtectionManager.shouldClearMarkerOnPlacement(oldState, newState)) {
            return;
        }
        ProtectionManager.clear(serverLevel, pos);
    }
}

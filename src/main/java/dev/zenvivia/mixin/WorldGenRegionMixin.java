/*
 * After each WorldGenRegion.setBlock that reports success, passes the chunk, the position and
 * whether a non-air block was placed to StructureGenerationContext.record, which acts only while a
 * structure scope is open on this thread.
 */
package dev.zenvivia.mixin;

import dev.zenvivia.generation.StructureGenerationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldGenRegion.class)
abstract class WorldGenRegionMixin {
    @Inject(method = "setBlock", at = @At("RETURN"))
    private void zenvivia$recordSuccessfulPlacement(
            BlockPos pos,
            BlockState state,
            int updateFlags,
            int updateLimit,
            CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) {
            WorldGenRegion self = (WorldGenRegion) (Object) this;
            // Writing air unmarks the position, so a structure that clears a spot removes any
            // earlier mark made there within the same scope.
            StructureGenerationContext.record(self.getChunk(pos), pos, !state.isAir());
        }
    }
}

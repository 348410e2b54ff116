/*
 * Wraps StructureStart.placeInChunk so that every block written during the call is recorded under
 * the structure's registry id. It opens a StructureGenerationContext scope around the original
 * call. WorldGenRegionMixin feeds blocks into that scope, and closing the scope commits the chunk
 * protection data.
 */
package dev.zenvivia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.zenvivia.generation.StructureGenerationContext;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(StructureStart.class)
abstract class StructureStartMixin {
    @Shadow @Final private Structure structure;

    @WrapMethod(method = "placeInChunk")
    private void zenvivia$withGenerationScope(
            WorldGenLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            RandomSource random,
            BoundingBox chunkBB,
            ChunkPos chunkPos,
            Operation<Void> original) {
        // getKey yields null for a structure that is not in the registry, and that scope then
        // records nothing; lookupOrThrow throws if the structure registry is absent.
        Identifier id = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getKey(structure);
        // The scope closes even if placement throws, which keeps the thread's scope stack
        // balanced.
        try (StructureGenerationContext.Scope ignored = StructureGenerationContext.begin(id)) {
            original.call(level, structureManager, generator, random, chunkBB, chunkPos);
        }
    }
}

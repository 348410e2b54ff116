/*
 * Keeps a per-thread stack of scopes and records, for each chunk touched while a structure is
 * being placed, which positions that structure filled with a non-air block or cleared. It writes
 * the collected protection data back to each chunk when the scope closes. begin pushes a Scope and
 * record forwards to the innermost open scope, doing nothing when none is open. close pops the
 * scope and commits its data. Scopes must close in the reverse order of begin, and the thread's
 * deque is dropped once it is empty.
 */
package dev.zenvivia.generation;

import dev.zenvivia.protection.ProtectedChunkData;
import dev.zenvivia.protection.ProtectionManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.chunk.ChunkAccess;

/** Records blocks emitted by an individual structure-generation operation. */
public final class StructureGenerationContext {
    /**
     * One deque per thread, so generation running on different threads never shares scopes; nested
     * begin calls stack, with the newest on top.
     */
    private static final ThreadLocal<Deque<Scope>> SCOPES =
            ThreadLocal.withInitial(ArrayDeque::new);

    private StructureGenerationContext() {}

    public static Scope begin(Identifier structureId) {
        Scope scope = new Scope(structureId);
        SCOPES.get().push(scope);
        return scope;
    }

    public static void record(ChunkAccess chunk, BlockPos pos, boolean structureBlock) {
        Deque<Scope> scopes = SCOPES.get();
        if (!scopes.isEmpty()) {
            // Only the innermost scope receives the block, so blocks written by a nested placement
            // are not seen by the outer scope.
            scopes.peek().record(chunk, pos, structureBlock);
        }
    }

    public static final class Scope implements AutoCloseable {
        private final Identifier structureId;
        /**
         * Keyed by chunk reference, so each chunk object gets one builder for the life of the
         * scope; the builder starts from the chunk's protection data as read when the chunk is
         * first touched.
         */
        private final Map<ChunkAccess, ProtectedChunkData.Builder> changedChunks =
                new IdentityHashMap<>();
        private boolean closed;

        private Scope(Identifier structureId) {
            this.structureId = structureId;
        }

        private void record(ChunkAccess chunk, BlockPos pos, boolean structureBlock) {
            // A null id, such as a structure with no registry key, makes the scope record nothing.
            if (structureId == null) {
                return;
            }
            ProtectedChunkData.Builder builder = changedChunks.computeIfAbsent(
                    chunk,
                    ignored -> ProtectionManager.data(chunk).toBuilder());
            if (structureBlock) {
                builder.mark(structureId, pos);
            } else {
                builder.unmark(structureId, pos);
            }
        }

        @Override
        public void close() {
            // A second close does nothing.
            if (closed) {
                return;
            }
            closed = true;
            Deque<Scope> scopes = SCOPES.get();
            // pop has already removed the top scope even when it is not this one, so the whole
            // thread stack is discarded before throwing; this scope's changes are then never
            // committed.
            if (scopes.isEmpty() || scopes.pop() != this) {
                SCOPES.remove();
                throw new IllegalStateException("Structure generation scopes closed out of order");
            }
            // Committing happens only after the order check passes, writing one built data object
            // per touched chunk.
            changedChunks.forEach((chunk, builder) -> ProtectionManager.setData(chunk, builder.build()));
            // Removing the thread-local once the stack is empty frees the deque; the next
            // SCOPES.get() creates a fresh one.
            if (scopes.isEmpty()) {
                SCOPES.remove();
            }
        }
    }
}

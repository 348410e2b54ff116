/*
 * Keeps per-thread edit state that callers open as Scope objects, meant for try-with-resources, so
 * that checks made later on the same thread can see it. Scopes should close in reverse order of
 * opening: the target scope restores the position it replaced, and the bypass scope undoes one
 * level of depth.
 */
package dev.zenvivia.protection;

import net.minecraft.core.BlockPos;

public final class EditContext {
    private static final ThreadLocal<Integer> ADMIN_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final ThreadLocal<BlockPos> ITEM_TARGET = new ThreadLocal<>();

    private EditContext() {
    }

    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }

    public static Scope adminBypass() {
        // A depth counter rather than a flag lets bypass scopes nest, so the bypass stays active
        // until every opened scope has closed.
        ADMIN_DEPTH.set(ADMIN_DEPTH.get() + 1);
        return () -> {
            int next = ADMIN_DEPTH.get() - 1;
            if (next == 0) {
                ADMIN_DEPTH.remove();
            } else {
                ADMIN_DEPTH.set(next);
            }
        };
    }

    public static Scope protectedItemTarget(BlockPos pos) {
        BlockPos previous = ITEM_TARGET.get();
        ITEM_TARGET.set(pos.immutable());
        return () -> {
            if (previous == null) {
                ITEM_TARGET.remove();
            } else {
                ITEM_TARGET.set(previous);
            }
        };
    }

    public static boolean isAdminBypassActive() {
        return ADMIN_DEPTH.get() > 0;
    }

    public static boolean blocksItemChange(BlockPos pos) {
        BlockPos target = ITEM_TARGET.get();
        return target != null && target.equals(pos);
    }
}

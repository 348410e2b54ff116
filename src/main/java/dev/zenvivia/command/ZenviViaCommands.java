/*
 * Registers the gamemaster-only zenvivia command tree and turns each subcommand into a call on
 * ProtectionManager or ZenviViaConfig. Bypass toggling and inspect/stats need a player source. The
 * other subcommands read or change the per-server ZenviViaConfig snapshot, and enable/disable
 * check the id against the structure registry before writing. Each handler's int return is the
 * command result: a count, or 1/0 for changed or protected versus not.
 */
package dev.zenvivia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zenvivia.config.ZenviViaConfig;
import dev.zenvivia.protection.ProtectedChunkData;
import dev.zenvivia.protection.ProtectionManager;

import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public final class ZenviViaCommands {

    private ZenviViaCommands() {}

    public static void register() {
        // Adds the tree to each dispatcher the Fabric callback supplies, so this must be called
        // before commands are registered.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand below it inherits the
        // gamemaster requirement.
        dispatcher.register(Commands.literal("zenvivia")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                .then(Commands.literal("bypass")
                        .then(Commands.literal("on").executes(context -> setBypass(context, true)))
                        .then(Commands.literal("off").executes(context -> setBypass(context, false))))
                .then(Commands.literal("inspect").executes(ZenviViaCommands::inspect))
                .then(Commands.literal("stats").executes(ZenviViaCommands::stats))
                .then(Commands.literal("structures").executes(ZenviViaCommands::structures))
                .then(Commands.literal("enable")
                        .then(Commands.argument("structure", IdentifierArgument.id())
                                .executes(context -> configure(context, true))))
                .then(Commands.literal("disable")
                        .then(Commands.argument("structure", IdentifierArgument.id())
                                .executes(context -> configure(context, false)))));
    }

    private static int setBypass(CommandContext<CommandSourceStack> context, boolean enabled) throws CommandSyntaxException {
        // Throws a command error for non-player sources such as the console, because bypass is
        // stored per player.
        ServerPlayer player = context.getSource().getPlayerOrException();
        ProtectionManager.setBypass(player, enabled);
        context.getSource().sendSuccess(() -> Component.literal("Structure protection bypass "
                + (enabled ? "enabled" : "disabled")), false);
        return 1;
    }

    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Ray-casts 6 blocks from the player's eyes at partial tick 0, with the final false
        // leaving fluids out of the hit test.
        HitResult hit = player.pick(6.0, 0.0F, false);
        // Both tests are needed because a miss can still come back as a BlockHitResult whose type
        // is MISS.
        if (!(hit instanceof BlockHitResult blockHit) || hit.getType() != HitResult.Type.BLOCK) {
            context.getSource().sendFailure(Component.literal("No block in range"));
            return 0;
        }

        BlockPos pos = blockHit.getBlockPos();
        boolean protectedBlock = ProtectionManager.isProtected(player.level(), pos);
        LevelChunk chunk = player.level().getChunkAt(pos);
        // Sorts the marker ids at this position and joins them with commas, so two ids give "a:x,
        // a:y" and none gives "none".
        String structureIds = ProtectionManager.data(chunk).structureIdsAt(pos).stream()
                .map(Identifier::toString)
                .sorted()
                .reduce((left, right) -> left + ", " + right)
                .orElse("none");

        context.getSource().sendSuccess(() -> Component.literal("Position: " + pos.toShortString()
                + " | Structure marker: " + structureIds
                + " | Protected now: " + (protectedBlock ? "YES" : "NO")), false);
        // Protected blocks give a result of 1 and unprotected ones 0, which lets callers branch on
        // the command result.
        return protectedBlock ? 1 : 0;
    }

    private static int stats(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ProtectedChunkData data = ProtectionManager.data(player.level().getChunkAt(player.blockPosition()));
        ZenviViaConfig.Snapshot config = ZenviViaConfig.get(player.level().getServer());
        var configured = config.protectedStructures();
        // Under protect_all every marked block counts, so a chunk with 40 marked blocks reports
        // 40. Otherwise the counts are taken against the configured set only.
        int currentlyProtected = config.protectAll() ? data.markedCount() : data.protectedCount(configured);
        int protectedSections = config.protectAll() ? data.sectionCount() : data.protectedSectionCount(configured);
        context.getSource().sendSuccess(() -> Component.literal(
                "Current chunk: " + data.markedCount() + " marked structure blocks; "
                        + currentlyProtected + " currently protected in "
                        + protectedSections + " sections"), false);
        return currentlyProtected;
    }

    /**
     * Under protect_all the result is the number of registered structures; otherwise it is the
     * size of the explicit list.
     */
    private static int structures(CommandContext<CommandSourceStack> context) {
        ZenviViaConfig.Snapshot config = ZenviViaConfig.get(context.getSource().getServer());
        if (config.protectAll()) {
            int count = context.getSource().registryAccess()
                    .lookupOrThrow(Registries.STRUCTURE)
                    .keySet().size();
            context.getSource().sendSuccess(() -> Component.literal("Protected structures: all registered structures"), false);
            return count;
        }

        var values = config.protectedStructures();
        // Sorts the ids and puts one on each line, and an empty list prints "(none)".
        String output = values.stream()
                .map(Identifier::toString)
                .sorted()
                .reduce((left, right) -> left + "\n" + right)
                .orElse("(none)");
        context.getSource().sendSuccess(() -> Component.literal("Protected structures:\n" + output), false);
        return values.size();
    }

    private static int configure(CommandContext<CommandSourceStack> context, boolean add) {
        var id = IdentifierArgument.getId(context, "structure");

        var structureRegistry = context.getSource().registryAccess().lookupOrThrow(Registries.STRUCTURE);
        // Rejects ids missing from the structure registry before anything is written, so typos
        // never reach the config file.
        if (!structureRegistry.containsKey(id)) {
            context.getSource().sendFailure(Component.literal("Unknown structure: " + id));
            return 0;
        }

        MinecraftServer server = context.getSource().getServer();
        ZenviViaConfig.Snapshot config = ZenviViaConfig.get(server);
        boolean changed;
        if (!add && config.protectAll()) {
            // Switch from "protect all" to an explicit list of every registered structure except this one
            Set<Identifier> ids = new LinkedHashSet<>(structureRegistry.keySet());
            // The remove always succeeds here because the registry lookup passed, and the write
            // drops protect_all. Disabling one of 30 registered structures leaves an explicit list
            // of 29.
            changed = ids.remove(id) && ZenviViaConfig.replaceProtectedStructures(server, ids);
        } else {
            // Under protect_all, enable returns false, so enabling reports "(no change)" because
            // everything is already covered.
            changed = add
                    ? ZenviViaConfig.enable(server, id)
                    : ZenviViaConfig.disable(server, id);
        }

        // The true flag also broadcasts the result to other operators.
        context.getSource().sendSuccess(() -> Component.literal((add ? "Enabled " : "Disabled ") + id
                + (changed ? "; marked blocks update immediately" : " (no change)")), true);
        return changed ? 1 : 0;
    }
}

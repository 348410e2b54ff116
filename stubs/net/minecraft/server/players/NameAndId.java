// Stand-in for Minecraft's NameAndId: who a player is.
package net.minecraft.server.players;

public record NameAndId(String name) {
}

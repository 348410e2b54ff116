// Stand-in for Fabric Loader's public API: the game and config folders, the loaded mods, their entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
	static FabricLoader getInstance() {
		return FabricLoaderImpl.instance();
	}

	Path getGameDir();

	default Path getConfigDir() {
		return getGameDir().resolve("config");
	}

	Collection<ModContainer> getAllMods();

	<T> List<T> getEntrypoints(String key, Class<T> type);
}

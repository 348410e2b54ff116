// Stand-in for Fabric Loader's own part: finds the mods by their fabric.mod.json on the classpath,
// names their mixin configs for MixinAgent, and calls their entrypoints where the game would.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
	private static FabricLoaderImpl instance;
	private final Path gameDir;
	private final List<Mod> mods = readMods();

	private record Mod(String id, JsonObject metadata, List<Path> getRootPaths) implements ModContainer {
		private Stream<String> strings(JsonElement values) {
			return values == null ? Stream.empty()
					: values.getAsJsonArray().asList().stream().map(JsonElement::getAsString);
		}
	}

	private FabricLoaderImpl(Path gameDir) {
		this.gameDir = gameDir;
	}

	/** Starts the game in gameDir: the mods' `main` entrypoints run once. */
	public static synchronized void launch(Path gameDir) {
		if (instance != null) {
			throw new IllegalStateException("The game has already started");
		}
		instance = new FabricLoaderImpl(gameDir);
		// Only main entrypoints run here; Fabric Loader also runs client or server entrypoints for
		// its environment.
		instance.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
	}

	public static FabricLoaderImpl instance() {
		if (instance == null) {
			throw new IllegalStateException("The game has not been started by the loader");
		}
		return instance;
	}

	public static List<String> mixinConfigs() {
		return readMods().stream().flatMap(mod -> mod.strings(mod.metadata().get("mixins"))).toList();
	}

	@Override
	public Path getGameDir() {
		return gameDir;
	}

	@Override
	public Collection<ModContainer> getAllMods() {
		// Only mods with a fabric.mod.json on the classpath appear here; Fabric Loader also lists
		// built-in mods such as minecraft and java.
		return Collections.unmodifiableList(mods);
	}

	@Override
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		return entrypoints(null, key, type);
	}

	/** The entrypoints under key of the mod modId, or of every mod when modId is null. */
	public <T> List<T> entrypoints(String modId, String key, Class<T> type) {
		List<T> result = new ArrayList<>();
		for (Mod mod : mods) {
			JsonObject entrypoints = mod.metadata().getAsJsonObject("entrypoints");
			if ((modId != null && !modId.equals(mod.id())) || entrypoints == null) {
				continue;
			}
			mod.strings(entrypoints.get(key)).forEach(className -> {
				try {
					// Entries must be class names with a no-argument constructor here; Fabric
					// Loader also takes object entries and Class::member references.
					result.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Could not create entrypoint " + className, exception);
				}
			});
		}
		return result;
	}

	private static List<Mod> readMods() {
		List<Mod> mods = new ArrayList<>();
		try {
			for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					JsonObject metadata = JsonParser.parseReader(reader).getAsJsonObject();
					mods.add(new Mod(metadata.get("id").getAsString(), metadata, List.of(Path.of(url.toURI()).getParent())));
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		} catch (URISyntaxException exception) {
			throw new IllegalStateException(exception);
		}
		return mods;
	}
}

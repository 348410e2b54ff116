/*
 * Holds one template snapshot read from the loader's config directory and one cached snapshot per
 * running server, stored in the world's serverconfig folder. A server's snapshot is created lazily
 * on first get, copied from whatever template is current at that moment, so loadTemplate should
 * run first. Mutators build a new immutable Snapshot, write it to disk, and replace the cached
 * entry only if the write succeeds. Reads that fail for any reason fall back to a supplied
 * snapshot rather than throwing.
 */
package dev.zenvivia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.zenvivia.ZenviViaMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Startup template and per-world protection settings.
 * <p>
 * A world without its own settings file gets a copy of config/zenvivia.json the first
 * time it is loaded. The file holds protected_structures, the structure ids to protect, and
 * protect_all, which protects every structure regardless of the list. Later template edits
 * do not affect worlds that already have their own copy.
 */
public final class ZenviViaConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "zenvivia.json";
    private static final Path TEMPLATE_PATH = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    /**
     * Weak keys let a stopped server's entry be dropped. Every access runs inside a synchronized
     * method because WeakHashMap is not thread-safe.
     */
    private static final Map<MinecraftServer, Snapshot> WORLD_CONFIGS = new WeakHashMap<>();

    /**
     * Volatile so the unsynchronized template() sees the latest value; it protects everything
     * until loadTemplate runs.
     */
    private static volatile Snapshot template = defaults();

    private ZenviViaConfig() {}

    public static Snapshot template() { return template; }

    public static synchronized Snapshot get(MinecraftServer server) {
        // The first call per server loads or creates its file, and later calls return the cached
        // snapshot without touching disk.
        return WORLD_CONFIGS.computeIfAbsent(server, ZenviViaConfig::loadWorld);
    }

    public static synchronized void loadTemplate() {
        // A missing template is created with the defaults, and a failed write is only logged.
        if (!Files.exists(TEMPLATE_PATH)) {
            template = defaults();
            write(TEMPLATE_PATH, template);
            return;
        }
        template = read(TEMPLATE_PATH, defaults());
    }

    public static synchronized boolean enable(MinecraftServer server, Identifier id) {
        Snapshot current = get(server);
        // Under protect_all both enable and disable refuse and return false, so callers must first
        // switch to an explicit list through replaceProtectedStructures.
        if (current.protectAll()) return false;
        Set<Identifier> ids = new LinkedHashSet<>(current.protectedStructures());
        // A duplicate id makes add return false and skips the write; the new snapshot always has
        // protect_all off.
        return ids.add(id) && save(server, new Snapshot(ids));
    }

    public static synchronized boolean disable(MinecraftServer server, Identifier id) {
        Snapshot current = get(server);
        if (current.protectAll()) return false;
        Set<Identifier> ids = new LinkedHashSet<>(current.protectedStructures());
        return ids.remove(id) && save(server, new Snapshot(ids));
    }

    public static synchronized boolean replaceProtectedStructures(MinecraftServer server, Collection<Identifier> ids) {
        return save(server, new Snapshot(ids));
    }

    public static synchronized void replaceTemplateProtectedStructures(Collection<Identifier> ids) {
        Snapshot snapshot = new Snapshot(ids);
        // The in-memory template changes only if the file was written, keeping memory and disk in
        // step.
        if (write(TEMPLATE_PATH, snapshot)) template = snapshot;
    }

    private static Snapshot loadWorld(MinecraftServer server) {
        Path path = worldPath(server);
        // A corrupt world file falls back to the current template without being overwritten.
        if (Files.exists(path)) return read(path, template);

        // A new world gets the template copied to disk, and the template is used even if that
        // write fails.
        write(path, template);
        return template;
    }

    private static boolean save(MinecraftServer server, Snapshot snapshot) {
        boolean written = write(worldPath(server), snapshot);
        // A failed write leaves the previous snapshot cached and returns false, which callers
        // report as no change.
        if (written) WORLD_CONFIGS.put(server, snapshot);
        return written;
    }

    private static Snapshot read(Path path, Snapshot fallback) {
        try {
            JsonObject root = JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing protect_all key is read as false.
            boolean protectAll = root.has("protect_all") && root.get("protect_all").getAsBoolean();
            Set<Identifier> ids = new LinkedHashSet<>();
            // An absent array yields null and so an empty list; invalid entries are skipped with a
            // warning instead of failing the whole file.
            JsonArray values = root.getAsJsonArray("protected_structures");
            if (values != null) values.forEach(value -> {
                Identifier id = Identifier.tryParse(value.getAsString());
                if (id != null) ids.add(id);
                else ZenviViaMod.LOGGER.warn("Ignoring invalid structure id in {}: {}", path, value);
            });
            return new Snapshot(ids, protectAll);
        } catch (Exception exception) {
            ZenviViaMod.LOGGER.error("Could not read {}; using fallback configuration", path, exception);
            return fallback;
        }
    }

    private static boolean write(Path path, Snapshot snapshot) {
        JsonObject root = new JsonObject();
        root.addProperty("protect_all", snapshot.protectAll());
        JsonArray ids = new JsonArray();
        // Writing ids sorted as strings keeps the file order stable regardless of set iteration
        // order.
        snapshot.protectedStructures().stream().map(Identifier::toString).sorted().forEach(ids::add);
        root.add("protected_structures", ids);

        try {
            // Creates the serverconfig folder on first save for a world.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root) + System.lineSeparator(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException exception) {
            ZenviViaMod.LOGGER.error("Could not write configuration to {}", path, exception);
            return false;
        }
    }

    private static Path worldPath(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("serverconfig").resolve(FILE_NAME);
    }

    private static Snapshot defaults() {
        return new Snapshot(Set.of(), true);
    }

    public record Snapshot(Set<Identifier> protectedStructures, boolean protectAll) {
        /**
         * The list-only constructor always turns protect_all off.
         */
        public Snapshot(Collection<Identifier> ids) { this(Set.copyOf(ids), false); }
        public Snapshot {
            // Stores an immutable copy, so callers must build a new Snapshot to change it; null
            // elements throw.
            protectedStructures = Set.copyOf(protectedStructures);
        }

        public boolean protects(Identifier id) { return protectAll || protectedStructures.contains(id); }
    }
}

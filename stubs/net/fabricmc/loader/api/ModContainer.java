// Stand-in for Fabric Loader's ModContainer: a loaded mod and the folders or jars it was loaded from.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

public interface ModContainer {
	List<Path> getRootPaths();
}

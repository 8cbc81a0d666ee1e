// Stand-in for the game's resource manager over its resource packs: here the packs are the assets/ folders on the class path.
package standin.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClasspathResourceManager implements ResourceManager {
    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // A location found under several class-path roots keeps the file from whichever root the
        // class loader lists last, since put overwrites; there is no pack priority order as the
        // game's resource manager has.
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    try (FileSystem jar = FileSystems.newFileSystem(root.toURI(), Map.of())) {
                        collect(jar.getPath("/assets"), path, filter, found);
                    }
                } else {
                    collect(Path.of(root.toURI()), path, filter, found);
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    private static void collect(Path assets, String path, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path namespace : namespaces.toList()) {
                Path folder = namespace.resolve(path);
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        ResourceLocation id = ResourceLocation.m_135820_(namespace.getFileName().toString().replace("/", "") + ":"
                                + namespace.relativize(file).toString().replace('\\', '/'));
                        if (id != null && filter.test(id)) found.put(id, new Resource(file.toUri().toURL()));
                    }
                }
            }
        }
    }
}

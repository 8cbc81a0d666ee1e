// Stand-in for Forge's mod loading: reads mods.toml, scans the mod file for @Mod and subscribers, constructs the mod, loads its configs.
package standin.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import standin.client.ClasspathResourceManager;

import mezz.jei.forge.JustEnoughItems;

import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

public final class ModLauncher {
    private static final String MODS_TOML = "META-INF/mods.toml";
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static LoadedMod loaded;

    private ModLauncher() {
    }

    /** Loads the mod once per JVM (later calls return the same mod) and reads its configs from runDirectory/config. */
    public static synchronized LoadedMod launch(Path runDirectory) {
        if (loaded == null) loaded = load();
        loaded.loadConfigs(runDirectory);
        return loaded;
    }

    /** Installs JEI beside the mod, as a second mod in the mods folder would be: its handlers join the Forge bus. */
    public static JustEnoughItems installJei() {
        return new JustEnoughItems();
    }

    /** The launched mod, or null before launch(). */
    public static synchronized LoadedMod loaded() {
        return loaded;
    }

    /** Re-reads the launched mod's configs from disk (see LoadedMod.reloadConfigs). */
    public static synchronized void reloadConfigs() {
        // Configs are re-read only when this is called; Forge watches its config files and reloads
        // one when it changes on disk.
        if (loaded == null) throw new IllegalStateException("reloadConfigs() before launch()");
        loaded.reloadConfigs();
    }

    private static LoadedMod load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ModLauncher.class.getClassLoader();
        URL modsToml = loader.getResource(MODS_TOML);
        if (modsToml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        // Only the first [[mods]] entry is loaded, as a single mod; Forge loads every entry that a
        // mods.toml declares, and every mod file in the mods folder.
        String modId = readModId(modsToml);
        Path modFile = modFile(modsToml);

        Scan scan = new Scan();
        forEachClass(modFile, scan::read);
        List<String> modClasses = scan.mods.stream().filter(found -> found.modId().equals(modId)).map(ModClass::className).toList();
        if (modClasses.isEmpty()) throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + modFile);

        IEventBus modBus = new EventBus();
        ModLoadingContext context = ModLoadingContext.get();
        context.setActiveMod(modId);
        try {
            construct(Class.forName(modClasses.get(0), true, loader));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Cannot load the @Mod class " + modClasses.get(0), e);
        } finally {
            context.setActiveMod(null);
        }

        scan.subscribers.sort(Comparator.comparing(Subscriber::className));
        for (Subscriber subscriber : scan.subscribers) {
            if (!subscriber.appliesTo(modId)) continue;
            Class<?> type;
            try {
                type = Class.forName(subscriber.className, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Cannot load the subscriber " + subscriber.className, e);
            }
            if ("MOD".equals(subscriber.bus)) modBus.register(type);
            else MinecraftForge.EVENT_BUS.register(type);
        }
        LoadedMod mod = new LoadedMod(modId, modBus, context.getConfigs(modId));
        // The game starts: its client reload listeners are gathered, then filled from the resource packs.
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        modBus.post(reloadListeners);
        ClasspathResourceManager resources = new ClasspathResourceManager();
        // Each listener reloads at once on this thread with a do-nothing profiler, whereas the
        // game runs its reload listeners through a resource reload that prepares on background
        // threads before applying.
        reloadListeners.listeners().forEach(listener -> listener.reload(resources, new ProfilerFiller() { }));
        return mod;
    }

    private static void construct(Class<?> modClass) {
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // A constructor's failure is rethrown as it is, rather than being gathered into
            // Forge's mod loading error report.
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException("Constructing " + modClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass.getName(), e);
        }
    }

    /** The modId of the first [[mods]] entry. */
    private static String readModId(URL modsToml) {
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            CommentedConfig toml = new TomlParser().parse(reader);
            List<? extends UnmodifiableConfig> mods = toml.get("mods");
            if (mods == null || mods.isEmpty()) throw new IllegalStateException(modsToml + " has no [[mods]] entry");
            String modId = mods.get(0).get("modId");
            if (modId == null) throw new IllegalStateException(modsToml + ": the first [[mods]] has no modId");
            return modId;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + modsToml, e);
        }
    }

    /** The jar or classes folder holding mods.toml. */
    private static Path modFile(URL modsToml) {
        String url = modsToml.toString();
        try {
            if ("jar".equals(modsToml.getProtocol())) {
                return Path.of(new URI(url.substring("jar:".length(), url.indexOf("!/"))));
            }
            if ("file".equals(modsToml.getProtocol())) {
                return Path.of(modsToml.toURI()).getParent().getParent();
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot locate the mod file of " + url, e);
        }
        throw new IllegalStateException("Cannot locate the mod file of " + url);
    }

    private interface ClassBytes {
        void accept(byte[] bytes);
    }

    private static void forEachClass(Path modFile, ClassBytes action) {
        try {
            if (Files.isDirectory(modFile)) {
                try (Stream<Path> files = Files.walk(modFile)) {
                    for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                        if (isScannedClass(modFile.relativize(file).toString().replace('\\', '/'))) action.accept(Files.readAllBytes(file));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(modFile.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (entry.isDirectory() || !isScannedClass(entry.getName())) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            action.accept(in.readAllBytes());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan " + modFile, e);
        }
    }

    private static boolean isScannedClass(String name) {
        return name.endsWith(".class") && !name.startsWith("META-INF/") && !name.endsWith("module-info.class");
    }

    private record ModClass(String className, String modId) {
    }

    private static final class Subscriber {
        final String className;
        Set<String> dists; // null: the annotation's default, both sides
        String modid = "";
        String bus = "FORGE";

        Subscriber(String className) {
            this.className = className;
        }

        String className() {
            return className;
        }

        boolean appliesTo(String modId) {
            return (dists == null || dists.contains("CLIENT")) && (modid.isEmpty() || modid.equals(modId));
        }
    }

    /** Reads the @Mod and @Mod.EventBusSubscriber annotations of class files without loading them. */
    private static final class Scan {
        final List<ModClass> mods = new ArrayList<>();
        final List<Subscriber> subscribers = new ArrayList<>();

        void read(byte[] bytes) {
            ClassReader reader = new ClassReader(bytes);
            String className = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    if (MOD_DESC.equals(descriptor)) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("value".equals(name)) mods.add(new ModClass(className, (String) value));
                            }
                        };
                    }
                    if (SUBSCRIBER_DESC.equals(descriptor)) {
                        Subscriber subscriber = new Subscriber(className);
                        subscribers.add(subscriber);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if ("modid".equals(name)) subscriber.modid = (String) value;
                            }

                            @Override
                            public void visitEnum(String name, String enumDescriptor, String value) {
                                if ("bus".equals(name)) subscriber.bus = value;
                            }

                            @Override
                            public AnnotationVisitor visitArray(String name) {
                                if (!"value".equals(name)) return null;
                                subscriber.dists = new HashSet<>();
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String element, String enumDescriptor, String value) {
                                        subscriber.dists.add(value);
                                    }
                                };
                            }
                        };
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}

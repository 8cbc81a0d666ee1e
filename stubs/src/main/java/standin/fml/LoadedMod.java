// Stand-in for Forge's loaded mod container: the mod's id, its own event bus, and its configs read from the run folder.
package standin.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;

public final class LoadedMod {
    private final String modId;
    private final IEventBus modBus;
    private final List<ModConfig> configs;
    private final Map<ModConfig, CommentedFileConfig> files = new LinkedHashMap<>();
    private Path runDirectory;

    LoadedMod(String modId, IEventBus modBus, List<ModConfig> configs) {
        this.modId = modId;
        this.modBus = modBus;
        this.configs = List.copyOf(configs);
    }

    public String modId() {
        return modId;
    }

    /** The mod's own (MOD) bus: mod-lifecycle events are posted here by the caller. */
    public IEventBus modBus() {
        return modBus;
    }

    /** The configs the mod registered while it was constructed. */
    public List<ModConfig> configs() {
        return configs;
    }

    /** The run folder the configs were last read from. */
    public synchronized Path runDirectory() {
        return runDirectory;
    }

    /** Where a config lives: runDirectory/config/fileName. */
    public synchronized Path configFile(ModConfig config) {
        return runDirectory.resolve("config").resolve(config.getFileName());
    }

    /** Re-reads every registered config from disk (after the file was edited), corrects it and saves it back. */
    public synchronized void reloadConfigs() {
        loadConfigs(runDirectory);
    }

    /** Reads every config from runDirectory/config/: a missing file is created with every default and comment;
     *  an existing one is read, corrected against the spec and saved back; get() then answers from it. */
    synchronized void loadConfigs(Path runDirectory) {
        this.runDirectory = runDirectory;
        for (ModConfig config : configs) {
            Path file = configFile(config);
            try {
                Files.createDirectories(file.getParent());
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot create the config folder " + file.getParent(), e);
            }
            CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                    .sync()
                    .preserveInsertionOrder()
                    .onFileNotFound(FileNotFoundAction.CREATE_EMPTY)
                    .writingMode(WritingMode.REPLACE)
                    .build();
            data.load();
            config.getSpec().setConfig(data);
            data.save();
            CommentedFileConfig previous = files.put(config, data);
            if (previous != null) previous.close();
        }
    }
}

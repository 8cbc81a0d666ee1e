// Stand-in for Minecraft's Component: chat and GUI text, literal or translated through the loaded en_us language files.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import standin.client.ClasspathResourceManager;

/**
 * Carries plain strings only, with no styles or siblings as Minecraft's components have.
 */
public interface Component extends FormattedText {
    static Component m_237113_(String text) {
        return () -> text;
    }

    static Component m_237115_(String key) {
        return m_237110_(key);
    }

    static Component m_237110_(String key, Object... args) {
        return () -> {
            Object[] resolved = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                resolved[i] = args[i] instanceof FormattedText text ? text.getString() : args[i];
            }
            String pattern = Language.TRANSLATIONS.get(key);
            // String.format here, unlike Minecraft's own parser, throws on specifiers the
            // arguments don't fit.
            return pattern == null ? key : String.format(pattern, resolved);
        };
    }

    /** The en_us translations of every namespace in the resource packs, as the game's language manager loads them. */
    final class Language {
        private static final Map<String, String> TRANSLATIONS = load();

        private Language() {
        }

        private static Map<String, String> load() {
            Map<String, String> translations = new HashMap<>();
            new ClasspathResourceManager().listResources("lang", file -> file.getPath().equals("lang/en_us.json")).forEach((file, resource) -> {
                try (Reader reader = resource.openAsReader()) {
                    translations.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            });
            return translations;
        }
    }
}

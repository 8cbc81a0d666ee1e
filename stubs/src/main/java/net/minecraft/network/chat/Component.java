// Stand-in for Minecraft's Component: chat and GUI text, literal or translated through the loaded en_us language files.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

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
            return pattern == null ? key : String.format(pattern, resolved);
        };
    }

    /** The en_us translations of every namespace on the class path, as the game's language manager loads them. */
    final class Language {
        private static final Map<String, String> TRANSLATIONS = load();

        private Language() {
        }

        private static Map<String, String> load() {
            Map<String, String> translations = new HashMap<>();
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> roots = loader.getResources("assets");
                while (roots.hasMoreElements()) {
                    String root = roots.nextElement().toString();
                    for (String namespace : new String[] {"minecraft", "tetra", "tetra_immersion"}) {
                        try (Reader reader = new InputStreamReader(new URL(root + "/" + namespace + "/lang/en_us.json").openStream(), StandardCharsets.UTF_8)) {
                            translations.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() { }.getType()));
                        } catch (IOException missing) {
                            // this namespace has no English language file in this root
                        }
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            return translations;
        }
    }
}

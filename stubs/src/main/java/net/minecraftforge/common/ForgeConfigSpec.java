// Stand-in for Forge's ForgeConfigSpec: defines typed config values and corrects a loaded night-config against them.
package net.minecraftforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.EnumGetMethod;

public class ForgeConfigSpec {
    /** Every value, in definition order, by its full path. */
    private final Map<List<String>, ValueSpec> values;
    /** Comments given before a push(), by the pushed level's path. */
    private final Map<List<String>, String> levelComments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(Map<List<String>, ValueSpec> values, Map<List<String>, String> levelComments) {
        this.values = values;
        this.levelComments = levelComments;
    }

    /** Takes a loaded config (as Forge's acceptConfig): corrects it when needed, and answers get() from it from now on. */
    public synchronized void setConfig(CommentedConfig config) {
        // Corrects the config but never saves it; Forge's acceptConfig also saves a corrected file
        // config and clears the cached values.
        if (config != null) correct(config);
        this.config = config;
    }

    /** Adds missing values and levels, replaces invalid values with their defaults, rewrites comments and
     *  removes entries the spec does not define; returns the number of changes. */
    public synchronized int correct(CommentedConfig config) {
        int changes = correctValues(config);
        order(config, config, List.of());
        return changes;
    }

    /** Puts every level's entries in definition order (the TOML parser reads tables into unordered maps). */
    private void order(CommentedConfig root, CommentedConfig level, List<String> path) {
        Map<String, Object> sorted = new LinkedHashMap<>();
        for (List<String> valuePath : values.keySet()) {
            if (valuePath.size() <= path.size() || !valuePath.subList(0, path.size()).equals(path)) continue;
            String key = valuePath.get(path.size());
            if (sorted.containsKey(key) || !level.valueMap().containsKey(key)) continue;
            Object value = level.valueMap().get(key);
            List<String> childPath = valuePath.subList(0, path.size() + 1);
            if (value instanceof CommentedConfig child && !values.containsKey(childPath)) {
                CommentedConfig copy = root.createSubConfig();
                copy.valueMap().putAll(child.valueMap());
                copy.commentMap().putAll(child.commentMap());
                order(root, copy, childPath);
                value = copy;
            }
            sorted.put(key, value);
        }
        for (Map.Entry<String, Object> entry : level.valueMap().entrySet()) sorted.putIfAbsent(entry.getKey(), entry.getValue());
        level.valueMap().clear();
        level.valueMap().putAll(sorted);
    }

    private int correctValues(CommentedConfig root) {
        int changes = 0;
        for (Map.Entry<List<String>, ValueSpec> entry : values.entrySet()) {
            List<String> path = entry.getKey();
            ValueSpec spec = entry.getValue();
            CommentedConfig level = root;
            for (int i = 0; i < path.size() - 1; i++) {
                String key = path.get(i);
                Object child = level.valueMap().get(key);
                if (!(child instanceof CommentedConfig)) {
                    child = level.createSubConfig();
                    level.valueMap().put(key, child);
                    changes++;
                }
                if (!Objects.equals(levelComments.get(path.subList(0, i + 1)), level.getComment(key))) {
                    setComment(level, key, levelComments.get(path.subList(0, i + 1)));
                    changes++;
                }
                level = (CommentedConfig) child;
            }
            String key = path.get(path.size() - 1);
            Object value = level.valueMap().get(key);
            if (!spec.test(value)) {
                level.valueMap().put(key, spec.correct(value));
                changes++;
            }
            if (!Objects.equals(spec.comment, level.getComment(key))) {
                setComment(level, key, spec.comment);
                changes++;
            }
        }
        return changes + removeUndefined(root, new ArrayList<>());
    }

    private static void setComment(CommentedConfig level, String key, String comment) {
        if (comment == null) level.removeComment(key);
        else level.setComment(key, comment);
    }

    private int removeUndefined(CommentedConfig level, List<String> path) {
        int removed = 0;
        for (Iterator<Map.Entry<String, Object>> it = level.valueMap().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            path.add(entry.getKey());
            if (values.containsKey(path)) {
                path.remove(path.size() - 1);
                continue;
            }
            if (isLevel(path) && entry.getValue() instanceof CommentedConfig child) {
                removed += removeUndefined(child, path);
            } else {
                it.remove();
                level.removeComment(entry.getKey());
                removed++;
            }
            path.remove(path.size() - 1);
        }
        return removed;
    }

    private boolean isLevel(List<String> path) {
        for (List<String> valuePath : values.keySet()) {
            if (valuePath.size() > path.size() && valuePath.subList(0, path.size()).equals(path)) return true;
        }
        return false;
    }

    private CommentedConfig config() {
        return config;
    }

    /** What the spec knows of one value: its default, what it accepts, how it corrects, its comment. */
    private static final class ValueSpec {
        final Object defaultValue;
        final Predicate<Object> validator;
        final Comparable<Object> min;
        final Comparable<Object> max;
        final String comment;

        @SuppressWarnings("unchecked")
        ValueSpec(Object defaultValue, Predicate<Object> validator, Object min, Object max, String comment) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
            this.comment = comment;
        }

        boolean test(Object value) {
            if (value == null || !validator.test(value)) return false;
            return min == null || (min.compareTo(value) <= 0 && max.compareTo(value) >= 0);
        }

        /** A value out of its range, of the wrong type or not of its enum falls back to the default. */
        Object correct(Object value) {
            // Always the default in this stub; Forge clamps a ranged value of the right type to
            // its nearest bound and uses the default only for other invalid values.
            return defaultValue;
        }
    }

    public static class Builder {
        private final Map<List<String>, ValueSpec> values = new LinkedHashMap<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final Deque<String> currentPath = new ArrayDeque<>();
        private final List<ConfigValue<?>> created = new ArrayList<>();
        private String[] comment = new String[0];

        /** Comment lines for the next define (or push). */
        public Builder comment(String... lines) {
            comment = lines.clone();
            return this;
        }

        public Builder push(String path) {
            for (String part : split(path)) {
                currentPath.addLast(part);
                // Here the comment is stored for every level the dotted path opens; Forge keeps it
                // only for the full pushed path.
                if (comment.length > 0) levelComments.put(List.copyOf(currentPath), String.join("\n", comment));
            }
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            List<String> full = add(path, new ValueSpec(defaultValue, value -> value instanceof Boolean
                    || value instanceof String text && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")),
                    null, null, takeComment()));
            return remember(new BooleanValue(full, defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            if (min > max) throw new IllegalArgumentException("Range min must not be above max for " + path);
            comment = append(comment, " Range: " + min + " ~ " + max);
            List<String> full = add(path, new ValueSpec(defaultValue, value -> value instanceof Double, min, max, takeComment()));
            return remember(new DoubleValue(full, defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            Class<E> type = defaultValue.getDeclaringClass();
            String allowed = Arrays.stream(type.getEnumConstants()).map(Enum::name).collect(Collectors.joining(", "));
            comment = append(comment, " Allowed Values: " + allowed);
            List<String> full = add(path, new ValueSpec(defaultValue,
                    value -> EnumGetMethod.NAME_IGNORECASE.validate(value, type), null, null, takeComment()));
            return remember(new EnumValue<>(full, defaultValue, type));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(new LinkedHashMap<>(values), new LinkedHashMap<>(levelComments));
            for (ConfigValue<?> value : created) value.spec = spec;
            created.clear();
            return spec;
        }

        private List<String> add(String path, ValueSpec spec) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            full = List.copyOf(full);
            if (values.containsKey(full)) throw new IllegalArgumentException("Config value " + String.join(".", full) + " is defined twice");
            values.put(full, spec);
            return full;
        }

        private <V extends ConfigValue<?>> V remember(V value) {
            created.add(value);
            return value;
        }

        private String takeComment() {
            String text = String.join("\n", comment);
            comment = new String[0];
            return text.isEmpty() ? null : text;
        }

        private static String[] append(String[] lines, String line) {
            String[] more = Arrays.copyOf(lines, lines.length + 1);
            more[lines.length] = line;
            return more;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** The loaded value, or the default while no config is loaded (or the value is missing). */
        public T get() {
            // Reads and converts the loaded config on every call in this stub; Forge caches the
            // value until the config is reloaded.
            CommentedConfig loaded = spec == null ? null : spec.config();
            if (loaded == null) return defaultValue;
            Object raw = loaded.get(path);
            if (raw == null) return defaultValue;
            T value = convert(raw);
            return value == null ? defaultValue : value;
        }

        /** Stores the value into the loaded config (saving it is up to whoever holds the file). */
        public void set(T value) {
            CommentedConfig loaded = spec == null ? null : spec.config();
            if (loaded == null) throw new IllegalStateException("Cannot set config value " + String.join(".", path) + " before the config is loaded");
            loaded.set(path, value);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Boolean convert(Object raw) {
            if (raw instanceof Boolean bool) return bool;
            if (raw instanceof String text && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) return Boolean.valueOf(text);
            return null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Double convert(Object raw) {
            return raw instanceof Number number ? number.doubleValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, T defaultValue, Class<T> type) {
            super(path, defaultValue);
            this.type = type;
        }

        @Override
        T convert(Object raw) {
            return EnumGetMethod.NAME_IGNORECASE.validate(raw, type) ? EnumGetMethod.NAME_IGNORECASE.get(raw, type) : null;
        }
    }
}
